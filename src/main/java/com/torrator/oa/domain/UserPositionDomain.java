/*
 * Serializable record of a user's position (id, name, coordinates, address and a Date), so it can
 * be carried between screens inside an Intent. Accessors store and return values exactly as given.
 */
package com.torrator.oa.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 当前用户的位置信息，通过Intent的"current_position"在界面间传递
 */
public class UserPositionDomain implements Serializable {

	/**
	 * A fixed version id: serialized data is accepted as long as this value matches, so a change
	 * to the fields must stay compatible with data already written.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private double latitude;
	private double longitude;
	private String address;
	/**
	 * getDate returns this same Date object, so mutating what it returns changes the stored value.
	 */
	private Date date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "UserPositionDomain [id=" + id + ", name=" + name + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", address=" + address + ", date=" + date + "]";
	}
}
