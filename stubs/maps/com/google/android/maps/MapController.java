// Stand-in for the Google Maps add-on library (com.google.android.maps), which a device supplies
// and no registry serves. A plain stand-in with only the members the app calls; it draws no tiles.
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	/** Zoom levels run from 1 to 21; the level set is returned. */
	public int setZoom(int zoomLevel)
	{
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	public boolean zoomIn()
	{
		int before = mapView.zoom;
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut()
	{
		int before = mapView.zoom;
		return setZoom(before - 1) != before;
	}

	/** Moves the centre to the point at once. */
	public void animateTo(GeoPoint point)
	{
		// The library pans there smoothly instead.
		mapView.center = point;
		mapView.invalidate();
	}
}
