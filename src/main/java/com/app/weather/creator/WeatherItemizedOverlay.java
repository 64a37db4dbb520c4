package com.app.weather.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The marks that a double tap leaves on the map, each drawn with the marker at its point.
 */
public class WeatherItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public WeatherItemizedOverlay(Drawable defaultMarker, Context context)
	{
		// Anchors each marker so the bottom centre of its image sits on the item's point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay)
	{
		overlays.add(overlay);
		// ItemizedOverlay reads size and createItem again only after populate. Without this call a
		// new mark is not drawn or tapped.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return overlays.get(i);
	}

	@Override
	public int size()
	{
		return overlays.size();
	}
}
