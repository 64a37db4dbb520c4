/*
 * Checks the WeatherService lookups by GPS, city, IP and postal code against the web services that
 * Services.start brings up. It also checks the query strings those lookups send, and how the
 * private XML parser handles missing values, values that are not numbers, and error replies. The
 * last tests cover the public-address lookup and the network check in NetworkUtils, and IP
 * geolocation. WebServices.lastQuery holds the last query the service received, and
 * WebServices.publicAddress sets the address that the lookup reports.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.app.weather.stubs.WebServices;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest
{
	@Before
	public void setUp() throws Exception
	{
		Services.start();
	}

	private static WeatherData parse(String xml) throws Exception
	{
		// parse is private and static, so the test reaches it by reflection and invokes it with a
		// null target; the XML string is passed in as UTF-8 bytes.
		Method parse = WeatherService.class.getDeclaredMethod("parse", java.io.InputStream.class);
		parse.setAccessible(true);
		return (WeatherData) parse.invoke(null, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void theFourLookupsReturnTheRightPlace()
	{
		LocationData nearTokyo = MapLocationSelectorActivityTest.location(35.7, 139.7, null);
		WeatherData byGps = WeatherService.getWeatherForGPSLocation(nearTokyo, 5);
		assertEquals("Cloudy", byGps.currentWeather.weatherDesc);
		assertEquals(5, byGps.forecastWeather.size());
		// The first forecast day is today, so the expected date comes from the clock.
		assertEquals(LocalDate.now().toString(), byGps.forecastWeather.get(0).date);
		assertEquals(Integer.valueOf(57), byGps.forecastWeather.get(0).tempMaxF);

		// The number of days asked for sets the forecast length: 5 for the GPS lookup and 3 for
		// this city lookup.
		WeatherData byCity = WeatherService.getWeatherForCity("sydney", null, 3);
		assertEquals(Float.valueOf(27), byCity.currentWeather.temp_C);
		assertEquals(389, byCity.currentWeather.weatherCode);
		assertEquals(3, byCity.forecastWeather.size());

		WeatherData byIp = WeatherService.getWeatherForIP("72.229.4.5", 5);
		assertEquals("NW", byIp.currentWeather.winddir16Point);
		assertEquals(Integer.valueOf(1024), byIp.currentWeather.pressure);

		WeatherData byPostcode = WeatherService.getWeatherForPostalcode("EC1A", 2);
		assertEquals(Float.valueOf(22), byPostcode.currentWeather.windspeedKmph);
		assertEquals(Float.valueOf(4.0f), byPostcode.forecastWeather.get(0).precipMM);
	}

	@Test
	public void anUnknownPlaceGivesNoConditions()
	{
		WeatherData unknown = WeatherService.getWeatherForCity("Atlantis", null, 5);
		// An unknown place gives a null current condition but an empty forecast list, not a null
		// one.
		assertNull(unknown.currentWeather);
		assertEquals(0, unknown.forecastWeather.size());
	}

	@Test
	public void theQueriesThatTheLookupsBuild()
	{
		WeatherService.getWeatherForGPSLocation(MapLocationSelectorActivityTest.location(48.8599, -2.3599, null), 1);
		// 48.8599,-2.3599 is sent as 48.85,-2.35, so both values are cut toward zero at two
		// decimals, neither rounded nor floored.
		assertEquals("48.85,-2.35", WebServices.lastQuery);
		WeatherService.getWeatherForCity("Paris", "France", 1);
		assertEquals("Paris,France", WebServices.lastQuery);
		WeatherService.getWeatherForCity("Paris", "", 1);
		// With an empty country no comma is added, and the city goes alone.
		assertEquals("Paris", WebServices.lastQuery);
		// Names and postal codes with spaces reach the feed whole.
		WeatherData newYork = WeatherService.getWeatherForCity("New York", "United States of America", 1);
		assertEquals("New York,United States of America", WebServices.lastQuery);
		assertEquals(Float.valueOf(-2), newYork.currentWeather.temp_C);
		assertNotNull(WeatherService.getWeatherForPostalcode("EC1A 1BB", 1));
		assertEquals("EC1A 1BB", WebServices.lastQuery);
	}

	@Test
	public void fieldsThatAreMissingOrNotNumbersStayNull() throws Exception
	{
		// Each element tests one case: text where a number belongs, decimals in whole-number
		// fields, an unknown element with a child, an empty value, and a forecast day that holds
		// only a code.
		WeatherData wd = parse("<data><current_condition><temp_C>warm</temp_C><weatherCode>x</weatherCode>"
				+ "<humidity>85.5</humidity><unknown><nested>1</nested></unknown><pressure>1000</pressure></current_condition>"
				+ "<weather><date>2026-01-01</date><tempMaxC>21.5</tempMaxC><windspeedKmph></windspeedKmph></weather>"
				+ "<weather><weatherCode>113</weatherCode></weather></data>");
		// The text temperature stays null and so does the absent Fahrenheit value; weatherCode is
		// a plain int and falls back to -1 both when it is not a number and when it is missing.
		assertNull(wd.currentWeather.temp_C);
		assertNull(wd.currentWeather.temp_F);
		assertEquals(-1, wd.currentWeather.weatherCode);
		assertNull(wd.currentWeather.humidity);
		// Pressure comes after the unknown nested element and is still read, so skipping that
		// element does not upset the fields after it.
		assertEquals(Integer.valueOf(1000), wd.currentWeather.pressure);
		// A weather element holding only a code still adds a forecast day, which makes two.
		assertEquals(2, wd.forecastWeather.size());
		// 85.5 and 21.5 are not whole numbers, so humidity and tempMaxC stay null; the empty wind
		// speed stays null as well.
		assertNull(wd.forecastWeather.get(0).tempMaxC);
		assertNull(wd.forecastWeather.get(0).windspeedKmph);
		assertEquals(-1, wd.forecastWeather.get(0).weatherCode);
		assertEquals(113, wd.forecastWeather.get(1).weatherCode);
	}

	@Test
	public void theErrorFeedGivesEmptyWeather() throws Exception
	{
		// An error reply parses to the same empty result as an unknown place.
		WeatherData wd = parse("<data><error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>");
		assertNull(wd.currentWeather);
		assertEquals(0, wd.forecastWeather.size());
	}

	@Test
	public void publicAddressAndItsPlace()
	{
		WebServices.publicAddress = "1.120.9.9";
		assertEquals("1.120.9.9", NetworkUtils.getPublicIPAddress());
		LocationData sydney = IPGeolocator.geLocationDataForIP(NetworkUtils.getPublicIPAddress());
		assertEquals("Sydney, Australia", sydney.address);
		assertEquals(-33.8688, sydney.latitude, 1e-9);
		assertEquals(151.2093, sydney.longitude, 1e-9);
		WebServices.publicAddress = null;
		assertEquals("127.0.0.1", NetworkUtils.getPublicIPAddress());
		assertNull(IPGeolocator.geLocationDataForIP("127.0.0.1"));
		assertNull(IPGeolocator.geLocationDataForIP("240.0.0.1"));
		assertNull(IPGeolocator.geLocationDataForIP("no-address"));
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork()
	{
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(NetworkUtils.isNetworkAvailable(app));
		// Clearing the active network info turns isNetworkAvailable false; the test environment
		// starts with an active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.isNetworkAvailable(app));
	}
}
