/*
 * Holds one interstitial ad code's state: the requested size, a start-load flag, the load
 * listener, the loaded express ad with its interaction listener, a download listener and the
 * m_hasShowDownloadActive flag.
 */
package com.torderex.ad_type;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * Mutable per-ad-code state, written directly by ExpressInterstitial and its callbacks.
 */
class InterstitialData {

    String m_ad_code_id;

    /**
     * Size requested by the last load; reloads reuse it.
     */
    int m_width;
    int m_height;

    boolean m_IsStartLoad;

    TTAdNative.NativeExpressAdListener m_listener;
    TTNativeExpressAd m_ttInteractionAd;
    TTNativeExpressAd.AdInteractionListener m_AdInteractionListener;
    /**
     * The constructor does not set this field, so it stays null, and m_hasShowDownloadActive stays
     * false, until they are written from outside.
     */
    TTAppDownloadListener m_TTAppDownloadListener;
    boolean m_hasShowDownloadActive;

    /**
     * Stores each argument as given, null included, so a record can be made before any ad exists.
     */
    public InterstitialData(
            String ad_code_id,
            int width,
            int height,
            boolean isStartLoad,
            TTAdNative.NativeExpressAdListener listener,
            TTNativeExpressAd ttInteractionAd,
            TTNativeExpressAd.AdInteractionListener AdInteractionListener) {

        m_ad_code_id = ad_code_id;
        m_width = width;
        m_height = height;

        m_IsStartLoad = isStartLoad;

        m_listener = listener;
        m_ttInteractionAd = ttInteractionAd;
        m_AdInteractionListener = AdInteractionListener;
    }
}
