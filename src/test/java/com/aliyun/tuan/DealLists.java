package com.aliyun.tuan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.HttpUtil;
import cn.obrovel.android.constant.view.ListDataView;
import cn.obrovel.android.constant.view.LoadingMoreView;


import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support for the deal lists: what the shop stand-in was asked since a mark, the deals each row
 * of a list shows, and the user's gestures on a list (scrolling to the end, pulling down).
 */
public class DealLists {

	/** Leaves a mark in the server's request log; requests() reads what came after it. */
	public static String mark() {
		String mark = UUID.randomUUID().toString();
		HttpUtil.get("http://mark.example/" + mark, null, null);
		return mark;
	}

	/** The query parameters of each request of the app to path since the mark, oldest first. */
	public static List<Map<String, String>> requests(String mark, String path) {
		JSONArray log = ShopServer.state().optJSONArray("requests");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		boolean after = false;
		for (int i = 0; i < log.length(); i++) {
			String request = log.optString(i);
			if (request.endsWith("/" + mark)) {
				after = true;
			} else if (after && request.contains(path) && !request.contains("//served.example/")) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				int q = request.indexOf('?');
				for (String pair : q < 0 ? new String[0] : request.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					params.put(eq < 0 ? pair : pair.substring(0, eq),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				found.add(params);
			}
		}
		return found;
	}

	/** The values of one parameter over the groups requests since the mark. */
	public static List<String> sent(String mark, String param) {
		List<String> values = new ArrayList<String>();
		for (Map<String, String> params : requests(mark, "/at/mobile_new/groups")) {
			values.add(params.get(param));
		}
		return values;
	}

	/**
	 * Waits until the server has logged n groups requests since the mark (it logs a request before it
	 * answers) and lets the main looper run; a test that needs the last answer waits for the list to hold it.
	 */
	public static void untilPages(final String mark, final int n) {
		AppHost.until(() -> requests(mark, "/at/mobile_new/groups").size() >= n);
		settle();
	}

	/** Lets the main looper run its due work and a layout pass. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The row at position as the list's adapter builds it. */
	public static View row(ListDataView list, int position) {
		return list.baseAdapter.getView(position, null, list);
	}

	/** The number of rows (without the pull header and the footer). */
	public static int rows(ListDataView list) {
		return list.baseAdapter.getCount();
	}

	/** The deal titles shown in a two-column row (DailyItemSmall), in order. */
	public static List<String> titles(View row) {
		List<String> titles = new ArrayList<String>();
		int[] ids = { R.id.lpb_text1, R.id.lpb_text2, R.id.lpb_text3 };
		for (int id : ids) {
			TextView text = (TextView) row.findViewById(id);
			if (text != null && shown(text, row) && text.getText().length() > 0) {
				titles.add(text.getText().toString());
			}
		}
		return titles;
	}

	/** The titles of every two-column row from position first on. */
	public static List<String> allTitles(ListDataView list, int first) {
		List<String> titles = new ArrayList<String>();
		for (int i = first; i < rows(list); i++) {
			titles.addAll(titles(row(list, i)));
		}
		return titles;
	}

	private static boolean shown(View view, View root) {
		for (View v = view; v != null; v = v == root ? null : (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Scrolls to the last row, as a finger would, and lets the list react. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
	}

	/** The texts the footer shows once the list is scrolled to its end. */
	public static String footer(ListView list) {
		scrollToEnd(list);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof LoadingMoreView) {
				texts(list.getChildAt(i), texts);
			}
		}
		return texts.toString();
	}

	private static void texts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Pulls the list down from its top far enough to refresh, and lets go. */
	public static void pull(ListView list) {
		list.setSelection(0);
		settle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 110; y <= 810; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 810, 0));
	}

	/** The short titles of the deals the server lists for the query (after /at/mobile_new/groups?). */
	public static List<String> served(String query) throws Exception {
		return served(query, "product_lite_title");
	}

	/** One field of the deals the server lists for the query. */
	public static List<String> served(String query, String field) throws Exception {
		JSONArray groups = new JSONObject(HttpUtil.get("http://served.example/at/mobile_new/groups?" + query, null,
				null)).optJSONArray("groups");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < groups.length(); i++) {
			titles.add(groups.optJSONObject(i).optString(field));
		}
		return titles;
	}
}
