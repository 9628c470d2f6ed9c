/*
 * Built in code from a message and four buttons. The two text buttons only post GoProtocal or
 * GoPrivacy to the Messenger from the starting Intent and leave the screen open; agree or disagree
 * sets isReceiveXieYi, posts CanBackJs and closes it. OPER_TYPE holds which operation was waiting
 * on the answer.
 */
package org.guixian.wxpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mizhongtech.kingShuzi.R;
import com.pp.sdk.PPLogUtil;

// Asks to accept the user agreement and the privacy policy; answers to the Messenger it was started with
public class AgreeActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_HANDLER = "handler";
	public static boolean isReceiveXieYi = false;
	public static int OPER_TYPE = ENUM_OPER_TYPE.OP_NULL.getNumVal();

	public enum ENUM_OPER_TYPE {
		OP_NULL, OP_LOGIN, OP_PAY;

		/**
		 * The values are the ordinals, OP_NULL 0, OP_LOGIN 1 and OP_PAY 2, so reordering the
		 * constants changes them.
		 */
		public int getNumVal() { return ordinal(); }
	}

	private static final int GoPrivacy = 1000;
	private static final int GoProtocal = 1002;
	private static final int CanBackJs = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(R.string.agree_msg);
		layout.addView(text);
		for (int name : new int[] {R.string.xieyi_user, R.string.xieyi_priv, R.string.agree, R.string.disagree}) {
			Button button = new Button(this);
			button.setText(name);
			// The string id doubles as the view id, which onClick compares and tests find with
			// findViewById.
			button.setId(name);
			button.setOnClickListener(this);
			layout.addView(button);
		}
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.string.xieyi_user) {
			send(GoProtocal);
		} else if (id == R.string.xieyi_priv) {
			send(GoPrivacy);
		} else {
			// Every other button ends here; only agree sets true, so disagree stores false.
			isReceiveXieYi = id == R.string.agree;
			send(CanBackJs);
			finish();
		}
	}

	private void send(int what) {
		try {
			// Without the extra, handler is null and the send throws; the catch logs it and no
			// message is sent.
			Messenger handler = getIntent().getParcelableExtra(EXTRA_HANDLER);
			handler.send(Message.obtain(null, what));
		} catch (Exception e) {
			PPLogUtil.e("AgreeActivity.send.err:" + e.getMessage());
		}
	}
}
