/*
 * Pay flow against a fresh local AppServer per test: with WeChat an APP order yields a signed pay
 * request holding the server's prepay id; without login or when already paid no order is made;
 * without WeChat a QR dialog's answer reaches the game; the status query waits for consent; then
 * createSign's rules and WXPayEntryActivity's results.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mizhongtech.kingShuzi.R;
import com.mizhongtech.kingShuzi.wxapi.WXPayEntryActivity;
import com.pp.sdk.MtUInfoActivity;
import com.pp.sdk.XieYiActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.guixian.server.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The server records the full product id the app sends, the package name plus the game's
	 * suffix.
	 */
	private static final String VIP1 = "com.mizhongtech.kingShuzi.vip1";
	private static final String OPENID = "oUser0001";
	private AppServer server;

	@Before
	public void serve() throws Exception { server = TestApp.serve(); }

	@After
	public void stop() { server.stop(); }

	// consent given, the user logged in
	private AppActivity loggedIn() throws Exception {
		// The user is written straight into preferences, skipping the WeChat login.
		AppActivity app = TestApp.start(true);
		MtUInfoActivity.saveUserInfo(app, OPENID, "nick", "", "");
		return app;
	}

	@Test
	public void payOrdersAndSendsASignedRequestToWeChat() throws Exception {
		TestApp.installWeChat();
		loggedIn();
		AppActivity.doPay("vip12");
		Intent req = TestApp.sentToWeChat();
		// One order was placed, so the request must carry the first prepay id the server issued.
		assertEquals(server.prepayIds.get(0), req.getStringExtra("_wxapi_payreq_prepayid"));
		// 32 characters is the length of an MD5 hex digest.
		assertEquals(32, req.getStringExtra("_wxapi_payreq_sign").length());
	}

	@Test
	public void noOrderWithoutLoginOrWhenAlreadyVip() throws Exception {
		TestApp.installWeChat();
		AppActivity app = TestApp.start(true);
		AppActivity.doPay("vip1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		loggedIn();
		// Already paid on the server, so the app answers with a toast; prepayIds holds only APP
		// orders, and with WeChat installed any order would be one, so it stays empty.
		server.markPaid(VIP1, OPENID);
		AppActivity.doPay("vip1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已经是会员"));
		assertTrue(server.prepayIds.isEmpty());
	}

	// without WeChat the order is paid by QR code; the game hears what the server then says
	@Test
	public void qrPayTellsTheGameTheStatus() throws Exception {
		loggedIn();
		AppActivity.doPay("vip1");
		// Paid on the server between the order and pressing "paid", so the status the game hears
		// is read after the press.
		server.markPaid(VIP1, OPENID);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> TestApp.js().contains("cc.onPayBack({pkg:'vip1',sts:'1'});"));

		loggedIn();
		AppActivity.doPay("vip12");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.waitFor(() -> TestApp.js().contains("cc.onPayBack({pkg:'vip12',sts:'0'});"));
	}

	@Test
	public void userStatusAsksTheServerOnlyAfterConsent() throws Exception {
		AppActivity app = TestApp.start(false);
		MtUInfoActivity.saveUserInfo(app, OPENID, "nick", "", "");
		server.markPaid(VIP1, OPENID);
		// Before consent the status is 0 although the server has the purchase.
		assertEquals("vip1,0", GxPay.getUserStatus("vip1"));
		XieYiActivity.saveYH_Xieyi(app, "1");
		assertEquals("vip1,1", GxPay.getUserStatus("vip1"));
	}

	@Test
	public void createSignSkipsEmptyAndSignAndAddsTheKey() {
		// The TreeMap sorts keys, so the signed string lists appid before noncestr whatever the
		// put order.
		TreeMap<String, Object> map = new TreeMap<>();
		map.put("noncestr", "abc");
		map.put("appid", "wx1");
		map.put("empty", "");
		map.put("sign", "old");
		// MD5 of "appid=wx1&noncestr=abc&key=YOUR_PAY_KEY"
		assertEquals("23308BBD576C4FFCD34B76DE7C2DDD11", GxPay.createSign(map));
	}

	@Test
	public void payResultReachesTheGame() throws Exception {
		TestApp.start(true);
		// 0 is success and -2 the SDK's user-cancel code, giving sts 1 and 0.
		for (int err : new int[] {0, -2}) {
			WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
			PayResp resp = new PayResp();
			resp.errCode = err;
			entry.onResp(resp);
			assertTrue(entry.isFinishing());
		}
		assertEquals("[cc.onPayBack({pkg:'',sts:'1'});, cc.onPayBack({pkg:'',sts:'0'});]", TestApp.js().toString());
	}
}
