package com.qq.e.comm.util;

/**
 * Stand-in for GDT's ad error (the ad SDK is not served).
 */
public class AdError {
	private final int mErrorCode;
	private final String mErrorMsg;

	public AdError(int errorCode, String errorMsg) {
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}
}
