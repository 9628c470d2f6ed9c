/*
 * isReceiveYinsi is true once the agreement's accepted flag is set, or at any time after
 * setIsYinsiCheckInit(false); getUMengName records the app package name.
 */
package com.pp.sdk;

import android.content.Context;

public class WindPPUtil {
	public static String pkgname = "";
	private static boolean isYinsiCheckInit = true;

	public static void setIsYinsiCheckInit(boolean check) { isYinsiCheckInit = check; }

	public static boolean isReceiveYinsi() {
		return XieYiActivity.receiveXieYi || !isYinsiCheckInit;
	}

	public static void getUMengName(Context context) { pkgname = context.getPackageName(); }
}
