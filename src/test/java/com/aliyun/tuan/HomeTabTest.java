/*
 * Tests the home list against the shop server. setUp takes a request mark, builds PrivateActivity
 * and waits until page 1 has been asked for and the list has filled, so each test starts with the
 * banner row and ten rows of two deals. The DealLists helpers read the requests made since a mark,
 * the titles served for a query, rows and the footer. The tests cover paging to the last page, the
 * footer, and pull-to-refresh and the refresh button both restarting at page 1. They also cover a
 * list without a banner behind an intercepting proxy, deal taps and their reports, and the sign-in
 * tile.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealLists.*;
import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.view.AdImage;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab (DailyFragment in PrivateActivity): today's deals two to a row under the banner, page
 * after page, pull-to-refresh and the refresh button, a deal tap and the sign-in tile (its cart button:
 * SignInTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private PrivateActivity home;
	private ListDataRefreshView2 list;
	/**
	 * Taken before the activity starts, so sent and untilPages with it look only at requests made
	 * since this test began.
	 */
	private String mark;

	@Before
	public void openHome() {
		AppHost.freshInstall();
		mark = mark();
		home = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		list = (ListDataRefreshView2) home.findViewById(R.id.daily_list);
		// Waits for the page request first and only then for entries, since the list fills after
		// the answer arrives.
		untilPages(mark, 1);
		AppHost.until(() -> list.getObjList().size() > 0);
		settle();
	}

	@Test
	public void todaysDealsComeTwoToARowPageAfterPageUntilTheNoMoreFooter() throws Exception {
		assertEquals(Arrays.asList("1"), sent(mark, "page"));
		Map<String, String> params = requests(mark, "/at/mobile_new/groups").get(0);
		assertEquals("0 all 0 20", params.get("type") + " " + params.get("c") + " " + params.get("order") + " "
				+ params.get("pagesize"));
		// The banner, then a page of 20 deals in 10 rows of two.
		assertTrue(row(list, 0) instanceof AdImage);
		assertEquals(11, rows(list));
		List<String> page1 = served("type=0&c=all&order=0&pagesize=20&page=1");
		assertEquals(page1, allTitles(list, 1));
		View first = row(list, 1);
		assertEquals(Arrays.asList(page1.get(0), page1.get(1)), titles(first));
		assertEquals("￥59.70", text(first, R.id.activite_price1));
		assertEquals("3.0折", text(first, R.id.discount1));
		assertEquals("199.00", text(first, R.id.price1));
		final ImageView picture = (ImageView) first.findViewById(R.id.lpb_image1);
		// Deal pictures load asynchronously, so the drawable is polled for rather than read once.
		AppHost.until(() -> picture.getDrawable() != null);

		// At the bottom the next page comes; it is the last (10 deals), so the footer says so.
		scrollToEnd(list);
		untilPages(mark, 2);
		assertEquals(Arrays.asList("1", "2"), sent(mark, "page"));
		// 31 entries are one more than the 30 deals (20 plus 10), the same count of 21 seen after
		// page 1; they show as 16 rows, the banner row plus 15 rows of two.
		AppHost.until(() -> list.getObjList().size() == 31);
		assertEquals(16, rows(list));
		List<String> all = new ArrayList<String>(page1);
		all.addAll(served("type=0&c=all&order=0&pagesize=20&page=2"));
		assertEquals(all, allTitles(list, 1));
		assertEquals("没有更多数据了", footer(list));
		// Past the last page nothing more is asked for (footer scrolls to the end again).
		assertEquals("没有更多数据了", footer(list));
		assertEquals(31, list.getObjList().size());
	}

	@Test
	public void afterAFullPageTheFooterOffersMoreInsteadOfLoading() {
		// Page 1 (20 deals) is in, more follow and nothing is being loaded.
		assertEquals(Arrays.asList("1"), sent(mark, "page"));
		// The last adapter position is the footer; asking the adapter for it directly avoids a
		// scroll, which would load page 2.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertTrue(shows(footer, R.drawable.load_more_bg));
	}

	/** Whether the view, or one of its shown children, is shown on this background. */
	private static boolean shows(View view, int background) {
		// A hidden view hides its children as well, so the search stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Compares by the resource id the background drawable was created from.
		if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == background) {
			return true;
		}
		// The instanceof test in the loop condition ends the loop at once for a plain view, so
		// only ViewGroups are searched, depth first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), background)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pullToRefreshAndTheRefreshButtonStartAgainAtPage1() {
		scrollToEnd(list);
		untilPages(mark, 2);
		AppHost.until(() -> list.getObjList().size() == 31);

		// A fresh mark for each step makes sent and untilPages see only that step's requests, so
		// page 1 must be asked for again.
		String pulled = mark();
		pull(list);
		untilPages(pulled, 1);
		assertEquals(Arrays.asList("1"), sent(pulled, "page"));
		AppHost.until(() -> list.getObjList().size() == 21);
		assertTrue(row(list, 0) instanceof AdImage);
		assertEquals(11, rows(list));
		// Paging goes on from the new first page.
		scrollToEnd(list);
		untilPages(pulled, 2);
		assertEquals(Arrays.asList("1", "2"), sent(pulled, "page"));
		AppHost.until(() -> list.getObjList().size() == 31);

		String refreshed = mark();
		home.findViewById(R.id.daily_refresh).performClick();
		untilPages(refreshed, 1);
		assertEquals(Arrays.asList("1"), sent(refreshed, "page"));
		AppHost.until(() -> list.getObjList().size() == 21);
		assertEquals(11, rows(list));
	}

	@Test
	public void withoutABannerTheDealsComeTwoToARowFromTheTop() throws Exception {
		// Keeps the current proxy port, the app's route to the shop server, so that it can be
		// restored afterwards.
		String shop = System.getProperty("http.proxyPort");
		HttpServer proxy = withoutBanner();
		try {
			// (Nothing here asks the shop stand-in's state, which sets the proxy back.)
			home.findViewById(R.id.daily_refresh).performClick();
			// Ten rows may show the footer, and the next page can follow.
			AppHost.until(() -> list.getObjList().size() >= 20);
			settle();
		} finally {
			// Restored in finally so a failing wait still leaves later requests on the normal
			// route.
			System.setProperty("http.proxyPort", shop);
			proxy.stop(0);
		}
		List<String> shown = new ArrayList<String>();
		// With no banner row, rows 0 to 9 hold the 20 deals of page 1, two per row.
		for (int i = 0; i < 10; i++) {
			shown.addAll(titles(row(list, i)));
		}
		assertEquals(served("type=0&c=all&order=0&pagesize=20&page=1"), shown);
	}

	/** The shop stand-in seen through a proxy that takes the banner (adverts1) out of the deal lists. */
	private static HttpServer withoutBanner() throws IOException {
		// Forwards through the port the app uses right now, so this proxy reaches the same server.
		Proxy shop = new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort"))));
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			// A client going through an HTTP proxy sends the absolute URI, so it can be reopened
			// as it stands.
			HttpURLConnection connection = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(shop);
			byte[] body = connection.getInputStream().readAllBytes();
			// Only the deal-list answer is rewritten; every other body passes through unchanged.
			if (exchange.getRequestURI().getPath().equals("/at/mobile_new/groups")) {
				try {
					JSONObject groups = new JSONObject(new String(body, StandardCharsets.UTF_8));
					groups.remove("adverts1");
					body = groups.toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					// A body that is not JSON fails the exchange as an IOException, the one
					// checked exception the handler may throw.
					throw new IOException(e);
				}
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		// The property is set only after start, so the app is pointed at the proxy once it is
		// serving.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		return proxy;
	}

	@Test
	public void aDealTapCountsItAndOpensTheDetailOrTheBrowserForProductType1() throws Exception {
		// The click counter for deal 1001 is read first so the poll below can wait for exactly one
		// more.
		int before = ShopServer.state().getJSONObject("addgroup").optInt("1001");
		row(list, 1).findViewById(R.id.lps_layout1).performClick();
		Intent detail = AppHost.nextStarted(ScrollViewContainerActivity.class);
		assertEquals("1001", detail.getStringExtra(ScrollViewContainerActivity.PARAM_NAME_GID));
		// The count is reported in the background, so it is polled.
		AppHost.until(() -> ShopServer.state().optJSONObject("addgroup").optInt("1001") == before + 1);

		// Deal 1005 (product_type 1) is the first of row 3.
		row(list, 3).findViewById(R.id.lps_layout1).performClick();
		Intent browser = AppHost.nextStarted(Browser.class);
		assertEquals("1", browser.getStringExtra("pro_type"));
		assertEquals("1005", browser.getStringExtra(PostsDetail.PARAM_NAME_GID));
		assertEquals("http://m.shop.example/shop/item/1005?wirelessApp&hidden", browser.getStringExtra(Browser.PARAM_NAME_URL));
	}

	@Test
	public void onAPhoneWithoutADeviceIdTapsReportTheDefaultId() {
		// Robolectric's phone (GSM) gives no device id.
		int events = StartTest.reports("event").size();
		row(list, 1).findViewById(R.id.lps_layout1).performClick();
		AppHost.nextStarted(ScrollViewContainerActivity.class);
		row(list, 0).findViewById(R.id.daily_dapei_01).performClick();
		AppHost.nextStarted(Qiandao_Brower.class);
		// Two taps give two event reports. Their order is not fixed, hence the containsAll check
		// on the collected names.
		AppHost.until(() -> StartTest.reports("event").size() == events + 2);
		List<String> tapped = new ArrayList<String>();
		for (JSONObject event : StartTest.reports("event").subList(events, events + 2)) {
			assertEquals("11223344", event.optString("uid"));
			tapped.add(event.optString("event"));
		}
		assertTrue(tapped.containsAll(Arrays.asList("new_aituan_detail", "new_aituan_model_match")));
	}

	@Test
	public void theSignInTileOpensTheSignInPageWithTheLoginCarriedOver() {
		String page = "http://m.groupbuy.example/f/gold/qiandao_v1?wirelessApp";
		home.findViewById(R.id.daily_top_sign).performClick();
		Intent signedOut = AppHost.nextStarted(Qiandao_Brower.class);
		assertEquals(page, signedOut.getStringExtra(Browser.PARAM_NAME_URL));
		assertEquals("今日签到", signedOut.getStringExtra(Browser.PARAM_NAME_TITLE));

		Screens.signInDemo();
		home.findViewById(R.id.daily_top_sign).performClick();
		String url = AppHost.nextStarted().getStringExtra(Browser.PARAM_NAME_URL);
		// Signed in, the tile wraps the page in the synclogin address, with the user id and an MD5
		// code computed over the id and a key.
		assertEquals("http://m.groupbuy.example/f/mobile/synclogin?uid=10001&code="
				+ EncryptUtil.md5("10001:d7c1a9e4b2f05683") + "&url=" + page, url);
	}

}
