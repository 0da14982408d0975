package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GDT's interstitial (full-screen video) ad, an ad service that is not served: a
 * load answers onADReceive for a non-empty position id and onNoAD for an empty one; showing
 * reports onVideoStart to the media listener; close and destroy end the ad. It keeps the
 * listeners set on it, and the last ad made for each position id is in {@link #ads}, so that a
 * test can play what the user does.
 */
public class UnifiedInterstitialAD {
	/** Error code of a load without a position id. */
	public static final int ERROR_NO_POS_ID = 4001;

	public static final Map<String, UnifiedInterstitialAD> ads = new HashMap<String, UnifiedInterstitialAD>();

	public final String posId;
	public final UnifiedInterstitialADListener listener;
	public UnifiedInterstitialMediaListener mediaListener;
	public boolean ended;

	public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
		this.posId = posId;
		this.listener = listener;
		ads.put(posId, this);
	}

	/**
	 * The stand-in plays no video, so play options are accepted and unused.
	 */
	public void setVideoOption(VideoOption option) {
	}

	public void setVideoPlayPolicy(int policy) {
	}

	public void setMediaListener(UnifiedInterstitialMediaListener listener) {
		mediaListener = listener;
	}

	/**
	 * Answers before it returns; the real ad fetches over the network and answers later.
	 */
	public void loadFullScreenAD() {
		if (posId == null || posId.length() == 0) {
			listener.onNoAD(new AdError(ERROR_NO_POS_ID, "position id is empty"));
			return;
		}
		listener.onADReceive();
		listener.onVideoCached();
	}

	public void showFullScreenAD(Activity activity) {
		if (ended) {
			return;
		}
		listener.onADOpened();
		if (mediaListener != null) {
			mediaListener.onVideoStart();
		}
		listener.onADExposure();
	}

	public void close() {
		ended = true;
	}

	public void destroy() {
		ended = true;
	}
}
