/*
 * Robolectric tests of the main WebView screen. At start it builds the location client, loads
 * Constant.URL3 with an AppUtils JavaScript bridge, and shows an error panel whose message depends
 * on network state and error code. Retry reloads the failed URL, links that are not http go to the
 * system, and back steps through page history before a two-press exit.
 */
package com.torrator.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup drives the activity through create, start, resume and visible, so the startup page
	 * load has already happened.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static WebView webView(MainActivity activity) {
		return (WebView) activity.findViewById(R.id.wv);
	}

	private static String errorText(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_error)).getText().toString();
	}

	/**
	 * A non-null mLocationClient shows the application built the client by the time the screen is
	 * up; fl_error being GONE means the first load raised no error.
	 */
	@Test
	public void startLoadsTheHomePageWithTheBridge() {
		MainActivity activity = start();
		TorratorApplication application = (TorratorApplication) activity.getApplication();
		assertNotNull(application.mLocationClient);
		assertEquals(Constant.URL3, shadowOf(webView(activity)).getLastLoadedUrl());
		assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("AppUtils"));
		assertEquals(View.GONE, activity.findViewById(R.id.fl_error).getVisibility());
	}

	/**
	 * With no network at launch the panel shows error_messages and nothing is loaded. Retry checks
	 * again and stays on the panel until the network returns, then loads URL3 and hides the panel;
	 * exit finishes the activity.
	 */
	@Test
	public void withoutNetworkTheErrorPanelRetriesAndExits() {
		OaTestSupport.setNetwork(false);
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_error).getVisibility());
		assertEquals(activity.getString(R.string.error_messages), errorText(activity));
		assertFalse(shadowOf(webView(activity)).getLastLoadedUrl() != null);

		activity.findViewById(R.id.bt_repeat).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_error).getVisibility());

		OaTestSupport.setNetwork(true);
		activity.findViewById(R.id.bt_repeat).performClick();
		assertEquals(Constant.URL3, shadowOf(webView(activity)).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.fl_error).getVisibility());

		activity.findViewById(R.id.bt_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Each error code selects its own string, and retry then reloads the URL that failed rather
	 * than the home page.
	 */
	@Test
	public void aFailedLoadShowsTheMessageForItsCodeAndRetriesThatUrl() {
		MainActivity activity = start();
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String failing = Constant.URL3 + "/page";

		client.onReceivedError(webView, -8, "timeout", failing);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_error).getVisibility());
		assertEquals(activity.getString(R.string.error_timeout), errorText(activity));
		client.onReceivedError(webView, -6, "connect", failing);
		assertEquals(activity.getString(R.string.error_connect), errorText(activity));
		client.onReceivedError(webView, -2, "host", failing);
		assertEquals(activity.getString(R.string.error_messages_error), errorText(activity));
		client.onReceivedError(webView, -1, "other", failing);
		assertEquals(activity.getString(R.string.error_other), errorText(activity));
		// Same code -2 as before, but with the network off the text changes, so the network check
		// comes before the code lookup.
		OaTestSupport.setNetwork(false);
		client.onReceivedError(webView, -2, "host", failing);
		assertEquals(activity.getString(R.string.error_messages), errorText(activity));

		OaTestSupport.setNetwork(true);
		activity.findViewById(R.id.bt_repeat).performClick();
		assertEquals(failing, shadowOf(webView).getLastLoadedUrl());
	}

	/**
	 * An https link stays in the WebView (false); any other scheme is claimed (true) and sent out
	 * as ACTION_VIEW with the link as its data.
	 */
	@Test
	public void aLinkThatIsNotHttpGoesToTheSystem() {
		MainActivity activity = start();
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://oa.example/next"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		// A scheme that no installed app handles.
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, starting an unresolved intent throws, so a true result means
		// the screen handles that failure itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:oa@example.com"));
	}

	/**
	 * With page history, back calls goBack once and is consumed. Without history, the first press
	 * only shows the exit_description toast and the second finishes the activity.
	 */
	@Test
	public void backGoesBackInThePageThenExitsOnASecondPress() {
		MainActivity activity = start();
		shadowOf(webView(activity)).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(webView(activity)).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.exit_description), OaTestSupport.latestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
