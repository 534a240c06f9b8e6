/*
 * Sends POST requests and hands back their replies. post writes a URL-encoded form on a new thread
 * and reports to an IResponseListener on the main looper: an IOException gives type 0, an empty
 * reply gives -1, text that is not a JSON object gives -2, and anything else goes to onSuccess.
 * postImg writes a multipart body of text fields plus one file and returns the raw reply on the
 * calling thread. Both use open for setup and read for the reply.
 */
package com.torrator.oa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torrator.oa.widget.imagesUpload.ImageFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类：请求在子线程中执行，结果回调在主线程
 */
public class HttpUtils {

	/**
	 * Used for both connecting and reading, in milliseconds, so a stalled server fails a request
	 * after 15 s at either stage.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Each part begins with two dashes plus this value, and the body ends with it followed by two
	 * more dashes; it must not appear inside any part's content.
	 */
	private static final String BOUNDARY = "----TorratorOaBoundary";

	public interface IResponseListener {
		void onSuccess(JSONObject jsonObject);

		/**
		 * @param type -1：服务器返回为空；-2：返回的内容不是json；0：请求失败
		 */
		void onFail(JSONObject jsonObject, int type);
	}

	/**
	 * 检查网络：0表示没有网络，1表示wifi，2表示其他网络
	 */
	public static int checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as 0.
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 以表单方式提交参数
	 */
	public static void post(final String url, final Map<String, String> params, final IResponseListener listener) {
		// Bound to the main looper so listener callbacks run on the UI thread whichever thread
		// called post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Pairs are joined with '&', so {a=1, b=x y} becomes a=1&b=x+y, in the
						// map's iteration order.
						if (body.length() > 0)
							body.append('&');
						body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
					}
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// getInputStream throws on an HTTP error status, so error replies also end up
					// as onFail type 0.
					result = read(conn);
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFail(null, 0);
						}
					});
					return;
				}
				final String response = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(response)) {
							listener.onFail(null, -1);
							return;
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e) {
							listener.onFail(null, -2);
							return;
						}
						listener.onSuccess(jsonObject);
					}
				});
			}
		}).start();
	}

	/**
	 * 不带参数的请求
	 */
	public static void postThread(String url, IResponseListener listener) {
		post(url, new HashMap<String, String>(), listener);
	}

	/**
	 * 以multipart/form-data上传图片，返回服务器的响应内容；需在子线程中调用
	 */
	public static String postImg(String url, Map<String, String> params, ImageFile imageFile) throws IOException {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each text field is one part: the delimiter line, a Content-Disposition with the
			// field name, a blank line, then the value and CRLF. Keys and values are written
			// without escaping.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// The file part's header takes the field name, file name and content type from imageFile;
		// the file's bytes follow unchanged.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + imageFile.getFormName()
				+ "\"; filename=\"" + imageFile.getName() + "\"\r\nContent-Type: " + imageFile.getContentType()
				+ "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(imageFile.getFile());
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The leading CRLF ends the file content, and the trailing dashes close the body.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		// Every request is a POST with output enabled, so the caller must write the body before
		// read.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		// The whole reply is held in memory and decoded as UTF-8 whatever charset the server
		// declares.
		return bytes.toString("UTF-8");
	}
}
