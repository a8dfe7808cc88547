package com.aliyun.tuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests and the start: the shop server stand-in, a fresh install, and
 * Android's work of starting the activities that the app asks for while the main looper runs.
 */
public class AppHost {

	/** The app's data directory, where StatusUtil and util.Cache keep their files; Android provides it. */
	private static final File DATA_DIR = new File("/data/data/com.aliyun.tuan");

	/**
	 * The shop server stand-in (offering no newer version), an empty data directory, nobody signed in (at the
	 * app or the server), no screen tracked, and the statics that tests read back (the app's, the SDK
	 * stand-ins') as a new process has them.
	 */
	public static void freshInstall() {
		ShopServer.start();
		delete(DATA_DIR);
		DATA_DIR.mkdirs();
		MZApplictation.user = null;
		BaseActivity.activityMap.clear();
		Main.isFirstRun = false;
		Browser.isWeiXin = false;
		Browser.returl = "";
		Browser.isSuccess = "1";
		ThirdWeb.weibo_result = false;
		ThirdWeb.qq_result = false;
		QqWeb.oAuth = null;
		QqWeb.onLoginCompleteListener = null;
		WeiboUtil.OAUTH_TOKEN = null;
		WXAPIFactory.lastReq = null;
		Tencent.sharedToQQ = null;
		Tencent.sharedToQzone = null;
		WPA.lastUin = null;
		ShopServer.setAndroidVersion(1);
		HttpUtil.get("http://m.shop.example/f/mobile/logout", null, null);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Runs the main looper in steps of 100 ms of its clock until the condition holds; fails after 15 s. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the app asked to start, waiting for it. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity that the app asked to start, which must be one of this class. */
	public static Intent nextStarted(Class<?> cls) {
		Intent next = nextStarted();
		if (!cls.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getName() + " to start, not " + next);
		}
		return next;
	}

	/** Starts the activity that the intent names, as Android would. */
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return (T) Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
