package com.app.weather.creator;

public class ApplicationSettings
{
	/**
	 * Name of the SharedPreferences file. Every reader and writer must use this same string to see
	 * the same stored values.
	 */
	public static final String 	PREFERENCES_NAME = "WeatherCreator_preferences";
	
	// If GPS has precedence over Cellular location... 
	public static boolean useGPS = true;
	
	// If units for speed & distance params are metric... 
	// 0 - imperial / 1 - metric
	public static int dist_speed_metrics_Code = 1;
	
	// If units for temperature are metric... 
	// 0 - imperial / 1 - metric
	public static int temp_metrics_Code = 1;
}
