/*
 * Draws weather icons and temperature boxes on a map for each city in the shared
 * WeatherLocationPool list, plus an animated marker at the user's last known position. It also
 * turns a touch on a city icon into a selection on the owning activity. On each frame, drawWeather
 * records every city's screen position in its WeatherData, and onTouchEvent later hit-tests
 * against those stored positions, so taps match only icons drawn in the most recent frame. The
 * forecast day shown, the animation step and the last location all come from the activity on each
 * draw. Icon bitmaps loaded from assets are cached on the weather data objects.
 */
package com.app.weather.creator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

//============================================================================
public class MapOverlay extends Overlay 
{
	  /**
	   * Four frames of the user-position marker, decoded once and picked in turn by the activity's
	   * counter.
	   */
	  private Bitmap img_Location_Indicator0 = null;
	  private Bitmap img_Location_Indicator1 = null;
	  private Bitmap img_Location_Indicator2 = null;
	  private Bitmap img_Location_Indicator3 = null;
	  private Location lastKnownLoc = null;
	  private Paint paintBlackStroke;
	  private Paint paintBlackStroke2;
	  private Paint paintRed;
	  private Paint paintBlue;
	  private Paint paintGreen;
	  
	  private boolean isPinch = false;
	  private float pointerDownX, pointerDownY;
	  /**
	   * Reused across frames; the projection fills screenPointUser in place.
	   */
	  private GeoPoint geoPointUser = null;
	  private Point screenPointUser = new Point();
	  private int displayWidth = -1;
	  private int displayHeight = -1;
	  
	  /**
	   * Owning activity. It supplies the selected day, the last location and the animation
	   * counter, and it receives selections and touch state.
	   */
	  private MapLocationSelectorActivity activity = null;
	  
	  /**
	   * Screen density scale; every dp-sized offset, size and stroke below is multiplied by it.
	   */
	  private float density = 1f;
	  
	  private Paint weatherImagePaint;
	  private Paint paintTextTempCurrent;
	  private Paint paintTextTempMax2;
	  private Paint paintTextTempMin2;
	
