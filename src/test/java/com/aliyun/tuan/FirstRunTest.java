/*
 * Drives the first-run path under Robolectric, starting each test from AppHost.freshInstall. One
 * test follows the main launch through the four guide pages into PrivateActivity; the other opens
 * PrivateActivity directly with Main.isFirstRun set. Both then check the identity picker. The
 * choice is judged by the drawables the picker's image views were created from, and by the
 * identity counter in ShopServer.state, which must rise by one after confirming. The report is
 * sent asynchronously, so that counter is polled with AppHost.until.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.tuan.activity.GuideActivity;
import com.aliyun.tuan.activity.PrivateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide and the identity picker on the tabs screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	private static int identity(String id) {
		// optInt gives 0 for a key that is absent, so a first report still compares as before plus
		// one.
		return ShopServer.state().optJSONObject("identity").optInt(id);
	}

	private static int picture(PrivateActivity activity, int id) {
		// Tells which picture an ImageView shows by the resource id its drawable was created from,
		// read through the Robolectric shadow.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void guidePagesLeadToTheIdentityPickerWhichSendsTheChoice() {
		StartTest.launchMain();
		GuideActivity guide = AppHost.launch(AppHost.nextStarted());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		assertEquals(4, pages.getAdapter().getCount());
		// Moves to the last page (index 3 of 4), where the go-ahead button lives.
		pages.setCurrentItem(3);
		guide.findViewById(R.id.go_ahead).performClick();
		Intent next = AppHost.nextStarted(PrivateActivity.class);
		assertTrue(guide.isFinishing());

		PrivateActivity tabs = AppHost.launch(next);
		View picker = tabs.findViewById(R.id.init_app);
		assertEquals(View.VISIBLE, picker.getVisibility());
		tabs.findViewById(R.id.muqing_01ax).performClick();
		assertEquals(R.drawable.muqing_01, picture(tabs, R.id.muqing_01ax));
		// Picking a second identity swaps both pictures: the new one turns to its selected
		// drawable and the earlier one goes back to its unselected drawable, so only one choice
		// stands at a time.
		tabs.findViewById(R.id.nanxing_01ax).performClick();
		assertEquals(R.drawable.nanxing_01, picture(tabs, R.id.nanxing_01ax));
		assertEquals(R.drawable.muqing_01ax, picture(tabs, R.id.muqing_01ax));
		assertEquals(R.drawable.quedingav, picture(tabs, R.id.confirm_but));

		int before = identity("nanxing");
		tabs.findViewById(R.id.confirm_but).performClick();
		assertEquals(View.GONE, picker.getVisibility());
		AppHost.until(() -> identity("nanxing") == before + 1);
	}

	@Test
	public void confirmingWithoutAChoiceSendsTiaoguo() {
		// Set by hand because this test skips the guide, and the picker still has to show.
		Main.isFirstRun = true;
		PrivateActivity tabs = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PrivateActivity.class));
		int before = identity("tiaoguo");
		tabs.findViewById(R.id.confirm_but).performClick();
		assertEquals(View.GONE, tabs.findViewById(R.id.init_app).getVisibility());
		AppHost.until(() -> identity("tiaoguo") == before + 1);
	}
}
