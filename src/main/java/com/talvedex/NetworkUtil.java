package com.talvedex;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// Runs HTTP requests on background threads and hands each result to a Handler as a Message.
public final class NetworkUtil {
	private static final String TAG = "NetworkUtil";

	// Puts a response body (null when the request failed) into the reply's Bundle.
	private interface BodyReader {
		/**
		 * Runs on the request's worker thread, before the message is sent.
		 */
		void put(Bundle bundle, byte[] body, String contentType);
	}

	private NetworkUtil() {
	}

	// GET url; the reply's "result" is the body as text, "" on failure.
	public static void sendWxAPI(Handler handler, String url, int what) {
		sendWxAPI(handler, url, "GET", null, what);
	}

	// method url with body (UTF-8, may be null); the reply's "result" is the body as text, "" on failure.
	public static void sendWxAPI(Handler handler, String url, String method,
			String body, int what) {
		// The text is decoded with the charset that the Content-Type names.
		request(handler, url, method, body, what, (bundle, data, type) ->
				bundle.putString("result", data == null ? "" : new String(data, charsetOf(type))));
	}

	// GET url; the reply's "bitmap" is the decoded image, null on failure.
	public static void getImage(Handler handler, String url, int what) {
		// decodeByteArray also gives null when the body is not an image.
		request(handler, url, "GET", null, what, (bundle, data, type) ->
				bundle.putParcelable("bitmap", data == null ? null
						: BitmapFactory.decodeByteArray(data, 0, data.length)));
	}

	// the charset named by a Content-Type's charset parameter, else HTTP's default ISO-8859-1
	private static Charset charsetOf(String contentType) {
		// For example, "text/html; charset=\"utf-8\"" gives UTF-8, and "text/html" alone gives
		// ISO-8859-1.
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				String[] kv = param.trim().split("=", 2);
				if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("charset")) {
					try {
						// Quotes are stripped so that charset="UTF-8" is accepted.
						return Charset.forName(kv[1].trim().replace("\"", ""));
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "unknown charset in " + contentType);
					}
				}
			}
		}
		return StandardCharsets.ISO_8859_1;
	}

	private static void request(final Handler handler, final String url,
			final String method, final String body, final int what,
			final BodyReader reader) {
		// One new thread for each request; the reader also runs on it, so the bitmap is decoded
		// off the handler's thread.
		new Thread(() -> {
			byte[] data = null;
			String type = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Connecting and reading may each wait up to 15 seconds.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod(method);
				if (body != null) {
					conn.setDoOutput(true);
					// Declares UTF-8, matching the bytes written below.
					conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
				}
				int status = conn.getResponseCode();
				// Any status outside 2xx counts as a failure, and its body is not read.
				if (status < 200 || status > 299) {
					throw new IOException("HTTP status " + status);
				}
				data = readAll(conn.getInputStream());
				type = conn.getContentType();
			} catch (Exception e) {
				// the query may hold the app secret or tokens: log the address without it
				Log.e(TAG, method + " " + url.split("\\?")[0] + " failed: " + e);
				// Every failure reaches the reader as null, which becomes "" or a null bitmap.
				data = null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A reply is always sent, whether the request succeeded or failed, with msg.what set
			// to the caller's what.
			Bundle bundle = new Bundle();
			reader.put(bundle, data, type);
			Message msg = Message.obtain(handler, what);
			msg.setData(bundle);
			// Message.obtain already set handler as the target, and handler must not be null.
			handler.sendMessage(msg);
		}).start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		// The stream is closed even when a read throws.
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
