package com.manager;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.gamehost.ScriptEngine;
import com.manager.service.SDKClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the SDK plug-ins named in the SDK config and forwards the app's life cycle to them; the
 * plug-ins reach the app, its settings and the game's scripts through it.
 */
public class SDKManager {
	private static final String TAG = "SDKManager";
	private static final String CONFIG_FILE = "sdk_config.json";
	/**
	 * Built when the class loads; every caller shares this one instance.
	 */
	private static final SDKManager sInstance = new SDKManager();

	private Application mApplication;
	private JSONObject mConfig = new JSONObject();
	private final List<SDKClass> mSdkClasses = new ArrayList<SDKClass>();

	public static SDKManager getInstance() {
		return sInstance;
	}

	public void applicationInit(Application application) {
		mApplication = application;
		// Cleared so a second call does not start each plug-in twice.
		mSdkClasses.clear();
		// Any failure, such as a missing asset, bad JSON or an unknown class, skips the rest of
		// the list; plug-ins started before it stay in the list.
		try {
			mConfig = new JSONObject(readAsset(application, CONFIG_FILE));
			JSONArray classes = mConfig.getJSONArray("sdk_classes");
			for (int i = 0; i < classes.length(); i++) {
				// Each named class needs a public no-argument constructor and must extend
				// SDKClass, or this line throws.
				SDKClass sdk = (SDKClass) Class.forName(classes.getString(i)).newInstance();
				// Added before its applicationInit, so a plug-in whose init throws still gets the
				// activity and life-cycle calls.
				mSdkClasses.add(sdk);
				sdk.applicationInit(application);
			}
		} catch (Exception e) {
			Log.e(TAG, "applicationInit Exception:" + e);
		}
	}

	public void activityInit(Activity activity) {
		for (SDKClass sdk : mSdkClasses) {
			sdk.activityInit(activity);
		}
	}

	public void onResume() {
		for (SDKClass sdk : mSdkClasses) {
			sdk.onResume();
		}
	}

	public void onPause() {
		for (SDKClass sdk : mSdkClasses) {
			sdk.onPause();
		}
	}

	/**
	 * @return the SDK's own object of the config, null when the config has none.
	 */
	public JSONObject getLocalCfg(String name) {
		// optJSONObject also gives null when the entry is not an object.
		return mConfig.optJSONObject(name);
	}

	public String getChannelID() {
		// Gives "" when the config has no channel_id.
		return mConfig.optString("channel_id");
	}

	public void evalString(String js) {
		Log.d(TAG, "evalString:" + js);
		ScriptEngine.evalString(js);
	}

	public void setPrimaryClip(String text) {
		// Needs applicationInit first; mApplication is null until then.
		ClipboardManager clipboard = (ClipboardManager) mApplication.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(TAG, text));
	}

	public void goToMainActivity() {
		Intent intent = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
		// Starting from the application context rather than an activity needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplication.startActivity(intent);
	}

	public int getScreenWidth() {
		return mApplication.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return mApplication.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Setting notes are the app's shared preferences, the same from every context, so they are
	 * read through the application: a plug-in may ask before its activity has been handed to it.
	 */
	public String getSettingNote(Context context, String file, String key) {
		return mApplication.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public void saveSettingNote(Context context, String file, Map<String, String> values) {
		SharedPreferences.Editor editor = mApplication.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		// apply updates the preferences in memory at once and writes them to disk in the
		// background.
		editor.apply();
	}

	private static String readAsset(Context context, String name) throws Exception {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			// The whole asset is decoded as UTF-8.
			return out.toString("UTF-8");
		} finally {
			// Closed even when a read fails.
			in.close();
		}
	}
}
