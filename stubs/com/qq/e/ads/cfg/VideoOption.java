package com.qq.e.ads.cfg;

/**
 * Stand-in for GDT's video play options. The stand-in plays no video, so the options are accepted
 * and unused.
 */
public class VideoOption {

	public static class Builder {

		public Builder setAutoPlayMuted(boolean muted) {
			return this;
		}

		public Builder setAutoPlayPolicy(int policy) {
			return this;
		}

		public VideoOption build() {
			return new VideoOption();
		}
	}
}
