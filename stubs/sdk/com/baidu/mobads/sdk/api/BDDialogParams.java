// Stand-in for Baidu Mobads (com.baidu.mobads.sdk.api), which no registry serves here. Written from the
// app's callers: the config is built and "initialised" without doing anything; no ad is ever shown.
package com.baidu.mobads.sdk.api;

public class BDDialogParams {
    public static class Builder {
        public Builder setDlDialogType(int type) {
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams();
        }
    }
}
