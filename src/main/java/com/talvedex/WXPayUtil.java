package com.talvedex;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

// WeChat Pay's XML API (unifiedorder, orderquery) with MD5 signing. No logging: the caller logs
// failures, and this class stays usable on a plain JVM.
public final class WXPayUtil {
	// where WeChat Pay would post payment notices; this app learns the result by orderquery instead
	public static final String NOTIFY_URL = "https://pay.example.invalid/wxpay/notify";

	private WXPayUtil() {
	}

	// MD5 of the non-empty fields but "sign", sorted by key, as k=v&...&key=<sign key>; upper-case hex
	public static String sign(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders the keys by plain String comparison, whatever order the caller's map
		// holds them in.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		// The key comes last and is not part of the sorted fields.
		sb.append("key=").append(WeixinManip.mSignKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(
					sb.toString().getBytes(StandardCharsets.UTF_8))) {
				// Two hex digits per byte, so a signature is always 32 characters.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5, so this only rethrows as an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	public static String getWXOrderRequestXML(Context context, String tradeId,
			int price, String subject, String attach) {
		// The insertion order here sets only the XML element order; sign sorts the keys on its
		// own.
		Map<String, String> fields = newRequest();
		fields.put("body", subject);
		fields.put("attach", attach);
		fields.put("out_trade_no", tradeId);
		// Sent as the integer price, so 100 becomes "100".
		fields.put("total_fee", String.valueOf(price));
		fields.put("spbill_create_ip", deviceIp());
		fields.put("notify_url", NOTIFY_URL);
		fields.put("trade_type", "APP");
		// Signs every field put above; the sign field is added last.
		return toSignedXml(fields);
	}

	public static String getTransactionIdRequestXML(String tradeId) {
		Map<String, String> fields = newRequest();
		fields.put("out_trade_no", tradeId);
		return toSignedXml(fields);
	}

	// the fields of a <xml> reply, or null when it is empty or malformed
	public static Map<String, String> parseXml(String xml) {
		// A null or blank reply gives null without trying to parse it.
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// With this feature any DOCTYPE makes parsing fail, so no entity can be declared;
				// parsers without it fall back to not expanding entity references.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Only fatal errors throw, and recoverable errors are ignored.
			builder.setErrorHandler(new DefaultHandler()); // throw, without printing to stderr
			NodeList nodes = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement().getChildNodes();
			Map<String, String> map = new HashMap<String, String>();
			// Only direct children of the root are read; the text of nested elements is folded in,
			// and with repeated names the last one wins.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					map.put(node.getNodeName(), node.getTextContent().trim());
				}
			}
			return map;
		} catch (Exception e) {
			// Any parse failure gives null, never an exception.
			return null;
		}
	}

	// the fields of the app's PayReq for a successful unifiedorder reply, else null
	public static Map<String, String> getPayResultMap(String xml) {
		// Both codes must be SUCCESS and a prepay_id must be present.
		Map<String, String> reply = parseXml(xml);
		if (reply == null || !"SUCCESS".equals(reply.get("return_code"))
				|| !"SUCCESS".equals(reply.get("result_code"))
				|| isEmpty(reply.get("prepay_id"))) {
			return null;
		}
		// This is the app's PayReq, signed with the same sign(), which covers its six other fields
		// sorted by key.
		Map<String, String> req = new HashMap<String, String>();
		req.put("appid", WeixinManip.mAppid);
		req.put("partnerid", WeixinManip.mMchid);
		req.put("prepayid", reply.get("prepay_id"));
		req.put("noncestr", nonce());
		// A timestamp in whole seconds.
		req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		req.put("package", "Sign=WXPay");
		req.put("sign", sign(req));
		return req;
	}

	// the transaction_id of a paid order from an orderquery reply, else null
	public static String parseTransactionId(String xml) {
		// trade_state must also be SUCCESS; an order in any other state gives null.
		Map<String, String> reply = parseXml(xml);
		if (reply == null || !"SUCCESS".equals(reply.get("return_code"))
				|| !"SUCCESS".equals(reply.get("result_code"))
				|| !"SUCCESS".equals(reply.get("trade_state"))
				|| isEmpty(reply.get("transaction_id"))) {
			return null;
		}
		return reply.get("transaction_id");
	}

	private static Map<String, String> newRequest() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("appid", WeixinManip.mAppid);
		fields.put("mch_id", WeixinManip.mMchid);
		fields.put("nonce_str", nonce());
		return fields;
	}

	private static String toSignedXml(Map<String, String> fields) {
		fields.put("sign", sign(fields));
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// A null value becomes an empty element; sign skips it too, so the signature and the
			// XML agree.
			String value = e.getValue() == null ? "" : e.getValue();
			// & is replaced first; otherwise the & in &lt; and &gt; would be escaped again. Keys
			// are not escaped.
			sb.append('<').append(e.getKey()).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	private static String nonce() {
		// A random UUID without dashes: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	// the first non-loopback IPv4 address of this device, else 127.0.0.1
	private static String deviceIp() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interfaces to read: fall back to loopback
		}
		return "127.0.0.1";
	}
}
