// Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves here. Written from the
// app's callers: events go nowhere, no id is ever loaded and no observer or listener is ever called.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.alink.IALinkListener;

public final class AppLog {
    private static volatile boolean started;

    private AppLog() {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        started = true;
    }

    public static boolean hasStarted() {
        return started;
    }

    public static void onEventV3(String event) {
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setALinkListener(IALinkListener listener) {
    }

    public static void addDataObserver(IDataObserver observer) {
    }

    /** No device id is ever assigned here. */
    public static String getDid() {
        return "";
    }

    public static void setHeaderInfo(String key, Object value) {
    }
}
