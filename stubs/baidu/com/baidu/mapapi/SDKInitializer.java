/*
 * Stand-in for the Baidu map SDK, which is not served here: a renderer and a map server are not
 * rebuilt. Only the members that the app calls; the map keeps what is set on it and draws nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	/**
	 * Only keeps the application context. The Baidu SDK also checks the app key here, which this
	 * stub never does.
	 */
	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context kept by initialize, which BitmapDescriptorFactory decodes resources with. */
	public static Context getContext() {
		return context;
	}
}
