// Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves here. Written from the
// app's callers: events go nowhere, no id is ever loaded and no observer or listener is ever called.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String initRegion, String ssid);

    void onRemoteIdGet(boolean success, String ssid, String installId, String newUser, String deviceId,
                       String userUniqueId, String openUdid);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    void onAbVidsChange(String vids, String extraVids);
}
