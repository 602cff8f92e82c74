/*
 * Keeps one full-screen video ad from the ad SDK loaded in advance and shows it on request, but
 * only for non-VIP users, and never while GlobalConstants.EXAMINE_STATUS is set for a
 * non-attributed user. The preloadAd overloads request an ad into mPreloadedAd, with isLoading
 * making sure only one request runs at a time. The showAdIfReady overloads attach an interaction
 * listener and show that ad; once it appears they clear the slot, lay the membership overlay from
 * closeAdlayout over it and start the next preload. isShowPreloadAd lets a show request wait for a
 * load: the activity-taking preloadAd overloads show the ad as soon as it arrives. The type-aware
 * show can chain a second ad after the first closes, based on the attribution flags in
 * AdConfigData2.
 */
package com.zenrera.hypertension.adconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.activity.MembershipActivity;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.List;

public class PreloadInterstitialAdManager {
    private static final String TAG = "PreloadInterstitialAd";
    private static final long AD_EXPIRATION_TIME = 1200000;
    /**
     * Shared manager built by the first getInstance call; later calls return it and ignore the
     * Context they pass.
     */
    private static PreloadInterstitialAdManager instance;
    private final Context mContext;
    public TTAdNative mTTAdNative;
    public AdSlot adSlot;
    /**
     * The ready ad. Non-null means loaded and not yet shown, and the preload methods return early
     * while it is set. onAdShow, a failed mediation readiness check or a show exception clears it.
     */
    private TTFullScreenVideoAd mPreloadedAd;
    /**
     * True from the moment a request is sent until onError or onFullScreenVideoAdLoad runs. It
     * keeps a second request from being sent while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Wall-clock milliseconds of the last successful load, set only in the load callbacks.
     */
    private long lastLoadTime = 0;
    /**
     * When true, the next successful load through an activity-taking preloadAd shows the ad at
     * once and resets this flag. The no-argument preloadAd ignores it.
     */
    private boolean isShowPreloadAd = false;
    public View customView;
    /**
     * True from onAdShow until the ad is closed or skipped, while the membership overlay sits over
     * the ad.
     */
    public boolean isShowPay = false;
    /**
     * Activity of the latest show. The listener callbacks fire later and use it for the overlay
     * and for a chained second ad.
     */
    public Activity mActivity;
    /**
     * Overlay dialog built by closeAdlayout. It is replaced on every show and dismissed on close
     * or skip.
     */
    public AlertDialog closeAdDialog;
    private SharedPreferencesManager spm;
    private int pop_time;
    private int pop_gap_time;
    private int total_time;
    private int pop_add_num;

