// Stand-in for the CSJ/Pangle ad SDK's mediation API (com.bytedance.sdk.openadsdk.mediation), which no
// registry serves here. Written from the app's callers; the stand-in SDK never loads an ad.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public static class Builder {
        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
