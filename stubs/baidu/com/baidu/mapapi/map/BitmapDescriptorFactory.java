/*
 * Stand-in for the Baidu map SDK, which is not served here: a renderer and a map server are not
 * rebuilt. Only the members that the app calls; the map keeps what is set on it and draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** Decodes the drawable with the context that SDKInitializer.initialize kept. */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId));
	}
}
