/*
 * Shows full-screen splash ads when the app comes back to the foreground after a pause. There are
 * two entry points. isBackground polls process importance and hands the work to the shared
 * GlobalConstants.splashAdManager. isBackground2 takes an explicit resume or pause state, applies
 * VIP, switch and growing-interval checks saved through SharedPreferencesManager, and then calls
 * loadAd. loadAd fetches an ad through an SDK listener, and showSplashAd puts its view in
 * mSplashContainer and on close may chain one more ad, with adCount, mCsjSplashAd and isAdShow
 * tracking where that one-or-two-ad sequence stands.
 */
package com.zenrera.hypertension.adconfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdSplashData;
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

import java.util.List;

public class BackGroundAdShow {
    private static final String TAG = "BackGroundAdShow";

    /**
     * The context and activity are used for preferences, screen size, the ad loader and building
     * SplashAdManager; mSplashContainer receives the ad views.
     */
    public Context mcontext;
    public Activity mActivity;
    public FrameLayout mSplashContainer;
    /**
     * Holds an ad that has rendered but not yet been shown; onSplashAdShow clears it, and
     * onSplashAdClose shows it if it is still set.
     */
    public CSJSplashAd mCsjSplashAd;
    public TTAdNative adNativeLoader;
    public AdSlot adSlot;
    /**
     * Set by isBackground when the process is seen in the background, and cleared on the next
     * foreground check so that return is handled once.
     */
    public boolean isInBackground = false;
    /**
     * Starts at construction time, so a resume before any pause measures from when this object was
     * built.
     */
    private long LastPausedTime = System.currentTimeMillis();
    /**
     * 20 * 60 * 1000 = 1,200,000 ms; after a longer absence, isBackground reloads instead of
     * showing a cached ad.
     */
    private static final long AD_EXPIRATION_TIME = 20 * 60 * 1000; // 20 mins
    /**
     * Static, so the value written in isBackground is shared by all instances: 5000 ms for
     * attributed users, 30000 ms otherwise.
     */
    private static long SWITCH_BACK_THRESHOLD = 5000;
    /**
     * Counts render callbacks in the current sequence, whether they succeed or fail; 1 means the
     * first ad and 2 the second, and removeSplashAd resets it to 0.
     */
    private int adCount = 0;
    /**
     * True from onSplashAdShow until onSplashAdClose; while it is true, a render failure at count
     * 2 or more leaves adCount unchanged.
     */
    private boolean isAdShow = false;

    private SharedPreferencesManager spm;

    private AdSplashData splashData;
    private AdConfigData2 adConfig;
    /**
     * total_time is the current required gap in seconds between resume ads, splash_gap_time is the
     * step added per show, and splash_time is the cap.
     */
    private int total_time,splash_gap_time,splash_time;


    public BackGroundAdShow(Context mcontext, Activity mActivity, FrameLayout mSplashContainer) {
        this.mcontext = mcontext;
        this.mActivity = mActivity;
        this.mSplashContainer = mSplashContainer;
        // spm must exist before initAdConfig runs, because it reads attribution and the ad config
        // from it.
        spm = new SharedPreferencesManager(mcontext);
        initAdConfig();
    }


    public void initAdConfig()
    {
        if(spm.getIsAttribution())
        {
            // Attributed users get one preloaded splash ad sized to the full screen in pixels,
            // with deep links allowed and a mediation splash request attached.
            adSlot = new AdSlot.Builder()
                    .setCodeId("103485589")    // Pangle Open screen
                    .setImageAcceptedSize(ToolUtils.getScreenWidthInPx(mcontext), ToolUtils.getScreenHeightInPx(mcontext))  //  Width and height use the actual screen size
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .setSupportDeepLink(true)
                    .setMediationAdSlot(new MediationAdSlot.Builder()
                            .setMediationSplashRequestInfo(new MediationSplashRequestInfo("pangle","103485589","5610813",""){})
                            .build())
                    .build();
            Log.i(TAG,"load CSJ_OPENSCREENID");
        }
        else {
            // Builds the same slot settings for users without attribution; the log text tells the
            // two branches apart.
            adSlot = new AdSlot.Builder()
                    .setCodeId("103485589")
                    .setImageAcceptedSize(ToolUtils.getScreenWidthInPx(mcontext), ToolUtils.getScreenHeightInPx(mcontext))  //  Width and height use the actual screen size
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .setSupportDeepLink(true)
                    .setMediationAdSlot(new MediationAdSlot.Builder()
                            .setMediationSplashRequestInfo(new MediationSplashRequestInfo("pangle","103485589","5610813",""){})
                            .build())
                    .build();
            Log.i(TAG,"load CSJ_OPENSCREENID 2");
        }

        // The loader is built after the slot, since loadAd needs both; the "HotOpen" config
        // supplies the switches and event id read by every later step.
        adNativeLoader =  TTAdManagerHolder.get().createAdNative(mcontext);
        adConfig = ToolUtils.getAdConfigForType(spm,"HotOpen");
    }

