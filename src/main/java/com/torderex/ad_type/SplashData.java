package com.torderex.ad_type;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Mutable per-ad-code state, written directly by Splash and its callbacks.
 */
class SplashData {

    String m_ad_code_id;

    /**
     * Seconds from the first request before the first splash, and between splashes after it.
     */
    int m_firstIntervalTime;
    int m_intervalTime;

    boolean m_IsStartLoad;

    /**
     * Fields are package-private and unsynchronized, written by the ad type and its SDK callbacks
     * alike.
     */
    TTAdNative.SplashAdListener m_listener;
    TTSplashAd m_ttSplashAd;
    TTSplashAd.AdInteractionListener m_AdInteractionListener;

    /**
     * Stores each reference and both intervals as passed; none is checked, so references may be
     * null.
     */
    public SplashData(
            String ad_code_id,
            int firstIntervalTime,
            int intervalTime,
            boolean isStartLoad,
            TTAdNative.SplashAdListener listener,
            TTSplashAd ttSplashAd,
            TTSplashAd.AdInteractionListener AdInteractionListener) {

        m_ad_code_id = ad_code_id;
        m_firstIntervalTime = firstIntervalTime;
        m_intervalTime = intervalTime;

        m_IsStartLoad = isStartLoad;

        m_listener = listener;
        m_ttSplashAd = ttSplashAd;
        m_AdInteractionListener = AdInteractionListener;
    }
}
