package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's constants: the ones the app uses.
 */
public class TTAdConstant {
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;

	public static final int INTERACTION_TYPE_BROWSER = 2;
	public static final int INTERACTION_TYPE_DOWNLOAD = 4;

	/** Error code of a load without a code id. */
	public static final int ERROR_CODE_INVALID = 40006;

	public enum RitScenes {
		GAME_GIFT_BONUS
	}
}
