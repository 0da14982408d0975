/*
 * Keeps one full-screen interstitial video ad per ad code id and drives its life cycle through
 * static state shared by every caller. init must run first, since it stores the Activity that
 * every UI-thread post and every SDK ad object uses. loadAD creates the SDK ad and its listener
 * and records them in m_map_ad. The listener's onADReceive then attaches a media listener and
 * marks the entry loaded, which is what checkADLoaded and ShowAD test. A close or a failure clears
 * the start flag, and doAdClose reports the close through GDTManip and posts a fresh load, so each
 * shown ad is followed by a preload of the next.
 */
package com.velvolor.ad_type;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ad.AdManager;
import com.velvolor.GDTManip;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FullScreenVideo {

    static final String TAG = "GdtFullScreenVideo";
    /**
     * Passed to nativeNotifyAdLoadResult with every load result and returned by adType.
     */
    private static int m_ad_type = 4;
    private static boolean mHasShowDownloadActive = false;
    private static Activity m_activity;
    private static Context mContext;

    private static UnifiedInterstitialAD iad;

    /**
     * Keyed by ad code id; an entry is created by the first loadAD for that id and no method here
     * removes one.
     */
    private static Map<String, FullScreenVideoData> m_map_ad = new HashMap<>();

    private static Map<String, FullScreenVideoData> m_map_waitLoadAD = new HashMap<>();

    /**
     * Linear scan comparing each entry's stored id. loadAD stores every entry under that same id,
     * so this finds what a key lookup would, and returns null when no load was ever started for
     * the id.
     */
    private static FullScreenVideoData FindData(String ad_code_id) {

        for (Map.Entry<String, FullScreenVideoData> item : m_map_ad.entrySet()) {

            if (item.getValue().m_ad_code_id.equals(ad_code_id))
                return item.getValue();
        }

        return null;
    }

    /**
     * Matches by reference. loadAD sets the media listener to null and onADReceive installs a new
     * one, so events from an earlier load's media listener find nothing and are ignored.
     */
    private static FullScreenVideoData FindDataByAdMediaListener(UnifiedInterstitialMediaListener listener) {


        for (Map.Entry<String, FullScreenVideoData> item : m_map_ad.entrySet()) {

            if (item.getValue().m_AdMediaListener == listener) {
                return item.getValue();
            }
        }

        return null;
    }

    /**
     * Matches by reference; loadAD makes a new listener for each load and overwrites m_listener,
     * so callbacks from a replaced ad's listener get null.
     */
    private static FullScreenVideoData FindDataByListener(UnifiedInterstitialADListener listener) {


        for (Map.Entry<String, FullScreenVideoData> item : m_map_ad.entrySet()) {

            if (item.getValue().m_listener == listener) {
                return item.getValue();
            }
        }

        return null;
    }

    /**
     * Returns -1 when the id has no entry or its ad is not ready, and 0 once the show is posted to
     * the UI thread, before the ad actually appears. If the ad was never started, checkADLoaded
     * posts a load as a side effect.
     */
    public static int ShowAD(String ad_code_id) {

        final FullScreenVideoData data = FindData(ad_code_id);

        if (data == null) {

            Log.e(TAG, "find FullScreenVideoData ad_code_id = " + ad_code_id + "not exist");
            return -1;
        }

        if (!checkADLoaded(ad_code_id)) {

            Log.e(TAG, "checkADLoaded == false!");
            return -1;
        }

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                data.m_iad.showFullScreenAD(m_activity);
            }
        });

        return 0;
    }

    public static int adType() {

        return m_ad_type;
    }

    /**
     * Returns false in three cases. With no entry, nothing is loaded, so the first load for an id
     * must come from loadAD. With m_IsStartLoad cleared by a failure or close, a load is posted.
     * While still waiting for onADReceive, it simply returns false. For example, after onNoAD the
     * next check posts loadAD, and later checks stay false until onADReceive sets m_IsLoadEnd.
     */
    public static boolean checkADLoaded(final String ad_code_id) {

        FullScreenVideoData data = FindData(ad_code_id);

        if (data == null) {

            Log.e(TAG, "find FullScreenVideoData ad_code_id = " + ad_code_id + "not exist");
            return false;
        }

        if (!data.m_IsStartLoad) {

            Log.e(TAG, "mttInteractionAd not Load!");

            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadAD(ad_code_id);
                }
            });

            return false;
        }

        if (!data.m_IsLoadEnd) {

            Log.e(TAG, "m_iad Loading!");

            return false;
        }
        return true;
    }

    /**
     * Callers clear m_IsStartLoad first, so the posted loadAD passes its early return and replaces
     * the closed ad with a fresh preload.
     */
    public static void doAdClose(final FullScreenVideoData data) {

        GDTManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_CLOSE);

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadAD(data.m_ad_code_id);
            }
        });
    }

    /**
     * Posts one load for each entry in m_map_waitLoadAD. Each entry is captured in its own final
     * local, so every Runnable loads its own id.
     */
    public static void init(Activity activity) {

        m_activity = activity;

        mContext = activity.getApplicationContext();


        Iterator<Map.Entry<String, FullScreenVideoData>> iter = m_map_waitLoadAD.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry<String, FullScreenVideoData> item = iter.next();

            final FullScreenVideoData data = item.getValue();
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadAD(data.m_ad_code_id);
                }
            });
        }
    }

    /**
     * Every caller here posts this to the UI thread. m_IsStartLoad stays true from the load until
     * a failure or the ad closes, so a loaded but unshown ad is never replaced.
     */
    public static void loadAD(final String ad_code_id) {

        Log.e(TAG, "ad_code_id=" + ad_code_id);


        FullScreenVideoData data = FindData(ad_code_id);

        // An ad that is loading, or loaded but not yet shown, is kept.
        if (data != null && data.m_IsStartLoad) {

            Log.d(TAG, "find ad_code_id=" + ad_code_id + "exist");
            return;
        }

        // The previous ad is released before it is replaced; its listener stops matching once
        // m_listener is overwritten below.
        if (data != null && data.m_iad != null) {

            data.m_iad.close();
            data.m_iad.destroy();
            data.m_iad = null;
        }

        // A fresh listener for each load lets callbacks be traced back to this entry by identity.
        UnifiedInterstitialADListener listener = FullScreenVideo.new_UnifiedInterstitialADListener();
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD(
                m_activity,
                GDTManip.m_appid,
                ad_code_id,
                listener); // 注意：如需跳转到应用宝或者其他第三方app下载您app，请传入Activity。
        // The video autoplays with sound.
        VideoOption.Builder builder = new VideoOption.Builder();

        iad.setVideoOption(
                builder
                        .setAutoPlayMuted(false)
                        .setAutoPlayPolicy(1)
                        .build());

        //设置视频播放策略
        iad.setVideoPlayPolicy(1);

        // The entry is recorded before loadFullScreenAD so the listener's callbacks can find it.
        // An existing entry is reset to not loaded and has no media listener until onADReceive
        // installs one.
        if (data == null) {
            m_map_ad.put(ad_code_id, new FullScreenVideoData(ad_code_id, true, iad, listener, null));
        } else {
            data.m_iad = iad;
            data.m_IsStartLoad = true;
            data.m_listener = listener;
            data.m_AdMediaListener = null;
            data.m_IsLoadEnd = false;
        }


        // 调用load广告
        iad.loadFullScreenAD();
    }


    /**
     * Each callback finds its entry through FindDataByListener; a listener of a replaced ad finds
     * nothing, so the callback logs and returns.
     */
    public static UnifiedInterstitialADListener new_UnifiedInterstitialADListener() {

        return new UnifiedInterstitialADListener() {

            @Override
            public void onADClicked() {//AD_STATE_CLICK

                Log.i(TAG, "onADClicked");
                FullScreenVideoData data = FullScreenVideo.FindDataByListener(this);
                if (data == null) {

                    Log.e(TAG, "onADClicked find FullScreenVideoData not exist");
                    return;
                }
                GDTManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_CLICK);
            }

            @Override
            public void onADClosed() {

                Log.i(TAG, "onADClosed");
                FullScreenVideoData data = FullScreenVideo.FindDataByListener(this);
                if (data == null) {

                    Log.e(TAG, "onADClosed find FullScreenVideoData not exist");
                    return;
                }
                // Cleared before doAdClose, so the reload it posts is not skipped.
                data.m_IsStartLoad = false;
                FullScreenVideo.doAdClose(data);
            }

            @Override
            public void onADExposure() {

                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADLeftApplication() {

                Log.i(TAG, "onADLeftApplication");
            }

            @Override
            public void onADOpened() {

                Log.i(TAG, "onADOpened");
            }

            @Override
            public void onADReceive() {

                Log.i(TAG, "onADReceive");

                FullScreenVideoData data = FullScreenVideo.FindDataByListener(this);
                if (data == null) {

                    Log.e(TAG, "onRewardVideoAdLoad find FullScreenVideoData not exist");
                    return;
                }

                // Video events are routed by this listener's identity, so it is attached only once
                // the ad is received; the load is then reported with result 0.
                data.m_AdMediaListener = new_UnifiedInterstitialMediaListener();
                data.m_iad.setMediaListener(data.m_AdMediaListener);
                data.m_IsLoadEnd = true;

                GDTManip.nativeNotifyAdLoadResult(m_ad_type, data.m_ad_code_id, 0);
            }

            @Override
            public void onNoAD(AdError adError) {

                Log.e(TAG, "onNoAD! code=" + adError.getErrorCode() + "message=" + adError.getErrorMsg());

                FullScreenVideoData data = FullScreenVideo.FindDataByListener(this);
                if (data == null) {

                    Log.e(TAG, "onError find FullScreenVideoData not exist");
                    return;
                }
                // Clearing the flag lets the next checkADLoaded post a reload; the SDK error code
                // is forwarded as the load result.
                data.m_IsStartLoad = false;
                GDTManip.nativeNotifyAdLoadResult(m_ad_type, data.m_ad_code_id, adError.getErrorCode());
            }

            @Override
            public void onVideoCached() {

                Log.e(TAG, "onVideoCached");
            }
        };
    }

    /**
     * Routes video events by identity through FindDataByAdMediaListener; only start, complete,
     * pause and page close reach GDTManip.
     */
    public static UnifiedInterstitialMediaListener new_UnifiedInterstitialMediaListener() {

        return new UnifiedInterstitialMediaListener() {

            @Override
            public void onVideoComplete() {//AD_STATE_VIDEOCOMPLETE

                Log.e(TAG, "onVideoComplete");

                FullScreenVideoData data = FullScreenVideo.FindDataByAdMediaListener(this);
                if (data == null) {

                    Log.e(TAG, "onVideoComplete find FullScreenVideoData not exist");
                    return;
                }
                // The end page stays on screen; the ad closes with onADClosed.
                GDTManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_VIDEOCOMPLETE);
            }

            @Override
            public void onVideoError(AdError adError) {

                Log.e(TAG, "onVideoError! code=" + adError.getErrorCode() + "message=" + adError.getErrorMsg());

            }

            @Override
            public void onVideoInit() {

                Log.e(TAG, "onVideoInit");

            }

            @Override
            public void onVideoLoading() {

                Log.e(TAG, "onVideoLoading");
            }

            @Override
            public void onVideoPageClose() {

                Log.e(TAG, "onVideoPageClose");

                FullScreenVideoData data = FullScreenVideo.FindDataByAdMediaListener(this);
                if (data == null) {

                    Log.e(TAG, "onVideoPageClose find FullScreenVideoData not exist");
                    return;
                }

                // Same close path as onADClosed. If both arrive before the posted reload runs, the
                // close is reported twice, and the second loadAD returns early because the first
                // set m_IsStartLoad again.
                data.m_IsStartLoad = false;

                FullScreenVideo.doAdClose(data);
            }

            @Override
            public void onVideoPageOpen() {

                Log.e(TAG, "onVideoPageOpen");

            }

            // A pause is reported as a skip; the ad stays open, the video may go on, and the ad
            // closes with onADClosed.
            @Override
            public void onVideoPause() {//AD_STATE_SKIPPEDVIDEO

                Log.e(TAG, "onVideoPause");

                FullScreenVideoData data = FullScreenVideo.FindDataByAdMediaListener(this);
                if (data == null) {

                    Log.e(TAG, "onAdClose find FullScreenVideoData not exist");
                    return;
                }

                GDTManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_SKIPPEDVIDEO);
            }

            @Override
            public void onVideoReady(long videoDuration) {

                Log.e(TAG, "onVideoReady videoDuration:" + videoDuration);

            }

            @Override
            public void onVideoStart() {//AD_STATE_SHOW

                Log.e(TAG, "onVideoStart");

                FullScreenVideoData data = FullScreenVideo.FindDataByAdMediaListener(this);
                if (data == null) {

                    Log.e(TAG, "onAdClose find FullScreenVideoData not exist");
                    return;
                }

                GDTManip.adStateCallBack(data.m_ad_code_id, AdManager.AD_STATE_SHOW);
            }
        };
    }

}
