/*
 * Checks the Umeng wiring. StatisticsManager calls are matched against the call strings
 * UMGameAgent records, and the main activity's pause and resume against the last recorded call.
 * Umeng.applicationInit is run against edited local Umeng config, and a push click is checked
 * against the activity it starts.
 */
package com.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.manager.MainActivity;
import com.manager.SDKManager;
import com.manager.TestApp;
import com.statistics.StatisticsManager;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UmengTest {

	@Test
	public void statisticsCallsReachTheAgentWithTheArgumentsUntilCleared() {
		TestApp.start();
		// Drops calls made during startup, so the asserted ones come from this test.
		UMGameAgent.calls.clear();

		StatisticsManager.clearArgs();
		StatisticsManager.appendArg("level", "3");
		StatisticsManager.appendArg("hero", "knight");
		StatisticsManager.sendArgsEvent("win");
		StatisticsManager.sendArgsCounterEvent("coins", 50);
		StatisticsManager.clearArgs();
		// After clearArgs the event carries an empty map, so args persist across sends until
		// cleared.
		StatisticsManager.sendArgsEvent("lose");
		StatisticsManager.sendEvent("open");
		StatisticsManager.startLevel("L1");
		StatisticsManager.finishLevel("L1");
		StatisticsManager.failLevel("L2");
		StatisticsManager.use("potion", 2, 10);
		StatisticsManager.pay();
		StatisticsManager.accountReister();

		assertTrue(UMGameAgent.calls.contains("onEvent(win, {hero=knight, level=3})"));
		assertTrue(UMGameAgent.calls.contains("onEventValue(coins, {hero=knight, level=3}, 50)"));
		assertTrue(UMGameAgent.calls.contains("onEvent(lose, {})"));
		assertTrue(UMGameAgent.calls.contains("onEvent(open)"));
		assertTrue(UMGameAgent.calls.contains("startLevel(L1)"));
		assertTrue(UMGameAgent.calls.contains("finishLevel(L1)"));
		assertTrue(UMGameAgent.calls.contains("failLevel(L2)"));
		assertTrue(UMGameAgent.calls.contains("use(potion, 2, 10)"));
	}

	@Test
	public void sessionsFollowTheMainActivity() {
		ActivityController<? extends Activity> main = TestApp.start();
		UMGameAgent.calls.clear();

		main.pause();
		assertEquals("onPause()", UMGameAgent.calls.get(UMGameAgent.calls.size() - 1));
		main.resume();
		assertEquals("onResume()", UMGameAgent.calls.get(UMGameAgent.calls.size() - 1));
	}

	@Test
	public void deviceTokenGoesToTheClipboardOnlyWithLoggingOn() throws Exception {
		JSONObject android = SDKManager.getInstance().getLocalCfg("Umeng").getJSONObject("android");
		// The test relies on this edit reaching applicationInit through the same config object.
		android.put("logEnabled", 0);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Clears any clip left by an earlier startup, so a clip can only come from the init below.
		clipboard.clearPrimaryClip();

		new Umeng().applicationInit(RuntimeEnvironment.getApplication());

		assertFalse(clipboard.hasPrimaryClip());
	}

	@Test
	public void configWithoutAndroidLeavesUmengUninitialisedAndTheAppRunning() {
		SDKManager.getInstance().getLocalCfg("Umeng").remove("android");
		// appKey is nulled first, so a value from an earlier init cannot satisfy the null check.
		UMConfigure.appKey = null;

		new Umeng().applicationInit(RuntimeEnvironment.getApplication());

		assertNull(UMConfigure.appKey);
		assertTrue(TestApp.start().get() instanceof MainActivity);
	}

	@Test
	public void pushClickOpensTheMainActivityAndFinishes() {
		TestApp.start();
		// A push click carrying a body extra, aimed at the push activity.
		Intent click = new Intent(RuntimeEnvironment.getApplication(), MipushTestActivity.class).putExtra("body", "hi");

		Activity activity = Robolectric.buildActivity(MipushTestActivity.class, click).setup().get();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
