/*
 * Game main activity: onCreate saves itself in _activity and runs GxPay.DoInit, and the static
 * doLogin and doPay hand that activity to GxPay, so they need onCreate to have run.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	public static AppActivity _activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		GxPay.DoInit(this);
	}

	// the game passes only strings and numbers
	public static void doLogin() {
		GxPay.DoLogin(_activity);
	}

	public static void doPay(String pkg) {
		GxPay.DoPay(_activity, pkg);
	}
}
