package com.qq.e.ads.cfg;

/**
 * Stand-in for GDT's video play options.
 */
public class VideoOption {
	public final boolean autoPlayMuted;
	public final int autoPlayPolicy;

	private VideoOption(Builder builder) {
		autoPlayMuted = builder.mAutoPlayMuted;
		autoPlayPolicy = builder.mAutoPlayPolicy;
	}

	public static class Builder {
		private boolean mAutoPlayMuted = true;
		private int mAutoPlayPolicy;

		public Builder setAutoPlayMuted(boolean muted) {
			mAutoPlayMuted = muted;
			return this;
		}

		public Builder setAutoPlayPolicy(int policy) {
			mAutoPlayPolicy = policy;
			return this;
		}

		public VideoOption build() {
			return new VideoOption(this);
		}
	}
}
