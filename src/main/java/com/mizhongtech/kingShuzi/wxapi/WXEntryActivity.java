/*
 * WeChat SDK callback screen: onCreate passes the launching intent to handleIntent, which calls
 * back onReq or onResp here; onResp turns the result into a game callback through GxPay, and both
 * callbacks end in finish().
 */
package com.mizhongtech.kingShuzi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.pay.GxPay;

// Where WeChat returns after a login or a share; WXPayEntryActivity, after a pay
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
		if (resp instanceof SendAuth.Resp) {
			// Success with code "c0de" sends the string {code:'c0de'}; any other errCode, such as
			// -4, sends "0".
			GxPay.DoUserBackJs(ok ? "{code:'" + ((SendAuth.Resp) resp).code + "'}" : "0");
		} else if (resp instanceof PayResp) {
			GxPay.DoPayBackJs(ok ? "1" : "0");
		}
		finish();
	}
}
