/*
 * Stand-in for the company's OA server, which cannot be had here: the home page with the sign-in
 * button, the office position, the work log and the photo upload, on the JDK's own HTTP server,
 * bound to 127.0.0.1. It keeps and prints what it receives.
 *
 * java stubs/server/oaserver/OaServer.java PORT JINGDU WEIDU PLACE_ERROR WORK_PLACE
 */
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OaServer {

	/** The work logs received, each as its form fields. */
	public final List<Map<String, String>> workLogs = Collections.synchronizedList(new ArrayList<>());
	/** The photos received, by the name the server gave them. */
	public final Map<String, byte[]> photos = Collections.synchronizedMap(new LinkedHashMap<>());

	/** The office position it answers with, as JSON. */
	public volatile String officePosition;

	private final HttpServer server;

	public OaServer(int port, String jingdu, String weidu, String placeError, String workPlace) throws IOException {
		officePosition = "{\"jingdu\":\"" + jingdu + "\",\"weidu\":\"" + weidu + "\",\"placeError\":\"" + placeError
				+ "\",\"workPlace\":\"" + json(workPlace) + "\"}";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::home);
		server.createContext("/ajax/workset/checkWorkSet.action", ex -> answer(ex, "application/json", officePosition));
		server.createContext("/ajax/worklog/saveWorkLog.action", this::saveWorkLog);
		server.createContext("/ajax/worklog/uploadPhoto.action", this::uploadPhoto);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new OaServer(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
		System.out.println("OA server on http://127.0.0.1:" + args[0] + " with the office at " + args[1] + ", "
				+ args[2] + " (radius " + args[3] + " m, " + args[4] + ")");
	}

	public void stop() {
		server.stop(0);
	}

	private void home(HttpExchange ex) throws IOException {
		answer(ex, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>OA</title></head>"
				+ "<body><h1>移动办公</h1>"
				+ "<p>userUk <input id=\"uk\" value=\"uk-1\"> userId <input id=\"uid\" value=\"1\"></p>"
				+ "<button onclick=\"window.AppUtils.callSendSign(document.getElementById('uk').value,"
				+ " document.getElementById('uid').value)\">签到</button></body></html>");
	}

	private void saveWorkLog(HttpExchange ex) throws IOException {
		Map<String, String> log = new LinkedHashMap<>();
		for (String pair : new String(body(ex), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				log.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		workLogs.add(log);
		System.out.println("work log: " + log);
		String userId = log.get("userId");
		if (userId == null || userId.isEmpty() || "null".equals(userId)) {
			answer(ex, "application/json", "{\"status\":\"n\",\"info\":\"缺少userId，签到未保存\"}");
			return;
		}
		answer(ex, "application/json", "{\"status\":\"y\",\"info\":\"" + json(log.get("userName")) + "签到成功\"}");
	}

	/** Keeps the file part of a multipart/form-data request. */
	private void uploadPhoto(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(body(ex), StandardCharsets.ISO_8859_1);
		for (String part : body.split(boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("filename=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd)
				continue;
			String fileName = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
			byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String photoName = (photos.size() + 1) + "_" + fileName;
			photos.put(photoName, data);
			System.out.println("photo: " + photoName + " (" + data.length + " bytes)");
			answer(ex, "application/json", "{\"photoUrl\":\"/upload/" + photoName + "\",\"photoName\":\"" + photoName + "\"}");
			return;
		}
		answer(ex, "application/json", "");
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void answer(HttpExchange ex, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String json(String text) {
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
