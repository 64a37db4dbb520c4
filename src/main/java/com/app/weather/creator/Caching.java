/*
 * Looks up the private preferences store named in ApplicationSettings, ignores any failure in that
 * lookup, and opens an editor only when a store was found.
 */
package com.app.weather.creator;

import android.content.Context;
import android.content.SharedPreferences;

public class Caching 
{
	public static void saveWeatherData(Context context, WeatherData wd)
	{
		SharedPreferences settings = null;
		
		try 
		{
		   	  settings = context.getSharedPreferences(ApplicationSettings.PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		catch(Exception ex)
		{
		}
		
		if(settings != null)
		{
			settings.edit();
		}
	}
}
