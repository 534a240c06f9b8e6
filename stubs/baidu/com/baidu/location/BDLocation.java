/*
 * Stand-in for the Baidu location SDK, which is not served here. Only the members that the app
 * calls; the device is Android's own LocationManager and Geocoder.
 */
package com.baidu.location;

/** One position fix: coordinates and, when asked for, the address. */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	void set(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}
}
