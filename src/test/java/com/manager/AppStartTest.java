/*
 * Starts the app through its manifest launcher under Robolectric and checks, through static state
 * of the SDK classes, that startup configured every SDK it wires up. It then exercises
 * SDKManager's lookup of local config entries and its saving and reading of setting notes.
 */
package com.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.talvedex.WeixinManip;
import com.torderex.TorderexManip;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.velvolor.GDTManip;

import org.android.agoo.huawei.HuaWeiRegister;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startFromManifestStartsEveryConfiguredSdk() {
		Activity main = TestApp.start().get();

		assertTrue(main instanceof MainActivity);
		assertEquals("umeng-app-key", UMConfigure.appKey);
		assertEquals("official", UMConfigure.channel);
		assertTrue(PushAgent.getInstance(main).appStarted);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Startup must leave a 32-character primary clip; UmengTest checks that no clip is written
		// when Umeng's logEnabled is 0.
		assertEquals(32, clipboard.getPrimaryClip().getItemAt(0).getText().length());
		assertSame(main.getApplication(), HuaWeiRegister.registered);
		// 0 means WeChat counts as not installed, since nothing installs its package in this test.
		assertEquals(0, WeixinManip.checkWxInstalled());
		assertEquals("pangle-app-id", TTAdSdk.getConfig().getAppId());
		// TorderexManip's layout must be built on the launched activity itself, not on the
		// application context.
		assertSame(main, TorderexManip.m_layout.getContext());
		assertEquals("gdt-app-id", GDTManip.m_appid);
	}

	@Test
	public void configAndSettingNotes() {
		Activity main = TestApp.start().get();
		SDKManager manager = SDKManager.getInstance();

		assertNotNull(manager.getLocalCfg("WeixinManip"));
		// A name with no entry in the local config gives null rather than throwing.
		assertNull(manager.getLocalCfg("NotConfigured"));

		manager.saveSettingNote(main, "notes", Collections.singletonMap("register_time", "100"));
		assertEquals("100", manager.getSettingNote(main, "notes", "register_time"));
		// A key never saved under the note gives null.
		assertNull(manager.getSettingNote(main, "notes", "play_time"));
	}
}
