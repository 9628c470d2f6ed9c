/*
 * Checks that logout forgets the stored user, and that confirming unregister posts the openId to
 * the server, tells the game cc.onUnregAccBack and logs out, while with GxUtil.OID set to "-1"
 * nothing more reaches the server.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dting.comm.GxUtil;

import org.guixian.server.AppServer;
import org.guixian.wxpay.CommPay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void logoutForgetsTheUser() throws Exception {
		TestApp.start(true);
		GxPay.saveUserInfo("oUser0001", "nick", "http://head", "");
		assertEquals("oUser0001", CommPay.getStorageOpenid());
		GxPay.nativeLoginout();
		assertTrue(CommPay.isLoginOut());
	}

	@Test
	public void unregisterTellsTheServerAndTheGame() throws Exception {
		AppServer server = TestApp.serve();
		try {
			TestApp.start(true);
			GxPay.saveUserInfo("oUser0001", "nick", "", "");
			GxPay.unregHandler.sendEmptyMessage(1);
			// The post runs on a background thread, so the test polls instead of asserting at
			// once.
			TestApp.waitFor(() -> server.unregistered.contains("oUser0001"));
			assertTrue(TestApp.js().contains("cc.onUnregAccBack();"));
			assertTrue(CommPay.isLoginOut());

			GxUtil.OID = "-1";
			GxPay.saveUserInfo("oUser0002", "nick", "", "");
			GxPay.unregHandler.sendEmptyMessage(1);
			// Idling and sleeping give any post time to arrive; a size still of 1 shows oUser0002
			// was not sent.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
			assertEquals(1, server.unregistered.size());
		} finally {
			server.stop();
		}
	}
}
