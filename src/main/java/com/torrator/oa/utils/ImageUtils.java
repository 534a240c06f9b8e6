/*
 * Loads bitmaps from a URL or a local file path and downsamples them to fit a maximum size. Both
 * public loaders pass their source to toBitmap, which first decodes only the bounds, then asks
 * computeScale for a sample size and decodes a second time. getImageViewPoint supplies that
 * maximum size from an ImageView, trying in turn its measured size, its layout params, its private
 * max-size fields and the screen size. Failures return null instead of throwing.
 */
package com.torrator.oa.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {

	/**
	 * Source tags for toBitmap: TYPE_PATH decodes the path argument, and TYPE_BYTES decodes the
	 * byte array.
	 */
	private final static int TYPE_PATH = 1;
	private final static int TYPE_BYTES = 2;
	
	public static Bitmap loadBitmapFromNet(String url, Point maxSize) {
		Bitmap bit = null;
		if (url == null || url.length() == 0) {
			return bit;
		}
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// Only a response with a known positive Content-Length is decoded; a length of -1 or 0
			// falls through to return null.
			int length = conn.getContentLength();
			if (length > 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				int remaining = length;
				// Reads in 512-byte chunks, never past the declared length, and stops early if the
				// stream ends first.
				while (remaining > 0 && (readLen = is.read(temp, 0, Math.min(temp.length, remaining))) != -1) {
					bos.write(temp, 0, readLen);
					remaining -= readLen;
				}
				return toBitmap(null,bos.toByteArray(),maxSize,TYPE_BYTES);
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bit;
	}

	public static Bitmap loadBitmapFromLocal(String path,Point maxSize){
		if(!TextUtils.isEmpty(path)){
			return toBitmap(path,null,maxSize,TYPE_PATH);
		}
		return null;
	}
	
	/**
	 * 根据流或者路径转换成图片
	 * @param path
	 * @param imgDatas
	 * @param type
	 */
	private static Bitmap toBitmap(String path,byte[] imgDatas,Point maxSize,int type) {
		Bitmap b = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and allocates no pixels, so computeScale can
		// see the full image size cheaply.
		o.inJustDecodeBounds = true;
		switch (type) {
		case TYPE_PATH:
			BitmapFactory.decodeFile(path, o);
			break;
		case TYPE_BYTES:
			BitmapFactory.decodeByteArray(imgDatas, 0, imgDatas.length,o);
			break;
		default:
			break;
		}
		o.inJustDecodeBounds = false;
		o.inPurgeable = true;
		o.inInputShareable = true;
		// maxSize must not be null; a zero x or y turns off downsampling.
		o.inSampleSize = computeScale(o, maxSize.x, maxSize.y);
		switch (type) {
		case TYPE_PATH:
			try {
				FileInputStream in = new FileInputStream(new File(path));
				b = BitmapFactory.decodeStream(in, null, o);
				in.close();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_BYTES:
			try {
				b = BitmapFactory.decodeByteArray(imgDatas, 0, imgDatas.length, o);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			break;
		}
		return b;
	}

	/**
	 * Picks the smaller of the two rounded ratios, so the image may still exceed one limit.
	 * Example: a 4000x3000 image with a 1080x1920 limit gives round(3.70)=4 and round(1.56)=2, so
	 * 2 is used. An image already inside both limits keeps 1.
	 */
	private static int computeScale(BitmapFactory.Options options,int maxWidth, int maxHeight) {
		int inSampleSize = 1;
		if (maxWidth == 0 || maxHeight == 0)
			return inSampleSize;
		int width = options.outWidth;
		int height = options.outHeight;
		if (width > maxWidth || height > maxHeight) {
			int widthScale = Math.round((float) width / (float) maxWidth);
			int heightScale = Math.round((float) height / (float) maxHeight);
			inSampleSize = widthScale < heightScale ? widthScale : heightScale;
		}
		return inSampleSize;
	}
	
	public static Point getImageViewPoint(ImageView imageView){
		Point imageSize = new Point();
		DisplayMetrics displayMetrics = imageView.getContext().getResources()
				.getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// For WRAP_CONTENT the measured width is ignored. Each fallback below runs only while the
		// value is still zero or negative, and MATCH_PARENT is -1.
		int width = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
				.getWidth();
		if (width <= 0){
			width = lp.width;
		}
		if (width <= 0){
			width = getImageViewFieldValue(imageView, "mMaxWidth");
		}
		if (width <= 0){
			width = displayMetrics.widthPixels;
		}
		int height = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : imageView
				.getHeight();
		if (height <= 0)
			height = lp.height;
		if (height <= 0){
			height = getImageViewFieldValue(imageView, "mMaxHeight");
		}
		if (height <= 0){
			height = displayMetrics.heightPixels;
		}
		imageSize.x = width;
		imageSize.y = height;
		return imageSize;
	}
	
	/**
	 * Reads a private int field that ImageView declares, through reflection. It returns 0 when the
	 * field is missing or cannot be read, and when the value is not above 0 and below
	 * Integer.MAX_VALUE.
	 */
	private static int getImageViewFieldValue(Object object, String fieldName){
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer)field.get(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
				Log.e("TAG", value+"");
			}
		} catch (Exception e) {
		}
		return value;
	}
}
