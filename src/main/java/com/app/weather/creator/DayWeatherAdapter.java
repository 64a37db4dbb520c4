/*
 * Fills one list row per forecast day from a ForecastWeatherData item, reusing a recycled row view
 * when the list supplies one. Each widget is looked up by id and skipped when the layout lacks it.
 * Units for temperature and wind follow the static unit codes in ApplicationSettings, which are
 * read on every call, so a changed setting shows on the next redraw. The weather icon is loaded
 * from an asset named after the weather code, and the wind arrow is a bundled up-arrow rotated by
 * the wind direction in degrees.
 */
package com.app.weather.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//============================================================================
public class DayWeatherAdapter extends ArrayAdapter<ForecastWeatherData> 
{
    /**
     * getView reads rows straight from this reference, which is the same list handed to the
     * superclass, so both must stay the same object.
     */
    private ArrayList<ForecastWeatherData> items;

    public DayWeatherAdapter(Context context, int textViewResourceId, ArrayList<ForecastWeatherData> items)
    {
    	super(context, textViewResourceId, items);
    	this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
          View v = convertView;
          
          if(v == null) 
          {
              LayoutInflater vi = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              // The row is inflated with no parent, so layout parameters on the row's root element
              // in the XML are not applied against the list.
              v = vi.inflate(R.layout.dayweather_row, null);
          }
          
          // When the item is null, nothing is set, and a recycled row keeps whatever the previous
          // item put into it.
          ForecastWeatherData dayWeather = items.get(position);
          if (dayWeather != null) 
          {
              TextView tv_dayOfWeek = (TextView) v.findViewById(R.id.textView_dayOfWeek);
              TextView tv_date = (TextView) v.findViewById(R.id.textView_date);
              TextView tv_tmin = (TextView) v.findViewById(R.id.textView_tmin);
              TextView tv_tmax = (TextView) v.findViewById(R.id.textView_tmax);
              ImageView iv_weather = (ImageView) v.findViewById(R.id.iw_weather);
              ImageView iv_weather_wind = (ImageView) v.findViewById(R.id.iw_weather_wind);
              TextView tv_weather_desc = (TextView) v.findViewById(R.id.textView_WeatherDescription);
              TextView tv_windSpeed = (TextView) v.findViewById(R.id.textView_WindSpeed);
              TextView tv_precipMM = (TextView) v.findViewById(R.id.textView_Precipitation);
              
                if (tv_dayOfWeek != null) 
                {
                	String dayOfWeek = "";
                	try
                	{
	                	// Takes the first three dash-separated fields of the date as integers, in
	                	// their given order. Fewer parts, a non-number or any exception from the
	                	// lookup leave the label empty instead of failing the row.
	                	String[] parts = dayWeather.date.split("-");
	                	if (parts.length >= 3)
	                	{
	                    	dayOfWeek = Utils.getDayOfWeek(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	                	}
                	}
                	catch(Exception exc){}
                    tv_dayOfWeek.setText(dayOfWeek);
                }
                if(tv_date != null)
                {
                    tv_date.setText(dayWeather.date);
                }
                
                if (tv_tmin != null) 
                {
                    // Code 1 selects Celsius, any other value Fahrenheit; a null value leaves the
                    // row's text empty.
                    tv_tmin.setText("");
                    if (ApplicationSettings.temp_metrics_Code == 1)
                    {
                    	if (dayWeather.tempMinC != null)
                    		tv_tmin.setText((dayWeather.tempMinC) + " °C");
                    }
                    else
                    {
                    	if (dayWeather.tempMinF != null)
                    		tv_tmin.setText((dayWeather.tempMinF) + " °F");
                    }
                }
          	  	if (tv_tmax != null) 
          	  	{
                    tv_tmax.setText("");
                    if (ApplicationSettings.temp_metrics_Code == 1)
                    {
                    	if (dayWeather.tempMaxC != null)
                    		tv_tmax.setText((dayWeather.tempMaxC) + " °C");
                    }
                    else
                    {
                    	if (dayWeather.tempMaxF != null)
                    		tv_tmax.setText((dayWeather.tempMaxF) + " °F");
                    }
          	  	}
          	  	
          	  	if (iv_weather != null)
          	  	{
          	  		// The weather code becomes the asset file name, so code 200 loads 200.png.
          	  		String imgName = dayWeather.weatherCode + ".png";
          	  		Bitmap bmp = Utils.loadImageFromAsset(imgName, this.getContext());
          	  		// A missing asset gives a null bitmap, and the row then shows no image.
          	  		if (iv_weather != null && bmp != null)
          	  		{
          	  			iv_weather.setImageBitmap(bmp);
          	  		}
          	  		else
          	  		{
          	  			iv_weather.setImageDrawable(null);
          	  		}
          	  	}
          	  	
          	   if (iv_weather_wind != null) 
          	   {
          		    // Rotate the arrow to the wind direction
        		    Bitmap img = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.arrow_up);
        		    Matrix matrix = new Matrix();
        		    // The bundled arrow points up, so rotating it clockwise by the degree value
        		    // turns it toward that bearing; for example, 90 points it right. The arrow is
        		    // decoded and rotated again for every row shown.
        		    matrix.postRotate(dayWeather.winddirDegree.intValue());
        		    // Filtering smooths the rotated edges. For angles that are not multiples of
        		    // 90, the result is larger than the source because it holds the rotated
        		    // bounds.
        		    Bitmap rotated = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true); 
        		    iv_weather_wind.setImageBitmap(rotated);
          	    }
          	    
          	  if(tv_weather_desc != null)
          	  {
          		tv_weather_desc.setText(dayWeather.weatherDesc);
           	  }
          	  
          	  if (tv_windSpeed != null)
          	  {
                  // Code 1 shows the speed as received in km/h, and any other code converts it to
                  // mph.
                  if (ApplicationSettings.dist_speed_metrics_Code == 1)
                  {
                	  tv_windSpeed.setText(dayWeather.windspeedKmph + " km/h (" + dayWeather.winddir16Point + ")");
                  }
                  else
                  {
                	  // Converts with a factor of 0.62 and keeps one decimal by truncation. For
                	  // example, 20 km/h gives 124 tenths, shown as 12.4 mph, and 7 km/h gives
                	  // 43.4, truncated to 43 and shown as 4.3.
                	  float speed = (int)(dayWeather.windspeedKmph.intValue() * 6.2) / 10.0f;
                	  tv_windSpeed.setText("" + speed + " mph (" + dayWeather.winddir16Point + ")");
                  }
          	  }
          	  if (tv_precipMM != null)
          	  {
          		tv_precipMM.setText(dayWeather.precipMM + " mm");
          	  }
                
          }
          return v;
    }
}
