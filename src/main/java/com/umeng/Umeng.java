/*
 * Connects the app's statistics layer to the Umeng SDK. applicationInit reads the "android"
 * section of this class's local config, starts Umeng with the channel from SDKManager, and
 * registers for push. activityInit then adds this object to StatisticsManager and stores the
 * Activity. The event, level and lifecycle methods pass their calls to UMGameAgent, so
 * activityInit must run before them.
 */
package com.umeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.manager.SDKManager;
import com.manager.service.SDKClass;
import com.statistics.StatisticsInterface;
import com.statistics.StatisticsManager;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class Umeng extends SDKClass implements StatisticsInterface {
	private static final String TAG=Umeng.class.getSimpleName();
	/**
	 * Set only by activityInit. Until then it is null, and every UMGameAgent call that takes it
	 * receives null.
	 */
	static Activity m_activity;
	/**
	 * Holds the arguments for the next sendArgsEvent or sendArgsCounterEvent. It is static, so
	 * every instance shares it. A repeated key overwrites the earlier value.
	 */
	static HashMap<String,String> m_umeng_args= new HashMap<String, String>();

	@Override
	public void activityInit(Context context) { 
		StatisticsManager.getInstance().AddStatisticsObj(this);
		m_activity=(Activity) context;
		PushAgent.getInstance(m_activity).onAppStart();
	}

	@Override
	public void applicationInit(final Application application) {
		try {
			JSONObject cfg = SDKManager.getInstance().getLocalCfg(TAG);
			if( null == cfg ){  //配置文件读取出错
				Log.e(TAG, "read"+TAG+" not exist");
				return ;
			}
			String platform = "android";
			// With org.json, getJSONObject and the getString/getInt calls below throw when a key
			// is missing, so a missing "android", "appid", "push_id" or "logEnabled" ends init in
			// the catch block.
			JSONObject args =  cfg.getJSONObject(platform); //获得当前平台的配置

			if( null == args ){
				Log.e(TAG, "read sdk-umeng."+platform+" not exist");
				return ;
			}

			String appid = args.getString("appid");
			final String push_id = args.getString("push_id");
			final int logEnabled = args.getInt("logEnabled");


			Log.e(TAG,"init appid ="+appid+"getChannelID = "+ SDKManager.getInstance().getChannelID()+
					"push_id= "+push_id+"logEnabled="+logEnabled);
			// Any value above zero turns on SDK logging and also makes onSuccess copy the device
			// token to the clipboard. Zero or less does neither.
			if(logEnabled>0){
				UMConfigure.setLogEnabled(true);
			}
			UMConfigure.init(application, appid, SDKManager.getInstance().getChannelID(),
					UMConfigure.DEVICE_TYPE_PHONE, push_id);

            // Registration reports back asynchronously through this callback, so the token may
            // arrive after applicationInit has returned.
            PushAgent.getInstance(application).register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {

                    //注册成功会返回device token
                    Log.e(TAG,"--->>> onSuccess, deviceToken:" + deviceToken);
                    if(logEnabled>0) {
                        SDKManager.getInstance().setPrimaryClip(deviceToken);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    Log.e(TAG,"--->>> onFailure, code:" + code + ", message:" + message);
                }
            });
            
			UMGameAgent.init(application);
			String[] strs=UMConfigure.getTestDeviceInfo(application);
			Log.e(TAG,"getDeviceIdForGeneral:"+strs[0]+"getMac:"+strs[1]);

		} catch (Exception e) {
			// Any failure during init is only logged, so the app keeps running without Umeng.
			e.printStackTrace();
			Log.e(TAG, "Exception:"+e);
		}

	}

	@Override
	public void clearArgs() {
		Log.d(TAG,"clearArgs");
		// Callers should clear before building a new event, because sending does not empty the
		// map.
		m_umeng_args.clear();
	}


	@Override
	public void appendArg(String key, String value) {
		Log.d(TAG,"appendArg ="+key+"value="+value);
		m_umeng_args.put(key, value);
	}

	public int argCount() {
		Log.d(TAG,"argCount ="+m_umeng_args.size());
		return m_umeng_args.size();
	}

	@Override
	public void sendArgsEvent(String event) {
		Log.d(TAG,"sendArgsEvent event ="+event);
		// Sends the current map unchanged, so its entries remain for the next event unless
		// clearArgs is called.
		UMGameAgent.onEvent(m_activity,event, m_umeng_args);
	}

	@Override
	public void sendArgsCounterEvent(String event, int counter) {
		Log.d(TAG,"sendArgsCounterEvent event ="+event+"counter="+counter);
		// The counter is attached as a numeric value on the event, alongside the shared argument
		// map.
		UMGameAgent.onEventValue(m_activity, event, m_umeng_args, counter);//自定义数值型事件。
	}

	@Override
	public void sendEvent(String event) {
		Log.d(TAG,"sendEvent event ="+event);
		UMGameAgent.onEvent(m_activity, event); //自定义事件。

	}

	@Override
	public void startLevel(String level) {
		Log.d(TAG,"startLevel level="+level);
		UMGameAgent.startLevel(level);
	}

	@Override
	public void finishLevel(String level) {
		Log.d(TAG,"finishLevel level="+level);
		UMGameAgent.finishLevel(level);
	}

	@Override
	public void failLevel(String level) {
		Log.d(TAG,"failLevel level="+level);
		UMGameAgent.failLevel(level);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void use(String item, int number, int price) {
		Log.d(TAG,"use item="+item+"number="+number+"price="+price);
		UMGameAgent.use(item, number, price);
	}

	@Override
	public void pay() {
		Log.d(TAG,"pay");
	}

	@Override
	public void onResume() {
		UMGameAgent.onResume(m_activity);
	}

	@Override
	public void onPause() {
		UMGameAgent.onPause(m_activity);
	}

	@Override
	public void accountReister() {
		Log.d(TAG,"accountReister");
	}
}
