/*
 * Checks the push side of the app in two parts. Starting Main must write the registration and
 * topic results into Main.logList. Opening a push message is simulated by a broadcast that carries
 * its content; a URL opens Browser and a deal id opens ScrollViewContainerActivity. When signed
 * in, the URL is wrapped in a synclogin link that signs the web page in.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.EncryptUtil;

import com.aliyun.tuan.entity.User;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration and topic results, and opened push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	private static boolean logged(String prefix) {
		// Lines are matched by prefix because the regId and the message content vary.
		for (String line : Main.logList) {
			if (line.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registrationAndTopicResultsReachTheLog() {
		StartTest.launchMain();
		// Waits for all three lines, since registration and the two topic results arrive
		// separately.
		AppHost.until(() -> logged("注册推送成功，regId：") && logged("取消订阅主题 aituan 成功")
				&& logged("订阅主题 aituan2 成功"));
	}

	/** The push stand-in's broadcast for a push message the user opened. */
	private static Intent open(String content) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast within this app's own receivers.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_CONTENT, content));
		// Idling the main looper runs the receiver before the log and the started screen are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("收到推送消息：" + content));
		return AppHost.nextStarted();
	}

	@Test
	public void pushMessageOpensItsUrlInBrowserAndItsProductInTheDetail() {
		String url = "http://m.shop.example/f/promo/summer";
		Intent next = open(url);
		assertEquals(Browser.class.getName(), next.getComponent().getClassName());
		Browser browser = AppHost.launch(next);
		WebView web = (WebView) browser.findViewById(R.id.browser_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// A plain deal id instead of a URL opens the deal detail instead of the browser.
		next = open("1001");
		assertEquals(ScrollViewContainerActivity.class.getName(), next.getComponent().getClassName());
		ScrollViewContainerActivity detail = AppHost.launch(next);
		TextView title = (TextView) detail.findViewById(R.id.detail_title);
		AppHost.until(() -> "韩风衣橱 纯棉短袖T恤 限时特惠".equals(title.getText().toString()));
	}

	@Test
	public void pushMessageOpenedWhileSignedInOpensItsPageSignedIn() {
		User user = Screens.signInDemo();
		String url = "http://m.shop.example/f/promo/summer";
		Browser browser = AppHost.launch(open(url));
		WebView web = (WebView) browser.findViewById(R.id.browser_webview);
		// The code is the md5 of uid + ":" + usersecretcode, and the target URL is appended
		// unescaped after &url=.
		assertEquals("http://m.shop.example/f/mobile/synclogin?uid=10001&code="
				+ EncryptUtil.md5(user.getUid() + ":" + user.getUsersecretcode()) + "&url=" + url,
				shadowOf(web).getLastLoadedUrl());
	}
}
