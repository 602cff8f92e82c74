/*
 * Static entry points that decide whether to show or preload interstitial and splash ads, creating
 * the managers kept in GlobalConstants on first use and bringing up the ad SDKs through
 * TTAdManagerHolder when they are not ready. Each show path either shows an ad the manager already
 * holds or asks the manager to load one and show it once it renders. The five-argument
 * interstitial path also requires a ready SDK, an enabled switch matching the user's attribution
 * state, and an elapsed interval from isShowAd, which rewrites stored preference data on every
 * passing check.
 */
package com.zenrera.hypertension.adconfig;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class ShowAdManager {


    /**
     * Creates the interstitial manager only when none exists, initializing the SDK first if it is
     * not ready. The show logic runs inside the TTAdSdk.start callback, so if start fails only a
     * line is printed and no ad is shown or loaded.
     */
    public static void showFullScreenAd(final Context context, final Activity activity) {
        if (GlobalConstants.preloadAdManager == null) {
            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
            }
            TTAdManagerHolder.initBaiduSDK(context);
            GlobalConstants.preloadAdManager = new PreloadInterstitialAdManager(context);
        }
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                if (TTAdSdk.isSdkReady()) {
                    if (GlobalConstants.preloadAdManager.isAdReady()) {
                        GlobalConstants.preloadAdManager.showAdIfReady(activity, null);
                    } else {
                        //保持等待渲染成功后显示广告
                        GlobalConstants.preloadAdManager.setIsShowPreloadAd(true);
                        GlobalConstants.preloadAdManager.setIsLoading(false);
                        GlobalConstants.preloadAdManager.preloadAd(activity, null);
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {
                System.out.println("full TTAdSdk.start : " + msg);
            }
        });
    }


    /**
     * When the SDK is not ready this starts initialization and reports an error event, and the
     * caller gets no ad on this call. When it is ready, the manager from getInstance replaces
     * whatever GlobalConstants held.
     */
    public static void showFullScreenAd(final Context context, final Activity activity, int positionNum, AdConfigData2 adConfig, SharedPreferencesManager spm) {
        System.out.println("Ad shown twice load adv");
        if (TTAdSdk.isSdkReady()) {
            GlobalConstants.preloadAdManager = PreloadInterstitialAdManager.getInstance(context);

            if (spm.getIsAttribution()) {
                // isShowAd is evaluated only when the switch is on, because of the short-circuit
                // &&, so a disabled switch leaves the stored interval untouched. It runs before
                // the loading check below, so a passing check advances the interval even when a
                // load in progress means nothing is shown.
                if (adConfig.isMasterSwitch() && isShowAd(spm)) {
                    // 检查插屏广告是否准备好并显示
                    if (!GlobalConstants.preloadAdManager.getIsLoading()) {
                        if (GlobalConstants.preloadAdManager.isAdReady()) {
                            GlobalConstants.preloadAdManager.showAdIfReady(activity, positionNum, adConfig);
                        } else {
                            //保持等待渲染成功后显示广告
                            GlobalConstants.preloadAdManager.setIsShowPreloadAd(true);
                            GlobalConstants.preloadAdManager.setIsLoading(false);
                            GlobalConstants.preloadAdManager.preloadAd(activity, positionNum, adConfig);
                        }
                    }
                }
            } else {
                // Same flow as the attributed branch, gated instead by the switch for users
                // without attribution.
                if (adConfig.isUnAttributionSwitch() && isShowAd(spm)) {
                    // 检查插屏广告是否准备好并显示
                    if (!GlobalConstants.preloadAdManager.getIsLoading()) {
                        if (GlobalConstants.preloadAdManager.isAdReady()) {
                            GlobalConstants.preloadAdManager.showAdIfReady(activity, positionNum, adConfig);
                        } else {
                            //保持等待渲染成功后显示广告
                            GlobalConstants.preloadAdManager.setIsShowPreloadAd(true);
                            GlobalConstants.preloadAdManager.setIsLoading(false);
                            GlobalConstants.preloadAdManager.preloadAd(activity, positionNum, adConfig);
                        }
                    }
                }
            }
        } else {
            TTAdManagerHolder.init(context);
            TTAdManagerHolder.start(context);
            TTAdManagerHolder.initBaiduSDK(context);
            AdEventReporter.reportAdShow("blood_ad_Interstitial_err_"+ToolUtils.getVersionName(context));
        }
    }


    /**
     * Returns true when at least total_time seconds have passed since the stored time, then saves
     * the current time and a longer interval, growing by pop_gap_time and capped at pop_add_num
     * times pop_gap_time. Example: total_time 30, pop_gap_time 30, pop_add_num 4 gives a cap of
     * 120, so the required gaps between passes are 30, 60, 90, 120, 120 seconds. A total_time
     * above the cap is cut to the cap on the next pass; a total_time of 0 passes whenever the
     * stored time is not in the future.
     */
    public static boolean isShowAd(SharedPreferencesManager spm) {
        AdPopData adPopData = spm.getAdPop();
        long adDiffTime = adPopData.getTotal_time() * 1000;
        long difftime = System.currentTimeMillis() - adPopData.getTime();
        System.out.println("isShowAd ad_diff_time : " + adDiffTime);
        System.out.println("isShowAd difftime : " + difftime);
        if (difftime >= adDiffTime) {
            System.out.println("isShowAd time is up");
            int total_time = adPopData.getTotal_time();
            int pop_gap_time = adPopData.getPop_gap_time();
            int pop_add_num = adPopData.getPop_add_num();
            int maxValue = pop_add_num * pop_gap_time;
            if (total_time < maxValue) {
                total_time += pop_gap_time;
            } else {
                total_time = maxValue;
            }
            adPopData.setTotal_time(total_time);
            // The stored time is reset only on a pass, so failed checks keep measuring from the
            // last passing one.
            adPopData.setTime(System.currentTimeMillis());
            spm.saveAdPop(adPopData);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the two-argument showFullScreenAd, this also calls start when it initializes, and it
     * calls preloadAd without an activity whatever state the manager is in.
     */
    public static void preloadFullScreenAd(final Context context) {

        if (GlobalConstants.preloadAdManager == null) {
            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }
            TTAdManagerHolder.initBaiduSDK(context);
            GlobalConstants.preloadAdManager = new PreloadInterstitialAdManager(context);
        }
        GlobalConstants.preloadAdManager.preloadAd();
    }

    /**
     * preloadType 1 makes the splash manager show the ad as soon as it renders. The activity is
     * captured only when the manager is first created, and later calls reuse that manager.
     */
    public static void showSplashAd(Context context, Activity activity, String type, FrameLayout splashContainer) {
        if (GlobalConstants.splashAdManager == null) {
            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }
            TTAdManagerHolder.initBaiduSDK(context);
            GlobalConstants.splashAdManager = new SplashAdManager(context, activity);
        }

        if (GlobalConstants.splashAdManager.isAdReady()) {
            GlobalConstants.splashAdManager.showSplashAdIfReady(type, splashContainer);
        } else {
            GlobalConstants.splashAdManager.preloadSplashAd(1, type, splashContainer);
        }
    }

    /**
     * Loads a splash ad into the shared manager with the same lazy setup as showSplashAd, for a
     * later showSplashAd call or close callback to display.
     */
    public static void preloadSplashAd(Context context, Activity activity, String type, FrameLayout splashContainer) {
        if (GlobalConstants.splashAdManager == null) {
            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }
            TTAdManagerHolder.initBaiduSDK(context);
            GlobalConstants.splashAdManager = new SplashAdManager(context, activity);
        }
        // preloadType 0 only caches the ad.
        GlobalConstants.splashAdManager.preloadSplashAd(0, type, splashContainer);
    }

}
