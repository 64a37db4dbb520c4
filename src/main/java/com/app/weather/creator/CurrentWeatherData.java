/*
 * Carries one current-weather observation between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order
 * and with the same types, because the parcel stores no field names. The framework rebuilds
 * instances through CREATOR. Boxed fields start null, and weatherCode starts at -1.
 */
package com.app.weather.creator;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CurrentWeatherData implements Parcelable
{
	public 	String 	observation_time = "";
	public 	Float 	temp_C 		= null;
	public 	Float 	temp_F 		= null;

	/**
	 * -1 means no code; CurrentWeatherActivity shows the icon and details only for codes of zero
	 * or more.
	 */
	public 	int 	weatherCode = -1;
	public 	String 	weatherIconUrl = "";
	public 	String 	weatherDesc = "";
	
	// wind 
	public 	Float 	windspeedKmph = null;
	public 	Integer winddirDegree = null;
	public  String  winddir16Point = null;
	
	public  Float   precipMM = null;
	
	public 	Integer humidity = null;
	public 	Integer visibility = null;
	
	public 	Integer pressure = null;
	
	public 	Integer cloudcover = null;
	
	// not written to the parcel
	public  Bitmap   imgWeatherCurrent = null; 
	
	public CurrentWeatherData()
	{
		
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel wrote them, so adding a field means
	 * adding it at the same position in both methods.
	 */
	private CurrentWeatherData(Parcel in) 
	{
		observation_time = in.readString();
		temp_C = in.readFloat();
		temp_F = in.readFloat();
		weatherCode = in.readInt();
		weatherIconUrl = in.readString();
		weatherDesc = in.readString();
		windspeedKmph = in.readFloat();
		winddirDegree = in.readInt();
		winddir16Point = in.readString();
		precipMM = in.readFloat();
		humidity = in.readInt();
		visibility = in.readInt();
		pressure = in.readInt();
		cloudcover = in.readInt();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	public static final Parcelable.Creator<CurrentWeatherData> CREATOR = new Parcelable.Creator<CurrentWeatherData>() 
    {
        @Override
        public CurrentWeatherData createFromParcel(Parcel in) 
        {
            return new CurrentWeatherData(in);
        }

        @Override
        public CurrentWeatherData[] newArray(int size) 
        {
            return new CurrentWeatherData[size];
        }
    };   
	
	/**
	 * The bitmap field is not written, so a rebuilt instance always has it null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(observation_time);
		// writeFloat and writeInt take primitives, so every boxed field must be non-null by this
		// point or auto-unboxing throws NullPointerException.
		dest.writeFloat(temp_C);
		dest.writeFloat(temp_F);
		dest.writeInt(weatherCode);
		dest.writeString(weatherIconUrl);
		dest.writeString(weatherDesc);
		dest.writeFloat(windspeedKmph);
		dest.writeInt(winddirDegree);
		dest.writeString(winddir16Point);
		dest.writeFloat(precipMM);
		dest.writeInt(humidity);
		dest.writeInt(visibility);
		dest.writeInt(pressure);
		dest.writeInt(cloudcover);
	}
}
