/*
 * Checks leaving the app. exit presses BACK on the tabs screen and confirms the dialog, after
 * which every open screen must be finishing. foreground sets what ActivityManager reports, so the
 * tests can tell moving behind another app from changing screens inside the app. StartTest report
 * counts are read before acting, and each wait compares against those baselines.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.aliyun.tuan.activity.PrivateActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** BACK on the tabs screen closes the app; leaving and coming back are reported. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	private static ActivityController<PrivateActivity> openTabs() {
		return Robolectric.buildActivity(PrivateActivity.class).setup();
	}

	/** Whether Android counts the app's process as in the foreground. */
	private static void foreground(boolean yes) {
		Context app = RuntimeEnvironment.getApplication();
		// A single process entry for this package and pid. Only its importance changes between
		// foreground and cached.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), null);
		info.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	private static void exit(PrivateActivity tabs) {
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The dialog's title is checked before pressing the positive button, so a BACK that closed
		// at once without asking fails here.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出乐购?", shadowOf(dialog).getTitle().toString());
		Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void backAsksThenClosesEveryScreenAndReportsStop() {
		int stops = StartTest.reports("stop").size();
		PrivateActivity tabs = openTabs().get();
		Help help = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Help.class));
		exit(tabs);
		assertTrue(help.isFinishing());
		assertTrue(tabs.isFinishing());
		// Both the Help screen launched over the tabs and the tabs themselves close, and
		// BaseActivity.activityMap is left empty.
		assertTrue(BaseActivity.activityMap.isEmpty());
		AppHost.until(() -> StartTest.reports("stop").size() == stops + 1);
	}

	@Test
	public void leavingReportsBackAndReturningFrontAlsoAfterAnExit() {
		// Exiting first shows that back and front are still reported after an exit in the same
		// process.
		exit(openTabs().get());
		int back = StartTest.reports("back").size();
		int front = StartTest.reports("front").size();
		ActivityController<PrivateActivity> tabs = openTabs();

		// Another screen of the app over the tabs is no leaving.
		foreground(true);
		// A full pause, stop, restart and resume cycle while the process counts as foreground. The
		// final assert checks that it added no back report.
		tabs.pause().stop().restart().resume();
		foreground(false);
		tabs.pause().stop();
		AppHost.until(() -> StartTest.reports("back").size() == back + 1);
		foreground(true);
		tabs.restart().resume();
		AppHost.until(() -> StartTest.reports("front").size() == front + 1);
		assertEquals(back + 1, StartTest.reports("back").size());
	}
}
