package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Pangle's ad loader (an ad service, not served): like the service, a load answers
 * later, on the main thread, through the listener it was given, with a loaded ad for a non-empty
 * code id and onError for an empty one. The last ad loaded for each code id is kept in
 * {@link #loadedAds} for its caller to read.
 */
public class TTAdNative {
	/**
	 * Pangle has no such map; this stub keeps it for tests, and a later load for a code id
	 * replaces its entry.
	 */
	public static final Map<String, Object> loadedAds = new HashMap<String, Object>();

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	TTAdNative(Context context) {
		mContext = context;
	}

	public interface CommonListener {
		void onError(int code, String message);
	}

	public interface NativeExpressAdListener extends CommonListener {
		void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
	}

	public interface RewardVideoAdListener extends CommonListener {
		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	public interface FullScreenVideoAdListener extends CommonListener {
		void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

		void onFullScreenVideoCached();
	}

	public interface SplashAdListener extends CommonListener {
		void onTimeout();

		void onSplashAdLoad(TTSplashAd ad);
	}

	/**
	 * @return false, after onError, when the slot has no code id.
	 */
	private static boolean check(AdSlot slot, CommonListener listener) {
		String codeId = slot.getCodeId();
		if (codeId == null || codeId.length() == 0) {
			listener.onError(TTAdConstant.ERROR_CODE_INVALID, "code id is empty");
			return false;
		}
		return true;
	}

	public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
		mMainHandler.post(() -> {
			if (check(slot, listener)) {
				TTNativeExpressAd ad = new TTNativeExpressAd(mContext);
				loadedAds.put(slot.getCodeId(), ad);
				listener.onNativeExpressAdLoad(Collections.singletonList(ad));
			}
		});
	}

	public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
		mMainHandler.post(() -> {
			if (check(slot, listener)) {
				TTRewardVideoAd ad = new TTRewardVideoAd();
				loadedAds.put(slot.getCodeId(), ad);
				listener.onRewardVideoAdLoad(ad);
				listener.onRewardVideoCached();
			}
		});
	}

	public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
		mMainHandler.post(() -> {
			if (check(slot, listener)) {
				TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
				loadedAds.put(slot.getCodeId(), ad);
				listener.onFullScreenVideoAdLoad(ad);
				listener.onFullScreenVideoCached();
			}
		});
	}

	public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
		mMainHandler.post(() -> {
			if (check(slot, listener)) {
				TTSplashAd ad = new TTSplashAd(mContext);
				loadedAds.put(slot.getCodeId(), ad);
				listener.onSplashAdLoad(ad);
			}
		});
	}
}
