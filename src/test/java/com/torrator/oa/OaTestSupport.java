package com.torrator.oa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

import org.robolectric.shadows.ShadowToast;

/** The OA server stand-in at the address the build gives (oa.ip), and waiting for the main thread. */
final class OaTestSupport {

	/** The office the stand-in answers with, and its radius in metres. */
	static final double OFFICE_LATITUDE = 39.915, OFFICE_LONGITUDE = 116.404;
	static final int OFFICE_RADIUS = 200;

	private static OaServer server;

	static OaServer server() throws IOException {
		if (server == null) {
			int port = URI.create(System.getProperty("oa.ip")).getPort();
			server = new OaServer(port, String.valueOf(OFFICE_LONGITUDE), String.valueOf(OFFICE_LATITUDE),
					String.valueOf(OFFICE_RADIUS), "总部");
		}
		server.workLogs.clear();
		server.photos.clear();
		return server;
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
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
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}
}
