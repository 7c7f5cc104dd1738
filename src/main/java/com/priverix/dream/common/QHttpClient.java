/*
 * Sends POST requests on a small shared thread pool and hands the results back to the main thread.
 * Both entry points read the identity headers from the Session on the caller's thread. A pool task
 * then builds the body, configures the connection in open, writes it through send and reads the
 * reply in read. Any exception on the way, including a non-2xx status, becomes a null result,
 * which deliver turns into onFailure. Otherwise deliver tries to parse a JSONObject and then calls
 * onSuccess.
 */
package com.priverix.dream.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priverix.dream.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：后台线程发送 POST，结果回到主线程。
 * 登录用户的 uid、token 作为 HTTP 头随每个请求发送。
 */
public class QHttpClient {
	/**
	 * Timeouts are in milliseconds: 10 s to connect and 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	/** 请求线程池：最多 4 个后台线程，空闲 30 秒后退出 */
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	static {
		// Core and maximum size are both 4 and the queue is unbounded, so at most four requests
		// run at once and the rest wait. This call lets even the core threads exit after 30 idle
		// seconds.
		sExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * 请求回调，在主线程执行。
	 * onSuccess 的参数：返回内容是 JSON 对象时为 JSONObject，否则为返回的字符串。
	 */
	public interface ConnectionHandler {
		void onSuccess(Object object);

		void onFailure();
	}

	/**
	 * POST 请求
	 *
	 * @param context 上下文
	 * @param url 地址
	 * @param body 已拼好的参数 k=v&k=v，原样发送
	 * @param handler 回调
	 */
	public static void PostConnection(Context context, final String url, String body, final ConnectionHandler handler) {
		// Headers and body bytes are prepared before the task is queued, so the background thread
		// touches neither the Context nor the Session. A null body is sent as zero bytes.
		final Map<String, String> headers = getMap(Session.get(context));
		final byte[] data = (body == null ? "" : body).getBytes(java.nio.charset.Charset.forName(CHARSET));
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					deliver(handler, send(url, headers, "application/x-www-form-urlencoded; charset=UTF-8", data));
				} catch (Exception e) {
					// Connection errors, I/O errors and bad HTTP statuses all end here and reach
					// the handler as onFailure.
					Utils.E("PostConnection " + url + " : " + e);
					deliver(handler, null);
				}
			}
		});
	}

	/**
	 * 上传文件（multipart/form-data）
	 *
	 * @param context 上下文
	 * @param url 地址
	 * @param files 本地文件路径，每个文件都以 fileField 为字段名上传
	 * @param params 普通参数
	 * @param fileField 文件字段名
	 * @param handler 回调
	 */
	public static void uploadHeaderFile(Context context, final String url, ArrayList<String> files,
			HashMap<String, String> params, final String fileField, final ConnectionHandler handler) {
		final Map<String, String> headers = getMap(Session.get(context));
		// The file list and params are copied now, so later changes by the caller cannot alter a
		// request still waiting in the queue.
		final ArrayList<String> fileList = files == null ? new ArrayList<String>() : new ArrayList<String>(files);
		final HashMap<String, String> paramMap = params == null ? new HashMap<String, String>()
				: new HashMap<String, String>(params);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A random boundary built from a UUID makes a clash with file or parameter
					// content very unlikely.
					String boundary = "----QHttpClient" + UUID.randomUUID().toString().replace("-", "");
					byte[] data = multipart(boundary, paramMap, fileList, fileField);
					deliver(handler, send(url, headers, "multipart/form-data; boundary=" + boundary, data));
				} catch (Exception e) {
					Utils.E("uploadHeaderFile " + url + " : " + e);
					deliver(handler, null);
				}
			}
		});
	}

	/**
	 * 登录用户的身份头（uid、token），未登录时为空；WebView 加载页面时同样带上
	 */
	public static Map<String, String> getMap(Session session) {
		Map<String, String> map = new HashMap<String, String>();
		// Nothing is added when not logged in, and each header is added only if its value is
		// non-null, so the map may hold neither header, one or both.
		if (session != null && session.isLogin()) {
			if (session.getUid() != null) {
				map.put("uid", session.getUid());
			}
			if (session.getToken() != null) {
				map.put("token", session.getToken());
			}
		}
		return map;
	}

	/** 发送一个 POST 并读取返回内容（在后台线程调用） */
	private static String send(String url, Map<String, String> headers, String contentType, byte[] data)
			throws IOException {
		HttpURLConnection conn = open(url, headers);
		try {
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length streaming sends the known byte count as Content-Length and writes the
			// body without the connection keeping another copy.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();
			return read(conn);
		} finally {
			// disconnect in finally releases the connection even when writing or reading throws.
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
		return conn;
	}

	/** 读取返回内容；非 2xx 视为失败 */
	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// A non-2xx status is thrown as an exception, so the caller's catch reports it as a
		// failure, the same as a network error.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		// The reply is always decoded as UTF-8, whatever charset the server declares.
		return new String(bos.toByteArray(), CHARSET);
	}

	private static byte[] multipart(String boundary, HashMap<String, String> params, ArrayList<String> files,
			String fileField) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			StringBuilder sb = new StringBuilder();
			// Each parameter becomes a text part: a boundary line, a disposition with the name,
			// the content type, a blank line, then the value and CRLF. A null value is sent as an
			// empty string.
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n");
			sb.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			sb.append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
			bos.write(sb.toString().getBytes(CHARSET));
		}
		for (String path : files) {
			File file = new File(path);
			// The part type is guessed from the file name's extension, falling back to
			// application/octet-stream. Every file uses the same field name.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"")
					.append(file.getName()).append("\"\r\n");
			sb.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
			bos.write(sb.toString().getBytes(CHARSET));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			bos.write("\r\n".getBytes(CHARSET));
		}
		// The closing boundary ends with an extra "--", which marks the end of the multipart body.
		bos.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return bos.toByteArray();
	}

	/** 把结果交给主线程：result 为 null 表示失败 */
	private static void deliver(final ConnectionHandler handler, final String result) {
		if (handler == null) {
			return;
		}
		// Posting to a main-looper Handler means the callbacks always run on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					handler.onFailure();
					return;
				}
				Object object = result;
				try {
					// A reply that parses as a JSON object is passed on as a JSONObject. Anything
					// else, including a JSON array, stays a String.
					object = new JSONObject(result);
				} catch (JSONException e) {
					// 不是 JSON 对象（如 HTML 页面），原样交给回调
				}
				handler.onSuccess(object);
			}
		});
	}
}
