/*
 * Robolectric tests of the sign-in attachment screen, reached through a real sign-in from outside
 * the office. Photos come from a simulated camera result; each grid cell's flag shows whether its
 * upload finished, and the server's records show the photos and the work log sent on submit. The
 * tests also cover an empty description, the map screen, actions held during an upload, the
 * four-photo limit, a stopped server and back in delete mode.
 */
package com.torrator.oa;

import static com.torrator.oa.OaTestSupport.await;
import static com.torrator.oa.OaTestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.torrator.oa.widget.baidu.LocationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import oaserver.OaServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendSignsAttachmentActivityTest {

	private static final String ADDRESS = "北京市东城区东四十条";

	private OaServer server;
	private SendSignsAttachmentActivity activity;
	private GridView grid;

	/** The device's media provider, which the camera intent's file is scanned with: it answers the file itself. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method name, call turns its arg, a file path, into a file Uri under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs before every test: storage is mounted, the media provider is registered, and a sign-in
	 * at 39.93, 116.404 returns the intent that opens the screen. server() is called again only to
	 * keep the instance, and in doing so it clears what the sign-in recorded.
	 */
	@Before
	public void outsideTheOffice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent intent = OaTestSupport.signIn(39.93, 116.404, ADDRESS);
		server = OaTestSupport.server();
		activity = Robolectric.buildActivity(SendSignsAttachmentActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.gv_image);
	}

	/** Taps the add cell and answers as the camera does; the photo is then scaled and its upload started. */
	private void takePhoto() throws Exception {
		// getCount() - 1 is the add cell, because with n photos the grid holds n + 1 cells.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).clearNextStartedActivities();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen chooses the output file; the test writes the photo there, as the camera
		// would.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(output.getPath());
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		int count = grid.getAdapter().getCount();
		Field field = SendSignsAttachmentActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(activity);
		// The shot is scaled on a thread of its own, which cannot queue its message while the main queue is held.
		synchronized (Looper.getMainLooper().getQueue()) {
			shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
			// Message 1000 is not queued yet, so the result is still being processed after
			// receiveResult returns.
			assertFalse(handler.hasMessages(1000));
		}
		// Tasks run one at a time and stop as soon as a new cell appears, before later work such
		// as the upload reply.
		while (grid.getAdapter().getCount() == count)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/**
	 * Builds a fresh row view without a convertView, so it reflects the adapter's current data
	 * rather than the grid's drawn cells.
	 */
	private View cell(int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private boolean uploaded(int position) {
		return cell(position).findViewById(R.id.tv_flag).getVisibility() == View.VISIBLE;
	}

	/**
	 * Calls the long-click listener directly at position 0 to enter delete mode.
	 */
	private void longPress() {
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
	}

	private void submit(String description) {
		((EditText) activity.findViewById(R.id.et_desc)).setText(description);
		activity.findViewById(R.id.tv_submit).performClick();
	}

	/**
	 * Two photos are taken and the first is deleted while the second uploads. The server keeps
	 * both uploads, but the work log carries only the remaining photo, along with isvert 1, the
	 * description and userUk as userId. The final toast names userId 1001, and the images
	 * directory ends up empty.
	 */
	@Test
	public void photosAreUploadedAndTheRemainingOneIsSentWithTheSignIn() throws Exception {
		assertEquals("地点：" + ADDRESS, ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
		takePhoto();
		await(() -> uploaded(0));
		takePhoto();
		// The first photo is deleted while the second one is still uploading.
		longPress();
		cell(0).findViewById(R.id.iv_delete).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		await(() -> uploaded(0));
		// Deleting in the app does not remove the first upload from the server.
		assertEquals(2, server.photos.size());

		submit("拜访客户");
		await(() -> server.workLogs.size() == 1);
		Map<String, String> log = server.workLogs.get(0);
		assertEquals("1", log.get("isvert"));
		assertEquals("拜访客户", log.get("workDescript"));
		assertEquals("uk-1", log.get("userId"));
		JSONArray photos = new JSONArray(log.get("photoEntity"));
		assertEquals(1, photos.length());
		assertEquals(server.photos.keySet().toArray()[1], photos.getJSONObject(0).getString("photoName"));
		await(() -> "1001签到成功".equals(latestToast()));
		assertEquals(0, new File(Constant.IMAGES_DIRECTORY).listFiles().length);
	}

	/**
	 * An empty description only shows the send_signs_description toast; the 300 ms wait and idle
	 * give any request time to reach the server before the test checks that none did.
	 */
	@Test
	public void aSignInWithoutDescriptionIsRefused() throws Exception {
		submit("");
		assertEquals(activity.getString(R.string.send_signs_description), latestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.workLogs.isEmpty());
	}

	/**
	 * The address line opens the map centred on the signed-in position with a marker there, and
	 * the map's back finishes it; without intent extras the map centres on the Constant defaults.
	 */
	@Test
	public void theAddressLineOpensTheMapAtThePosition() {
		activity.findViewById(R.id.tv_address).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mv_baidu);
		MapStatus status = mapView.getMap().getMapStatus();
		assertEquals(39.93, status.target.latitude, 1e-9);
		assertEquals(116.404, status.target.longitude, 1e-9);
		assertEquals(39.93, ((MarkerOptions) mapView.getMap().getOverlays().get(0)).getPosition().latitude, 1e-9);
		map.back(null);
		assertTrue(map.isFinishing());

		LocationActivity defaultMap = Robolectric.buildActivity(LocationActivity.class).setup().get();
		status = ((MapView) defaultMap.findViewById(R.id.mv_baidu)).getMap().getMapStatus();
		assertEquals(Constant.BAIDU_LATITUDE_DEFAULT, status.target.latitude, 1e-9);
		assertEquals(Constant.BAIDU_LONGITUDE_DEFAULT, status.target.longitude, 1e-9);
	}

	/**
	 * While the only photo is uploading, the map, the delete and the submit are each refused with
	 * a toast and start nothing; once the upload ends, still no work log has been sent.
	 */
	@Test
	public void aPendingUploadHoldsTheMapTheSubmitAndItsDeletion() throws Exception {
		takePhoto();
		assertFalse(uploaded(0));
		activity.findViewById(R.id.tv_address).performClick();
		assertEquals(activity.getString(R.string.send_signs_msg_wait), latestToast());
		longPress();
		cell(0).findViewById(R.id.iv_delete).performClick();
		assertEquals(activity.getString(R.string.send_signs_delete_fail), latestToast());
		submit("外出");
		assertEquals(activity.getString(R.string.send_signs_uploading), latestToast());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
		await(() -> uploaded(0));
		assertTrue(server.workLogs.isEmpty());
	}

	/**
	 * Four photos reach the limit; the add cell, now at position 4, only shows the limit toast and
	 * starts no camera.
	 */
	@Test
	public void aFifthPhotoIsRefused() throws Exception {
		for (int i = 0; i < 4; i++)
			takePhoto();
		grid.performItemClick(null, 4, 0);
		assertEquals("最多只能加载4张哦", latestToast());
		assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);
	}

	/**
	 * With the server stopped, the failed upload removes its photo, leaving just the add cell, and
	 * submit reports send_signs_fail. The closing server() call starts a new server for later
	 * tests.
	 */
	@Test
	public void aFailedUploadDropsThePhotoAndAFailedSignInSaysSo() throws Exception {
		OaTestSupport.stopServer();
		takePhoto();
		String uploadFail = activity.getString(R.string.send_signs_upload_fail);
		await(() -> uploadFail.equals(latestToast()));
		assertEquals(1, grid.getAdapter().getCount());

		submit("外出");
		String fail = activity.getString(R.string.send_signs_fail);
		await(() -> fail.equals(latestToast()));
		OaTestSupport.server();
	}

	/**
	 * Back with delete buttons shown only hides them and is consumed; the layout back handler
	 * behaves the same way, so a second call is needed to finish.
	 */
	@Test
	public void backLeavesDeleteModeBeforeItCloses() {
		longPress();
		assertTrue(activity.isShowDeletedBt);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isShowDeletedBt);
		assertFalse(activity.isFinishing());
		longPress();
		activity.back(null);
		assertFalse(activity.isFinishing());
		activity.back(null);
		assertTrue(activity.isFinishing());
	}
}
