/*
 * Drives RelatedProductsActivity for three categories and compares its list with what the server
 * returned for the same queries. Each test calls open, which takes a request mark, launches the
 * screen with the category extra c and waits for the first items. Later checks read the parameters
 * sent since that mark and compare rows, titles and the footer with served query results. A fresh
 * install runs before every test, so no state carries from one test to the next.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealLists.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.obrovel.android.constant.view.ListDataRefreshView2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A category's deals (RelatedProductsActivity): the title, the four sorts, paging, back to top, an odd
 * last row and the view for a category with nothing in it.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDealsTest {

	/**
	 * Set by open and shared by the tests; the mark is taken just before launch, so sent(mark,
	 * ...) lists the launch request first.
	 */
	private RelatedProductsActivity screen;
	private ListDataRefreshView2 list;
	private String mark;

	@Before
	public void fresh() {
		AppHost.freshInstall();
	}

	@Test
	public void theTitleComesFromTheServerAndTheFourSortsReloadInTheirOrder() throws Exception {
		open("fuzhuang");
		assertEquals("服装", Screens.text(screen, R.id.text_view_title));
		// 13 deals: six rows of two and the last alone.
		assertEquals(7, rows(list));
		// Row 6 is the seventh and last row; with 13 deals it holds only the 13th served title,
		// index 12.
		assertEquals(Arrays.asList(served("type=0&c=fuzhuang&order=0&pagesize=20&page=1").get(12)), titles(row(list, 6)));
		assertEquals("没有更多数据了", footer(list));

		// 热销, 价格 (up, then down), 最新, 默认.
		int[] buttons = { R.id.hot_sort_button, R.id.price_sort_button, R.id.price_sort_button, R.id.newest_sort_button,
				R.id.default_sort_button };
		// orders[i] is the order value expected after clicking buttons[i]; the price button is
		// listed twice because the second click reverses it, giving 3 then 4.
		String[] orders = { "2", "3", "4", "6", "0" };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			// Waiting for items and then settling lets the reload finish before the titles are
			// compared against the new order's result.
			AppHost.until(() -> list.getObjList().size() > 0);
			settle();
			assertEquals(served("type=0&c=fuzhuang&pagesize=20&page=1&order=" + orders[i]), allTitles(list, 0));
		}
		// Six values: the launch's default 0, then one per click, and each reload starts again at
		// page 1.
		assertEquals(Arrays.asList("0", "2", "3", "4", "6", "0"), sent(mark, "order"));
		assertEquals(Arrays.asList("1", "1", "1", "1", "1", "1"), sent(mark, "page"));
	}

	@Test
	public void pagesFollowAtTheBottomAndTheTopButtonGoesBackUp() throws Exception {
		open("all");
		// Ten rows of two hold the first 20 deals of page 1.
		assertEquals(10, rows(list));
		scrollToEnd(list);
		untilPages(mark, 2);
		// Two pages with pagesize 20 ending at 30 items means the second page added 10.
		AppHost.until(() -> list.getObjList().size() == 30);
		settle();
		assertEquals(Arrays.asList("1", "2"), sent(mark, "page"));
		List<String> all = served("type=0&c=all&order=0&pagesize=20&page=1");
		all.addAll(served("type=0&c=all&order=0&pagesize=20&page=2"));
		assertEquals(all, allTitles(list, 0));
		assertEquals("没有更多数据了", footer(list));
		// Being scrolled past the header here gives the later top-button check something to undo.
		assertTrue(list.getFirstVisiblePosition() > list.getHeaderViewsCount());

		screen.findViewById(R.id.scroll_top_button).performClick();
		settle();
		assertTrue(list.getFirstVisiblePosition() <= list.getHeaderViewsCount());
	}

	@Test
	public void aCategoryWithNothingInItSaysSoAndShowsBestSellers() throws Exception {
		open("yurongfu");
		List<String> header = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_no_such_products);
			if (text != null && text.isShown()) {
				header.add(text.getText().toString());
			}
		}
		assertEquals(1, header.size());
		// The header text is passed as the failure message so a mismatch shows what was actually
		// displayed.
		assertTrue(header.get(0), header.get(0).startsWith("没有找到"));
		assertEquals(served("type=0&c=yurongfu&order=0&pagesize=20&page=1"), allTitles(list, 0));
		// The six items are the served result for the empty category's query, listed under the
		// notice.
		assertEquals(6, list.getObjList().size());
	}

	private void open(String c) {
		mark = mark();
		screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), RelatedProductsActivity.class)
				.putExtra("c", c));
		list = (ListDataRefreshView2) screen.findViewById(R.id.daily_list);
		// open returns only once data has arrived, and settle then lays the rows out before tests
		// count them.
		AppHost.until(() -> list.getObjList().size() > 0);
		settle();
	}
}
