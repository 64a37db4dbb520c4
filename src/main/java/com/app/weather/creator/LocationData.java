package com.app.weather.creator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: coordinates with height, its name, info and address. A location stored with a weather
 * map keeps its row id, the map's id (classID) and the time it was added.
 */
public class LocationData implements Parcelable
{
	public long id;
	public long classID;
	public long time;

	public double latitude;
	public double longitude;
	public double height;

	public String locationName;
	public String info;
	public String address;

	/**
	 * Needed alongside the private Parcel constructor, so callers can build an empty place and
	 * fill its fields.
	 */
	public LocationData()
	{
	}

	/**
	 * Android finds this by its exact name, CREATOR. It must stay public and static for the class
	 * to be read back from a Parcel.
	 */
	public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>()
	{
		@Override
		public LocationData createFromParcel(Parcel in)
		{
			return new LocationData(in);
		}

		@Override
		public LocationData[] newArray(int size)
		{
			return new LocationData[size];
		}
	};

	// Reads in the order writeToParcel writes.
	private LocationData(Parcel in)
	{
		id = in.readLong();
		classID = in.readLong();
		time = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		height = in.readDouble();
		locationName = in.readString();
		info = in.readString();
		address = in.readString();
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order written here is the format. Any change must be matched in the Parcel
		// constructor, or every later field is read into the wrong slot.
		dest.writeLong(id);
		dest.writeLong(classID);
		dest.writeLong(time);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(height);
		dest.writeString(locationName);
		dest.writeString(info);
		dest.writeString(address);
	}
}