    public static PreloadInterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadInterstitialAdManager(context);
        }
        return instance;
    }


    /**
     * spm is created before initAdConfig runs, because initAdConfig reads the attribution flag
     * from it.
     */
    public PreloadInterstitialAdManager(Context context) {
        this.mContext = context;
        spm = new SharedPreferencesManager(context);
        initAdConfig();
    }

    public PreloadInterstitialAdManager(Context context, String adId) {
        this.mContext = context;
    }

    /**
     * Builds a one-ad preload slot and a new TTAdNative loader from the stored context. spm must
     * already be set.
     */
    public void initAdConfig() {
        if(spm.getIsAttribution()){
            adSlot = new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID")
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
        }else{
            adSlot = new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID")
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
        }
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);

    }

    /**
     * Swaps in a new slot and loader through initAdConfig, which re-reads attribution. An ad
     * already held in mPreloadedAd and the isLoading flag are left as they are.
     */
    public void reloadAdManager() {
        adSlot = null;
        mTTAdNative = null;
        initAdConfig();
    }

    public void preloadAd() {
        // Review mode with a non-attributed user stops the load entirely. The same gate opens
        // every preload and show method.
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if (!spm.getUserInfo().isVip()) {
            // Only one ad is held at a time, so repeated calls while loading or loaded are no-ops.
            if (isLoading || mPreloadedAd != null) {
                Log.i(TAG, "Ad is already loading or loaded");
                return;
            }
            // Set before the asynchronous request so that calls arriving in between return early.
            // Both callbacks clear it.
            isLoading = true;
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // mPreloadedAd stays null, so the next preloadAd or showAdIfReady call sends a
                    // new request.
                    isLoading = false;
                    Log.i(TAG, "Preload failed: " + code + ", " + message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    isLoading = false;
                    // A null result clears loading but stores nothing, which has the same effect
                    // as a failure.
                    if (ttFullScreenVideoAd == null) {
                        Log.i(TAG, "No ads returned");
                        return;
                    }
                    mPreloadedAd = ttFullScreenVideoAd;
                    lastLoadTime = System.currentTimeMillis();
                    Log.i(TAG, "Interstitial ad preloaded successfully");
                }

                // Nothing is done on caching. The ad counts as ready from onFullScreenVideoAdLoad,
                // and the mediation manager's isReady is checked only when it is shown.
                @Override
                public void onFullScreenVideoCached() {
                    
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    
                }

            });
        }

    }

    /**
     * Same load as preloadAd(), plus a deferred show: if setIsShowPreloadAd(true) was called, the
     * ad is shown with this activity and config as soon as it loads. The type-1 close handler uses
     * this when no second ad is ready yet.
     */
    public void preloadAd(Activity activity , AdConfigData2 adConfigData2) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if (!spm.getUserInfo().isVip()) {
            if (isLoading || mPreloadedAd != null) {
                Log.i(TAG, "Ad is already loading or loaded");
                return;
            }
            isLoading = true;
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    isLoading = false;
                    Log.i(TAG, "Preload failed: " + code + ", " + message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    isLoading = false;
                    if (ttFullScreenVideoAd == null) {
                        Log.i(TAG, "No ads returned");
                        return;
                    }
                    mPreloadedAd = ttFullScreenVideoAd;
                    lastLoadTime = System.currentTimeMillis();
                    // The flag is cleared before showing so the deferred show runs once. The
                    // reload started from onAdShow goes through preloadAd(), which never checks
                    // it.
                    if (isShowPreloadAd) {
                        isShowPreloadAd = false;
                        showAdIfReady(activity,  adConfigData2);
                    }
                    Log.i(TAG, "Interstitial ad preloaded successfully");
                }

                @Override
                public void onFullScreenVideoCached() {
                    
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    
                }

            });
        }

    }

    /**
     * Like the two-argument variant, but it forwards id as the type for the three-argument show.
     * An id of 1 therefore turns on second-ad chaining again.
     */
    public void preloadAd(Activity activity, int id, AdConfigData2 adConfigData2) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if (!spm.getUserInfo().isVip()) {
            if (isLoading || mPreloadedAd != null) {
                Log.i(TAG, "Ad is already loading or loaded");
                return;
            }
            isLoading = true;
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    isLoading = false;
                    Log.i(TAG, "Preload failed: " + code + ", " + message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    isLoading = false;
                    if (ttFullScreenVideoAd == null) {
                        Log.i(TAG, "No ads returned");
                        return;
                    }
                    mPreloadedAd = ttFullScreenVideoAd;
                    lastLoadTime = System.currentTimeMillis();
                    if (isShowPreloadAd) {
                        isShowPreloadAd = false;
                        showAdIfReady(activity, id, adConfigData2);
                    }
                    Log.i(TAG, "Interstitial ad preloaded successfully");
                }

                @Override
                public void onFullScreenVideoCached() {
                    
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    
                }

            });
        }

    }


    /**
     * Shows the held ad without chaining. If none is held, it starts a load and returns, and the
     * request is dropped rather than queued.
     */
    public void showAdIfReady(Activity activity, AdConfigData2 adConfigData2) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if (!spm.getUserInfo().isVip()) {
            if (mPreloadedAd == null) {
                Log.i(TAG, "No preloaded ad available");
                preloadAd();
                return;
            }
            Log.i(TAG, "Ad render success");
            // Stored in the field because the listener callbacks run later and need the same
            // activity.
            mActivity = activity;

            try {
                // Each show sets a new listener on the ad about to be shown.
                mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if(adConfigData2 != null){
                            // This overload reports the event id with a "_2" suffix, while the
                            // three-argument one reports it bare. For example, id "home" is
                            // reported as "home_2".
                            AdEventReporter.reportAdShow(adConfigData2.getEventId() + "_2");
                        }
                        // The slot is cleared first so the same ad cannot be shown twice and the
                        // preloadAd call below is not blocked by a held ad.
                        mPreloadedAd = null;
                        isShowPay = true;
                        // Puts the non-modal membership overlay above the ad now on screen.
                        closeAdlayout(mActivity);

                        preloadAd();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "Ad onAdClose");
                        // Closing and skipping both clear isShowPay and dismiss the overlay.
                        // Dismiss errors are caught so the callback finishes.
                        isShowPay = false;
                        try {
                            if(closeAdDialog != null){
                                closeAdDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "Ad VideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Ad onSkippedVideo");
                        isShowPay = false;
                        try {
                            if(closeAdDialog != null) {
                                closeAdDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Log.i(TAG, "preloadad showFullScreenVideoAd");

                // If mediation reports not ready, the ad is discarded without starting a load. The
                // next showAdIfReady sees null and triggers preloadAd.
                if (mPreloadedAd.getMediationManager().isReady()) {
                    mPreloadedAd.showFullScreenVideoAd(mActivity);
                } else {
                    mPreloadedAd = null;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                Log.i(TAG, "preloadad show error , reload");
                // Resets both loading state and the held ad so the next preloadAd can send a fresh
                // request.
                isLoading = false;
                mPreloadedAd = null;

            }

        }
    }

    /**
     * Same show flow as the two-argument variant. When type is 1, closing the ad can lead straight
     * into a second ad.
     */
    public void showAdIfReady(Activity activity, int type, AdConfigData2 adConfigData2) {
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) {
            return;
        }
        if (!spm.getUserInfo().isVip()) {
            if (mPreloadedAd == null) {
                Log.i(TAG, "No preloaded ad available 1");
                preloadAd();
                return;
            }
            Log.i(TAG, "Ad render success 1");
            mActivity = activity;

            try {
                mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (adConfigData2 != null) {
                            AdEventReporter.reportAdShow(adConfigData2.getEventId());
                        }
                        mPreloadedAd = null;
                        isShowPay = true;
                        closeAdlayout(mActivity);

                        preloadAd();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "Ad onAdClose 1");
                        isShowPay = false;
                        try {
                            if (closeAdDialog != null) {
                                closeAdDialog.dismiss();
                            }
                            // Example: type 1, attributed user, and isAttributionAd2Status true.
                            // If onAdShow's reload has already stored an ad, it is shown through
                            // the two-argument overload, which stops the chain. Otherwise a new
                            // load is requested that shows on arrival.
                            if (type == 1) {
                                if(spm.getIsAttribution()){
                                    if (adConfigData2.isAttributionAd2Status()) {
                                        if (isAdReady()) {
                                            System.out.println("Ad shown Attribution second AD is ready");
                                            showAdIfReady(mActivity, adConfigData2);
                                        } else {
                                            System.out.println("Ad shown Attribution second AD is not ready");
                                            // Clearing isLoading lets preloadAd send its request
                                            // even while the reload started in onAdShow is still
                                            // pending.
                                            isLoading = false;
                                            mPreloadedAd = null;
                                            setIsShowPreloadAd(true);
                                            preloadAd(mActivity, adConfigData2);
                                        }
                                    }
                                }else{
                                    // Non-attributed users take the same path, gated by
                                    // isUnAttributionAd2Status instead.
                                    if (adConfigData2.isUnAttributionAd2Status()) {
                                        if (isAdReady()) {
                                            System.out.println("UnAttribution second AD is ready");
                                            showAdIfReady(mActivity, adConfigData2);
                                        } else {
                                            System.out.println("UnAttribution second AD is not ready");
                                            isLoading = false;
                                            mPreloadedAd = null;
                                            setIsShowPreloadAd(true);
                                            preloadAd(mActivity, adConfigData2);
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "Ad VideoComplete 1");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Ad onSkippedVideo 1");
                        isShowPay = false;
                        try {
                            if (closeAdDialog != null) {
                                closeAdDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Log.i(TAG, "preloadad showFullScreenVideoAd 1");

                // Same readiness check as the two-argument show. Not ready drops the ad without
                // reloading.
                if (mPreloadedAd.getMediationManager().isReady()) {
                    mPreloadedAd.showFullScreenVideoAd(mActivity);
                } else {
                    mPreloadedAd = null;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                Log.i(TAG, "preloadad show error , reload 1");
                isLoading = false;
                mPreloadedAd = null;

            }

        }
    }


    /**
     * Checks only that an ad is held, not mediation readiness or how long ago it loaded.
     */
    public boolean isAdReady() {
        return mPreloadedAd != null;
    }
    public void setIsShowPreloadAd(boolean showPreloadAd) {
        isShowPreloadAd = showPreloadAd;
    }

    /**
     * Lets callers clear a stuck loading flag so the next preloadAd can send a request.
     */
    public void setIsLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean getIsLoading() {
        return isLoading;
    }


    /**
     * Logs bidding details for the currently held ad and does nothing when no ad is held. The
     * sections cover all bids, the best bid, the cache list and the bid chosen for display.
     */
    public void printShowInfo() {
        if (mPreloadedAd == null) {
            return;
        }
        MediationBaseManager baseManager = mPreloadedAd.getMediationManager();
        if (baseManager != null) {
            // 1. 多个竞价广告信息
            List<MediationAdEcpmInfo> multiBiddingEcpmList = baseManager.getMultiBiddingEcpm();
            // A null list is logged as size 0 and then skipped.
            Log.i(TAG, "multiBiddingEcpmList size : " + (multiBiddingEcpmList == null ? 0 : multiBiddingEcpmList.size()));
            if (multiBiddingEcpmList != null) {
                int multiBiddingIndex = 0;
                for (MediationAdEcpmInfo ecpmInfo : multiBiddingEcpmList) {
                    logEcpmInfo(ecpmInfo, "multiBiddingEcpm " + multiBiddingIndex++);
                }
            }

            // 2. 最优广告信息
            MediationAdEcpmInfo bestEcpm = baseManager.getBestEcpm();
            if (bestEcpm != null) {
                logEcpmInfo(bestEcpm, "bestEcpm");
            }

            // 3. 缓存广告列表信息
            List<MediationAdEcpmInfo> cacheEcpmList = baseManager.getCacheList();
            Log.i(TAG, "cacheEcpmList size : " + (cacheEcpmList == null ? 0 : cacheEcpmList.size()));
            if (cacheEcpmList != null) {
                int cacheIndex = 0;
                for (MediationAdEcpmInfo ecpmInfo : cacheEcpmList) {
                    logEcpmInfo(ecpmInfo, "cacheEcpm " + cacheIndex++);
                }
            }

            // 4. 用于展示的广告信息
            MediationAdEcpmInfo showEcpm = baseManager.getShowEcpm();
            if (showEcpm != null) {
                logEcpmInfo(showEcpm, "showEcpm");
            }
        }
    }

    /**
     * Writes one multi-line log entry per record. The caller must pass a non-null ecpmInfo.
     */
    public void logEcpmInfo(MediationAdEcpmInfo ecpmInfo, String tag) {
        Log.i(TAG, tag + " - EcpmInfo: \n"
                + "SdkName: " + ecpmInfo.getSdkName() + ",\n"
                + "CustomSdkName: " + ecpmInfo.getCustomSdkName() + ",\n"
                + "SlotId: " + ecpmInfo.getSlotId() + ",\n"
                + "Ecpm: " + ecpmInfo.getEcpm() + ",\n"
                + "ReqBiddingType: " + ecpmInfo.getReqBiddingType() + ",\n"
                + "ErrorMsg: " + ecpmInfo.getErrorMsg() + ",\n"
                + "RequestId: " + ecpmInfo.getRequestId() + ",\n"
                + "RitType: " + ecpmInfo.getRitType() + ",\n"
                + "AbTestId: " + ecpmInfo.getAbTestId() + ",\n"
                + "ScenarioId: " + ecpmInfo.getScenarioId() + ",\n"
                + "SegmentId: " + ecpmInfo.getSegmentId() + ",\n"
                + "Channel: " + ecpmInfo.getChannel() + ",\n"
                + "SubChannel: " + ecpmInfo.getSubChannel() + ",\n"
                + "customData: " + ecpmInfo.getCustomData());
    }

    /**
     * Builds a new overlay dialog on each call, dismissing the previous one first, so the field
     * holds at most one.
     */
    public void closeAdlayout( final Activity activity) {
        try {
            if (closeAdDialog != null) {
                closeAdDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
            LayoutInflater inflater = activity.getLayoutInflater();
            View customView = inflater.inflate(R.layout.custom_fullscreen_video_layout, null);
            builder.setView(customView);
            closeAdDialog = builder.create();
            // Cannot be cancelled by back or an outside touch. Only the ad's close and skip
            // callbacks dismiss it.
            closeAdDialog.setCancelable(false);
            // 获取按钮并设置点击事件
            Button closeButton = customView.findViewById(R.id.bt_close);
            // The button opens the membership screen and leaves the dialog showing.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 进入会员页面
                    Intent intent = new Intent(activity, MembershipActivity.class);
                    activity.startActivity(intent);
                }
            });
            // The overlay window type is used only when overlay permission is granted. It lets the
            // dialog sit above other windows; otherwise it stays an ordinary window of the
            // activity.
            if (Settings.canDrawOverlays(mContext)) {
                closeAdDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            closeAdDialog.show();
            Log.i(TAG, "Ad dialog show");

            // 设置对话框的位置在屏幕上方
            Window dialogWindow = closeAdDialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.gravity = Gravity.TOP;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                int offsetInDp = 30; // 向下偏移的 dp 值
                // Converts 30 dp to pixels for the current display. For example, density 3.0 gives
                // 90 px below the top edge.
                int offsetInPixels = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        offsetInDp,
                        activity.getResources().getDisplayMetrics()
                );
                params.y = offsetInPixels; // 设置顶部的偏移量
                dialogWindow.setAttributes(params);
                // NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, so
                // the ad stays usable. Each setFlags call changes only its own masked bit, so both
                // flags remain set.
                dialogWindow.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                );

                // 设置窗口的焦点属性为不可获取焦点
                dialogWindow.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                );


            }

        } catch (Exception exception) {
            // Overlay failures are logged and swallowed so the ad show continues without it.
            exception.printStackTrace();
        }

    }



}
