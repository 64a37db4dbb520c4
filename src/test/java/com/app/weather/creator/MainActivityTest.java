package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.weather.stubs.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		Services.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		WeatherLocationPool.weatherDataList.clear();
	}

	private static String text(MainActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void publicIpPathShowsThePlaceOfTheAddress() throws Exception
	{
		WebServices.publicAddress = "81.2.69.160";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Services.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("London, United Kingdom", text(a, R.id.textView_Address));
		assertEquals("Lat: 51.5, Lon: -0.12", text(a, R.id.textView_GPSLoc));
		assertEquals("6 °C", text(a, R.id.textView_Temp));
		assertEquals("Light rain", text(a, R.id.textView_WeatherInfo));
	}
}
