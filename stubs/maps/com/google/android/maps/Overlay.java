// Stand-in for the Google Maps add-on library (com.google.android.maps), which a device supplies
// and no registry serves. A plain stand-in with only the members the app calls; it draws no tiles.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over the map that may take its touches. */
public abstract class Overlay
{
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		return false;
	}
}
