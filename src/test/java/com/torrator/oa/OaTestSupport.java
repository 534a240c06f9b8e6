/*
 * Shared helpers for the Robolectric tests. They run one OaServer on the port from the oa.ip
 * system property, switch the shadow network on or off, and give the GPS provider and geocoder a
 * fixed position. They also call the page's AppUtils bridge on a separate thread and pump the main
 * looper until a condition holds; signIn chains these from app start to the intent that opens the
 * sign-in screen.
 */
package com.torrator.oa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The OA server stand-in at the address the build gives (oa.ip), the device's network and
 * position, the page's call to the bridge, and waiting for the main thread.
 */
final class OaTestSupport {

	/** The office the stand-in answers with, and its radius in metres. */
	static final double OFFICE_LATITUDE = 39.915, OFFICE_LONGITUDE = 116.404;
	/**
	 * Passed to the server as text along with the coordinates. The attachment tests sign in at
	 * latitude 39.93, about 1.7 km north of OFFICE_LATITUDE, which is outside this radius.
	 */
	static final int OFFICE_RADIUS = 200;

	private static OaServer server;

	/**
	 * Starts a single server lazily, and on every call empties its recorded work logs and photos,
	 * so each caller sees only the requests made after it.
	 */
	static OaServer server() throws IOException {
		if (server == null) {
			// Only the port of the oa.ip value is used here.
			int port = URI.create(System.getProperty("oa.ip")).getPort();
			server = new OaServer(port, String.valueOf(OFFICE_LONGITUDE), String.valueOf(OFFICE_LATITUDE),
					String.valueOf(OFFICE_RADIUS), "总部");
		}
		server.workLogs.clear();
		server.photos.clear();
		return server;
	}

	/**
	 * After this, the next server() call starts a new server, so a test that stops it must call
	 * server() again for the tests that follow.
	 */
	static void stopServer() {
		server.stop();
		server = null;
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected means a connected Wi-Fi NetworkInfo, which checkNetwork reports as 1; null
		// makes it report 0.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Gives the GPS provider a fix and the geocoder its address. */
	static void setPosition(double latitude, double longitude, String address) throws Exception {
		TorratorApplication application = (TorratorApplication) RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// The client's private field geocoder is reached by reflection, so renaming that field
		// breaks this helper.
		Field field = application.mLocationClient.getClass().getDeclaredField("geocoder");
		field.setAccessible(true);
		Address line = new Address(Locale.CHINA);
		line.setAddressLine(0, address);
		shadowOf((Geocoder) field.get(application.mLocationClient)).setFromLocation(Collections.singletonList(line));
	}

	/** What the OA page does: window.AppUtils.callSendSign(userUk, userId), which runs on the WebView's bridge thread. */
	static void callSendSign(MainActivity main, String userUk, String userId) throws Exception {
		Object bridge = shadowOf((WebView) main.findViewById(R.id.wv)).getJavascriptInterface("AppUtils");
		Method method = bridge.getClass().getMethod("callSendSign", String.class, String.class);
		method.setAccessible(true);
		// Holds an exception thrown on the bridge thread so it can be rethrown on the test thread
		// after join.
		Exception[] failure = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				method.invoke(bridge, userUk, userId);
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "JavaBridge");
		thread.start();
		thread.join();
		if (failure[0] != null)
			throw failure[0];
		// Then runs the tasks the call posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app and signs in from the page at the position; returns the sign-in screen's intent. */
	static Intent signIn(double latitude, double longitude, String address) throws Exception {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		setPosition(latitude, longitude, address);
		callSendSign(main, "uk-1", "1001");
		Intent[] started = new Intent[1];
		// The sign-in work finishes off the main thread, so the looper is pumped until an activity
		// start is recorded.
		await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Checks every 20 ms, runs pending main-thread tasks between checks, and throws
		// AssertionError once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The text of the last ToastUtils toast. */
	static String latestToast() {
		// Expects the latest toast to have a custom view that contains toast_msg.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}
}
