package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

/**
 * Stand-in for Umeng's push agent (its jars ship only native libraries): registration succeeds
 * with a device token made once, when UMConfigure.init was given an app key and a push secret.
 */
public class PushAgent {
	private static final PushAgent sInstance = new PushAgent();
	private static String sDeviceToken;

	public boolean appStarted;

	public static PushAgent getInstance(Context context) {
		return sInstance;
	}

	public void onAppStart() {
		appStarted = true;
	}

	/**
	 * Answers at once, unlike the real agent's network registration.
	 */
	public void register(IUmengRegisterCallback callback) {
		if (isEmpty(UMConfigure.appKey) || isEmpty(UMConfigure.pushSecret)) {
			callback.onFailure("-1", "UMConfigure.init needs an app key and a push secret");
			return;
		}
		if (sDeviceToken == null) {
			sDeviceToken = UUID.randomUUID().toString().replace("-", "");
		}
		callback.onSuccess(sDeviceToken);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
