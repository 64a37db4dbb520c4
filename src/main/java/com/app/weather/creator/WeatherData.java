/*
 * Groups one place's current weather, forecast list, location, and an x, y pair.
 */
package com.app.weather.creator;

import java.util.ArrayList;

public class WeatherData 
{
	public CurrentWeatherData currentWeather = null;
	public ArrayList<ForecastWeatherData> forecastWeather = null;
	public int x, y;
	
	public LocationData locationData = null;
}
