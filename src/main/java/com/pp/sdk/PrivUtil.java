package com.pp.sdk;

import android.content.Context;

public class PrivUtil {
	// Starts what waited for the user's consent
	public static void receiveXieyi(Context context) {
		// Here its only effect is storing this app's package name in WindPPUtil.pkgname.
		WindPPUtil.getUMengName(context);
	}
}
