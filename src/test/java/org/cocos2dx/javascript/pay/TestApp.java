/*
 * start resets the statics a previous test may have changed, writes the consent answer and
 * launches AppActivity; installWeChat registers a WeChat package the SDK accepts; serve points the
 * app at a local AppServer; sentToWeChat, js and waitFor read back what the app did.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.dting.comm.GxUtil;
import com.mizhongtech.kingShuzi.Constants;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.server.AppServer;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The job tests' shared steps: a fresh start, the stand-in WeChat app, and what the game was told
final class TestApp {
	// statics live on between tests in one sandbox: put back what a fresh install has
	static AppActivity start(boolean consent) throws Exception {
		// GxPay.activity is private, so it is cleared by reflection.
		Field activity = GxPay.class.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(null, null);
		GxPay.isInit = false;
		GxPay.pkgEndFix = "";
		WindPPUtil.setIsYinsiCheckInit(true);
		AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
		GxUtil.OID = "";
		// Written through saveYH_Xieyi so preferences and the in-memory flag agree; "" means not
		// accepted.
		XieYiActivity.saveYH_Xieyi(RuntimeEnvironment.getApplication(), consent ? "1" : "");
		// setup() takes the activity through create, start and resume, so DoInit runs here.
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	// a WeChat app whose signature is the one the SDK checks
	static void installWeChat() throws Exception {
		// The signature is read from the SDK's own constant, so its check passes without copying
		// the value.
		Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.signatures = new Signature[] {new Signature((String) sig.get(null))};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static AppServer serve() throws Exception {
		// Port 0 lets the system pick a free port; the key must be the one the app signs with, or
		// every reply is a sign error.
		AppServer server = new AppServer(0, Constants.pay_key);
		CommPay.WEB_HOST = "http://localhost:" + server.getPort() + "/";
		return server;
	}

	static Intent sentToWeChat() {
		// Each call takes the next started activity off the queue, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static List<String> js() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) calls.add(item.msg);
		return calls;
	}

	// runs the main looper until background work has made cond true
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds, before the final assert fails.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(cond.getAsBoolean());
	}
}
