package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Pangle's splash ad: its view reports onAdShow once it is shown in a window; it
 * keeps the listener set on it, and a test plays what the user does on it.
 */
public class TTSplashAd {
	public AdInteractionListener listener;
	private final View mView;

	TTSplashAd(Context context) {
		mView = new View(context);
		mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				if (listener != null) {
					listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_BROWSER);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
			}
		});
	}

	public interface AdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onAdSkip();

		void onAdTimeOver();
	}

	public void setSplashInteractionListener(AdInteractionListener interactionListener) {
		listener = interactionListener;
	}

	public View getSplashView() {
		return mView;
	}
}
