/*
 * Login and share are checked as the intents the WeChat SDK starts, the case without WeChat as a
 * toast with no intent, and WXEntryActivity's answers as the scripts the game receives.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mizhongtech.kingShuzi.R;
import com.mizhongtech.kingShuzi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginShareTest {
	@Test
	public void loginAsksWeChatForAuth() throws Exception {
		TestApp.installWeChat();
		TestApp.start(true);
		AppActivity.doLogin();
		// The SDK reaches WeChat by starting an activity, which Robolectric records instead of
		// running.
		Intent req = TestApp.sentToWeChat();
		assertTrue(req.getStringExtra("_wxapi_sendauth_req_scope").startsWith("snsapi_userinfo"));
		assertEquals("none", req.getStringExtra("_wxapi_sendauth_req_state"));
	}

	@Test
	public void shareSendsThePageWithAThumbnail() throws Exception {
		TestApp.installWeChat();
		// Consent is not given here, and the share is still sent.
		TestApp.start(false);
		GxPay.DoShare();
		Intent req = TestApp.sentToWeChat();
		assertTrue(req.getStringExtra("_wxwebpageobject_webpageUrl").startsWith("https://"));
		assertTrue(req.getStringExtra("_wxobject_title").startsWith("学数字"));
		assertTrue(req.getByteArrayExtra("_wxobject_thumbdata").length > 0);
	}

	@Test
	public void withoutWeChatAskToInstallIt() throws Exception {
		AppActivity app = TestApp.start(true);
		AppActivity.doLogin();
		GxPay.DoShare();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest toast is install_wx and no intent was started for either call.
		assertEquals(app.getString(R.string.install_wx), ShadowToast.getTextOfLatestToast());
		assertNull(TestApp.sentToWeChat());
	}

	@Test
	public void loginAnswerReachesTheGame() throws Exception {
		TestApp.start(true);
		// 0 is the SDK's ERR_OK and -4 its auth-denied code.
		for (int err : new int[] {0, -4}) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = err;
			resp.code = "c0de";
			entry.onResp(resp);
			assertTrue(entry.isFinishing());
		}
		// The first answer carries the code; the denied one sends 0.
		assertEquals("[cc.onUserBack({code:'c0de'});, cc.onUserBack(0);]", TestApp.js().toString());
	}
}
