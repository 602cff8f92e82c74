// Stand-in for the CSJ/Pangle ad SDK's mediation API (com.bytedance.sdk.openadsdk.mediation), which no
// registry serves here. Written from the app's callers; the stand-in SDK never loads an ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {
    String getSdkName();

    String getCustomSdkName();

    String getSlotId();

    String getEcpm();

    String getReqBiddingType();

    String getErrorMsg();

    String getRequestId();

    String getRitType();

    String getAbTestId();

    String getScenarioId();

    String getSegmentId();

    String getChannel();

    String getSubChannel();

    String getCustomData();
}
