// Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves here. Written from the
// app's callers: events go nowhere, no id is ever loaded and no observer or listener is ever called.
package com.bytedance.applog;

/** Nothing reads the settings back, so the config keeps none of them. */
public class InitConfig {
    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void enableDeferredALink() {
    }
}
