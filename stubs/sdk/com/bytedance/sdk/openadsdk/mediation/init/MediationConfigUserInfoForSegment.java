// Stand-in for the CSJ/Pangle ad SDK's mediation API (com.bytedance.sdk.openadsdk.mediation), which no
// registry serves here. Written from the app's callers; the stand-in SDK never loads an ad.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.Map;

/** Nothing reads the segment back, so the setters keep nothing. */
public class MediationConfigUserInfoForSegment {
    public void setUserId(String userId) {
    }

    public void setGender(String gender) {
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void setAge(int age) {
    }

    public void setUserValueGroup(String group) {
    }

    public void setCustomInfos(Map<String, String> infos) {
    }
}
