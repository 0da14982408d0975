/*
 * Loads and shows full-screen video ads, keeping one entry per ad code id. loadAD holds requests
 * in m_map_waitLoadAD until init creates the native loader. After that it creates or resets an
 * entry in m_map_ad and starts a load with a fresh listener. Load and interaction callbacks find
 * their entry by listener identity, store the loaded ad, and report load results and show, click,
 * close, complete and skip states to TorderexManip. checkADLoaded and ShowAD read an entry's
 * state, and start a reload on the UI thread when no ad is pending; closing a shown ad starts the
 * next load.
 */
package com.torderex.ad_type;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ad.AdManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.manager.SDKManager;
import com.torderex.TorderexManip;

import java.util.HashMap;
import java.util.Map;

public class ExpressFullScreenVideo {

	static final String TAG = "ExpressFullScreenVideo";

	private static Activity m_activity = null;

	/**
	 * Type code sent with every load result to nativeNotifyAdLoadResult and returned by adType.
	 */
	private static int m_ad_type = 4;

	/**
	 * Set only by init; while it is null, loadAD queues requests instead of loading, so m_map_ad
	 * stays empty.
	 */
	private static TTAdNative mTTAdNative;

	private static Context mContext = null;

	/**
	 * Entries by ad code id: m_IsStartLoad false means a new load is needed, true with no m_ttAd
	 * means loading, and a set m_ttAd means ready to show.
	 */
	static private Map<String, FullScreenVideoData> m_map_ad = new HashMap<String, FullScreenVideoData>();

	/**
	 * Load requests made before init created the native loader; init replays them once and clears
	 * the list.
	 */
	static private Map<String, FullScreenVideoData> m_map_waitLoadAD = new HashMap<String, FullScreenVideoData>();

	private static boolean mHasShowDownloadActive = false;

