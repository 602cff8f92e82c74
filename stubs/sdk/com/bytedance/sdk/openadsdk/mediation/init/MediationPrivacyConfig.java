// Stand-in for the CSJ/Pangle ad SDK's mediation API (com.bytedance.sdk.openadsdk.mediation), which no
// registry serves here. Written from the app's callers; the stand-in SDK never loads an ad.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() {
        return true;
    }

    public boolean isProgrammaticRecommend() {
        return false;
    }
}
