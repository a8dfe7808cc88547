/*
 * Drives the native deal detail screen under Robolectric and reads the shop server's state to see
 * what the app reported. Each test opens a detail through open, which waits for the title to be
 * filled. It then taps views and checks the texts shown, the intents started and the hit counters
 * kept by the server. The open helpers and hits are package-level so the deep-link and favourites
 * tests reuse them.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.obrovel.android.constant.view.ListDataView;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.util.Constant;
import com.aliyun.tuan.view.ScrollViewContainer;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native deal detail (ScrollViewContainerActivity): what it shows, buy, cart and back. */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	/**
	 * Reads update_hits[gid][type] from the server's state. A gid with no entry yet gives 0, so a
	 * count taken before the first hit still works as a baseline. The tests read type "1" after
	 * opening a detail and "2" after buying.
	 */
	static int hits(String gid, String type) {
		JSONObject g = ShopServer.state().optJSONObject("update_hits").optJSONObject(gid);
		return g == null ? 0 : g.optInt(type);
	}

	/** A detail screen (ScrollViewContainerActivity or PostsDetail) started with the intent, once its title shows. */
	static <T extends Activity> T open(Intent intent) {
		T a = AppHost.launch(intent);
		// Waiting for a non-empty title lets callers read the other detail views without racing
		// the deal's load.
		AppHost.until(() -> text(a, R.id.detail_title).length() > 0);
		return a;
	}

	/** The detail screen of this class on the deal gid, as a list tile opens it. */
	static <T extends Activity> T open(Class<T> cls, String gid) {
		// Both screen classes get the gid under the same extra key, PostsDetail.PARAM_NAME_GID.
		return open(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(PostsDetail.PARAM_NAME_GID, gid));
	}

	@Test
	public void showsTheDealCountsTheViewAndMovesToTheDescription() {
		// The baseline is read before opening, so the later wait checks for exactly one new view
		// hit, whatever earlier tests counted.
		int viewed = hits("1001", "1");
		ScrollViewContainerActivity a = open(ScrollViewContainerActivity.class, "1001");
		assertEquals("韩风衣橱 纯棉短袖T恤 限时特惠", text(a, R.id.detail_title));
		assertEquals("￥59.70", text(a, R.id.detail_price));
		// The discount agrees with the two prices: 59.70 / 199.00 = 0.30, shown as 3.0折.
		assertEquals("3.0折", text(a, R.id.detail_discount));
		assertEquals(" 原价：199.00 ", text(a, R.id.detail_orig_price));
		assertEquals("销量:  1622件", text(a, R.id.detail_buy_count));
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_baoyou_icon).getVisibility());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.detail_images)).getChildCount());
		assertEquals("http://m.deals.example/tuan/1001?wirelessApp&hidden",
				shadowOf((WebView) a.findViewById(R.id.browser_webview)).getLastLoadedUrl());
		// This is waited for rather than asserted, since the hit reaches the server separately
		// from drawing the screen.
		AppHost.until(() -> hits("1001", "1") == viewed + 1);

		ScrollViewContainer pages = a.findViewById(R.id.scroll_view_container);
		assertEquals(0, pages.getScrollY());
		// Tapping the picture strip scrolls the two-page container down by one page. Idling a
		// second lets the scroll finish, so scrollY ends equal to the container's height.
		a.findViewById(R.id.detail_images).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(pages.getHeight(), pages.getScrollY());
	}

	@Test
	public void buyShowsTheGuideFirstThenOpensTheBuyPage() {
		ScrollViewContainerActivity a = open(ScrollViewContainerActivity.class, "1001");
		// The first tap shows the one-time guide and starts nothing. Only its confirm button opens
		// Browser, with the buy URL and the same price the detail shows.
		View buy = a.findViewById(R.id.tuangou_over);
		buy.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.first_buy_yindao).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.first_buy_confirm).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.first_buy_yindao).getVisibility());
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://m.shop.example/buy/1001", browser.getStringExtra("param_name_url"));
		assertEquals("￥59.70", browser.getStringExtra("param_price"));

		// From the second tap on, the guide stays hidden, the buy page opens at once, and the buy
		// raises the server's type-2 counter.
		int bought = hits("1001", "2");
		buy.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.first_buy_yindao).getVisibility());
		browser = shadowOf(a).getNextStartedActivity();
		assertEquals("http://m.shop.example/buy/1001", browser.getStringExtra("param_name_url"));
		AppHost.until(() -> hits("1001", "2") == bought + 1);
	}

	@Test
	public void cartOpensBrowser02AndBackAloneOpensDaily() {
		ScrollViewContainerActivity a = open(ScrollViewContainerActivity.class, "1002");
		// The cart opens Browser02 on the fixed cart URL. Back on a deal opened directly, not from
		// the home tab, opens Daily instead of only closing.
		a.findViewById(R.id.shopping_detail).performClick();
		Intent cart = shadowOf(a).getNextStartedActivity();
		assertEquals(Browser02.class.getName(), cart.getComponent().getClassName());
		assertEquals(Constant.cartUrl, cart.getStringExtra("param_name_url"));

		a.findViewById(R.id.daily_top_back).performClick();
		assertEquals(Daily.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	@Test
	public void backOnADealOpenedFromTheHomeTabGoesBackToIt() {
		PrivateActivity home = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		ListDataView list = (ListDataView) home.findViewById(R.id.daily_list);
		AppHost.until(() -> list.getObjList().size() > 0);
		// The first tile of list row 1 opens the deal. Robolectric only records the started
		// intent, so it is launched by hand.
		DealLists.row(list, 1).findViewById(R.id.lps_layout1).performClick();
		ScrollViewContainerActivity deal = open(AppHost.nextStarted(ScrollViewContainerActivity.class));
		deal.findViewById(R.id.daily_top_back).performClick();
		assertTrue(deal.isFinishing());
		assertNull(shadowOf(deal).getNextStartedActivity());
	}

	@Test
	public void pushMessageChoosesTheDealAndTheDealChoosesIconAndBuy() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollViewContainerActivity.class);
		intent.putExtra(ScrollViewContainerActivity.PARAM_NAME_GID, "1001");
		// The push message names deal 1002 while the extra names 1001. The title shown is 1002's,
		// so the message takes precedence.
		intent.putExtra("key_message", new MiPushMessage("1002"));
		ScrollViewContainerActivity pushed = open(intent);
		assertEquals("韩风衣橱 雪纺衬衫 限时特惠", text(pushed, R.id.detail_title));
		// 1002 is not free of shipping
		assertEquals(View.GONE, pushed.findViewById(R.id.detail_baoyou_icon).getVisibility());

		// a finished deal (history) has no buy action
		ScrollViewContainerActivity over = open(ScrollViewContainerActivity.class, "3001");
		// performClick returns false when no click listener is set, so the finished deal's buy
		// view has none.
		assertFalse(over.findViewById(R.id.tuangou_over).performClick());
		assertEquals(View.GONE, over.findViewById(R.id.first_buy_yindao).getVisibility());
	}
}
