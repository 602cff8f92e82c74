// Stand-in for ByteDance ad conversion (com.bytedance.ads.convert), which no registry serves here.
// Written from the app's callers: init does nothing and nothing is ever reported.
package com.bytedance.ads.convert.config;

/** Nothing reads the settings back, so the config keeps none of them. */
public class BDConvertConfig {
    public void setAutoSendLaunchEvent(boolean enable) {
    }

    public void setPlaySessionEnable(boolean enable) {
    }
}
