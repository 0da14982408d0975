/*
 * Manages splash ads for each ad code id, gated by a time rule kept in persistent settings. loadAD
 * first asks checkCanLoadAd whether enough seconds have passed since first use or since the last
 * allowed load, then requests a splash from the ad SDK. When the splash arrives, its view is added
 * to TorderexManip.m_layout on the UI thread, and closeAD removes it on skip, on time-over or when
 * called from outside. State is static and shared, and init must set the activity and native
 * loader, replaying any requests queued before it. Callbacks find their SplashData entry by
 * listener identity.
 */
package com.torderex.ad_type;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ad.AdManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.manager.SDKManager;
import com.torderex.TorderexManip;

import java.util.HashMap;
import java.util.Map;

public class Splash
{
    static final String TAG = "Splash";
    /**
     * Ad type number sent with each load result reported from this class.
     */
    private static int m_ad_type = 6;
    private static Context mContext;
    private static Activity m_activity;
    private static TTAdNative mTTAdNative;
    private static boolean mHasShowDownloadActive = false;
    private static Map<String, SplashData> m_map_ad = new HashMap<>();
    /**
     * Requests that passed the time gate before init; init replays them and then clears the map.
     */
    private static Map<String, SplashData> m_map_waitLoadAD = new HashMap<>();

    private static SplashData FindSplashData(String ad_code_id)
    {
        for (Map.Entry<String, SplashData> splashDataEntry : m_map_ad.entrySet())
        {
            SplashData splashData = splashDataEntry.getValue();
            if (splashData.m_ad_code_id.equals(ad_code_id))
            {
                return splashData;
            }
        }
        return null;
    }

    /**
     * Reference match, so only the listener from the latest loadAD call for an id finds the entry.
     */
    private static SplashData FindSplashDataByListener(TTAdNative.SplashAdListener splashAdListener)
    {
        for (Map.Entry<String, SplashData> splashDataEntry : m_map_ad.entrySet())
        {
            SplashData splashData = splashDataEntry.getValue();
            if (splashData.m_listener == splashAdListener)
            {
                return splashData;
            }
        }
        return null;
    }
    /**
     * Reference match against the interaction listener attached in onSplashAdLoad.
     */
    private static SplashData FindSplashDataByAdInteractionListener(TTSplashAd.AdInteractionListener adInteractionListener)
    {
        for (Map.Entry<String, SplashData> splashDataEntry : m_map_ad.entrySet())
        {
            SplashData splashData = splashDataEntry.getValue();
            if (splashData.m_AdInteractionListener == adInteractionListener)
            {
                return splashData;
            }
        }
        return null;
    }
    public static int adType()
    {
        return m_ad_type;
    }

