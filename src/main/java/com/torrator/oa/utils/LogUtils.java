/*
 * Writes info logs only when the build's DEBUG flag is set; release builds drop them.
 */
package com.torrator.oa.utils;

import android.util.Log;

import com.torrator.oa.BuildConfig;

/**
 * 日志工具类：只在调试版本中输出
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