	// 显示广告
	public static int ShowAD(String ad_code_id) {
		// 读取数据
		final FullScreenVideoData data = FindData(ad_code_id);
		// An id that loadAD never recorded fails here without starting a load; before init the map
		// is empty, so m_activity is not reached.
		if (data == null) {
			Log.e(TAG, "find FullScreenVideoData ad_code_id = " + ad_code_id + "not exist");
			return -1;
		}

		// A failed or never-started load is retried on the UI thread, but this call still reports
		// failure, so the caller must check again later.
		if (false == data.m_IsStartLoad) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAD(data.m_ad_code_id);
				}
			});
			Log.e(TAG, "m_ttAd not Load!");
			return -1;
		}

		// Loading is in progress, so no second load is started.
		if (null == data.m_ttAd) {
			Log.e(TAG, "m_ttAd not Load finish!");
			return -1;
		}

		// The ad stays in its entry after showing until onAdClose starts the next load, which
		// drops it.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 展示广告
				data.m_ttAd.showFullScreenVideoAd(m_activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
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
		FullScreenVideoData data = FindData(ad_code_id);
		if (data == null) {
			Log.e(TAG, "find FullScreenVideoData ad_code_id = " + ad_code_id + "not exist");
			return false;
		}
		// Uses the same three states as ShowAD; a load is posted only when none is pending, so
		// repeated checks during loading don't stack requests.
		if (false == data.m_IsStartLoad) {
			Log.e(TAG, "mttInteractionAd not Load!");
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAD(ad_code_id);
				}
			});
			return false;
		}

		if (null == data.m_ttAd) {
			Log.e(TAG, "m_ttAd Loading!");
			return false;
		}
		return true;
	}

	public static void init(Activity act) {
		m_activity = act;
		mContext = act.getApplicationContext();
		TTAdManager manager = TorderexManip.get();
		// 申请权限
		TorderexManip.get().requestPermissionIfNecessary(m_activity);

		// Must come before the replay below, because loadAD queues again while mTTAdNative is
		// null.
		mTTAdNative = manager.createAdNative(m_activity);

		// 将等待加载列表 加载广告
		for (Map.Entry<String, FullScreenVideoData> entry : m_map_waitLoadAD.entrySet()) {
			// Each runnable captures its entry, so clearing the wait map afterwards doesn't drop a
			// queued request.
			final FullScreenVideoData data = entry.getValue();
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAD(data.m_ad_code_id);
				}
			});
		}
		m_map_waitLoadAD.clear();
	}

	public static void loadAD(final String ad_code_id) {
		Log.e(TAG, "m_screenOrientation=" + TorderexManip.m_screenOrientation + "ad_code_id=" + ad_code_id + "HORIZONTAL=" + TTAdConstant.HORIZONTAL+ "VERTICAL=" + TTAdConstant.VERTICAL);
		// Before init the request is only kept in the wait map, keyed by id, so several calls keep
		// one request per id.
		if (null == mTTAdNative) {
			// 保存加载信息 等待SDK初始化完成后，进行加载
			m_map_waitLoadAD.put(ad_code_id, new FullScreenVideoData(ad_code_id, false, null, null, null));
		}
		else {
			AdSlot adSlot = new AdSlot.Builder()
					// 广告代码位ID
					.setCodeId(ad_code_id).setSupportDeepLink(true).setImageAcceptedSize(SDKManager.getInstance().getScreenWidth(), SDKManager.getInstance().getScreenHeight()).setOrientation(TorderexManip.m_screenOrientation)// 期望视频的播放方向：TTAdConstant.HORIZONTAL / TTAdConstant.VERTICAL
					.build();

			// A new listener per load makes callbacks from an earlier load for the same id miss
			// the identity lookup, so they are ignored.
			TTAdNative.FullScreenVideoAdListener listener = new_FullScreenVideoAdListener();
			// 读取数据
			FullScreenVideoData data = FindData(ad_code_id);
			if (data == null) {
				// A new entry starts in the loading state: m_IsStartLoad true and no ad.
				data = new FullScreenVideoData(ad_code_id, true, listener, null, null);
				m_map_ad.put(ad_code_id, data);
			}
			else {
				// Dropping the old ad makes checks report loading until the new ad arrives, so a
				// shown ad is not played again.
				data.m_IsStartLoad = true;
				data.m_listener = listener;
				data.m_ttAd = null;
			}
			// 加载广告
			mTTAdNative.loadFullScreenVideoAd(adSlot, listener);
		}
	}

	static public TTFullScreenVideoAd.FullScreenVideoAdInteractionListener new_FullScreenVideoAdInteractionListener() {
		return new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

			// 广告展示回调
			@Override
			public void onAdShow() {
				Log.e(TAG, "onAdShow");
				// The interaction listener is matched by identity to the entry whose ad it was set
				// on.
				final FullScreenVideoData data = FindDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onAdShow find FullScreenVideoData not exist");
					return;
				}
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_SHOW);
			}

			// 广告点击回调
			@Override
			public void onAdVideoBarClick() {
				Log.e(TAG, "onAdVideoBarClick");
				final FullScreenVideoData data = FindDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onAdVideoBarClick find FullScreenVideoData not exist");
					return;
				}
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_CLICK);
			}

			// 广告关闭回调
			@Override
			public void onAdClose() {
				Log.e(TAG, "onAdClose");
				final FullScreenVideoData data = FindDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onAdClose find FullScreenVideoData not exist");
					return;
				}

				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_CLOSE);

				// The reload is posted to the UI thread so a fresh ad is prepared for the next
				// ShowAD.
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadAD(data.m_ad_code_id);
					}
				});
			}

			// 视频播放完成回调
			@Override
			public void onVideoComplete() {
				Log.e(TAG, "onVideoComplete");
				final FullScreenVideoData data = FindDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onVideoComplete find FullScreenVideoData not exist");
					return;
				}
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_VIDEOCOMPLETE);
			}

			@Override
			public void onSkippedVideo() {
				Log.e(TAG, "onSkippedVideo");
				final FullScreenVideoData data = FindDataByAdInteractionListener(this);
				if (null == data) {
					Log.e(TAG, "onSkippedVideo find FullScreenVideoData not exist");
					return;
				}
				TorderexManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_SKIPPEDVIDEO);
			}

		};
	}

	static public TTAdNative.FullScreenVideoAdListener new_FullScreenVideoAdListener() {
		return new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e(TAG, "onError! code=" + code + "message=" + message);
				final FullScreenVideoData data = FindDataByListener(this);
				if (null == data) {
					Log.e(TAG, "onError find FullScreenVideoData not exist");
					return;
				}
				// Clearing the flag makes the next checkADLoaded or ShowAD retry the load; the SDK
				// error code is forwarded as the result.
				data.m_IsStartLoad = false;
				TorderexManip.nativeNotifyAdLoadResult(m_ad_type, data.m_ad_code_id, code);
			}

			@Override
			public void onFullScreenVideoCached() {
				// Only logged; readiness is reported from onFullScreenVideoAdLoad, not here.
				Log.e(TAG, "onFullScreenVideoCached video cached");
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullVideoAd) {
				Log.e(TAG, "onFullScreenVideoAdLoad");
				final FullScreenVideoData data = FindDataByListener(this);
				if (null == data) {
					Log.e(TAG, "onFullScreenVideoAdLoad find FullScreenVideoData not exist");
					return;
				}
				data.m_ttAd = ttFullVideoAd;
				// A new interaction listener is set on each loaded ad so that its callbacks map
				// back to this entry.
				data.m_AdInteractionListener = new_FullScreenVideoAdInteractionListener();
				data.m_ttAd.setFullScreenVideoAdInteractionListener(data.m_AdInteractionListener);
				// Result code 0 reports success; onError passes the SDK's code instead.
				TorderexManip.nativeNotifyAdLoadResult(m_ad_type, data.m_ad_code_id, 0);
			}
		};
	}

	static private FullScreenVideoData FindData(String ad_code_id) {

		// Scans values instead of calling get; each entry is stored under its own m_ad_code_id, so
		// this finds the same entry.
		for (Map.Entry<String, FullScreenVideoData> entry : m_map_ad.entrySet()) {
			if (entry.getValue().m_ad_code_id.equals(ad_code_id)) {
				return entry.getValue();
			}
		}
		return null;
	}

	static private FullScreenVideoData FindDataByAdInteractionListener(TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {

		for (Map.Entry<String, FullScreenVideoData> entry : m_map_ad.entrySet()) {
			// Compared by reference, because each anonymous listener instance is created for a
			// single entry.
			if (entry.getValue().m_AdInteractionListener == listener) {
				return entry.getValue();
			}
		}
		return null;
	}

	static private FullScreenVideoData FindDataByListener(TTAdNative.FullScreenVideoAdListener listener) {

		for (Map.Entry<String, FullScreenVideoData> entry : m_map_ad.entrySet()) {
			if (entry.getValue().m_listener == listener) {
				return entry.getValue();
			}
		}
		return null;
	}

}
