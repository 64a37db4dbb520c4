/*
 * Holds one day's forecast values and lets them travel between screens as a Parcelable, for
 * example inside an intent's extras. The private Parcel constructor reads values back in exactly
 * the order writeToParcel writes them. A field added to one must therefore be added at the same
 * place in the other.
 */
package com.app.weather.creator;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

//============================================================================
public class ForecastWeatherData implements Parcelable
{
	public String date = null;
	public Integer tempMaxC = null;
	public Integer tempMaxF = null;
	public Integer tempMinC = null;
	public Integer tempMinF = null;
	public Integer windspeedKmph = null;
	public String winddirection = null;
	public String winddir16Point = null;
	public Integer winddirDegree = null;
	public int weatherCode = -1;
	public String weatherIconUrl = null;
	public String weatherDesc = null;
	public Float precipMM = null;
	/**
	 * Cached icon bitmap that the map overlay fills in on its first draw. It is not written to the
	 * parcel, so a copy read back from one starts without it.
	 */
	public Bitmap imgWeatherCurrent = null;

	/**
	 * Static factory the platform requires to rebuild single instances and arrays when
	 * unparceling.
	 */
	public static final Parcelable.Creator<ForecastWeatherData> CREATOR = new Parcelable.Creator<ForecastWeatherData>()
	{
		@Override
		public ForecastWeatherData createFromParcel(Parcel in)
		{
			return new ForecastWeatherData(in);
		}

		@Override
		public ForecastWeatherData[] newArray(int size)
		{
			return new ForecastWeatherData[size];
		}
	};
	
	//========================================================================
	public ForecastWeatherData()
	{
	}
	
	//========================================================================
	private ForecastWeatherData(Parcel in)
	{
		// Temperatures, wind speed, direction degrees and precipitation are read as plain
		// primitives and boxed, so after a round trip they are never null.
		this.date = in.readString();
		this.tempMaxC = in.readInt();
		this.tempMaxF = in.readInt();
	 	this.tempMinC = in.readInt();
	 	this.tempMinF = in.readInt();
	 	this.windspeedKmph = in.readInt();
	 	this.winddirection = in.readString();
	 	this.winddir16Point = in.readString();
	 	this.winddirDegree = in.readInt();
	 	this.weatherCode = in.readInt();
	 	this.weatherIconUrl = in.readString();
	 	this.weatherDesc = in.readString();
	 	this.precipMM = in.readFloat();
	}

	@Override
	public int describeContents() 
	{
		// No file descriptors are among the written values, so no content flags are reported.
		return 0;
	}
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags)
	 {
		dest.writeString(this.date);
		dest.writeInt(this.tempMaxC);
		dest.writeInt(this.tempMaxF);
		dest.writeInt(this.tempMinC);
		dest.writeInt(this.tempMinF);
		dest.writeInt(this.windspeedKmph);
		dest.writeString(this.winddirection);
		dest.writeString(this.winddir16Point);
		dest.writeInt(this.winddirDegree);
		dest.writeInt(this.weatherCode);
		dest.writeString(this.weatherIconUrl);
		dest.writeString(this.weatherDesc);
		dest.writeFloat(this.precipMM);
	 }
}
