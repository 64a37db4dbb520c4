package com.app.weather.creator;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Places an IP address with the ip-api XML service: root "query" holding status, country,
 * countryCode, regionName, city, zip, lat, lon and query.
 */
public class IPGeolocator
{
	/**
	 * A system property of this name replaces the default. The address is appended as is, so the
	 * value must end where the address begins.
	 */
	public static final String geolocationURL = System.getProperty("ip.geolocation.url", "http://ip-api.com/xml/");

	/**
	 * Returns the place's coordinates with the address "City, Country", or null when the status is
	 * not success or the call fails.
	 */
	public static LocationData geLocationDataForIP(String ip)
	{
		InputStream in = null;
		try
		{
			in = WeatherService.downloadUrl(geolocationURL + ip);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "query");

			String status = null, country = null, city = null, lat = null, lon = null;
			// nextText leaves the parser on each child's end tag, so the next END_TAG seen is the
			// closing query. A child with nested elements makes nextText throw, and the method
			// returns null.
			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}
				String name = parser.getName();
				String value = parser.nextText();
				if (name.equals("status")) status = value;
				else if (name.equals("country")) country = value;
				else if (name.equals("city")) city = value;
				else if (name.equals("lat")) lat = value;
				else if (name.equals("lon")) lon = value;
			}

			// A missing status counts as failure, the same as any value other than "success".
			if (!"success".equals(status))
			{
				return null;
			}
			LocationData ld = new LocationData();
			// A missing lat or lon makes parseDouble throw, so the catch below returns null.
			ld.latitude = Double.parseDouble(lat);
			ld.longitude = Double.parseDouble(lon);
			// A missing city or country shows as "null" in the text. For example, "London, United
			// Kingdom".
			ld.address = city + ", " + country;
			return ld;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// A failure to close is ignored, so it cannot replace the result already returned.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
