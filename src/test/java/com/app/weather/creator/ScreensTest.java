/*
 * Drives the current-weather, five-day, saved-map list and save screens through Robolectric and
 * checks what they show and do. setUp fetches Paris weather from the web services started by
 * Services.start and gives it a fixed place. Helpers build each activity from an Intent carrying
 * that data, read TextViews by id, write maps to the app database before opening the list, and
 * fake a context-menu choice. Unit codes are static ApplicationSettings fields, so setUp resets
 * them before each test and the imperial test changes them before building its screens.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	private WeatherData paris;

	@Before
	public void setUp() throws Exception
	{
		Services.start();
		// These are static, so a value left by another test would carry over; 1 gives the metric
		// readings that most tests expect, and 0 gives the imperial ones.
		ApplicationSettings.temp_metrics_Code = 1;
		ApplicationSettings.dist_speed_metrics_Code = 1;
		paris = WeatherService.getWeatherForCity("Paris", "France", 5);
		// Replaces the looked-up place with fixed coordinates and an address, so the coordinate
		// and address lines have known values.
		paris.locationData = MapLocationSelectorActivityTest.location(48.8566, 2.3522, "Paris, France");
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private CurrentWeatherActivity currentWeatherScreen()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentWeatherActivity.class);
		intent.putExtra("CurrentWeather", paris.currentWeather);
		intent.putExtra("LocationData", paris.locationData);
		return Robolectric.buildActivity(CurrentWeatherActivity.class, intent).setup().get();
	}

	private View fiveDaysRow(int position)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveDaysWeatherActivity.class);
		intent.putExtra("Location", paris.locationData);
		intent.putExtra("Forecast", paris.forecastWeather);
		FiveDaysWeatherActivity a = Robolectric.buildActivity(FiveDaysWeatherActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.ListView01);
		// Asks the adapter for the row view directly, with no view to recycle, so the test does
		// not depend on which rows the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void currentWeatherShowsThePlaceAndCloses()
	{
		CurrentWeatherActivity a = currentWeatherScreen();
		View root = a.getWindow().getDecorView();
		// 48.8566 and 2.3522 show as 48.85 and 2.35, so the coordinates are cut, not rounded, to
		// two decimals; rounding would give 48.86.
		assertEquals("Lat: 48.85, Lon: 2.35", text(root, R.id.textView_GPSLoc));
		assertEquals("Paris, France", text(root, R.id.textView_Address));
		assertEquals("8 °C", text(root, R.id.textView_Temp));
		assertEquals("15.0 km/h", text(root, R.id.textView_WindSpeed));
		assertEquals("(SW)", text(root, R.id.textView_WindDir));
		assertEquals("10 km", text(root, R.id.textView_Visibility));
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout_Cloudcover).getVisibility());
		a.findViewById(R.id.button_Close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void fiveDaysShowsOneRowADay()
	{
		View row = fiveDaysRow(1);
		// Row 1 is tomorrow, so the expected date is computed from today rather than fixed.
		assertEquals(java.time.LocalDate.now().plusDays(1).toString(), text(row, R.id.textView_date));
		assertEquals("4 °C", text(row, R.id.textView_tmin));
		assertEquals("10 °C", text(row, R.id.textView_tmax));
		assertEquals("Light rain", text(row, R.id.textView_WeatherDescription));
		assertEquals("20 km/h (WSW)", text(row, R.id.textView_WindSpeed));
		assertEquals("3.1 mm", text(row, R.id.textView_Precipitation));
	}

	@Test
	public void imperialUnitsOnTheWeatherScreens()
	{
		ApplicationSettings.temp_metrics_Code = 0;
		ApplicationSettings.dist_speed_metrics_Code = 0;
		View root = currentWeatherScreen().getWindow().getDecorView();
		// The same Paris data in imperial units: 8 °C is 46.4 °F, shown as 46; 15 km/h is about
		// 9.32 mph and 10 km about 6.21 miles, each shown with one decimal.
		assertEquals("46 °F", text(root, R.id.textView_Temp));
		assertEquals("9.3 mph", text(root, R.id.textView_WindSpeed));
		assertEquals("6.2 miles", text(root, R.id.textView_Visibility));
		View row = fiveDaysRow(1);
		// 4 °C is 39.2 °F, shown as 39; 20 km/h is about 12.43 mph, shown as 12.4.
		assertEquals("39 °F", text(row, R.id.textView_tmin));
		assertEquals("12.4 mph (WSW)", text(row, R.id.textView_WindSpeed));
	}

	private static WeatherMapList mapList(WeatherMapData... maps)
	{
		SQLiteDatabase db = new DataBaseInterface(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (WeatherMapData m : maps)
		{
			DataBaseInterface.insertWeatherMap(db, m);
		}
		// The list is built after the inserts so that it loads them; idling the main looper then
		// runs anything posted to it during setup before the test reads the list.
		WeatherMapList list = Robolectric.buildActivity(WeatherMapList.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static WeatherMapData map(String name, String info, LocationData... places)
	{
		WeatherMapData m = new WeatherMapData();
		m.weatherMapName = name;
		m.info = info;
		// GregorianCalendar months count from 0, so this is 5 January 2026, which the list shows
		// as 2026-01-05.
		m.dateTime = new java.util.GregorianCalendar(2026, 0, 5).getTimeInMillis();
		for (LocationData p : places)
		{
			m.getLocations().add(p);
		}
		return m;
	}

	private static RoboMenuItem contextItem(int id, ListView list, int position)
	{
		RoboMenuItem item = new RoboMenuItem(id)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				// The position doubles as the row id in the menu info that the list screen reads.
				return new AdapterContextMenuInfo(list.getChildAt(position), position, position);
			}
		};
		return item;
	}

	@Test
	public void deleteRemovesAMapAndItsPlaces()
	{
		WeatherMapData trip = map("Trip", "Two cities", paris.locationData, paris.locationData);
		WeatherMapList list = mapList(trip, map("Home", "One city", paris.locationData));
		ListView listView = (ListView) list.findViewById(R.id.ListView01);
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("Trip", text(first, R.id.toptext));
		assertEquals("2026-01-05   Two cities", text(first, R.id.bottomtext2));

		// Menu.FIRST + 1 is the delete entry and Menu.FIRST the show entry, as the tests use them;
		// onContextItemSelected returns true when it handled the item.
		assertTrue(list.onContextItemSelected(contextItem(android.view.Menu.FIRST + 1, listView, 0)));
		listView = (ListView) list.findViewById(R.id.ListView01);
		assertEquals(1, listView.getAdapter().getCount());
		SQLiteDatabase db = new DataBaseInterface(list).getReadableDatabase();
		// Deleting the map must also remove its two places, so none are left under trip's id.
		assertEquals(0, DataBaseInterface.getMapLocations(db, trip.id).size());
	}

	@Test
	public void showInTheContextMenuReturnsTheMapWithItsPlaces()
	{
		WeatherMapList list = mapList(map("Trip", "", paris.locationData));
		ListView listView = (ListView) list.findViewById(R.id.ListView01);
		list.onContextItemSelected(contextItem(android.view.Menu.FIRST, listView, 0));
		// Show ends the list screen and hands back the chosen map, with its places, in the result
		// Intent under WeatherMap.
		assertTrue(list.isFinishing());
		WeatherMapData returned = shadowOf(list).getResultIntent().getParcelableExtra("WeatherMap");
		assertEquals("Paris, France", returned.getLocations().get(0).address);
	}

	@Test
	public void aSavedMapWithoutPlacesDoesNotLoad()
	{
		WeatherMapList list = mapList(map("Empty", ""));
		ListView listView = (ListView) list.findViewById(R.id.ListView01);
		// Clicking a map that has no places shows a toast and keeps the screen open instead of
		// returning the map.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		assertEquals("Weather map cannot load..", ShadowToast.getTextOfLatestToast());
		assertTrue(!list.isFinishing());
	}

	@Test
	public void cancelLeavesWithoutSaving()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveMapActivity.class);
		intent.putExtra("WeatherMapData", map("x", "", paris.locationData));
		SaveMapActivity save = Robolectric.buildActivity(SaveMapActivity.class, intent).setup().get();
		save.findViewById(R.id.button_Cancel).performClick();
		assertTrue(save.isFinishing());
		// Nothing is inserted in this test, so a count of 0 shows that Cancel stored no map.
		assertEquals(0, DataBaseInterface.getMapsCount(new DataBaseInterface(save).getReadableDatabase()));
	}
}
