package com.manager;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: hands itself and its resume and pause to the SDK plug-ins.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on applicationInit having filled the plug-in list; an empty list makes this do
		// nothing.
		SDKManager.getInstance().activityInit(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// Plug-ins pause before the superclass does, the reverse of onResume.
		SDKManager.getInstance().onPause();
		super.onPause();
	}
}
