// Stand-in for Baidu Mobads (com.baidu.mobads.sdk.api), which no registry serves here. Written from the
// app's callers: the config is built and "initialised" without doing anything; no ad is ever shown.
package com.baidu.mobads.sdk.api;

import android.content.Context;

/** The stand-in keeps none of its settings: nothing reads them back. */
public class BDAdConfig {
    public interface BDAdInitListener {
        void success();

        void fail();
    }

    /** Does nothing; the init listener is never called. */
    public void init() {
    }

    public static class Builder {
        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setAppsid(String appsid) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public Builder setWXAppid(String wxAppId) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder putExtraParam(String key, String value) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig();
        }
    }
}
