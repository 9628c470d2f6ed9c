/*
 * The text is one TextView set as the whole content view; pressing AgreeActivity's privacy button
 * opens this screen, as StartTest checks.
 */
package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mizhongtech.kingShuzi.R;

// Shows the privacy policy
public class PrivActivity extends Activity {
	public static String PRIV_SDK_TYPE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.priv_text);
		setContentView(text);
	}
}
