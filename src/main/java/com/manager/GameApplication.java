package com.manager;

import android.app.Application;

/**
 * The app's Application: starts every configured SDK plug-in.
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Plug-ins start here, before any activity exists, so each one's applicationInit runs
		// before its activityInit.
		SDKManager.getInstance().applicationInit(this);
	}
}
