package com.torrator.oa.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.torrator.oa.Constant;

import java.io.File;

public class CameraUtils {

	/**
	 * 启动摄像头
	 * 
	 * @param savePath
	 *            拍照图片的保存路径
	 */
	public static void startCamera(Activity activity, String savePath) {
		// When this check fails, the camera is not started and no message is shown.
		if (FileUtils.CheckSDExist()) {
			File desFile = new File(savePath);
			if (!desFile.exists()) {
				if (!desFile.mkdirs()) {
					Toast.makeText(activity, "SD卡不存在或存储空间不足", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			Uri mImageCaptureUri = Uri.fromFile(desFile);
			// 输出图片路径
			clearOutput(mImageCaptureUri);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("return-data", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			// The result comes back to the activity's onActivityResult with request code
			// REQUEST_TAKE_PHOTO, so callers must check for that code.
			activity.startActivityForResult(intent, Constant.REQUEST_TAKE_PHOTO);
		}

	}

	/**
	 * Deletes whatever exists at the output path; returns false if nothing was there or the delete
	 * failed.
	 */
	private static boolean clearOutput(Uri output) {
		File file = new File(output.getPath());
		return file.exists() && file.delete();
	}

}
