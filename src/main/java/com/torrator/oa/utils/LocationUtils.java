/*
 * Starts and stops repeated location updates through the location client held by the application
 * object, and checks whether two coordinates lie within a radius. getLocationInfos must run before
 * stopLocationClient, because it stores the application in the static field that
 * stopLocationClient reads. It also prompts to turn on GPS when the GPS provider is off.
 */
package com.torrator.oa.utils;

import android.app.Activity;
import android.location.LocationManager;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.torrator.oa.TorratorApplication;
import com.torrator.oa.widget.baidu.LocationListener;

/**
 * 位置工具类
 */
public class LocationUtils {
	/**
	 * Set by getLocationInfos and null until then.
	 */
	private static TorratorApplication application;

	public static void getLocationInfos(Activity activity, LocationListener locationListener) {
		initGPS(activity);
		application = (TorratorApplication) activity.getApplication();
		// With a null listener GPS is still checked, but the client is neither configured nor
		// started.
		if (null != locationListener) {
			application.mLocationClient.registerLocationListener(locationListener);
			initLocation();
			application.mLocationClient.start();
		}
	}

	public static void stopLocationClient(LocationListener locationListener) {
		if (null != locationListener) {
			application.mLocationClient.unRegisterLocationListener(locationListener);
		}
		// Stop is skipped when the client is not running.
		if (application.mLocationClient.isStarted()) {
			application.mLocationClient.stop();
		}
	}

	/***
	 * 启动GPS
	 */
	private static void initGPS(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(activity.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			GpsUtils.openGPS(activity);
		}
	}

	private static void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		// Requests a fix every 5000 ms instead of locating only once.
		option.setScanSpan(5000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		application.mLocationClient.setLocOption(option);
	}
	
	/**
	 * 计算两坐标之间的距离是否在一定的范围内
	 * @param officePosition
	 * @param currentPosition
	 * @param validRadius 单位：米
	 * @return
	 */
	public static Boolean distanceIsValidated(LatLng officePosition, LatLng currentPosition, int validRadius) {
		double uradLat1 = officePosition.latitude * (Math.PI / 180.0);
		double uradLat2 = currentPosition.latitude * (Math.PI / 180.0);
		double uradLon1 = officePosition.longitude * (Math.PI / 180.0);
		double uradLon2 = currentPosition.longitude * (Math.PI / 180.0);
		double R = 6371; // 地球平均半径，单位：KM
		// Spherical law of cosines on a 6371 km sphere. Example: points 0.01° of latitude apart
		// give about 1112 m.
		// Rounding can push the cosine just above 1 for equal points, so it is capped at 1.
		double d = Math.acos(Math.min(1.0, Math.sin(uradLat1) * Math.sin(uradLat2) + Math.cos(uradLat1) * Math.cos(uradLat2) * Math.cos(uradLon2 - uradLon1))) * R;
		d = d * 1000;// 公里转米
		double sub = d - validRadius; // 单位是：米
		// The point must be strictly inside the radius: a distance equal to validRadius returns
		// false.
		if (sub < 0) {
			return true;
		} else {
			return false;
		}
	}
}
