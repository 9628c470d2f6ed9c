/*
 * DoUnReg builds a query url from the unregister details and posts it, signed with key, through
 * Util.sendGetToPostVI on a new thread, so the caller never waits and the reply is dropped;
 * SetUnregHandler stores the Activity that call is given.
 */
package com.dting.comm;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import org.guixian.wxpay.Util;

public class GxUtil {
	public static String OID = "";
	// for the account screen, which sends message 1 once the user confirms
	private static Handler unregHandler;
	private static Activity activity;

	public static void SetUnregHandler(Handler handler, Activity ac) {
		unregHandler = handler;
		activity = ac;
	}

	public static void DoUnReg(String url, String openId, String pkg, String[] pkgs, String comp, final String key) {
		final String req = url + "?openId=" + openId + "&pkg=" + pkg + "&pkgs=" + TextUtils.join(",", pkgs) + "&comp=" + comp;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.sendGetToPostVI(activity, req, "unreg", key);
			}
		}).start();
	}
}
