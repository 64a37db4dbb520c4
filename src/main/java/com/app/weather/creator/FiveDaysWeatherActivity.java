/*
 * Shows a chosen place's forecast as a list of days, running full screen without a title bar. It
 * reads a location, an address and a list of forecast days from the launching intent's extras,
 * then builds the screen. Extras that are absent or fail to read leave their fields null, and the
 * matching parts of the screen stay empty.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

//============================================================================
public class FiveDaysWeatherActivity extends Activity 
{
   private ListView listViewDays = null;
   private DayWeatherAdapter day_adapter;
   private LocationData location = null;
   private String address = null;
   private ArrayList<ForecastWeatherData> forecastDays = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setScreen calls setContentView, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // get rid of title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Get appropriate data for this mode
		Intent startIntent = getIntent();
		if (startIntent != null)
		{
			Bundle bundle = startIntent.getExtras();
			if (bundle != null)
			{
				try
				{
					// The keys Location, Address and Forecast must match what the launching code
					// put in the bundle. Any read error is swallowed, and every field not yet
					// assigned stays null.
					location = bundle.getParcelable("Location");
					address = bundle.getString("Address");
					forecastDays = bundle.getParcelableArrayList("Forecast");
				}
				catch(Exception exc)
				{}
			}
		}
		setScreen();
	}
	
	//========================================================================
	private void setScreen()
	{
		setContentView(R.layout.five_days_weather);
		listViewDays = (ListView) findViewById(R.id.ListView01);
		
		TextView tv_Location = (TextView) findViewById(R.id.textView_Location);
		TextView tv_Address = (TextView) findViewById(R.id.textView_Address);
		
		if (tv_Address!= null)
			tv_Address.setText(address);
		if (tv_Location != null && location != null)
		{
			// Truncates toward zero to two decimals for display, so 48.8566 shows as 48.85 and
			// -33.867 as -33.86.
			float lat = (int)(location.latitude * 100d)/100f;
			float lon = (int)(location.longitude * 100d)/100f;
			tv_Location.setText("Lat: " + lat + ", Lon: " + lon);
		}

		// Without forecast data no adapter is set and the list stays empty. Taps on rows only log
		// their position.
		if (forecastDays != null && listViewDays != null)
		{
			day_adapter = new DayWeatherAdapter(this, R.layout.dayweather_row, forecastDays);
	        listViewDays.setAdapter(day_adapter);
	        
	        listViewDays.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) 
				{
	                Log.d("Position",""+position);
	            }
	        });
		}
	}
}
