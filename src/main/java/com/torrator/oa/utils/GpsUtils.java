/*
 * Opens the system location settings screen so the user can turn on GPS.
 */
package com.torrator.oa.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * GPS工具类
 */
public class GpsUtils {

	/**
	 * 打开系统的位置设置界面，请用户开启GPS
	 */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK allows a context that is not an Activity, such as the application, to start the
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
