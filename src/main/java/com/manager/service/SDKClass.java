package com.manager.service;

import android.app.Application;
import android.content.Context;

/**
 * Base of every SDK plug-in started by SDKManager; each hook does nothing unless a plug-in
 * overrides it.
 */
public class SDKClass {

	public void applicationInit(Application application) {
	}

	/**
	 * Takes a Context, but SDKManager always passes the activity, which the plug-ins here cast to
	 * Activity.
	 */
	public void activityInit(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
