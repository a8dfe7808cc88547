/*
 * Tests the feedback screen, reached in setUp from the More screen's feedback entry. A valid
 * submission reaches the server's feedback list and closes the screen. Empty fields or a second
 * tap are answered with toasts.
 */
package com.aliyun.tuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback (FanKui), opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FanKuiTest {

	private FanKui fankui;

	@Before
	public void setUp() {
		AppHost.freshInstall();
		More more = Robolectric.buildActivity(More.class).setup().get();
		more.findViewById(R.id.yijianfankui).performClick();
		// The click only records an intent, and launching it gives the FanKui instance the tests
		// drive.
		fankui = AppHost.launch(AppHost.nextStarted());
	}

	@Test
	public void sentFeedbackIsKeptAndTheScreenCloses() throws Exception {
		// nanoTime makes the text unique, so the last server entry can only match this submission.
		String content = "希望多一些男装 " + System.nanoTime();
		Screens.type(fankui, R.id.ask_content, content);
		Screens.type(fankui, R.id.ask_number, "13900001111");
		fankui.findViewById(R.id.fankui_submit).performClick();
		AppHost.until(fankui::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The sent text is also left in the static field FanKui.ac.
		assertEquals(content, FanKui.ac);
		JSONArray feedback = ShopServer.state().getJSONArray("feedback");
		JSONObject last = feedback.getJSONObject(feedback.length() - 1);
		assertEquals(content, last.getString("content"));
		assertEquals("13900001111", last.getString("phone"));
	}

	@Test
	public void emptyTextOrPhoneIsRefusedAndASecondTapWhileSendingSendsNothing() throws Exception {
		int before = ShopServer.state().getJSONArray("feedback").length();
		Screens.type(fankui, R.id.ask_number, "13900001111");
		fankui.findViewById(R.id.fankui_submit).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		Screens.type(fankui, R.id.ask_content, "好用");
		// A phone of a single space is refused like an empty one.
		Screens.type(fankui, R.id.ask_number, " ");
		fankui.findViewById(R.id.fankui_submit).performClick();
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(!fankui.isFinishing());

		Screens.type(fankui, R.id.ask_number, "13900001111");
		fankui.findViewById(R.id.fankui_submit).performClick();
		// The second tap comes while the first is still sending, and the count below must rise by
		// exactly one.
		fankui.findViewById(R.id.fankui_submit).performClick();
		assertEquals("正在提交", ShadowToast.getTextOfLatestToast());
		AppHost.until(fankui::isFinishing);
		assertEquals(before + 1, ShopServer.state().getJSONArray("feedback").length());
	}
}
