package com.app.weather.creator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkUtils
{
	// Answers the caller's public address as one line of text.
	public static final String publicIPURL = System.getProperty("public.ip.url", "http://checkip.amazonaws.com/");

	/**
	 * True when the active network is connected or connecting.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service the device is treated as offline.
		if (cm == null)
		{
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is only connecting counts as available, so a download started on this
		// answer may still fail.
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Returns the trimmed address that the service answers, or null on failure.
	 */
	public static String getPublicIPAddress()
	{
		InputStream in = null;
		try
		{
			in = WeatherService.downloadUrl(publicIPURL);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// Only the first line is used. An empty body gives null, while a blank line gives an
			// empty string after trim.
			String line = reader.readLine();
			return line != null ? line.trim() : null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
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
