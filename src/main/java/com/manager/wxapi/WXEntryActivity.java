/*
 * Takes the reply WeChat sends in the intent that starts or reuses this activity, hands each reply
 * to WeixinManip.onResp and then closes. Requests from WeChat are ignored.
 */
package com.manager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvedex.WeixinManip;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers its replies here; each reply goes to WeixinManip.onResp, then this closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeixinManip.mApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest delivery when the activity is reused rather than
		// recreated.
		setIntent(intent);
		WeixinManip.mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WeixinManip.onResp(resp);
		// Closing after each reply returns the user to the screen below.
		finish();
	}
}
