package com.app.weather.creator;

import java.util.ArrayList;

public class WeatherLocationPool 
{
	//local locations hold many information
	public static ArrayList<WeatherData> weatherDataList = new ArrayList<WeatherData>();
	
}
