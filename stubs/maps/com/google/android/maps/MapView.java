// Stand-in for the Google Maps add-on library (com.google.android.maps), which a device supplies
// and no registry serves. A plain stand-in with only the members the app calls; it draws no tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints a plain background (one colour for the map mode, another for satellite) and then each
 * overlay, and hands each touch to every overlay.
 */
public class MapView extends ViewGroup
{
	int zoom = 9;
	GeoPoint center = new GeoPoint(0, 0);
	private boolean satellite = false;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public MapController getController()
	{
		return controller;
	}

	public Projection getProjection()
	{
		return projection;
	}

	public int getZoomLevel()
	{
		return zoom;
	}

	public void setSatellite(boolean on)
	{
		satellite = on;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(satellite ? Color.rgb(40, 70, 40) : Color.rgb(225, 235, 245));
		for (Overlay overlay : overlays)
		{
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// All overlays get every touch and nothing pans; the library stops at the first returning
		// true.
		for (Overlay overlay : overlays)
		{
			overlay.onTouchEvent(event, this);
		}
		return true;
	}
}
