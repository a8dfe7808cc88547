/*
 * Checks that the gold-gift tab loads its page plainly when signed out and through the synclogin
 * address when signed in. The sign-in may happen before a refresh or through the page's own login
 * link. The address loaded is read from the WebView shadow. The server's answer to it is fetched
 * with HttpUtil, and its title confirms the page it leads to.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.click;
import static com.aliyun.tuan.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.obrovel.android.constant.utils.HttpUtil;

import com.aliyun.tuan.activity.PrivateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gold-gift tab (CollectFragment, tab 2). */
@RunWith(RobolectricTestRunner.class)
public class GoldGiftTest {

	private static final String GOLD_GIFT = "http://m.groupbuy.example/f/gold/gold_gift?wirelessApp";

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void signedInThePageOpensThroughSyncloginAlsoOnRefreshAfterASignInElsewhere() {
		PrivateActivity main = Screens.tab(2);
		WebView page = shown(main, R.id.gift_browser_webview);
		Screens.signInDemo();
		click(main, R.id.right_img);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://m.groupbuy.example/f/mobile/synclogin?uid=10001&code="));
		assertTrue(url.endsWith("&url=" + GOLD_GIFT));
		// The server takes the code and sends the page on.
		assertEquals("m.groupbuy.example/f/gold/gold_gift", title(HttpUtil.get(url, null, null)));

		// Opening tab 2 again must keep the signed-in address rather than fall back to the plain
		// page.
		WebView opened = shown(Screens.tab(2), R.id.gift_browser_webview);
		assertEquals(url, shadowOf(opened).getLastLoadedUrl());
	}

	@Test
	public void signedOutItsLoginLinkSignsInAndThePageLoadsSignedIn() {
		PrivateActivity main = Screens.tab(2);
		WebView page = shown(main, R.id.gift_browser_webview);
		assertEquals(GOLD_GIFT, shadowOf(page).getLastLoadedUrl());

		// Calls the page's WebViewClient directly, as a tap on its login link would; the app must
		// answer by starting the login screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://m.groupbuy.example/f/member/login?url=" + GOLD_GIFT);
		Intent asked = AppHost.nextStarted();
		LoginFragmentActivity login = AppHost.launch(asked);
		Screens.signInDemo(login);
		// Hands the login result back to the main activity, after which the page is expected to
		// reload signed in.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);

		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://m.groupbuy.example/f/mobile/synclogin?uid=10001&code="));
		assertEquals("m.groupbuy.example/f/gold/gold_gift", title(HttpUtil.get(url, null, null)));
	}

	private static String title(String html) {
		// Keeps only the text between the title tags. The (?s) flag lets .* span line breaks, and
		// a page without a title comes back unchanged.
		return html.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
	}
}
