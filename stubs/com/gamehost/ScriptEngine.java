package com.gamehost;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's script engine (the host that loads these plug-ins): it runs no script,
 * it keeps each one handed to it, in order, for its caller to read, and logs it.
 */
public final class ScriptEngine {
	private static final String TAG = "ScriptEngine";

	/** Every script evaluated so far, oldest first. */
	public static final List<String> scripts = new ArrayList<String>();

	private ScriptEngine() {
	}

	public static synchronized void evalString(String script) {
		Log.i(TAG, script);
		scripts.add(script);
	}
}
