/*
 * Carries a named weather map with its id, save time, description and location list between
 * activities as a Parcelable. The write order and the private parcel constructor's read order must
 * stay identical, since the fields are read back by position.
 */
package com.app.weather.creator;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WeatherMapData implements Parcelable 
{
	public long id;
	public String weatherMapName;
	public long dateTime;
	public String info;
	
	/**
	 * Initialised at declaration, so the list already exists when the parcel constructor fills it.
	 */
	private ArrayList<LocationData> locations = new ArrayList<LocationData>();
	/**
	 * Not written to the parcel, so an unparcelled copy has this list empty.
	 */
	private ArrayList<WeatherData> weatherDataLocations = new ArrayList<WeatherData>();
	
	public WeatherMapData()
	{
		
	}
	
	 public static final Parcelable.Creator<WeatherMapData> CREATOR =
	            new Parcelable.Creator<WeatherMapData>() 
	 {
	        public WeatherMapData createFromParcel(Parcel in) 
	        {
	            return new WeatherMapData(in);
	        }

	        public WeatherMapData[] newArray(int size) 
	        {
	            return new WeatherMapData[size];
	        }
	    };

	    public ArrayList<LocationData> getLocations()
	    {
	        return locations;
	    }
	    
	    public ArrayList<WeatherData> getLocationsWeatherData()
	    {
	        return weatherDataLocations;
	    }
	    
	    @Override
	    public int describeContents() 
	    {
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel out, int flags) 
	    {
	        out.writeLong(id); //map id
	        out.writeString(weatherMapName);
	        out.writeString(info);
	        out.writeLong(dateTime);
	        // Each entry is written through LocationData's own parceling and read back with its
	        // CREATOR.
	        out.writeTypedList(locations);
	    }

	    private WeatherMapData(Parcel in) {
	        id = in.readLong();
	        weatherMapName = in.readString();
	        info = in.readString();
	        dateTime = in.readLong();
	        in.readTypedList(locations, LocationData.CREATOR);
	    }
}
