/*
 * Turns a double tap on the map into a weather annotation: two touch-downs within 270 ms make the
 * view convert the second tap's pixel into a map point and pass it to the activity given through
 * setActivity. Every event still goes on to the normal map handling.
 */
package com.app.weather.creator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class MyMapView extends MapView
{
	private long lastTouchTime = -1;
	private MapLocationSelectorActivity activity = null;

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivity(MapLocationSelectorActivity activity)
	{
		this.activity = activity;
	}
	
	public MapLocationSelectorActivity getActivity()
	{
		return activity;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN) 
		{
		    long thisTime = System.currentTimeMillis();
		    // On the first tap lastTouchTime is -1, so the gap is large and the time is only
		    // stored.
		    if (thisTime - lastTouchTime < 270) 
		    {
		   
		    	// Reset so a third quick tap starts a new pair instead of firing again.
		    	lastTouchTime = -1;
		    	if(activity != null)
		    	{
			    	GeoPoint geoPoint = getProjection().fromPixels((int)ev.getX(), (int)ev.getY());
			    	activity.addWeatherAnnotation(geoPoint);
		    	}
		    } 
		    else 
		    {
		    	// Too slow.
		    	lastTouchTime = thisTime;
		    }
		}

		return super.onInterceptTouchEvent(ev);
	}
}
