// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves here.
// Written from the app's callers: the SDK is never ready, every load fails, no ad is ever shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    String getSDKVersion();

    TTAdNative createAdNative(Context context);
}
