/*
 * Mutable record for one ad code id, shared by FullScreenVideo's static methods and its SDK
 * callbacks; the listener fields' identities route callbacks back to it.
 */
package com.velvolor.ad_type;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;

class FullScreenVideoData {

    String m_ad_code_id;

    /**
     * Start flag: set by loadAD, cleared on load failure, ad close or page close.
     */
    boolean m_IsStartLoad;
    /**
     * Set by onADReceive and reset by loadAD; checkADLoaded needs both flags true.
     */
    boolean m_IsLoadEnd;

    UnifiedInterstitialAD m_iad;
    UnifiedInterstitialADListener m_listener;
    UnifiedInterstitialMediaListener m_AdMediaListener;

    public FullScreenVideoData(
            String ad_code_id,
            boolean isStartLoad,
            UnifiedInterstitialAD iad,
            UnifiedInterstitialADListener listener,
            UnifiedInterstitialMediaListener AdMediaListener) {

        m_ad_code_id = ad_code_id;

        m_IsStartLoad = isStartLoad;
        
        m_iad = iad;
        m_listener = listener;
        m_AdMediaListener = AdMediaListener;

        m_IsLoadEnd = false;
    }
}
