package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for Pangle's express interstitial ad: it keeps the listeners set on it; render and
 * show report to the interaction listener, and a test plays what the user does on it.
 */
public class TTNativeExpressAd {
	public AdInteractionListener listener;
	public TTAppDownloadListener downloadListener;
	public final View view;

	TTNativeExpressAd(Context context) {
		view = new View(context);
	}

	public interface AdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onRenderFail(View view, String msg, int code);

		void onRenderSuccess(View view, float width, float height);

		void onAdDismiss();
	}

	public void setExpressInteractionListener(AdInteractionListener interactionListener) {
		listener = interactionListener;
	}

	public void setDownloadListener(TTAppDownloadListener appDownloadListener) {
		downloadListener = appDownloadListener;
	}

	/**
	 * Fixed at browser; the real ad gives its own type, such as download.
	 */
	public int getInteractionType() {
		return TTAdConstant.INTERACTION_TYPE_BROWSER;
	}

	public void render() {
		listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
	}

	public void showInteractionExpressAd(Activity activity) {
		listener.onAdShow(view, getInteractionType());
	}
}
