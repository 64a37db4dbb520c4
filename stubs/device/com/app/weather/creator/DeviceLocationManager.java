// Device stand-in: the location service of a phone running this app (targetSdkVersion 27), which
// still takes the GpsStatus listener that MainActivity registers; Robolectric's own shadow refuses
// it at every SDK level past 30, whatever the app targets.
package com.app.weather.creator;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager
{
	@Override
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener)
	{
		// Listener dropped; no GPS status ever arrives.
		return true;
	}

	@Override
	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener)
	{
	}
}
