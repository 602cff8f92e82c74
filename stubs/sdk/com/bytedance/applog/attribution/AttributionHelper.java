// Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves here. Written from the
// app's callers: events go nowhere, no id is ever loaded and no observer or listener is ever called.
package com.bytedance.applog.attribution;

public final class AttributionHelper {
    public static final AttributionHelper INSTANCE = new AttributionHelper();

    private AttributionHelper() {
    }

    public void init() {
    }
}
