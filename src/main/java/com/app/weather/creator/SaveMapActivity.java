/*
 * Saves a weather map received in the launching intent under the extra key "WeatherMapData". The
 * screen keeps a writable database open for its lifetime and suggests a name from the count of
 * stored maps. On Save it copies the typed name and description into the map, stamps the current
 * time and inserts it, then closes on success or shows an error and stays open.
 */
package com.app.weather.creator;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SaveMapActivity extends Activity {

	private EditText et_MapName, et_Info;
	private WeatherMapData wmd;
	
	private SQLiteDatabase dataBase;
	private DataBaseInterface databaseInterface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.save_weather_map);
		
        Intent i = getIntent();
		if(i != null)
		{
			Bundle b = i.getExtras();
			if(b!=null)
			{
				try
				{
					wmd = b.getParcelable("WeatherMapData");
				}
				catch(Exception e)
				{
					
				}
			}
		}
        
		databaseInterface = new DataBaseInterface(this);
		dataBase = databaseInterface.getWritableDatabase();
        
		Button btn_Cancel = (Button) findViewById(R.id.button_Cancel);
		if(btn_Cancel != null)
		{
			btn_Cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		Button btn_Save = (Button)findViewById(R.id.button_Save);
		if(btn_Save != null)
		{
			btn_Save.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					boolean saved = false;
					
					// The listener reads these fields at click time, so their assignment further
					// down in onCreate has already happened.
					if(et_MapName != null)
					{
						wmd.weatherMapName = et_MapName.getText().toString();
					}
					
					if(et_Info != null)
					{
						wmd.info = et_Info.getText().toString();
					}
					
					wmd.dateTime = System.currentTimeMillis();
					
					saved = DataBaseInterface.insertWeatherMap(dataBase, wmd);
					
					if(saved == true)
					{
						Toast.makeText(getApplicationContext(), "Weather map saved!", Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
					}
				}});
		}
		
		et_MapName = (EditText)findViewById(R.id.editText_MapName);
		et_Info = (EditText)findViewById(R.id.editText_MapDescription);
		
		if(et_MapName != null)
		{
			try
			{
				// With two stored maps val is 2 and the suggested name is "Map 3"; a failing count
				// keeps the layout's default text.
				long val = DataBaseInterface.getMapsCount(dataBase);
				et_MapName.setText("Map " + (val + 1));
			}
			catch(Exception ec)
			{
				
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(dataBase != null)
    	{
    		// Closed here because the same handle serves every Save click while the screen is
    		// open.
    		dataBase.close();
    	}
	}
}
