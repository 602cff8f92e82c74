// Stand-in for the CSJ/Pangle ad SDK's mediation API (com.bytedance.sdk.openadsdk.mediation), which no
// registry serves here. Written from the app's callers; the stand-in SDK never loads an ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.List;

public interface MediationBaseManager {
    boolean isReady();

    List<MediationAdEcpmInfo> getMultiBiddingEcpm();

    MediationAdEcpmInfo getBestEcpm();

    List<MediationAdEcpmInfo> getCacheList();

    MediationAdEcpmInfo getShowEcpm();

    void destroy();
}
