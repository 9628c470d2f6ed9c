// Stand-in for the app's server at CommPay.WEB_HOST (a billing and sign-in service, not rebuilt):
// the pay, status and unregister pages the app asks, kept in memory. Nothing is ever paid here
// unless the caller's own markPaid says so.
package org.guixian.server;

import com.mizhongtech.kingShuzi.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
	public static final int DEFAULT_PORT = 8765;
	public final List<String> prepayIds = new CopyOnWriteArrayList<>();
	public final Set<String> unregistered = ConcurrentHashMap.newKeySet();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final String key;
	private final HttpServer server;

	public AppServer(int port, String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new AppServer(DEFAULT_PORT, Constants.pay_key);
		System.out.println("listening on localhost:" + DEFAULT_PORT);
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	public void markPaid(String pkg, String openId) { paid.add(pkg + "|" + openId); }

	// The body is the form the app signs: k=v&...&sign=MD5(k=v&...&key=<key>)
	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		int s = body.lastIndexOf("&sign=");
		String answer = "{\"desc\":\"sign error\"}";
		if (s > 0 && md5(body.substring(0, s) + "&key=" + key).equals(body.substring(s + 6))) {
			Map<String, String> p = new HashMap<>();
			for (String kv : body.substring(0, s).split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) p.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), UTF_8));
			}
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/wx_do.jsp")) {
				answer = prepay(p);
			} else if (path.endsWith("/miz_login.jsp")) {
				answer = paid.contains(p.get("pkg") + "|" + p.get("openId")) ? "1" : "0";
			} else if (path.endsWith("/accunregii.jsp")) {
				unregistered.add(p.get("openId"));
				answer = "1";
			}
		}
		byte[] out = answer.getBytes(UTF_8);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private String prepay(Map<String, String> p) {
		String id = UUID.randomUUID().toString().replace("-", "");
		String data = "{\"codeUrl\":\"weixin://wxpay/bizpayurl?pr=" + id + "\"}";
		if ("APP".equals(p.get("tradeType"))) {
			prepayIds.add("wx" + id);
			data = String.format("{\"appId\":\"%s\",\"partnerId\":\"%s\",\"prepayId\":\"wx%s\",\"nonceStr\":\"%s\",\"packageValue\":\"Sign=WXPay\"}",
					p.get("appid"), p.get("partnerid"), id, UUID.randomUUID().toString().replace("-", ""));
		}
		return "{\"stateCode\":\"0\",\"data\":" + data + "}";
	}

	private static String md5(String s) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
