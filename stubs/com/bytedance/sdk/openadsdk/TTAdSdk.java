package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for Pangle's SDK entry: init keeps the settings; the ad manager is null until then.
 */
public class TTAdSdk {
	private static TTAdConfig sConfig;
	private static TTAdManager sManager;

	public static void init(Context context, TTAdConfig config) {
		sConfig = config;
		sManager = new TTAdManager();
	}

	public static TTAdConfig getConfig() {
		return sConfig;
	}

	public static TTAdManager getAdManager() {
		return sManager;
	}
}
