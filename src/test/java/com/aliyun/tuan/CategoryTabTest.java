/*
 * Opens the second tab of PrivateActivity, reads the category list and the picture grid through
 * their adapters, and checks that selecting a category highlights only it and swaps the grid's
 * names. A tap on a picture must start RelatedProductsActivity with that picture's c and cid
 * extras. The test then launches that intent itself and checks the deals screen's title and
 * titles.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.DealLists.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.activity.PrivateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The categories tab (CategoryFragment): the categories, the selected one highlighted with its pictures,
 * and a picture opening that category's deals.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

	@Test
	public void theSelectedCategoryShowsItsPicturesAndAPictureOpensItsDeals() throws Exception {
		AppHost.freshInstall();
		PrivateActivity home = Screens.tab(1);
		settle();
		final ListView categories = (ListView) home.findViewById(R.id.cate_listview);
		final GridView pictures = (GridView) home.findViewById(R.id.pager);
		// The categories come from the server, so the adapter is empty until that load finishes.
		AppHost.until(() -> categories.getAdapter().getCount() > 0);
		settle();

		assertEquals(Arrays.asList("服装", "鞋子", "包包", "内衣", "家居&其它"), names(categories, R.id.cate_tv));
		assertEquals(0, highlighted(categories));
		assertEquals(Arrays.asList("上衣", "裤子", "裙子", "套装"), names(pictures, R.id.item_name));

		// Position 4 is the fifth category, so the grid must switch to its five pictures.
		categories.performItemClick(null, 4, 4);
		settle();
		assertEquals(4, highlighted(categories));
		assertEquals(Arrays.asList("配饰", "数码配件", "日用百货", "彩妆护肤", "其他"), names(pictures, R.id.item_name));

		// Index 1 in the new grid is its second picture, whose extras are checked next.
		pictures.performItemClick(null, 1, 1);
		Intent intent = AppHost.nextStarted(RelatedProductsActivity.class);
		assertEquals("shumapeijian", intent.getStringExtra("c"));
		assertEquals("52", intent.getStringExtra("cid"));
		RelatedProductsActivity deals = AppHost.launch(intent);
		final ListDataRefreshView2 list = (ListDataRefreshView2) deals.findViewById(R.id.daily_list);
		AppHost.until(() -> list.getObjList().size() > 0);
		assertEquals("数码配件", Screens.text(deals, R.id.text_view_title));
		assertEquals(Arrays.asList("手机壳", "数据线"), allTitles(list, 0));
	}

	/**
	 * Builds every item with getView(i, null, list) instead of reading on-screen children, so
	 * items outside the visible area are included too.
	 */
	private static List<String> names(android.widget.AbsListView list, int textId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			names.add(((TextView) item.findViewById(textId)).getText().toString());
		}
		return names;
	}

	/** The one category drawn highlighted. */
	private static int highlighted(ListView categories) {
		// Stays -1 when no row matches; a second match fails the assert, so the returned index is
		// the only highlighted one.
		int found = -1;
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			TextView name = (TextView) categories.getAdapter().getView(i, null, categories).findViewById(R.id.cate_tv);
			// A row counts as highlighted when its text colour equals this exact colour.
			if (name.getCurrentTextColor() == Color.rgb(252, 76, 116)) {
				assertEquals("only one highlighted", -1, found);
				found = i;
			}
		}
		return found;
	}
}
