/*
 * Robolectric tests of the sign-in flow, from MainActivity's callSendSign to the posts that
 * SendSignsActivity makes. OaTestSupport sets the position fix and the network state and returns
 * the local OaServer, whose office reply the tests change and whose received workLogs they read.
 * callSendSign opens SendSignsActivity or SendSignsAttachmentActivity with the fix in the
 * "current_position" extra, and the later tests build that intent themselves with
 * OaTestSupport.signIn. Replies arrive after the call returns, so the tests poll with await. To
 * prove that nothing more happens, they sleep and then idle the main looper before checking.
 */
package com.torrator.oa;

import static com.torrator.oa.OaTestSupport.await;
import static com.torrator.oa.OaTestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.torrator.oa.domain.UserPositionDomain;
import com.torrator.oa.widget.baidu.LocationActivity;

import java.util.Map;

import oaserver.OaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Every fix carries this address, so it can be checked in the extra, in the posted
	 * "wroklogplace" field and in the list row.
	 */
	private static final String ADDRESS = "北京市东城区东长安街1号";

	@Test
	public void aFixInsideTheRadiusOpensTheInRangeSignIn() throws Exception {
		// The sign-in needs the office position, so the server must be up before callSendSign.
		OaTestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = (WebView) main.findViewById(R.id.wv);
		// The client is kept to check whether back key presses are swallowed while a sign-in is
		// running.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// This fix must fall inside the office radius for SendSignsActivity to be chosen.
		OaTestSupport.setPosition(39.9155, 116.4042, ADDRESS);

		OaTestSupport.callSendSign(main, "uk-1", "1001");
		assertEquals(main.getString(R.string.connecting), latestToast());
		// While the sign-in waits for its reply, the client swallows back keys. The check near the
		// end shows it lets them pass again once the flow is over.
		assertTrue(client.shouldOverrideKeyEvent(webView, key));
		// A one-element array lets the lambda store the intent, since a lambda may only capture
		// effectively final locals.
		Intent[] started = new Intent[1];
		// The activity starts only after the office reply, so the test polls until an intent shows
		// up.
		await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);

		assertEquals(SendSignsActivity.class.getName(), started[0].getComponent().getClassName());
		UserPositionDomain position = (UserPositionDomain) started[0].getSerializableExtra("current_position");
		assertEquals("uk-1", position.getId());
		assertEquals("1001", position.getName());
		assertEquals(39.9155, position.getLatitude(), 1e-9);
		assertEquals(ADDRESS, position.getAddress());
		// The office longitude from the reply is cached as a string in the "torrator_oa"
		// preferences, and the next sign-in is served from that cache.
		assertEquals(String.valueOf(OaTestSupport.OFFICE_LONGITUDE), main.getSharedPreferences("torrator_oa",
				Context.MODE_PRIVATE).getString(Constant.SP_BAIDU_LONGITUDE, null));
		assertFalse(client.shouldOverrideKeyEvent(webView, key));
		// The location client must be stopped once the fix is used, so no further fixes arrive.
		assertFalse(((TorratorApplication) main.getApplication()).mLocationClient.isStarted());
	}

	@Test
	public void aFixOutsideTheRadiusOpensTheSignInWithAttachmentsAndTheCacheServesTheNext() throws Exception {
		OaTestSupport.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Latitude 39.93 is about 0.015°, roughly 1.7 km, north of the 39.915 office latitude that
		// the other tests use, which puts the fix outside the radius.
		OaTestSupport.setPosition(39.93, 116.404, ADDRESS);
		OaTestSupport.callSendSign(main, "uk-1", "1001");
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(SendSignsAttachmentActivity.class.getName(), started[0].getComponent().getClassName());

		// The office position is cached now, so the next sign-in opens at once.
		OaTestSupport.callSendSign(main, "uk-1", "1001");
		// No await is needed here, because the cached office lets callSendSign start the activity
		// before it returns.
		assertEquals(SendSignsAttachmentActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The sleep and the idle give any late reply time to start an activity, and none may.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anOfficeReplyWithoutAKeyKeepsTheCacheAndFreesTheSignIn() throws Exception {
		// The reply has no "jingdu" key, which must leave the cached longitude as it was.
		OaTestSupport.server().officePosition = "{\"weidu\":\"39.915\",\"placeError\":\"200\",\"workPlace\":\"总部\"}";
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			SharedPreferences cache = main.getSharedPreferences("torrator_oa", Context.MODE_PRIVATE);
			// commit writes synchronously, so the cache is in place before the sign-in reads it.
			cache.edit().putString(Constant.SP_BAIDU_LONGITUDE, "116.404").putString(Constant.SP_BAIDU_LATITUDE, "39.915").commit();
			// From the cached 39.915, 116.404 this fix lies 0.0005° north (about 56 m) and 0.0002°
			// east (about 17 m), so about 58 m away, well inside a 200 m radius like the one in
			// the reply.
			OaTestSupport.setPosition(39.9155, 116.4042, ADDRESS);
			OaTestSupport.callSendSign(main, "uk-1", "1001");
			// The cached position decides the case at once, so the activity is read without
			// waiting.
			assertEquals(SendSignsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("116.404", cache.getString(Constant.SP_BAIDU_LONGITUDE, null));

			// Without the cache the sign-in waits for the reply, and keys and sign-ins are free again after it.
			cache.edit().clear().commit();
			WebView webView = (WebView) main.findViewById(R.id.wv);
			KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			OaTestSupport.callSendSign(main, "uk-1", "1001");
			// The keyless reply must end the sign-in rather than leave it busy, so back keys pass
			// again.
			await(() -> !shadowOf(webView).getWebViewClient().shouldOverrideKeyEvent(webView, key));
		} finally {
			// The server whose reply this test changed is stopped even when an assertion fails.
			OaTestSupport.stopServer();
		}
	}

	@Test
	public void withoutNetworkOrGpsTheSignInAsksForThemAndStops() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		OaTestSupport.setPosition(39.9155, 116.4042, ADDRESS);
		// Both GPS and network are off, so the sign-in can get no fix.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		OaTestSupport.setNetwork(false);

		OaTestSupport.callSendSign(main, "uk-1", "1001");
		// The location settings screen is opened first, and then the no-network toast is shown.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(main.getString(R.string.error_no_network), latestToast());
		WebView webView = (WebView) main.findViewById(R.id.wv);
		// The stopped sign-in must not leave the back key blocked.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideKeyEvent(webView,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void theInRangeSignInPostsTheUserAndPositionAndAddsARow() throws Exception {
		// signIn builds the intent that SendSignsActivity expects, with the fix in
		// "current_position".
		Intent intent = OaTestSupport.signIn(39.9155, 116.4042, ADDRESS);
		OaServer server = OaTestSupport.server();
		SendSignsActivity activity = Robolectric.buildActivity(SendSignsActivity.class, intent).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.mv_baidu);
		MapStatus status = mapView.getMap().getMapStatus();
		assertEquals(39.9155, status.target.latitude, 1e-9);
		assertEquals(116.4042, status.target.longitude, 1e-9);
		assertEquals(17.0f, status.zoom, 0);
		assertEquals(39.9155, ((MarkerOptions) mapView.getMap().getOverlays().get(0)).getPosition().latitude, 1e-9);
		// The MapView here adds four children (surface, logo, zoom controls, scale), so the
		// activity must have removed two of them.
		assertEquals(2, mapView.getChildCount());

		ListView list = (ListView) activity.findViewById(R.id.lv_checkin);
		activity.findViewById(R.id.iv_checkin).performClick();
		// Two quick taps must still post only once. workLogs holds a single entry, and the list
		// shows one row.
		activity.findViewById(R.id.iv_checkin).performClick();
		assertEquals(activity.getString(R.string.send_signing), latestToast());
		await(() -> list.getAdapter().getCount() == 1);

		// In the posted form, "jingdu" carries the longitude and "weidu" the latitude, and
		// "isvert" is "0" for this in-range sign-in.
		Map<String, String> log = server.workLogs.get(0);
		assertEquals("0", log.get("isvert"));
		assertEquals("uk-1", log.get("userId"));
		assertEquals("1001", log.get("userName"));
		assertEquals("116.4042", log.get("jingdu"));
		assertEquals("39.9155", log.get("weidu"));
		assertEquals(ADDRESS, log.get("wroklogplace"));
		// The toast shows the server's "info" text, which OaServer builds as the userName followed
		// by its success suffix.
		assertEquals("1001签到成功", latestToast());
		assertEquals(ADDRESS, ((UserPositionDomain) list.getAdapter().getItem(0)).getAddress());

		// Within 5 s of the last sign-in a tap sends nothing.
		activity.findViewById(R.id.iv_checkin).performClick();
		// The sleep and the idle would let a late post reach the server, yet the count must stay
		// at 1.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.workLogs.size());
	}

	@Test
	public void aSignInThatCannotReachTheServerFailsAndCanBeRetriedAtOnce() throws Exception {
		Intent intent = OaTestSupport.signIn(39.9155, 116.4042, ADDRESS);
		SendSignsActivity activity = Robolectric.buildActivity(SendSignsActivity.class, intent).setup().get();
		// The server stops after setup, so the tap's post fails on the connection.
		OaTestSupport.stopServer();
		activity.findViewById(R.id.iv_checkin).performClick();
		String fail = activity.getString(R.string.send_signs_fail);
		await(() -> fail.equals(latestToast()));

		OaServer server = OaTestSupport.server();
		// A failed post must not block the next tap the way a successful one does for 5 s.
		activity.findViewById(R.id.iv_checkin).performClick();
		await(() -> server.workLogs.size() == 1);
	}

	@Test
	public void aRefusedSignInAddsNoRow() throws Exception {
		Intent intent = OaTestSupport.signIn(39.9155, 116.4042, ADDRESS);
		UserPositionDomain position = (UserPositionDomain) intent.getSerializableExtra("current_position");
		// An empty id makes OaServer answer "status" "n", and its "info" text becomes the toast.
		position.setId("");
		intent.putExtra("current_position", position);
		SendSignsActivity activity = Robolectric.buildActivity(SendSignsActivity.class, intent).setup().get();
		activity.findViewById(R.id.iv_checkin).performClick();
		await(() -> "缺少userId，签到未保存".equals(latestToast()));
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_checkin)).getAdapter().getCount());
	}

	@Test
	public void theSdkBroadcastsShowTheirToastsWhileAMapIsOpen() {
		LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
		activity.sendBroadcast(new Intent("permission check error"));
		// A sent broadcast reaches its receiver only when the main looper runs, so the looper is
		// idled before each toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("key 验证出错"));
		activity.sendBroadcast(new Intent("network error"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络出错", ShadowToast.getTextOfLatestToast());
	}
}
