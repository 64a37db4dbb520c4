/*
 * Drives MainActivity under Robolectric against stubbed web services. It covers how a location is
 * picked (a GPS fix, the public IP, or the map selector when neither gives one), what the screen
 * shows after the download, and the screens its buttons and menu open. Each test sets the public
 * address or GPS fix before building the activity, and most wait for the progress dialog to close
 * before asserting. The static weather pool is emptied first so entries from one test do not reach
 * the next.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.weather.stubs.WebServices;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final String PARIS_IP = "86.195.17.40";

	@Before
	public void setUp() throws Exception
	{
		Services.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		WeatherLocationPool.weatherDataList.clear();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void awaitDownload() throws InterruptedException
	{
		// Assumes a dialog was shown: getLatestDialog returns null when none was, and the lambda
		// would then throw.
		Services.await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static ActivityController<MainActivity> startByIp(String publicAddress) throws Exception
	{
		// Sets what the stubbed services report as the public address, so it has to be in place
		// before setup() creates, starts and resumes the activity.
		WebServices.publicAddress = publicAddress;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		awaitDownload();
		return c;
	}

	private static void setGpsFix(double lat, double lon)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void gpsFixShowsTheWeatherThere() throws Exception
	{
		setGpsFix(48.8566, 2.3522);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitDownload();

		// Coordinates are cut, not rounded, to two decimals: 48.8566 shows as 48.85.
		assertEquals("Lat: 48.85, Lon: 2.35", text(a, R.id.textView_GPSLoc));
		assertEquals("75001 Paris, France", text(a, R.id.textView_Address));
		assertEquals("Partly Cloudy", text(a, R.id.textView_WeatherInfo));
		assertEquals("8 °C", text(a, R.id.textView_Temp));
		assertEquals("15.0 km/h", text(a, R.id.textView_WindSpeed));
		assertEquals("(SW)", text(a, R.id.textView_WindDir));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_WindDirection).getVisibility());
		assertEquals("81%", text(a, R.id.textView_Humidity));
		assertEquals("1016 mb", text(a, R.id.textView_Pressure));
		assertEquals("10 km", text(a, R.id.textView_Visibility));
		assertEquals("50%", text(a, R.id.textView_Cloudcover));
		// Tomorrow's weekday is worked out at run time in US English, so the assertion holds on
		// whatever day the test runs.
		String tomorrow = LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
		assertEquals(tomorrow, text(a, R.id.textView_WeatherDay2));
		assertEquals("4°", text(a, R.id.textView_Day2TempMin));
		assertEquals("10°", text(a, R.id.textView_Day2TempMax));
		assertEquals(1, WeatherLocationPool.weatherDataList.size());
	}

	@Test
	public void publicIpShowsThePlaceOfTheAddress() throws Exception
	{
		MainActivity a = startByIp("81.2.69.160").get();
		// The IP lookup gives the address as city, comma, country, the form IPGeolocator builds.
		assertEquals("London, United Kingdom", text(a, R.id.textView_Address));
		assertEquals("Lat: 51.5, Lon: -0.12", text(a, R.id.textView_GPSLoc));
		assertEquals("6 °C", text(a, R.id.textView_Temp));
		assertEquals("Light rain", text(a, R.id.textView_WeatherInfo));
	}

	@Test
	public void anAddressThatCannotBePlacedIsShownAsItIs() throws Exception
	{
		// Pooling a place first shows that the new result is added beside it rather than replacing
		// it.
		MapLocationSelectorActivityTest.pooled(48.8566, 2.3522, "Paris, France");
		MainActivity a = startByIp("192.168.1.20").get();
		// A local-network address the geolocation stub cannot place is shown verbatim, with no
		// coordinates.
		assertEquals("192.168.1.20", text(a, R.id.textView_Address));
		assertEquals("", text(a, R.id.textView_GPSLoc));
		// Its weather joins the places already in the pool, with no error.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, WeatherLocationPool.weatherDataList.size());
	}

	@Test
	public void noUsablePublicAddressOpensTheMapSelector() throws Exception
	{
		// An empty public address leaves no location to use, so the activity opens the map
		// selector instead.
		MainActivity a = startByIp("").get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapLocationSelectorActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noNetworkGivesTheToastAndNoDownload() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is the case in which NetworkUtils.isNetworkAvailable returns
		// false. The test expects the toast, no progress dialog and an empty temperature, and it
		// does not call awaitDownload because there is no dialog to wait on.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Cannot download forecast. No network connection.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", text(a, R.id.textView_Temp));
	}

	@Test
	public void refreshDownloadsAgainForTheCurrentLocation() throws Exception
	{
		MainActivity a = startByIp(PARIS_IP).get();
		assertEquals("Paris, France", text(a, R.id.textView_Address));
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		awaitDownload();
		// The second download goes by the place's coordinates, so the address is reverse-geocoded.
		assertEquals("75001 Paris, France", text(a, R.id.textView_Address));
		assertEquals("8 °C", text(a, R.id.textView_Temp));
	}

	@Test
	public void aFirstGpsFixReplacesTheIpLocation() throws Exception
	{
		MainActivity a = startByIp(PARIS_IP).get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.71);
		fix.setLongitude(-74.0);
		// The fix goes straight to the activity's listener method, and the expected -74.0 shows
		// the coordinate is not padded out to two places.
		a.onLocationChanged(fix);
		awaitDownload();
		assertEquals("Lat: 40.71, Lon: -74.0", text(a, R.id.textView_GPSLoc));
		assertEquals("-2 °C", text(a, R.id.textView_Temp));
	}

	@Test
	public void fiveDaysButtonOpensTheForecast() throws Exception
	{
		MainActivity a = startByIp(PARIS_IP).get();
		a.findViewById(R.id.imageButton_5Days).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FiveDaysWeatherActivity.class.getName(), next.getComponent().getClassName());
		// The place's address travels as the Address extra, and the forecast screen built from the
		// same intent lists five days.
		assertEquals("Paris, France", next.getStringExtra("Address"));

		FiveDaysWeatherActivity f = Robolectric.buildActivity(FiveDaysWeatherActivity.class, next).setup().get();
		assertEquals("Lat: 48.85, Lon: 2.35", text(f, R.id.textView_Location));
		assertEquals(5, ((android.widget.ListView) f.findViewById(R.id.ListView01)).getAdapter().getCount());
	}

	@Test
	public void fiveDaysWithoutWeatherGivesTheToast() throws Exception
	{
		MainActivity a = startByIp("").get();
		shadowOf(a).clickMenuItem(R.id.menu_forecast);
		assertEquals("Weather data unavailable", ShadowToast.getTextOfLatestToast());
		// The first started activity is the map selector opened at startup; taking it off the
		// queue lets the next check show the forecast screen never started.
		shadowOf(a).getNextStartedActivity(); // the map selector
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void settingsChangeTheUnitsOfTheMainScreen() throws Exception
	{
		ActivityController<MainActivity> c = startByIp(PARIS_IP);
		MainActivity a = c.get();
		a.findViewById(R.id.imageButton_Preferences).performClick();
		// Settings is started for a result, so it is read from the for-result queue.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

		// Setting value 0 in both lists selects the imperial units asserted below.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		((ListPreference) s.findPreference("temp_metrics")).setValue("0");
		((ListPreference) s.findPreference("sd_metrics")).setValue("0");
		// Back reports the key as handled and finishes the settings screen with RESULT_OK.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// The settings result is never delivered to the main screen here; the pause-to-resume
		// cycle, with the main looper idled, is what brings the new units onto it.
		c.pause().stop().restart().start().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// 8 °C is 46.4 °F, 15 km/h is 9.3 mph, 10 km is 6.2 miles and a 5 °C low is 41 °F, so the
		// expected texts are these conversions.
		assertEquals("46 °F", text(a, R.id.textView_Temp));
		assertEquals("9.3 mph", text(a, R.id.textView_WindSpeed));
		assertEquals("6.2 miles", text(a, R.id.textView_Visibility));
		assertEquals("41°", text(a, R.id.textView_Day1TempMin));
	}

	@Test
	public void aboutOpensAndCloses() throws Exception
	{
		MainActivity a = startByIp(PARIS_IP).get();
		shadowOf(a).clickMenuItem(R.id.menu_about);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpAboutActivity.class.getName(), next.getComponent().getClassName());
		HelpAboutActivity about = Robolectric.buildActivity(HelpAboutActivity.class, next).setup().get();
		// button1 is the close button whose listener calls finish().
		about.findViewById(R.id.button1).performClick();
		assertTrue(about.isFinishing());
	}
}