    /**
     * Returns false only when the time gate refuses. True means the request was either queued for
     * init or sent to the SDK, not that an ad loaded. The gate runs first and saves the play time
     * even for a queued request. An earlier m_ttSplashAd is kept here until the next loaded ad
     * replaces it.
     */
    public static boolean loadAD(String ad_code_id,int firstIntervalTime,int intervalTime)
    {
        Log.e(TAG,"ad_code_id=" + ad_code_id + "firstIntervalTime=" + firstIntervalTime + "intervalTime=" + intervalTime);

        boolean rv = checkCanLoadAd(firstIntervalTime,intervalTime);
        Log.e(TAG,"checkCanLoadAd rv =" + rv);

        if(!rv)
        {
            return rv;
        }

        if (mTTAdNative == null)
        {
            m_map_waitLoadAD.put(ad_code_id, new SplashData(ad_code_id, firstIntervalTime, intervalTime, false, null, null, null));
            return true;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ad_code_id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(SDKManager.getInstance().getScreenWidth(), SDKManager.getInstance().getScreenHeight())
                .build();

        TTAdNative.SplashAdListener listener = new_SplashAdListener();

        SplashData splashData = FindSplashData(ad_code_id);
        if(splashData == null)
        {
            m_map_ad.put(ad_code_id,new SplashData(ad_code_id,firstIntervalTime,intervalTime,true,listener,null,null));
        }
        else
        {
            splashData.m_IsStartLoad = true;
            splashData.m_listener = listener;
        }

        mTTAdNative.loadSplashAd(adSlot,listener);

        return true;
    }
    /**
     * mTTAdNative is set before the replay so the replayed calls reach the SDK instead of being
     * queued again; each replay is posted to the UI thread with its entry captured.
     */
    public static void init(Activity activity)
    {
        m_activity = activity;
        mContext = m_activity.getApplicationContext();
        TTAdManager ttAdManager = TorderexManip.get();
        TorderexManip.get().requestPermissionIfNecessary(m_activity);
        mTTAdNative = ttAdManager.createAdNative(m_activity);

        for (Map.Entry<String, SplashData> splashDataEntry : m_map_waitLoadAD.entrySet())
        {
            final SplashData splashData = splashDataEntry.getValue();
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The interval rule passed when the load was queued, so the replay waits no longer.
                    loadAD(splashData.m_ad_code_id,0,0);
                }
            });
        }
        m_map_waitLoadAD.clear();
    }
    /**
     * Reports the close state at once and, on the UI thread, removes the splash view if an ad was
     * stored. It returns -1 only for an unknown code id, and the entry stays in m_map_ad.
     */
    public static int closeAD( String ad_code_id)
    {
        final SplashData splashData = FindSplashData(ad_code_id);
        if(splashData == null)
        {
            Log.e(TAG,"find " + "ad_code_id="+ad_code_id + "not exist");
            return -1;
        }
        TorderexManip.adStateCallBack(splashData.m_ad_code_id,AdManager.AD_STATE_CLOSE);
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(splashData.m_ttSplashAd != null)
                {
                    TorderexManip.m_layout.removeView(splashData.m_ttSplashAd.getSplashView());
                }
            }
        });

        return 0;
    }
    public static  TTAdNative.SplashAdListener new_SplashAdListener()
    {
        return new TTAdNative.SplashAdListener()
        {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"onError!" + "code=" + code +"message="+message);
                SplashData   splashData= FindSplashDataByListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"find "+ "SplashData not exist");
                    return;
                }
                splashData.m_IsStartLoad = false;
                TorderexManip.nativeNotifyAdLoadResult(m_ad_type, splashData.m_ad_code_id,code);
            }

            // A timeout is treated as a failed load and reported with result code -1.
            @Override
            public void onTimeout() {
                Log.e(TAG,"onTimeout");
                SplashData   splashData= FindSplashDataByListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"onSplashAdLoad find "+ "SplashData not exist");
                    return;
                }
                splashData.m_IsStartLoad = false;
                TorderexManip.nativeNotifyAdLoadResult(m_ad_type, splashData.m_ad_code_id,-1);
            }

            // Stores the ad and attaches a new interaction listener before reporting success, then
            // posts adding the splash view to the shared layout on the UI thread. The view stays
            // there until closeAD removes it.
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                final SplashData   splashData= FindSplashDataByListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"onSplashAdLoad find "+ "SplashData not exist");
                    return;
                }

                splashData.m_ttSplashAd = ttSplashAd;
                splashData.m_AdInteractionListener = new_AdInteractionListener();
                splashData.m_ttSplashAd.setSplashInteractionListener(splashData.m_AdInteractionListener);
                TorderexManip.nativeNotifyAdLoadResult(m_ad_type, splashData.m_ad_code_id,0);
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       TorderexManip.m_layout.addView(splashData.m_ttSplashAd.getSplashView());
                    }
                });
            }
        };
    }
    public static   TTSplashAd.AdInteractionListener new_AdInteractionListener()
    {
        return new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                SplashData splashData= FindSplashDataByAdInteractionListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"find " + "SplashData not exist");
                    return;
                }
                TorderexManip.adStateCallBack(splashData.m_ad_code_id,AdManager.AD_STATE_CLICK);
            }

            @Override
            public void onAdShow(View view, int type) {
                SplashData splashData= FindSplashDataByAdInteractionListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"find " + "SplashData not exist");
                    return;
                }

                TorderexManip.adStateCallBack(splashData.m_ad_code_id,AdManager.AD_STATE_SHOW);

            }

            // A skip reports the skipped state, and closeAD then reports the close state as well
            // and removes the view.
            @Override
            public void onAdSkip() {
                SplashData splashData= FindSplashDataByAdInteractionListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"onAdClose find "+ "SplashData not exist");
                    return;
                }

                TorderexManip.adStateCallBack(splashData.m_ad_code_id,AdManager.AD_STATE_SKIPPEDVIDEO);
                closeAD(splashData.m_ad_code_id);
            }

            // When the countdown ends, only the close state is reported, through closeAD.
            @Override
            public void onAdTimeOver() {
                SplashData splashData= FindSplashDataByAdInteractionListener(this);
                if(splashData == null)
                {
                    Log.e(TAG,"onAdClose find "+ "SplashData not exist");
                    return;
                }
                closeAD(splashData.m_ad_code_id);
            }
        };
    }

    /**
     * Uses two second counts saved in this class's settings; the first call saves register_time as
     * now. Until a play_time exists, loading is allowed once now minus register_time reaches
     * firstIntervalTime, and after that once now minus play_time reaches intervalTime. Each
     * allowed call saves now as play_time. Example: registered at 1000 with firstIntervalTime 60,
     * a call at 1030 gives 30 and fails, while one at 1070 gives 70, saves 1070 and passes. Then
     * with intervalTime 300, a call at 1200 gives 130 and fails, while one at 1400 gives 330 and
     * passes.
     */
    public static boolean checkCanLoadAd(int firstIntervalTime,int intervalTime)
    {
        int curTimeSec = (int)(System.currentTimeMillis() / 1000);
        String register_time = SDKManager.getInstance().getSettingNote(m_activity,TAG,"register_time");
        if (register_time == null)
        {
            Map<String, String> values = new HashMap<>();
            register_time = String.valueOf(curTimeSec);
            values.put("register_time", register_time);
            SDKManager.getInstance().saveSettingNote(m_activity,TAG,values);
            Log.e(TAG, "register_time"+register_time);
        }

        String play_time = SDKManager.getInstance().getSettingNote(m_activity,TAG,"play_time");
        if (play_time == null)
        {
            // A firstIntervalTime of 0 passes on the very first call, since register_time was just
            // set to now and the difference is 0.
            int intervalSec = curTimeSec - Integer.parseInt(register_time);
            Log.e(TAG,"curTimeSec:"+curTimeSec + "  - register_time:" + register_time+" = "+intervalSec+" firstIntervalTime:"+firstIntervalTime);
            if(intervalSec < firstIntervalTime)
            {
                return false;
            }
            else
            {
                Map<String, String>    values = new HashMap<>();
                play_time = String.valueOf(curTimeSec);
                values.put("play_time", play_time);
                SDKManager.getInstance().saveSettingNote(m_activity,TAG,values);
                Log.e(TAG, "play_time"+play_time);
                return true;
            }
        }

        // Integer.parseInt throws NumberFormatException if a saved value is not a plain integer.
        int intervalSec = curTimeSec - Integer.parseInt(play_time);
        Log.e(TAG,"curTimeSec:"+curTimeSec + "  - play_time:" + play_time+" = "+intervalSec + " intervalTime:"+intervalTime);
        if(intervalSec < intervalTime)
        {
            return false;
        }

        Map<String, String> values = new HashMap<>();
        play_time = String.valueOf(curTimeSec);
        values.put("play_time", play_time);
        SDKManager.getInstance().saveSettingNote(m_activity,TAG,values);
        Log.e(TAG, "play_time"+play_time);
        return true;
    }
}
