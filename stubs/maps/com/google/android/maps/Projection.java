// Stand-in for the Google Maps add-on library (com.google.android.maps), which a device supplies
// and no registry serves. A plain stand-in with only the members the app calls; it draws no tiles.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Web Mercator about the map's centre at its zoom level: the world is 256 pixels wide at level 0
 * and doubles with each level.
 */
public class Projection
{
	private final MapView mapView;

	Projection(MapView mapView)
	{
		this.mapView = mapView;
	}

	private double worldSize()
	{
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private static double worldX(double lonDeg)
	{
		return (lonDeg + 180.0) / 360.0;
	}

	private static double worldY(double latDeg)
	{
		double s = Math.sin(Math.toRadians(latDeg));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toPixels(GeoPoint in, Point out)
	{
		if (out == null)
		{
			out = new Point();
		}
		double size = worldSize();
		GeoPoint c = mapView.center;
		double dx = (worldX(in.getLongitudeE6() / 1e6) - worldX(c.getLongitudeE6() / 1e6)) * size;
		double dy = (worldY(in.getLatitudeE6() / 1e6) - worldY(c.getLatitudeE6() / 1e6)) * size;
		out.set((int) Math.round(mapView.getWidth() / 2.0 + dx), (int) Math.round(mapView.getHeight() / 2.0 + dy));
		return out;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		double size = worldSize();
		GeoPoint c = mapView.center;
		double wx = worldX(c.getLongitudeE6() / 1e6) + (x - mapView.getWidth() / 2.0) / size;
		double wy = worldY(c.getLatitudeE6() / 1e6) + (y - mapView.getHeight() / 2.0) / size;
		double lon = wx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}
}
