/*
 * Stand-in for the app's HTTP API server (the server behind common/QUrl, which cannot be had here).
 * A small working replacement, started in-process by the tests and the start: it keeps its state in
 * memory, loaded from the seed data file stubs/server/seed.json, and serves the JSON API under
 * mobile/api/*.php, the version check at ?Appversion, plain HTML pages and placeholder pictures.
 * Endpoints live in the *Api classes beside this one, each registering its scripts by name.
 */
package com.priverix.dream.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class DreamServer {

	/** One endpoint: returns a JSONObject (sent as JSON), a String (sent as HTML) or a byte[] (a file). */
	public interface Api {
		Object handle(Request r) throws Exception;
	}

	/** What a request carries: form fields (body and query), uploaded files, the signed-in user. */
	public static class Request {
		public String path;
		public final Map<String, String> fields = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public JSONObject user;

		public String get(String key) {
			return fields.containsKey(key) ? fields.get(key) : "";
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public static final int PAGE_SIZE = 10;

	private HttpServer http;
	public final String base;
	public final JSONObject db;
	/**
	 * "api/mallad" for mobile/api/mallad.php, "tiaokuan" for mobile/tiaokuan.php, "Appversion", ...;
	 * "api/talent:list" serves mobile/api/talent.php only for the request field type=list.
	 */
	final Map<String, Api> apis = new HashMap<String, Api>();
	/** token -> uid of the signed-in users. */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** The SMS codes made, by purpose ("register", "findpassword", ...) and phone; also printed to the log. */
	final Map<String, String> codes = new java.util.concurrent.ConcurrentHashMap<String, String>();
	/** What each request asked, in order ("api/login" ...), for a look at what the app sent. */
	public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<String>());

	public DreamServer(String base) throws IOException, JSONException {
		this.base = base.endsWith("/") ? base : base + "/";
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		db = new JSONObject(seed.replace("{base}", this.base));
		HomeApi.register(this);
		DreamApi.register(this);
		CommunityApi.register(this);
		AccountApi.register(this);
		PayApi.register(this);
		ProfileApi.register(this);
		MoneyApi.register(this);
		MessageApi.register(this);
		TalentApi.register(this);
	}

	/** Starts a server at the address that the app reads from the system property dream.url. */
	public static DreamServer start() throws Exception {
		DreamServer s = new DreamServer(System.getProperty("dream.url", "http://127.0.0.1:18080/"));
		s.listen();
		return s;
	}

	public void listen() throws IOException {
		URI uri = URI.create(base);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public void add(String name, Api api) {
		apis.put(name, api);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type;
		int code = 200;
		try {
			Request r = parse(ex);
			String q = ex.getRequestURI().getRawQuery();
			String key = r.path.startsWith("mobile/") ? r.path.substring(7).replaceAll("\\.php$", "") : r.path;
			if (key.isEmpty() && q != null && q.startsWith("Appversion")) {
				key = "Appversion";
			}
			synchronized (this) {
				log.add(key);
				Api api = apis.get(key + ":" + r.get("type"));
				if (api == null) {
					api = apis.get(key);
				}
				if (api == null && key.startsWith("pic/")) {
					api = HomeApi.PICTURE;
				}
				Object o = api == null ? null : api.handle(r);
				if (o == null) {
					code = 404;
					o = "<html><body>404</body></html>";
				}
				if (o instanceof byte[]) {
					out = (byte[]) o;
					type = key.endsWith(".png") ? "image/png" : "application/octet-stream";
				} else {
					out = o.toString().getBytes(StandardCharsets.UTF_8);
					type = o instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Request parse(HttpExchange ex) throws IOException, JSONException {
		Request r = new Request();
		r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9));
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		String uid = ex.getRequestHeaders().getFirst("uid");
		String token = ex.getRequestHeaders().getFirst("token");
		if (uid != null && token != null && uid.equals(tokens.get(token))) {
			r.user = user(uid);
		}
		return r;
	}

	/** k=v&k=v; values may be percent-encoded or raw. */
	private static void form(Request r, String s) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty() || pair.equals("Appversion")) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				// a raw value with a lone '%' stays as it came
			}
			r.fields.put(k, v);
		}
	}

	private static void multipart(Request r, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!m.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				String name = m.group(1);
				while (r.files.containsKey(name)) {
					name += "+";
				}
				r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				r.fields.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** The SMS code last made for this purpose and phone, as the server's log shows it. */
	public String smsCode(String purpose, String phone) {
		return codes.get(purpose + phone);
	}

	// ---- shared state helpers ----

	public JSONObject user(String uid) throws JSONException {
		return find(db.getJSONArray("users"), "uid", uid);
	}

	/** The first object of the array whose key holds this value, or null. */
	public static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (JSONObject o : list(a)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** Whether the array of strings (follows, likes, ...) holds this one. */
	public static boolean has(JSONArray a, String value) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** A plain HTML page with a title and a text. */
	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + body + "</p></body></html>";
	}

	/** Keeps the signed-in user's uploaded file of this field and serves it at a new URL, which it returns; null without either. */
	String keep(Request r, String field) throws JSONException {
		final byte[] picture = r.files.get(field);
		if (r.user == null || picture == null || picture.length == 0) {
			return null;
		}
		String key = "pic/up/" + r.user.getString("uid") + "_" + log.size() + ".jpg";
		add(key, new Api() {
			@Override
			public Object handle(Request q) {
				return picture;
			}
		});
		return base + key;
	}

	/** A reply {status, info}. */
	public static JSONObject status(int status, String info) throws JSONException {
		return new JSONObject().put("status", status).put("info", info);
	}

	/** Page p (from 1) of a list, PAGE_SIZE a page. */
	public static JSONArray page(List<JSONObject> all, int p) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(p, 1) - 1) * PAGE_SIZE; i < all.size() && out.length() < PAGE_SIZE; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	public static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** A solid square PNG of the given colour: the placeholder for every picture the server hands out. */
	public static byte[] png(int rgb, int size) {
		try {
			byte[] raw = new byte[size * (size * 3 + 1)];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					int o = y * (size * 3 + 1) + 1 + x * 3;
					raw[o] = (byte) (rgb >> 16);
					raw[o + 1] = (byte) (rgb >> 8);
					raw[o + 2] = (byte) rgb;
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
			ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
			chunk(png, "IHDR", ihdr.array());
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
