/*
 * Stand-in for the Baidu location SDK, which is not served here. Only the members that the app
 * calls; the device is Android's own LocationManager and Geocoder.
 */
package com.baidu.location;

import android.content.Context;

/** Geofences: the app only creates the client. */
public class GeofenceClient {

	private final Context context;

	public GeofenceClient(Context context) {
		this.context = context;
	}
}
