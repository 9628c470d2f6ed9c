/*
 * sendGetToPostVI splits a url at '?', posts the query as a signed form to the part before it and
 * returns the reply bytes, or null on any failure; on the main thread the network work moves to a
 * helper thread while the caller blocks. bmpToByteArray gives a bitmap's PNG bytes.
 */
package org.guixian.wxpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.cocos2dx.javascript.pay.GxPay;

public class Util {
	public static boolean isLogDebug = false;

	public static void LogInfo(String msg) {
		if (isLogDebug) Log.i("GxUtil", msg);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless: the hint 0 asks only for the smallest file (WeChat takes thumbnails up to 64 KB)
		bmp.compress(Bitmap.CompressFormat.PNG, 0, out);
		// After recycle the bitmap can no longer be drawn or read.
		if (needRecycle) bmp.recycle();
		return out.toByteArray();
	}

	public static byte[] sendWxPrePost(Context context, String url, String key) {
		return sendGetToPostVI(context, url, "wxPrePost", key);
	}

	// POSTs the url's query as a form to its path, signed with the upper-case MD5 of the form + "&key=" + key
	public static byte[] sendGetToPostVI(Context context, final String url, final String name, final String key) {
		Callable<byte[]> post = new Callable<byte[]>() {
			@Override
			public byte[] call() throws Exception {
				int q = url.indexOf('?');
				String form = url.substring(q + 1);
				form += "&sign=" + GxPay.getMessageDigest(form + "&key=" + key).toUpperCase();
				LogInfo("Util." + name + " post:" + url.substring(0, q));
				HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, q)).openConnection();
				// Enabling output makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(form.getBytes("UTF-8"));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		};
		try {
			// On a plain thread myLooper() is null, so the call runs right here; the main thread
			// may not do network work, so it waits on a FutureTask instead.
			if (Looper.myLooper() != Looper.getMainLooper()) return post.call();
			FutureTask<byte[]> task = new FutureTask<byte[]>(post);
			new Thread(task).start();
			return task.get();
		} catch (Exception e) {
			LogInfo("Util." + name + ".err:" + e.getMessage());
			return null;
		}
	}
}
