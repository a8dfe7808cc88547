/*
 * Exercises favourites end to end. The favourite buttons on the native and tabbed detail screens
 * and in the browser write to util.Cache, MyFav lists what Cache holds, and the last test calls
 * Cache directly. Button state is checked through the drawable resource each view was created
 * from, and lists are read after letting the main looper run. Deals are added both as detail JSON
 * fetched from the server and as list-entry JSON, and Cache returns them in the order added.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealDetailTest.open;
import static com.aliyun.tuan.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;

import cn.obrovel.android.constant.utils.HttpUtil;

import com.aliyun.tuan.entity.DetailEntity;
import com.aliyun.tuan.util.Cache;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites: the buttons of the detail screens and the browser, MyFav, and util.Cache's answers. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	private static int resId(Drawable drawable) {
		// Robolectric records the resource id a drawable was created from, and comparing it tells
		// the favourite and not-favourite icons apart.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static MyFav openMyFav() {
		MyFav fav = Robolectric.buildActivity(MyFav.class).setup().get();
		// Runs work MyFav posted while being created, so the list rows exist before the test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return fav;
	}

	@Test
	public void detailScreenButtonsAddAndRemoveTheDeal() {
		ScrollViewContainerActivity nativeDetail = open(ScrollViewContainerActivity.class, "1002");
		View favBut = nativeDetail.findViewById(R.id.fav_but);
		assertTrue(Cache.isNotFav("1002"));
		favBut.performClick();
		assertEquals("收藏成功", toast());
		assertEquals(R.drawable.fav02, resId(favBut.getBackground()));
		assertFalse(Cache.isNotFav("1002"));

		// A second screen on the same deal shows it as a favourite from the start, and each of its
		// toggles shows in Cache at once.
		PostsDetail tabbed = open(PostsDetail.class, "1002");
		View detailFav = tabbed.findViewById(R.id.detail_fav);
		assertEquals(R.drawable.fav02, resId(detailFav.getBackground()));
		detailFav.performClick();
		assertEquals("取消收藏成功", toast());
		assertEquals(R.drawable.fav01, resId(detailFav.getBackground()));
		assertTrue(Cache.isNotFav("1002"));
		detailFav.performClick();
		assertEquals("收藏成功", toast());
		assertFalse(Cache.isNotFav("1002"));

		favBut.performClick(); // the first screen removes it again
		assertEquals("取消收藏成功", toast());
		assertEquals(R.drawable.fav01, resId(favBut.getBackground()));
		assertTrue(Cache.isNotFav("1002"));
	}

	@Test
	public void myFavListsBothKindsAndOpensEach() {
		ScrollViewContainerActivity detail1001 = open(ScrollViewContainerActivity.class, "1001");
		detail1001.findViewById(R.id.fav_but).performClick();
		// The browser's own favourite button adds the deal it shows as a second kind of entry.
		Browser browser = BrowserTest.openDeal();
		ImageView webFav = browser.findViewById(R.id.webview_shoucang_btn);
		assertEquals(View.VISIBLE, webFav.getVisibility());
		webFav.performClick();
		assertEquals("收藏成功", toast());
		assertEquals(R.drawable.web_soucang02, resId(webFav.getDrawable()));

		MyFav fav = openMyFav();
		ListView list = fav.findViewById(R.id.fav_list_view);
		// Rows follow the order of adding: the detail-screen favourite first, the browser's
		// second. Prices have a space after the currency sign.
		assertEquals(2, list.getAdapter().getCount());
		View detailRow = list.getChildAt(0);
		View listRow = list.getChildAt(1);
		assertEquals("韩风衣橱 纯棉短袖T恤 限时特惠", Screens.text(detailRow, R.id.title));
		assertEquals("￥ 59.70", Screens.text(detailRow, R.id.activity_price));
		assertEquals("韩风衣橱 碎花连衣裙 限时特惠", Screens.text(listRow, R.id.title));
		assertEquals("￥ 11.80", Screens.text(listRow, R.id.activity_price));
		// Pictures load separately. Waiting for a BitmapDrawable in both rows shows that each kind
		// of entry supplies a usable picture URL.
		AppHost.until(() -> ((ImageView) detailRow.findViewById(R.id.pic_view)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) listRow.findViewById(R.id.pic_view)).getDrawable() instanceof BitmapDrawable);

		// A detail favourite reopens the native detail on its gid. The browser favourite reopens
		// Browser on the item URL with pro_type "1".
		list.performItemClick(detailRow, 0, 0);
		Intent detail = shadowOf(fav).getNextStartedActivity();
		assertEquals(ScrollViewContainerActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra(ScrollViewContainerActivity.PARAM_NAME_GID));
		list.performItemClick(listRow, 1, 1);
		Intent web = shadowOf(fav).getNextStartedActivity();
		assertEquals(Browser.class.getName(), web.getComponent().getClassName());
		assertEquals("1", web.getStringExtra("pro_type"));
		assertEquals("http://m.shop.example/shop/item/1005?wirelessApp&hidden", web.getStringExtra("param_name_url"));

		Browser again = AppHost.launch(web);
		ImageView againFav = again.findViewById(R.id.webview_shoucang_btn);
		assertEquals(R.drawable.web_soucang02, resId(againFav.getDrawable()));
		// The favourite is removed and added again on the reopened browser, and afterwards it is
		// second in Cache.getFav, after deal 1001.
		again.findViewById(R.id.qqweibo_img).performClick();
		againFav.performClick();
		assertEquals("取消收藏成功", toast());
		assertTrue(Cache.isNotFav("1005"));
		againFav.performClick();
		assertEquals("韩风衣橱 碎花连衣裙 限时特惠", Cache.getFav().get(1).getProduct_group_title());
	}

	@Test
	public void myFavDeletesOneAfterAskingThenAll() {
		for (String gid : new String[] {"1001", "1002", "1003"}) {
			// Three favourites from detail JSON, so MyFav shows them as rows 0 to 2 in this order.
			Cache.addFav(gid, HttpUtil.get("http://www.deals.example/at/mobile/item_new?gid=" + gid, null, null));
		}
		MyFav fav = openMyFav();
		ListView list = fav.findViewById(R.id.fav_list_view);
		// Calls the long-click listener directly; the row at position 1 is deal 1002.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除收藏？", shadowOf(ask).getTitle().toString());
		// The negative button leaves all three, and the positive one below removes only 1002.
		Screens.click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		Screens.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Cache.isNotFav("1002"));
		assertFalse(Cache.isNotFav("1001"));
		assertFalse(Cache.isNotFav("1003"));

		// Deleting all asks as well, then empties both the adapter and Cache.
		fav.findViewById(R.id.delete_layout).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除所有收藏？", shadowOf(ask).getTitle().toString());
		Screens.click(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Cache.getFav().isEmpty());
		assertTrue(Cache.isNotFav("1001"));
	}

	@Test
	public void longPressOnAFavouriteAsksToDeleteItAndOpensNothing() {
		Cache.addFav("1001", HttpUtil.get("http://www.deals.example/at/mobile/item_new?gid=1001", null, null));
		MyFav fav = openMyFav();
		ListView list = fav.findViewById(R.id.fav_list_view);
		View row = list.getChildAt(0);
		// Presses the middle of the first row and holds past the long-press timeout plus 200 ms of
		// slack before lifting, as a finger would.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除收藏？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Lifting after the long press opens no deal; the only result is the delete question.
		assertNull(shadowOf(fav).getNextStartedActivity());
	}

	@Test
	public void cacheAnswers() {
		assertTrue(Cache.isNotFav("1001"));
		// A null gid counts as not a favourite instead of failing.
		assertTrue(Cache.isNotFav(null));
		// a detail JSON: its first picture is the first of "pics"
		Cache.addFav("1001", HttpUtil.get("http://www.deals.example/at/mobile/item_new?gid=1001", null, null));
		// tapped before the detail arrived: no content, the gid is kept
		Cache.addFav("1004", null);
		// a list entry: its picture is "pic"
		Cache.addFav("1005", "{\"product_group_id\":\"1005\",\"pic\":\"http://img.shop.example/img/deal_1005.png\",\"product_type\":\"1\"}");
		assertFalse(Cache.isNotFav("1001"));
		// Entries come back in the order added, and deal 1004, added without content, still holds
		// its gid.
		List<DetailEntity> favs = Cache.getFav();
		assertEquals(3, favs.size());
		assertEquals("http://img.shop.example/img/deal_1001_b0.png", favs.get(0).getPics()[0]);
		assertEquals("1004", favs.get(1).getProduct_group_id());
		assertEquals("http://img.shop.example/img/deal_1005.png", favs.get(2).getPics()[0]);
		assertEquals("1", favs.get(2).getProduct_type());
		// Deleting one entry leaves the others, so three become two.
		Cache.deleteFav("1004");
		assertTrue(Cache.isNotFav("1004"));
		assertEquals(2, Cache.getFav().size());
	}
}
