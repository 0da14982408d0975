/*
 * Opens when a user taps a push notification: logs the message "body" extra, asks SDKManager to go
 * to the main activity, then finishes this activity.
 */
package com.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.manager.SDKManager;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushTestActivity extends UmengNotifyClickActivity
{
    private static String TAG = MipushTestActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"onCreate");
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Log.e(TAG,"onMessage body:"+body);
        SDKManager.getInstance().goToMainActivity();
        // Runs after the main-activity request so this activity does not stay on the back stack.
        this.finish();
    }
}
