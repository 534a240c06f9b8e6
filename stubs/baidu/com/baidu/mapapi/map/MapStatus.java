/*
 * Stand-in for the Baidu map SDK, which is not served here: a renderer and a map server are not
 * rebuilt. Only the members that the app calls; the map keeps what is set on it and draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** The map's centre and zoom level. */
public class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
