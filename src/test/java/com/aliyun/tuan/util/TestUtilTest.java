package com.aliyun.tuan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.tuan.AppHost;
import com.aliyun.tuan.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The developer's login check (TestUtil.login): its request reaches the stand-in's login and the answer is logged. */
@RunWith(RobolectricTestRunner.class)
public class TestUtilTest {

	@Test
	public void loginRequestReachesTheServerAndItsAnswerIsLogged() throws Exception {
		AppHost.freshInstall();
		TestUtil.login();
		AppHost.until(() -> !ShadowLog.getLogsForTag("TestUtil").isEmpty());
		assertTrue(Screens.requests().contains("GET http://dev.tuan.example/f/mobile/login?username=demo_user&password=YOUR_PASSWORD\n"));
		// demo_user / YOUR_PASSWORD match none of the stand-in's users (demo / 123456): its refusal is logged.
		assertEquals("用户名或密码错误", ShadowLog.getLogsForTag("TestUtil").get(0).msg);
	}
}
