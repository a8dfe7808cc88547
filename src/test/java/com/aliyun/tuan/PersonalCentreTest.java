/*
 * Drives the third tab of the tabs screen under Robolectric and checks the personal centre in two
 * ways: signed out and then signed in through the sign-in screen, or already signed in through
 * Screens.signInDemo(). Clicks go through Screens, which finds only shown views, so ids that other
 * tab fragments share do not get in the way. Screens the app starts are taken from
 * AppHost.nextStarted, and receiveResult hands each one back as if it had returned. The server's
 * side of each action is read from ShopServer.state() and its request log.
 */
package com.aliyun.tuan;

import static com.aliyun.tuan.Screens.click;
import static com.aliyun.tuan.Screens.requests;
import static com.aliyun.tuan.Screens.shown;
import static com.aliyun.tuan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.aliyun.tuan.activity.PrivateActivity;
import com.aliyun.tuan.fragment.PersonalCenterFragment;
import com.aliyun.tuan.util.Constant;
import com.tencent.open.wpa.WPA;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The personal centre (tab 3): signed out, signed in, its pages, customer service and signing out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Before
	public void setUp() {
		// Runs before every test, so each one starts from AppHost.freshInstall rather than from
		// what an earlier test left behind.
		AppHost.freshInstall();
	}

	@Test
	public void signedOutItSaysSoAndItsOrdersSignInAndLoadTheProfile() {
		// The mark is taken before the tab is built, so the avatar request checked at the end
		// already falls after it.
		String mark = DealLists.mark();
		PrivateActivity main = Screens.tab(3);
		assertEquals("未登录", text(main, R.id.user_name));
		// While signed out, the logout button is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.login_out).getVisibility());

		// My orders, tapped while signed out, starts a sign-in screen, which is launched here as
		// LoginFragmentActivity.
		click(main, R.id.my_orders);
		Intent asked = AppHost.nextStarted();
		LoginFragmentActivity login = AppHost.launch(asked);
		Screens.signInDemo(login);
		// Hands RESULT_OK back on the same intent that started the sign-in screen. The checks
		// below expect the fragment to load the signed-in profile after this.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);

		// The profile arrives asynchronously, so the counts are read only after the user name has
		// changed.
		AppHost.until(() -> "demo".equals(text(main, R.id.user_name)));
		assertEquals("2", text(main, R.id.shopping_cart_count));
		assertEquals("1", text(main, R.id.non_payment_count));
		ImageView avatar = shown(main, R.id.user_pic);
		// A created-from-resource id of -1 means the drawable no longer comes from a resource, so
		// a downloaded picture has replaced the placeholder.
		AppHost.until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
		assertFalse(DealLists.requests(mark, "http://img.shop.example/img/avatar_demo.png").isEmpty());
	}

	@Test
	public void signedInItsButtonsOpenOrdersCouponsFavouritesSettingsTaobaoAndService() {
		// Signs in at the server directly, so tab 3 opens already signed in and no sign-in screen
		// is needed.
		Screens.signInDemo();
		PrivateActivity main = Screens.tab(3);
		AppHost.until(() -> "demo".equals(text(main, R.id.user_name)));
		// Each button's array index is the POSISTION extra it must send: non_payment gives 0,
		// unfilled_order 1, shipped 2, done 3 and refund 4.
		int[] orderButtons = { R.id.non_payment, R.id.unfilled_order, R.id.shipped, R.id.done, R.id.refund };
		for (int tab = 0; tab < orderButtons.length; tab++) {
			click(main, orderButtons[tab]);
			Intent orders = AppHost.nextStarted(PersonalOrderActivity.class);
			assertEquals(tab, orders.getIntExtra(PersonalCenterFragment.POSISTION, -1));
		}
		Screens.opens(main, R.id.my_coupons, CouponsActivity.class);
		Screens.opens(main, R.id.my_collect, MyFav.class);
		Screens.opens(main, R.id.right_img, More.class);
		Intent taobao = Screens.opens(main, R.id.my_taobao, Browser.class);
		assertEquals("淘宝订单", taobao.getStringExtra("param_name_title"));
		assertTrue(taobao.getStringExtra("param_name_url").startsWith("http://h5.m.taobao.com/"));
		Intent cart = Screens.opens(main, R.id.shopping_cart, Browser02.class);
		assertEquals(Constant.cartUrl, cart.getStringExtra("param_name_url"));

		// The QQ button passes the service uin to WPA and hides the dialog, so the dialog is
		// opened again before the phone button.
		click(main, R.id.aituan_service);
		click(main, R.id.kefu_qq_but);
		assertEquals("10000", WPA.lastUin);
		assertEquals(View.GONE, main.findViewById(R.id.kefu_dialog).getVisibility());
		click(main, R.id.aituan_service);
		click(main, R.id.kefu_tel_but);
		Intent call = AppHost.nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// ACTION_DIAL only fills in the dialer, so the test needs no call permission.
		assertEquals("tel:01000000000", call.getDataString());
	}

	@Test
	public void backFromTheOrdersAfterConfirmingReceiptTheCountsAreFetchedAgain() {
		Screens.signInDemo();
		PrivateActivity main = Screens.tab(3);
		AppHost.until(() -> "demo".equals(text(main, R.id.user_name)));
		// The shipped count is read before the order is confirmed, so the count after returning
		// can be compared with it.
		int shipped = Integer.parseInt(text(main, R.id.shipped_count));
		click(main, R.id.shipped);
		Intent asked = AppHost.nextStarted();
		PersonalOrderActivity orders = AppHost.launch(asked);
		// List 2 is the shipped list, the same index as the shipped button's POSISTION.
		View row = OrdersTest.row(orders, 2, 0);
		String orderId = OrdersTest.orderIds(2).get(0);

		row.findViewById(R.id.order_operation).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认收货？", shadowOf(ask).getTitle().toString());
		Screens.click(ask, DialogInterface.BUTTON_POSITIVE);
		AppHost.until(() -> "确认收货成功！".equals(Screens.toast()));
		assertEquals(3, ShopServer.state().optJSONObject("orders").optInt(orderId));

		// Even a cancelled return must refetch the counts, because an order changed while the
		// orders screen was open.
		shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
		View count = main.findViewById(R.id.shipped_count);
		// Example: a count of 3 must become "2". A count of 1 drops to zero, and then the badge is
		// hidden instead of showing "0".
		if (shipped > 1) {
			AppHost.until(() -> String.valueOf(shipped - 1).equals(text(main, R.id.shipped_count)));
		} else {
			AppHost.until(() -> count.getVisibility() == View.GONE);
		}
		assertTrue(requests().contains("GET http://m.shop.example/f/mobile/ordercount"));
	}

	@Test
	public void backFromTheCartAfterTheProfileFailedToLoadTheProfileIsShown() throws IOException {
		Screens.signInDemo();
		// The shop's proxy port is saved so that the finally block can put it back.
		String shop = System.getProperty("http.proxyPort");
		// Port 0 picks a free port. Closing the socket leaves nothing listening there, so proxied
		// requests are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		PrivateActivity main;
		try {
			main = Screens.tab(3);
			// Offline the profile comes back empty.
			AppHost.until(() -> ShadowLog.getLogsForTag(PersonalCenterFragment.TAG).stream().anyMatch(l -> l.msg.isEmpty()));
		} finally {
			System.setProperty("http.proxyPort", shop);
		}
		// Back online: going to the cart and returning must load the profile again, and this time
		// it succeeds.
		Intent cart = Screens.opens(main, R.id.shopping_cart, Browser02.class);
		shadowOf(main).receiveResult(cart, Activity.RESULT_CANCELED, null);
		AppHost.until(() -> "demo".equals(text(main, R.id.user_name)));
		assertEquals("2", text(main, R.id.shopping_cart_count));
	}

	@Test
	public void logoutAsksEndsTheSessionClearsTheWebCookiesAndShowsSignedOut() {
		Screens.signInDemo();
		// A web cookie set before logout, which must be gone afterwards.
		CookieManager.getInstance().setCookie("http://m.groupbuy.example/", "SID=gold");
		PrivateActivity main = Screens.tab(3);
		AppHost.until(() -> "demo".equals(text(main, R.id.user_name)));
		// The server's session count before logout. Confirming the logout must end exactly one
		// session.
		int sessions = ShopServer.state().optInt("sessions");

		click(main, R.id.login_out);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出?", shadowOf(ask).getTitle().toString());
		Screens.click(ask, DialogInterface.BUTTON_POSITIVE);
		AppHost.until(() -> "未登录".equals(text(main, R.id.user_name)));
		assertNull(MZApplictation.user);
		assertEquals(sessions - 1, ShopServer.state().optInt("sessions"));
		assertNull(CookieManager.getInstance().getCookie("http://m.groupbuy.example/"));
		// Once signed out, the My orders entry shows again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_orders).getVisibility());
	}
}
