package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for Umeng's common SDK configuration (its served jar fails the JVM's verifier here):
 * it keeps what init was given, for the push stand-in and for callers to read.
 */
public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	public static boolean logEnabled;
	public static String appKey;
	public static String channel;
	public static int deviceType;
	public static String pushSecret;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * Only keeps its arguments; the real init starts the SDK with them.
	 */
	public static void init(Context context, String appkey, String channelId, int type, String pushSecretKey) {
		appKey = appkey;
		channel = channelId;
		deviceType = type;
		pushSecret = pushSecretKey;
	}

	/**
	 * @return the device id (ANDROID_ID) and a MAC address of this device.
	 */
	public static String[] getTestDeviceInfo(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String mac = "02:00:00:00:00:00";
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = nif.getHardwareAddress();
				if (address != null && address.length == 6) {
					mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", address[0], address[1], address[2],
							address[3], address[4], address[5]);
					break;
				}
			}
		} catch (Exception e) {
			// no interface to read: the address Android gives apps stands
		}
		return new String[] { deviceId, mac };
	}
}
