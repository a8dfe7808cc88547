/*
 * Tests phone sign-in, registration and resend of the SMS code on ZhuCeActivity, opened from the
 * sign-in screens by different buttons. askCode types a number, asks for a code and waits until
 * the shop server holds a new one and the countdown label has ticked; the code is then read back
 * from the server's state. The server is shared by every test in the JVM, so waits compare the
 * code with the one held before, not with none.
 */
package com.aliyun.tuan.activity;

import static com.aliyun.tuan.Screens.click;
import static com.aliyun.tuan.Screens.text;
import static com.aliyun.tuan.Screens.toast;
import static com.aliyun.tuan.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.aliyun.tuan.AppHost;
import com.aliyun.tuan.Login;
import com.aliyun.tuan.LoginFragmentActivity;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.More;
import com.aliyun.tuan.R;
import com.aliyun.tuan.ShopServer;

import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phone sign-in and registration with an SMS code (ZhuCeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

	/**
	 * A phone the server already knows; signing in with it gives the user 10001.
	 */
	private static final String KNOWN = "13800000000";

	@Before
	public void setUp() {
		AppHost.freshInstall();
	}

	@Test
	public void aWrongCodeShowsTheServersErrorTheRightOneSignsInAndTheSignInScreenReturns() {
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		ZhuCeActivity zhuce = open(login, R.id.quick_login);
		View getCode = zhuce.findViewById(R.id.get_auth_number);
		// Before a number is typed the get-code button has no listener; askCode types one first,
		// which lets its click go through.
		assertFalse(getCode.hasOnClickListeners());
		String code = askCode(zhuce, KNOWN);
		assertEquals("验证码已发往" + KNOWN + ",请等候", text(zhuce, R.id.number_text_show));

		// Appending a digit makes the code certainly wrong.
		type(zhuce, R.id.yanzhengma, code + "1");
		click(zhuce, R.id.next);
		AppHost.until(() -> "验证码错误".equals(toast()));
		assertNull(MZApplictation.user);
		assertFalse(zhuce.isFinishing());
		assertFalse(login.isFinishing());

		// The screen stays for the right code.
		type(zhuce, R.id.yanzhengma, code);
		click(zhuce, R.id.next);
		// The right code finishes both ZhuCeActivity and the sign-in screen that opened it, with
		// RESULT_OK.
		AppHost.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("10001", MZApplictation.user.getUid());
		assertTrue(zhuce.isFinishing());
	}

	@Test
	public void aNewPhoneSetsAPasswordFirstAndLoginFromMoreCloses() {
		More more = Robolectric.buildActivity(More.class).setup().get();
		click(more, R.id.more_login);
		Login login = AppHost.launch(AppHost.nextStarted());
		ZhuCeActivity zhuce = open(login, R.id.zhuce);
		// nextInt(90000000) plus 10000000 lies in 10000000..99999999, so the phone has 11 digits,
		// e.g. 13912345678, and is almost surely new to the server.
		String phone = "139" + (10000000 + new Random().nextInt(90000000));
		type(zhuce, R.id.yanzhengma, askCode(zhuce, phone));
		click(zhuce, R.id.next);
		// A new phone goes to the set-password step, with the phone shown as the username.
		assertEquals(phone, text(zhuce, R.id.set_username));

		// Reserved characters of a URL reach the server as typed.
		type(zhuce, R.id.set_password, "abc&12 3#");
		click(zhuce, R.id.set_pass_complete_but);
		AppHost.until(login::isFinishing);
		assertEquals(phone, MZApplictation.user.getUsername());
		assertTrue(zhuce.isFinishing());
		JSONArray users = ShopServer.state().optJSONArray("users");
		// The newest user on the server is the one just registered; its password must arrive
		// unchanged.
		assertEquals("abc&12 3#", users.optJSONObject(users.length() - 1).optString("password"));
	}

	@Test
	public void theCountdownEndsInAResendDialogAndTheCodeIsSentAgain() {
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		ZhuCeActivity zhuce = open(login, R.id.forget_pass);
		String first = askCode(zhuce, KNOWN);
		View dialog = zhuce.findViewById(R.id.wondow_alert);
		// The countdown's timer ticks once a second; the ticks are given here instead of waiting a minute.
		for (int i = 0; i < 60 && dialog.getVisibility() != View.VISIBLE; i++) {
			// Message 1 is one tick; idling runs it now, and the loop stops as soon as the dialog
			// shows, at most 60 ticks.
			zhuce.handler.sendEmptyMessage(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals("0s后重新获得", text(zhuce, R.id.get_yanzheng_again));

		click(zhuce, R.id.queding_but);
		assertEquals(View.GONE, dialog.getVisibility());
		click(zhuce, R.id.get_yanzheng_again);
		assertEquals("60秒后重新获取", text(zhuce, R.id.get_yanzheng_again));
		// A resend gives the phone a different code from the first one.
		AppHost.until(() -> !first.equals(ShopServer.smsCode(KNOWN)));
	}

	private static ZhuCeActivity open(Activity opener, int button) {
		click(opener, button);
		return AppHost.launch(AppHost.nextStarted());
	}

	/** Types the phone number, asks for the code and waits for it and the countdown's first tick. */
	private static String askCode(ZhuCeActivity zhuce, String phone) {
		// May be null for a new phone, which Objects.equals below allows; for KNOWN it is the code
		// left by an earlier test.
		String before = ShopServer.smsCode(phone);
		type(zhuce, R.id.phone_number, phone);
		click(zhuce, R.id.get_auth_number);
		AppHost.until(() -> !Objects.equals(before, ShopServer.smsCode(phone)));
		AppHost.until(() -> text(zhuce, R.id.get_yanzheng_again).endsWith("s后重新获得"));
		return ShopServer.smsCode(phone);
	}
}
