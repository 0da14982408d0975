/*
 * Groups, per reward video ad code, the listener for load results, the loaded ad, the listener for
 * its reward play events and a start-load flag.
 */
package com.torderex.ad_type;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Mutable per-ad-code state, written directly by ExpressRewardVideo and its callbacks.
 */
class RewardVideoData {

    String m_ad_code_id;

    boolean m_IsStartLoad;

    TTAdNative.RewardVideoAdListener m_listener;
    TTRewardVideoAd m_ttRewardVideoAd;
    TTRewardVideoAd.RewardAdInteractionListener m_RewardAdInteractionListener;

    /**
     * Stores each argument as given, null included, so a record can be made before any ad exists.
     */
    public RewardVideoData(
            String ad_code_id,
            boolean isStartLoad,
            TTAdNative.RewardVideoAdListener listener,
            TTRewardVideoAd ttRewardVideoAd,
            TTRewardVideoAd.RewardAdInteractionListener RewardAdInteractionListener) {

        m_ad_code_id = ad_code_id;

        m_IsStartLoad = isStartLoad;

        m_listener = listener;
        m_ttRewardVideoAd = ttRewardVideoAd;
        m_RewardAdInteractionListener = RewardAdInteractionListener;
    }
}
