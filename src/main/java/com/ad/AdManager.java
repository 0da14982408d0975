package com.ad;

import com.manager.SDKManager;

import org.json.JSONObject;

/**
 * Ad states the ad types report, and the scripts that hand ad results to the game.
 */
public class AdManager {
	public static final int AD_STATE_SHOW = 1;
	public static final int AD_STATE_CLOSE = 2;
	public static final int AD_STATE_CLICK = 3;
	public static final int AD_STATE_VIDEOCOMPLETE = 4;
	public static final int AD_STATE_SKIPPEDVIDEO = 5;

	/**
	 * JSONObject.quote turns the code id into a quoted, escaped script string, so quotes or
	 * backslashes in it cannot break the call.
	 */
	public static void adStateCallBack(String adCodeId, int state) {
		SDKManager.getInstance().evalString(
				String.format("AdManager.adStateCallBack(%s, %d);", JSONObject.quote(adCodeId), state));
	}

	/**
	 * The code id is quoted as in adStateCallBack; adType and result go into the script as plain
	 * integers.
	 */
	public static void nativeNotifyAdLoadResult(int adType, String adCodeId, int result) {
		SDKManager.getInstance().evalString(String.format("AdManager.nativeNotifyAdLoadResult(%d, %s, %d);",
				adType, JSONObject.quote(adCodeId), result));
	}
}
