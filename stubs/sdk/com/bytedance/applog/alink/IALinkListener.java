// Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves here. Written from the
// app's callers: events go nowhere, no id is ever loaded and no observer or listener is ever called.
package com.bytedance.applog.alink;

import java.util.Map;

public interface IALinkListener {
    void onALinkData(Map<String, String> data, Exception exception);

    void onAttributionData(Map<String, String> data, Exception exception);

    void onAttributionFailedCallback(Exception exception);
}
