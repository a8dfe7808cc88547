/*
 * Tests the four tabs of PrivateActivity: the tab bar selects a fragment shown in center_layout,
 * and a notice_change broadcast sends the screen back to the home tab. setUp launches the screen
 * and finds the bar; select clicks a tab and checks it is selected, and shown idles the main
 * looper so fragment changes have run, then returns the single visible child of center_layout
 * after checking it holds that tab's own view. Reselected tabs give the same view, proving each
 * fragment is made once; after notice_change the personal tab is built anew.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.view.MyTabWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The four tabs of PrivateActivity and the notice_change broadcast. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private PrivateActivity tabs;
	private MyTabWidget bar;

	@Before
	public void setUp() {
		AppHost.freshInstall();
		tabs = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PrivateActivity.class));
		bar = (MyTabWidget) tabs.findViewById(R.id.tab_widget);
	}

	/** The one fragment view the user sees in center_layout; the tab's own view is found in it. */
	private View shown(int ownId) {
		// Fragment transactions post to the main looper, so without idling the old fragment would
		// still be the visible one.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup center = (ViewGroup) tabs.findViewById(R.id.center_layout);
		View shown = null;
		for (int i = 0; i < center.getChildCount(); i++) {
			if (center.getChildAt(i).getVisibility() == View.VISIBLE) {
				// A second visible child fails here: exactly one fragment may be shown at a time.
				assertNull(shown);
				shown = center.getChildAt(i);
			}
		}
		// If no child was visible, shown is still null and this line throws.
		assertNotNull(shown.findViewById(ownId));
		return shown;
	}

	private View select(int index, int ownId) {
		bar.getChildAt(index).performClick();
		assertTrue(bar.getChildAt(index).isSelected());
		return shown(ownId);
	}

	@Test
	public void tabsSwitchFragmentsCreatedOnceAndNoticeChangeReturnsHome() {
		assertEquals(View.GONE, tabs.findViewById(R.id.init_app).getVisibility());
		View home = shown(R.id.daily_list);
		View category = select(1, R.id.cate_listview);
		select(2, R.id.gift_browser_webview);
		View personal = select(3, R.id.user_name);
		assertEquals("未登录", Screens.text(personal, R.id.user_name));
		assertSame(category, select(1, R.id.cate_listview));
		assertSame(home, select(0, R.id.daily_list));
		ViewGroup center = (ViewGroup) tabs.findViewById(R.id.center_layout);
		// Four children after visiting every tab twice: one view per tab, kept and hidden rather
		// than replaced.
		assertEquals(4, center.getChildCount());

		select(3, R.id.user_name);
		tabs.sendBroadcast(new Intent("notice_change"));
		assertSame(home, shown(R.id.daily_list));
		assertTrue(bar.getChildAt(0).isSelected());
		// A new personal view after the broadcast means it dropped the old fragment rather than
		// only switching tabs.
		assertNotSame(personal, select(3, R.id.user_name));
	}

	@Test
	public void afterARotationNoticeChangeReturnsTheNewTabsScreenHome() {
		ActivityController<PrivateActivity> rotated = Robolectric.buildActivity(PrivateActivity.class).setup();
		((ViewGroup) rotated.get().findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		// recreate builds a new instance, as on a rotation; the broadcast must reach that
		// instance, not the one from before.
		rotated.recreate();
		tabs.sendBroadcast(new Intent("notice_change"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ViewGroup) rotated.get().findViewById(R.id.tab_widget)).getChildAt(0).isSelected());
	}
}
