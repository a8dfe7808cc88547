/*
 * Exercises the in-app browser activities under Robolectric, each test starting from
 * AppHost.freshInstall. No page loads for real: follow hands a URL to the web view's own
 * WebViewClient and runs the main looper, so a test sees what the app decides for each link,
 * whether that is a started activity, a toast, a panel, or letting the view load it. Started
 * activities are read one at a time from the application's queue and launched when their screens
 * matter. Signed-in URLs are checked against the synclogin wrapper that syncCode builds, and
 * downloads go through the web view's DownloadListener against the local server.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obrovel.android.constant.utils.EncryptUtil;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.entity.User;
import com.aliyun.tuan.util.Cache;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.wpa.WPA;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app browsers: Browser on a 优选 (product_type 1) deal and on plain pages, the links their
 * pages follow, Cart_Browser on the cart pages, Browser02, Qiandao_Brower, and page downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void dealFromCategoryListLoadsBuyPageSignedInCountsViewAndChatsWithSeller() throws Exception {
		// Signed in before the list opens, so the deal page's URL comes wrapped in synclogin.
		User user = Screens.signInDemo();
		// A baseline of views for deal 1005 of type 1, so the later wait checks for exactly one
		// more.
		int hits = DealDetailTest.hits("1005", "1");
		Activity home = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		// The icons get their listeners only once the header is built from the server's answer; a
		// click before then would start nothing.
		AppHost.until(() -> home.findViewById(R.id.dress_icon).hasOnClickListeners());
		home.findViewById(R.id.dress_icon).performClick();
		Browser browser = tapTile(AppHost.launch(AppHost.nextStarted(RelatedProductsActivity.class)), "碎花连衣裙");

		// Signed in, the deal page loads over https through synclogin, with the target url left
		// unencoded and followed by &hidden.
		assertEquals("https://m.shop.example/f/mobile/synclogin?uid=10001&code=" + syncCode(user)
				+ "&url=http://m.shop.example/shop/item/1005?wirelessApp&hidden", webView(browser).getUrl());
		// The view is counted asynchronously, so the test waits for the counter rather than
		// reading it once.
		AppHost.until(() -> DealDetailTest.hits("1005", "1") == hits + 1);
		// The seller's QQ arrives with getsellerinfo; until then the chat has no one to talk to.
		AppHost.until(() -> {
			browser.findViewById(R.id.youxuan_wangwang).performClick();
			return "800001".equals(WPA.lastUin);
		});
	}

	@Test
	public void addToCartAndBuyNowSignInFirstThenOpenCartBrowserOnTheDeal() throws Exception {
		Browser browser = openDeal();
		// Signed out, both buttons start the login screen; each intent is taken before the next
		// click so the queue stays in step.
		browser.findViewById(R.id.add_cart).performClick();
		AppHost.nextStarted(LoginFragmentActivity.class);
		browser.findViewById(R.id.youxuan_buy_new).performClick();
		AppHost.nextStarted(LoginFragmentActivity.class);

		User user = Screens.signInDemo();
		// Once signed in, both buttons open Cart_Browser through http synclogin, with the target
		// url appended as it is.
		String sync = "http://m.shop.example/f/mobile/synclogin?uid=10001&code="
				+ syncCode(user) + "&url=";
		browser.findViewById(R.id.youxuan_buy_new).performClick();
		assertEquals(sync + "http://m.shop.example/buy/1005?wirelessApp",
				AppHost.nextStarted(Cart_Browser.class).getStringExtra(Browser.PARAM_NAME_URL));
		browser.findViewById(R.id.add_cart).performClick();
		Cart_Browser cart = AppHost.launch(AppHost.nextStarted(Cart_Browser.class));
		// Add to cart differs from buy now only by the addtocart=1 parameter before wirelessApp.
		assertEquals(sync + "http://m.shop.example/buy/1005?addtocart=1&wirelessApp", webView(cart).getUrl());
		assertEquals("购物车", Screens.text(cart, R.id.youxuan_top_title));
	}

	@Test
	public void favouriteButtonAddsTheDealAndThePageAddfavLinkRemovesIt() {
		Browser browser = openDeal();
		browser.findViewById(R.id.webview_shoucang_btn).performClick();
		assertEquals("收藏成功", Screens.toast());
		// isNotFav false means the deal is now stored among the favourites in Cache.
		assertFalse(Cache.isNotFav("1005"));
		assertEquals("1005", Cache.getFav().get(0).getProduct_group_id());

		// For a deal already stored, the page's addfav link removes it again and shows the
		// matching toast.
		follow(browser, "http://m.shop.example/shop/addfav?gid=1005");
		assertEquals("取消收藏成功", Screens.toast());
		assertTrue(Cache.isNotFav("1005"));
	}

	@Test
	public void dealPageLinksCopyAnswerOpenSettingsDiallerCategoryAndSharePanel() {
		Browser browser = openDeal();
		// The answer in zhaodaan is copied to the clipboard, yet follow returns false, so the
		// client leaves the link to the web view.
		assertFalse(follow(browser, "http://m.shop.example/f/gold/answer?zhaodaan=B"));
		assertEquals("B", clipboard());
		View message = browser.findViewById(R.id.browser_show_message);
		// idleFor moves the looper's clock forward: the message shows within 8 seconds and is gone
		// 13 seconds after the link.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(View.VISIBLE, message.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, message.getVisibility());

		// Each link below starts at most one activity, and each test step takes it before
		// following the next link.
		follow(browser, "http://m.shop.example/f/member/center?fav&setting");
		AppHost.nextStarted(More.class);
		follow(browser, "http://m.shop.example/about?phonelink");
		Intent dial = AppHost.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phonelink link becomes a dial intent for the number, not a page load.
		assertEquals("tel:01000000000", dial.getDataString());
		// The trailing number of a category link becomes cid, with c set to all.
		follow(browser, "http://m.shop.example/category/13");
		Intent category = AppHost.nextStarted(RelatedProductsActivity.class);
		assertEquals("13", category.getStringExtra("cid"));
		assertEquals("all", category.getStringExtra("c"));
		// On the deal page, doshare opens the browser's own share panel and starts no activity.
		follow(browser, "http://m.shop.example/shop/doshare?gid=1005");
		assertEquals(View.VISIBLE, browser.findViewById(R.id.share_layout).getVisibility());

		follow(browser, "http://m.shop.example/shop/item/1006");
		// A plain item link on a deal page starts nothing; the empty queue also proves that every
		// earlier intent was taken.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void itemLinksOpenTheDetailOnlyInMatchPagesAndAdPages() {
		// A page whose url holds the match path treats item?gid links as deal links.
		Browser match = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra(Browser.PARAM_NAME_URL, "http://m.shop.example/at/phone/match?wirelessApp"));
		follow(match, "http://m.shop.example/item?gid=1003");
		assertEquals("1003", AppHost.nextStarted(ScrollViewContainerActivity.class)
				.getStringExtra(ScrollViewContainerActivity.PARAM_NAME_GID));
		// This browser sets no download listener on its web view.
		assertNull(shadowOf(webView(match)).getDownloadListener());

		// The banner's page (AdImage: an ad with a url and no gid).
		Browser ad = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra("guanggao", "guanggao").putExtra(Browser.PARAM_NAME_URL, "http://m.shop.example/topic/brand")
				.putExtra(Browser.PARAM_NAME_TITLE, "品牌特卖"));
		// With the guanggao extra, a link carrying gid opens the deal detail too.
		follow(ad, "http://m.shop.example/topic/brand/deal?gid=1002");
		assertEquals("1002", AppHost.nextStarted(ScrollViewContainerActivity.class)
				.getStringExtra(ScrollViewContainerActivity.PARAM_NAME_GID));

		// Without the match path or the guanggao extra, neither link starts anything.
		Browser plain = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra(Browser.PARAM_NAME_URL, "http://m.shop.example/topic/brand"));
		follow(plain, "http://m.shop.example/item?gid=1003");
		follow(plain, "http://m.shop.example/topic/brand/deal?gid=1002");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pageBrowserGoesBackForwardRefreshesAndCloses() {
		// Settings' 精彩推荐 opens this page in Browser with its bottom bar.
		Browser browser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra(Browser.PARAM_NAME_URL, "http://push.partner.example/record/recommends?app=android&type=2")
				.putExtra(Browser.PARAM_NAME_TITLE, "精彩推荐"));
		WebView web = webView(browser);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.bottom_bar).getVisibility());
		// The page's link is followed: the client lets the web view load it, and both pages are in its history.
		assertFalse(follow(browser, "http://push.partner.example/app/2"));
		// The history is filled through the shadow, current page first and the followed link
		// second, so back and forward have somewhere to go.
		shadowOf(web).pushEntryToHistory(web.getUrl());
		shadowOf(web).pushEntryToHistory("http://push.partner.example/app/2");

		browser.findViewById(R.id.buy_webview_previous_btn).performClick();
		assertEquals("http://push.partner.example/record/recommends?app=android&type=2", web.getUrl());
		browser.findViewById(R.id.buy_webview_previous_btn).performClick();
		// At the first entry, previous shows a toast instead of moving; next does the same at the
		// last entry.
		assertEquals("这已经是第一页", ShadowToast.getTextOfLatestToast());
		browser.findViewById(R.id.buy_webview_next_btn).performClick();
		assertEquals("http://push.partner.example/app/2", web.getUrl());
		browser.findViewById(R.id.buy_webview_next_btn).performClick();
		assertEquals("这已经是最后一页", ShadowToast.getTextOfLatestToast());
		browser.findViewById(R.id.buy_webview_refresh_btn).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The back key goes back in history while there is a previous page, so the activity keeps
		// running.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://push.partner.example/record/recommends?app=android&type=2", web.getUrl());
		assertFalse(browser.isFinishing());
		// Only the close button finishes the browser here.
		browser.findViewById(R.id.webview_back_btn).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void cartBrowserHidesItsBarsOnConfirmOrderAndClosesWhenAddedToCart() throws Exception {
		Screens.signInDemo();
		Browser browser = openDeal();
		browser.findViewById(R.id.add_cart).performClick();
		Cart_Browser cart = AppHost.launch(AppHost.nextStarted(Cart_Browser.class));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_view).getVisibility());

		// On confirm_order the cart page hides both bars but stays open.
		follow(cart, "http://m.groupbuy.example/confirm_order?cart_id=7");
		assertEquals(View.GONE, cart.findViewById(R.id.cart_view).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.bottom_bar).getVisibility());
		assertFalse(cart.isFinishing());
		// addcartsuc shows its toast and closes the cart browser.
		follow(cart, "http://m.groupbuy.example/addcartsuc?gid=1005");
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void cartOfTheDealBrowserOpensInBrowser02UnderItsTitle() throws Exception {
		User user = Screens.signInDemo();
		Browser browser = openDeal();
		browser.findViewById(R.id.youxuan_shopping_detail).performClick();
		Browser02 cart = AppHost.launch(AppHost.nextStarted(Browser02.class));
		assertEquals("购物车", Screens.text(cart, R.id.browser_title22));
		// Browser02 percent-encodes the target inside synclogin, unlike Cart_Browser, which
		// appends it raw.
		assertEquals("http://m.shop.example/f/mobile/synclogin?uid=10001&code="
				+ syncCode(user)
				+ "&url=http%3A%2F%2Fm.shop.example%2Fcart%3FwirelessApp", webView(cart).getUrl());
		cart.findViewById(R.id.refresh_button).performClick();
		assertEquals(1, shadowOf(webView(cart)).getReloadInvocations());
		cart.findViewById(R.id.browser_back).performClick();
		assertTrue(cart.isFinishing());
	}

	@Test
	public void browser02CarriesTheLoginOnlyToTheShopsOwnPages() throws Exception {
		String order = "http://m.groupbuy.example/order_detail?id=5001";
		// Signed out, an order page loads as it is.
		assertEquals(order, webView(browser02(order)).getUrl());
		User user = Screens.signInDemo();
		String wrapped = webView(browser02(order)).getUrl();
		assertEquals("http://m.groupbuy.example/f/mobile/synclogin?uid=10001&code="
				+ syncCode(user) + "&url=" + Uri.encode(order), wrapped);
		// A URL that already goes through synclogin is not wrapped a second time.
		assertEquals(wrapped, webView(browser02(wrapped)).getUrl());
		String taobao = "http://h5.m.taobao.com/awp/mtb/mtb.htm";
		// A page on another site loads without the login.
		assertEquals(taobao, webView(browser02(taobao)).getUrl());
	}

	@Test
	public void zeroPriceTileOpensQiandaoBrowerWhichSharesItsPageToWeChat() {
		Activity home = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		AppHost.until(() -> home.findViewById(R.id.zero_duobao).hasOnClickListeners());
		home.findViewById(R.id.zero_duobao).performClick();
		Qiandao_Brower page = AppHost.launch(AppHost.nextStarted(Qiandao_Brower.class));
		assertEquals("0元夺宝", Screens.text(page, R.id.qiandao_title));
		// The page loads with ?wirelessApp appended, while the shared link below keeps the bare
		// url.
		assertEquals("http://m.groupbuy.example/f/gold/duobao?wirelessApp", webView(page).getUrl());

		page.findViewById(R.id.qiandao_top_refresh_btn).performClick();
		assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
		page.findViewById(R.id.shareButt).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.share_layout).getVisibility());
		// The circle button closes the panel and sends a timeline request; WXAPIFactory.lastReq
		// keeps the last one, and freshInstall clears it.
		page.findViewById(R.id.quan_img).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.share_layout).getVisibility());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://m.groupbuy.example/f/gold/duobao", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("0元夺宝", req.message.title);
		assertEquals("每天0元抽好礼", req.message.description);
		// Sharing closed the panel, so it is opened again before the chat button sends to a
		// session.
		page.findViewById(R.id.shareButt).performClick();
		page.findViewById(R.id.weixin_img).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		page.findViewById(R.id.qiandao_top_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageDownloadIsFetchedSavedOnExternalStorageAndOpenedWithItsViewer() throws Exception {
		// The download is only saved to mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File saved = new File(Environment.getExternalStorageDirectory(), "aituan-1.2.apk");
		// Removes any earlier copy, so the later read proves that this run wrote the file.
		saved.delete();
		Browser browser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra(Browser.PARAM_NAME_URL, "http://push.partner.example/record/recommends?app=android&type=2"));
		// The page offers the file at the stand-in's own address (httpclient takes no JVM proxy).
		shadowOf(webView(browser)).getDownloadListener().onDownloadStart(
				"http://127.0.0.1:" + ShopServer.start() + "/apps/aituan-1.2.apk", "", "", "", 0);
		// After saving, the app asks to view the file as an Android package.
		Intent view = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());
		assertEquals("application/vnd.android.package-archive", view.getType());
		// APK files are ZIP archives, which begin with PK; ISO-8859-1 maps each byte to one
		// character.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("PK"));
	}

	@Test
	public void downloadNameLeadingOutsideExternalStorageIsRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file beside the external storage directory, where a name climbing one level up would
		// land.
		File outside = new File(Environment.getExternalStorageDirectory().getParentFile(), "evil.apk");
		Browser browser = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra(Browser.PARAM_NAME_URL, "http://push.partner.example/record/recommends?app=android&type=2"));
		shadowOf(webView(browser)).getDownloadListener().onDownloadStart(
				"http://127.0.0.1:" + ShopServer.start() + "/apps/..%2Fevil.apk", "", "", "", 0);
		// The refused download ends in the connection-error toast.
		AppHost.until(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(outside.exists());
		// The server was never asked for the climbing path, and no viewer was started.
		assertFalse(Screens.requests().contains("evil.apk"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void shareLinkOnPagesWithoutTheSharePanelLeavesThemOpen() throws Exception {
		Browser page = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser.class)
				.putExtra(Browser.PARAM_NAME_URL, "http://push.partner.example/record/recommends?app=android&type=2")
				.putExtra(Browser.PARAM_NAME_TITLE, "精彩推荐"));
		// A page without the share panel stays open on a doshare link.
		follow(page, "http://m.shop.example/shop/doshare?gid=1002");
		assertFalse(page.isFinishing());

		Screens.signInDemo();
		openDeal().findViewById(R.id.add_cart).performClick();
		Cart_Browser cart = AppHost.launch(AppHost.nextStarted(Cart_Browser.class));
		// Cart_Browser likewise stays open and starts nothing for doshare.
		follow(cart, "http://m.shop.example/shop/doshare?gid=1005");
		assertFalse(cart.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cartPageDownloadThatTheStorageRefusesShowsTheErrorAndOpensNothing() throws Exception {
		Screens.signInDemo();
		openDeal().findViewById(R.id.add_cart).performClick();
		Cart_Browser cart = AppHost.launch(AppHost.nextStarted(Cart_Browser.class));
		// Mounted storage where no file can be made (its directory lies under a plain file).
		File plain = File.createTempFile("storage", null);
		plain.deleteOnExit();
		// The storage directory lies under a plain file, so no directory or file can be created
		// there.
		ShadowEnvironment.setExternalStorageDirectory(new File(plain, "sdcard").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(webView(cart)).getDownloadListener().onDownloadStart(
				"http://127.0.0.1:" + ShopServer.start() + "/apps/aituan-1.2.apk", "", "", "", 0);
		Intent[] opened = new Intent[1];
		// Stops on either a toast or a started activity, so a viewer opened by mistake is caught
		// rather than timing out.
		AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null
				|| (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNull(opened[0]);
		assertEquals("连接错误！请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers (those not private serve other tests too) ----

	private static Browser02 browser02(String url) {
		// Every Browser02 opened here carries the same order title; only the url varies.
		return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Browser02.class)
				.putExtra(Browser.PARAM_NAME_URL, url).putExtra(Browser.PARAM_NAME_TITLE, "订单详情"));
	}

	/** The deal browser of 1005 as its tile in the 裙子 category list opens it. */
	static Browser openDeal() {
		// Opens the 裙子 list directly with c=qunzi, skipping the home screen.
		return tapTile(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), RelatedProductsActivity.class)
				.putExtra("c", "qunzi")), "碎花连衣裙");
	}

	private static Browser tapTile(Activity list, String title) {
		final View[] tile = new View[1];
		// Waits for the title to show, since the list fills from the server's answer.
		AppHost.until(() -> (tile[0] = Screens.findText(list, title)) != null);
		View view = tile[0];
		// The title is a text inside the tile; the climb stops at the first ancestor with a click
		// listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return AppHost.launch(AppHost.nextStarted(Browser.class));
	}

	/** The page follows a link: the app's client decides; true means the app kept the link. */
	static boolean follow(Activity activity, String url) {
		WebView web = webView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calls the client directly, as the web view would when its page follows a link.
		boolean kept = client.shouldOverrideUrlLoading(web, url);
		// Runs the work the client posted, such as toasts and activity starts, before the test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return kept;
	}

	/** The code that carries the user's login over to a page (synclogin). */
	private static String syncCode(User user) {
		// The MD5 of the uid and the secret code joined by a colon; for uid 10001 that is the MD5
		// of "10001:" followed by the secret.
		return EncryptUtil.md5(user.getUid() + ":" + user.getUsersecretcode());
	}

	static WebView webView(Activity activity) {
		// Every browser activity here keeps its web view under this one id, so the helpers work
		// for all of them.
		return (WebView) activity.findViewById(R.id.browser_webview);
	}

	static String clipboard() {
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return clip.getText().toString();
	}
}
