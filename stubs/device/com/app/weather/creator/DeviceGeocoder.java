// Device stand-in: the phone's geocoder, which answers from an online service that can't be had
// here. It answers the nearest place that the web-services stand-in knows, as two address lines.
package com.app.weather.creator;

import android.location.Address;
import android.location.Geocoder;

import com.app.weather.stubs.WebServices;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder
{
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
	{
		WebServices.Place place = WebServices.nearest(latitude, longitude);
		Address address = new Address(Locale.US);
		address.setAddressLine(0, place.zip + " " + place.city);
		address.setAddressLine(1, place.country);
		// maxResults is ignored; Android's Geocoder may give none.
		return Collections.singletonList(address);
	}
}
