/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response as text or
 * bytes. Every public method goes through request, which attaches the stored cookies, sends an
 * optional form body, records Set-Cookie headers and reads the body. The cookie map is shared
 * across threads, and both methods that touch it are synchronized. On failure, get, post and
 * postOk return "" and getBytes returns null.
 */
package cn.obrovel.android.constant.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类作用: 同步 HTTP 请求（在后台线程调用）。所有请求共用一个 Cookie 存储。
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * 所有请求共用的 Cookie，按名字保存（不论来自哪个主机），每个请求都带上全部 Cookie，
	 * 登录后的会话因此在之后的请求里继续有效（各个 *.example 主机是同一个服务）。
	 */
	private static final Map<String, HttpCookie> COOKIES = new LinkedHashMap<String, HttpCookie>();

	/**
	 * GET 请求，参数按 UTF-8 编码拼在地址后。失败时返回 ""，从不返回 null、不抛异常。
	 * @param third 未使用（总是 null）
	 */
	public static String get(String url, Map<String, String> params, Object third) {
		try {
			// Without okOnly, an error status still returns its body, so a 500 page comes back as
			// its error content rather than "".
			return text(request("GET", appendQuery(url, params), null, false));
		} catch (Exception e) {
			Log.e(TAG, "get " + url + " " + e);
			return "";
		}
	}

	/**
	 * POST 请求，参数作为表单 (application/x-www-form-urlencoded; charset=UTF-8) 发送。
	 * 失败时返回 ""，从不返回 null、不抛异常。
	 */
	public static String post(String url, Map<String, String> params) {
		try {
			return text(request("POST", url, encode(params), false));
		} catch (Exception e) {
			Log.e(TAG, "post " + url + " " + e);
			return "";
		}
	}

	/**
	 * GET 下载，只在 2xx 时返回内容，否则返回 null。
	 */
	public static byte[] getBytes(String url) {
		try {
			return request("GET", url, null, true);
		} catch (Exception e) {
			Log.e(TAG, "getBytes " + url + " " + e);
			return null;
		}
	}

	/**
	 * POST 表单，只在 2xx 时返回内容，否则返回 ""。
	 */
	static String postOk(String url, Map<String, String> params) {
		try {
			// With okOnly, any status outside 200–299 gives a null body, which text turns into "".
			return text(request("POST", url, encode(params), true));
		} catch (Exception e) {
			Log.e(TAG, "post " + url + " " + e);
			return "";
		}
	}

	private static String text(byte[] body) throws Exception {
		return body == null ? "" : new String(body, "UTF-8");
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// String.valueOf turns a null key or value into the text "null". URLEncoder writes
				// a space as '+', so {q: "a b"} encodes to q=a+b.
				sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String appendQuery(String url, Map<String, String> params) throws Exception {
		String query = encode(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * 请求要带的 Cookie：保存的全部未过期 Cookie
	 */
	private static synchronized String cookieHeader() {
		StringBuilder cookie = new StringBuilder();
		for (HttpCookie c : COOKIES.values()) {
			// Expired cookies are skipped here but stay in the map until a response replaces or
			// removes them by name.
			if (c.hasExpired()) {
				continue;
			}
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			cookie.append(c.getName()).append('=').append(c.getValue());
		}
		return cookie.toString();
	}

	/**
	 * 保存响应里的 Cookie，替换同名的旧 Cookie；已过期的（如 Max-Age=0）删除同名 Cookie。
	 */
	private static synchronized void keepCookies(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())
					&& !"Set-Cookie2".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				try {
					for (HttpCookie c : HttpCookie.parse(value)) {
						if (c.hasExpired()) {
							// Cookies are keyed by name alone, so a cookie from one host replaces
							// a same-named one from another.
							COOKIES.remove(c.getName());
						} else {
							COOKIES.put(c.getName(), c);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "cookie " + value + " " + e);
				}
			}
		}
	}

	/**
	 * 发送请求并读取响应内容（非 2xx 时读取错误内容）。
	 * @param body POST 的表单内容，GET 时为 null
	 * @param okOnly 为 true 时非 2xx 返回 null
	 */
	private static byte[] request(String method, String url, String body, boolean okOnly)
			throws Exception {
		URL u = new URL(url.trim());
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			String cookie = cookieHeader();
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed length sends Content-Length and streams the body without the connection
				// buffering it.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Cookies are stored before the status check, so error responses can still set or
			// clear them.
			keepCookies(conn);
			// code / 100 gives the status class: 200 and 204 give 2, 304 gives 3, 404 gives 4.
			if (okOnly && code / 100 != 2) {
				return null;
			}
			// For 4xx and 5xx the body is on the error stream; when getErrorStream is null the
			// method returns null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
