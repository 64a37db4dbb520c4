/*
 * Checks that LocationData, WeatherMapData, CurrentWeatherData and ForecastWeatherData come back
 * from a Parcel with the same field values. roundTrip writes each object with writeToParcel and
 * reads it back through its CREATOR. The weather objects first come from WeatherService, using the
 * web services that Services.start brings up on this machine. Each one read back is compared both
 * with the object it came from and with values fixed from the feed.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest
{
	private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator)
	{
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinds to the start after writing; without this, createFromParcel would begin reading
		// at the end of the data just written.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	/**
	 * Fills every field that assertSamePlace compares, so any field the parcel code drops shows up
	 * as a mismatch; each comparison calls it afresh for an independent expected object.
	 */
	private static LocationData place()
	{
		LocationData ld = MapLocationSelectorActivityTest.location(-33.8688, 151.2093, "Sydney");
		ld.id = 7;
		ld.classID = 3;
		ld.time = 99;
		ld.height = 58;
		ld.locationName = "Opera";
		ld.info = "harbour";
		return ld;
	}

	private static void assertSamePlace(LocationData a, LocationData b)
	{
		assertEquals(a.id, b.id);
		assertEquals(a.classID, b.classID);
		assertEquals(a.time, b.time);
		// A delta of 0 demands exactly equal doubles, so the round trip must carry latitude,
		// longitude and height unchanged.
		assertEquals(a.latitude, b.latitude, 0);
		assertEquals(a.longitude, b.longitude, 0);
		assertEquals(a.height, b.height, 0);
		assertEquals(a.locationName, b.locationName);
		assertEquals(a.info, b.info);
		assertEquals(a.address, b.address);
	}

	@Test
	public void placesAndMapsSurviveAParcel()
	{
		assertSamePlace(place(), roundTrip(place(), LocationData.CREATOR));

		WeatherMapData map = new WeatherMapData();
		map.id = 5;
		map.weatherMapName = "Trip";
		map.info = "south";
		map.dateTime = 1234;
		map.getLocations().add(place());
		// The second place is built with a null third argument, so the list carries one full place
		// and one with a null field, both of which must survive.
		map.getLocations().add(MapLocationSelectorActivityTest.location(1, 2, null));
		WeatherMapData back = roundTrip(map, WeatherMapData.CREATOR);
		assertEquals(5, back.id);
		assertEquals("Trip", back.weatherMapName);
		assertEquals("south", back.info);
		assertEquals(1234, back.dateTime);
		assertEquals(2, back.getLocations().size());
		assertSamePlace(place(), back.getLocations().get(0));
		assertEquals(2.0, back.getLocations().get(1).longitude, 0);
	}

	@Test
	public void weatherSurvivesAParcel() throws Exception
	{
		Services.start();
		WeatherData wd = WeatherService.getWeatherForCity("Tokyo", "JP", 2);
		CurrentWeatherData now = roundTrip(wd.currentWeather, CurrentWeatherData.CREATOR);
		assertEquals(wd.currentWeather.observation_time, now.observation_time);
		assertEquals(wd.currentWeather.temp_F, now.temp_F);
		assertEquals(119, now.weatherCode);
		assertEquals("Cloudy", now.weatherDesc);
		assertEquals("NNE", now.winddir16Point);
		assertEquals(Integer.valueOf(75), now.cloudcover);

		// Index 1 is the second of the two forecast days requested.
		ForecastWeatherData day = roundTrip(wd.forecastWeather.get(1), ForecastWeatherData.CREATOR);
		assertEquals(wd.forecastWeather.get(1).date, day.date);
		assertEquals(Integer.valueOf(8), day.tempMinC);
		assertEquals(Integer.valueOf(55), day.tempMaxF);
		assertEquals("E", day.winddir16Point);
		assertEquals(302, day.weatherCode);
		assertEquals(Float.valueOf(9.8f), day.precipMM);
	}
}
