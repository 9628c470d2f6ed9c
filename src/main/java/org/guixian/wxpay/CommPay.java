/*
 * Static pay helpers kept between calls: setContext's Activity backs the toasts, preferences and
 * dialogs, and initCommPay's IWXAPI decides whether WeChat is usable, so both must be set before
 * those methods run. getTradeType picks an in-app or QR order from that, isLoginOut reads the
 * stored user, checkSdkPermission reads the consent, and isGoQr shows a NATIVE order's code and
 * reports the user's answer through a Handler.
 */
package org.guixian.wxpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mizhongtech.kingShuzi.R;
import com.pp.sdk.MtUInfoActivity;
import com.pp.sdk.WindPPUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class CommPay {
	/**
	 * Base url for server requests; TestApp.serve points it at a local AppServer.
	 */
	public static String WEB_HOST = "http://localhost:8765/";
	public static boolean loginBeforePay = true;

	public enum D_VERSION { DV_DEVICEID }

	private static Activity context;
	private static IWXAPI api;
	private static D_VERSION deviceVersion = D_VERSION.DV_DEVICEID;

	public static void setContext(Activity activity) { context = activity; }

	public static void setDeviceVersion(D_VERSION version) { deviceVersion = version; }

	public static String getDeviceID() {
		return deviceVersion == D_VERSION.DV_DEVICEID
				? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
	}

	public static void initCommPay(Activity activity, IWXAPI wxApi) { api = wxApi; }

	/**
	 * A null api, before initCommPay, counts as not installed; showTip then adds the install_wx
	 * toast.
	 */
	public static boolean checkWx(boolean showTip) {
		if (api != null && api.isWXAppInstalled()) return true;
		if (showTip) toast(R.string.install_wx);
		return false;
	}

	// without WeChat on the device the order is paid by scanning a QR code
	public static String getTradeType() {
		return checkWx(false) ? "&tradeType=APP" : "&tradeType=NATIVE";
	}

	public static boolean getLoginBeforePay() { return loginBeforePay; }

	public static String getStorageOpenid() {
		return context.getSharedPreferences(MtUInfoActivity.PREFS, Activity.MODE_PRIVATE).getString(MtUInfoActivity.USER_ID, "");
	}

	/**
	 * Empty means logged out; MtUInfoActivity.unRegClear leads here by removing userId.
	 */
	public static boolean isLoginOut() { return getStorageOpenid().length() == 0; }

	public static void ShowLogingMsg() { toast(R.string.login_first); }

	public static boolean checkSdkPermission() { return WindPPUtil.isReceiveYinsi(); }

	// A NATIVE order: shows its code, then tells h 6001 (paid) or 6002 (cancelled)
	public static boolean isGoQr(JSONObject json, final Handler h) throws Exception {
		// A missing "data" object throws from getJSONObject; a missing codeUrl gives "" and the
		// method returns false without showing anything.
		String codeUrl = json.getJSONObject("data").optString("codeUrl");
		if (codeUrl.length() == 0) return false;
		BitMatrix matrix = new QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, 300, 300);
		int w = matrix.getWidth(), hgt = matrix.getHeight();
		int[] pixels = new int[w * hgt];
		// Row-major fill: index i is column i % w and row i / w, so with w 300, index 301 is (1,
		// 1).
		for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % w, i / w) ? Color.BLACK : Color.WHITE;
		final Bitmap qr = Bitmap.createBitmap(pixels, w, hgt, Bitmap.Config.ARGB_8888);
		// The code is encoded on the calling thread; the view and the dialog are built on the UI
		// thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView view = new ImageView(context);
				view.setImageBitmap(qr);
				DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Paid sends 6001 and cancel 6002; setCancelable(false) means the back key
						// cannot close the dialog without one of these.
						h.sendEmptyMessage(which == DialogInterface.BUTTON_POSITIVE ? 6001 : 6002);
					}
				};
				new AlertDialog.Builder(context).setTitle(R.string.qr_pay).setView(view).setCancelable(false)
						.setPositiveButton(R.string.paid, back).setNegativeButton(R.string.cancel, back).show();
			}
		});
		return true;
	}

	private static void toast(final int msg) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
