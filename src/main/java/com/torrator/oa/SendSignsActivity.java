/*
 * Builds the plain sign-in screen from one position passed in the launching intent. onCreate
 * prepares the map SDK through the application and registers a receiver for SDK broadcasts before
 * inflating the layout. It then calls initViews, which leads to initData, which reads the
 * position, draws the map and builds the list. A tap on the check-in icon must pass both a
 * submission lock and a minimum interval before sendSigns posts. The HTTP callback releases the
 * lock and updates the list. The MapView follows the activity lifecycle, and onDestroy releases
 * the receiver and marker bitmap created here.
 */
package com.torrator.oa;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.torrator.oa.adapter.CommonAdapter;
import com.torrator.oa.adapter.ViewHolder;
import com.torrator.oa.base.BaseActivity;
import com.torrator.oa.domain.UserPositionDomain;
import com.torrator.oa.receiver.SDKReceiver;
import com.torrator.oa.utils.HttpUtils;
import com.torrator.oa.utils.ToastUtils;
import com.torrator.oa.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the position passed in on a Baidu map and posts a sign-in with isvert "0". Each accepted
 * sign-in adds a row to the top of the list below the map.
 */
public class SendSignsActivity extends BaseActivity implements View.OnClickListener {
	private ListView mLvContent;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mBitmapDescriptor;
	/**
	 * Read from the "current_position" extra; loadBaiduMap and sendSigns dereference it, so the
	 * launching intent must carry it.
	 */
	private UserPositionDomain mCurrentPostion;
	/**
	 * Backing list shared with mAdapter; each change is followed by notifyDataSetChanged so the
	 * ListView redraws.
	 */
	private List<UserPositionDomain> mList;
	private CommonAdapter<UserPositionDomain> mAdapter;
	private SDKReceiver mReceiver;
	public boolean isShowDeletedBt = false;

