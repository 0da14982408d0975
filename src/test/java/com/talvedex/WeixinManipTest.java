/*
 * Drives WeixinManip's login, relogin, token check, pay and share paths end to end. Each test
 * starts the app and a WxApiServer given WeixinManip's own app id, merchant id and sign key. The
 * tests read the server's issued tokens and change its orders. WeChat's replies go through the
 * OpenSDK's MMessageActV2 channel into the entry activities. Results are read from the scripts
 * handed to ScriptEngine, counted from a mark taken after startup, so each nextScript call
 * consumes exactly one script, in order.
 */
package com.talvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.gamehost.ScriptEngine;
import com.manager.TestApp;
import com.manager.wxapi.WXEntryActivity;
import com.manager.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.wxapiserver.WxApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinManipTest {
	/** The certificate the WeChat OpenSDK checks WeChat's signature against. */
	private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

	/**
	 * The launcher activity: replies are sent from it, and its package manager receives the WeChat
	 * package.
	 */
	private Activity main;
	private WxApiServer server;
	/**
	 * Index of the next script nextScript returns; it starts at the script count after startup, so
	 * scripts from app start are skipped.
	 */
	private int mark;

	@Before
	public void startApp() {
		main = TestApp.start().get();
		server = WxApiServer.start();
		server.setMerchant(WeixinManip.mAppid, WeixinManip.mMchid, WeixinManip.mSignKey);
		mark = ScriptEngine.scripts.size();
	}

	/**
	 * Registers a package named com.tencent.mm signed with WECHAT_CERT. Without it,
	 * checkWxInstalled answers 0 and login calls back 9999.
	 */
	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature(WECHAT_CERT) };
		shadowOf(main.getPackageManager()).installPackage(wechat);
	}

	/** Plays WeChat's reply through the SDK's own channel into the given entry activity. */
	private Activity reply(BaseResp resp, Class<? extends Activity> entry) {
		// Args are filled as WeChat's reply would be: target package and entry class, the response
		// written into the bundle, and a content string carrying the app id.
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = main.getPackageName();
		args.targetClassName = entry.getName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.content = "weixin://sendresp?appid=" + WeixinManip.mAppid;
		args.token = "com.tencent.mm.openapi.token";
		// send starts an activity, so started activities are popped until the one aimed at the
		// entry class, passing over any other activity started before it.
		MMessageActV2.send(main, args);
		Intent intent;
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(entry.getName()));
		// The token extra is added before building, and setup runs the activity through resume, so
		// its handling of the reply has run when this returns.
		return Robolectric.buildActivity(entry, intent.putExtra("wx_token_key", args.token)).setup().get();
	}

	/** Waits for the next script handed to the game. */
	private String nextScript() throws InterruptedException {
		// Idles the main looper until a script past mark appears, failing after ten seconds;
		// mark++ then moves on to the next one.
		TestApp.idleUntil(() -> ScriptEngine.scripts.size() > mark);
		return ScriptEngine.scripts.get(mark++);
	}

	/**
	 * Full login: installs WeChat, asks for a login and answers with code-1. WXEntryActivity must
	 * finish itself, and the callback must carry status 0, the server's newest access token and
	 * the text 微信用户.
	 */
	private void login() throws InterruptedException {
		installWeChat();
		WeixinManip.wxLogin("onLogin");
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "code-1";
		assertTrue(reply(resp, WXEntryActivity.class).isFinishing());
		String script = nextScript();
		assertTrue(script, script.startsWith("onLogin(0, \"getinfo success\", \"" + server.lastAccessToken() + "\""));
		assertTrue(script, script.contains("\"微信用户\""));
	}

	/**
	 * Orders 600 and waits for a GET_UNIFIEDORDER success logged after the count taken on entry,
	 * so an earlier order's log line cannot end the wait.
	 */
	private void pay(String tradeId) throws InterruptedException {
		int placed = ShadowLog.getLogsForTag("WeixinManip").size();
		WeixinManip.wxPayByPrice(tradeId, 600, "gems", "order-note", "onPay");
		TestApp.idleUntil(() -> ShadowLog.getLogsForTag("WeixinManip").stream().skip(placed)
				.anyMatch(log -> log.msg.startsWith("GET_UNIFIEDORDER success")));
	}

	@Test
	public void withoutWeChatLoginCallsBack9999() throws InterruptedException {
		// Nothing is installed yet, so the check answers 0 and login calls back 9999 instead of
		// reaching WeChat.
		assertEquals(0, WeixinManip.checkWxInstalled());
		WeixinManip.wxLogin("onLogin");
		assertTrue(nextScript().startsWith("onLogin(9999, "));
	}

	@Test
	public void loginThenReloginWithTheRefreshToken() throws InterruptedException {
		installWeChat();
		assertEquals(1, WeixinManip.checkWxInstalled());
		login();
		String firstToken = server.lastAccessToken();

		// Relogin uses the refresh token the server issued at login; the callback must carry a
		// newly issued access token.
		WeixinManip.wxRelogin(server.lastRefreshToken(), "onRelogin");

		assertTrue(nextScript().startsWith("onRelogin(0, \"getinfo success\", \"" + server.lastAccessToken() + "\""));
		assertNotEquals(firstToken, server.lastAccessToken());
	}

	@Test
	public void loginCallsBackWeChatsRefusalAndAFailedTokenFetch() throws InterruptedException {
		installWeChat();
		WeixinManip.wxLogin("onLogin");
		SendAuth.Resp denied = new SendAuth.Resp();
		// WeChat's ERR_AUTH_DENIED reaches the game unchanged as code -4.
		denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		reply(denied, WXEntryActivity.class);
		assertTrue(nextScript().startsWith("onLogin(-4, "));

		WeixinManip.wxLogin("onLogin");
		SendAuth.Resp noCode = new SendAuth.Resp();
		// An empty code makes the token fetch fail, which is called back as -1 with "get token
		// fail".
		noCode.code = "";
		reply(noCode, WXEntryActivity.class);
		assertTrue(nextScript().startsWith("onLogin(-1, \"get token fail\", "));
	}

	@Test
	public void checkTokenAsksForACodeWithoutATokenAndRefreshesADeadOne() throws InterruptedException {
		login();
		// A null access token only shows the toast asking for a code.
		WeixinManip.checkToken(null, server.lastOpenId());
		assertEquals("请先获取code", ShadowToast.getTextOfLatestToast());

		String dead = server.lastAccessToken();
		// With the server's tokens expired, checking the old one refreshes it and calls back
		// through onLogin, the name given to wxLogin, since checkToken takes no callback name.
		server.expireAccessTokens();
		WeixinManip.checkToken(dead, server.lastOpenId());

		assertTrue(nextScript().startsWith("onLogin(0, \"getinfo success\", \"" + server.lastAccessToken() + "\""));
		assertNotEquals(dead, server.lastAccessToken());
	}

	@Test
	public void payCallsBackTheTransactionOnlyOncePaid() throws InterruptedException {
		installWeChat();
		pay("trade-unpaid");
		// A success reply for an order the server still holds unpaid fails, because no transaction
		// id can be fetched.
		reply(new PayResp(), WXPayEntryActivity.class);
		assertEquals("onPay(-1, \"获取微信订单号失败\", \"\");", nextScript());

		pay("trade-paid");
		// markPaid returns the transaction id that the callback must echo.
		String transactionId = server.markPaid("trade-paid");
		reply(new PayResp(), WXPayEntryActivity.class);
		assertEquals("onPay(0, \"支付成功\", \"" + transactionId + "\");", nextScript());

		pay("trade-cancelled");
		PayResp cancel = new PayResp();
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		reply(cancel, WXPayEntryActivity.class);
		// A cancel gives two scripts in turn: the cancel, then the failed order-number fetch.
		assertEquals("onPay(-1, \"支付取消\", \"\");", nextScript());
		assertEquals("onPay(-1, \"获取微信订单号失败\", \"\");", nextScript());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareImageAnswers0ForAnImageFileAndMinus1ForAMissingOne() throws Exception {
		File image = new File(main.getCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 300x200 PNG in the cache dir is the file to share; NATIVE graphics mode lets
			// Robolectric encode a real bitmap.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(0, WeixinManip.shareImage(image.getPath(), "score 100\nlevel 3", "title"));
		// A path to a file that does not exist answers -1.
		assertEquals(-1, WeixinManip.shareImage(new File(main.getCacheDir(), "none.png").getPath(), "score", "title"));
	}

	@Test
	public void paySignFollowsWeChatPaysRule() {
		String signKey = WeixinManip.mSignKey;
		// The static key is swapped for a fixed one and restored in finally, because every test's
		// setup reads it to configure the server.
		WeixinManip.mSignKey = "192006250b4c09247ec02edce69f6a2d";
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("appid", "wxd930ea5d5a258f4f");
		fields.put("mch_id", "10000100");
		fields.put("device_info", "1000");
		fields.put("body", "test");
		fields.put("nonce_str", "ibuaiVcKdpRxkhJA");
		// The empty attach value is part of the map the expected sign is checked against.
		fields.put("attach", "");
		try {
			assertEquals("9A0A8659F005D6984697E2CA0A9CF3B7", WXPayUtil.sign(fields));
		} finally {
			WeixinManip.mSignKey = signKey;
		}
	}
}
