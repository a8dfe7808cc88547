/*
 * Signs in a demo user, opens CouponsActivity and checks the three coupon rows of its XListView:
 * every field of the first one, and the used and expired marks on the other two. Pulling the list
 * down must fetch the coupon list exactly once more and leave the same number of entries.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.tuan.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My coupons (CouponsActivity). */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void couponsShowPriceThresholdTitleDatesAndMarksAndPullingDownReloads() {
		Screens.signInDemo();
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
		XListView list = (XListView) coupons.findViewById(R.id.list_view);
		// Three coupons plus two other entries; the coupons are children 1 to 3.
		AppHost.until(() -> list.getCount() == 2 + 3);
		shadowOf(Looper.getMainLooper()).idle();

		View fresh = list.getChildAt(1);
		assertEquals("￥10", text(fresh, R.id.price));
		assertEquals("满99使用", text(fresh, R.id.fill_price));
		assertEquals("新人优惠券", text(fresh, R.id.title));
		assertEquals("使用期限：2024.06.01-2100.01.01", text(fresh, R.id.description));
		// INVISIBLE, not GONE, is expected for a coupon with no mark.
		assertEquals(View.INVISIBLE, fresh.findViewById(R.id.expired_icon).getVisibility());
		assertEquals(R.drawable.used_icon, mark(list.getChildAt(2)));
		assertEquals(R.drawable.expired_icon, mark(list.getChildAt(3)));

		// Counting before the pull lets the wait below detect exactly one new request.
		int loads = Screens.count("/f/mobile/ticketlist");
		DealLists.pull(list);
		AppHost.until(() -> Screens.count("/f/mobile/ticketlist") == loads + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2 + 3, list.getCount());
	}

	/** The used or expired mark a row shows. */
	private static int mark(View row) {
		ImageView icon = (ImageView) row.findViewById(R.id.expired_icon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Returns the drawable's resource id for comparison with R.drawable values; the visibility
		// assert before it fails any row that shows no mark.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
