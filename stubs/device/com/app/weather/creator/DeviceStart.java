// Device stand-in: the start. On a phone the launcher starts MainActivity; here Robolectric is the
// host, and this class does the device's part and no more: it starts the web-services stand-in,
// grants the manifest's permissions as a user does at install, gives the device a GPS fix when one
// is named (-Dgps=lat,lon; DeviceGeocoder answers its address), launches
// MainActivity as the launcher does, prints the main screen and writes target/main-screen.png.
// Not a test: its name keeps it out of the test command.
package com.app.weather.creator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.weather.stubs.WebServices;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceStart
{
	@Test
	public void start() throws Exception
	{
		WebServices.start(Integer.getInteger("stub.port"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

		String gps = System.getProperty("gps");
		if (gps != null && !gps.isEmpty())
		{
			String[] latLon = gps.split(",");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(latLon[0]));
			fix.setLongitude(Double.parseDouble(latLon[1]));
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
		else if (WebServices.publicAddress == null)
		{
			// The address a router in Paris would show.
			WebServices.publicAddress = "86.195.17.40";
		}

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 1500 && ShadowDialog.getLatestDialog().isShowing(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		String[][] rows = { { "Date", "textView_Date" }, { "Coordinates", "textView_GPSLoc" }, { "Address", "textView_Address" },
				{ "Weather", "textView_WeatherInfo" }, { "Temperature", "textView_Temp" }, { "Time", "textView_Time" },
				{ "Wind", "textView_WindSpeed" }, { "Wind from", "textView_WindDir" }, { "Humidity", "textView_Humidity" },
				{ "Pressure", "textView_Pressure" }, { "Visibility", "textView_Visibility" }, { "Cloud cover", "textView_Cloudcover" } };
		for (String[] row : rows)
		{
			System.out.println(row[0] + ": " + text(main, row[1]));
		}
		for (int d = 1; d <= 3; d++)
		{
			System.out.println("Day " + d + ": " + text(main, "textView_WeatherDay" + d) + "  min "
					+ text(main, "textView_Day" + d + "TempMin") + "  max " + text(main, "textView_Day" + d + "TempMax"));
		}

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/main-screen.png");
	}

	private static String text(Activity a, String idName) throws Exception
	{
		return ((TextView) a.findViewById(R.id.class.getField(idName).getInt(null))).getText().toString();
	}
}
