/*
 * Static helpers over the private preferences file "mt_uinfo": saveUserInfo stores four strings
 * and unRegClear wipes them; CommPay reads USER_ID from the same file, so an empty id means logged
 * out.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;

// The logged-in user's info, kept in SharedPreferences
public class MtUInfoActivity extends Activity {
	public static final String PREFS = "mt_uinfo";
	public static final String USER_ID = "userId";

	public static void saveUserInfo(Context context, String userId, String nickName, String headUrl, String extInfo) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(USER_ID, userId).putString("nickName", nickName)
				.putString("headUrl", headUrl).putString("extInfo", extInfo).apply();
	}

	public static void unRegClear(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
