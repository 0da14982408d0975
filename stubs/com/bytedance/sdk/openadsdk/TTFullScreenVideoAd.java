package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for Pangle's full-screen video ad: it keeps the listener set on it; showing it
 * reports onAdShow, and a test plays what the user does on it.
 */
public class TTFullScreenVideoAd {
	public FullScreenVideoAdInteractionListener listener;

	TTFullScreenVideoAd() {
	}

	public interface FullScreenVideoAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onSkippedVideo();
	}

	public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener interactionListener) {
		listener = interactionListener;
	}

	/**
	 * Unlike the real ad, no activity opens.
	 */
	public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScene) {
		listener.onAdShow();
	}
}
