/*
 * Static helpers used across the app: reverse geocoding of a location, year-month-day date
 * strings, weekday names, bitmap loading from assets, IPv4 string checks and point-to-point
 * distances. They keep no state. Lookup, asset and address failures are printed and turned into
 * null or false instead of being thrown.
 */
package com.app.weather.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Utils 
{
	public static List<Address> getDataForLocation(LocationData locData, Context context)
	{
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		
		try 
		{
			// Asks for at most one address; the list can be empty when nothing matches, and any
			// exception yields null.
			return gcd.getFromLocation(locData.latitude, locData.longitude, 1);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e2)
		{
			e2.printStackTrace();
		}
		
		return null;
	}
	
	public static String getCurrentDateString()
	{
		Date dateNow = new Date();
		SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder nowYYYYMMDD = new StringBuilder( dateformatYYYYMMDD.format( dateNow ) );
		
		return nowYYYYMMDD.toString();
	}
	
	public static String getDateString(long dateTime)
	{
		String sDate = "";
		
		if(dateTime <= 0)
		{
			return sDate;
		}
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateTime);
		
		// Calendar.MONTH counts from 0, so March comes back as 2, becomes 3 here, then "03" below.
		int month = c.get(Calendar.MONTH)+1;
		
		String strMonth = "";
		
		if (month < 10) 
		{
			strMonth = "0" + month;
		} 
		else 
		{
			strMonth += month;
		}
		
		String strDay = "";
		
		if (c.get(Calendar.DAY_OF_MONTH) < 10) 
		{
			strDay = "0" + c.get(Calendar.DAY_OF_MONTH);
		} 
		else 
		{
			strDay += c.get(Calendar.DAY_OF_MONTH);
		}
		
		// The parts come from a calendar in the default time zone.
		sDate = "" + c.get(Calendar.YEAR) + "-" + strMonth + "-" + strDay;
		
		return sDate ;
	}
	
	public static String getDayOfWeek(int year, int month, int day)
	{
		Calendar cal = new GregorianCalendar();

		// Takes month as 1 to 12 and shifts it to the zero-based Calendar month; the time of day
		// stays at the current time.
		cal.set(year, month-1, day);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
	
		String DAY = "";

		switch (dayOfWeek) {
		    case Calendar.SUNDAY:
		        DAY = "Sunday";
		        break;
		    case Calendar.MONDAY:
		    	DAY = "Monday";
		        break;
		    case Calendar.TUESDAY:
		    	DAY = "Tuesday";
		        break;
		    case Calendar.WEDNESDAY:
		    	DAY = "Wednesday";
		        break;
		    case Calendar.THURSDAY:
		    	DAY = "Thursday";
		        break;
		    case Calendar.FRIDAY:
		    	DAY = "Friday";
		        break;
		    case Calendar.SATURDAY:
		    	DAY = "Saturday";
		        break;
		}
		
		return DAY;
	}
	
	public static Bitmap loadImageFromAsset(String imaginePath, Context context)
	{
		Bitmap icon = null;
		
		InputStream ims = null;
		   
		try
		{
			// The path is relative to the assets folder; decoding data that is not an image gives
			// null without an exception.
			ims = context.getAssets().open(imaginePath);
		    
			icon = BitmapFactory.decodeStream(ims);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			// Runs on both paths, so the stream closes even after the early return in the catch.
			if(ims != null)
			{
				try 
				{
					ims.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		   
		return icon;
	}
	
	//check for valid IPv4 ip address (type 1)
	public static boolean check_IPv4_Validity_Type1(String ip)
	{
		boolean valid = false;
		
		// The limit -1 keeps empty parts, so a leading or trailing dot gives more than four.
		String[] p = ip.split("\\.", -1);
		
		if(p.length == 4)
		{
			for (String s : p) 
			{
				int i;
				try
				{
					i = Integer.parseInt(s);
				}
				catch(NumberFormatException e)
				{
					return valid;
				}
				
				if (i < 0 || i > 255) 
				{
					return valid;
				}
			}
			
			valid = true;
		}
		
		return valid;
	}
	
	//check for valid IPv4 ip address (type 2)
	public static boolean check_IPv4_Validity_Type2(String ip)
	{
		// Only four dotted numbers go on, so a host name is never looked up.
		if (!check_IPv4_Validity_Type1(ip))
		{
			return false;
		}
		boolean valid = true;
		
	    try 
	    {
	        // For a dotted numeric literal this only checks the format and makes no DNS query.
	        InetAddress.getByName(ip);
	        
	    } 
	    catch(UnknownHostException e) 
	    {
	        e.printStackTrace();
	        
	        valid = false;
	    }
	    
	    return valid;
	}
	
	public static double GetDistanceBetweenPoints(Location location1, Location location2)
	{
		return location1.distanceTo(location2);
	}
	
	public static double GetDistanceBetweenPoints(double lat1, double lon1, double h1, 
	        double lat2, double lon2, double h2) 
	{

	    float[] res = new float[1];
	    // distanceBetween writes the ellipsoid distance in meters to res[0]; the height difference
	    // is then added by Pythagoras, so points 300 m apart whose heights differ by 400 m give
	    // 500 m.
	    Location.distanceBetween(lat1, lon1, lat2, lon2, res);
	    double dist = res[0];

	    double hDiff = h2 - h1;
	    if (hDiff != 0) 
	    {
	        dist = Math.sqrt(dist * dist + hDiff * hDiff);
	    }

	    return dist;
	}
}
