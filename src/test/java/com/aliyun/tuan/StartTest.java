/*
 * Launches the app from its launcher intent and checks what each start leads to: on a first run
 * the guide and an "initial" usage report, on a later run the tabs screen and a "run" report, and
 * without a network a dialog that closes the app or sends the user to settings. The shop server is
 * started once per JVM and keeps its state across tests, so reports are counted before a launch
 * and compared as increases. The network is taken away by clearing the active NetworkInfo on the
 * shadow ConnectivityManager, and given back by restoring the saved one.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aliyun.tuan.activity.GuideActivity;
import com.aliyun.tuan.activity.PrivateActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start from the launcher, first and later runs, and the start without a network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The usage reports of this kind that the collector accepted (its md5 check passed). */
	static List<JSONObject> reports(String kind) {
		// Reports come from the server's state in the order it received them, so the report at the
		// old count is the one this launch added.
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = ShopServer.state().optJSONArray("reports");
		for (int i = 0; i < all.length(); i++) {
			if (kind.equals(all.optJSONObject(i).optString("kind"))) {
				list.add(all.optJSONObject(i));
			}
		}
		return list;
	}

	static Main launchMain() {
		// The intent the launcher would use, so the start goes through the app's declared entry
		// activity, which the tests expect to be Main.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.aliyun.tuan");
		return AppHost.launch(launcher);
	}

	@Test
	public void firstRunReportsInitialAndOpensGuideLaterRunsReportRunAndOpenTabs() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id set here comes back as the report's uid.
		shadowOf(phone).setDeviceId("860000000000011");
		int initial = reports("initial").size();
		int run = reports("run").size();

		long start = SystemClock.uptimeMillis();
		Main main = launchMain();
		AppHost.nextStarted(GuideActivity.class);
		// The guide opens only after at least 800 ms of uptime, measured across the launch and the
		// wait for the next activity.
		assertTrue(SystemClock.uptimeMillis() - start >= 800);
		assertTrue(main.isFinishing());
		AppHost.until(() -> reports("initial").size() == initial + 1);
		JSONObject report = reports("initial").get(initial);
		assertEquals("aituan", report.optString("source"));
		assertEquals("860000000000011", report.optString("uid"));
		assertEquals("2", report.optString("type"));
		assertEquals("1.0", report.optString("version"));

		// The second launch finds the first run recorded, so it opens the tabs, sends a "run"
		// report and no second "initial" one.
		launchMain();
		AppHost.nextStarted(PrivateActivity.class);
		AppHost.until(() -> reports("run").size() == run + 1);
		assertEquals("aituan", reports("run").get(run).optString("source"));
		assertEquals(initial + 1, reports("initial").size());
	}

	/**
	 * Set in setUp after freshInstall, before any test takes the network away.
	 */
	private ConnectivityManager connectivity;

	/** Takes the network away; returns it to give back. */
	private NetworkInfo offline() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network the app sees itself offline at the start.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		return info;
	}

	@Test
	public void noNetworkNoClosesTheApp() {
		offline();
		Main main = launchMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		Screens.click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
		// Nothing opens afterwards: the app stays closed.
		long end = SystemClock.uptimeMillis() + 3000;
		AppHost.until(() -> SystemClock.uptimeMillis() > end);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noNetworkYesOpensSettingsAndOnReturnTheVersionCheckLeadsOn() {
		NetworkInfo network = offline();
		Main main = launchMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The settings request is taken from the activity so its intent can be given back to
		// receiveResult below.
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SETTINGS, AppHost.nextStarted().getAction());

		// The network returns before the result arrives, because the app checks it again on the
		// way back from settings.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
		AppHost.nextStarted(GuideActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void returningFromSettingsStillOfflineQuits() {
		offline();
		Main main = launchMain();
		Screens.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		// Still offline on return, the app shows a toast and finishes.
		shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals("网络设置出错，将退出。", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
