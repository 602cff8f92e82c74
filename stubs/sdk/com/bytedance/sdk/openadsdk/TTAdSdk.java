// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves here.
// Written from the app's callers: the SDK is never ready, every load fails, no ad is ever shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** Code passed to {@link Callback#fail} by this stand-in. */
    static final int ERROR_NO_SDK = -1;
    static final String MSG_NO_SDK = "ad SDK not available";

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public String getSDKVersion() {
            return "stand-in";
        }

        @Override
        public TTAdNative createAdNative(Context context) {
            return new FailingAdNative();
        }
    };

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static boolean isSdkReady() {
        return false;
    }

    /** Reports failure exactly once, posted to the main looper. */
    public static void start(final Callback callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.fail(ERROR_NO_SDK, MSG_NO_SDK);
            }
        });
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The loader {@link TTAdManager#createAdNative} hands out: each request fails on the main looper. */
    private static final class FailingAdNative implements TTAdNative {
        @Override
        public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
            if (listener == null) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashLoadFail(new CSJAdError(ERROR_NO_SDK, MSG_NO_SDK));
                }
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
            if (listener == null) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_NO_SDK, MSG_NO_SDK);
                }
            });
        }
    }
}
