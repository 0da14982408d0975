/*
 * Groups, per ad code, the listener for load results, the loaded ad, the listener for its play
 * events and a start-load flag.
 */
package com.torderex.ad_type;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Mutable per-ad-code state, written directly by ExpressFullScreenVideo and its callbacks.
 */
class FullScreenVideoData {

    String m_ad_code_id;

    boolean m_IsStartLoad;

    TTAdNative.FullScreenVideoAdListener m_listener;
    TTFullScreenVideoAd m_ttAd;
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener m_AdInteractionListener;

    /**
     * Stores each argument as given, null included, so a record can be made before any ad exists.
     */
    public FullScreenVideoData(
            String ad_code_id,
            boolean isStartLoad,
            TTAdNative.FullScreenVideoAdListener listener,
            TTFullScreenVideoAd ttAd,
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener AdInteractionListener) {

        m_ad_code_id = ad_code_id;

        m_IsStartLoad = isStartLoad;

        m_listener = listener;
        m_ttAd = ttAd;
        m_AdInteractionListener = AdInteractionListener;
    }
}
