package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Umeng push's notification-click activity: it hands the intent it was started with
 * to onMessage.
 */
public class UmengNotifyClickActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onMessage(getIntent());
	}

	public void onMessage(Intent intent) {
	}
}
