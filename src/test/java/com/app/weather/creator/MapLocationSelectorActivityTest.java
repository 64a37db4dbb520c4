/*
 * Exercises MapLocationSelectorActivity under Robolectric. It covers picking a place by double tap
 * and returning it to MainActivity, showing a pooled place's weather by touch and long press, the
 * day chooser, remembered zoom and map mode, and saving and loading maps through SaveMapActivity,
 * WeatherMapList and the database. Places are put into the static WeatherLocationPool with
 * pooled() before the selector opens, and the map is drawn when a test needs their screen
 * positions. Controllers recorded in started are paused, stopped and destroyed after each test.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.weather.stubs.WebServices;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapLocationSelectorActivityTest
{
	/**
	 * An entry removed early, as in the zoom test, is destroyed there and not again in tearDown.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception
	{
		Services.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		WeatherLocationPool.weatherDataList.clear();
		// Both unit codes are pinned to 1, which gives the °C and km/h texts the assertions
		// expect.
		ApplicationSettings.temp_metrics_Code = 1;
		ApplicationSettings.dist_speed_metrics_Code = 1;
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> c : started)
		{
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent)
	{
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/**
	 * Package-private so the database and main-screen tests build places the same way.
	 */
	static LocationData location(double lat, double lon, String address)
	{
		LocationData ld = new LocationData();
		ld.latitude = lat;
		ld.longitude = lon;
		ld.address = address;
		return ld;
	}

	/** A place as the main screen adds it to the pool. */
	static WeatherData pooled(double lat, double lon, String address)
	{
		LocationData ld = location(lat, lon, address);
		// Weather comes from the stubbed service, and the next line attaches the place to the
		// result before it joins the pool.
		WeatherData wd = WeatherService.getWeatherForGPSLocation(ld, 5);
		wd.locationData = ld;
		WeatherLocationPool.weatherDataList.add(wd);
		return wd;
	}

	private MapLocationSelectorActivity mapAt(double lat, double lon)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLocationSelectorActivity.class);
		// The address is null; Parcel.writeString accepts null, so the place still travels in the
		// intent.
		intent.putExtra("LocationData", location(lat, lon, null));
		return start(MapLocationSelectorActivity.class, intent);
	}

	private static MyMapView drawn(Activity a)
	{
		MyMapView mapView = (MyMapView) a.findViewById(R.id.mapview);
		// Drawing onto a bitmap the size of the view fills in each pooled place's x and y, which
		// the touch tests read right after.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		return mapView;
	}

	private static void touch(View v, int action, float x, float y)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void aDoubleTapOnTheMapGivesTheMainScreenThatPlace() throws Exception
	{
		WebServices.publicAddress = "86.195.17.40";
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(mc);
		MainActivity main = mc.get();
		// Waits for MainActivity's first download to end before the map is opened from it.
		Services.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		main.findViewById(R.id.imageButton_SelectLocationOnMap).performClick();
		// The selector is started for a result; its result intent is read back below and delivered
		// to main.
		Intent toMap = shadowOf(main).getNextStartedActivityForResult().intent;

		MapLocationSelectorActivity map = start(MapLocationSelectorActivity.class, toMap);
		MyMapView mapView = (MyMapView) map.findViewById(R.id.mapview);
		// A point 100 pixels right of the centre on the centre row, so only the longitude should
		// change.
		float x = mapView.getWidth() / 2f + 100, y = mapView.getHeight() / 2f;
		touch(mapView, MotionEvent.ACTION_DOWN, x, y);
		touch(mapView, MotionEvent.ACTION_UP, x, y);
		touch(mapView, MotionEvent.ACTION_DOWN, x, y);
		// Idling the looper for 500 ms lets any work the taps posted with a delay run before the
		// result is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertTrue(map.isFinishing());
		assertEquals(2, mapView.getOverlays().size());
		Intent result = shadowOf(map).getResultIntent();
		LocationData picked = result.getParcelableExtra("LocationData");
		// 100 pixels east of Paris at zoom 9: 100 / (256 * 2^9) of 360 degrees.
		assertEquals(2.3522 + 100 * 360.0 / (256 * 512), picked.longitude, 1e-4);
		// Worked through: 100 * 360 / 131072 is about 0.2747 degrees, putting the place near
		// 2.6269 east.
		assertEquals(48.8566, picked.latitude, 1e-4);

		shadowOf(main).receiveResult(toMap, Activity.RESULT_OK, result);
		Services.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// 2.6269 shows as 2.62, the same two-decimal cut, after the download that follows the
		// returned place.
		assertEquals("Lat: 48.85, Lon: 2.62", text(main.getWindow().getDecorView(), R.id.textView_GPSLoc));
		assertEquals("8 °C", text(main.getWindow().getDecorView(), R.id.textView_Temp));
	}

	@Test
	public void touchingADrawnPlaceShowsItsCurrentWeather() throws Exception
	{
		WeatherData paris = pooled(48.8566, 2.3522, "Paris, France");
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		assertEquals(View.VISIBLE, map.findViewById(R.id.linearLayout_GMapDays).getVisibility());
		MyMapView mapView = drawn(map);
		// The map opens centred on Paris, so the pooled Paris place is drawn at the view's centre.
		assertEquals(mapView.getWidth() / 2, paris.x);
		assertEquals(mapView.getHeight() / 2, paris.y);

		View panel = map.findViewById(R.id.linearLayout_CurrentWeather);
		// Pressing on the drawn place shows its panel while the finger is down; lifting hides it
		// again.
		touch(mapView, MotionEvent.ACTION_DOWN, paris.x, paris.y);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("8.0 °C", text(panel, R.id.textView_CurrentTemp));
		assertEquals("5 °C", text(panel, R.id.textView_tmin));
		assertEquals("15.0 km/h (SW)", text(panel, R.id.textView_WindSpeed));
		assertEquals("81 %", text(panel, R.id.textView_Humidity));
		touch(mapView, MotionEvent.ACTION_UP, paris.x, paris.y);
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void theDayChooserWrapsBothWays() throws Exception
	{
		pooled(48.8566, 2.3522, "Paris, France");
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		View root = map.getWindow().getDecorView();
		// Previous from day 1 wraps to day 5, dated four days after today, and Next from day 5
		// wraps back to 1.
		assertEquals("1 / 5", text(root, R.id.textViewDayNumer));
		map.findViewById(R.id.buttonPreviousDay).performClick();
		assertEquals("5 / 5", text(root, R.id.textViewDayNumer));
		assertEquals(LocalDate.now().plusDays(4).toString(), text(root, R.id.textViewDate));
		map.findViewById(R.id.buttonNextDay).performClick();
		assertEquals("1 / 5", text(root, R.id.textViewDayNumer));
		map.findViewById(R.id.buttonNextDay).performClick();
		assertEquals("2 / 5", text(root, R.id.textViewDayNumer));
	}

	@Test
	public void zoomAndMapModeAreRemembered() throws Exception
	{
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		MyMapView mapView = (MyMapView) map.findViewById(R.id.mapview);
		assertEquals(9, mapView.getZoomLevel());
		// The zoom-in button inside ZoomControls has the platform id zoomIn, looked up from the
		// system resources.
		int zoomIn = Resources.getSystem().getIdentifier("zoomIn", "id", "android");
		map.findViewById(R.id.zoomcontrols).findViewById(zoomIn).performClick();
		assertEquals(10, mapView.getZoomLevel());
		shadowOf(map).clickMenuItem(3); // Satellite
		SharedPreferences prefs = map.getSharedPreferences(ApplicationSettings.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The zoom goes from its default 9 to 10 and is saved to preferences; the test waits for
		// that write before destroying the activity.
		Services.await(() -> prefs.getInt("LastZoomLevel", 9) == 10);
		started.remove(0).pause().stop().destroy();
		// Map mode 1 is read after destroy, and the reopened map then starts at zoom 10 with item
		// 3 of the second menu item's submenu checked.
		assertEquals(1, prefs.getInt("MapMode", 0));

		MapLocationSelectorActivity again = mapAt(48.8566, 2.3522);
		assertEquals(10, ((MyMapView) again.findViewById(R.id.mapview)).getZoomLevel());
		Menu menu = new RoboMenu(again);
		again.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(1).getSubMenu().findItem(3).isChecked());
	}

	@Test
	public void myLocationWithoutAFixSaysSoAndClearEmptiesTheMap() throws Exception
	{
		pooled(48.8566, 2.3522, "Paris, France");
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		// Menu item 1 with no GPS fix gives the toast; item 6 empties the pool.
		shadowOf(map).clickMenuItem(1);
		assertEquals("No GPS..", ShadowToast.getTextOfLatestToast());
		shadowOf(map).clickMenuItem(6);
		assertEquals(0, WeatherLocationPool.weatherDataList.size());
	}

	@Test
	public void aLongPressOnAPlaceOffersItsWeatherScreens() throws Exception
	{
		WeatherData paris = pooled(48.8566, 2.3522, "Paris, France");
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		MyMapView mapView = drawn(map);
		touch(mapView, MotionEvent.ACTION_DOWN, paris.x, paris.y);
		// Advancing the clock 3 seconds while the finger stays down turns the touch into a long
		// press that opens the place's dialog.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		Services.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The city title carries five spaces on each side.
		assertEquals("     Paris, France     ", ((TextView) dialog.findViewById(R.id.textView_City)).getText().toString());
		LinearLayout items = (LinearLayout) dialog.findViewById(R.id.linearLayout_MenuElements);
		// Two entries: the first opens current weather with a CurrentWeather extra, the second
		// opens the five-day screen with the address.
		assertEquals(2, items.getChildCount());

		items.getChildAt(0).performClick();
		Intent current = shadowOf(map).getNextStartedActivity();
		assertEquals(CurrentWeatherActivity.class.getName(), current.getComponent().getClassName());
		assertNotNull(current.getParcelableExtra("CurrentWeather"));
		items.getChildAt(1).performClick();
		Intent days = shadowOf(map).getNextStartedActivity();
		assertEquals(FiveDaysWeatherActivity.class.getName(), days.getComponent().getClassName());
		assertEquals("Paris, France", days.getStringExtra("Address"));
	}

	@Test
	public void saveStoresTheMapWithItsPlaces() throws Exception
	{
		pooled(48.8566, 2.3522, "Paris, France");
		pooled(51.5074, -0.1278, "London, United Kingdom");
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		// Menu item 4 with two pooled places opens the save screen, whose name field starts as Map
		// 1.
		shadowOf(map).clickMenuItem(4);
		Intent toSave = shadowOf(map).getNextStartedActivity();

		SaveMapActivity save = start(SaveMapActivity.class, toSave);
		assertEquals("Map 1", text(save.getWindow().getDecorView(), R.id.editText_MapName));
		save.findViewById(R.id.button_Save).performClick();
		assertEquals("Weather map saved!", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());

		SQLiteDatabase db = new DataBaseInterface(save).getReadableDatabase();
		ArrayList<WeatherMapData> maps = DataBaseInterface.getWeatherMaps(db);
		assertEquals("Map 1", maps.get(0).weatherMapName);
		// Places are stored in pool order, so London, pooled second, is read back at index 1.
		assertEquals("London, United Kingdom", DataBaseInterface.getMapLocations(db, maps.get(0).id).get(1).address);
	}

	@Test
	public void anEmptyMapIsNotSaved() throws Exception
	{
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		shadowOf(map).clickMenuItem(4);
		assertEquals("Empty map cannot be saved..", ShadowToast.getTextOfLatestToast());
		// With an empty pool only the toast appears and no activity starts.
		assertEquals(null, shadowOf(map).getNextStartedActivity());
	}

	/**
	 * Writes a map named Trip with the given places straight into the database; insertWeatherMap
	 * sets the map's id.
	 */
	private WeatherMapData savedMap(LocationData... places)
	{
		WeatherMapData wmd = new WeatherMapData();
		wmd.weatherMapName = "Trip";
		for (LocationData p : places)
		{
			wmd.getLocations().add(p);
		}
		SQLiteDatabase db = new DataBaseInterface(RuntimeEnvironment.getApplication()).getWritableDatabase();
		DataBaseInterface.insertWeatherMap(db, wmd);
		return wmd;
	}

	@Test
	public void loadingASavedMapDownloadsItsPlacesAndFitsTheZoom() throws Exception
	{
		pooled(35.6762, 139.6503, "Tokyo, Japan");
		savedMap(location(48.8566, 2.3522, "Paris, France"), location(51.5074, -0.1278, "London, United Kingdom"));
		MapLocationSelectorActivity map = mapAt(35.6762, 139.6503);
		shadowOf(map).clickMenuItem(5);
		Intent toList = shadowOf(map).getNextStartedActivityForResult().intent;

		WeatherMapList list = start(WeatherMapList.class, toList);
		ListView listView = (ListView) list.findViewById(R.id.ListView01);
		// Idling lets the list fill before its first row is clicked, which sets the list's result.
		shadowOf(Looper.getMainLooper()).idle();
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		Intent result = shadowOf(list).getResultIntent();

		shadowOf(map).receiveResult(toList, Activity.RESULT_OK, result);
		MyMapView mapView = (MyMapView) map.findViewById(R.id.mapview);
		// Loading moves the zoom off its starting 9, so waiting for that change marks the end of
		// the load and its downloads.
		Services.await(() -> mapView.getZoomLevel() != 9);
		// The pooled Tokyo place is gone: the pool holds only the two loaded places, in their
		// saved order.
		assertEquals(2, WeatherLocationPool.weatherDataList.size());
		assertEquals("London, United Kingdom", WeatherLocationPool.weatherDataList.get(1).locationData.address);
		assertEquals(6, WeatherLocationPool.weatherDataList.get(1).currentWeather.temp_C.intValue());
		// Paris to London is about 344 km: 20 - log2((40 + 343500) / 40) rounds down to 6.
		assertEquals(6, mapView.getZoomLevel());
	}

	@Test
	public void loadingASavedMapOfOnePlaceCentresOnItAtZoom15() throws Exception
	{
		savedMap(location(40.7128, -74.0060, "New York"));
		MapLocationSelectorActivity map = mapAt(48.8566, 2.3522);
		// The saved map and its places are read back and handed to the selector as the WeatherMap
		// extra, skipping the list screen.
		WeatherMapData chosen = DataBaseInterface.getWeatherMaps(new DataBaseInterface(map).getReadableDatabase()).get(0);
		chosen.getLocations().addAll(DataBaseInterface.getMapLocations(new DataBaseInterface(map).getReadableDatabase(), chosen.id));
		shadowOf(map).clickMenuItem(5);
		Intent toList = shadowOf(map).getNextStartedActivityForResult().intent;
		shadowOf(map).receiveResult(toList, Activity.RESULT_OK, new Intent().putExtra("WeatherMap", chosen));
		MyMapView mapView = (MyMapView) map.findViewById(R.id.mapview);
		Services.await(() -> mapView.getZoomLevel() == 15);
		// GeoPoint takes microdegrees, so 40.7128 and -74.0060 become 40712800 and -74006000; the
		// place should land within one pixel of the centre.
		android.graphics.Point p = mapView.getProjection().toPixels(new com.google.android.maps.GeoPoint(40712800, -74006000), null);
		assertEquals(mapView.getWidth() / 2, p.x, 1);
		assertEquals(mapView.getHeight() / 2, p.y, 1);
	}
}
