/*
 * Loads and shows express interstitial ads, keeping one entry per ad code id along with the
 * requested express view width and height. loadAD holds requests in m_map_waitLoadAD until init
 * creates the native loader. After that it creates or resets an entry in m_map_ad and asks for one
 * ad with a fresh listener. When the ad loads, it gets an interaction listener, plus a download
 * listener when it installs an app, and it is rendered. Callbacks find their entry by listener
 * identity and report load results and show, click and close states to TorderexManip.
 * checkADLoaded and ShowAD retry loads on the UI thread, and dismissing an ad loads the next one.
 */
package com.torderex.ad_type;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ad.AdManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.manager.SDKManager;
import com.torderex.TorderexManip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressInterstitial {

	static final String TAG = "ExpressInterstitial";

	private static Activity m_activity = null;

	/**
	 * Type code sent with every load result and returned by adType.
	 */
	private static int m_ad_type = 1;

	/**
	 * Set only by init; while it is null, loadAD queues requests and m_map_ad stays empty.
	 */
	private static TTAdNative mTTAdNative;

	private static Context mContext = null;

	/**
	 * Each entry keeps the last width and height, so retries from ShowAD, checkADLoaded and
	 * onAdDismiss request the same size.
	 */
	static private Map<String, InterstitialData> m_map_ad = new HashMap<String, InterstitialData>();

	/**
	 * Pre-init requests with their width and height; replayed once by init, which then clears them.
	 */
	static private Map<String, InterstitialData> m_map_waitLoadAD = new HashMap<String, InterstitialData>();

	// 显示广告
	public static int ShowAD(String ad_code_id) {
		// 读取数据
		final InterstitialData data = FindInterstitialData(ad_code_id);
		// An id that loadAD never recorded fails here without starting a load; before init the map
		// is empty, so m_activity is not reached.
		if (data == null) {
			Log.e(TAG, "find InterstitialData ad_code_id = " + ad_code_id + "not exist");
			return -1;
		}

		// A failed, never-started or render-failed load is retried on the UI thread with the
		// stored size, but this call still returns -1.
		if (false == data.m_IsStartLoad) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAD(data.m_ad_code_id, data.m_width, data.m_height);
				}
			});
			Log.e(TAG, "m_ttInteractionAd not Load!");
			return -1;
		}

		// Still loading, so no second request is made.
		if (null == data.m_ttInteractionAd) {
			Log.e(TAG, "m_ttInteractionAd Loading!");
			return -1;
		}

		// Showing doesn't clear the ad; onAdDismiss does that through loadAD.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 展示广告
				data.m_ttInteractionAd.showInteractionExpressAd(m_activity);
			}
		});

		return 0;
	}

	// 广告类型
	public static int adType() {
		return m_ad_type;
	}

	// 首先需要判断广告加载情况，是否已经加载: true 已经加载 ； false 没有加载
	public static boolean checkADLoaded(final String ad_code_id) {
		// 读取数据
		final InterstitialData data = FindInterstitialData(ad_code_id);
		if (data == null) {
			Log.e(TAG, "find InterstitialData ad_code_id = " + ad_code_id + "not exist");
			return false;
		}
		// Retries only when no load is pending, so checks made during loading don't stack
		// requests.
		if (false == data.m_IsStartLoad) {
			Log.e(TAG, "m_ttInteractionAd not Load!");
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAD(data.m_ad_code_id, data.m_width, data.m_height);
				}
			});
			return false;
		}

		if (null == data.m_ttInteractionAd) {
			Log.e(TAG, "m_ttInteractionAd Loading!");
			return false;
		}
		return true;
	}

	public static void init(Activity act) {
		Log.e(TAG, "init enter");
		m_activity = act;
		mContext = act.getApplicationContext();
		TTAdManager manager = TorderexManip.get();
		// 申请权限
		TorderexManip.get().requestPermissionIfNecessary(m_activity);

		// Created before the replay so that the replayed loads don't queue again.
		mTTAdNative = manager.createAdNative(m_activity);

		// 将等待加载列表 加载广告
		for (Map.Entry<String, InterstitialData> entry : m_map_waitLoadAD.entrySet()) {
			// The runnable captures its entry, so the clear below doesn't lose a queued request.
			final InterstitialData data = entry.getValue();
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAD(data.m_ad_code_id, data.m_width, data.m_height);
				}
			});
		}
		m_map_waitLoadAD.clear();
	}

	public static void loadAD(final String ad_code_id, int width, int height) {
		Log.e(TAG, "loadInterstitialAD ad_code_id=" + ad_code_id + "width=" + width + "height=" + height);
		// Before init only the id and size are kept; a later call for the same id replaces both.
		if (null == mTTAdNative) {
			// 保存加载信息 等待SDK初始化完成后，进行加载
			m_map_waitLoadAD.put(ad_code_id, new InterstitialData(ad_code_id, width, height, false, null, null, null));
		}
		else {
			// Asks for a single ad, sized by width and height for the express view and by the
			// screen for images.
			AdSlot adSlot = new AdSlot.Builder()
					// 广告代码位ID
					.setCodeId(ad_code_id).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(width, height).setImageAcceptedSize(SDKManager.getInstance().getScreenWidth(), SDKManager.getInstance().getScreenHeight()).build();

			// A fresh listener per load makes callbacks from an earlier load for this id miss the
			// identity lookup.
			TTAdNative.NativeExpressAdListener listener = new_NativeExpressAdListener();
			// 读取数据
			InterstitialData data = FindInterstitialData(ad_code_id);
			if (data == null) {
				data = new InterstitialData(ad_code_id, width, height, true, listener, null, null);
				m_map_ad.put(ad_code_id, data);
			}
			else {
				data.m_IsStartLoad = true;
				data.m_listener = listener;
				// The new size replaces the old one for this load and every later retry.
				data.m_width = width;
				data.m_height = height;
				data.m_ttInteractionAd = null;
			}
			// 加载广告
			mTTAdNative.loadInteractionExpressAd(adSlot, listener);
		}
	}

	static public TTNativeExpressAd.AdInteractionListener new_AdInteractionListener() {
		return new TTNativeExpressAd.AdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				Log.e(TAG, "onAdClicked");
				// Found by interaction listener identity; that listener is set when the ad loads.
				final InterstitialData data = FindInterstitialDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onAdClicked find InterstitialData not exist");
					return;
				}
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_CLICK);
			}

			@Override
			public void onAdShow(View view, int type) {
				Log.e(TAG, "onAdShow");
				final InterstitialData data = FindInterstitialDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onAdShow find InterstitialData not exist");
					return;
				}
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_SHOW);
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
				Log.e(TAG, "onRenderFail msg:" + msg + " code:" + code);
				final InterstitialData data = FindInterstitialDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onRenderFail find InterstitialData not exist");
					return;
				}
				// An ad that failed to render can't be shown: the next check or show loads a new one.
				data.m_IsStartLoad = false;
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Log.e(TAG, "onRenderSuccess");
			}

			@Override
			public void onAdDismiss() {
				Log.e(TAG, "onAdDismiss");
				final InterstitialData data = FindInterstitialDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onAdDismiss find InterstitialData not exist");
					return;
				}
				// The next load starts before the close state is reported, and it drops the
				// dismissed ad from the entry.
				data.m_IsStartLoad = false;
				loadAD(data.m_ad_code_id, data.m_width, data.m_height);
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_CLOSE);
			}
		};
	}

	static public TTAdNative.NativeExpressAdListener new_NativeExpressAdListener() {
		return new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e(TAG, "load error : " + code + ", " + message);
				final InterstitialData data = FindInterstitialDataByListener(this);
				if (null == data) {
					Log.e(TAG, "find InterstitialData not exist");
					return;
				}
				// Clearing the flag lets the next check or show retry; the result is the SDK code,
				// or -1 for an empty ad list.
				data.m_IsStartLoad = false;
				TorderexManip.nativeNotifyAdLoadResult(m_ad_type, data.m_ad_code_id, code);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result is a failed load: the entry is reset so the next check reloads.
				if (ads == null || ads.size() == 0) {
					Log.e(TAG, "ads == null || ads.size() == 0");
					// Runs on this same listener instance, so its lookup finds the entry and
					// resets it.
					onError(-1, "ads == null || ads.size() == 0");
					return;
				}
				final InterstitialData data = FindInterstitialDataByListener(this);
				if (null == data) {
					Log.e(TAG, "find InterstitialData not exist");
					return;
				}
				// Only the first ad is used, since the slot asked for one.
				data.m_ttInteractionAd = ads.get(0);
				data.m_AdInteractionListener = new_AdInteractionListener();
				data.m_ttInteractionAd.setExpressInteractionListener(data.m_AdInteractionListener);
				// Null unless the ad's interaction type is download; a null is stored too,
				// replacing any listener from an earlier ad.
				data.m_TTAppDownloadListener = new_TTAppDownloadListener(data.m_ttInteractionAd);
				if (data.m_TTAppDownloadListener != null)
					data.m_ttInteractionAd.setDownloadListener(data.m_TTAppDownloadListener); // 注册下载监听器
				// Load success is reported right after rendering starts, before onRenderSuccess or
				// onRenderFail arrives; a failed render resets the entry.
				data.m_ttInteractionAd.render(); // 调用render开始渲染广告
				TorderexManip.nativeNotifyAdLoadResult(m_ad_type, data.m_ad_code_id, 0);
			}

		};
	}

	public static TTAppDownloadListener new_TTAppDownloadListener(TTNativeExpressAd ad) {
		// An ad that doesn't download an app gets no download listener.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return null;
		}
		return new TTAppDownloadListener() {
			@Override
			public void onIdle() {
				Log.e(TAG, "onIdle");
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				// Found by this listener's identity; once the entry's ad is replaced, a listener
				// from the old ad finds nothing.
				final InterstitialData data = FindInterstitialDataByTTAppDownloadListener(this);
				if (null == data) {
					Log.e(TAG, "find InterstitialData not exist");
					return;
				}
				// The flag isn't reset when loadAD reuses an entry, so this logs only on the first
				// active-download callback for an ad code id.
				if (!data.m_hasShowDownloadActive) {
					data.m_hasShowDownloadActive = true;
					Log.e(TAG, "下载中，点击暂停");
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				// The remaining download callbacks only log their state.
				Log.e(TAG, "下载暂停，点击继续");
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				Log.e(TAG, "下载失败，点击重新下载");
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
				Log.e(TAG, "点击安装");
			}

			@Override
			public void onInstalled(String fileName, String appName) {
				Log.e(TAG, "安装完成，点击图片打开");
			}
		};
	}

	static private InterstitialData FindInterstitialData(String ad_code_id) {

		for (Map.Entry<String, InterstitialData> entry : m_map_ad.entrySet()) {
			// Gives the same entry as get(ad_code_id), since each entry is stored under its own
			// id.
			if (entry.getValue().m_ad_code_id.equals(ad_code_id)) {
				return entry.getValue();
			}
		}
		return null;
	}

	static private InterstitialData FindInterstitialDataByAdInteractionListener(TTNativeExpressAd.AdInteractionListener listener) {

		for (Map.Entry<String, InterstitialData> entry : m_map_ad.entrySet()) {
			// Reference comparison; each listener instance is created for one loaded ad.
			if (entry.getValue().m_AdInteractionListener == listener) {
				return entry.getValue();
			}
		}
		return null;
	}

	static private InterstitialData FindInterstitialDataByListener(TTAdNative.NativeExpressAdListener listener) {

		for (Map.Entry<String, InterstitialData> entry : m_map_ad.entrySet()) {
			if (entry.getValue().m_listener == listener) {
				return entry.getValue();
			}
		}
		return null;
	}

	static private InterstitialData FindInterstitialDataByTTAppDownloadListener(TTAppDownloadListener listener) {

		for (Map.Entry<String, InterstitialData> entry : m_map_ad.entrySet()) {
			// Entries without a download listener hold null and never match, because the listener
			// passed in is a live instance.
			if (entry.getValue().m_TTAppDownloadListener == listener) {
				return entry.getValue();
			}
		}
		return null;
	}

}
