/*
 * Shows one current-weather reading for one location in a full-screen view with no title bar.
 * onCreate looks up every widget and wires the close button to finish(). It then reads the
 * CurrentWeatherData and LocationData parcels from the starting intent's extras and calls
 * showWeatherData. showWeatherData fills only the widgets that were found, picks units from the
 * static codes in ApplicationSettings, and makes the detail rows visible only when a weather code
 * is present.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CurrentWeatherActivity extends Activity 
{
	private TextView  		tv_gpsloc 			= null;
	private TextView  		tv_address 			= null;
	
	private ImageView 		imageViewWeather 	= null;
	private TextView		tv_weatherInfo 		= null;
	private TextView  		tv_Temp 			= null;
	private TextView  		tv_Time				= null;
	
    // Wind
	private LinearLayout  	linLayWindData			= null;
	private TextView  		tv_WindSpeed			= null;
	private ImageView  		imageView_WindDir		= null;
	private TextView  		textView_WindDir		= null;
	
	
	// Humidity
	private LinearLayout	linLayHumidity			= null;
	private TextView  		tv_Humidity				= null;

	// Pressure
	private LinearLayout	linLayPressure			= null;
	private TextView  		tv_Pressure				= null;

	// Visibility
	private LinearLayout	linLayVisibility		= null;
	private TextView  		tv_Visibility			= null;
	
	// Cloudcover
	private LinearLayout	linLayCloudCover		= null;
	private TextView  		tv_Cloudcover			= null;
	
	// data holders
	private CurrentWeatherData  currentWeatherData	= null;
	private LocationData       	locationData		= null;
	
	
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, because requesting one after
	    // content is added throws, so this order has to stay.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_current_weather);
		
		tv_gpsloc     		= (TextView) findViewById(R.id.textView_GPSLoc);
		tv_address    		= (TextView) findViewById(R.id.textView_Address);
		imageViewWeather	= (ImageView)findViewById(R.id.imageView_Weather);
		tv_weatherInfo   	= (TextView) findViewById(R.id.textView_WeatherInfo);
		tv_Temp				= (TextView) findViewById(R.id.textView_Temp);
		tv_Time				= (TextView) findViewById(R.id.textView_Time);

		// Wind
		linLayWindData		= (LinearLayout) findViewById(R.id.linLayWindData);
		tv_WindSpeed		= (TextView) findViewById(R.id.textView_WindSpeed);
		imageView_WindDir   = (ImageView)findViewById(R.id.imageView_WindDirection);
		textView_WindDir	= (TextView) findViewById(R.id.textView_WindDir);
		
		// Humidity
		linLayHumidity		     = (LinearLayout) findViewById(R.id.linearLayout_Humidity);
		tv_Humidity		= (TextView) findViewById(R.id.textView_Humidity);
		
		// Pressure
		linLayPressure		= (LinearLayout) findViewById(R.id.linearLayout_Pressure);	
		tv_Pressure			= (TextView) findViewById(R.id.textView_Pressure);
		
		// Visibility
		linLayVisibility		= (LinearLayout) findViewById(R.id.linearLayout_Visibility);	
		tv_Visibility			= (TextView) findViewById(R.id.textView_Visibility);
		
		// Cloudcover
		linLayCloudCover		= (LinearLayout) findViewById(R.id.linearLayout_Cloudcover);	
		tv_Cloudcover		    = (TextView) findViewById(R.id.textView_Cloudcover);
		
		// The close button is kept local because it is only needed to attach the listener;
		// finish() ends this activity.
		Button btn_Close 		= (Button) findViewById(R.id.button_Close);
	    if(btn_Close != null)
	    {
	    	btn_Close.setOnClickListener(new View.OnClickListener() 
	        {
	                @Override
	                public void onClick(View v) 
	                {
	                   finish();
	                }
	            });
	    }
	    
	    // get data
	    Intent startIntent = getIntent();	
	    if(startIntent != null)
	    {
	    	Bundle bundle = startIntent.getExtras(); 
	        if(bundle != null)
	        {
	        	// Both parcels are read under one try, so if reading the first throws, the second
	        	// is never read; any failure leaves the field null and showWeatherData skips that
	        	// section.
	        	try 
	        	{
					// These keys must match the ones the starting code stored the extras under,
					// otherwise the reads return null and nothing is shown.
					currentWeatherData  = bundle.getParcelable("CurrentWeather");
					locationData = bundle.getParcelable("LocationData");
				} 
	        	catch (Exception ex) 
	        	{
				}    
	        }
	    }
	    
	    // The data is shown once, here; nothing in this activity refreshes it later.
	    showWeatherData();
	}

	private void showWeatherData() 
	{
		if(locationData != null)
		{
	    	if(tv_gpsloc != null)
	    	{	 
	    		// Scaling by 100, casting to int and dividing again truncates to two decimals
	    		// toward zero: 51.5078 gives 5150 and then 51.5, and -0.1278 gives -12 and then
	    		// -0.12.
	    		float latitude  =  ((int)(locationData.latitude * 100))/100.0f;
	    		float longitude =  ((int)(locationData.longitude * 100))/100.0f;
	    		tv_gpsloc.setText("Lat: " +  latitude + ", Lon: " + longitude);
	    	}
	    	
	    	if(tv_address != null)
	    	{
	    		tv_address.setText(locationData.address);
	    	}	    	
	    }
		
		if(currentWeatherData != null)
		{
	    	
	    	if(imageView_WindDir != null)
	    	{
	    		// The plain up arrow is set whenever weather data exists; the rotated copy below
	    		// replaces it only when the weather code is valid.
	    		Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
	    		imageView_WindDir.setImageBitmap(img);
	    	}
	    	
			// weatherCode keeps its default of -1 unless a real code was set, so a negative code
			// leaves the icon, texts, temperature and detail rows untouched.
			if(currentWeatherData.weatherCode >= 0)
			{
				// get weather icon
				String imgName = currentWeatherData.weatherCode + ".png";
				// The icon is an asset named after the numeric code; for example, code 113 loads
				// "113.png". If loading returns null, the previous image stays.
				Bitmap bmp = Utils.loadImageFromAsset(imgName, this);
				if(bmp != null)
				{
					if(imageViewWeather != null)
					{
						imageViewWeather.setImageBitmap(bmp);
					}
				}
				
				if(tv_weatherInfo != null)
				{
					tv_weatherInfo.setText(currentWeatherData.weatherDesc);
				}
				
				if(tv_Temp != null)
				{
					 if(ApplicationSettings.temp_metrics_Code == 1)
					 {
					   // intValue truncates toward zero, so 21.8 shows as "21 °C" and -3.6 shows
					   // as "-3 °C"; the Fahrenheit branch does the same with temp_F.
					   tv_Temp.setText(currentWeatherData.temp_C.intValue() + " \u00B0C");
					 }
					 else
					 {
					   tv_Temp.setText(currentWeatherData.temp_F.intValue() + " \u00B0F");
					 }  
				}
				
				if(tv_Time != null)
				{
					tv_Time.setText(currentWeatherData.observation_time);
				}
												
				// Show other parameters
				if(linLayWindData != null)
				{
					linLayWindData.setVisibility(View.VISIBLE);
				}
					
				// Show other parameters
				if(linLayHumidity != null)
				{
					linLayHumidity.setVisibility(View.VISIBLE);
				}
				
				// Show other parameters
				if(linLayPressure != null)
				{
					linLayPressure.setVisibility(View.VISIBLE);
				}
				
				// Show other parameters
				if(linLayVisibility != null)
				{
					linLayVisibility.setVisibility(View.VISIBLE);
				}
				
				// Show other parameters
				if(linLayCloudCover != null)
				{
					linLayCloudCover.setVisibility(View.VISIBLE);
				}
				
				if(tv_WindSpeed != null)
				{
					if(ApplicationSettings.dist_speed_metrics_Code == 1)
					{
					   // The metric branch prints the stored Float as it is, for example "15.0
					   // km/h".
					   tv_WindSpeed.setText(currentWeatherData.windspeedKmph + " km/h");
					}
					else
					{
						// Multiplying by 6.2, truncating and dividing by 10 converts to mph with
						// one decimal cut off: 15 km/h gives 93.0, then 93, then 9.3 mph.
						float speed_in_mph = ((int)(6.2 * currentWeatherData.windspeedKmph.floatValue())) / 10.0F;
					    tv_WindSpeed.setText(speed_in_mph + " mph");
					}
				}
				
				// wind direction
				if(imageView_WindDir != null)
		    	{
					imageView_WindDir.setVisibility(View.VISIBLE);
					Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
					Matrix matrix = new Matrix();
					// postRotate turns the arrow clockwise by the given degrees, so 90 points the
					// up arrow to the right; the Integer is unboxed to a float here.
					matrix.postRotate(currentWeatherData.winddirDegree);
					// Creating the bitmap through the matrix yields a new bitmap sized to the
					// rotated bounds, so a 45 degree turn makes it larger than the source;
					// filter=true smooths the rotated edges.
					Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
					
					imageView_WindDir.setImageBitmap(rotated);
					imageView_WindDir.invalidate();
		    	}
		    	
				// 16-point compass wind dir
				if(textView_WindDir != null)
			    {
					textView_WindDir.setText("(" + currentWeatherData.winddir16Point + ")");
		        }
				
				// humidity
				if(tv_Humidity != null)
				{
					// Humidity and cloud cover are shown as raw percentages and pressure as raw
					// millibars, with no unit conversion.
					tv_Humidity.setText(currentWeatherData.humidity + "%");
				}
				
				// pressure
				if(tv_Pressure != null)
				{
					tv_Pressure.setText(currentWeatherData.pressure + " mb");
				}
				
				// visibility
				if(tv_Visibility != null)
				{
					if(ApplicationSettings.dist_speed_metrics_Code == 1)
					{
					   tv_Visibility.setText(currentWeatherData.visibility + " km");
					}
					else
					{
						// Visibility is taken as an int before the same 6.2/10 conversion: 10 km
						// gives 62, then 6.2 miles.
						float visibility = ((int)(6.2 * currentWeatherData.visibility.intValue())) / 10.0F;
					    tv_Visibility.setText(visibility + " miles");
					}
				}
				
				// cloudcover
				if(tv_Cloudcover != null)
				{
					tv_Cloudcover.setText(currentWeatherData.cloudcover + "%");
				}
				
			}
		}
	}
}
