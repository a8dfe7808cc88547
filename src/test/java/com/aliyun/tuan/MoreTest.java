/*
 * Exercises the settings activity More, built fresh after AppHost.freshInstall for each test. Row
 * taps are checked by the intent they start and by launching that screen. Cache clearing is
 * checked by first loading one image through ImageAsyncTask into the cache directory, then seeing
 * the directory emptied. The version row is checked against both server answers, switched with
 * ShopServer.setAndroidVersion, by waiting for the dialog that follows the progress dialog.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (More): its rows, clearing the image cache and the version row. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private More more;

	@Before
	public void setUp() {
		AppHost.freshInstall();
		more = Robolectric.buildActivity(More.class).setup().get();
	}

	@Test
	public void rowsOpenTheirScreensAndShowTheVersion() {
		assertEquals("V1.0", Screens.text(more, R.id.more_version_text));
		// Each screen is launched as well as matched, so a screen that fails to start fails the
		// test.
		AppHost.launch(Screens.opens(more, R.id.more_login, Login.class));
		AppHost.launch(Screens.opens(more, R.id.shoucang, MyFav.class));
		AppHost.launch(Screens.opens(more, R.id.binging_layout, Binging.class));
		AppHost.launch(Screens.opens(more, R.id.more_help, Help.class));
		AppHost.launch(Screens.opens(more, R.id.yijianfankui, FanKui.class));
		Intent apps = Screens.opens(more, R.id.apps_tuijian, Browser.class);
		assertEquals("精彩推荐", apps.getStringExtra("param_name_title"));
		Browser browser = AppHost.launch(apps);
		WebView web = (WebView) browser.findViewById(R.id.browser_webview);
		assertEquals("http://push.partner.example/record/recommends?app=android&type=2",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void cleanCacheEmptiesTheImageCache() {
		// The cache directory that Main sets on start.
		BitmapUtil.setCacheDir(".obrovel.cn/aituan/cache");
		// A one-element array lets the anonymous callback hand the bitmap back to the test thread.
		final Bitmap[] loaded = new Bitmap[1];
		ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
			@Override
			public void imageAsyncTaskFinish(String key, Bitmap bitmap) {
				loaded[0] = bitmap;
			}
		}, "http://img.shop.example/img/deal_1001.png", "k");
		AppHost.until(() -> loaded[0] != null);
		File dir = BitmapUtil.getCacheDir();
		// At least one file must be cached before the clean, or the empty check below would show
		// nothing.
		assertTrue(dir.list().length > 0);
		more.findViewById(R.id.more_clean_cache).performClick();
		assertEquals(0, dir.list().length);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionRowSaysLatestWhenTheServerHasNoNewerVersion() {
		more.findViewById(R.id.more_version).performClick();
		AlertDialog dialog = awaitDialog();
		assertEquals("当前已是最新版本！", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void versionRowOffersTheUpdateWhenTheServerHasANewerOne() {
		// Raises the version the server reports, so the check finds a newer one and shows the
		// upgrade dialog.
		ShopServer.setAndroidVersion(2);
		more.findViewById(R.id.more_version).performClick();
		AlertDialog dialog = awaitDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		// The positive button must start a view intent whose address ends in .apk.
		Screens.click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent download = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith(".apk"));
	}

	private static AlertDialog awaitDialog() {
		// The "正在检查新版本…" ProgressDialog is an AlertDialog too; wait for the answer's dialog.
		AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Read again after the wait, which only tests the condition.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
