/*
 * A fresh install without consent opens AgreeActivity and leaves GxPay uninitialized; agreeing
 * stores the answer, runs the consent step and lets DoInit finish; the text buttons open the
 * agreement and privacy screens; refusing while a pay waits sends the game sts 0.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mizhongtech.kingShuzi.R;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import org.cocos2dx.javascript.AppActivity;
import org.guixian.wxpay.AgreeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppActivity app;

	// a fresh install shows the agreement and inits nothing
	private AgreeActivity agreement() throws Exception {
		app = TestApp.start(false);
		// AppActivity.onCreate ran DoInit, which started the agreement screen instead of
		// initializing.
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(AgreeActivity.class.getName(), shown.getComponent().getClassName());
		assertFalse(GxPay.isInit);
		// Built from the same intent so its Messenger reaches the app's handler.
		return Robolectric.buildActivity(AgreeActivity.class, shown).setup().get();
	}

	private static void press(AgreeActivity agree, int button) {
		agree.findViewById(button).performClick();
		// The button's message is posted to the main looper; idling runs its handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void agreeIsKeptAndInitsTheApp() throws Exception {
		AgreeActivity agree = agreement();
		press(agree, R.string.agree);
		assertTrue(agree.isFinishing());
		// Clearing the flag and reloading it from preferences proves the answer was saved, not
		// only kept in memory.
		XieYiActivity.receiveXieYi = false;
		XieYiActivity.getYH_XY_sts(app);
		assertTrue(XieYiActivity.receiveXieYi);
		// pkgname being set shows the consent step reached WindPPUtil.getUMengName.
		assertEquals(app.getPackageName(), WindPPUtil.pkgname);
		GxPay.DoInit(app);
		assertTrue(GxPay.isInit);
	}

	@Test
	public void agreementAndPrivacyOpenTheirTexts() throws Exception {
		AgreeActivity agree = agreement();
		press(agree, R.string.xieyi_user);
		assertEquals(XieYiActivity.class.getName(), opened());
		press(agree, R.string.xieyi_priv);
		assertEquals(PrivActivity.class.getName(), opened());
	}

	@Test
	public void refusingAPendingPayTellsTheGame0() throws Exception {
		AgreeActivity agree = agreement();
		AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
		press(agree, R.string.disagree);
		assertTrue(TestApp.js().contains("cc.onPayBack({pkg:'',sts:'0'});"));
		assertFalse(XieYiActivity.receiveXieYi);
	}
}
