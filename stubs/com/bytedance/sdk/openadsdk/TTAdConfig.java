package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's SDK settings: the app id.
 */
public class TTAdConfig {
	private final String mAppId;

	private TTAdConfig(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	/**
	 * Only the app id can be set, unlike Pangle's builder, which also takes the app name and other
	 * settings.
	 */
	public static class Builder {
		private String mAppId;

		public Builder appId(String appId) {
			mAppId = appId;
			return this;
		}

		public TTAdConfig build() {
			return new TTAdConfig(mAppId);
		}
	}
}
