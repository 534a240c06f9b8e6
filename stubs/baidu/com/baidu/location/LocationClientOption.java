/*
 * Stand-in for the Baidu location SDK, which is not served here. Only the members that the app
 * calls; the device is Android's own LocationManager and Geocoder.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * The mode is stored but never read, so fixes always come from GPS alone, unlike the SDK's
	 * high-accuracy mode, which also uses network positioning.
	 */
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	/** The stand-in hands on Android's WGS84 coordinates whatever type is asked for. */
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean isNeedAddress = false;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
