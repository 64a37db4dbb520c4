// Stand-in for the Google Maps add-on library (com.google.android.maps), which a device supplies
// and no registry serves. A plain stand-in with only the members the app calls; it draws no tiles.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
