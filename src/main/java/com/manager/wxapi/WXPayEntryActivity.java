package com.manager.wxapi;

/**
 * WeChat delivers its pay replies here; they are handled as WXEntryActivity handles the others.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
