/*
 * Checks the static helpers in Utils: date formatting, weekday names, the two IPv4 checks,
 * distance between points with height, and loading weather icons from assets.
 */
package com.app.weather.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.time.LocalDate;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void dateStrings()
	{
		assertEquals(LocalDate.now().toString(), Utils.getCurrentDateString());
		// GregorianCalendar months count from 0, so (2026, 2, 7) is 7 March, printed as 2026-03-07
		// with the month and day padded with zeros.
		assertEquals("2026-03-07", Utils.getDateString(new GregorianCalendar(2026, 2, 7).getTimeInMillis()));
		assertEquals("2026-11-23", Utils.getDateString(new GregorianCalendar(2026, 10, 23).getTimeInMillis()));
		// A time of 0 gives an empty string rather than a date.
		assertEquals("", Utils.getDateString(0));
	}

	@Test
	public void dayOfWeekTakesMonthsFromOne()
	{
		// Unlike GregorianCalendar, getDayOfWeek takes months from 1, so 12 is December.
		assertEquals("Saturday", Utils.getDayOfWeek(2026, 12, 12));
		assertEquals("Sunday", Utils.getDayOfWeek(2027, 1, 3));
	}

	@Test
	public void bothIPv4Checks()
	{
		assertTrue(Utils.check_IPv4_Validity_Type1("81.2.69.160"));
		// 256 is over 255; an address with only three parts, or with a letter in place of a
		// number, is also rejected.
		assertFalse(Utils.check_IPv4_Validity_Type1("256.2.69.160"));
		assertFalse(Utils.check_IPv4_Validity_Type1("81.2.69"));
		assertFalse(Utils.check_IPv4_Validity_Type1("81.2.x.160"));
		assertTrue(Utils.check_IPv4_Validity_Type2("81.2.69.160"));
		assertFalse(Utils.check_IPv4_Validity_Type2("[81.2.69.160"));
	}

	@Test
	public void distancesWithHeight()
	{
		double flat = Utils.GetDistanceBetweenPoints(48.8566, 2.3522, 0, 51.5074, -0.1278, 0);
		assertEquals(343500, flat, 1500);
		// The 3000 m height difference is combined with the ground distance by Pythagoras; two
		// points at the same spot give just their height difference, 400 m.
		assertEquals(Math.sqrt(flat * flat + 3000 * 3000), Utils.GetDistanceBetweenPoints(48.8566, 2.3522, 1000, 51.5074, -0.1278, 4000), 1);
		assertEquals(400, Utils.GetDistanceBetweenPoints(0, 0, 100, 0, 0, 500), 0);
	}

	@Test
	public void imageAssets()
	{
		Bitmap sunny = Utils.loadImageFromAsset("113.png", RuntimeEnvironment.getApplication());
		assertNotNull(sunny);
		assertEquals(64, sunny.getWidth());
		// An asset name with no file gives null rather than an exception.
		assertNull(Utils.loadImageFromAsset("-1.png", RuntimeEnvironment.getApplication()));
	}
}
