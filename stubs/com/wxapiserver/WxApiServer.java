/*
 * Stand-in for WeChat's sign-in (api.weixin.qq.com) and pay (api.mch.weixin.qq.com) API servers:
 * a small HTTP server on 127.0.0.1 (ephemeral port) that issues and checks OAuth tokens, serves a
 * profile its caller sets, and takes unifiedorder/orderquery requests signed with the merchant key
 * its caller sets. start() also installs, once per JVM, a URL stream handler factory that sends
 * https requests for those two hosts to this server (the path gets the host as prefix, so each
 * API answers only under its own host); https to any other host fails, as there is no network here.
 */
package com.wxapiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public final class WxApiServer {
	static final String SNS_HOST = "api.weixin.qq.com", PAY_HOST = "api.mch.weixin.qq.com";
	// the port the JVM-wide routing sends requests to (a system property: see installRouting)
	private static final String PORT_PROPERTY = "com.wxapiserver.port", ROUTING_PROPERTY = "com.wxapiserver.routing";
	private static final long TOKEN_LIFETIME_S = 7200;
	private static final String DIGITS = "0123456789", ALNUM = DIGITS + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static WxApiServer instance;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private String nickname = "微信用户", province = "", city = "", country = "";
	private int sex;
	private final Map<String, String> openIds = new HashMap<>(); // appid -> openid
	private final Map<String, Grant> grants = new HashMap<>(); // refresh token -> grant
	private final Map<String, Access> live = new HashMap<>(); // access token -> its openid, expiry
	private String lastAccessToken, lastRefreshToken, lastOpenId;
	private String appid, mchId, signKey;
	private final Map<String, String> trades = new HashMap<>(); // out_trade_no -> transaction_id, "" if unpaid

	private static final class Grant { String appid, openid, refresh, access; }
	private record Access(String openid, long expiresAtMs) { }

	// Starts the server once (re-pointing the routing at it on every call) and returns it.
	public static synchronized WxApiServer start() {
		if (instance == null) {
			try {
				instance = new WxApiServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		installRouting();
		System.setProperty(PORT_PROPERTY, String.valueOf(instance.port()));
		return instance;
	}

	private WxApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		// started from a daemon thread, the server's dispatcher thread is a daemon too
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int port() { return server.getAddress().getPort(); }

	public synchronized void setProfile(String nickname, int sex, String province, String city, String country) {
		this.nickname = nickname;
		this.sex = sex;
		this.province = province;
		this.city = city;
		this.country = country;
	}

	public synchronized void setMerchant(String appid, String mchId, String signKey) {
		this.appid = appid;
		this.mchId = mchId;
		this.signKey = signKey;
	}

	// Marks a trade placed by unifiedorder as paid; returns its transaction_id.
	public synchronized String markPaid(String outTradeNo) {
		if (!trades.containsKey(outTradeNo)) {
			throw new IllegalArgumentException("no such trade: " + outTradeNo);
		}
		trades.put(outTradeNo, "4200" + random(DIGITS, 24));
		return trades.get(outTradeNo);
	}

	public synchronized void expireAccessTokens() {
		live.clear();
	}

	// the tokens and openid issued last
	public synchronized String lastAccessToken() { return lastAccessToken; }
	public synchronized String lastRefreshToken() { return lastRefreshToken; }
	public synchronized String lastOpenId() { return lastOpenId; }

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			// like the real sign-in API: UTF-8 bytes, but no charset named (clients fall back to ISO-8859-1)
			String path = ex.getRequestURI().getPath(), reply = null, type = "text/plain";
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.startsWith("/" + SNS_HOST + "/sns/")) {
					reply = signIn(path.substring(SNS_HOST.length() + 1), query(ex.getRequestURI().getRawQuery()));
				} else if (path.startsWith("/" + PAY_HOST + "/pay/") && "POST".equals(ex.getRequestMethod())) {
					reply = pay(path.substring(PAY_HOST.length() + 1), parseXml(new String(body, StandardCharsets.UTF_8)));
					type = "text/xml; charset=UTF-8";
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private String signIn(String path, Map<String, String> q) {
		switch (path) {
		case "/sns/oauth2/access_token": {
			// Any non-empty code passes, again and again; WeChat's codes work only once.
			if (empty(q.get("code")) || !"authorization_code".equals(q.get("grant_type"))) {
				return error(40029, "invalid code");
			}
			if (empty(q.get("appid"))) {
				return error(41002, "appid missing");
			}
			Grant g = new Grant();
			g.appid = q.get("appid");
			g.openid = openIds.computeIfAbsent(g.appid, a -> "o" + random(ALNUM, 27));
			g.refresh = random(ALNUM, 86);
			grants.put(g.refresh, g);
			lastRefreshToken = g.refresh;
			lastOpenId = g.openid;
			return issue(g);
		}
		// Refresh tokens never expire here; WeChat's last 30 days.
		case "/sns/oauth2/refresh_token": {
			Grant g = grants.get(q.get("refresh_token"));
			if (g == null || !g.appid.equals(q.get("appid")) || !"refresh_token".equals(q.get("grant_type"))) {
				return error(40030, "invalid refresh_token");
			}
			return issue(g);
		}
		case "/sns/auth":
			return isLive(q) ? error(0, "ok") : error(40001, "invalid credential");
		case "/sns/userinfo":
			if (!isLive(q)) {
				return error(40001, "invalid credential, access_token is invalid or not latest");
			}
			return json("openid", q.get("openid"), "nickname", nickname, "sex", sex, "province", province,
					"city", city, "country", country, "headimgurl", "https://" + SNS_HOST + "/headimg.png",
					"privilege", List.of(), "unionid", "oU" + q.get("openid").substring(2));
		default:
			return null;
		}
	}

	// a new access token for the grant; its previous one dies
	private String issue(Grant g) {
		if (g.access != null) {
			live.remove(g.access);
		}
		g.access = random(ALNUM, 86);
		live.put(g.access, new Access(g.openid, System.currentTimeMillis() + TOKEN_LIFETIME_S * 1000));
		lastAccessToken = g.access;
		return json("access_token", g.access, "expires_in", TOKEN_LIFETIME_S, "refresh_token", g.refresh,
				"openid", g.openid, "scope", "snsapi_userinfo", "unionid", "oU" + g.openid.substring(2));
	}

	private boolean isLive(Map<String, String> q) {
		Access a = live.get(q.get("access_token"));
		return a != null && a.openid().equals(q.get("openid")) && a.expiresAtMs() > System.currentTimeMillis();
	}

	private String pay(String path, Map<String, String> req) {
		boolean order = path.equals("/pay/unifiedorder");
		if (!order && !path.equals("/pay/orderquery")) {
			return null;
		}
		if (req == null) {
			return fail("XML格式错误");
		}
		// orderquery here needs out_trade_no; WeChat also takes transaction_id instead.
		String required = order ? "appid mch_id nonce_str sign body out_trade_no total_fee spbill_create_ip notify_url trade_type"
				: "appid mch_id nonce_str sign out_trade_no";
		for (String field : required.split(" ")) {
			if (empty(req.get(field))) {
				return fail("缺少参数" + field);
			}
		}
		if (signKey == null || !req.get("appid").equals(appid) || !req.get("mch_id").equals(mchId)) {
			return fail("appid和mch_id不匹配");
		}
		if (!sign(req).equals(req.get("sign"))) {
			return fail("签名错误");
		}
		String trade = req.get("out_trade_no");
		if (order) {
			// Only APP passes here; WeChat also takes JSAPI, NATIVE and MWEB.
			if (!req.get("total_fee").matches("[1-9][0-9]*") || !"APP".equals(req.get("trade_type"))) {
				return reply("FAIL", "err_code", "PARAM_ERROR", "err_code_des", "total_fee或trade_type错误");
			}
			trades.putIfAbsent(trade, "");
			return reply("SUCCESS", "prepay_id", "wx" + random(DIGITS, 14) + random(ALNUM, 18), "trade_type", "APP");
		}
		String transactionId = trades.get(trade);
		if (transactionId == null) {
			return reply("FAIL", "err_code", "ORDERNOTEXIST", "err_code_des", "此交易订单号不存在");
		}
		return transactionId.isEmpty() ? reply("SUCCESS", "out_trade_no", trade, "trade_state", "NOTPAY")
				: reply("SUCCESS", "out_trade_no", trade, "trade_state", "SUCCESS", "transaction_id", transactionId);
	}

	// a signed reply with return_code SUCCESS and the given result_code and fields
	private String reply(String resultCode, String... fields) {
		Map<String, String> m = map("return_code", "SUCCESS", "return_msg", "OK", "result_code", resultCode,
				"appid", appid, "mch_id", mchId, "nonce_str", random(ALNUM, 16));
		m.putAll(map(fields));
		m.put("sign", sign(m));
		return xml(m);
	}

	private static String fail(String returnMsg) { return xml(map("return_code", "FAIL", "return_msg", returnMsg)); }

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	// this server's own WeChat Pay MD5 sign: non-empty fields but sign, by key, then &key=<sign key>
	private String sign(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		new TreeMap<>(fields).forEach((k, v) -> {
			if (!k.equals("sign") && !empty(v)) {
				sb.append(k).append('=').append(v).append('&');
			}
		});
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((sb + "key=" + signKey).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String xml(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder("<xml>");
		fields.forEach((k, v) -> sb.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
		return sb.append("</xml>").toString();
	}

	private static Map<String, String> parseXml(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			NodeList nodes = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getChildNodes();
			Map<String, String> m = new HashMap<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					m.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
				}
			}
			return m;
		} catch (Exception e) {
			return null;
		}
	}

	// a JSON object of key, value pairs; strings are quoted, other values written as they print
	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(kv[i].toString())).append(':')
					.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}

	private static String error(int errcode, String errmsg) { return json("errcode", errcode, "errmsg", errmsg); }

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return q;
	}

	private static boolean empty(String s) { return s == null || s.isEmpty(); }

	private String random(String alphabet, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	// Installs, once per JVM, the factory that sends https for the two hosts to the server's port.
	private static void installRouting() {
		// a system property, as Robolectric may load this class anew in each sandbox
		if (System.getProperty(ROUTING_PROPERTY) != null) {
			return;
		}
		// null for all but https: the JDK's own handlers, so the plain http connection is not routed again
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				String port = System.getProperty(PORT_PROPERTY);
				if (port == null || !(SNS_HOST.equals(u.getHost()) || PAY_HOST.equals(u.getHost()))) {
					throw new IOException("no network here: " + u.getProtocol() + "://" + u.getHost());
				}
				return new URL("http://127.0.0.1:" + port + "/" + u.getHost() + u.getFile()).openConnection();
			}
		});
		System.setProperty(ROUTING_PROPERTY, "installed");
	}
}