	/**
	 * True from the call to sendSigns until either server callback runs; while set, onClick only
	 * shows a toast.
	 */
	private boolean isSubmitting = false;
	/**
	 * Time in milliseconds of the last accepted tap; the value 0 lets the next tap through at
	 * once, which is why onFail resets it.
	 */
	private long startTimer = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TorratorApplication) getApplication()).initBaseMap();
		// The receiver listens for these two action strings and is unregistered in onDestroy.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		setContentView(R.layout.layout_send_signs);
		mContext = this;
		initViews();
	}

	@Override
	protected void initViews() {
		mLvContent = ViewUtils.f(this, R.id.lv_checkin);
		mMapView = ViewUtils.f(this, R.id.mv_baidu);
		ViewUtils.f(this, R.id.iv_checkin).setOnClickListener(this);
		initData();
	}

	@Override
	protected void initData() {
		mCurrentPostion = (UserPositionDomain) getIntent().getSerializableExtra("current_position");
		loadBaiduMap();
		initLvAndAdapter();
	}

	private void initLvAndAdapter() {
		mList = new ArrayList<UserPositionDomain>();
		mAdapter = new CommonAdapter<UserPositionDomain>(mContext, mList, R.layout.layout_send_signs_item) {
			// One formatter per adapter, reused for every row; a row shows only the time of day,
			// e.g. 14:05:09.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

			@Override
			public void convert(ViewHolder helper, UserPositionDomain item) {
				helper.setText(R.id.tv_info, item.getAddress());
				helper.setText(R.id.tv_time, sdf.format(item.getDate()));
			}
		};

		mLvContent.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if (isSubmitting) {
			ToastUtils.show(mContext, getString(R.string.send_signing), Toast.LENGTH_SHORT);
		} else {
			switch (v.getId()) {
			case R.id.iv_checkin:
				//限制用户在5秒钟内只能提交一次数据
				if (System.currentTimeMillis() - startTimer >= Constant.SEND_SIGNS_DURING) {
					// The timestamp is taken before the request, so further taps within the
					// interval are ignored with no toast, unlike taps during a submission.
					startTimer = System.currentTimeMillis();
					isSubmitting = true;
					sendSigns();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 发送个性化签到
	 */
	private void sendSigns() {
		Map<String, String> map = new HashMap<String, String>();
		// userId and userName are put only when non-empty, while the other fields are always sent;
		// coordinates become strings by concatenation, e.g. 116.4 becomes "116.4".
		if (!TextUtils.isEmpty(mCurrentPostion.getId()))
			map.put("userId", mCurrentPostion.getId());
		if (!TextUtils.isEmpty(mCurrentPostion.getName()))
			map.put("userName", mCurrentPostion.getName());
		map.put("isvert", "0");
		map.put("jingdu", mCurrentPostion.getLongitude() + "");
		map.put("weidu", mCurrentPostion.getLatitude() + "");
		map.put("wroklogplace", mCurrentPostion.getAddress());
		HttpUtils.post(Constant.URL1, map, new HttpUtils.IResponseListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The lock is released before parsing, so a JSONException cannot leave taps
				// blocked; startTimer is kept, so the interval still applies after a success.
				isSubmitting = false;
				try {
					String json = jsonObject.getString("status");
					// Both "y" and "n" show the server's info text; any other status shows
					// nothing.
					if (!TextUtils.isEmpty(json) && json.equals("n")) {
						ToastUtils.show(mContext, jsonObject.getString("info"), Toast.LENGTH_SHORT);
					} else if (!TextUtils.isEmpty(json) && json.equals("y")) {
						ToastUtils.show(mContext, jsonObject.getString("info"), Toast.LENGTH_SHORT);
					}
					if (!"y".equals(json))
						return;
					// The row copies name and address from the current position and stamps the
					// device time at which the reply arrived.
					UserPositionDomain domain = new UserPositionDomain();
					domain.setName(mCurrentPostion.getName());
					domain.setAddress(mCurrentPostion.getAddress());
					domain.setDate(new Date());
					// Only a sign-in that the server accepted ("y") gets a row. Index 0 keeps the
					// newest entry first.
					mList.add(0, domain);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(JSONObject jsonObject, int type) {
				// Clearing startTimer lets the user retry immediately after a failure instead of
				// waiting out the interval.
				startTimer = 0;
				isSubmitting = false;
				ToastUtils.show(mContext, getString(R.string.send_signs_fail), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constant.REQUEST_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				isShowDeletedBt = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is paused here, resumed in onResume and destroyed in onDestroy, in step with
		// the activity.
		mMapView.onPause();
		ToastUtils.dismiss();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		// The marker bitmap made in loadBaiduMap and the receiver registered in onCreate are
		// released here.
		mBitmapDescriptor.recycle();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 加载替换百度地图
	 */
	private void loadBaiduMap() {
		mBaiduMap = mMapView.getMap();
		mMapView.removeViewAt(1);
		// This runs after the first removal has shifted the children down by one, so it takes out
		// the child that was at index 3.
		mMapView.removeViewAt(2);
		mMapView.showZoomControls(false);
		// Zoom 17 is set here; loadOverlay only recenters, so this zoom level stays.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
		mBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.baidu_marking);
		// LatLng takes latitude first, then longitude.
		LatLng point = new LatLng(mCurrentPostion.getLatitude(), mCurrentPostion.getLongitude());
		loadOverlay(point);
	}

	public void loadOverlay(LatLng point) {

		// add marker overlay
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(mBitmapDescriptor).zIndex(9).draggable(true));
		// A box of 0.02 degrees on each side of the point is built only to take its center. For
		// example, 30.00, 120.00 gives corners 29.98, 119.98 and 30.02, 120.02, whose center is
		// the point itself, so the map centers on the marker.
		LatLng southwest = new LatLng(point.latitude - 0.02, point.longitude - 0.02);
		LatLng northeast = new LatLng(point.latitude + 0.02, point.longitude + 0.02);
		LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(bounds.getCenter()));
	}

}
