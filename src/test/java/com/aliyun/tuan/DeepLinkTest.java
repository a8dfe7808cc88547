/*
 * Checks that web links to a deal reach the app. follow resolves a browsable VIEW intent through
 * the manifest, asserts ItemWebFilter receives it and starts that activity. The tests then read
 * the intent it passes on and end on the PostsDetail screen it opens.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link to a deal (ItemWebFilter through the manifest's filter) opens PostsDetail on it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	/** The VIEW intent a browser sends for the link, sent to the activity that the manifest picks. */
	private static ItemWebFilter follow(String url) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolution uses the manifest's intent filters, so this fails if the manifest no longer
		// routes the URL to ItemWebFilter.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(ItemWebFilter.class.getName(), target.activityInfo.name);
		// resolveActivity only finds the target. The intent is made explicit so buildActivity
		// delivers it to that activity.
		view.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
		return Robolectric.buildActivity(ItemWebFilter.class, view).setup().get();
	}

	@Test
	public void aLinkWithAGidOpensTheDealOnEachHostTheAppSharesFrom() {
		for (String host : new String[] { "m.groupbuy.example", "m.dealsite.example", "m.deals.example" }) {
			Intent detail = shadowOf(follow("http://" + host + "/item?gid=1001")).getNextStartedActivity();
			assertEquals("1001", detail.getStringExtra(PostsDetail.PARAM_NAME_GID));
		}
		// Beyond passing the gid, the filter finishes itself and starts PostsDetail, whose title
		// shows deal 1002.
		ItemWebFilter filter = follow("http://m.shop.example/item?gid=1002");
		assertTrue(filter.isFinishing());
		Intent detail = shadowOf(filter).getNextStartedActivity();
		assertEquals(PostsDetail.class.getName(), detail.getComponent().getClassName());
		PostsDetail deal = DealDetailTest.open(detail);
		assertEquals("韩风衣橱 雪纺衬衫 限时特惠", Screens.text(deal, R.id.detail_title));
	}

	@Test
	public void aLinkWithoutAGidJustCloses() {
		// With no gid query parameter, the filter closes without starting anything.
		ItemWebFilter filter = follow("http://m.shop.example/item");
		assertTrue(filter.isFinishing());
		assertNull(shadowOf(filter).getNextStartedActivity());
	}
}
