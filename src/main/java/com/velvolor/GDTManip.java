/*
 * Reads the GDT app id from the GDTManip section of the SDK config when the application starts. It
 * starts the full-screen video ad type once the activity is handed in. Results come back through
 * the two static callbacks, which pass them to AdManager for the game's scripts.
 */
package com.velvolor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ad.AdManager;
import com.manager.SDKManager;
import com.manager.service.SDKClass;
import com.velvolor.ad_type.FullScreenVideo;

import org.json.JSONObject;

/**
 * GDT ads: keeps the app id for its full-screen video and reports its results to the game.
 */
public class GDTManip extends SDKClass {
	private static final String TAG = "GDTManip";

	public static String m_appid;

	@Override
	public void applicationInit(Application application) {
		JSONObject cfg = SDKManager.getInstance().getLocalCfg(TAG);
		// Without the section, m_appid stays null, yet FullScreenVideo.init still runs from
		// activityInit.
		if (cfg == null) {
			Log.e(TAG, "read" + TAG + " not exist");
			return;
		}
		m_appid = cfg.optString("appid");
	}

	@Override
	public void activityInit(Context context) {
		FullScreenVideo.init((Activity) context);
	}

	public static void adStateCallBack(String adCodeId, int state) {
		AdManager.adStateCallBack(adCodeId, state);
	}

	public static void nativeNotifyAdLoadResult(int adType, String adCodeId, int result) {
		AdManager.nativeNotifyAdLoadResult(adType, adCodeId, result);
	}
}
