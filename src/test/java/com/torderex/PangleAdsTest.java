/*
 * Drives the Pangle ad wrappers in com.torderex.ad_type against the TTAdNative stub, which answers
 * each load later on the main looper; answerLoads idles that looper so the posted answers run. The
 * wrappers report through scripts: nativeNotifyAdLoadResult with an ad type (1, 2, 4 and 6 here
 * for interstitial, reward video, full-screen video and splash), a code id and an error code, and
 * adStateCallBack with a code id and a state number. Each test fires the SDK listeners by hand
 * through TTAdNative.loadedAds and compares the scripts written since its mark.
 */
package com.torderex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.gamehost.ScriptEngine;
import com.manager.TestApp;
import com.torderex.ad_type.ExpressFullScreenVideo;
import com.torderex.ad_type.ExpressInterstitial;
import com.torderex.ad_type.ExpressRewardVideo;
import com.torderex.ad_type.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PangleAdsTest {
	private static final String LOADED = "AdManager.nativeNotifyAdLoadResult(%d, \"%s\", 0);";
	/**
	 * 40006 is the stub's ERROR_CODE_INVALID, sent for an empty code id.
	 */
	private static final String EMPTY_ID = "AdManager.nativeNotifyAdLoadResult(%d, \"\", 40006);";
	private static final String STATE = "AdManager.adStateCallBack(\"%s\", %d);";

	private int mark;

	@Before
	public void startApp() {
		TestApp.start();
		mark = ScriptEngine.scripts.size();
	}

	private static String loaded(int type, String id) {
		return String.format(LOADED, type, id);
	}

	private static String state(String id, int state) {
		return String.format(STATE, id, state);
	}

	/** Lets the ad service answer the loads asked for so far. */
	private static void answerLoads() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void expressInterstitialLoadsShowsAndReloadsOnDismiss() {
		ExpressInterstitial.loadAD("int-1", 600, 400);
		answerLoads();
		// ShowAD answers 0 for a loaded id and -1 for one never loaded.
		assertEquals(0, ExpressInterstitial.ShowAD("int-1"));
		((TTNativeExpressAd) TTAdNative.loadedAds.get("int-1")).listener.onAdDismiss();
		answerLoads();
		assertEquals(-1, ExpressInterstitial.ShowAD("unknown"));
		ExpressInterstitial.loadAD("", 600, 400);
		answerLoads();
		// The empty id is reported twice, the second time only after checkADLoaded and another
		// idle, so checking an id with nothing ready starts another load.
		assertFalse(ExpressInterstitial.checkADLoaded(""));
		answerLoads();

		// Expected order: load, state 1 on show, state 2 on dismiss, the reload the dismiss asks
		// for, then the two empty-id errors.
		assertEquals(asList(loaded(1, "int-1"), state("int-1", 1), state("int-1", 2), loaded(1, "int-1"),
				String.format(EMPTY_ID, 1), String.format(EMPTY_ID, 1)), TestApp.scriptsSince(mark));
		assertTrue(ExpressInterstitial.checkADLoaded("int-1"));
	}

	@Test
	public void expressInterstitialThatFailsToRenderIsLoadedAgain() {
		ExpressInterstitial.loadAD("int-2", 600, 400);
		answerLoads();
		TTNativeExpressAd failed = (TTNativeExpressAd) TTAdNative.loadedAds.get("int-2");
		failed.listener.onRenderFail(failed.view, "render failed", 107);

		// After a render failure nothing counts as loaded, and the next idle brings a different ad
		// object, so the failed ad is replaced by a reload.
		assertFalse(ExpressInterstitial.checkADLoaded("int-2"));
		answerLoads();
		assertTrue(TTAdNative.loadedAds.get("int-2") != failed);
		assertEquals(0, ExpressInterstitial.ShowAD("int-2"));
	}

	@Test
	public void expressRewardVideoLoadsShowsAndReloadsOnClose() {
		ExpressRewardVideo.loadAD("reward-1");
		answerLoads();
		assertTrue(ExpressRewardVideo.checkADLoaded("reward-1"));
		assertEquals(0, ExpressRewardVideo.ShowAD("reward-1"));
		TTRewardVideoAd ad = (TTRewardVideoAd) TTAdNative.loadedAds.get("reward-1");
		// Completion gives state 4 before the close's state 2.
		ad.listener.onVideoComplete();
		ad.listener.onAdClose();
		// The shown ad is spent: nothing is ready until the reload answers.
		assertFalse(ExpressRewardVideo.checkADLoaded("reward-1"));
		assertEquals(-1, ExpressRewardVideo.ShowAD("reward-1"));
		answerLoads();
		assertTrue(ExpressRewardVideo.checkADLoaded("reward-1"));
		assertEquals(-1, ExpressRewardVideo.ShowAD("unknown"));
		ExpressRewardVideo.loadAD("");
		answerLoads();
		assertFalse(ExpressRewardVideo.checkADLoaded(""));
		answerLoads();

		assertEquals(asList(loaded(2, "reward-1"), state("reward-1", 1), state("reward-1", 4), state("reward-1", 2),
				loaded(2, "reward-1"), String.format(EMPTY_ID, 2), String.format(EMPTY_ID, 2)),
				TestApp.scriptsSince(mark));
	}

	@Test
	public void expressFullScreenVideoLoadsShowsAndReloadsOnClose() {
		ExpressFullScreenVideo.loadAD("full-1");
		answerLoads();
		assertEquals(0, ExpressFullScreenVideo.ShowAD("full-1"));
		TTFullScreenVideoAd ad = (TTFullScreenVideoAd) TTAdNative.loadedAds.get("full-1");
		// A skip gives state 5, where the reward test's completion gave 4.
		ad.listener.onSkippedVideo();
		ad.listener.onAdClose();
		// The shown ad is spent: nothing is ready until the reload answers.
		assertFalse(ExpressFullScreenVideo.checkADLoaded("full-1"));
		assertEquals(-1, ExpressFullScreenVideo.ShowAD("full-1"));
		answerLoads();
		assertEquals(-1, ExpressFullScreenVideo.ShowAD("unknown"));
		ExpressFullScreenVideo.loadAD("");
		answerLoads();
		assertFalse(ExpressFullScreenVideo.checkADLoaded(""));
		answerLoads();

		assertEquals(asList(loaded(4, "full-1"), state("full-1", 1), state("full-1", 5), state("full-1", 2),
				loaded(4, "full-1"), String.format(EMPTY_ID, 4), String.format(EMPTY_ID, 4)),
				TestApp.scriptsSince(mark));
	}

	@Test
	public void splashKeepsItsIntervalsAndShowsItsViewUntilSkipped() {
		Context app = RuntimeEnvironment.getApplication();
		// Clears the Splash preferences so register_time and play_time left by another test do not
		// count.
		app.getSharedPreferences("Splash", Context.MODE_PRIVATE).edit().clear().commit();

		// With no register_time stored, the splash is refused.
		assertFalse(Splash.loadAD("splash-1", 1000, 0));
		app.getSharedPreferences("Splash", Context.MODE_PRIVATE).edit()
				.putString("register_time", String.valueOf(System.currentTimeMillis() / 1000 - 1000)).commit();
		// register_time set 1000 s back meets the 1000 s interval, so the load goes ahead.
		assertTrue(Splash.loadAD("splash-1", 1000, 600));
		answerLoads();
		View view = ((TTSplashAd) TTAdNative.loadedAds.get("splash-1")).getSplashView();
		assertEquals(TorderexManip.m_layout, view.getParent());
		// Refused right after the show; once play_time is set 600 s back, as below, a load is
		// allowed again.
		assertFalse(Splash.loadAD("splash-1", 1000, 600));
		((TTSplashAd) TTAdNative.loadedAds.get("splash-1")).listener.onAdSkip();

		// The skip removes the view from its parent and gives state 5, then 2.
		assertEquals(null, view.getParent());
		assertEquals(asList(loaded(6, "splash-1"), state("splash-1", 1), state("splash-1", 5), state("splash-1", 2)),
				TestApp.scriptsSince(mark));
		app.getSharedPreferences("Splash", Context.MODE_PRIVATE).edit()
				.putString("play_time", String.valueOf(System.currentTimeMillis() / 1000 - 600)).commit();
		assertTrue(Splash.loadAD("splash-2", 1000, 600));
		// Closed while its ad is still loading.
		assertEquals(0, Splash.closeAD("splash-2"));
		// Lets the pending load answer for the closed splash; nothing more is asserted.
		answerLoads();
	}

	@Test
	public void splashAskedForBeforeInitLoadsOnceInitComes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Splash", Context.MODE_PRIVATE).edit().clear()
				.putString("register_time", String.valueOf(System.currentTimeMillis() / 1000 - 1000)).commit();
		// Nulls Splash's static activity and ad loader, so the load below can only be kept for
		// later.
		for (String name : asList("m_activity", "mTTAdNative")) {
			Field field = Splash.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}

		assertTrue(Splash.loadAD("splash-early", 1000, 600));
		// Starting the app supplies them again, and the kept load then runs.
		TestApp.start();
		answerLoads();
		assertEquals(TorderexManip.m_layout,
				((TTSplashAd) TTAdNative.loadedAds.get("splash-early")).getSplashView().getParent());
		// A further start must not load it again: only one load result and one show state are
		// expected.
		TestApp.start();
		answerLoads();

		assertEquals(asList(loaded(6, "splash-early"), state("splash-early", 1)), TestApp.scriptsSince(mark));
	}
}
