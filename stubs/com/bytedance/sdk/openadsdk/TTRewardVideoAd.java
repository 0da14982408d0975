package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for Pangle's reward video ad: it keeps the listeners set on it; showing it reports
 * onAdShow, and a test plays what the user does on it.
 */
public class TTRewardVideoAd {
	public RewardAdInteractionListener listener;
	public TTAppDownloadListener downloadListener;

	TTRewardVideoAd() {
	}

	public interface RewardAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

		void onSkippedVideo();
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
		listener = interactionListener;
	}

	public void setDownloadListener(TTAppDownloadListener appDownloadListener) {
		downloadListener = appDownloadListener;
	}

	/**
	 * No player activity opens here, unlike the real ad.
	 */
	public void showRewardVideoAd(Activity activity) {
		listener.onAdShow();
	}
}
