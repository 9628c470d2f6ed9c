/*
 * Connects a Cocos2d-x JavaScript game to WeChat login, sharing and payment on Android, and
 * reports results back to the script as cc.* calls run on the GL thread. All state is static: the
 * activity captured by the first DoInit, the WeChat API handle, the last package suffix and the QR
 * poll counter. Until the privacy agreement is accepted, DoInit opens an agreement screen and
 * stops; that screen's Messenger later posts CanBackJs to messageHandler, which resumes the
 * pending pay or login. Payment fetches prepay data from the server, signs it with MD5 over sorted
 * fields and passes it to WeChat, or hands off to a QR flow that polls the user status until it is
 * VIP or the attempts run out.
 */
package org.cocos2dx.javascript.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.dting.comm.GxUtil;
import com.mizhongtech.kingShuzi.Constants;
import com.mizhongtech.kingShuzi.R;
import com.pp.sdk.MtUInfoActivity;
import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.Util;
import org.json.JSONObject;

public class GxPay {
	/**
	 * Set only by the first DoInit call that finds it null; later calls ignore their argument, and
	 * most methods pass this field back into DoInit.
	 */
	private static AppActivity activity;
	/**
	 * Becomes true only after privacy is accepted and WeChat is registered, so a DoInit that
	 * stopped at the privacy check retries on the next call.
	 */
	public static boolean isInit = false;
	public static int loginResult = -1;
	private static IWXAPI wxApi;
	/**
	 * The last non-empty package suffix given to DoPay or startWxPay; calls that pass "" reuse it
	 * for the price lookup, the status poll and the pkg field of cc.onPayBack.
	 */
	public static String pkgEndFix = "";
	/**
	 * Status checks left in the QR poll; CanQrOrderOk sets it to 2, and each poll with r true
	 * lowers it by one.
	 */
	private static int qrPayTimes = 0;
	public static String playerInfo = "";

	/**
	 * Message codes for messageHandler. This class posts CanLoginingmsg, CantQrIsVip and qrCheck
	 * itself; the rest come through the Messenger given to AgreeActivity or the handler passed to
	 * CommPay.isGoQr.
	 */
	private static final int GoPrivacy = 1000;
	private static final int GoProtocal = 1002;

	private static final int CanBackJs=2000;
	private static final int CanLoginingmsg=3000;

	private static final int CanQrOrderOk = 6001;
	private static final int CanQrOrderFail = 6002;
	private static final int qrCheck = 6003;
	private static final int CanQrNotVip = 6006;
	private static final int CantQrIsVip = 6007;


