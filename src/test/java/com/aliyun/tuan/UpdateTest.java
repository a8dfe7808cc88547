package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.tuan.activity.GuideActivity;
import com.aliyun.tuan.util.UpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A newer version at the start, the 软件升级 dialog and the download of UpdateService. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final String APK_URL = "http://www.shop.example/apk/aituan-1.0.apk";

	@Before
	public void setUp() {
		AppHost.freshInstall();
		ShopServer.setAndroidVersion(2);
	}

	private static AlertDialog upgradeDialog() {
		StartTest.launchMain();
		AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 修复已知问题\n2. 优化浏览体验", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void updateDownloadsTheApkShowsProgressOpensTheInstallerAndEnters() throws Exception {
		Screens.click(upgradeDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(APK_URL, service.getStringExtra("apkUrl"));
		AppHost.nextStarted(GuideActivity.class);

		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertEquals("PK\u0003\u0004stand-in apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1));

		Context context = RuntimeEnvironment.getApplication();
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		View content = shown.contentView.apply(context, new FrameLayout(context));
		assertEquals("100%", Screens.text(content, R.id.notificationPercent));
		assertEquals("乐购 下载完成", Screens.text(content, R.id.notificationTitle));
	}

	@Test
	public void cancelEntersWithoutDownloading() {
		Screens.click(upgradeDialog(), DialogInterface.BUTTON_NEGATIVE);
		AppHost.nextStarted(GuideActivity.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
