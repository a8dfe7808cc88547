/*
 * Checks every share path through fakes of the WeChat, QQ and Weibo SDKs and through the shop
 * server's post lists. From the detail screens it covers WeChat chat and Moments, QQ and Qzone,
 * and copying the link. Sina and Tencent Weibo go through their authorisation screens and then
 * Share, and the deal browser has its own share panel. Share-for-gold pages send their result to a
 * thridshare page once WXEntryActivity gets WeChat's answer or Weibo has posted. Each target is
 * reached by opening the panel again, and the server's post lists are counted before each share so
 * that the new post can be found.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.BrowserTest.clipboard;
import static com.aliyun.tuan.BrowserTest.follow;
import static com.aliyun.tuan.BrowserTest.webView;
import static com.aliyun.tuan.Screens.toast;
import static com.aliyun.tuan.SignInTest.redirect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.util.StatusUtil;
import com.aliyun.tuan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a deal from the detail screens and the deal browser (WeChat, QQ, Qzone, Sina and Tencent
 * Weibo through the Share screen, copy link), the pages' share-for-gold links, and WeChat's answers
 * to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The expected share text: the deal title, a space, then the item link.
	 */
	private static final String DEAL_1001 = "韩风衣橱 纯棉短袖T恤 限时特惠 http://m.shop.example/item?gid=1001";

	/**
	 * Tests append a suffix to this prefix. For example, REDIRECT +
	 * "sina&expires_in=3600&openid=w1" gives the token tok-sina, with openid w1.
	 */
	private static final String REDIRECT = "http://www.shop.example/oauth/callback?access_token=tok-";

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void detailSharesToWeChatChatAndMomentsWithTheDealsLinkTitleAndPicture() {
		// The share picture is deleted first, so its reappearance proves that this detail screen
		// wrote it.
		File picture = new File(Constant.shareingFile);
		picture.delete();
		Activity detail = DealDetailTest.open(ScrollViewContainerActivity.class, "1001");
		AppHost.until(picture::exists);

		detail.findViewById(R.id.shareButt).performClick();
		detail.findViewById(R.id.weixin_img).performClick();
		// WXAPIFactory.lastReq holds the last request sent to WeChat, read right after the tap.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://m.deals.example/item?gid=1001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("分享个优惠商品给你", req.message.title);
		assertEquals(DEAL_1001, req.message.description);
		// The thumbnail comes from the picture the screen saved, which is why the test waited for
		// the file.
		assertNotNull(req.message.thumbData);

		detail.findViewById(R.id.shareButt).performClick();
		detail.findViewById(R.id.quan_img).performClick();
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://m.deals.example/item?gid=1001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void detailSharesToQQAndQzoneAndCopiesTheLink() {
		Activity detail = DealDetailTest.open(ScrollViewContainerActivity.class, "1001");
		detail.findViewById(R.id.shareButt).performClick();
		detail.findViewById(R.id.qqweibo_img).performClick();
		assertEquals(DEAL_1001, Tencent.sharedToQQ.getString("title"));
		assertEquals("http://m.shop.example/item?gid=1001", Tencent.sharedToQQ.getString("targetUrl"));
		assertEquals("http://img.shop.example/img/deal_1001_b0.png", Tencent.sharedToQQ.getString("imageUrl"));

		detail.findViewById(R.id.shareButt).performClick();
		detail.findViewById(R.id.qq_img).performClick();
		// The Qzone share arrives asynchronously, unlike the QQ share, which is checked at once.
		AppHost.until(() -> Tencent.sharedToQzone != null);
		assertEquals(DEAL_1001, Tencent.sharedToQzone.getString("title"));
		ArrayList<String> images = Tencent.sharedToQzone.getStringArrayList("imageUrl");
		assertEquals("http://img.shop.example/img/deal_1001_b0.png", images.get(0));

		detail.findViewById(R.id.shareButt).performClick();
		detail.findViewById(R.id.copy_img).performClick();
		assertEquals("http://www.deals.example/tuan/1001", clipboard());
		assertEquals("已复制到剪切板", toast());
	}

	@Test
	public void offlineTheDetailsQQTargetSharesNothingWithoutTheDeal() throws Exception {
		// try-with-resources closes the socket straight away, leaving a port with nothing
		// listening, so the app's requests are refused.
		try (ServerSocket closed = new ServerSocket(0)) { // requests fail as on a device gone offline
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			Activity detail = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(),
					ScrollViewContainerActivity.class).putExtra(PostsDetail.PARAM_NAME_GID, "1001"));
			// Waits until the loading dialog is closed, so the failed load has finished before
			// sharing.
			AppHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());
			detail.findViewById(R.id.shareButt).performClick();
			detail.findViewById(R.id.qqweibo_img).performClick();
			// With no deal loaded, the QQ target shares nothing and the screen stays open.
			assertNull(Tencent.sharedToQQ);
			assertFalse(detail.isFinishing());
		} finally {
			// Called in finally, so it runs whether the checks above pass or fail.
			ShopServer.start();
		}
	}

	@Test
	public void sinaWeiboWithAKeptTokenGoesStraightToShareWhichPostsAndCloses() throws Exception {
		// binging_time is now in seconds and expires_in is 3600, so the cached token still has an
		// hour left and no authorisation screen is expected.
		StatusUtil.cacheWeibo(new JSONObject().put("access_token", "tok-kept").put("expires_in", "3600")
				.put("binging_time", String.valueOf(System.currentTimeMillis() / 1000)).toString());
		// The number of posts before sharing is also the index the new post will have.
		int posts = posts("weibo");
		PostsDetail detail = sharePanel();
		detail.findViewById(R.id.sina_img).performClick();
		Share share = AppHost.launch(AppHost.nextStarted(Share.class));
		assertEquals(DEAL_1001, ((EditText) share.findViewById(R.id.share_content)).getText().toString());

		share.findViewById(R.id.share).performClick();
		AppHost.until(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JSONObject post = ShopServer.state().optJSONArray("weibo").optJSONObject(posts);
		assertEquals(DEAL_1001, post.optString("text"));
		assertEquals("tok-kept", post.optString("access_token"));
	}

	@Test
	public void sinaWeiboWithoutATokenAuthorisesAtThirdWebFirst() {
		PostsDetail detail = sharePanel();
		detail.findViewById(R.id.sina_img).performClick();
		Intent authorise = AppHost.nextStarted(ThirdWeb.class);
		ThirdWeb third = AppHost.launch(authorise);
		assertFalse(third.isFinishing());
		// Loading the callback in ThirdWeb's web view must store the token and close ThirdWeb.
		redirect(third, R.id.third_webview, REDIRECT + "sina&expires_in=3600&openid=w1");
		assertTrue(third.isFinishing());
		assertTrue(StatusUtil.getWeibo().contains("tok-sina"));

		// Handing ThirdWeb's result back to the detail screen makes it start Share for Sina Weibo.
		shadowOf(detail).receiveResult(authorise, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
		assertEquals(Share.WEIBO_parameter, AppHost.nextStarted(Share.class).getIntExtra("shareTo", 0));
	}

	@Test
	public void tencentWeiboAuthorisesAtQqWebThenShareSendsThePost() {
		int posts = posts("qq_weibo");
		PostsDetail detail = sharePanel();
		detail.findViewById(R.id.qqweibo_img).performClick();
		// After QqWeb's redirect, Share starts with no result handed back, unlike the Sina flow.
		QqWeb qqWeb = AppHost.launch(AppHost.nextStarted(QqWeb.class));
		redirect(qqWeb, R.id.qw_wv, REDIRECT + "qq&expires_in=3600&openid=q1");
		assertTrue(qqWeb.isFinishing());

		Share share = AppHost.launch(AppHost.nextStarted(Share.class));
		share.findViewById(R.id.share).performClick();
		AppHost.until(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JSONObject post = ShopServer.state().optJSONArray("qq_weibo").optJSONObject(posts);
		assertEquals(DEAL_1001, post.optString("text"));
		assertEquals("q1", post.optString("openid"));
	}

	@Test
	public void dealBrowserSharePanelFromThePageSharesTheDeal() {
		File picture = new File(Constant.shareingFile);
		picture.delete();
		Browser browser = BrowserTest.openDeal();
		AppHost.until(picture::exists);
		// The page's doshare link opens the browser's share panel for gid 1005. It is followed
		// again before each target.
		follow(browser, "http://m.shop.example/shop/doshare?gid=1005");
		browser.findViewById(R.id.weixin_img).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://m.shop.example/item?gid=1005", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// Here the title and the shop item link are joined with no space, unlike DEAL_1001.
		assertEquals("韩风衣橱 碎花连衣裙 限时特惠http://m.shop.example/shop/item/1005", req.message.description);
		assertNotNull(req.message.thumbData);

		follow(browser, "http://m.shop.example/shop/doshare?gid=1005");
		browser.findViewById(R.id.qqweibo_img).performClick();
		assertEquals("http://m.shop.example/shop/item/1005", Tencent.sharedToQQ.getString("targetUrl"));
		follow(browser, "http://m.shop.example/shop/doshare?gid=1005");
		browser.findViewById(R.id.copy_img).performClick();
		assertEquals("http://www.shop.example/tuan/1005", clipboard());
	}

	@Test
	public void pageShareForGoldToMomentsIsReportedBackByWXEntryToTheThridsharePage() {
		Browser page = goldPage(Browser.class);
		// share=weixin sends con as the title and url as the link to Moments.
		follow(page, "http://www.shop.example/at/mgold/fx?share=weixin&con=签到领金币&url=http://m.groupbuy.example/f/gold/qiandao");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://m.groupbuy.example/f/gold/qiandao", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("签到领金币", req.message.title);
		assertNotNull(req.message.thumbData);

		// Error code 0 means success. The entry screen closes and starts Browser on thridshare
		// with type=weix.
		WXEntryActivity entry = weChatAnswers(WXAPIFactory.EXTRA_ERR_CODE, 0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		Browser result = AppHost.launch(AppHost.nextStarted(Browser.class));
		assertEquals("http://www.deals.example/at/mgold/thridshare?result=1&url=http://m.groupbuy.example/f/gold/qiandao&type=weix",
				webView(result).getUrl());
	}

	@Test
	public void cartBrowserPageShareForGoldIsReportedBackToo() {
		Cart_Browser page = goldPage(Cart_Browser.class);
		follow(page, "http://www.groupbuy.example/at/mgold/fx?share=weixin&con=金币&url=http://m.groupbuy.example/f/gold/mall");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		// With error code -3 the failure toast shows, and Browser is still started with the
		// thridshare URL carrying result=1.
		WXEntryActivity entry = weChatAnswers(WXAPIFactory.EXTRA_ERR_CODE, -3);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertEquals("http://www.deals.example/at/mgold/thridshare?result=1&url=http://m.groupbuy.example/f/gold/mall&type=weix",
				AppHost.nextStarted(Browser.class).getStringExtra(Browser.PARAM_NAME_URL));
	}

	@Test
	public void pageShareForGoldToWeiboAuthorisesPostsAndLoadsTheThridsharePage() {
		int posts = posts("weibo");
		Browser page = goldPage(Browser.class);
		// share=sina first authorises through ThirdWeb. Once the result is back, the page posts
		// and then loads thridshare with type=sina.
		follow(page, "http://www.shop.example/at/mgold/fx?share=sina&con=签到领金币&url=http://m.groupbuy.example/f/gold/qiandao");
		Intent authorise = AppHost.nextStarted(ThirdWeb.class);
		ThirdWeb third = AppHost.launch(authorise);
		redirect(third, R.id.third_webview, REDIRECT + "gold&expires_in=3600&openid=w2");

		shadowOf(page).receiveResult(authorise, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
		AppHost.until(() -> "http://www.shop.example/at/mgold/thridshare?result=1&url=http://m.groupbuy.example/f/gold/qiandao&type=sina"
				.equals(webView(page).getUrl()));
		assertEquals("分享成功", toast());
		JSONObject post = ShopServer.state().optJSONArray("weibo").optJSONObject(posts);
		// The post text is con followed directly by url.
		assertEquals("签到领金币http://m.groupbuy.example/f/gold/qiandao", post.optString("text"));
		assertEquals("tok-gold", post.optString("access_token"));
	}

	@Test
	public void weChatAnswersWithoutAPageShareOnlyToastAndRequestsOpenDaily() {
		// toasts[i] pairs with codes[i]: 0, -2, -4 and -3, each of which closes the entry screen.
		String[] toasts = { "分享成功", "取消分享", "认证被否决", "发送失败" };
		int[] codes = { 0, -2, -4, -3 };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = weChatAnswers(WXAPIFactory.EXTRA_ERR_CODE, codes[i]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
		// With no page share pending, none of these answers starts a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Code -5, which is not among the four above, leaves the entry screen open.
		assertFalse(weChatAnswers(WXAPIFactory.EXTRA_ERR_CODE, -5).isFinishing());

		// Request types 3 and 4 start Daily; type 1 starts nothing.
		weChatAnswers(WXAPIFactory.EXTRA_REQ_TYPE, 3);
		AppHost.nextStarted(Daily.class);
		weChatAnswers(WXAPIFactory.EXTRA_REQ_TYPE, 4);
		AppHost.nextStarted(Daily.class);
		weChatAnswers(WXAPIFactory.EXTRA_REQ_TYPE, 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** PostsDetail's share panel. */
	private static PostsDetail sharePanel() {
		PostsDetail detail = DealDetailTest.open(PostsDetail.class, "1001");
		detail.findViewById(R.id.shareButt).performClick();
		// isShown confirms that the share button actually opened the panel.
		assertTrue(detail.findViewById(R.id.share_layout).isShown());
		return detail;
	}

	/** The gold sign-in page in a browser, as Daily's 签到 opens it. */
	private static <T extends Activity> T goldPage(Class<T> cls) {
		return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra(Browser.PARAM_NAME_URL, "http://m.groupbuy.example/f/gold/qiandao?wirelessApp"));
	}

	/** WeChat hands its answer (or its request) to the app's WXEntryActivity. */
	private static WXEntryActivity weChatAnswers(String extra, int value) {
		// setup() runs create, start and resume, so whatever the activity does with the extra on
		// starting has happened by the time it is returned.
		return Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(extra, value)).setup().get();
	}

	private static int posts(String service) {
		JSONArray list = ShopServer.state().optJSONArray(service);
		// The list is absent until the first post, which counts as 0.
		return list == null ? 0 : list.length();
	}
}
