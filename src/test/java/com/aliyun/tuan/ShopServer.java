package com.aliyun.tuan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the stand-in shop server (stubs/shop/server.py) once per JVM, points the JVM's HTTP proxy at
 * it so every http://*.example request of the app reaches it, and stops it when the JVM exits. Its log
 * (requests, SMS codes) goes to target/shop-server.log.
 */
public class ShopServer {

	// A system property, not a static field: Robolectric may load this class once per sandbox.
	private static final String PORT_KEY = "shop.server.port";

	public static synchronized int start() {
		String known = System.getProperty(PORT_KEY);
		if (known == null) {
			try {
				ServerSocket socket = new ServerSocket(0);
				int port = socket.getLocalPort();
				socket.close();
				File dir = new File(System.getProperty("user.dir"));
				File log = new File(dir, "target/shop-server.log");
				log.getParentFile().mkdirs();
				final Process process = new ProcessBuilder("python3", "stubs/shop/server.py", String.valueOf(port))
						.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
				Runtime.getRuntime().addShutdownHook(new Thread() {
					@Override
					public void run() {
						process.destroy();
					}
				});
				long end = System.currentTimeMillis() + 15000;
				while (true) {
					try {
						get(port, "/__state");
						break;
					} catch (IOException e) {
						if (!process.isAlive() || System.currentTimeMillis() > end) {
							throw new IllegalStateException("shop server did not start, see " + log, e);
						}
						Thread.sleep(100);
					}
				}
				known = String.valueOf(port);
				System.setProperty(PORT_KEY, known);
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", known);
		System.clearProperty("http.nonProxyHosts");
		return Integer.parseInt(known);
	}

	/**
	 * The server's state: "addgroup" {gid: n}, "update_hits" {gid: {hits_type: n}}, "identity" {id: n},
	 * "reports" [usage reports with "kind"], "feedback" [..], "sms" {phone: pending code}, "weibo" [posts],
	 * "qq_weibo" [Tencent Weibo posts], "miaosha" {product_id: {phone_cord: {status, person}}},
	 * "requests" ["GET http://host/path?query", ...], "users" [..], "orders" {order_id: statustype},
	 * "sessions" n.
	 */
	public static JSONObject state() {
		return read("/__state");
	}

	/** The SMS code last sent to phone and not used yet, or null. */
	public static String smsCode(String phone) {
		return state().optJSONObject("sms").optString(phone, null);
	}

	/** Makes /at/mobile/android_version answer this version (1 = the app's own, no update offered). */
	public static void setAndroidVersion(int version) {
		read("/__state?android_version=" + version);
	}

	private static JSONObject read(String path) {
		try {
			return new JSONObject(get(start(), path));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String get(int port, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path)
				.openConnection(Proxy.NO_PROXY);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
