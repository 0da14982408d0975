package com.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.gamehost.ScriptEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and waits for its background work. */
public final class TestApp {

	/** Robolectric has created the manifest's Application; this starts its launcher activity. */
	public static ActivityController<? extends Activity> start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			// getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
			// this line then throws NullPointerException.
			Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(main, launch).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Each pass drains the main looper, then sleeps 10 ms so background threads can post.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails if the condition is still false at the deadline.
		assertTrue(condition.getAsBoolean());
	}

	/** The scripts handed to the game since the given count of scripts. */
	public static List<String> scriptsSince(int mark) {
		// A copy, so later scripts don't change it; a mark above the current size makes subList
		// throw.
		return new ArrayList<String>(ScriptEngine.scripts.subList(mark, ScriptEngine.scripts.size()));
	}
}