    public void reloadAdConfig()
    {
        // Clearing and rebuilding re-reads attribution and the HotOpen config from preferences.
        adSlot = null;
        adNativeLoader = null;
        initAdConfig();
    }

    /**
     * Returns true while this app's process is not at foreground importance, and records the pause
     * time. Returns false when the process is in the foreground, when no matching process is
     * found, or when an exception is caught. On the first foreground check after a background one,
     * an absence at least SWITCH_BACK_THRESHOLD long triggers the shared SplashAdManager.
     */
    public boolean isBackground() {
        try {
            ActivityManager am = (ActivityManager) mcontext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                if (runningProcess.processName.equals(mcontext.getPackageName())) {
                    if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // Foreground show ad
                        if (isInBackground) {
                            isInBackground = false;
                            // Example: an attributed user back after 8000 ms passes the 5000 ms
                            // threshold and gets an ad; a non-attributed user needs 30000 ms, so
                            // 8000 ms does nothing.
                            long backTime = System.currentTimeMillis() - LastPausedTime;
                            System.out.println("MainActivity backTime :"+backTime);
                            if(spm.getIsAttribution())
                            {
                                SWITCH_BACK_THRESHOLD = 5000;   //  Attribution 5s
                            }else
                            {
                                SWITCH_BACK_THRESHOLD = 30000;   //  30s
                            }
                            if (backTime >= SWITCH_BACK_THRESHOLD) {
                                System.out.println("MainActivity Foreground App showad");
                                if(GlobalConstants.splashAdManager == null)
                                {
                                    // Created lazily so the shared manager exists before its count
                                    // is reset and an ad is shown or preloaded.
                                    GlobalConstants.splashAdManager = new SplashAdManager(mcontext, mActivity);
                                }
                                // Resets the manager's count so each return starts a new ad
                                // sequence.
                                GlobalConstants.splashAdManager.adCount = 0;

                                // Example: after 1,500,000 ms away, which exceeds 1,200,000, the
                                // cached ad is discarded and a fresh one is preloaded for "main"
                                // instead of shown.
                                if(backTime >= AD_EXPIRATION_TIME)
                                {
                                    //  Over 20 mins , reload
                                    System.out.println("Ad timeout 20mins , reload");
                                    GlobalConstants.splashAdManager.clearAllAdInfo(); // Empty
                                    GlobalConstants.splashAdManager.preloadSplashAd(1, "main", mSplashContainer);

                                }else
                                {
                                    // Under 20 minutes a ready ad is shown at once; otherwise
                                    // state is cleared and a new preload starts.
                                    if(GlobalConstants.splashAdManager.isAdReady())
                                    {
                                        System.out.println("BackGroundAdShow isAdReady");
                                        GlobalConstants.splashAdManager.showSplashAdIfReady("main", mSplashContainer);// show
                                    }
                                    else
                                    {
                                        //  Not ready, reload
                                        System.out.println("BackGroundAdShow is not AdReady");
                                        GlobalConstants.splashAdManager.clearAllAdInfo(); // Empty
                                        GlobalConstants.splashAdManager.preloadSplashAd(1, "main", mSplashContainer);
                                    }
                                }
                            }
                        }
                        return false;
                    } else {
                        System.out.println("MainActivity Background App");
                        // Marking the background state and stamping the time here lets the next
                        // foreground call measure backTime.
                        isInBackground = true;
                        LastPausedTime = System.currentTimeMillis();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * On resume, frequency rules are applied before an ad loads; a pause (any state but 1) only
     * records LastPausedTime. VIP users, and users whose relevant switch is off, return before
     * either branch, so their pause time is not updated.
     */
    public void isBackground2(int state) { // 1  resume    otherwise pause
        System.out.println("isInBackground : "+GlobalConstants.isInBackground);
        if(spm.getUserInfo().isVip())
        {
            return;
        }
        // Attributed users are gated by the master switch, and all others by the non-attribution
        // switch.
        if(spm.getIsAttribution())
        {
            if(!adConfig.isMasterSwitch())
            {
                return;
            }
        }else
        {
            if(!adConfig.isUnAttributionSwitch())
            {
                return;
            }
        }

        if(state == 1)
        {
            GlobalConstants.isInBackground = false;
            long backTime = System.currentTimeMillis() - LastPausedTime;
            System.out.println("MainActivity backTime :"+backTime);
            splashData = spm.getAdSplash();
            total_time = splashData.getTotal_time();
            splash_gap_time = splashData.getSplash_gap_time();
            int splash_add_num = splashData.getSplash_add_num();
            // The cap on the interval: for example, a gap of 30 s and add_num of 4 give 120 s.
            splash_time = splash_gap_time * splash_add_num; // max split_time
            long adDiffTime = total_time * 1000;
            // Time since the last resume ad was allowed, measured from the timestamp saved with
            // the splash data.
            long diffTime = System.currentTimeMillis() - splashData.getTime();

            System.out.println("splash total_time : "+total_time);
            System.out.println("splashad_diff_time : "+adDiffTime);
            System.out.println("splash difftime : "+diffTime);

            // Example: a total_time of 60 needs diffTime of at least 60000 ms. When that passes,
            // 60 < 120 so the next interval becomes 90. From 110 it would become 140, and the
            // following pass clamps it to 120.
            if(diffTime >= adDiffTime)
            {
                System.out.println("MainActivity isAppForeground show AD");
                if(total_time < splash_time)
                {
                    total_time += splash_gap_time;
                }else
                {
                    total_time = splash_time;   //  Count time maximum
                }
                // The new interval and the current time are saved before loading, so the next
                // resume measures from this one even if the load fails.
                splashData.setTotal_time(total_time);
                splashData.setTime(System.currentTimeMillis());
                spm.saveAdSplash(splashData);


                // Guards loadAd, which uses the loader without a null check.
                if(adNativeLoader == null)
                {
                    initAdConfig();
                }

                if(spm.getIsAttribution()){
                    if(adConfig.isMasterSwitch())
                    {
                        // With adShowNum 1, an ad loads only while GlobalConstants.isHotOpenAd is
                        // true, and the flag is consumed here; other values load on every
                        // qualifying resume.
                        if(adConfig.getAdShowNum() == 1)
                        {
                            if(GlobalConstants.isHotOpenAd)
                            {
                                GlobalConstants.isHotOpenAd = false;
                                loadAd(0);
                            }
                        }else
                        {
                            loadAd(0);
                        }
                    }
                }else
                {
                    if(adConfig.isUnAttributionSwitch())
                    {
                        if(adConfig.getAdShowNum() == 1)
                        {
                            if(GlobalConstants.isHotOpenAd)
                            {
                                GlobalConstants.isHotOpenAd = false;
                                loadAd(0);
                            }
                        }else
                        {
                            loadAd(0);
                        }
                    }
                }
            }
        }else
        {
            // On pause only the timestamp is recorded.
            LastPausedTime = System.currentTimeMillis();
        }
    }

    /**
     * True while a rendered ad waits in mCsjSplashAd.
     */
    public boolean isAdReady() {
        if (mCsjSplashAd != null) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isAdInit() {
        if (adNativeLoader != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 0 shows the ad as soon as it renders; type 1 only keeps it in mCsjSplashAd for the
     * close handler. 4000 is passed to the SDK as the load timeout.
     */
    public void loadAd(int type) {
        adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                System.out.println("Background onSplashLoadSuccess");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                System.out.println("Background onSplashLoadFail "+error.getCode()+" , "+error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // Counted before the null check, so a null ad still advances the sequence.
                adCount++;
                if (ad == null) {
                    return;
                }
                mCsjSplashAd = ad;
                if (type == 0) {
                    showSplashAd(mCsjSplashAd);
                }
                System.out.println("Background onSplashRenderSuccess "+adCount);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError csjAdError) {
                adCount++;
                // The first failure (count 1) retries once with loadAd(0), which shows the ad on
                // success even if the failed request was a type-1 preload. From count 2 on, the
                // sequence ends with a reset to 0, unless an ad is on screen, in which case the
                // count is kept for the close handler.
                if (adCount >= 2) {
                    if(isAdShow)
                    {
                        //  an ad is still showing, keep the count
                    }else
                    {
                        adCount = 0;
                    }
                } else {
                    loadAd(0);
                }
                System.out.println("Background onSplashRenderFail "+adCount);
            }
        }, 4000);
    }


    public void showSplashAd(CSJSplashAd ad) {
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                // The ad now showing is no longer cached, so mCsjSplashAd is cleared; a non-null
                // value at close therefore means a newer ad was preloaded.
                isAdShow = true;
                mCsjSplashAd = null;
                // When the first ad appears, its event is reported and the second ad is preloaded
                // with type 1 so it can follow on close.
                if (adCount == 1) {
                    AdEventReporter.reportAdShow(adConfig.getEventId());
                    loadAd(1);

                }
                if (adCount == 2) {
                    // The second ad reports under the same event id with "_2" appended.
                    AdEventReporter.reportAdShow(adConfig.getEventId()+"_2");
                }
                System.out.println("Background onSplashAdShow "+adCount);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                isAdShow = false;
                // At count 2 or more, only an already cached ad may follow, and only if the ad2
                // switch for the user's attribution status is on; otherwise the container is
                // cleared.
                if (adCount >= 2) {
                    if (mCsjSplashAd != null) {
                        if(spm.getIsAttribution()){
                            if(adConfig.isAttributionAd2Status())
                            {
                                showSplashAd(mCsjSplashAd);
                            }else
                            {
                                removeSplashAd();
                            }
                        }else   //Non- attribution
                        {
                            if(adConfig.isUnAttributionAd2Status())
                            {
                                showSplashAd(mCsjSplashAd);
                            }else
                            {
                                removeSplashAd();
                            }
                        }
                    } else {
                        removeSplashAd();
                    }
                } else {
                    // Below count 2, a cached ad is shown if the ad2 switch allows it; with
                    // nothing cached, a new ad is loaded and shown instead.
                    if (mCsjSplashAd != null) {
                        if(spm.getIsAttribution()){
                            if(adConfig.isAttributionAd2Status())
                            {
                                showSplashAd(mCsjSplashAd);
                            }else
                            {
                                removeSplashAd();
                            }
                        }else   //Non- attribution
                        {
                            if(adConfig.isUnAttributionAd2Status())
                            {
                                showSplashAd(mCsjSplashAd);
                            }else
                            {
                                removeSplashAd();
                            }
                        }
                    } else {
                        if(spm.getIsAttribution()){
                            if(adConfig.isAttributionAd2Status())
                            {
                                loadAd(0);
                            }else
                            {
                                removeSplashAd();
                            }
                        }else   //Non- attribution
                        {
                            if(adConfig.isUnAttributionAd2Status())
                            {
                                loadAd(0);
                            }else
                            {
                                removeSplashAd();
                            }
                        }

                    }
                }
                System.out.println("Background onSplashAdClose "+adCount);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
            }
        });

        // The view is detached from any earlier parent before it is added, because an Android view
        // can have only one parent; emptying the container leaves this ad as its only child.
        View splashView = ad.getSplashView();
        ToolUtils.removeFromParent(splashView);
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(splashView);

    }


    /**
     * Ends the sequence: clears the ad view and sets adCount to 0 so the next resume starts again
     * at the first ad.
     */
    private void removeSplashAd()
    {
        mSplashContainer.removeAllViews();
        adCount = 0;
    }
}
