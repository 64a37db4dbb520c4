/*
 * Checks DataBaseInterface's static map and place operations against a real SQLite database opened
 * from the Robolectric application. It covers maps stored, read and deleted together with their
 * places, a map insert undone when its places cannot be written, and deletes that match no row
 * returning false.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseInterfaceTest
{
	private SQLiteDatabase db;

	@Before
	public void setUp()
	{
		// The helper only opens the database; every operation below is a static call that takes
		// this handle.
		db = new DataBaseInterface(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Place i sits at latitude 10+i, longitude 20+i and height 100+i, so place 1 is checked below
	 * as 11, 21 and 101.
	 */
	private static WeatherMapData map(String name, int places)
	{
		WeatherMapData m = new WeatherMapData();
		m.weatherMapName = name;
		m.info = "info " + name;
		m.dateTime = 1234L;
		for (int i = 0; i < places; i++)
		{
			LocationData ld = MapLocationSelectorActivityTest.location(10 + i, 20 + i, "Place " + i);
			ld.height = 100 + i;
			ld.locationName = "name " + i;
			m.getLocations().add(ld);
		}
		return m;
	}

	@Test
	public void mapsAndTheirPlacesAreStoredReadAndDeleted()
	{
		WeatherMapData first = map("First", 2);
		assertTrue(DataBaseInterface.insertWeatherMap(db, first));
		assertTrue(DataBaseInterface.insertWeatherMap(db, map("Second", 1)));
		assertEquals(2, DataBaseInterface.getMapsCount(db));

		ArrayList<WeatherMapData> maps = DataBaseInterface.getWeatherMaps(db);
		assertEquals("First", maps.get(0).weatherMapName);
		assertEquals("info First", maps.get(0).info);
		assertEquals(1234L, maps.get(0).dateTime);
		// insertWeatherMap writes the new row id back into the map object, which is why first.id
		// can key the lookups that follow.
		assertEquals(first.id, maps.get(0).id);

		ArrayList<LocationData> places = DataBaseInterface.getMapLocations(db, first.id);
		assertEquals(2, places.size());
		assertEquals(11.0, places.get(1).latitude, 0);
		assertEquals(21.0, places.get(1).longitude, 0);
		assertEquals(101.0, places.get(1).height, 0);
		assertEquals("name 1", places.get(1).locationName);
		assertEquals("Place 1", places.get(1).address);
		assertEquals(first.id, places.get(1).classID);

		// A copy of another map's single place is appended to First, raising its count from 2 to
		// 3.
		ArrayList<LocationData> more = new ArrayList<LocationData>(map("x", 1).getLocations());
		assertTrue(DataBaseInterface.insertLocations(db, more, first.id));
		assertEquals(3, DataBaseInterface.getMapLocations(db, first.id).size());

		// places was read before the append, so index 0 is still First's original place 0.
		assertTrue(DataBaseInterface.deleteLocation(db, places.get(0).id));
		assertEquals(2, DataBaseInterface.getMapLocations(db, first.id).size());
		assertTrue(DataBaseInterface.deleteAllMapLocations(db, first.id));
		assertEquals(0, DataBaseInterface.getMapLocations(db, first.id).size());
		assertTrue(DataBaseInterface.deleteWeatherMap(db, first.id));
		assertEquals(1, DataBaseInterface.getMapsCount(db));
		assertTrue(DataBaseInterface.deleteAllMaps(db));
		assertEquals(0, DataBaseInterface.getWeatherMaps(db).size());
	}

	@Test
	public void aFailedPlaceInsertRollsTheMapBack()
	{
		// With the places table gone, inserting a map that has a place returns false and the map
		// count stays 0, so the map row is not kept on its own.
		db.execSQL("DROP TABLE " + DataBaseInterface.TABLE_NAME__LOCATIONS);
		assertFalse(DataBaseInterface.insertWeatherMap(db, map("Broken", 1)));
		assertEquals(0, DataBaseInterface.getMapsCount(db));
		// A map with no places never touches the missing table.
		assertTrue(DataBaseInterface.insertWeatherMap(db, map("Bare", 0)));
		assertFalse(DataBaseInterface.insertLocations(db, new ArrayList<LocationData>(map("x", 1).getLocations()), 1));
	}

	@Test
	public void deletingWhatIsNotThereReturnsFalse()
	{
		assertFalse(DataBaseInterface.deleteWeatherMap(db, 42));
		assertFalse(DataBaseInterface.deleteLocation(db, 42));
		assertFalse(DataBaseInterface.deleteAllMapLocations(db, 42));
		assertFalse(DataBaseInterface.deleteAllMaps(db));
		WeatherMapData kept = map("Kept", 1);
		DataBaseInterface.insertWeatherMap(db, kept);
		// An id that matches nothing returns false and leaves kept's one place where it was.
		assertFalse(DataBaseInterface.deleteWeatherMap(db, kept.id + 1));
		assertEquals(1, DataBaseInterface.getMapLocations(db, kept.id).size());
	}
}
