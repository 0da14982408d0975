/*
 * Runs the GDT full-screen video wrapper through load, show, close and page close, firing the
 * UnifiedInterstitialAD listeners by hand. It compares the scripts written, which use ad type 4
 * and, for an empty id, the no-ad code 4001.
 */
package com.velvolor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gamehost.ScriptEngine;
import com.manager.TestApp;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.velvolor.ad_type.FullScreenVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdtFullScreenVideoTest {

	@Test
	public void loadsShowsAndReloadsOnceTheAdOrThePageCloses() {
		TestApp.start();
		int mark = ScriptEngine.scripts.size();

		FullScreenVideo.loadAD("gdt-1");
		// Counts as loaded at once, without idling the looper.
		assertTrue(FullScreenVideo.checkADLoaded("gdt-1"));
		assertEquals(0, FullScreenVideo.ShowAD("gdt-1"));
		UnifiedInterstitialAD first = UnifiedInterstitialAD.ads.get("gdt-1");
		first.mediaListener.onVideoComplete();
		// Neither completion nor pause ends the ad; only the close does, as checked at the end.
		assertFalse(first.ended);
		first.mediaListener.onVideoPause();
		assertFalse(first.ended);
		first.listener.onADClosed();
		// The close replaced the entry in ads with a reloaded ad, whose page close also gives
		// state 2 and another load.
		UnifiedInterstitialAD second = UnifiedInterstitialAD.ads.get("gdt-1");
		second.mediaListener.onVideoPageClose();
		assertEquals(-1, FullScreenVideo.ShowAD("unknown"));
		FullScreenVideo.loadAD("");
		assertFalse(FullScreenVideo.checkADLoaded(""));

		String loaded = "AdManager.nativeNotifyAdLoadResult(4, \"gdt-1\", 0);";
		String noAd = "AdManager.nativeNotifyAdLoadResult(4, \"\", 4001);";
		assertEquals(asList(loaded, "AdManager.adStateCallBack(\"gdt-1\", 1);", "AdManager.adStateCallBack(\"gdt-1\", 4);",
				"AdManager.adStateCallBack(\"gdt-1\", 5);", "AdManager.adStateCallBack(\"gdt-1\", 2);", loaded,
				"AdManager.adStateCallBack(\"gdt-1\", 2);", loaded,
				noAd, noAd), TestApp.scriptsSince(mark));
		assertTrue(first.ended);
		assertTrue(FullScreenVideo.checkADLoaded("gdt-1"));
	}
}