	/**
	 * Bound to the main looper so toasts and startActivity run on the UI thread; any exception is
	 * logged and dropped, so one bad message cannot break later ones.
	 */
	private static Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			try{
			 PPLogUtil.i("gxpay.aHandler...msg.what:"+msg.what);

			   switch (msg.what) {
			   case CanBackJs:
				   // Saves the accepted agreement before resuming, so isPrivacyAccepted can see it
				   // when checkPremissionBack runs next.
				   if(AgreeActivity.isReceiveXieYi){
					   	XieYiActivity.saveYH_Xieyi(activity,"1");
						PrivUtil.receiveXieyi(activity);
					}
					checkPremissionBack();
					break;

			   case CanLoginingmsg:
				   CommPay.ShowLogingMsg();
				   break;

			   case CanQrOrderOk:
				   // Allows two status checks. The first poll runs at once; if the user is not yet
				   // VIP the counter drops to 1 and a qrCheck follows after 4 s; the second poll
				   // drops it to 0 and reports "0" unless the status is VIP by then.
				   qrPayTimes = 2;
			       processQrPayResult(true);
			       break;
			   case CanQrOrderFail:
			       // On failure one status check still runs, because a VIP status is reported as
			       // success even when r is false.
			       processQrPayResult(false);
				   break;
			   case CanQrNotVip:
					Toast.makeText(activity,"学习平板暂不支持登录,如有其他疑问，请首页右下角联系客服！",Toast.LENGTH_LONG).show();
			       break;
			   case CantQrIsVip:
				   Toast.makeText(activity,"您已经是会员，不能重复支付，请返回首页刷新状态！",Toast.LENGTH_LONG).show();
				   break;

			   case qrCheck:
				   processQrPayResult(true);
					break;
			   case GoPrivacy:
					activity.startActivity(new Intent(activity,PrivActivity.class));
					break;
			   case GoProtocal:
				   activity.startActivity(new Intent(activity,XieYiActivity.class));
					break;
			   }
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:" + e.getMessage());
			}
		}
	};
	
	/**
	 * Registered with GxUtil in DoInit; message 1 means the account was unregistered and starts
	 * the server notice and the cleanup in unRegSucc.
	 */
	public static Handler unregHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	try{
	            PPLogUtil.i("gxpay.unregHandler...msg.what:"+msg.what);

	            switch (msg.what) {
	                case 1:
	                	unRegSucc();
	                    break;
		         }
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:" + e.getMessage());
			}
        }
    };
    
    
	/**
	 * ensurePayParams runs on every call, before the privacy check, so a missing secret asks the
	 * script for it even while init is blocked.
	 */
	public static void DoInit(AppActivity ac){
		try{
			PPLogUtil.i("gxPay.DoInit");
			Util.isLogDebug = PPLogUtil.isDebug();
			if (activity == null) {
				activity = ac;
			    CommPay.setContext(activity);
			    XieYiActivity.getYH_XY_sts(activity);
			 }
			 	PrivActivity.PRIV_SDK_TYPE = "WX";
			    CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);
			    ensurePayParams();

			    if(!WindPPUtil.isReceiveYinsi()) {
	   				PPLogUtil.i("GxPay.DoInit return .isReceiveYinsi false");
					// The Messenger lets AgreeActivity post CanBackJs back to messageHandler.
					// isInit stays false here, so WeChat is not registered yet.
					activity.startActivity(new Intent(activity, AgreeActivity.class).putExtra(AgreeActivity.EXTRA_HANDLER, new Messenger(messageHandler)));
					return;
				}

			    if (isInit){ return;}

			    isInit = true;

			    // The app must be registered before any sendReq; login, share and pay all reach
			    // wxApi only after this point.
			    wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
			    wxApi.registerApp("YOUR_WX_APP_ID");

			   	CommPay.initCommPay(activity,wxApi);
			    GxUtil.SetUnregHandler(unregHandler, activity);
			    PPLogUtil.i("GxPay.DoInit .init over>>");
     	} catch (Exception e) {
		    PPLogUtil.e("Gxpay.err:" + e.getMessage());
	    }
	}
	
	public static void DoLogin(AppActivity ac){
		try{
			// isOpEnabled returns true for every value, so this always sends the request.
			if (isOpEnabled(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal())) {
				sendLoginRequest(ac);
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}
	
	
	  /**
	   * Makes blocking server requests through getUserStatus and startWxPay; checkPremissionBack
	   * runs it on a new thread for that reason.
	   */
	  public static void DoPay(AppActivity ac,String pkg){
		  try{
			  ensurePayParams();
			  if(CommPay.getLoginBeforePay()){
		    		String openid = CommPay.getStorageOpenid();
		    		PPLogUtil.i("getLoginBeforePay:  openid == " + openid);
		    		// With login-before-pay on, a logged-out state or an openid shorter than 5
		    		// characters counts as not logged in. The login message is shown and no order
		    		// is created.
		    		if(CommPay.isLoginOut() || openid == null || openid.length()<5){
					    Message msg = messageHandler.obtainMessage();
					    msg.what = CanLoginingmsg;
					    msg.sendToTarget();
		    			PPLogUtil.i("getLoginBeforePay:  showTips ");
		    			return;
		    		}
		    	}
			String isvip = getUserStatus(pkg);
			PPLogUtil.i("processQrResult.getUserStatus:" + isvip);
			// getUserStatus returns the suffix plus ",1" for a VIP, e.g. "month,1", so a paid user
			// is stopped before a second order.
			if(isvip.endsWith(",1")){
				Message msg = messageHandler.obtainMessage();
				msg.what = CantQrIsVip;
				msg.sendToTarget();
				PPLogUtil.i("aready vip ");
				return;
			}

			if (pkg!= null && pkg.length() > 0) {
				pkgEndFix = pkg;
			}

			if (isOpEnabled(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal())) {
				startWxPay(ac,pkg);
			}
 		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	  }

	public static void DoPayBackJs(final String sts){

		try{
			// With pkgEndFix "year" and sts "1" this builds cc.onPayBack({pkg:'year',sts:'1'});, a
			// JS object literal with single-quoted values.
			String mMsg = "{pkg:'"+pkgEndFix+"',sts:'"+sts+"'}";
			final String jsCallStr = String.format("cc.onPayBack("+mMsg+");");
			PPLogUtil.i("gxpay.DoPayBackJs..jsCallStr:" + jsCallStr);

			// The JS engine is evaluated on the GL thread, so the call is queued there and not run
			// on the caller's thread.
			activity.runOnGLThread(new Runnable() {
			   @Override
			   public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	public static void DoShare(){


        PPLogUtil.i("doShare...");
        try{
			// Resets the privacy-check flag before DoInit. If WeChat is not usable, checkWx
			// returns false and nothing is shared.
			WindPPUtil.setIsYinsiCheckInit(false);
			DoInit(activity);
	        if(!CommPay.checkWx(true)) {
				return;
			}
        }catch (Exception ex) {
        	ex.printStackTrace();
        }
		try{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://sj.qq.com/myapp/detail.htm?apkName=com.wordtiger.babyshuzi";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "学数字、算术（加减乘除）、数学思维训练，这里都有！";
            msg.description = "学数字、算术（加减乘除）、数学思维训练，这里都有！";

            // Only the 150×150 scaled copy is used as the thumbnail, so the full-size decoded icon
            // is recycled at once.
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150,150, true);
            thumb.recycle();

            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current milliseconds, so each share
            // request has its own id.
            req.transaction = createTransactionId("webpage");
            req.message = msg;
            // The timeline scene posts the link to the user's moments, not to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            wxApi.sendReq(req);

        }catch (Exception e) {}
    }

	public static void DoUserBackJs(final String sts){
		try{
			// sts goes in as a raw JS expression, so "0" becomes cc.onUserBack(0);.
			final  String jsCallStr = String.format("cc.onUserBack("+sts+");");
			PPLogUtil.i("gxpay.DoUserBackJs..jsCallStr:" + jsCallStr);

			activity.runOnGLThread(new Runnable() {
			   @Override
			   public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	private static void sendLoginRequest(AppActivity ac){

		try{
			// Uses the stored activity, not ac; DoInit here also opens the agreement screen if
			// privacy was not yet accepted.
			DoInit(activity);
			if (!CommPay.checkWx(true)) {
				return;
			}
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
			req.state = "none";
			wxApi.sendReq(req);
		}catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	
    private static void startWxPay(AppActivity ac,String pkg) {
		DoInit(activity);
		if (pkg!= null && pkg.length() > 0) {
			pkgEndFix = pkg;
		}

		// Index into the parallel arrays wx_pay_desc and wx_pay_price; a suffix that is not in
		// wx_pay_pkg falls back to index 0.
		int pI = findPayPkgIndex(pkgEndFix);
		PPLogUtil.i("DoPay pay begin.......");
	    String description = Constants.wx_pay_desc[pI];
		// The order number is the device id, a dash and the current Unix seconds; the pkg field is
		// the app package, a dot and the suffix.
		String preUrl =CommPay.WEB_HOST+"wx_do.jsp?Action=wxprepayiii&totalPrice="+Constants.wx_pay_price[pI]+CommPay.getTradeType()+"&orderNum="+CommPay.getDeviceID()+"-"+System.currentTimeMillis()/1000
				+"&description="+description+"&partnerid=YOUR_PARTNER_ID&pkg="+getPackage()+"."+pkgEndFix+"&comp="+Constants.comp_name+"&appid=YOUR_WX_APP_ID";
    	PPLogUtil.i("pre pay url:",preUrl);
    	PPLogUtil.i("DoPay  获取订单中...");
        try {
        	byte[] buf = Util.sendWxPrePost(ac,preUrl,Constants.pay_key);
			if (buf != null && buf.length > 0) {
                String content = new String(buf);
                // A leading ':' in the reply is removed so the rest parses as JSON.
                if(content.startsWith(":")){
            		content = content.substring(1);
            	}
            	PPLogUtil.i("get server pay params=" + content);
                JSONObject json = new JSONObject(content);
                
                PPLogUtil.i("get server pay json="+json);
                PPLogUtil.i("get server pay stateCode="+json.getString("stateCode"));
                PPLogUtil.i("get json.has(\"stateCode\")="+json.has("stateCode"));
                   		            	                
				if (json.has("stateCode")) {
					// isGoQr may take over with the QR flow, posting its results to
					// messageHandler; in that case no in-app payment request is sent.
					if(CommPay.isGoQr(json,messageHandler)) return;
					PayReq request = new PayReq();
					JSONObject datajson = json.getJSONObject("data");
					request.appId = datajson.getString("appId");
					request.partnerId = datajson.getString("partnerId");
					request.prepayId = datajson.getString("prepayId");
					request.nonceStr = datajson.getString("nonceStr");
					// The timestamp is made on the device, and the same value is signed below, so
					// the request and its sign must use this one field.
					request.timeStamp = "" + System.currentTimeMillis() / 1000;
					request.packageValue = datajson.getString("packageValue");

					// TreeMap keeps the keys in alphabetical order (appid, noncestr, package,
					// partnerid, prepayid, timestamp), and createSign uses that order to build the
					// string it hashes.
					SortedMap<String,Object> payParaMap = new TreeMap<String,Object>();        		  
					payParaMap.put("appid",  request.appId);
		    		payParaMap.put("partnerid",  request.partnerId);
		    		payParaMap.put("prepayid",  request.prepayId);
		    		payParaMap.put("package",  request.packageValue);
		    		payParaMap.put("noncestr",  request.nonceStr);
		    		payParaMap.put("timestamp",  request.timeStamp);		    		
		    		String sign = createSign(payParaMap);
		    		PPLogUtil.i("DoPay  request.sign="+request.sign);
		    		request.sign = sign;
		    		PPLogUtil.i("DoPay  req.checkArgs():"+ request.checkArgs());
		    		PPLogUtil.i("DoPay  正常调起支付...");
					wxApi.sendReq(request);
				} else{		    		
		    		PPLogUtil.i("DoPay  返回错误...");
		    		PPLogUtil.d("PAY_GET", "返回错误"+json.getString("desc"));
		    	}
			} else {
				PPLogUtil.d("PAY_GET", "服务器请求错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			PPLogUtil.e("PAY_GET", "异常：" + e.getMessage());
		}
    }


	/**
	 * Reads OPER_TYPE and resets it to OP_NULL before acting, so a pending pay or login resumes
	 * only once. Returns true when such an operation was handled. Without acceptance the script
	 * gets "0".
	 */
	public static boolean checkPremissionBack(){
		 	try{
				PPLogUtil.i("gxpay."+"checkPremissionBack...................AgreeActivity.OPER_TYPE:"+AgreeActivity.OPER_TYPE);
				if (AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal() == AgreeActivity.OPER_TYPE) {
					AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
					if (isPrivacyAccepted()) {
						Runnable runnable = new Runnable() {
				            @Override
				            public void run() {
								DoPay(activity,"");
				            }
				        };
				        // This runs from the main-thread handler, and DoPay does network I/O, so
				        // it runs on its own thread.
				        new Thread(runnable).start();
					}
					else {
						DoPayBackJs("0");
					}
					return true;
				} else if(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal() == AgreeActivity.OPER_TYPE) {
					AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
					if(isPrivacyAccepted()) DoLogin(activity);
					else{
						DoUserBackJs("0");
					}
					return true;
				}
				return false;
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:" + e.getMessage());
			}
		 	return false;
		 }


		/**
		 * Returns true for every operation code.
		 */
		private static boolean isOpEnabled(int aOp) {
				return  true;
		}

	  // MD5 sign over the sorted key=value pairs, followed by the pay key
	  public static String createSign(SortedMap<String,Object> parameters){
		  StringBuffer sb = new StringBuffer();
	      Set<Map.Entry<String,Object>> es = parameters.entrySet();
	      Iterator<Map.Entry<String,Object>> it = es.iterator();
	      while(it.hasNext()) {
	           Map.Entry<String,Object> entry = it.next();
	           String k = entry.getKey();
	           Object v = entry.getValue();
	           // Null or empty values and the keys "sign" and "key" are left out; e.g. {appid=a,
	           // noncestr=n} gives "appid=a&noncestr=n&key=" followed by pay_key.
	           if(null != v && !"".equals(v) 
	                   && !"sign".equals(k) && !"key".equals(k)) {
	               sb.append(k + "=" + v + "&");
	           }
	      }
	      
	      sb.append("key=" + Constants.pay_key);
	      // The hex digest is made upper case, giving 32 characters in 0-9 and A-F.
	      return getMessageDigest(sb.toString()).toUpperCase();
	  }
	  
	  /**
	   * Returns the MD5 of the string's default-charset bytes as 32 lower-case hex characters, or
	   * null if MD5 is not available.
	   */
	  public static final String getMessageDigest(String thisStr) {
		    String str = null;
		    try {
		    	MessageDigest md5 = MessageDigest.getInstance("MD5");
		     md5.update(thisStr.getBytes());
		     byte tmp[] = md5.digest();
		     StringBuffer sb = new StringBuffer("");
		     for (int i = 0; i < tmp.length; i++) {
		    	int j = tmp[i];
		     // Makes the signed byte unsigned and pads to two digits: byte -1 becomes 255 and
		     // "ff", byte 10 becomes "0a".
		     if (j < 0){ j += 256;}
		      if (j < 16){ sb.append("0");}
		      sb.append(Integer.toHexString(j));
		     }
		     str = sb.toString();
		     
		    } 
		    catch (NoSuchAlgorithmException e) {
		     e.printStackTrace();
		   };
		   return str;
		  }

		  /**
		   * Loads the package name on first use if it is still empty; it may still be null or
		   * empty when that load fails.
		   */
		  public static String getPackage(){
			  String pk = WindPPUtil.pkgname;
			  try {
				  if(pk == null || pk.length()<1){
					  WindPPUtil.getUMengName(activity);
					  pk = WindPPUtil.pkgname;
				  }
			  } catch (Exception e) {
				  PPLogUtil.e("Gxpay.err:" + e.getMessage());
			  }
			  return pk;
		  }
		  public static String vipUserCheck(String str){
					// Returns "1" for any input.
					return "1";
		  }

		  /**
		   * Returns pkg plus ",1" only when the server body is exactly "1"; no SDK permission, an
		   * empty reply or any exception gives ",0". A null pkg gives "null,0".
		   */
		  public static String getUserStatus(String pkg){

			  		try{
						if(!CommPay.checkSdkPermission()) {
	        				PPLogUtil.i(" GxPay.getUserStatus.CommPay.checkSdkPermission()=false");
	        				return pkg+",0";
	        			}

						String id = CommPay.getDeviceID();
		        		String pack = getPackage();
		        		String openid = CommPay.getStorageOpenid();
		        		// A non-empty suffix is added after the app package, e.g. the package name
		        		// plus ".month".
		        		if(pkg!= null && pkg.length() > 0) pack = pack + "." + pkg;

		        		String url = CommPay.WEB_HOST+"miz_login.jsp?Action=getstatus&pkg="+pack
		        				+"&deviceid="+id+"&openId="+openid+"&deviceidnew="+"";
		        		PPLogUtil.i(" GxPay.getUserStatus.url=",url);
		        		byte[] desbuf = Util.sendGetToPostVI(activity,url+"&comp="+Constants.comp_name,"getstatusVI",Constants.pay_key);
		        		if (desbuf != null && desbuf.length > 0) {
		        			String res = new String(desbuf);
		        			PPLogUtil.i(" GxPay.getUserStatus.ret=" + res);	        			
		        			if ("1".equals(res)) {			       				
		        				return pkg +",1";
		        			}
		        		}
	        	}catch (Exception e) { PPLogUtil.e("Gxpay.err:" + e.getMessage());}
				return pkg +",0";
		  }

    private static String createTransactionId(String req) {
        return req == null ? String.valueOf(System.currentTimeMillis()) : req + System.currentTimeMillis();
    }

    private static  boolean isPrivacyAccepted() {
		try{
			// Needs both the SDK permission and the saved agreement flag; any exception counts as
			// not accepted.
			if(CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi) return  true;
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	    return false;
    }
    
    private static int findPayPkgIndex(String pn){
    	 try{
			 for (int i = 0; i < Constants.wx_pay_pkg.length; i++) {
				// A null name throws here; the catch logs it and index 0 is returned.
				if (pn.equals(Constants.wx_pay_pkg[i])) {
						return i;
		   		}
			}
		  } catch (Exception e) {
			  PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
   		return 0;
    }
    
    private static void ensurePayParams() {
    	try{
	        // Both values must be longer than one character. If not, cc.onGetSec is queued on the
	        // GL thread, and this method returns without waiting for the values to arrive.
	        if(Constants.APP_secret.length() > 1 && Constants.pay_key.length() > 1)
	        {
	        	PPLogUtil.i("GxPay.getPayParm length >1 break;");
	        	return;
	        }
			
			final String jsCallStr = String.format("cc.onGetSec();");
			PPLogUtil.i("gxpay.getPayParm..jsCallStr:" + jsCallStr);
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
    	}catch (Exception e) {PPLogUtil.e("Gxpay.err:" + e.getMessage());}
        
	}
    private static void sendUnRegMsg(){
    	// Uses GxUtil.OID first and the stored openid when that is empty; "-1" means no account,
    	// so no request is sent.
    	String aOpenId = GxUtil.OID;
    	if(aOpenId == null || aOpenId.length() < 1){
    		aOpenId = CommPay.getStorageOpenid();
    	}
    	if("-1".equals(aOpenId)){
    		Util.LogInfo("GxUtil.sendUnRegMsg.OID IS -1:RETURN");
    		return;
    	}
		String url = CommPay.WEB_HOST+"test/unreg/accunregii.jsp";
        String pkg0 = WindPPUtil.pkgname;
	   	 // Loads the package name the same way getPackage does when it is still empty.
	   	 if(pkg0 == null || pkg0.length()<1){
			  WindPPUtil.getUMengName(activity);
			  pkg0 = WindPPUtil.pkgname;
			}

		GxUtil.DoUnReg(url,aOpenId, pkg0,
					Constants.wx_pay_pkg,Constants.comp_name,Constants.pay_key);
	}
	
	public static void nativeLoginout() {
		try {
			// Uses AppActivity._activity, not the activity stored by DoInit, and clears user info
			// on the UI thread.
			final Activity aActivity = AppActivity._activity;
			aActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MtUInfoActivity.unRegClear(aActivity);
				}
			});
	    } catch (Exception e) {
			PPLogUtil.e("Gxpay nativeLoginout.err:" + e.getMessage());
		}
	}
    protected static void unRegSucc(){
        try {
		    // Sends the unregister notice first, then clears the saved user info and calls
		    // cc.onUnregAccBack on the GL thread, in that order.
		    sendUnRegMsg();
		   
    	    final String jsCallStr = String.format("cc.onUnregAccBack();");

   			Util.LogInfo("GxUtil.unRegSucc..jsCallStr:"+jsCallStr);

	   	    activity.runOnGLThread(new Runnable() {
	   	    @Override
	   	    public void run() {
				Util.LogInfo("runOnGLThread: jsCallStr == "+jsCallStr);
				MtUInfoActivity.unRegClear(activity);
   				Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
   			 	}
   	    	});

		} catch (Exception e) {
			Util.LogInfo("GxUtil.err:"+e.getMessage());
		}
		
	}

	/**
	 * Returns 0 in every case.
	 */
	public static int getIsHw(){ return 0;
    }

	// Polls the server for the VIP status after a QR payment
	public static void processQrPayResult(final boolean r){

    	    	    try{
    	    	    	// Each call starts one thread for one status check; the qrCheck message it
    	    	    	// may post starts the next call with r true, so retries run one after
    	    	    	// another, not at the same time.
    	    	    	new Thread(new Runnable(){
		        			@Override
		        			public void run() {
							try {
								PPLogUtil.i("processQrResult.times:"+qrPayTimes);
			        			String isvip = getUserStatus(pkgEndFix);
				        		PPLogUtil.i("processQrResult.getUserStatus:"+isvip);
				        		// VIP is checked before r, so a payment reported as failed still
				        		// succeeds if the server already shows VIP.
				        		if(isvip.endsWith(",1")){
				        			PPLogUtil.i("processQrResult.get status ok");
									 DoPayBackJs("1");
				        			return;
				        		}

				        		if(!r){
									DoPayBackJs("0");
				        			return;
								}

								// Only a success path uses up an attempt; once the counter reaches
								// 0 the script gets "0".
								qrPayTimes--;
				        		if(qrPayTimes == 0){
				        			PPLogUtil.i("processQrResult.get status failed");
									DoPayBackJs("0");
				        			return;
				        		}
								// The sleep happens on the worker thread, so the 4-second wait
								// does not block the main-thread handler that gets qrCheck.
								Thread.sleep(4000L);
								Message msg = messageHandler.obtainMessage();
								msg.what = qrCheck;
								msg.sendToTarget();
						} catch (Exception e) { e.printStackTrace(); }
        			}
					}).start();
				} catch (Exception e) { e.printStackTrace();}
    }

	public static void saveUserInfo(String userId, String nickName, String headUrl, String extInfo) {
		try{
			PPLogUtil.i("gxpay.saveUserInfo("+userId+","+nickName+")");
			final Activity aActivity = AppActivity._activity;

			// Null arguments become empty strings before they are handed to the UI-thread save.
			final String userId_ = userId == null ? "" : userId;
			final String nickname_ = nickName == null ? "" : nickName;
			final String headurl_ = headUrl == null ? "" : headUrl;
			final String extinfo_ = extInfo == null ? "" : extInfo;

			aActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MtUInfoActivity.saveUserInfo(aActivity, userId_,nickname_,headurl_,extinfo_);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay saveUserInfo.err:" + e.getMessage());
		}
	}
}
