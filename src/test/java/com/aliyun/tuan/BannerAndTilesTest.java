/*
 * Drives the home tab's list header under Robolectric. Each test starts from a fresh install,
 * waits for the daily list to fill, and reads the header as the list's adapter builds its first
 * row. The banner tests find the slide in view by matching the strip's left margin against the
 * highlighted dot, and they swipe or tap with hand-made touch events. Started activities are taken
 * one at a time, in order, through AppHost.nextStarted, so each tap's intent is consumed before
 * the next tap. Roll timers are counted from the stacks of live threads.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealLists.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obrovel.android.constant.utils.UnitUtil;
import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.view.AdImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home tab's header (AdImage): the banner's slides, what a slide tap opens, the promo tiles and the
 * eight category icons.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAndTilesTest {

	/**
	 * The first row of the daily list, built fresh by the adapter; every test reads its views.
	 */
	private AdImage header;
	/**
	 * The strip holding the slide views; its left margin moves by one screen width per slide.
	 */
	private ViewGroup slides;
	/**
	 * Pixels per slide, the step that shownSlide expects in the strip's margin.
	 */
	private int width;

	@Before
	public void openHome() {
		AppHost.freshInstall();
		PrivateActivity home = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		final ListDataRefreshView2 list = (ListDataRefreshView2) home.findViewById(R.id.daily_list);
		// The list fills from the server's answer, so the header row can only be built once the
		// list holds objects.
		AppHost.until(() -> list.getObjList().size() > 0);
		// Lets the posted UI work and a layout pass run before the row is read.
		settle();
		header = (AdImage) row(list, 0);
		slides = (ViewGroup) header.findViewById(R.id.detail_images);
		width = UnitUtil.getScreenWidth(home);
	}

	@Test
	public void theSlidesTurnByThemselvesAndBySwiping() {
		assertEquals(4, slides.getChildCount());
		assertEquals(0, shownSlide());
		// Every 4 seconds the next slide comes.
		AppHost.until(() -> shownSlide() == 1);
		// A finger moving right brings back the one before, moving left the next one.
		AppHost.until(() -> {
			// Retried on each wait step until the strip rests on slide 0; while the strip is
			// between slides, shownSlide gives -1.
			swipe(slides.getChildAt(1), +60);
			return shownSlide() == 0;
		});
		AppHost.until(() -> {
			swipe(slides.getChildAt(0), -60);
			return shownSlide() == 1;
		});
	}

	@Test
	public void closingTheHomeScreenStopsItsBannerTimer() {
		// A baseline rather than zero, because the home screen opened in openHome already runs its
		// own timer.
		int before = rollTimers();
		ActivityController<PrivateActivity> other = Robolectric.buildActivity(PrivateActivity.class).setup();
		final ListDataRefreshView2 list = (ListDataRefreshView2) other.get().findViewById(R.id.daily_list);
		AppHost.until(() -> list.getObjList().size() > 0);
		settle();
		// The second home screen adds exactly one roll timer once its header is built.
		AppHost.until(() -> rollTimers() == before + 1);
		// Closes the second screen the way Android would, through pause, stop and destroy in that
		// order.
		other.pause().stop().destroy();
		AppHost.until(() -> rollTimers() == before);
	}

	/** The live threads that run the banners' roll timers (not their short slide animations). */
	private static int rollTimers() {
		// A thread counts once (the break) if any of its frames is in an inner class of AdImage,
		// except classes whose name contains changeTask, which run the slide animations.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(AdImage.class.getName() + "$")
						&& !frame.getClassName().contains("changeTask")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void aSlideTapOpensWhatItsAdvertPointsTo() {
		// Slide 0's advert names a deal, so the deal detail opens on gid 1002.
		tap(slides.getChildAt(0));
		Intent detail = AppHost.nextStarted(ScrollViewContainerActivity.class);
		assertEquals("1002", detail.getStringExtra(ScrollViewContainerActivity.PARAM_NAME_GID));

		tap(slides.getChildAt(1));
		Intent chosen = AppHost.nextStarted(Browser.class);
		assertEquals("1", chosen.getStringExtra("pro_type"));
		assertEquals("http://m.shop.example/shop/item/1005", chosen.getStringExtra(Browser.PARAM_NAME_URL));
		// The deal browser opens on it, though the slide has no deal JSON of the list.
		Browser browser = AppHost.launch(chosen);
		assertEquals("http://m.shop.example/shop/item/1005", BrowserTest.webView(browser).getUrl());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.youxuan_bottom_bar).getVisibility());

		// Slide 2's advert has a url and no gid, so it opens as an ad page with the guanggao extra
		// and its title.
		tap(slides.getChildAt(2));
		Intent ad = AppHost.nextStarted(Browser.class);
		assertEquals("guanggao", ad.getStringExtra("guanggao"));
		assertEquals("http://m.shop.example/topic/brand", ad.getStringExtra(Browser.PARAM_NAME_URL));
		assertEquals("品牌特卖", ad.getStringExtra(Browser.PARAM_NAME_TITLE));

		tap(slides.getChildAt(3));
		AppHost.nextStarted(CaptureActivity.class);
	}

	@Test
	public void theTilesOpenTheirPagesWithTheirShareData() {
		// The page they open, and its share panel: BrowserTest.
		assertTile(R.id.daily_dapei_01, "每日搭配", "http://m.shop.example/dapei/today",
				"今天穿什么？看看搭配师的推荐", "http://img.shop.example/img/tile_dapei.png");
		assertTile(R.id.zero_duobao, "0元夺宝", "http://m.groupbuy.example/f/gold/duobao", "每天0元抽好礼",
				"http://img.shop.example/img/tile_duobao.png");
		assertTile(R.id.qiandao, "金币商城", "http://m.groupbuy.example/f/gold/mall", "签到领金币，金币换好礼",
				"http://img.shop.example/img/tile_gold.png");
	}

	@Test
	public void theEightCategoryIconsOpenTheirCategories() {
		// Order matters: the opened category codes are compared in this same order.
		int[] icons = { R.id.coat_icon, R.id.dress_icon, R.id.pants_icon, R.id.shoe_icon, R.id.bag_icon,
				R.id.accessories_icon, R.id.furnishing_icon, R.id.underwear_icon };
		List<String> opened = new ArrayList<String>();
		for (int icon : icons) {
			header.findViewById(icon).performClick();
			// Taken right after each click, so each queued intent pairs with the icon that started
			// it.
			Intent intent = AppHost.nextStarted(RelatedProductsActivity.class);
			opened.add(intent.getStringExtra("c"));
		}
		assertEquals(Arrays.asList("shangyi", "qunzi", "kuzi", "xiezi", "baobao", "peishi", "jiajuyuqita", "neiyi"),
				opened);
	}

	private void assertTile(int id, String title, String url, String contents, String pic) {
		header.findViewById(id).performClick();
		Intent intent = AppHost.nextStarted(Qiandao_Brower.class);
		assertEquals(title, intent.getStringExtra(Browser.PARAM_NAME_TITLE));
		assertEquals(url + "?wirelessApp", intent.getStringExtra(Browser.PARAM_NAME_URL));
		assertEquals(url, intent.getStringExtra("share_url"));
		assertEquals(contents, intent.getStringExtra("share_contents"));
		assertEquals(pic, intent.getStringExtra("share_pic"));
	}

	/** The slide in view, from the strip's offset and the highlighted dot; -1 while they turn. */
	private int shownSlide() {
		int margin = ((RelativeLayout.LayoutParams) slides.getLayoutParams()).leftMargin;
		ViewGroup dots = (ViewGroup) header.findViewById(R.id.detail_image_dian);
		// -1 means no dot is highlighted yet; once a second highlighted dot turns up, the value
		// becomes -2.
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// Either highlighted drawable counts.
			if (res == R.drawable.detail_image_dian_01 || res == R.drawable.action_dian01) {
				lit = lit == -1 ? i : -2;
			}
		}
		// With width 480 and dot 1 lit, a margin of -480 gives 1; a margin of -240 during a turn
		// gives -1.
		return margin == -lit * width ? lit : -1;
	}

	/**
	 * Down, one move by dx, and up within 100 ms at the same height; a positive dx moves the
	 * finger right.
	 */
	private static void swipe(View slide, int dx) {
		long t = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx, 50, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
	}

	/**
	 * The finger moves only 3 pixels, far less than the 60 of swipe, so the gesture reads as a
	 * tap.
	 */
	private static void tap(View slide) {
		long t = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 203, 50, 0));
	}
}
