/*
 * Sends named analytics events through AppLog.onEventV3 for ad lifecycle steps: load success or
 * failure, render success or failure, show, click and close, in general and splash variants. Each
 * method posts one fixed event name with no parameters. The class keeps no state, so the calls can
 * come in any order.
 */
package com.zenrera.hypertension.adconfig;

import com.bytedance.applog.AppLog;

public class AdEventReporter {
    /**
     * Event names for the first and second splash ad shown in a row; the second carries the "_2"
     * suffix.
     */
    private static final String SPLASH_AD_SHOW = "blood_ad_1";
    private static final String SPLASH_AD_SHOW_2 = "blood_ad_1_2";
    private static final String AD_LOAD_SUCCESS = "ad_load_success";
    private static final String AD_LOAD_FAIL = "ad_load_fail";
    private static final String AD_SHOW = "ad_show";
    private static final String AD_CLICK = "ad_click";
    private static final String AD_CLOSE = "ad_close";
    private static final String AD_RENDER_SUCCESS = "ad_render_success";
    private static final String AD_RENDER_FAIL = "ad_render_fail";

    /**
     * Splash-only counterparts of the general ad events above, kept as separate names so the two
     * kinds can be counted apart.
     */
    private static final String SPLASH_AD_LOAD_SUCCESS = "splash_ad_load_success";
    private static final String SPLASH_AD_LOAD_FAIL = "splash_ad_load_fail";
    private static final String SPLASH_AD_CLICK = "splash_ad_click";
    private static final String SPLASH_AD_CLOSE = "splash_ad_close";
    private static final String SPLASH_AD_RENDER_SUCCESS = "splash_ad_render_success";
    private static final String SPLASH_AD_RENDER_FAIL = "splash_ad_render_fail";


    /**
     * Posts whatever name the caller passes; BackGroundAdShow passes the configured event id, with
     * "_2" added for the second ad of a back-to-back pair.
     */
    public static void reportAdShow(String event) {
        AppLog.onEventV3(event);
    }
    public static void reportSplashAdShow() {
        AppLog.onEventV3(SPLASH_AD_SHOW);
    }

    public static void reportSplashAdShow2() {
        AppLog.onEventV3(SPLASH_AD_SHOW_2);
    }

    public static void reportAdLoadSuccess() {
        AppLog.onEventV3(AD_LOAD_SUCCESS);
    }

    public static void reportAdLoadFail() {
        AppLog.onEventV3(AD_LOAD_FAIL);
    }

    public static void reportAdShow() {
        AppLog.onEventV3(AD_SHOW);
    }

    public static void reportAdClick() {
        AppLog.onEventV3(AD_CLICK);
    }

    public static void reportAdClose() {
        AppLog.onEventV3(AD_CLOSE);
    }
    public static void reportAdRenderSuccess() {
        AppLog.onEventV3(AD_RENDER_SUCCESS);
    }

    public static void reportAdRenderFail() {
        AppLog.onEventV3(AD_RENDER_FAIL);
    }

    public static void reportSplashAdLoadSuccess() {
        AppLog.onEventV3(SPLASH_AD_LOAD_SUCCESS);
    }
    public static void reportSplashAdLoadFail() {
        AppLog.onEventV3(SPLASH_AD_LOAD_FAIL);
    }

    public static void reportSplashAdClick() {
        AppLog.onEventV3(SPLASH_AD_CLICK);
    }

    public static void reportSplashAdClose() {
        AppLog.onEventV3(SPLASH_AD_CLOSE);
    }

    public static void reportSplashAdRenderSuccess() {
        AppLog.onEventV3(SPLASH_AD_RENDER_SUCCESS);
    }

    public static void reportSplashAdRenderFail() {
        AppLog.onEventV3(SPLASH_AD_RENDER_FAIL);
    }
}
