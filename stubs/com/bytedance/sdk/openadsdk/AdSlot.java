package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's ad request (the ad SDK is not served). The stand-in serves no creative,
 * so only the code id is kept; sizes, orientation and reward details are accepted and unused.
 */
public class AdSlot {
	private final String mCodeId;

	private AdSlot(String codeId) {
		mCodeId = codeId;
	}

	public String getCodeId() {
		return mCodeId;
	}

	public static class Builder {
		private String mCodeId;

		public Builder setCodeId(String codeId) {
			mCodeId = codeId;
			return this;
		}

		public Builder setSupportDeepLink(boolean support) {
			return this;
		}

		public Builder setAdCount(int count) {
			return this;
		}

		public Builder setExpressViewAcceptedSize(float width, float height) {
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setRewardName(String name) {
			return this;
		}

		public Builder setRewardAmount(int amount) {
			return this;
		}

		public Builder setUserID(String userId) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public AdSlot build() {
			return new AdSlot(mCodeId);
		}
	}
}
