/*
 * Shows a map centered on one marker whose coordinates come from the intent's latitude and
 * longitude extras, or from Constant defaults when they are absent. onCreate calls initViews,
 * which prompts for GPS if it is off, sets up the base map on the application, registers an
 * SDKReceiver for the SDK error broadcasts, sets the layout and then calls initData to bind the
 * map and place the marker. The MapView's pause, resume and destroy calls follow the activity's
 * lifecycle.
 */
package com.torrator.oa.widget.baidu;

import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.torrator.oa.Constant;
import com.torrator.oa.TorratorApplication;
import com.torrator.oa.R;
import com.torrator.oa.base.BaseActivity;
import com.torrator.oa.receiver.SDKReceiver;
import com.torrator.oa.utils.GpsUtils;

public class LocationActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor markerIcon;
	private SDKReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initViews();
	}

	@Override
	protected void initViews() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			GpsUtils.openGPS(mContext);
		}
		((TorratorApplication) getApplication()).initBaseMap();
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		// The layout must be set before initData, which looks up the MapView in it.
		setContentView(R.layout.layout_baidu_location);
		initData();
	}

	@Override
	protected void initData() {
		mMapView = findViewById(R.id.mv_baidu);
		mBaiduMap = mMapView.getMap();
		// Zoom 14 is set once here; initOverlay only recenters the map and keeps this zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
		// 构建Marker图标
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.baidu_marking);
		LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", Constant.BAIDU_LATITUDE_DEFAULT), getIntent()
				.getDoubleExtra("longitude", Constant.BAIDU_LONGITUDE_DEFAULT));
		initOverlay(point);
	}

	@Override
	public void back(View view) {
		finish();
	}

	public void initOverlay(LatLng point) {
		// add marker overlay
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(markerIcon).zIndex(9).draggable(true));
		// The box spans 0.02 degrees on each side of the point, so its center is the point itself
		// and the map recenters on the marker.
		LatLng southwest = new LatLng(point.latitude - .02, point.longitude - .02);
		LatLng northeast = new LatLng(point.latitude + .02, point.longitude + .02);
		LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(bounds.getCenter()));
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，activity销毁时需调用MapView.onDestroy()
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		markerIcon.recycle();
		// Releases the receiver registered in initViews.
		unregisterReceiver(mReceiver);
	}
}
