/*
 * Drives one splash ad slot through load, render, show and close, then chains the next ad or
 * leaves for MainActivity2. preloadSplashAd requests an ad from TTAdNative and stores the rendered
 * ad in mCsjSplashAd; showSplashAdIfReady moves that ad's view into the caller's container and
 * installs a listener whose show and close callbacks call back into these two methods. The type
 * "splash" marks the launch flow, which navigates to the main screen when no next ad is available,
 * while any other type just stops. The counters and flags are public fields shared by these
 * callbacks and reset by the clear methods.
 */
package com.zenrera.hypertension.adconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

/**
 * Loads one splash ad at a time and shows it in a container passed in by the caller. adCount
 * limits how many ads are shown in a row. isRequest allows one retry after a render failure.
 * isShowAd marks an ad that should be shown once the pending load renders.
 */
public class SplashAdManager {
    private static final String TAG = "SplashAdManager";
    private final Context mContext;
    public TTAdNative adNativeLoader;
    /**
     * The rendered ad waiting to be shown; isAdReady reports whether it is set, and it is cleared
     * when the ad shows or a clear method runs.
     */
    public CSJSplashAd mCsjSplashAd;
    public AdSlot adSlot;
    /**
     * Passed to loadSplashAd as the request timeout.
     */
    private static final int AD_TIME_OUT = 3500;
    public int adCount = 0;
    public boolean isRequest = true;
    /**
     * True from a request until its render success, load failure or render failure callback, and
     * blocks a second request meanwhile.
     */
    public boolean isLoading = false;
    public boolean isShowAd = false;
    /**
     * Started from and finished by goToMainActivity.
     */
    private Activity activity;
    private SharedPreferencesManager spm;

    /**
     * Leaves spm, activity, adSlot and adNativeLoader unset, while preloadSplashAd uses the loader
     * and slot and the attribution checks use spm; ShowAdManager always uses the two-argument
     * constructor.
     */
    public SplashAdManager(Context context) {
        mContext = context;
    }

