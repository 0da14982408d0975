/*
 * Unlike Umeng's agent, which reports these game events to its analytics service, this stub sends
 * nothing: it only appends each call to calls, with map arguments sorted by key.
 */
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Umeng's game analytics agent (not served): it sends nothing, it keeps each call in
 * order with its arguments, as "name(arg, ...)", for its caller to read.
 */
public class UMGameAgent {
	public static final List<String> calls = new ArrayList<String>();

	private static void keep(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i] instanceof Map ? new TreeMap<Object, Object>((Map<?, ?>) args[i]) : args[i];
			call.append(i == 0 ? "" : ", ").append(arg);
		}
		calls.add(call.append(')').toString());
	}

	public static void init(Context context) {
		keep("init");
	}

	public static void onEvent(Context context, String event) {
		keep("onEvent", event);
	}

	public static void onEvent(Context context, String event, Map<String, String> args) {
		keep("onEvent", event, args);
	}

	public static void onEventValue(Context context, String event, Map<String, String> args, int value) {
		keep("onEventValue", event, args, value);
	}

	public static void startLevel(String level) {
		keep("startLevel", level);
	}

	public static void finishLevel(String level) {
		keep("finishLevel", level);
	}

	public static void failLevel(String level) {
		keep("failLevel", level);
	}

	public static void use(String item, int number, int price) {
		keep("use", item, number, price);
	}

	public static void onResume(Context context) {
		keep("onResume");
	}

	public static void onPause(Context context) {
		keep("onPause");
	}
}
