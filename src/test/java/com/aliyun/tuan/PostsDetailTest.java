/*
 * Opens PostsDetail for fixture deals through DealDetailTest.open and checks its header, its four
 * tab bars, its comment paging, its link and buy intents, its related deals and a rightward swipe
 * that closes it. Each tab switch is checked in pairs: the tapped bar's panel becomes VISIBLE and
 * the panel shown before it becomes GONE. The last test covers a deal without comments and deals
 * that cannot be bought yet or any more.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealDetailTest.open;
import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tabbed deal detail (PostsDetail): the deal, its four tabs, links, buy, related deals, fling. */
@RunWith(RobolectricTestRunner.class)
public class PostsDetailTest {

	@Before
	public void setUp() {
		// Every test starts from a fresh install.
		AppHost.freshInstall();
	}

	/**
	 * Uses a plain findViewById, unlike Screens.shown, so hidden panels can be read: shown would
	 * throw for a view that is not on screen.
	 */
	private static int visibility(PostsDetail a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Comment rows in the list (without its footer). */
	private static int comments(ListView list) {
		// With a footer added, the adapter's count includes the footer row. Example: 20 comments
		// plus the footer give 21, and this returns 20.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void showsTheDealInItsFourTabs() {
		PostsDetail a = open(PostsDetail.class, "1001");
		assertEquals("[1件包邮]韩风衣橱 纯棉短袖T恤 限时特惠", text(a, R.id.detail_title));
		assertEquals("￥59.70", text(a, R.id.detail_price));
		assertEquals("3.0折", text(a, R.id.detail_discount));
		assertEquals("1622人已参加", text(a, R.id.detail_buy_count));
		assertEquals("￥ 59.70 | 去抢购", text(a, R.id.detail_buy));
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.detail_images)).getChildCount());
		// tab 1: the real-shot picture
		AppHost.until(() -> ((ImageView) a.findViewById(R.id.image_single)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, visibility(a, R.id.is_images));

		// tab 2: the comments, 20 a page, the footer loads the next page
		ListView list = a.findViewById(R.id.comment_list_view);
		// The first page of 20 comments loads before the comments tab is even opened.
		AppHost.until(() -> comments(list) == 20);
		a.findViewById(R.id.detail_comment_bar).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.detail_comment));
		assertEquals(View.GONE, visibility(a, R.id.is_images));
		assertEquals("商品评论(25)", text(a, R.id.comment_count));
		((View) a.findViewById(R.id.comm_more_text).getParent()).performClick();
		AppHost.until(() -> comments(list) == 25);
		assertEquals("没有更多了", text(a, R.id.comm_more_text));

		// tab 3: the detail page
		a.findViewById(R.id.detail_go_detail_web).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.web_view));
		assertEquals(View.GONE, visibility(a, R.id.detail_comment));
		assertEquals("http://www.dealsite.example/at/mobile/detail?gid=1001",
				shadowOf((WebView) a.findViewById(R.id.browser_webview)).getLastLoadedUrl());

		// tab 4: the shop
		a.findViewById(R.id.shop_id_bar).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.shop_id));
		assertEquals(View.GONE, visibility(a, R.id.web_view));
		assertEquals("掌柜：韩风衣橱", text(a, R.id.detail_seller_name));
		assertEquals("好评率：96.1%", text(a, R.id.detail_goodrate));
		assertEquals("所在地：浙江 杭州", text(a, R.id.detail_location));
		// The shop level badge is a downloaded image, so the test waits until it is a bitmap.
		AppHost.until(() -> ((ImageView) a.findViewById(R.id.detail_shop_level)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void linksBuyRelatedDealsAndARightFling() {
		PostsDetail a = open(PostsDetail.class, "1001");
		a.findViewById(R.id.detail_aliwangwang).performClick();
		// getNextStartedActivity removes the intent it returns, so each call reads the next screen
		// started.
		Intent ww = shadowOf(a).getNextStartedActivity();
		assertEquals(Browser.class.getName(), ww.getComponent().getClassName());
		assertEquals("http://m.shop.example/ww/s1", ww.getStringExtra("param_name_url"));
		a.findViewById(R.id.detail_go_shop).performClick();
		assertEquals("http://m.shop.example/shop/s1", shadowOf(a).getNextStartedActivity().getStringExtra("param_name_url"));

		// The first buy shows the first_buy_yindao guide and starts the buy page only after
		// confirm. A second tap goes straight to the buy page.
		a.findViewById(R.id.detail_buy).performClick();
		assertEquals(View.VISIBLE, visibility(a, R.id.first_buy_yindao));
		a.findViewById(R.id.first_buy_confirm).performClick();
		assertEquals("http://m.shop.example/buy/1001", shadowOf(a).getNextStartedActivity().getStringExtra("param_name_url"));
		a.findViewById(R.id.detail_buy).performClick();
		assertEquals("http://m.shop.example/buy/1001", shadowOf(a).getNextStartedActivity().getStringExtra("param_name_url"));

		assertEquals(View.VISIBLE, visibility(a, R.id.detail_relates));
		// relates_bg_02 is the second related-deal slot. The price it shows must equal the price
		// on the detail screen it opens.
		assertEquals(View.VISIBLE, visibility(a, R.id.relates_bg_02));
		a.findViewById(R.id.relates_bg_02).performClick();
		Intent related = shadowOf(a).getNextStartedActivity();
		assertEquals(PostsDetail.class.getName(), related.getComponent().getClassName());
		PostsDetail other = AppHost.launch(related);
		AppHost.until(() -> text(other, R.id.detail_title).length() > 0);
		assertEquals(text(other, R.id.detail_price), text(a, R.id.relates_detail_price_02));

		// A swipe of 240 px to the right (x from 40 to 280) that drifts only 10 px down over 80 ms
		// must finish the screen.
		long t = SystemClock.uptimeMillis();
		assertFalse(other.isFinishing());
		other.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
		other.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 160, 305, 0));
		other.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 280, 310, 0));
		assertTrue(other.isFinishing());
	}

	@Test
	public void aDealWithoutCommentsAndDealsNotOnSale() {
		// 1004: no comments, not free of shipping
		PostsDetail a = open(PostsDetail.class, "1004");
		assertEquals(View.VISIBLE, visibility(a, R.id.no_comment));
		assertEquals(View.GONE, visibility(a, R.id.comment_count));
		assertEquals(View.GONE, visibility(a, R.id.comm_more_text));
		// Without free shipping the title lacks the bracketed prefix that deal 1001's title has.
		assertFalse(text(a, R.id.detail_title).startsWith("["));

		// 2001 opens at 0:00, 3001 is over: neither buys
		PostsDetail forecast = open(PostsDetail.class, "2001");
		assertTrue(text(forecast, R.id.detail_buy).endsWith("| 0点开团"));
		// performClick returns false when no click listener is set, so the buy button of these
		// deals has no listener at all.
		assertFalse(forecast.findViewById(R.id.detail_buy).performClick());
		PostsDetail over = open(PostsDetail.class, "3001");
		assertFalse(over.findViewById(R.id.detail_buy).performClick());
		assertNull(shadowOf(over).getNextStartedActivity());
	}
}
