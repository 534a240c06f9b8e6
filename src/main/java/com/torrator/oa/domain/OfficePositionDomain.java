/*
 * Plain holder for an office position: latitude and longitude as doubles, with placeError and
 * workPlace kept as strings. The setters do no checking, and toString lists all four fields.
 */
package com.torrator.oa.domain;

/**
 * 公司位置信息：经纬度、打卡半径（米）和办公地点
 */
public class OfficePositionDomain {

	private double latitude;
	private double longitude;
	/**
	 * Stored as text; nothing here parses it into a number.
	 */
	private String placeError;
	private String workPlace;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPlaceError() {
		return placeError;
	}

	public void setPlaceError(String placeError) {
		this.placeError = placeError;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	@Override
	public String toString() {
		return "OfficePositionDomain [latitude=" + latitude + ", longitude=" + longitude + ", placeError=" + placeError
				+ ", workPlace=" + workPlace + "]";
	}
}
