/*
 * The flag receiveXieYi mirrors the "sts" entry of preferences "yh_xieyi": saveYH_Xieyi writes
 * both, and getYH_XY_sts reloads the flag after a restart.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mizhongtech.kingShuzi.R;

// Shows the user agreement; keeps whether the user accepted it
public class XieYiActivity extends Activity {
	private static final String PREFS = "yh_xieyi";
	public static boolean receiveXieYi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.xieyi_text);
		setContentView(text);
	}

	public static void saveYH_Xieyi(Context context, String sts) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("sts", sts).apply();
		// Only exactly "1" counts as accepted; "", "0" or null give false.
		receiveXieYi = "1".equals(sts);
	}

	public static void getYH_XY_sts(Context context) {
		// A missing entry reads as "", so a fresh install is not accepted.
		receiveXieYi = "1".equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("sts", ""));
	}
}
