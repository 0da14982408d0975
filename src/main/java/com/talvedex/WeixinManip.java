/*
 * Connects a script layer to the WeChat OpenSDK for login, image sharing and payment, keeping all
 * state in static fields that activityInit must fill first. Login starts at wxLogin, whose auth
 * response reaches onResp; the code is exchanged for tokens over HTTP, and each reply comes back
 * to MyHandler tagged with a what code that picks the next request. The chain ends in
 * loginCallBack, which evaluates a script call named by the stored callback. Payment posts a
 * unified order, opens WeChat with the signed PayReq, then queries the order from onResp and
 * reports through payCallBack.
 */
package com.talvedex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.manager.SDKManager;
import com.manager.service.SDKClass;
import com.sysshare.SysShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinManip extends SDKClass {
	/**
	 * Both are set only by activityInit; until then they are null, and every static entry point
	 * that touches mApi fails.
	 */
	public static IWXAPI mApi;
	public static Activity mActivity;

	/**
	 * Filled by getTokenRes from the latest token or refresh reply; handler case 2 reads these
	 * stored values instead of the arguments passed to checkToken.
	 */
	private static String mOpenId;
	private static String mAccessToken;
	private static String mRefreshToken;
	private static String mScope;
	public static String mAppid;
	private static String mSecret;
	public static String mMchid;
	public static String mSignKey;

	private static String mWxloginCallBack;
	/**
	 * Besides naming the order to query, a non-null value marks a payment in progress; payCallBack
	 * resets it to null, which lets wxPayByPrice start again.
	 */
	private static String mWxPayTradeId;
	private static String mWxPayCallBack;

	private static final String TAG = "WeixinManip";

	/**
	 * Created in activityInit and given to each NetworkUtil request so replies are delivered back
	 * here by their what code.
	 */
	private static MyHandler handler;

	// returns the first charset in which the string survives an encode/decode round trip
	private static String getEncoding(String str) {
		String[] encodes = { "GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5",
				"UTF-16LE", "Shift_JIS", "EUC-JP" };
		for (int i = 0; i < encodes.length; i++) {
			try {
				// Charsets the platform cannot handle throw; the empty catch moves on to the next
				// candidate, and an empty string is returned if none match.
				if (str.equals(new String(str.getBytes(encodes[i]),
						encodes[i]))) {
					return encodes[i];
				}
			} catch (Exception ex) {
			}
		}
		return "";
	}

	/**
	 * Shows a toast and sends nothing when either value is null; otherwise the reply is handled in
	 * case 2.
	 */
	public static void checkToken(String accessToken, String openId) {
		Log.e(TAG, "checkToken: accessToken:" + accessToken + " openId:"
				+ openId);
		if (accessToken == null) {
			Toast.makeText(mActivity, "请先获取code", Toast.LENGTH_LONG).show();
			return;
		}
		if (openId == null) {
			Toast.makeText(mActivity, "请先获取code", Toast.LENGTH_LONG).show();
			return;
		}

		String uri = String
				.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
						accessToken, openId);
		NetworkUtil.sendWxAPI(handler, uri, 2);
	}

	@Override
	public void activityInit(Context context) {
		try {
			// Settings are read from the local config stored under this class's tag. Any missing
			// key throws JSONException, which the catch only logs, so fields after the missing one
			// stay unset.
			JSONObject wxJo = SDKManager.getInstance().getLocalCfg(TAG);
			if (wxJo == null) {
				Log.e(TAG, "read" + TAG + " not exist");
				return;
			}
			mAppid = wxJo.getString("appid");
			mSecret = wxJo.getString("secret");
			Log.e(TAG, "mAppid:" + mAppid);
			mActivity = (Activity) context;
			// registerApp must run before any sendReq call made by the login, share or pay
			// methods.
			mApi = WXAPIFactory.createWXAPI(mActivity, mAppid, true);
			mApi.registerApp(mAppid);
			handler = new MyHandler(this);

			mMchid = wxJo.getString("mch_id");
			mSignKey = wxJo.getString("sign_key");
			Log.e(TAG, "mMchid:" + mMchid);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "Exception:" + ex);
		}
	}

	/**
	 * Decodes the reply carried in the message bundle under "result" and moves the login or
	 * payment flow to its next step.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<WeixinManip> weixinManipWR;

		public MyHandler(WeixinManip weixinManip) {
			weixinManipWR = new WeakReference<WeixinManip>(weixinManip);
		}

		@Override
		public void handleMessage(Message msg) {
			String errmsg;
			JSONObject jo;
			// Codes: 1 code exchange, 2 token check, 3 refresh, 4 user info, 6 unified order, 7
			// order query; what 5, used for the head image request, has no case here.
			int key = msg.what;
			Bundle bundle = msg.getData();
			switch (key) {
			case 1: {
				try {
					// getString throws when a field is absent, so a reply without the token fields
					// ends the login with code -1.
					jo = new JSONObject(bundle.getString("result"));
					String openid = jo.getString("openid");
					String access_token = jo.getString("access_token");
					String refresh_token = jo.getString("refresh_token");
					String scope = jo.getString("scope");
					getTokenRes(openid, access_token, refresh_token, scope);
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					errmsg = "get token fail";
					loginCallBack(-1, errmsg, "", "", "", "",
							"", "", "");
				}
				break;
			}
			case 2: {
				try {
					jo = new JSONObject(bundle.getString("result"));
					// errcode 0 means the stored access token is still valid; any other value
					// falls back to the refresh token.
					if (jo.getInt("errcode") == 0) {
						getInfo(mAccessToken, mOpenId);
					} else {
						refreshToken(mRefreshToken);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					errmsg = "check token fail";
					loginCallBack(-1, errmsg, "", "", "", "",
							"", "", "");
				}
				break;
			}
			case 3: {
				errmsg = "refresh token fail";
				try {
					jo = new JSONObject(bundle.getString("result"));
					String openid = jo.getString("openid");
					String access_token = jo.getString("access_token");
					String refresh_token = jo.getString("refresh_token");
					String scope = jo.getString("scope");
					getTokenRes(openid, access_token, refresh_token, scope);
				} catch (JSONException e) {
					loginCallBack(-1, errmsg, "", "", "", "",
							"", "", "");
					Log.e(TAG, e.getMessage());
				}
				break;
			}
			case 4: {
				errmsg = "getinfo fail";
				try {
					jo = new JSONObject(bundle.getString("result"));
					String headimgurl = jo.getString("headimgurl");
					// The head image download is started but not awaited; loginCallBack runs right
					// after.
					NetworkUtil.getImage(handler, headimgurl, 5);
					String nicknameEncoding = getEncoding(jo.getString("nickname"));
					// The bytes are re-read as UTF-8 in whatever charset getEncoding picked. For
					// an ASCII nickname like "Tom", GB2312 round-trips first, its bytes match
					// ASCII, and decoding gives "Tom" again.
					String nickname = new String(jo.getString("nickname")
							.getBytes(nicknameEncoding), "utf-8");
					String sex = jo.getString("sex");
					String province = jo.getString("province");
					String city = jo.getString("city");
					String country = jo.getString("country");
					String unionid = jo.getString("unionid");

					// The stored tokens and openid go out with the profile fields; scope is not
					// included.
					loginCallBack(0, "getinfo success",
							mAccessToken, mRefreshToken, mOpenId, nickname,
							sex, headimgurl, unionid);
				} catch (JSONException e) {
					loginCallBack(-1, errmsg, "", "", "", "",
							"", "", "");
					Log.e(TAG, e.getMessage());
				} catch (UnsupportedEncodingException e) {
					loginCallBack(-1, "getinfo fail", "", "",
							"", "", "", "", "");
					Log.e(TAG, e.getMessage());
				}
				break;
			}
			case 6: {
				Map<String, String> result = WXPayUtil.getPayResultMap(bundle
						.getString("result"));
				// A null map counts as a failed order; payCallBack clears the trade id so a new
				// payment can be started.
				if (result == null) {
					Log.e(TAG, "GET_UNIFIEDORDER: 统一下单失败");
					errmsg = "统一下单失败";
					payCallBack(-1, errmsg, "");
					return;
				}

				PayReq req = new PayReq();
				req.appId = result.get("appid");
				req.partnerId = result.get("partnerid");
				req.prepayId = result.get("prepayid");
				req.nonceStr = result.get("noncestr");
				req.timeStamp = result.get("timestamp");
				req.packageValue = result.get("package");
				req.sign = result.get("sign");
				// Opens WeChat to pay; the outcome arrives later through onResp as a pay response.
				mApi.sendReq(req);
				Log.e(TAG, "GET_UNIFIEDORDER success:" + result.toString());
				break;
			}
			case 7: {
				String transaction_id = WXPayUtil.parseTransactionId(bundle
						.getString("result"));
				if (transaction_id == null) {
					Log.e(TAG, "GET_WXPAYQUERY: 获取微信订单号失败");
					errmsg = "获取微信订单号失败";
					payCallBack(-1, errmsg, "");
					return;
				}
				// Success is reported only after the order query reply yields a transaction id.
				payCallBack(0, "支付成功", transaction_id);
				break;
			}
			}
		}
	}

	/**
	 * Gives each request a distinct tag from the prefix plus the current milliseconds, for example
	 * "img" and 12345 give "img12345".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns 1 or 0 instead of a boolean so the script side gets a plain number.
	 */
	public static int checkWxInstalled() {
		Log.e(TAG, "checkWxInstalled:" + mApi.isWXAppInstalled());
		if (mApi.isWXAppInstalled())
			return 1;
		return 0;
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "Exception:" + ex);
		}
		return result;
	}

	public static int shareImage(String shareName, String texts, String title) {
		Log.e(TAG, "shareName:" + shareName + " texts:" + texts + " title:"
				+ title + " enter");
		// A null bitmap ends the share with -1 before anything is sent; 0 means the request was
		// handed to the SDK, not that the user shared it.
		Bitmap bmp = SysShare.CreateBitmap(shareName, texts);
		if (bmp == null) {
			Log.e(TAG, "create bitmap fail");
			return -1;
		}

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The thumbnail must be scaled before bmp is recycled on the next line, and bmpToByteArray
		// then recycles the thumbnail too.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// The session scene sends the image to a chat.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);

		return 0;
	}

	/**
	 * Routes SDK responses by type: auth responses continue the login chain, pay responses start
	 * the order query whose reply is case 7.
	 */
	public static void onResp(BaseResp resp) {
		Log.e(TAG,
				"onResp: receiv error response: errno=" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			if (resp.errCode != 0) {
				// Failure callbacks pass field names as placeholder values rather than empty
				// strings.
				loginCallBack(resp.errCode, resp.errStr, "accessToken",
						"refreshToken", "openId", "nickname", "sex",
						"headimgurl", "unionid");
				Log.e(TAG,
						"onResp: receiv error response: errno="
								+ resp.errCode + "error-msg="
								+ resp.errStr);
				return;
			}

			// The type check above ensures this response is a SendAuth.Resp holding the one-time
			// code.
			final String code = ((SendAuth.Resp) resp).code;

			String uri = String
					.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
							mAppid, mSecret, code);
			NetworkUtil.sendWxAPI(handler, uri, 1);
		}
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The query is posted for every pay response, before errCode is examined.
			String xml = WXPayUtil.getTransactionIdRequestXML(mWxPayTradeId);
			NetworkUtil.sendWxAPI(handler,
					"https://api.mch.weixin.qq.com/pay/orderquery", "POST", xml,
					7);
			if (resp.errCode != 0) {
				int errcode;
				String errmsg;
				// -2 is mapped to -1 with a cancel message; other codes are passed through with a
				// list of likely setup causes.
				if (resp.errCode == -2) {
					errcode = -1;
					errmsg = "支付取消";
				} else {
					errcode = resp.errCode;
					errmsg = "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。";
				}
				payCallBack(errcode, errmsg, "");
				return;
			}
		}
	}

	// escapes a value so it can be placed inside a double-quoted JS string literal
	private static String escapeJs(String value) {
		// Null is returned as null, which String.format prints as the text null. Example: a"b
		// becomes a\"b, so the value cannot end the quoted literal early.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public static void loginCallBack(int errcode, final String errmsg,
			final String accessToken, final String refreshToken,
			final String openId, final String nickname, final String sex,
			final String headimgurl, final String unionid) {
		Log.e(TAG, "loginCallBack: errCode:" + errcode + " errmsg:" + errmsg
				+ " accessToken:" + accessToken + " refreshToken:"
				+ refreshToken + " openId:" + openId + " nickname:" + nickname
				+ " sex:" + sex + " headimgurl:" + headimgurl + " unionid:"
				+ unionid);
		// With callback name "onLogin" and code 0 this produces onLogin(0, "getinfo success",
		// ...); with nine arguments, evaluated in the script engine.
		final String evalJs = String.format(
				"%s(%d, \"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\", "
						+ "\"%s\", \"%s\");", mWxloginCallBack, errcode,
				escapeJs(errmsg), escapeJs(accessToken), escapeJs(refreshToken),
				escapeJs(openId), escapeJs(nickname), escapeJs(sex),
				escapeJs(headimgurl), escapeJs(unionid));
		SDKManager.getInstance().evalString(evalJs);
	}

	public static void payCallBack(int errcode, String errmsg,
			String transaction_id) {
		Log.e(TAG, "payCallBack: errCode:" + errcode + " errmsg:" + errmsg
				+ " transactionId:" + transaction_id);
		String evalJs;
		// Cleared before the call is built so the script callback can start another payment at
		// once.
		mWxPayTradeId = null;
		evalJs = String.format("%s(%d, \"%s\", \"%s\");", mWxPayCallBack, errcode,
				errmsg, transaction_id);
		SDKManager.getInstance().evalString(evalJs);
	}

	public static void getTokenRes(String openId, String accessToken,
			String refreshToken, String scope) {
		// The stored values are reused later by checkToken's handler path and by loginCallBack on
		// success.
		mOpenId = openId;
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		mScope = scope;
		Log.e(TAG, "mOpenId:" + mOpenId + " mAccessToken:" + mAccessToken
				+ " mRefreshToken:" + mRefreshToken + " mScope:" + mScope);
		getInfo(accessToken, openId);
	}

	public static void getInfo(String accessToken, String openId) {
		Log.e(TAG, "getInfo: accessToken:" + accessToken + " openId:" + openId);
		String uri = String
				.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
						accessToken, openId);
		NetworkUtil.sendWxAPI(handler, uri, 4);
	}

	/**
	 * The reply is handled in case 3, which reads the same fields as case 1 and rejoins the chain
	 * at getTokenRes.
	 */
	public static void refreshToken(String refreshToken) {
		Log.e(TAG, "refreshToken:" + refreshToken);
		String uri = String
				.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
						mAppid, refreshToken);
		NetworkUtil.sendWxAPI(handler, uri, 3);
	}

	public static void wxLogin(String wxloginCallBack) {
		Log.e(TAG, "wxLogin: wxloginCallBack:" + wxloginCallBack);
		// Stored before the install check so the 9999 failure still reaches the caller's callback.
		mWxloginCallBack = wxloginCallBack;
		if (!mApi.isWXAppInstalled()) {
			loginCallBack(9999, "not install wx app", "accessToken",
					"refreshToken", "openId", "nickname", "sex", "headimgurl",
					"unionid");
			return;
		}

		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		mApi.sendReq(req);
	}

	/**
	 * Skips the SendAuth step and goes straight to a token refresh with the caller's refresh
	 * token.
	 */
	public static void wxRelogin(String refresh_token, String wxloginCallBack) {
		Log.e(TAG, "wxRelogin: refreshToken:" + refresh_token
				+ " wxloginCallBack:" + wxloginCallBack);
		mWxloginCallBack = wxloginCallBack;
		if (!mApi.isWXAppInstalled()) {
			loginCallBack(9999, "not install wx app", "accessToken",
					"refreshToken", "openId", "nickname", "sex", "headimgurl",
					"unionid");
			return;
		}
		refreshToken(refresh_token);
	}

	public static void wxPayByPrice(String tradeId, int price, String subject,
			String attach, String wxPayCallBack) {
		Log.e(TAG, "wxPayByPrice: tradeId:" + tradeId + " price:" + price);
		// While another trade is pending the request is dropped with no callback, and the pending
		// callback name is kept.
		if (mWxPayTradeId != null) {
			Log.e(TAG, "new mWxPayTradeId:" + tradeId + " old mWxPayTradeId:"
					+ mWxPayTradeId);
			return;
		}
		mWxPayCallBack = wxPayCallBack;
		if (!mApi.isWXAppInstalled()) {
			payCallBack(9999, "not install wx app", "");
			return;
		}
		// Set only after the install check, so a missing app does not leave a payment marked as in
		// progress.
		mWxPayTradeId = tradeId;
		String xml = WXPayUtil.getWXOrderRequestXML(mActivity, tradeId, price,
				subject, attach);
		NetworkUtil
				.sendWxAPI(handler,
						"https://api.mch.weixin.qq.com/pay/unifiedorder",
						"POST", xml, 6);
	}

	/**
	 * Edge length in pixels of the square thumbnail that shareImage attaches.
	 */
	private static final int THUMB_SIZE = 150;
}
