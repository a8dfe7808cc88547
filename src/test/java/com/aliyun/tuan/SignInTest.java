/*
 * Drives the sign-in screens under Robolectric against the shop server that ShopServer starts and
 * proxies, each test starting from AppHost.freshInstall. A test clicks views by id, types into
 * fields, takes each intent an activity starts from AppHost.nextStarted and launches it, then
 * hands results back with shadowOf(...).receiveResult, as Android would deliver them. Third-party
 * flows are completed by redirect, which gives the provider's callback URL to the web view's
 * client. Outcomes are read from MZApplictation.user, the tokens StatusUtil keeps and the requests
 * the server recorded.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.click;
import static com.aliyun.tuan.Screens.requests;
import static com.aliyun.tuan.Screens.text;
import static com.aliyun.tuan.Screens.toast;
import static com.aliyun.tuan.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.util.StatusUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in (LoginFragmentActivity, Login from More), third-party sign-in and binding. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Tests append the token, expires_in and openid; the URL is never fetched, because redirect
	 * hands it straight to the web view client, which must claim it.
	 */
	private static final String REDIRECT = "http://www.shop.example/oauth/callback?access_token=";

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void cartAsksToSignInAWrongPasswordStaysTheRightOneOpensTheCart() {
		PrivateActivity main = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		click(main, R.id.shopping_daily);
		// The intent is kept because receiveResult later needs it to match the request that main
		// made.
		Intent asked = AppHost.nextStarted();
		LoginFragmentActivity login = AppHost.launch(asked);

		type(login, R.id.login_username, "demo");
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_submit);
		// 654321 is refused and 123456 accepted by the server, so the first attempt must leave the
		// screen open and nobody signed in.
		AppHost.until(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(MZApplictation.user);

		type(login, R.id.login_password, "123456");
		click(login, R.id.login_submit);
		AppHost.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("10001", MZApplictation.user.getUid());

		// Returning RESULT_OK for the sign-in request is what makes main open the cart in
		// Browser02 with the cart URL and title as extras.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
		Intent cart = AppHost.nextStarted(Browser02.class);
		assertEquals(Constant.cartUrl, cart.getStringExtra("param_name_url"));
		assertEquals("购物车", cart.getStringExtra("param_name_title"));
		// Signed in, the cart opens at once.
		click(main, R.id.shopping_daily);
		AppHost.nextStarted(Browser02.class);
	}

	@Test
	public void loginFromMoreSignsInAndCloses() {
		Login login = openLoginFromMore();
		Screens.signInDemo(login);
		assertEquals("demo", MZApplictation.user.getUsername());
	}

	@Test
	public void weiboOnLoginKeepsTheTokenSignsInAtTheShopAndCloses() {
		Login login = openLoginFromMore();
		click(login, R.id.login_weibo);
		Intent asked = AppHost.nextStarted();
		ThirdWeb web = AppHost.launch(asked);
		// The openid carries through: sina7001 gives the username ending in 7001 and appears in
		// the thirdlogin request with the token.
		redirect(web, R.id.third_webview, REDIRECT + "wbtoken1&expires_in=86400&openid=sina7001");
		assertTrue(StatusUtil.getWeibo().contains("wbtoken1"));
		AppHost.until(web::isFinishing);

		assertEquals(Login.THIRD_RESULT_CODE_SUCCESS, shadowOf(web).getResultCode());
		assertEquals("微博用户7001", MZApplictation.user.getUsername());
		assertTrue(requests().contains("thirdlogin?type=sina&openid=sina7001&access_token=wbtoken1"));
		// Only the success code from ThirdWeb closes Login; the user was already set by then.
		shadowOf(login).receiveResult(asked, Login.THIRD_RESULT_CODE_SUCCESS, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqOnTheSignInScreenReturnsSignedIn() {
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		click(login, R.id.login_qq);
		Intent asked = AppHost.nextStarted();
		ThirdWeb web = AppHost.launch(asked);
		redirect(web, R.id.third_webview, REDIRECT + "qqtoken1&expires_in=7776000&openid=qq8002");
		assertTrue(StatusUtil.getQQ().contains("qq8002"));
		AppHost.until(web::isFinishing);

		assertEquals("QQ用户8002", MZApplictation.user.getUsername());
		// The web screen's own code is passed on, and LoginFragmentActivity turns it into
		// RESULT_OK for whoever opened it.
		shadowOf(login).receiveResult(asked, shadowOf(web).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void bindingShowsEachAccountBindsThroughTheProvidersAndUnbinds() {
		More more = Robolectric.buildActivity(More.class).setup().get();
		click(more, R.id.binging_layout);
		Binging binging = AppHost.launch(AppHost.nextStarted());
		assertEquals("未绑定", text(binging, R.id.weibo_name));
		assertEquals("未绑定", text(binging, R.id.qqweibo_name));

		click(binging, R.id.setting_weibo_next);
		Intent asked = AppHost.nextStarted();
		ThirdWeb web = AppHost.launch(asked);
		redirect(web, R.id.third_webview, REDIRECT + "wbtoken2&expires_in=86400&openid=sina7002");
		// Binding finishes the web screen at once, without waiting as sign-in does, since no shop
		// request is involved.
		assertTrue(web.isFinishing());
		shadowOf(binging).receiveResult(asked, shadowOf(web).getResultCode(), null);
		assertEquals("已绑定", text(binging, R.id.weibo_name));
		assertEquals("绑定成功", toast());

		click(binging, R.id.setting_qqweibo_next);
		QqWeb qqWeb = AppHost.launch(AppHost.nextStarted());
		redirect(qqWeb, R.id.qw_wv, REDIRECT + "twtoken3&expires_in=604800&openid=tw9003");
		assertTrue(qqWeb.isFinishing());
		// The stored value is everything after the '?' of the callback URL, e.g. REDIRECT plus
		// "twtoken3&…" gives "access_token=twtoken3&expires_in=604800&openid=tw9003".
		assertEquals("access_token=twtoken3&expires_in=604800&openid=tw9003", StatusUtil.getQQWeibo());
		// No result is delivered to Binging here, yet its label already shows the account bound.
		assertEquals("已绑定", text(binging, R.id.qqweibo_name));

		click(binging, R.id.setting_weibo_relieve);
		// Unbinding one account brings its bind button back and leaves the other binding as it
		// was.
		assertEquals("未绑定", text(binging, R.id.weibo_name));
		assertEquals(View.VISIBLE, binging.findViewById(R.id.setting_weibo_next).getVisibility());
		assertEquals("已绑定", text(binging, R.id.qqweibo_name));
	}

	private static Login openLoginFromMore() {
		More more = Robolectric.buildActivity(More.class).setup().get();
		click(more, R.id.more_login);
		return AppHost.launch(AppHost.nextStarted());
	}

	/** The provider's answer, as the sign-in page would send the web view to it. */
	static void redirect(Activity activity, int webViewId, String url) {
		WebView webView = (WebView) activity.findViewById(webViewId);
		// The client must return true, i.e. take the callback over instead of letting the web view
		// load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}
}
