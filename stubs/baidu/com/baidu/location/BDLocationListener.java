/*
 * Stand-in for the Baidu location SDK, which is not served here. Only the members that the app
 * calls; the device is Android's own LocationManager and Geocoder.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