	//========================================================================
	public MapOverlay(MapLocationSelectorActivity activity)
	{
		this.activity = activity;
		density = activity.getResources().getDisplayMetrics().density;
		
		img_Location_Indicator0 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_maps_indicator_current_position);
		img_Location_Indicator1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_maps_indicator_current_position_anim1);
		img_Location_Indicator2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_maps_indicator_current_position_anim2);
		img_Location_Indicator3 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_maps_indicator_current_position_anim3);
		initPaintings();
	}
	
	//========================================================================
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) 
	{
		int fingers = e.getPointerCount();
		// A new press first clears the pinch flag and marks the screen as touched on the activity
		// before hit-testing cities.
		if (e.getAction() == MotionEvent.ACTION_DOWN) 
		{
			this.isPinch = false;
			this.activity.isScreenTouched = true;
			this.pointerDownX = e.getX();
			this.pointerDownY = e.getY();
			// Check if city icon was touched
			for (int i = 0; i < WeatherLocationPool.weatherDataList.size(); i++)
			{
				WeatherData wd = WeatherLocationPool.weatherDataList.get(i);
				// The hit box runs 27 dp left and right of the city's screen point, 37 dp above
				// and 15 dp below, matching the icon drawn mostly above the point. The first city
				// in list order that matches is selected; a city drawn without an icon (-1) never is.
				if (wd.x != -1 && this.pointerDownX >= wd.x - 27.0f*density && this.pointerDownX <= wd.x + 27.0f*density && 
						this.pointerDownY >= wd.y - 37.0f*density && this.pointerDownY <= wd.y + 15.0f*density)
				{
					// For example, with density 2 and a city at (100, 200), a press with x from 46
					// to 154 and y from 126 to 230 selects it.
					this.activity.setSelectedWeatherData(wd);
					break;
				}
			}
        }
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			// Lifting the finger clears the touched state and hides the selection made on press.
			this.activity.isScreenTouched = false;
			this.activity.hideSelectedWeatherData();
		}
        // A two-finger move counts as a pinch
		if (e.getAction() == MotionEvent.ACTION_MOVE && fingers == 2) 
		{ 
			this.isPinch = true;
		}
		// The return value comes from the base class, which decides whether the event is consumed
		// here.
		return super.onTouchEvent(e, mapView);
	}
	
	//====================================================================================
	private void initPaintings()
	{
		weatherImagePaint = new Paint();
		// Only its alpha of 230 affects bitmap drawing, so icons are drawn slightly translucent.
		weatherImagePaint.setColor(Color.argb(230, 0, 0, 0));
		
		paintBlackStroke = new Paint();
		paintBlackStroke.setColor(Color.argb(195, 20, 20, 20));
		paintBlackStroke.setStyle(Paint.Style.STROKE);
		// The stroke is at least one pixel wide: density 0.75 truncates to 0 and is raised to 1,
		// while density 3 gives 3.
		paintBlackStroke.setStrokeWidth(Math.max(1,(int)density));
		paintBlackStroke.setAntiAlias(true);
		
		paintBlackStroke2 = new Paint();
		paintBlackStroke2.setColor(Color.argb(195, 20, 20, 20));
		paintBlackStroke2.setStyle(Paint.Style.STROKE);
		paintBlackStroke2.setStrokeWidth((int)(2.0f*density));
		paintBlackStroke2.setAntiAlias(true);		
		
	    paintTextTempMin2 = new Paint();
		paintTextTempMin2.setColor(Color.argb(255, 255, 255, 255));
		// Text size is truncated to whole pixels, so 11 dp at density 1.5 gives 16.
		paintTextTempMin2.setTextSize((int)(11.0f*density));
		paintTextTempMin2.setAntiAlias(true);
		paintTextTempMin2.setTypeface(Typeface.DEFAULT_BOLD);
		
		paintTextTempMax2 = new Paint();
		paintTextTempMax2.setColor(Color.argb(255, 255, 255, 255));
		paintTextTempMax2.setTextSize((int)(11.0f*density));
		paintTextTempMax2.setAntiAlias(true);
		paintTextTempMax2.setTypeface(Typeface.DEFAULT_BOLD);		

	    paintRed = new Paint();
	    paintRed.setColor(Color.argb(255, 205, 55, 55));
	    paintRed.setStyle(Paint.Style.FILL);
	    
	    paintBlue = new Paint();
	    paintBlue.setColor(Color.argb(255, 55, 55, 205));
	    paintBlue.setStyle(Paint.Style.FILL);
	    
	    paintGreen = new Paint();
	    paintGreen.setColor(Color.argb(255, 40, 180, 40));
	    paintGreen.setStyle(Paint.Style.FILL);
	}
	
	//========================================================================
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) 
	{
		try
		{
			this.displayWidth = canvas.getWidth();
			this.displayHeight = canvas.getHeight();
			// Converts lat/lng-Point to screen coordinates
			Projection projection = mapView.getProjection();
			// Position, day and animation counter are read from the activity on every frame, so
			// changes to them show on the next redraw.
			lastKnownLoc = activity.getLastKnownLocation();
			// Draw weather
			for (int i = 0; i < WeatherLocationPool.weatherDataList.size(); i++)
			{
				WeatherData wd = WeatherLocationPool.weatherDataList.get(i);
				drawWeather(canvas, projection, mapView, wd);
			}
			// Draw animated user location indicator
			if (lastKnownLoc != null) 
			{
				// GeoPoint takes microdegrees as ints, so a latitude of 48.8566 becomes 48856600.
				geoPointUser = new GeoPoint((int) (lastKnownLoc.getLatitude() * 1E6), (int) (lastKnownLoc.getLongitude() * 1E6));
				projection.toPixels(geoPointUser, screenPointUser);
				// The counter modulo 5 picks the frame. Values 0, 1 and 2 select frames 0 to 2,
				// while 3 and 4 both select frame 3, holding it for two steps.
				int val = activity.notificatorCounter % 5;
				if (val == 0)
				{
					// Each frame is centred on the user's screen point by subtracting half its
					// width and height.
					canvas.drawBitmap(img_Location_Indicator0, screenPointUser.x - img_Location_Indicator0.getWidth() / 2,
							screenPointUser.y - img_Location_Indicator0.getHeight() / 2, null);
				}
				else if (val == 1)
				{
					canvas.drawBitmap(img_Location_Indicator1, screenPointUser.x - img_Location_Indicator1.getWidth() / 2, 
							screenPointUser.y - img_Location_Indicator1.getHeight() / 2, null);
				}
				else if (val == 2)
				{
					canvas.drawBitmap(img_Location_Indicator2, screenPointUser.x - img_Location_Indicator2.getWidth() / 2, 
							screenPointUser.y - img_Location_Indicator2.getHeight() / 2, null);
				}
				else
				{
					canvas.drawBitmap(img_Location_Indicator3, screenPointUser.x - img_Location_Indicator3.getWidth() / 2, 
							screenPointUser.y - img_Location_Indicator3.getHeight() / 2, null);
				}
			}
		}
		catch(Exception ex)
		{
			// An exception while drawing one city ends drawing for the rest of that frame. It is
			// printed, and the base draw still runs.
			ex.printStackTrace();
		}
		return super.draw(canvas, mapView, shadow, when);
	}

	//====================================================================================
	private void drawWeather(Canvas canvas, Projection projection, MapView mapView, WeatherData weatherData)
	{
		// Cities drawn without an icon keep -1 here, and touches skip them.
		weatherData.x = -1;
		weatherData.y = -1;
		if (weatherData.locationData != null) 
		{			
			// Get weather image
			Bitmap imgWeather = null;
			// Day 1 prefers current conditions and falls back to the first forecast day. Later
			// days use forecast entry dayNumerToDisplay - 1, so day 3 reads index 2, and they are
			// skipped when the list is shorter. A negative weather code means no icon.
			if (activity.dayNumerToDisplay == 1)
			{
				if (weatherData.currentWeather != null && weatherData.currentWeather.weatherCode >= 0)
				{
					if (weatherData.currentWeather.imgWeatherCurrent != null)
					{
						imgWeather = weatherData.currentWeather.imgWeatherCurrent;
					}
					else
					{
						String imgName = "" + weatherData.currentWeather.weatherCode + ".png";
			          	Bitmap bmp = Utils.loadImageFromAsset(imgName, activity);
			          	imgWeather = bmp;
						// Caches the loaded bitmap on the data object so later frames skip the
						// asset read. A null result leaves the cache empty, so the load is tried
						// again on the next frame.
						weatherData.currentWeather.imgWeatherCurrent = bmp;
					}
				}
				else if (weatherData.forecastWeather != null && weatherData.forecastWeather.size() > 0 && 
						weatherData.forecastWeather.get(0).weatherCode >= 0)
				{
					if (weatherData.forecastWeather.get(0).imgWeatherCurrent != null)
					{
						imgWeather = weatherData.forecastWeather.get(0).imgWeatherCurrent;
					}
					else
					{
						String imgName = "" + weatherData.forecastWeather.get(0).weatherCode + ".png";
			          	Bitmap bmp = Utils.loadImageFromAsset(imgName, activity);
			          	imgWeather = bmp;
			          	weatherData.forecastWeather.get(0).imgWeatherCurrent = bmp;
					}
				}
			}
			else if (weatherData.forecastWeather != null && weatherData.forecastWeather.size() > 0 &&
					activity.dayNumerToDisplay <= weatherData.forecastWeather.size() &&
					weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).weatherCode >= 0)
			{
				if (weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).imgWeatherCurrent != null)
				{
					imgWeather = weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).imgWeatherCurrent;
				}
				else
				{
					String imgName = "" + weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).weatherCode + ".png";
		          	Bitmap bmp = Utils.loadImageFromAsset(imgName, activity);
		          	imgWeather = bmp;
		          	weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).imgWeatherCurrent = imgWeather;
		          	
				}
			}
			
			// Without an icon, the city gets no stored position and no temperature box, and it
			// cannot be tapped.
			if (imgWeather != null) 
			{
				Point screenPoint = new Point();
				// The city position is converted to microdegrees and projected to pixels for the
				// current map view, and that pixel point is stored for hit testing.
				GeoPoint gp = new GeoPoint((int) (weatherData.locationData.latitude * 1E6), (int) (weatherData.locationData.longitude * 1E6));
				projection.toPixels(gp, screenPoint);
				weatherData.x = screenPoint.x;
				weatherData.y = screenPoint.y;
				
				// The source rectangle is taken as width by width, and the icon is scaled to a
				// square with sides of targetSize.
				int baseSize = imgWeather.getWidth();
				int targetSize = (int)(55.0f * density);
				// Places the icon mostly above and slightly left of the city point. At density 2,
				// targetSize is 110, so the icon spans x from px-61 to px+49 and y from py-88 to
				// py+22.
				float weatherIconX = screenPoint.x - targetSize/2 - 3.0f*density; 
				float weatherIconY = screenPoint.y - targetSize*4/5;
				Rect rectSrc = new Rect(0, 0, baseSize, baseSize);
				Rect rectDist = new Rect((int)weatherIconX, (int)weatherIconY, (int)(weatherIconX + targetSize), (int)(weatherIconY + targetSize));
				canvas.drawBitmap(imgWeather, rectSrc, rectDist, weatherImagePaint);
				
				// Draw rect with temp info
	            float backX = weatherIconX + targetSize - 10.0f*density;
	            // The temperature box overlaps the icon's right edge by 10 dp and starts 5 dp
	            // above the icon's vertical middle.
	            float backY = weatherIconY + targetSize/2 - 5.0f*density;
	            
	            // A forecast entry for the shown day draws the min/max pair, and only when none
	            // exists is the current temperature drawn in a single green box. If either
	            // forecast value is null, nothing is drawn, even when current data exists.
	            if (weatherData.forecastWeather != null && weatherData.forecastWeather.size() > 0 &&
	            		activity.dayNumerToDisplay <= weatherData.forecastWeather.size())
	            {
		            Integer tempMin, tempMax;
		            if (ApplicationSettings.temp_metrics_Code == 1)
		            {
		            	tempMin = weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).tempMinC;
		            	tempMax = weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).tempMaxC;
		            }
		            else
		            {
		            	tempMin = weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).tempMinF;
		            	tempMax = weatherData.forecastWeather.get(activity.dayNumerToDisplay - 1).tempMaxF;
		            }
		            if (tempMin != null && tempMax != null)
		            {
			            drawBasicWeatherInfo(canvas, backX, backY, tempMin, tempMax);
		            }
	            }
	            else if (weatherData.currentWeather != null)
	            {
	            	Float tempCurrent = null;
	            	if (ApplicationSettings.temp_metrics_Code == 1)
	            	{
	            		tempCurrent = weatherData.currentWeather.temp_C;
	            	}
	            	else
	            	{
	            		tempCurrent = weatherData.currentWeather.temp_F;
	            	}
	            	if (tempCurrent != null)
	            	{
	        			// The current temperature is truncated to a whole number, so 21.7 shows 21
	        			// and -3.4 shows -3.
	        			String strTemp = "" + tempCurrent.intValue();
	        			float strTemp_width = paintTextTempMax2.measureText(strTemp);
	        			float rectW = strTemp_width;
	        			// Box height is the text size plus 5 dp, and its width is the text width
	        			// plus 6 dp and one pixel, leaving room around the digits.
	        			float rectH = paintTextTempMax2.getTextSize() + 5.0f*density;
	        			rectW += 6.0f*density + 1;
	    				// The fill is drawn first and the outline over it, so the border stays
	    				// visible.
	    				canvas.drawRect(backX, backY, backX + rectW, backY + rectH, paintGreen);			
	    				canvas.drawRect(backX, backY, backX + rectW, backY + rectH, paintBlackStroke);
	    				canvas.drawText(strTemp, backX + rectW/2.0f - strTemp_width/2.0f, backY + 1.0f*density + paintTextTempMax2.getTextSize(), paintTextTempMax2);
	            	}
	            }
			}
		}
	}
	
	//====================================================================================
	private void drawBasicWeatherInfo(Canvas canvas, float x, float y, Integer tempMin, Integer tempMax) 
	{
		// A missing value prints as a dash.
		String strTmin = null;
		if (tempMin != null)
			strTmin = "" + tempMin.intValue();
		else
			strTmin = "-";
		String strTmax = null;
		if (tempMax != null)
			strTmax = "" + tempMax.intValue();
		else
			strTmax = "-";
		
		float strTmin_width = paintTextTempMin2.measureText(strTmin);
		float strTmax_width = paintTextTempMax2.measureText(strTmax);
		// Both boxes share the wider text's width so they line up as one column.
		float rectW = Math.max(strTmin_width, strTmax_width);
		float rectH = paintTextTempMin2.getTextSize() + 5.0f*density;
		rectW += 6.0f*density + 1;

		// Max
		float yCurrent = y;
		// The maximum goes in the red upper box and the minimum in the blue box directly below.
		// Each text is centred horizontally, with its baseline 1 dp plus the text size below the
		// box top.
		canvas.drawRect(x, yCurrent, x + rectW, yCurrent + rectH, paintRed);
		canvas.drawRect(x, yCurrent, x + rectW, yCurrent + rectH, paintBlackStroke);
		canvas.drawText(strTmax, x + rectW/2.0f - strTmax_width/2.0f, yCurrent + 1.0f*density + paintTextTempMax2.getTextSize(), paintTextTempMax2);		
		// Min
		yCurrent += rectH;
		canvas.drawRect(x, yCurrent, x + rectW, yCurrent + rectH, paintBlue);
		canvas.drawRect(x, yCurrent, x + rectW, yCurrent + rectH, paintBlackStroke);
		canvas.drawText(strTmin, x + rectW/2.0f - strTmin_width/2.0f, yCurrent + 1.0f*density + paintTextTempMin2.getTextSize(), paintTextTempMin2);		
	}
}
