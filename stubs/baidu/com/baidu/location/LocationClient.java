/*
 * Stand-in for the Baidu location SDK, which is not served here. Only the members that the app
 * calls; the device is Android's own LocationManager and Geocoder.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes from the GPS provider: the last known one at start, then updates at the option's
 * scan span, each handed to the registered listeners until stop.
 */
public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Keeps asking for GPS updates every scanSpan ms, so the default of 0 streams fixes. The
		// Baidu SDK instead locates only once when the span is under 1000 ms.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gpsListener,
				Looper.getMainLooper());
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The last known fix reaches the listeners before start returns, whereas the Baidu SDK
		// reports its first result later through its callback.
		if (last != null)
			deliver(last);
	}

	public void stop() {
		if (!started)
			return;
		started = false;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver(Location location) {
		if (!started)
			return;
		BDLocation bdLocation = new BDLocation();
		bdLocation.set(location.getLatitude(), location.getLongitude(),
				option.isNeedAddress ? address(location) : null);
		// A copy, since a listener may unregister itself while it is called.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	private String address(Location location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty())
				return addresses.get(0).getAddressLine(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
