/*
 * Starts the Pangle ad SDK with the app id from its own section of the SDK config. When the
 * activity arrives, it lays a full-screen FrameLayout over it and records the screen orientation.
 * It then starts the interstitial, reward video, full-screen video and splash ad types, in that
 * order. Ad results travel back through the two static callbacks, which hand them to AdManager to
 * run in the game's scripts.
 */
package com.torderex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.AdManager;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.manager.SDKManager;
import com.manager.service.SDKClass;
import com.torderex.ad_type.ExpressFullScreenVideo;
import com.torderex.ad_type.ExpressInterstitial;
import com.torderex.ad_type.ExpressRewardVideo;
import com.torderex.ad_type.Splash;

import org.json.JSONObject;

/**
 * Pangle ads: starts the SDK and its four ad types, and reports their results to the game.
 */
public class TorderexManip extends SDKClass {
	private static final String TAG = "TorderexManip";

	/**
	 * Stays vertical until activityInit reads the activity's orientation; only landscape maps to
	 * horizontal, so any other orientation also counts as vertical.
	 */
	public static int m_screenOrientation = TTAdConstant.VERTICAL;

	/**
	 * Layout over the main activity where Splash adds and removes its view.
	 */
	public static FrameLayout m_layout;

	public static TTAdManager get() {
		return TTAdSdk.getAdManager();
	}

	@Override
	public void applicationInit(Application application) {
		// The section is looked up under this class's tag, so the config key must read
		// TorderexManip. Without it this class never initialises the SDK, though activityInit
		// still runs.
		JSONObject cfg = SDKManager.getInstance().getLocalCfg(TAG);
		if (cfg == null) {
			Log.e(TAG, "read" + TAG + " not exist");
			return;
		}
		TTAdSdk.init(application, new TTAdConfig.Builder().appId(cfg.optString("appid")).build());
	}

	@Override
	public void activityInit(Context context) {
		Activity activity = (Activity) context;
		m_layout = new FrameLayout(activity);
		activity.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		m_screenOrientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
		ExpressInterstitial.init(activity);
		ExpressRewardVideo.init(activity);
		ExpressFullScreenVideo.init(activity);
		Splash.init(activity);
	}

	public static void adStateCallBack(String adCodeId, int state) {
		AdManager.adStateCallBack(adCodeId, state);
	}

	public static void nativeNotifyAdLoadResult(int adType, String adCodeId, int result) {
		AdManager.nativeNotifyAdLoadResult(adType, adCodeId, result);
	}
}
