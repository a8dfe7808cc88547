/*
 * Exercises the Daily deal browser and the Tomorrow screen against the local shop server. Before
 * each test the app is freshly installed, a request mark is taken, Daily is launched and its first
 * page is waited for. The tests switch type with choose, change c and order through the category
 * and sort panels, toggle the row style, page and refresh, and compare rows with served results
 * and parameters sent since a mark. Tomorrow is launched directly or from the intent Daily starts.
 * The offline test points the HTTP proxy at a closed port and calls ShopServer.start() when it is
 * done.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealLists.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.view.AdImage;
import com.aliyun.tuan.view.DailyItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The legacy deal browser (Daily) and its forecast screen (Tomorrow): today / forecast / history, the
 * category and sort panels, the row style and the refresh button.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAndTomorrowTest {

	/**
	 * Set in openDaily and used by every test and helper.
	 */
	private Daily daily;
	private ListDataRefreshView2 list;
	private String mark;

	@Before
	public void openDaily() {
		AppHost.freshInstall();
		mark = mark();
		daily = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Daily.class));
		list = (ListDataRefreshView2) daily.findViewById(R.id.daily_list);
		untilLoaded();
	}

	@Test
	public void todayForecastAndHistoryShowTheirDeals() throws Exception {
		assertEquals(Arrays.asList("0"), sent(mark, "type"));
		// Today's list starts with an AdImage banner, so its titles are read from row 1.
		assertTrue(row(list, 0) instanceof AdImage);
		assertEquals(served("type=0&c=all&order=0&pagesize=20&page=1"), allTitles(list, 1));

		// Forecast: large rows (DailyItem; a tap on one is tested with the style button).
		choose(R.id.daily_forecast);
		assertEquals("预告", Screens.text(daily, R.id.daily_select_button_text));
		// Forecast uses one deal per row, so 4 rows mean four served deals.
		assertEquals(4, rows(list));
		List<String> forecast = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) { // the title and its icons' codes
			// The regex removes a trailing space followed by any run of the digits 1 to 3, leaving
			// only the title for comparison with product_group_title.
			forecast.add(((TextView) row(list, i).findViewById(R.id.di_title)).getText().toString().replaceAll(" [123]*$", ""));
		}
		assertEquals(served("type=1&c=all&order=0&pagesize=20&page=1", "product_group_title"), forecast);

		// History: two to a row, no banner.
		choose(R.id.daily_history);
		assertEquals("往期", Screens.text(daily, R.id.daily_select_button_text));
		// History has no banner, so titles are read from row 0.
		assertEquals(2, rows(list));
		assertEquals(served("type=2&c=all&order=0&pagesize=20&page=1"), allTitles(list, 0));

		choose(R.id.daily_today);
		assertTrue(row(list, 0) instanceof AdImage);
		// One type per load: the launch's 0, then forecast, history and today again.
		assertEquals(Arrays.asList("0", "1", "2", "0"), sent(mark, "type"));
	}

	@Test
	public void theCategoryAndSortPanelsReloadWithCAndOrder() throws Exception {
		ExpandableListView panel = (ExpandableListView) daily.findViewById(R.id.daily_expandableListView);
		daily.findViewById(R.id.daily_caterory_layout).performClick();
		assertEquals(View.VISIBLE, daily.findViewById(R.id.daily_caterory_bg).getVisibility());
		// 服装 opens its sub-categories; 裤子 is its third.
		panel.performItemClick(null, panel.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		// Taken after the expand click, so sent(picked, "c") holds only the two category reloads.
		String picked = mark();
		// Child 2 of group 2 is the group's third sub-category; picking it reloads with c=kuzi and
		// closes the panel.
		panel.performItemClick(null, panel.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2)), 0);
		untilLoaded();
		assertEquals("裤子", Screens.text(daily, R.id.daily_caterory_text));
		assertEquals(View.GONE, daily.findViewById(R.id.daily_caterory_bg).getVisibility());
		assertEquals(served("type=0&c=kuzi&order=0&pagesize=20&page=1"), allTitles(list, 1));
		// 鞋子 has none.
		daily.findViewById(R.id.daily_caterory_layout).performClick();
		// A group without children is picked by its own click and reloads at once.
		panel.performItemClick(null, panel.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 0);
		untilLoaded();
		assertEquals("鞋子", Screens.text(daily, R.id.daily_caterory_text));
		assertEquals(Arrays.asList("kuzi", "xiezi"), sent(picked, "c"));

		String sorted = mark();
		int[] sorts = { R.id.daily_price_up, R.id.daily_new, R.id.daily_hot, R.id.daily_price_down, R.id.daily_default };
		// orders[i] is the order value expected after clicking sorts[i].
		String[] orders = { "3", "6", "2", "4", "0" };
		for (int i = 0; i < sorts.length; i++) {
			daily.findViewById(R.id.daily_sort_layout).performClick();
			assertEquals(View.VISIBLE, daily.findViewById(R.id.daily_sort_bg).getVisibility());
			daily.findViewById(sorts[i]).performClick();
			untilLoaded();
			assertEquals(View.GONE, daily.findViewById(R.id.daily_sort_bg).getVisibility());
			// The category chosen above sticks, so every sort reload keeps c=xiezi.
			assertEquals(served("type=0&c=xiezi&pagesize=20&page=1&order=" + orders[i]), allTitles(list, 1));
		}
		assertEquals(Arrays.asList(orders), sent(sorted, "order"));
		assertEquals(Arrays.asList("xiezi", "xiezi", "xiezi", "xiezi", "xiezi"), sent(sorted, "c"));
	}

	@Test
	public void theStyleButtonSwitchesBetweenLargeRowsAndTwoToARow() throws Exception {
		daily.findViewById(R.id.daily_style).performClick();
		// Large style puts one deal per row: the banner plus 20 deals makes 21.
		assertEquals(21, rows(list));
		View first = row(list, 1);
		assertTrue(first instanceof DailyItem);
		assertEquals("￥59.70", Screens.text(first, R.id.di_price));
		// The server's addgroup count for deal 1001 is read before the tap; the tap must raise it
		// by exactly one, as well as starting PostsDetail.
		int before = ShopServer.state().getJSONObject("addgroup").optInt("1001");
		first.performClick();
		Intent detail = AppHost.nextStarted(PostsDetail.class);
		assertEquals("1001", detail.getStringExtra(PostsDetail.PARAM_NAME_GID));
		AppHost.until(() -> ShopServer.state().optJSONObject("addgroup").optInt("1001") == before + 1);

		daily.findViewById(R.id.daily_style).performClick();
		// Back to two per row: the banner plus ten rows of two makes 11.
		assertEquals(11, rows(list));
		assertEquals(served("type=0&c=all&order=0&pagesize=20&page=1"), allTitles(list, 1));
	}

	@Test
	public void refreshStartsAgainAndTomorrowOpensFromDailyAndGoesBack() throws Exception {
		scrollToEnd(list);
		untilPages(mark, 2);
		AppHost.until(() -> list.getObjList().size() == 31);
		// Taken after paging, so sent(refreshed, "page") sees only the refresh, which must ask for
		// page 1 again.
		String refreshed = mark();
		daily.findViewById(R.id.daily_refresh).performClick();
		untilPages(refreshed, 1);
		assertEquals(Arrays.asList("1"), sent(refreshed, "page"));

		daily.findViewById(R.id.tomorrow_pre).performClick();
		Intent intent = AppHost.nextStarted(Tomorrow.class);
		String opened = mark();
		Tomorrow tomorrow = AppHost.launch(intent);
		final ListDataRefreshView2 forecast = (ListDataRefreshView2) tomorrow.findViewById(R.id.daily_list);
		AppHost.until(() -> forecast.getObjList().size() > 0);
		settle();
		// Tomorrow loads the forecast (type 1) on open.
		assertEquals(Arrays.asList("1"), sent(opened, "type"));
		assertEquals(served("type=1&c=all&order=0&pagesize=20&page=1"), allTitles(forecast, 0));
		tomorrow.findViewById(R.id.back).performClick();
		// The back button finishes the Tomorrow screen.
		assertTrue(tomorrow.isFinishing());
	}

	@Test
	public void tomorrowsHistoryShowsItsDealsTwoToARow() throws Exception {
		Tomorrow tomorrow = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Tomorrow.class));
		ListDataRefreshView2 deals = (ListDataRefreshView2) tomorrow.findViewById(R.id.daily_list);
		AppHost.until(() -> deals.getObjList().size() > 0);
		tomorrow.findViewById(R.id.daily_select_button_text).performClick();
		tomorrow.findViewById(R.id.daily_history).performClick();
		AppHost.until(() -> deals.getObjList().size() > 0);
		settle();
		assertEquals("往期", Screens.text(tomorrow, R.id.daily_select_button_text));
		assertEquals(served("type=2&c=all&order=0&pagesize=20&page=1"), allTitles(deals, 0));
	}

	@Test
	public void tomorrowsTodayInLargeRowsShowsADealARowToTheLast() throws Exception {
		Tomorrow tomorrow = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Tomorrow.class));
		ListDataRefreshView2 deals = (ListDataRefreshView2) tomorrow.findViewById(R.id.daily_list);
		AppHost.until(() -> deals.getObjList().size() > 0);
		tomorrow.findViewById(R.id.daily_select_button_text).performClick();
		tomorrow.findViewById(R.id.daily_today).performClick();
		AppHost.until(() -> deals.getObjList().size() > 0);
		tomorrow.findViewById(R.id.daily_style).performClick();
		settle();
		// 21 rows for 20 deals, so the last row, row 20, shows the served deal at index 19.
		assertEquals(21, rows(deals));
		View last = row(deals, 20);
		assertTrue(last instanceof DailyItem);
		assertEquals("￥" + served("type=0&c=all&order=0&pagesize=20&page=1", "product_active_price").get(19),
				Screens.text(last, R.id.di_price));
	}

	@Test
	public void offlineTheUserCentreButtonOpensNothing() throws Exception {
		// ServerSocket(0) binds a free port and closes when the try ends, leaving a port with no
		// listener; HTTP through that proxy then fails.
		try (ServerSocket closed = new ServerSocket(0)) { // requests fail as on a device gone offline
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			Daily alone = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Daily.class));
			// Waits until the loading text is gone, meaning the failed load has finished.
			AppHost.until(() -> Screens.findText(alone, "正在加载...") == null);
			alone.findViewById(R.id.index_user_center_bottom).performClick();
			// With nothing loaded, the user centre button must start no activity.
			assertNull(shadowOf(alone).getNextStartedActivity());
			assertFalse(alone.isFinishing());
		} finally {
			// Runs even when an assertion fails, calling ShopServer.start() again after the proxy
			// was redirected.
			ShopServer.start();
		}
	}

	/** Opens the today / forecast / history chooser from the title and picks one. */
	private void choose(int id) {
		daily.findViewById(R.id.daily_select_button_text).performClick();
		// The chooser background is shown while the chooser is open and must be GONE after a pick.
		assertEquals(View.VISIBLE, daily.findViewById(R.id.daily_select_bg).getVisibility());
		daily.findViewById(id).performClick();
		untilLoaded();
		assertEquals(View.GONE, daily.findViewById(R.id.daily_select_bg).getVisibility());
	}

	/** Waits for the list's first page after a (re)load. */
	private void untilLoaded() {
		// Only size > 0 is awaited; settle then lets the rows lay out before they are counted or
		// read.
		AppHost.until(() -> list.getObjList().size() > 0);
		settle();
	}

}
