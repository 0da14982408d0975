package org.android.agoo.huawei;

import android.app.Application;

/**
 * Stand-in for Umeng's Huawei push channel (not served): it keeps the app that registered.
 */
public class HuaWeiRegister {
	public static Application registered;

	public static void register(Application application) {
		registered = application;
	}
}
