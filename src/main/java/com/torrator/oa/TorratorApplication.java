/*
 * Creates the Baidu LocationClient and GeofenceClient and fetches the Vibrator service once, at
 * process start, exposing them as public fields for the rest of the app. Map SDK initialization is
 * separate: it runs only when initBaseMap is called, never from onCreate.
 */
package com.torrator.oa;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

public class TorratorApplication extends Application {

	public  GeofenceClient mGeofenceClient;
	public  LocationClient mLocationClient;
	public Vibrator mVibrator;

	@Override
	public void onCreate() {
		super.onCreate();
		initLocation();
	}

	/***
	 * 初始化定位相关服务
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(this.getApplicationContext());  
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * 初始化百度地图SDK
	 */
	public void initBaseMap(){
		SDKInitializer.initialize(this);
	}
}
