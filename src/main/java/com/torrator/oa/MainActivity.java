/*
 * Shows the OA web page in a WebView and turns a call from the page into a sign-in flow. The page
 * calls AppUtils.callSendSign through the JavaScript bridge, which records the user and starts
 * location. On the first fix, the activity either jumps at once using the stored office data or
 * fetches that data from URL2, stores it, and then jumps. jumpToSigns compares the fix with the
 * office point and radius to choose the sign screen. isJump2Signs is shared by the bridge, the
 * callbacks and key handling.
 */
package com.torrator.oa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.torrator.oa.base.BaseActivity;
import com.torrator.oa.domain.OfficePositionDomain;
import com.torrator.oa.domain.UserPositionDomain;
import com.torrator.oa.utils.GpsUtils;
import com.torrator.oa.utils.HttpUtils;
import com.torrator.oa.utils.LocationUtils;
import com.torrator.oa.utils.LogUtils;
import com.torrator.oa.utils.SharedPreferencesWrap;
import com.torrator.oa.utils.ToastUtils;
import com.torrator.oa.utils.ViewUtils;
import com.torrator.oa.widget.baidu.LocationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWvContent;
	private FrameLayout mFrError;
	private TextView mTvErrorMsg;
	private SharedPreferencesWrap mSharedPreferencesWrap;
    /**当前用户位置信息*/
	private UserPositionDomain mCurrentPosition = new UserPositionDomain();
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * at the page root always shows the toast.
	 */
	private long startTime;
	private OfficePositionDomain mOfficePosition;
	/** 记录错误信息的链接 */
	private String errorUrl = null;
	/**
	 * 标记是否正在获取公司位置信息：true表示正在请求位置信息;false表示尚未请求
	 */
	private boolean isJump2Signs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_main);
		initViews();
	}

	@Override
	protected void initViews() {
		mWvContent = ViewUtils.f(this, R.id.wv);
		mFrError = ViewUtils.f(this, R.id.fl_error);
		mTvErrorMsg = ViewUtils.f(this, R.id.tv_error);
		ViewUtils.f(this, R.id.bt_repeat).setOnClickListener(this);
		ViewUtils.f(this, R.id.bt_exit).setOnClickListener(this);
		initData();
	}

	@Override
	protected void initData() {
		mSharedPreferencesWrap = SharedPreferencesWrap.getInstance(mContext);
		// A result of 0 is treated as no connectivity, so the page is not loaded and URL3 is kept
		// for retry.
		if (HttpUtils.checkNetwork(mContext) == 0) {
			mFrError.setVisibility(View.VISIBLE);
			mTvErrorMsg.setText(getString(R.string.error_messages));
			errorUrl = Constant.URL3;
		} else {
			loadWebview(Constant.URL3);
		}
	}

	/**
	 * 加载网页
	 * @param url
	 */
	private void loadWebview(String url) {
		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.loadUrl(url);
		mWvContent.setWebViewClient(new OAWebViewClient());
		// The page reaches callSendSign under this name. Every load, including a retry, registers
		// the bridge again.
		mWvContent.addJavascriptInterface(new AppUtils(), "AppUtils");
		// Hidden when a load starts; onReceivedError shows the panel again if the load fails.
		mFrError.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ToastUtils.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_repeat:
			if (HttpUtils.checkNetwork(mContext) == 0) {
			} else {
				loadWebview(errorUrl);
			}
			break;
		case R.id.bt_exit:
			// 退出app
			finish();
			break;

		default:
			break;
		}
	}

	/** 初始化GPS信息 */
	private void initGPS() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Without GPS, GpsUtils.openGPS is called, but the location request still goes ahead.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			GpsUtils.openGPS(this);
		}
		LocationUtils.getLocationInfos(this, new LocationListener() {

			@Override
			public void onReceiveLocation(BDLocation locdata) {
				mCurrentPosition.setLatitude(locdata.getLatitude());
				mCurrentPosition.setLongitude(locdata.getLongitude());
				mCurrentPosition.setAddress(locdata.getAddrStr());
				LogUtils.i(TAG, "获取的当前位置信息："
						+ mCurrentPosition.toString());
				// Stops the client once the first fix has been recorded.
				LocationUtils.stopLocationClient(this);
				// With cached office data the jump happens at once. loadOfficePosition still runs
				// afterwards to refresh the cache, and its success callback will not jump a second
				// time.
				if(mSharedPreferencesWrap.getShared().contains(Constant.SP_BAIDU_LONGITUDE) && mSharedPreferencesWrap.getShared().contains(Constant.SP_BAIDU_LATITUDE)) {
					//如果已获取到公司信息，则可以直接跳转定位界面
					jumpToSigns();
				}
				loadOfficePosition();
			}
		});
	}

	/**
	 * 获取公司位置信息
	 */
	private void loadOfficePosition() {
		if (HttpUtils.checkNetwork(mContext) == 0) {//如果没有联网
			ToastUtils.show(mContext, getString(R.string.error_no_network));
			isJump2Signs = false;
		} else {
			HttpUtils.postThread(Constant.URL2,
					new HttpUtils.IResponseListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								//默认是没有获取过数据的，则在获取到数据之后要跳转定位界面，但是如果已经获取过公司位置信息，则不再进行跳转
								boolean canSigned = false;
								// canSigned is true only when neither coordinate key is stored,
								// i.e. on a first fetch. In that case the flow is: fix arrives, no
								// jump, fetch, store, jump.
								if(!mSharedPreferencesWrap.getShared().contains(Constant.SP_BAIDU_LONGITUDE) &&!mSharedPreferencesWrap.getShared().contains(Constant.SP_BAIDU_LATITUDE)) {
									canSigned = true;
								}
								// getString throws if any of the four fields is missing, which
								// happens before the clear, so a partial response leaves the
								// stored values as they were.
								String longitude = jsonObject.getString(Constant.SP_BAIDU_LONGITUDE);
								String latitude = jsonObject.getString(Constant.SP_BAIDU_LATITUDE);
								String radius = jsonObject.getString(Constant.SP_PLACE_RADIUS);
								String workPlace = jsonObject.getString(Constant.SP_WORK_PLACE);
								mSharedPreferencesWrap.clearSharedPreferences();
								mSharedPreferencesWrap.setString(Constant.SP_BAIDU_LONGITUDE, longitude);
								mSharedPreferencesWrap.setString(Constant.SP_BAIDU_LATITUDE, latitude);
								mSharedPreferencesWrap.setString(Constant.SP_PLACE_RADIUS, radius);
								mSharedPreferencesWrap.setString(Constant.SP_WORK_PLACE, workPlace);
								if(canSigned) {
									jumpToSigns();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								isJump2Signs = false;
							}
						}
						@Override
						public void onFail(JSONObject jsonObject, int type) {
							// Types -1 and -2 only log; every failure type frees the flag.
							switch (type) {
							case -1:
							case -2:
								LogUtils.i(TAG, getString(R.string.obtain_office_position_fail));
								break;

							default:
								break;
							}
							isJump2Signs = false;
						}
					});
		}
	}
	
	/**
	 * 跳转打卡界面
	 */
	private void jumpToSigns() {
		LatLng mOffice;
		int mRadius;
		try {
			mOfficePosition = new OfficePositionDomain();
			// Missing values default to "0" for the coordinates and to SIGN_PLACE_RADIUS for the
			// radius; workPlace may be null.
			mOfficePosition.setLongitude(Double.parseDouble(mSharedPreferencesWrap.getString(Constant.SP_BAIDU_LONGITUDE, "0")));
			mOfficePosition.setLatitude(Double.parseDouble(mSharedPreferencesWrap.getString(Constant.SP_BAIDU_LATITUDE, "0")));
			mOfficePosition.setPlaceError(mSharedPreferencesWrap.getString(Constant.SP_PLACE_RADIUS, String.valueOf(Constant.SIGN_PLACE_RADIUS)));
			mOfficePosition.setWorkPlace(mSharedPreferencesWrap.getString(Constant.SP_WORK_PLACE, null));
			LogUtils.i(TAG, "获取的公司位置信息："+ mOfficePosition.toString());
			mOffice = new LatLng(mOfficePosition.getLatitude(),
					mOfficePosition.getLongitude());
			// The radius is stored as text, so a value such as "100.5" throws here. The catch then
			// drops the stored coordinates as well and uses the default point with a 100 radius.
			mRadius = Integer.parseInt(mOfficePosition.getPlaceError());
		} catch (Exception e) {
			e.printStackTrace();
			mOffice = new LatLng(Constant.BAIDU_LATITUDE_DEFAULT,
					Constant.BAIDU_LONGITUDE_DEFAULT);
			mRadius = Constant.SIGN_PLACE_RADIUS;
		}
		Intent intent = new Intent();
		intent.putExtra("current_position", mCurrentPosition);
		// LatLng takes latitude first for both points. When distanceIsValidated returns false, the
		// attachment screen opens.
		if (!LocationUtils.distanceIsValidated(mOffice, new LatLng(
				mCurrentPosition.getLatitude(), mCurrentPosition
						.getLongitude()), mRadius)) {
			intent.setClass(mContext, SendSignsAttachmentActivity.class);
		} else {
			intent.setClass(mContext, SendSignsActivity.class);
		}
		startActivity(intent);
		// Clearing the flag lets the page start another sign request.
		isJump2Signs = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks the web history first; the exit logic runs only at the first page.
			if (mWvContent.canGoBack())
				mWvContent.goBack();
			else {
				// Example: a press at time t shows the toast and sets startTime to t. A press at
				// t+1500 is within 2000, so the activity finishes. A press at t+2500 shows the
				// toast again.
				if ((System.currentTimeMillis() - startTime) > Constant.duringTime) {
					startTime = System.currentTimeMillis();
					ToastUtils.show(mContext,
							getString(R.string.exit_description),
							Toast.LENGTH_SHORT);
					return false;
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final class AppUtils {
		@JavascriptInterface
		public void callSendSign(final String userUk, final String userId) {
			// The page calls this on the WebView's bridge thread; the toast and the location client
			// need the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Calls made while a request is pending are dropped, so the page cannot start
					// two location requests at once.
					if (!isJump2Signs) {
						isJump2Signs = true;
						ToastUtils.show(mContext, getString(R.string.connecting),
								Toast.LENGTH_LONG);
						// userUk is stored as the id and userId as the name.
						mCurrentPosition.setId(userUk);
						mCurrentPosition.setName(userId);
						initGPS();
					}
				}
			});
		}
	}

	private class OAWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean loadUrl = false;
			// Links that are not http or https are handed to another app, and returning true keeps
			// the WebView from loading them. If no app can open the link, the exception is logged
			// and nothing opens.
			if (!(url.startsWith("http:") || url.startsWith("https:"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				loadUrl = true;
			}
			return loadUrl;
		}
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			boolean disKeyEvent = false;
			if(isJump2Signs) {//是否正在请求位置信息
				disKeyEvent = true;//如果是，则不响应按键事件
			} else {
				disKeyEvent = super.shouldOverrideKeyEvent(view, event);//如果不是，则正常响应按键事件
			}
			return disKeyEvent;
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failed page is replaced with a blank one, so only the panel's message is
			// visible.
			view.stopLoading();
			view.loadUrl("about:blank");
			mFrError.setVisibility(View.VISIBLE);
			errorUrl = failingUrl;
			// Android's ERROR_HOST_LOOKUP (-2), ERROR_TIMEOUT (-8) and ERROR_CONNECT (-6). For a
			// host lookup failure, the message depends on whether the device has any network at
			// all.
			switch (errorCode) {
			case -2:
				if (HttpUtils.checkNetwork(mContext) == 0) {
					mTvErrorMsg.setText(mContext
							.getString(R.string.error_messages));
				} else {
					mTvErrorMsg.setText(mContext
							.getString(R.string.error_messages_error));
				}
				break;
			case -8:
				mTvErrorMsg.setText(getString(R.string.error_timeout));
				break;
			case -6:
				mTvErrorMsg.setText(getString(R.string.error_connect));
				break;
			default:
				mTvErrorMsg.setText(getString(R.string.error_other));
				break;
			}

		}
	}

}
