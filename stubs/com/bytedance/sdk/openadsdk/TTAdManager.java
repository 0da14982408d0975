package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for Pangle's ad manager.
 */
public class TTAdManager {

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative(context);
	}

	/**
	 * The stand-in needs no permission, so there is nothing to request.
	 */
	public void requestPermissionIfNecessary(Context context) {
	}
}
