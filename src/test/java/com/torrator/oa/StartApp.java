/*
 * Starts the activity that the package's launch intent names, just as the launcher would, and
 * prints the application class and the activity class. It then prints the error panel's text when
 * that panel is visible, or otherwise the last URL that the WebView loaded.
 */
package com.torrator.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric as the launcher does and prints what the screen shows. Not part
 * of the test run: mvn test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// The class comes from the launch intent's component, so the printed activity is whichever
		// one the app declares as its launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("application: " + application.getClass().getName());
		System.out.println("activity: " + activity.getClass().getName());
		// A visible fl_error panel means the start failed, so its tv_error text is printed instead
		// of a URL.
		if (activity.findViewById(R.id.fl_error).getVisibility() == View.VISIBLE) {
			System.out.println("error panel: " + ((TextView) activity.findViewById(R.id.tv_error)).getText());
		} else {
			System.out.println("loaded: " + shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl());
		}
	}
}
