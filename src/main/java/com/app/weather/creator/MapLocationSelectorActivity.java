/*
 * Runs a map screen where tapping a spot drops a marker and returns that spot's coordinates to the
 * caller as the activity result, while also showing weather for a shared pool of locations.
 * onCreate wires the map, zoom buttons, day buttons and saved preferences. onStart then starts a
 * GMapThread that redraws the map, saves zoom changes and detects long presses, and onStop joins
 * it. Loading a saved weather map runs on a background thread that fills
 * WeatherLocationPool.weatherDataList and reports back through the handler's numbered messages.
 * The day buttons and the info panel read from that pool and from selectedWeatherData.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MapLocationSelectorActivity extends MapActivity 
{
	/**
	 * Assigned in onCreate before processReceivedIntent runs, because centering on an incoming
	 * location needs it.
	 */
	private MapController mapController;
	private MapOverlay mapOverlay;
	private Bitmap bmpFlag;
	private LocationManager locationManager;
	private Location location;
	private MyMapView mapView;
	
	/**
	 * Menu item ids. MapMode and SatelliteMode are ids only; the stored mapMode field uses 0 for
	 * map and 1 for satellite.
	 */
	private static final int GoToMyLocation = 1;
	private static final int MapMode = 2;
	private static final int SatelliteMode = 3;
	private static final int SaveWeatherMap = 4;
	private static final int LoadWeatherMap = 5;
	private static final int ClearMap = 6;
	
	/**
	 * 0 means map view and 1 means satellite. It is restored from preferences in onCreate and
	 * written back in onDestroy.
	 */
	private int mapMode = 0;
	private volatile int lastGPSstatus = -1;
	private DataBaseInterface databaseInterface;
	private SQLiteDatabase dataBase;
	private Button buttonPreviousDay;
	private Button buttonNextDay;
	private LinearLayout linLayDays;
	private TextView tv_DiplayedDay;
    private TextView tv_DiplayedDate;
	private TextView tv_DayNumber;
	/**
	 * Defaults to 9 and is read from preferences in onCreate. GMapThread keeps it in step with the
	 * map and saves each change.
	 */
	private int lastZoomLevel = 9;
	
	/**
	 * A 1-based index into the forecast list of the first pooled location. setPreviousDay and
	 * setNextDay keep it between 1 and that list's size, wrapping at both ends.
	 */
	public volatile int dayNumerToDisplay = 1;
	
	private LinearLayout linLay_CurrentWeather;
	/**
	 * Read by the GMapThread long-press check. Nothing in this class assigns it.
	 */
	public volatile boolean isScreenTouched = false;
	/**
	 * Holds the time the current weather point was pressed, or -1 when no press is pending. The
	 * long-press check needs it to be above 0.
	 */
	private volatile long screenPressedStartTime = -1;
	
	/**
	 * The weather point whose details fill the info panel and the forecast chooser dialog.
	 */
	private WeatherData selectedWeatherData = null;
	
	private ProgressDialog progressDialog;
	/**
	 * The map chosen in the map list. It is set in onActivityResult just before the download
	 * thread starts.
	 */
	private WeatherMapData selectedMapToLoad;
	
	
	/**
	 * Checked after each location is fetched, so a stop takes effect once the current request
	 * returns. Only onDestroy sets it.
	 */
	private volatile boolean shouldStopDownloadThread = false;
	/**
	 * Blocks a second download from starting while one is running. It is cleared in the runnable's
	 * finally block.
	 */
	private volatile boolean isDownloadThreadRunning = false;
	
	private Thread thread_DownloadWeatherMap = null; 
	
	/**
	 * Request code for the map list result. It has the same value as the dialog id, but the two
	 * are used in separate places.
	 */
	private static final int LOAD_WEATHER_MAP_CODE = 1;
	public static final int DIALOG_WEATHER_FORECAST_CHOOSER = 1;
	
	private Dialog dialogCityWeatherMenu;
	private TextView tv_CityName;
	private LinearLayout linLayCityWeatherMenu;
	
	
	/**
	 * Fetches weather for every location of selectedMapToLoad, puts the results into the shared
	 * pool, then asks the UI thread to frame them. The UI thread then dismisses the progress
	 * dialog and resets the day chooser.
	 */
	private Runnable downloadWeatherMapRunnable = new Runnable()
	{
		public void run() 
		{
			try
			{
				// Results are collected locally first, so a download where every request fails
				// leaves the existing pool untouched.
				ArrayList<WeatherData> wdList = new ArrayList<WeatherData>();
				for(int i=0;i<selectedMapToLoad.getLocations().size();i++)
				{
					LocationData ld = selectedMapToLoad.getLocations().get(i);
					// Locations whose request returns null are skipped. The result is tagged with
					// its LocationData so markers and the saved map can find it again.
					WeatherData wd = WeatherService.getWeatherForGPSLocation(ld, 5);
					if(wd!=null)
					{
						wd.locationData = ld;
						wdList.add(wd);
					}
					// The stop flag is checked after adding, so the location fetched last is still
					// kept.
					if(shouldStopDownloadThread)
						break;
				}
				
				// The pool is replaced only when at least one location succeeded.
				if(wdList.size()>0)
				{
					WeatherLocationPool.weatherDataList.clear();
					for(int i=0;i<wdList.size();i++) 
						WeatherLocationPool.weatherDataList.add(wdList.get(i));
				}
				
				// With one location the map centers on it at zoom 15. If the list is empty this
				// lookup throws, the catch swallows it, no framing message is sent, and the
				// finally block still runs.
				LocationData ldShow = wdList.get(wdList.size()-1).locationData;
				int zoomLevel = 15;
				if(wdList.size()>1)
				{
					double minLat = wdList.get(0).locationData.latitude,maxLat = wdList.get(0).locationData.latitude,minLon = wdList.get(0).locationData.longitude,maxLon = wdList.get(0).locationData.longitude;
					for(int i=1;i<wdList.size();i++)
					{
						LocationData locData = wdList.get(i).locationData;
						if(locData.latitude < minLat)
							minLat = locData.latitude;
						if(locData.latitude > maxLat)
							maxLat = locData.latitude;
						if(locData.longitude < minLon)
							minLon = locData.longitude;
						if(locData.longitude > maxLon)
							maxLon = locData.longitude;
					}
					
					// Pick a zoom level that fits the spread of the loaded locations and center between them
					double distInMeters = Utils.GetDistanceBetweenPoints((float)minLat, (float)minLon, 0, (float)maxLat, (float)maxLon, 0);
					// Roughly one zoom step is lost each time the span doubles past 40 m. 0 m
					// gives 20, 40 m gives 19, and 1240 m gives (1280/40 = 32, log2 = 5) 15.
					zoomLevel = (int)(20 - java.lang.Math.log10((40 + distInMeters) / 40) / java.lang.Math.log10(2));
					if(zoomLevel<1)
						zoomLevel = 1;
					else if(zoomLevel>21)
						zoomLevel = 21;
					// Centers on the midpoint of the bounding box. For example, latitudes 10 and
					// 12 give a center latitude of 11.
					LocationData ld = new LocationData();
					ld.latitude  = (maxLat+minLat)/2;
					ld.longitude = (maxLon+minLon)/2;
					ldShow = ld;
				}
				
				
				// Message 4 carries the center as obj and the zoom as arg1. The handler applies
				// the zoom first, then animates to the center.
				Message mess = new Message();
				mess.what = 4;
				mess.obj = ldShow;
				mess.arg1 = zoomLevel;
				handler.sendMessage(mess);
			}
			catch (Exception e) 
			{ 
			}
			finally
			{
				// The messages are handled in order on the UI thread, so the framing from message
				// 4 is applied before the dialog closes (0) and the day resets to 1 (3).
				isDownloadThreadRunning = false;
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(3);
			}
		}
	};
	
	/**
	 * Runs on the UI thread. 0 closes the progress dialog, 1 redraws the map, 2 opens the forecast
	 * chooser, 3 resets the day chooser to day 1, and 4 zooms and centers on a LocationData. Any
	 * exception in a message is swallowed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try
			{
				// Background threads cannot touch views directly, so they post these codes and the
				// view work happens here.
				if(msg.what == 0) { if(progressDialog!=null) progressDialog.dismiss(); }
				else if(msg.what == 1) { mapView.invalidate(); }
				else if(msg.what == 2) { showDialog(DIALOG_WEATHER_FORECAST_CHOOSER); }
				else if(msg.what==3) { dayNumerToDisplay = 1; setDayChooser(); }
				else if(msg.what==4)
				{
					// Degrees are converted to the integer microdegrees GeoPoint expects. For
					// example, 45.5 becomes 45500000.
					if(msg.obj!=null && msg.obj instanceof LocationData)
					{
						mapController.setZoom(msg.arg1);
						LocationData lpd = (LocationData)msg.obj;
						GeoPoint geoPoint = new GeoPoint((int)(lpd.latitude*1e6),(int)(lpd.longitude*1e6));
						mapController.animateTo(geoPoint);
					}
				}
			}
			catch(Exception ex) { }
		}
	};
	
	/**
	 * The order matters here. The map controller and lastZoomLevel must be set before
	 * processReceivedIntent can center and zoom on a location passed in.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gmap);
        
        // The custom map view gets a reference to this activity, so it can call back methods such
        // as setSelectedWeatherData and addWeatherAnnotation.
        mapView = (MyMapView) findViewById(R.id.mapview);
        mapView.setActivity(this);
        
        SharedPreferences settings = null;
        linLay_CurrentWeather = (LinearLayout)findViewById(R.id.linearLayout_CurrentWeather);
        // Pic setup:
        bmpFlag = BitmapFactory.decodeResource(getResources(),R.drawable.sign_crossroads);
        
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        
        // A single MapOverlay is added once here. addWeatherAnnotation adds further overlays
        // later.
        List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlay = new MapOverlay(this);    
		mapOverlays.add(mapOverlay);
        mapController = mapView.getController();
        
        final ZoomControls zoomControls = (ZoomControls)findViewById(R.id.zoomcontrols);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				mapController.zoomIn();
			}
		});
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				mapController.zoomOut();
			}
		});
        // If reading preferences fails, settings stays null. The later mapMode read is also
        // wrapped in try, so the default of 0 (map view) is kept.
        try
        {
        	 settings = getSharedPreferences(ApplicationSettings.PREFERENCES_NAME, MODE_PRIVATE);
        	 lastZoomLevel = settings.getInt("LastZoomLevel", 9);
        }
        catch (Exception e) { }
        
        
        // This can center the map on a location sent by the caller.
        Intent startIntent = getIntent();
        if(startIntent!=null) processReceivedIntent(startIntent);
        
        
        // The day chooser views are looked up only after processReceivedIntent. onStart calls
        // setDayChooser again once they exist.
        linLayDays = (LinearLayout)findViewById(R.id.linearLayout_GMapDays);
        buttonPreviousDay = (Button)findViewById(R.id.buttonPreviousDay);
        buttonNextDay = (Button)findViewById(R.id.buttonNextDay);
        tv_DiplayedDay = (TextView)findViewById(R.id.textViewDayOfWeek);
        tv_DiplayedDate = (TextView)findViewById(R.id.textViewDate);
        tv_DayNumber = (TextView)findViewById(R.id.textViewDayNumer);
        if(buttonPreviousDay!=null)
        {
        	buttonPreviousDay.setOnClickListener(new OnClickListener() 
        	{
				public void onClick(View v) 
				{
					setPreviousDay();
					mapView.invalidate();
				}
			});
        }
        if(buttonNextDay!=null)
        {
        	buttonNextDay.setOnClickListener(new OnClickListener() 
        	{
				public void onClick(View v) 
				{
					setNextDay();
					mapView.invalidate();
				}
			});
        }
        
        // The day bar is made visible only when the pool already holds weather. Otherwise it keeps
        // its layout visibility.
        if(WeatherLocationPool.weatherDataList.size()>0) linLayDays.setVisibility(View.VISIBLE);
        try	{ mapMode = settings.getInt("MapMode", mapMode);  }
        catch (Exception e) { }
        // Only the value 1 turns on satellite view. Any other stored value shows the map.
        if(mapMode==1) mapView.setSatellite(true);
        else mapView.setSatellite(false);
       
	    
        // The database handle is closed in onDestroy.
        databaseInterface=new DataBaseInterface(this);
        dataBase=databaseInterface.getWritableDatabase();
    }
    
	/**
	 * Records the press time that the GMapThread long-press check measures from, then shows the
	 * panel for this weather point.
	 */
	public void setSelectedWeatherData(WeatherData wd)
	{
		screenPressedStartTime = System.currentTimeMillis();
		selectedWeatherData = wd;
		loadCurrentWeatherData();
	}

	/**
	 * Resetting the press time to -1 also cancels any pending long press, so the chooser dialog
	 * will not open.
	 */
	public void hideSelectedWeatherData()
	{
		screenPressedStartTime = -1;
		if(linLay_CurrentWeather!=null) linLay_CurrentWeather.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the current-weather panel from selectedWeatherData. The day, date and min/max come
	 * from the first forecast day if one exists, otherwise from the observation time. Nothing
	 * happens unless the panel, the selection and its current weather are all present.
	 */
	private void loadCurrentWeatherData() 
	{
		if (linLay_CurrentWeather != null
				&& selectedWeatherData != null
				&& selectedWeatherData.currentWeather != null) 
		{
			linLay_CurrentWeather.setVisibility(View.VISIBLE);
			TextView tv_dayOfWeek = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_dayOfWeek);
			TextView tv_date = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_date);
			TextView tv_tmin = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_tmin);
			TextView tv_tmax = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_tmax);
			ImageView iv_weather = (ImageView) linLay_CurrentWeather
					.findViewById(R.id.iw_weather);
			ImageView iv_weather_wind = (ImageView) linLay_CurrentWeather
					.findViewById(R.id.iw_weather_wind);
			TextView tv_weather_desc = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_WeatherDescription);
			TextView tv_current_Temp = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_CurrentTemp);
			TextView tv_windSpeed = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_WindSpeed);
			TextView tv_Humidity = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_Humidity);
			TextView tv_Pressure = (TextView) linLay_CurrentWeather
					.findViewById(R.id.textView_Pressure);

			// Without forecasts, the day, min and max are cleared and the date shows the
			// observation time.
			if (selectedWeatherData.forecastWeather != null
					&& selectedWeatherData.forecastWeather.size() > 0) 
			{
				ForecastWeatherData firstDayForecast = selectedWeatherData.forecastWeather .get(0);
				if (tv_dayOfWeek != null) 
				{
					String dayOfWeek = "";
					try 
					{
						// The date is split on '-' and needs at least three numeric parts. On a
						// short or non-numeric date the day name stays empty.
						String[] parts = firstDayForecast.date.split("-");
						if (parts.length >= 3) dayOfWeek = Utils.getDayOfWeek(Integer.parseInt(parts[0]), 
								                                              Integer.parseInt(parts[1]), 
								                                              Integer.parseInt(parts[2]));
					}
					catch (Exception e) { }
					tv_dayOfWeek.setText(dayOfWeek);
				}
				if (tv_date != null) tv_date.setText(firstDayForecast.date);
				if (tv_tmin != null) 
				{
					// A unit code of 1 selects Celsius and any other value selects Fahrenheit. A
					// null value leaves the previous text unchanged.
					if (ApplicationSettings.temp_metrics_Code == 1) 
					{
						if (firstDayForecast.tempMinC != null) 
							tv_tmin.setText(firstDayForecast.tempMinC + " \u00B0C");
					} 
					else 
					{
						if (firstDayForecast.tempMinF != null) 
							tv_tmin.setText(firstDayForecast.tempMinF + " \u00B0F");
					}
				}
				if (tv_tmax != null) 
				{
					if (ApplicationSettings.temp_metrics_Code == 1) 
					{
						if (firstDayForecast.tempMaxC != null) 
							tv_tmax.setText(firstDayForecast.tempMaxC + " \u00B0C");
					} 
					else 
					{
						if (firstDayForecast.tempMaxF != null) 
							tv_tmax.setText(firstDayForecast.tempMaxF + " \u00B0F");
					}
				}
			} 
			else 
			{
				if (tv_dayOfWeek != null) tv_dayOfWeek.setText("");
				if (tv_date != null) tv_date.setText(selectedWeatherData.currentWeather.observation_time);
				if (tv_tmin != null) tv_tmin.setText("");
				if (tv_tmax != null) tv_tmax.setText("");
			}
			if (iv_weather != null) 
			{
				// The icon is an asset file named after the weather code. If no bitmap loads, the
				// old image stays.
				String imgName = selectedWeatherData.currentWeather.weatherCode + ".png";
				Bitmap bmp = Utils.loadImageFromAsset(imgName,this);
				
				if (iv_weather != null && bmp != null) iv_weather.setImageBitmap(bmp);

			}
			if (iv_weather_wind != null) 
			{
				// The arrow image is rotated by the wind direction in degrees around its center.
				// With filtering, the rotated bitmap may be larger than the source.
				Bitmap img = BitmapFactory.decodeResource(getResources(),R.drawable.arrow_up);
				Matrix matrix = new Matrix();
				matrix.postRotate(selectedWeatherData.currentWeather.winddirDegree.intValue());

				Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(),img.getHeight(), matrix, true);
				iv_weather_wind.setImageBitmap(rotatedImg);
			}
			
			if (tv_weather_desc != null)
				tv_weather_desc.setText(selectedWeatherData.currentWeather.weatherDesc);
			if (tv_current_Temp != null) 
			{
				if (ApplicationSettings.temp_metrics_Code == 1) 
				{
					if (selectedWeatherData.currentWeather.temp_C != null) 
						tv_current_Temp.setText(selectedWeatherData.currentWeather.temp_C + " \u00B0C");
				}
				else 
				{
					if (selectedWeatherData.currentWeather.temp_F != null) 
						tv_current_Temp.setText(selectedWeatherData.currentWeather.temp_F + " \u00B0F");
				}
			}
			if (tv_windSpeed != null) 
			{
				if (ApplicationSettings.dist_speed_metrics_Code == 1) 
					tv_windSpeed.setText(selectedWeatherData.currentWeather.windspeedKmph + " km/h ("+ selectedWeatherData.currentWeather.winddir16Point + ")");
				else 
				{
					// Converts km/h to mph at a factor of 0.62 and truncates to one decimal. For
					// example, 20 km/h gives 124 after multiplying by 6.2, which becomes 12.4 mph.
					float speed = (int) (selectedWeatherData.currentWeather.windspeedKmph.floatValue() * 6.2) / 10.0f;
					tv_windSpeed.setText(speed + " mph ("+ selectedWeatherData.currentWeather.winddir16Point + ")");
				}
			}
			if (tv_Humidity != null) 
				tv_Humidity.setText(selectedWeatherData.currentWeather.humidity+ " %");
			
			if (tv_Pressure != null) 
				tv_Pressure.setText(selectedWeatherData.currentWeather.pressure+ " mb");
		}
	}
    
    /**
     * Steps back one forecast day and wraps from day 1 to the last day. With 5 days, the sequence
     * 1 → previous → 5 gives 5. It does nothing when the pool or the first location's forecast is
     * empty.
     */
    private void setPreviousDay()
	{
		try
    	{
    		if(WeatherLocationPool.weatherDataList.size()>0 && WeatherLocationPool.weatherDataList.get(0).forecastWeather.size()>0)
    		{
    			if(dayNumerToDisplay>1)
    			{
    				dayNumerToDisplay--;
    				setDayChooser();
    			}
    			else
    			{
    				// The wrap target is the size of the first location's forecast list, which is
    				// the largest valid 1-based day.
    				dayNumerToDisplay = WeatherLocationPool.weatherDataList.get(0).forecastWeather.size();
    				setDayChooser();
    			}
    		}
    	}
    	catch(Exception ex) {}
	}
	
	/**
	 * Steps forward one day and wraps from the last day back to 1. With 5 days, 5 → next gives 1.
	 */
	private void setNextDay()
	{
		try
    	{
    		if(WeatherLocationPool.weatherDataList.size()>0 && WeatherLocationPool.weatherDataList.get(0).forecastWeather.size()>0)
    		{
    			if(dayNumerToDisplay < WeatherLocationPool.weatherDataList.get(0).forecastWeather.size())
    			{
    				dayNumerToDisplay++;
    				setDayChooser();
    			}
    			else
    			{
    				dayNumerToDisplay = 1;
    				setDayChooser();
    			}
    		}
    	}
    	catch(Exception ex) {}
	}
	
	/**
	 * Shows the weekday, the date and a "n / total" counter for dayNumerToDisplay, based on the
	 * first pooled location. Errors, including views not yet found, are swallowed.
	 */
	private void setDayChooser()
    {
		try
		{
			if(WeatherLocationPool.weatherDataList.size()>0 && WeatherLocationPool.weatherDataList.get(0).forecastWeather.size()>0)
            {
            	// The 1-based day becomes the 0-based index. Day 3 reads element 2.
            	ForecastWeatherData fwd = WeatherLocationPool.weatherDataList.get(0).forecastWeather.get(dayNumerToDisplay-1); 
            	String dayOfWeek = "";
            	try
            	{
            		String [] parts = fwd.date.split("-");
                	if(parts.length>=3) dayOfWeek = Utils.getDayOfWeek(Integer.parseInt(parts[0]),Integer.parseInt(parts[1]),Integer.parseInt(parts[2]));
            	}
            	catch(Exception ex) { }
            	tv_DiplayedDay.setText(dayOfWeek);
                tv_DiplayedDate.setText(fwd.date);
                // Day 1 is drawn in a pale yellow and the other days in near-white.
                if(dayNumerToDisplay==1) tv_DiplayedDay.setTextColor(Color.argb(255,255,255,120));
                else tv_DiplayedDay.setTextColor(Color.argb(255,240,240,240));
                // For example, this shows "3 / 5" on the third of five days.
                tv_DayNumber.setText(dayNumerToDisplay + " / " + WeatherLocationPool.weatherDataList.get(0).forecastWeather.size());
            }
		}
		catch(Exception ex) { }
    }
   
	/**
	 * Reads a LocationData parcelable under the key "LocationData". If one is found, centers the
	 * map on it at the remembered zoom and resets the day chooser. A missing or unreadable extra
	 * leaves the map alone.
	 */
	private void processReceivedIntent(Intent intent)
	{
		LocationData locData = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) 
		{
			try
			{
			    locData = bundle.getParcelable("LocationData");
			}
			catch (Exception ex) {}
		}
		
		if(locData!=null)
		{
			// Degrees are converted to microdegrees for GeoPoint, the same conversion the handler
			// uses.
			GeoPoint geoPoint = new GeoPoint((int)(locData.latitude*1e6),(int)(locData.longitude*1e6));
			mapController.animateTo(geoPoint);
			mapController.setZoom(lastZoomLevel);
			dayNumerToDisplay = 1;
    		setDayChooser();
		}
	}
	   
	/**
	 * Drops a marker overlay at the tapped point, then returns that point in degrees to the caller
	 * and closes the activity. Each call adds one more overlay.
	 */
	public void addWeatherAnnotation(final GeoPoint point)
	{		
        OverlayItem overlayitem = new OverlayItem(point, "Sunny!", "Alo!");
        
        Drawable drawable = new BitmapDrawable(getResources(),bmpFlag);
        
        // A new single-item overlay is made for each annotation, all drawn with the same flag
        // bitmap.
        WeatherItemizedOverlay itemizedoverlay = new WeatherItemizedOverlay(drawable,this);
        itemizedoverlay.addOverlay(overlayitem);
        
        List<Overlay> mapOverlays = mapView.getOverlays();
        mapOverlays.add(itemizedoverlay);
        mapView.invalidate();
		
		// Finishes half a second later, so the UI thread is free to draw the flag first.
		mapView.postDelayed(new Runnable()
		{
			public void run()
			{
				// Microdegrees are turned back into degrees. For example, 45500000 becomes 45.5.
				Intent data = new Intent();
				LocationData weather_locationData = new LocationData();
				weather_locationData.latitude = point.getLatitudeE6() / 1E6;
				weather_locationData.longitude = point.getLongitudeE6() / 1E6;
				data.putExtra("LocationData", weather_locationData);
				// If this activity is hosted inside a parent activity, the result is set on the
				// parent, so it reaches whoever started the parent.
				if(getParent() == null) setResult(Activity.RESULT_OK, data);
				else getParent().setResult(Activity.RESULT_OK, data);
				finish();
			}
		}, 500);
	}    
    
    
    /**
     * The menu is rebuilt before each display, so the map/satellite check mark always matches the
     * current mapMode.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	  // Clearing first keeps items from piling up, since this runs every time the menu opens.
    	  menu.clear();
    	 
    	  MenuItem menuItem = menu.add(Menu.NONE, GoToMyLocation, Menu.NONE, " My location ");
    	  menuItem.setIcon(android.R.drawable.ic_menu_mylocation);
    	  
    	  // The sub-menu's own id is 0, so choosing it does not match any case in
    	  // onOptionsItemSelected.
    	  SubMenu subMenu = menu.addSubMenu(10, 0, 0, " Map mode ");
    	  subMenu.setIcon(android.R.drawable.ic_menu_mapmode);
    	  menu.setGroupCheckable(10, true, true);
    	  menu.setGroupEnabled(10, true);
    	  menuItem = subMenu.add(10, MapMode, 0,  " Map ");
    	  menuItem.setCheckable(true);
    	  if(mapMode==0) menuItem.setChecked(true);
    	  menuItem = subMenu.add(10, SatelliteMode, 0, " Satellite ");
    	  menuItem.setCheckable(true);
    	  if(mapMode==1) menuItem.setChecked(true);
    	  
    	  menuItem = menu.add(Menu.NONE, SaveWeatherMap, Menu.NONE, " Save weather map ");
    	  menuItem.setIcon(android.R.drawable.ic_menu_save);
    	  menuItem = menu.add(Menu.NONE, LoadWeatherMap, Menu.NONE, " Load weather map ");
    	  menuItem.setIcon(android.R.drawable.ic_menu_search);
    	  menuItem = menu.add(Menu.NONE, ClearMap, Menu.NONE, " Clear map ");
    	  menuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	  return true;
    }

    
    /**
     * Handles each menu id and returns true. Unknown ids return false so the default handling can
     * run.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
      switch (item.getItemId()) 
      {
    	  case GoToMyLocation: 
    	  {
    		// Only the GPS provider's last fix is used. If there is no fix, a toast is shown
    		// instead of moving the map.
    		location = getLastKnownLocation();
    		if(location!=null)
    		{
    			GeoPoint geoPoint = new GeoPoint((int)(location.getLatitude()*1e6),(int)(location.getLongitude()*1e6));
    			mapController.animateTo(geoPoint);
    		}
    		else
    		{
    			Toast.makeText(getApplicationContext(), "No GPS..", Toast.LENGTH_SHORT).show();
    		}
    		
    		return true;
    	  }
    	  // The mode changes at once. It is saved only in onDestroy.
    	  case MapMode:
    	  {
    		  mapMode = 0;
    		  mapView.setSatellite(false);
    		  return true;
    	  }
    	  case SatelliteMode:
    	  {
    		  mapMode = 1;
    		  mapView.setSatellite(true);
    		  return true;
    	  }
    	  // Only pooled entries that have a LocationData are saved. The map is handed to
    	  // SaveMapActivity as a parcelable extra.
    	  case SaveWeatherMap:
    	  {
    		  if(WeatherLocationPool.weatherDataList.size()>0) 
    		  {
    			  WeatherMapData wmd = new WeatherMapData();
    			  for(int i=0;i<WeatherLocationPool.weatherDataList.size();i++)
    			  {
    				  if(WeatherLocationPool.weatherDataList.get(i).locationData!=null) 
    					  wmd.getLocations().add(WeatherLocationPool.weatherDataList.get(i).locationData);
    			  }
    			  Intent intent = new Intent(this,SaveMapActivity.class);
				  intent.putExtra("WeatherMapData",wmd);
				  startActivity(intent);
    		  }
    		  else
    		  {
    			  Toast.makeText(getApplicationContext(), "Empty map cannot be saved..", Toast.LENGTH_SHORT).show(); 
    		  }
    		  return true;
    	  }
    	  case LoadWeatherMap:
    	  {
    		  Intent intent = new Intent(this,WeatherMapList.class);
			  startActivityForResult(intent, LOAD_WEATHER_MAP_CODE);
    		  return true;
    	  }
    	  case ClearMap:
    	  {
    		  // This empties the shared pool but does not remove markers or redraw the map.
    		  WeatherLocationPool.weatherDataList.clear();
    		  return true;
    	  }
      }
      return false;
     }
    
    /**
     * A chosen map starts the download thread only when none is running. A result that arrives
     * during a download is dropped.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == LOAD_WEATHER_MAP_CODE && resultCode == RESULT_OK)
		{
			selectedMapToLoad = data.getParcelableExtra("WeatherMap");
			// Any extras on a result that is not RESULT_OK are not read.
			if(selectedMapToLoad!=null && !isDownloadThreadRunning)
			{
				// The dialog can be cancelled, but that only hides it. The thread keeps running,
				// because shouldStopDownloadThread is set only in onDestroy.
				progressDialog = ProgressDialog.show(MapLocationSelectorActivity.this, "Downloading weather","Please wait..", true, true);
				shouldStopDownloadThread = false;
				isDownloadThreadRunning = true;
				thread_DownloadWeatherMap = new Thread(downloadWeatherMapRunnable);
				thread_DownloadWeatherMap.start();
			}
		} 
	}


	protected boolean isRouteDisplayed() 
	{
		return false;
	}
    
    /**
     * Returns null both when the location service is missing and when GPS has no last fix.
     */
    public Location getLastKnownLocation()
    {
        return locationManager != null ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
     }

    
    /**
     * Runs before every display of the dialog, so reopening it shows the current selection rather
     * than the first one.
     */
    protected void onPrepareDialog(int id, Dialog dialog) 
	{
		if(id == DIALOG_WEATHER_FORECAST_CHOOSER) setWeatherDialogMenu();
	}
    
    /**
     * Fills the chooser dialog with the place name and two buttons. The buttons open the current
     * weather and the multi-day forecast for selectedWeatherData. It relies on views that
     * onCreateDialog found, and any error is swallowed.
     */
    private void setWeatherDialogMenu()
	{
		try
		{
			if(selectedWeatherData!=null)
			{
				if(tv_CityName!=null)
				{
					// The address is shown when present. Otherwise the coordinates are shown,
					// truncated to two decimals.
					if(selectedWeatherData.locationData.address!=null && selectedWeatherData.locationData.address.length()>0)
						tv_CityName.setText("     " + selectedWeatherData.locationData.address+"     ");
					else 
					{
						// The value is truncated toward zero, not rounded. 45.6789 gives 45.67 and
						// -12.345 gives -12.34.
						float lat = ((int)(selectedWeatherData.locationData.latitude*100))/100.0f;
						float lon = ((int)(selectedWeatherData.locationData.longitude*100))/100.0f;
						String latLon = "Lat: " + lat + ", Lon: " + lon;
						tv_CityName.setText("    " + latLon + "    ");
					}
				}
				
				if(linLayCityWeatherMenu!=null)
				{
					float density = getResources().getDisplayMetrics().density;

			        // The buttons are rebuilt on every call. Removing the old ones first keeps
			        // them from repeating when onCreateDialog and then onPrepareDialog both run
			        // for the first display.
			        linLayCityWeatherMenu.removeAllViews();
			        // Button size and margins are in dp, multiplied by the screen density. At
			        // density 2, the 230×55 size becomes 460×110 pixels.
			        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int)(230.0f*density), (int)(55.0f*density));
			        lparams.gravity = Gravity.CENTER_HORIZONTAL;
			        lparams.setMargins((int)(15.0f*density), 0, (int)(15.0f*density), (int)(3.0f*density));
			        
					Button buttonCurrentWeather = new Button(this);  
					buttonCurrentWeather.setLayoutParams(lparams);
					Bitmap img = BitmapFactory.decodeResource(getResources(),R.drawable.current_temp);
					Drawable bg1 = new BitmapDrawable(img);
					buttonCurrentWeather.setCompoundDrawablesWithIntrinsicBounds(bg1, null, null, null);
					buttonCurrentWeather.setText("Current weather ");
					float size = 16f;
					buttonCurrentWeather.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
					buttonCurrentWeather.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							try
							{
								Intent intent = new Intent(MapLocationSelectorActivity.this,CurrentWeatherActivity.class);
								intent.putExtra("CurrentWeather", selectedWeatherData.currentWeather);
								intent.putExtra("LocationData", selectedWeatherData.locationData);
								startActivity(intent);
							}
							catch(Exception ex) { }
						}
					});
					linLayCityWeatherMenu.addView(buttonCurrentWeather);
					
					
					Button button5DaysWeather = new Button(this);  
					button5DaysWeather.setLayoutParams(lparams);
					img = BitmapFactory.decodeResource(getResources(),R.drawable.weather_few_clouds_3);
					Drawable bg2 = new BitmapDrawable(img);
					button5DaysWeather.setCompoundDrawablesWithIntrinsicBounds(bg2, null, null, null);
					button5DaysWeather.setText("5 days weather ");
					size = 16f;
					button5DaysWeather.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
					button5DaysWeather.setOnClickListener(new OnClickListener()
					{
						public void onClick(View v)
						{
							try
							{
								Intent intent = new Intent(MapLocationSelectorActivity.this,FiveDaysWeatherActivity.class);
								intent.putExtra("Location", selectedWeatherData.locationData);
								if(selectedWeatherData.locationData!=null && selectedWeatherData.locationData.address!=null && selectedWeatherData.locationData.address.length()>0) 
									intent.putExtra("Address", selectedWeatherData.locationData.address);
								intent.putExtra("Forecast", selectedWeatherData.forecastWeather);
								startActivity(intent);
							}
							catch(Exception ex) { }
						}
					});
					linLayCityWeatherMenu.addView(button5DaysWeather);
				}
			}
		}
		catch(Exception ex) { }
	}
    
    
    /**
     * Builds the chooser dialog once, when it is first shown, and keeps its name and button
     * container for setWeatherDialogMenu. Returns null when nothing is selected.
     */
    protected Dialog onCreateDialog(int id) 
	{
        switch (id) 
        {
	        case DIALOG_WEATHER_FORECAST_CHOOSER:
	        {
	        	if(selectedWeatherData!=null)
	        	{
	        		dialogCityWeatherMenu = new Dialog(this);
			        dialogCityWeatherMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialogCityWeatherMenu.setContentView(R.layout.city_weather_menu);
			        tv_CityName = (TextView)dialogCityWeatherMenu.findViewById(R.id.textView_City);
			        linLayCityWeatherMenu = (LinearLayout)dialogCityWeatherMenu.findViewById(R.id.linearLayout_MenuElements);
			        setWeatherDialogMenu();
			        return dialogCityWeatherMenu;
	        	}
	        	return null;
	        }
        }
        return null;
	}
    
    /**
     * A new GMapThread is created each time, because a finished Java Thread cannot be started
     * again.
     */
    @Override
    protected void onStart()
    {    	
    	super.onStart();
    	gmapThread = new GMapThread();
        gmapThread.setThreadRunning(true);
        gmapThread.start();
        dayNumerToDisplay = 1;
        setDayChooser();
    }
    
    
    /**
     * Stops the GMapThread and waits for it to end. The thread sees the cleared flag after at most
     * one 150 ms sleep.
     */
    @Override
    protected void onStop()
    {
    	boolean retry = true;
    	gmapThread.setThreadRunning(false);
    	// An interrupt while waiting just retries the join, so onStop never returns while the
    	// thread is still alive.
    	while(retry)
    	{
    		try
    		{
    			gmapThread.join();
    			retry = false;
    		}
    		catch(InterruptedException e) {}
    	}
    	super.onStop();
    }
    
    /**
     * Saves the map mode and asks any running download to stop. If preferences cannot be opened,
     * it returns early without saving.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	Log.d("Google map", "Destroyed");
    	// The download stops only after its current request returns.
    	shouldStopDownloadThread = true;
    	if(dataBase!=null) dataBase.close();
    	SharedPreferences settings;
    	SharedPreferences.Editor editor;
    	try
    	{
    	     settings = getSharedPreferences(ApplicationSettings.PREFERENCES_NAME, MODE_PRIVATE);
    	     editor = settings.edit();
    	}catch(Exception ex){ ex.printStackTrace(); return; }
    	
    	try
    	{
    	   editor.putInt("MapMode", mapMode);
    	   editor.commit();
    	}	catch(Exception ex) { }
    }
    
    /**
     * Created in onStart and stopped in onStop.
     */
    private GMapThread gmapThread = null;
    /**
     * A background loop that ticks every 150 ms while _run is set. Every second tick it redraws
     * the map and saves zoom changes. On every tick it checks whether a held press has reached 2.5
     * seconds.
     */
    class GMapThread extends Thread
    {
    	/**
    	 * Volatile, so the false written by onStop on the UI thread is seen by the loop.
    	 */
    	private volatile boolean _run = false;
    	
    	public GMapThread()
    	{}
    	
    	public void setThreadRunning(boolean run)
    	{
    		_run = run;
    	}
    	
    	public boolean isThreadRunning()
    	{
    		return _run;
    	}
    	
    	@Override
    	public void run() 
    	{
    		// Each pass ends with a 150 ms sleep, so one even and one odd tick take about 300 ms.
    		while(_run)
    		{
    			// Even ticks only. If the counter overflows to a negative value, % 2 gives 0 or
    			// -1, so the pattern still alternates.
    			if(notificatorCounter % 2 == 0)
    			{
    				if(mapView!=null) 
    				{
    					mapView.postInvalidate();
    					int zoomLevel = mapView.getZoomLevel();
    					// The zoom level is written to preferences only when it changes, not on
    					// every tick.
    					if(zoomLevel != lastZoomLevel)
    					{
    						lastZoomLevel = zoomLevel;
    						try
    				        {
    				        	 SharedPreferences settings = getSharedPreferences(ApplicationSettings.PREFERENCES_NAME, MODE_PRIVATE);
    				        	 SharedPreferences.Editor editor;
    				        	 editor = settings.edit();
    				        	 editor.putInt("LastZoomLevel", lastZoomLevel);
    				        	 editor.commit();
    				        }
    				        catch (Exception e) { }
    					}
    					
    				}
    			}
    			// A long press on a weather point opens the forecast chooser dialog
    			long elapsedTimeUnitlScreenPressed = System.currentTimeMillis() - screenPressedStartTime;
    			// Opening the dialog needs the UI thread, so message 2 is sent to the handler. The
    			// press time is then reset, so one long press opens the dialog only once.
    			if(isScreenTouched && screenPressedStartTime>0 && selectedWeatherData!=null && elapsedTimeUnitlScreenPressed > 2500)
    			{
    				handler.sendEmptyMessage(2);
    				screenPressedStartTime = -1;
    			}
    			
    			notificatorCounter++;
    			try
    			{
    			  sleep(150);
    			} 
    			catch (InterruptedException e) 
    			{
				  e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Incremented only by GMapThread. Its parity decides which ticks redraw the map.
     */
    public volatile int notificatorCounter = 0;
}