    /**
     * Requests one ad sized to the screen in pixels, with the preload load type and mediation
     * splash request info. createAdNative goes through TTAdSdk.getAdManager, so the SDK must be
     * initialized first, which ShowAdManager does unless TTAdSdk already reports ready.
     */
    public SplashAdManager(Context context, Activity activity) {
        mContext = context;
        this.activity = activity;
        this.spm = new SharedPreferencesManager(mContext);
        adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(ToolUtils.getScreenWidthInPx(context), ToolUtils.getScreenHeightInPx(context))
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.PRELOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载，方便后续为开发者优化相关策略
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(new MediationSplashRequestInfo(
                                "pangle", "YOUR_SPLASH_CODE_ID", "YOUR_PANGLE_APP_ID", "") {
                        })
                        .build())
                .build();
        //创建TTAdNative对象,用于调用广告请求接口
        adNativeLoader = TTAdManagerHolder.get().createAdNative(context);
    }


    //预加载开屏广告；preloadType 为 1 时渲染成功后立即展示
    public void preloadSplashAd(int preloadType, String type, FrameLayout mSplashContainer) {
        // With EXAMINE_STATUS on, users without attribution get no request, and this returns
        // before adCount is raised.
        if (GlobalConstants.EXAMINE_STATUS) {
            if (!spm.getIsAttribution()) {
                return;
            }
        }
        // adCount rises on every call that passes the gate, even when the check below skips the
        // request. Example with type "splash": showSplashAd finds nothing ready and calls here, so
        // adCount is 1; the chained preload from onSplashAdShow makes it 2.
        adCount++;
        // A request starts only when none is pending and no rendered ad is waiting, so at most one
        // ad is held at a time.
        if (!isLoading && mCsjSplashAd == null) {
            Log.i(TAG, "splashAd is start loading or loaded");
            isLoading = true;

            adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    AdEventReporter.reportSplashAdRenderSuccess();
                    // Cleared before the null check so an empty result does not block later
                    // requests.
                    isLoading = false;
                    if (csjSplashAd == null) {
                        Log.i(TAG, "No splash ads returned");
                        return;
                    }
                    mCsjSplashAd = csjSplashAd;
                    Log.i(TAG, "Interstitial splash ad preloaded successfully");
                    // With preloadType 0 and type "splash", the rendered ad stays cached until a
                    // close callback or a showSplashAd call displays it.
                    if (type.equals("splash")) {
                        if (preloadType == 1) {
                            showSplashAdIfReady(type, mSplashContainer);
                        }
                    } else {
                        if (preloadType == 1) {
                            showSplashAdIfReady(type, mSplashContainer);
                        } else {
                            // With preloadType 0, a non-splash ad is shown here only if an earlier
                            // close found no ad ready and set isShowAd.
                            if (isShowAd) {
                                isShowAd = false;
                                showSplashAdIfReady(type, mSplashContainer);
                            }
                        }
                    }
                }

                @Override
                public void onSplashLoadSuccess(CSJSplashAd ad) {
                    AdEventReporter.reportSplashAdLoadSuccess();
                }

                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    AdEventReporter.reportSplashAdLoadFail();
                    isLoading = false;
                    // Only the show-now launch flow leaves for the main screen on a failed load; a
                    // plain preload failure just leaves mCsjSplashAd empty.
                    if (preloadType == 1 && type.equals("splash")) {
                        goToMainActivity();
                    }
                    Log.i(TAG, "Preload SplashLoadFail failed: " + error.getMsg());
                }


                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                    AdEventReporter.reportSplashAdRenderFail();
                    isLoading = false;
                    // Only preloadType 1 retries. The "splash" type retries once and then goes to
                    // the main screen. Other types retry once, and only while adCount is below 2.
                    if (preloadType == 1) {
                        if (type.equals("splash")) {
                            if (isRequest) {
                                isRequest = false;
                                // The retry reenters preloadSplashAd, which raises adCount again;
                                // isLoading was cleared above, so the guard lets the new request
                                // through. isRequest is set back to true nowhere in this class, so
                                // one retry happens per manager.
                                preloadSplashAd(preloadType, type, mSplashContainer);
                            } else {
                                goToMainActivity();
                            }
                        } else {
                            // The triggering call already raised adCount, so a first ad (adCount
                            // 1) may retry while a later one (adCount 2 or more) may not.
                            if (adCount < 2) {
                                if (isRequest) {
                                    isRequest = false;
                                    preloadSplashAd(preloadType, type, mSplashContainer);
                                }
                            }
                        }
                    }
                    Log.i(TAG, "Preload SplashRenderFail failed: " + error.getMsg());
                }

            }, AD_TIME_OUT);
        } else {
            Log.i(TAG, "splashAd is already loading or loaded");
        }
    }

    /**
     * Does nothing under the same attribution gate as preloadSplashAd or when no ad is cached;
     * otherwise it replaces the container's content with the ad's view and attaches the callbacks
     * below.
     */
    public void showSplashAdIfReady(String type, FrameLayout mSplashContainer) {
        if (GlobalConstants.EXAMINE_STATUS) {
            if (!spm.getIsAttribution()) {
                return;
            }
        }
        if (mCsjSplashAd == null) {
            Log.i(TAG, "No SplashAd preloaded ad available");
            return;
        }
        Log.i(TAG, "SplashAd render success. adCount : " + adCount);
        View splashView = mCsjSplashAd.getSplashView();
        // Detached from any previous parent first, since ViewGroup.addView throws when the child
        // already has a parent.
        ToolUtils.removeFromParent(splashView);
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(splashView);
        mCsjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                AdEventReporter.reportSplashAdShow();
                //开屏广告展示后的回调
                Log.i(TAG, "SplashAd shown : adCount : " + adCount);
                // Cleared on show so that isAdReady turns false and the next preload passes the
                // guard in preloadSplashAd.
                mCsjSplashAd = null;
                // Chains one follow-up preload. Example with type "splash": the first ad shows at
                // adCount 1, so a second is preloaded (adCount 2); on close the second is shown if
                // it rendered, and when that one closes nothing is ready, so goToMainActivity
                // runs. Other types keep preloading while adCount is 2 or less.
                if (type.equals("splash")) {
                    if (adCount == 1) {
                        preloadSplashAd(0, type, mSplashContainer);
                    }
                } else {
                    if (adCount <= 2) {
                        preloadSplashAd(0, type, mSplashContainer);
                    }
                }

            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                AdEventReporter.reportSplashAdClick();

                //开屏广告点击后的回调
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                //开屏广告关闭时的回调。返回包含广告信息的回调 ad
                //splash_click_skip, 开屏广告点击跳过
                //splash_click_skip_count_down, 开屏广告倒计时结束关闭
                //splash_clean，其他广告点击跳转之后，再回到开屏的情况
                AdEventReporter.reportSplashAdClose();
                Log.i(TAG, "SplashAd close");
                // Emptied on every close, before the next ad, if any, is added.
                mSplashContainer.removeAllViews();
                if (closeType == 1) {
                    Log.i(TAG, "开屏广告点击跳过 : " + adCount);
                    if (type.equals("splash")) {
                        // In the launch flow a close shows the next cached ad if one rendered,
                        // otherwise it leaves for the main screen.
                        if (isAdReady()) {
                            showSplashAdIfReady(type, mSplashContainer);
                        } else {
                            goToMainActivity();
                        }
                    } else {
                        Log.i(TAG, "SplashAd click over : adCount : " + adCount);
                        // For non-splash types each close raises adCount, so at most one more ad
                        // follows. If none is ready, isShowAd makes the next render show it.
                        if (adCount < 2) {
                            adCount++;
                            if (isAdReady()) {
                                Log.i(TAG, "SplashAd click adCount < 2 ,isAdReady");
                                showSplashAdIfReady(type, mSplashContainer);
                            } else {
                                Log.i(TAG, "SplashAd click adCount < 2 ,preloadSplashAd");
                                isShowAd = true;
                            }
                        }
                    }
                } else if (closeType == 2) {
                    Log.i(TAG, "开屏广告点击倒计时结束 : " + adCount);
                    // Same handling as the skip close above.
                    if (type.equals("splash")) {
                        if (isAdReady()) {
                            showSplashAdIfReady(type, mSplashContainer);
                        } else {
                            goToMainActivity();
                        }
                    } else {
                        Log.i(TAG, "SplashAd countdown over : adCount : " + adCount);

                        if (adCount < 2) {
                            adCount++;
                            if (isAdReady()) {
                                Log.i(TAG, "SplashAd adCount < 2 ,isAdReady");
                                showSplashAdIfReady(type, mSplashContainer);
                            } else {
                                Log.i(TAG, "SplashAd adCount < 2 ,preloadSplashAd");
                                isShowAd = true;
                            }
                        }
                    }
                } else if (closeType == 3) {
                    // Only logs; the container was already emptied, and no next ad or navigation
                    // follows.
                    Log.i(TAG, "点击跳转");
                }
            }
        });
    }

    /**
     * True only between a render success and the next show or clear.
     */
    public boolean isAdReady() {
        return mCsjSplashAd != null;
    }

    /**
     * Sets the flag the render callback checks before showing a non-splash ad preloaded with
     * preloadType 0.
     */
    public void setIsShowAD(boolean isShowAD) {
        this.isShowAd = isShowAD;
    }

    /**
     * Resets the count so the next request counts as the first. isRequest and isShowAd keep their
     * values.
     */
    public void clearAdInfo() {
        mCsjSplashAd = null;
        isLoading = false;
        adCount = 0;
    }

    /**
     * adCount -1 makes the next preloadSplashAd bring it to 0. Traced for type "splash": the show
     * callback then sees 0, not 1, and chains no preload; for other types 0 is at most 2, so it
     * still chains one.
     */
    public void clearAllAdInfo() {
        mCsjSplashAd = null;
        isLoading = false;
        adCount = -1;
    }

    /**
     * Leaves for MainActivity2 only when the "privacy_shown" flag in the "app_prefs" preferences
     * is true; otherwise the current screen stays. Finishing the activity removes it from the back
     * stack, so Back does not return to it.
     */
    private void goToMainActivity() {
        SharedPreferences prefs = mContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean privacyShown = prefs.getBoolean("privacy_shown", false);
        if(privacyShown) {
            Intent intent = new Intent(activity, MainActivity2.class);
            activity.startActivity(intent);
            activity.finish();
        }

    }
}
