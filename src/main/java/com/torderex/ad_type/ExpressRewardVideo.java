/*
 * Manages reward-video ads for each ad code id. loadAD asks the ad SDK for an ad and records a
 * RewardVideoData entry. The load listener stores the returned ad and attaches an interaction
 * listener, and ShowAD or checkADLoaded read that entry to decide whether a show can happen. All
 * state is static and shared, so init must run first to set the activity and native loader; loads
 * asked for before then are parked in a wait map and replayed by init. SDK callbacks find their
 * entry by listener identity and forward results and states to TorderexManip, and closing an ad
 * starts the next load.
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
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.manager.SDKManager;
import com.torderex.TorderexManip;

import java.util.HashMap;
import java.util.Map;

public class ExpressRewardVideo
{
    static final String TAG = "ExpressRewardVideo";
    /**
     * Ad type number sent with every load result this class reports through
     * nativeNotifyAdLoadResult.
     */
    private static int m_ad_type = 2;
    private static Context mContext;
    private static Activity m_activity;
    private static TTAdNative mTTAdNative;
    /**
     * Shared by every loaded ad's download listener; it limits the in-progress log to one line per
     * active download until onIdle clears it.
     */
    private static boolean mHasShowDownloadActive = false;
    /**
     * Entries for ad code ids that have been loaded at least once after init, keyed by code id;
     * the shown code never removes any.
     */
    private static Map<String,RewardVideoData> m_map_ad = new HashMap<>();
    /**
     * Placeholders for loads requested while mTTAdNative was still null; init replays them and
     * then empties this map.
     */
    private static Map<String,RewardVideoData> m_map_waitLoadAD = new HashMap<>();

    /**
     * Linear scan over the loaded entries that compares code ids with equals. It returns the first
     * match, or null when the id was never loaded after init.
     */
    private static RewardVideoData FindRewardVideoData(String ad_code_id)
    {
        for (Map.Entry<String, RewardVideoData> rewardVideoDataEntry : m_map_ad.entrySet())
        {
            RewardVideoData rewardVideoData = rewardVideoDataEntry.getValue();
            if(rewardVideoData.m_ad_code_id.equals(ad_code_id))
            {
                return rewardVideoData;
            }
        }
        return null;
    }

    /**
     * Matches by reference, not equals. Every loadAD call installs a fresh listener, so callbacks
     * from an earlier, superseded request no longer match and get null.
     */
    private static RewardVideoData FindRewardVideoDataByListener(TTAdNative.RewardVideoAdListener rewardVideoAdListener)
    {
        for (Map.Entry<String, RewardVideoData> rewardVideoDataEntry : m_map_ad.entrySet())
        {
            RewardVideoData rewardVideoData = rewardVideoDataEntry.getValue();
            if(rewardVideoData.m_listener == rewardVideoAdListener)
            {
                return rewardVideoData;
            }
        }
        return null;
    }

    /**
     * Reference match against the interaction listener attached in onRewardVideoAdLoad. It gives
     * null once a later ad has loaded for the entry and replaced that listener.
     */
    private static RewardVideoData FindRewardVideoDataByRewardAdInteractionListener(TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener)
    {
        for (Map.Entry<String, RewardVideoData> rewardVideoDataEntry : m_map_ad.entrySet())
        {
            RewardVideoData rewardVideoData = rewardVideoDataEntry.getValue();
            if(rewardVideoData.m_RewardAdInteractionListener == rewardAdInteractionListener)
            {
                return rewardVideoData;
            }
        }
        return null;
    }

    /**
     * Returns 0 once the show is posted to the UI thread, which does not mean it has appeared yet.
     * Returns -1 when the id is unknown, when no load is in progress (a load is then posted, so a
     * later call can succeed), or when the load has not delivered an ad yet.
     */
    public static int ShowAD(String ad_code_id)
    {
        final RewardVideoData rewardVideoData = FindRewardVideoData(ad_code_id);

        if(rewardVideoData == null)
        {
            Log.e(TAG,"find " + "RewardVideoData ad_code_id = "+ad_code_id + "not exist");
            return -1;
        }


        // m_IsStartLoad is false for entries whose last load failed or whose video errored, so
        // loading is restarted here.
        if(!rewardVideoData.m_IsStartLoad)
        {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAD(rewardVideoData.m_ad_code_id);
                }
            });

            Log.e(TAG,"m_ttRewardVideoAd not Load!");
            return -1;
        }
        // A load is running but onRewardVideoAdLoad has not stored an ad yet, so there is nothing
        // to show; no second load is started.
        if(rewardVideoData.m_ttRewardVideoAd == null)
        {
            Log.e(TAG,"m_ttRewardVideoAd not Load finish!");
            return -1;
        }

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardVideoData.m_ttRewardVideoAd.showRewardVideoAd(m_activity);
            }
        });

        return 0;
    }

    public static int adType()
    {
        return m_ad_type;
    }

    /**
     * Runs the same three checks as ShowAD without showing anything. It returns true only when an
     * ad object is stored; an idle entry gets a load posted and returns false.
     */
    public static boolean checkADLoaded(final String ad_code_id)
    {
        final RewardVideoData rewardVideoData = FindRewardVideoData(ad_code_id);

        if(rewardVideoData == null)
        {
            Log.e(TAG,"find " + "RewardVideoData ad_code_id = "+ad_code_id + "not exist");
            return false;
        }

        if(!rewardVideoData.m_IsStartLoad)
        {
            Log.e(TAG,"mttInteractionAd not Load!");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAD(ad_code_id);
                }
            });

            return false;
        }
        if(rewardVideoData.m_ttRewardVideoAd == null)
        {
            Log.e(TAG,"m_ttRewardVideoAd Loading!");
            return false;
        }

        return true;
    }

    /**
     * Must run before any ad can load. It sets the shared activity and creates mTTAdNative, and
     * only then replays the queued requests, because loadAD would queue them again while
     * mTTAdNative is null. Each replay is posted with its entry captured, so clearing the wait map
     * afterwards loses none of them.
     */
    public static void init(Activity activity)
    {
        m_activity = activity;
        mContext = m_activity.getApplicationContext();
        TTAdManager ttAdManager = TorderexManip.get();
        TorderexManip.get().requestPermissionIfNecessary(m_activity);
        mTTAdNative = ttAdManager.createAdNative(m_activity);

        for(Map.Entry<String,RewardVideoData> entry: m_map_waitLoadAD.entrySet())
        {
            final RewardVideoData rewardVideoData = entry.getValue();
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAD(rewardVideoData.m_ad_code_id);
                }
            });

        }
        m_map_waitLoadAD.clear();

    }

    /**
     * Without a native loader it only queues the id and returns. Otherwise it builds the slot and
     * reuses or creates the entry, marking it as loading with a new listener before the request
     * starts, so the SDK callbacks can find the entry by that listener. Clearing m_ttRewardVideoAd
     * makes ShowAD and checkADLoaded report loading until the new ad arrives.
     */
    public static void loadAD(final String ad_code_id)
    {
        Log.e(TAG,"m_screenOrientation="+TorderexManip.m_screenOrientation + "ad_code_id="+ad_code_id +"HORIZONTAL=" + TTAdConstant.HORIZONTAL + "VERTICAL=" + TTAdConstant.VERTICAL);

        if(mTTAdNative == null)
        {
            // The placeholder keeps only the code id; init reads that id back and calls loadAD
            // again.
            m_map_waitLoadAD.put(ad_code_id,new RewardVideoData(ad_code_id,false,null,null,null));
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ad_code_id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(SDKManager.getInstance().getScreenWidth(), SDKManager.getInstance().getScreenHeight())
                .setRewardName("xiaolu") //奖励的名称
                .setRewardAmount(100)  //奖励的数量
                .setUserID("10086")//用户id
                .setOrientation(TorderexManip.m_screenOrientation)
                .build();

        TTAdNative.RewardVideoAdListener listener = new_RewardVideoAdListener();

        RewardVideoData rewardVideoData = FindRewardVideoData(ad_code_id);
        if(rewardVideoData == null)
        {
            m_map_ad.put(ad_code_id,new RewardVideoData(ad_code_id,true,listener,null,null));
        }
        else
        {
            rewardVideoData.m_IsStartLoad = true;
            rewardVideoData.m_listener = listener;
            rewardVideoData.m_ttRewardVideoAd = null;
        }

        mTTAdNative.loadRewardVideoAd(adSlot, listener);

    }
    /**
     * Each callback maps itself back to its entry by identity and reports the matching AdManager
     * state for that code id. A callback whose entry can't be found is logged and dropped.
     */
    public static  TTRewardVideoAd.RewardAdInteractionListener new_RewardAdInteractionListener()
    {
        return new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.e(TAG,"onAdShow");
                RewardVideoData  rewardVideoData = FindRewardVideoDataByRewardAdInteractionListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onAdShow find "+ "RewardVideoData not exist");
                    return;
                }
                TorderexManip.adStateCallBack(rewardVideoData.m_ad_code_id, AdManager.AD_STATE_SHOW);
            }

            @Override
            public void onAdVideoBarClick() {
                RewardVideoData  rewardVideoData = FindRewardVideoDataByRewardAdInteractionListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onAdVideoBarClick find "+ "RewardVideoData not exist");
                    return;
                }
                TorderexManip.adStateCallBack(rewardVideoData.m_ad_code_id, AdManager.AD_STATE_CLICK);
            }

            @Override
            public void onAdClose() {
                final RewardVideoData rewardVideoData = FindRewardVideoDataByRewardAdInteractionListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onAdClose find "+ "RewardVideoData not exist");
                    return;
                }

                // The close state is reported before the reload, which clears the stored ad, so
                // ShowAD returns -1 until the next ad loads.
                TorderexManip.adStateCallBack(rewardVideoData.m_ad_code_id, AdManager.AD_STATE_CLOSE);
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAD(rewardVideoData.m_ad_code_id);
                    }
                });
            }


            @Override
            public void onVideoComplete() {
                RewardVideoData  rewardVideoData = FindRewardVideoDataByRewardAdInteractionListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onAdClose find "+ "RewardVideoData not exist");
                    return;
                }

                TorderexManip.adStateCallBack(rewardVideoData.m_ad_code_id, AdManager.AD_STATE_VIDEOCOMPLETE);
            }

            @Override
            public void onVideoError() {
                RewardVideoData  rewardVideoData = FindRewardVideoDataByRewardAdInteractionListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onAdClose find "+ "RewardVideoData not exist");
                    return;
                }
                // Marks the entry idle but keeps the stored ad, so the next ShowAD or
                // checkADLoaded call posts a fresh load and returns -1.
                rewardVideoData.m_IsStartLoad = false;
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            }


            @Override
            public void onSkippedVideo() {
                RewardVideoData  rewardVideoData = FindRewardVideoDataByRewardAdInteractionListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onAdClose find "+ "RewardVideoData not exist");
                    return;
                }
                TorderexManip.adStateCallBack(rewardVideoData.m_ad_code_id, AdManager.AD_STATE_SKIPPEDVIDEO);
            }
        };
    }

    /**
     * One instance is made per loadAD call; FindRewardVideoDataByListener ties its callbacks to
     * the entry that was loading when it was created.
     */
    public static  TTAdNative.RewardVideoAdListener new_RewardVideoAdListener()
    {
        return new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"onError!" + "code=" + code +"message="+message);
                RewardVideoData  rewardVideoData = FindRewardVideoDataByListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onError find "+ "RewardVideoData not exist");
                    return;
                }
                // Clearing the flag lets a later ShowAD or checkADLoaded call start a retry; the
                // SDK error code is sent as the load result.
                rewardVideoData.m_IsStartLoad = false;
                TorderexManip.nativeNotifyAdLoadResult(m_ad_type, rewardVideoData.m_ad_code_id,code);
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                Log.e(TAG,"onRewardVideoAdLoad");
                RewardVideoData  rewardVideoData = FindRewardVideoDataByListener(this);
                if(rewardVideoData == null)
                {
                    Log.e(TAG,"onRewardVideoAdLoad find "+ "RewardVideoData not exist");
                    return;
                }

                // The interaction listener is stored on the entry before it is attached, so show,
                // click and close callbacks can look the entry up; the success result 0 is sent
                // only after that.
                rewardVideoData.m_ttRewardVideoAd = ad;
                rewardVideoData.m_RewardAdInteractionListener = new_RewardAdInteractionListener();
                rewardVideoData.m_ttRewardVideoAd.setRewardAdInteractionListener(rewardVideoData.m_RewardAdInteractionListener);
                TorderexManip.nativeNotifyAdLoadResult(m_ad_type, rewardVideoData.m_ad_code_id,0);
                rewardVideoData.m_ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Logs once when a download becomes active; later progress updates stay
                        // quiet until onIdle resets the shared flag.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Log.e(TAG,"下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.e(TAG,"下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.e(TAG,"下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.e(TAG,"下载完成，点击下载区域重新下载");

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.e(TAG,"安装完成，点击下载区域打开");
                    }
                });
            }



            @Override
            public void onRewardVideoCached() {
                Log.e(TAG,"onRewardVideoCached");

            }
        };
    }
}
