/*
 * Static helpers that guard TTAdSdk initialization and start with flags so repeat calls return
 * early, initialize the Baidu ads SDK, and let other threads wait until initialization finishes.
 * init must run before start, which otherwise only logs and returns. doInit sets both sInit and
 * isSdkInitialized; the second is guarded by lock, so waitForSDKInitialization can block on it and
 * be woken by notifyAll. get returns the SDK's manager, which SplashAdManager uses to create its
 * loader.
 */
package com.zenrera.hypertension.adconfig;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */
public class TTAdManagerHolder {


    /**
     * Set after TTAdSdk.init returns, so later init calls only log.
     */
    private static boolean sInit;
    /**
     * Set as soon as start is requested rather than on success; the fail callback clears it, so a
     * later start call tries again.
     */
    private static boolean sStart;
    private static final String TAG = "TTAdManagerHolder";


    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        doInit(context);
    }

    //step1:接入网盟广告sdk的初始化操作，详情见接入文档和穿山甲平台说明
    private static void doInit(Context context) {
        if (sInit) {
            Log.i(TAG, "您已经初始化过了");
            return;
        }
        // Uses buildConfig; the custom privacy controller is attached only by
        // buildConfigForExamine.
        TTAdSdk.init(context, buildConfig(context));
        String sdkVersion = TTAdSdk.getAdManager().getSDKVersion();
        sInit = true;
        // The flag is set and notifyAll called while holding lock, as Object.notifyAll requires;
        // waiters recheck the flag under the same lock, so one that checked just before this block
        // still wakes.
        synchronized (lock) {
            isSdkInitialized = true;
            lock.notifyAll();
        }
        Log.i(TAG, sdkVersion + " 初始化成功");
    }

    /**
     * Returns early before init and after a start that has not failed; the callbacks only log the
     * result, except that fail also clears sStart.
     */
    public static void start(Context context) {
        if (!sInit) {
            Log.i(TAG, "还没初始化SDK，请先进行初始化");
            return;
        }
        if (sStart) {
            return;
        }
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i(TAG, "success: " + TTAdSdk.isSdkReady());
            }

            @Override
            public void fail(int code, String msg) {
                sStart = false;
                Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
            }
        });
        sStart = true;
    }

    /**
     * Read and written under lock by doInit and waitForSDKInitialization, unlike sInit.
     */
    private static boolean isSdkInitialized = false;
    private static final Object lock = new Object();

    /**
     * Blocks the calling thread until doInit has run; the first check skips locking once
     * initialized. An interrupt ends the wait early, after printing the stack trace, even if init
     * has not run. Calling this on the thread that must later call init blocks it forever.
     */
    public static void waitForSDKInitialization() {
        if (!isSdkInitialized) {
            synchronized (lock) {
                try {
                    while (!isSdkInitialized) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //step1:接入网盟广告sdk的初始化操作，详情见接入文档和穿山甲平台说明
    private static TTAdConfig buildConfigForExamine(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID") //穿山甲媒体ID（必填）
                .appName("掌上血压血糖")  //媒体名称（建议填写，会在穿山甲平台更新）
                .debug(false) //调试信息是否打开(true时，Android Studio的Logcat可以看到SDK的日志)
                .useMediation(true)//是否允许SDK接入聚合功能
                .customController(getTTCustomController())//设置隐私合规控制（可选设置）
                .build();
    }

    //step1:接入网盟广告sdk的初始化操作，详情见接入文档和穿山甲平台说明
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID") //穿山甲媒体ID（必填）
                .appName("掌上血压血糖")  //媒体名称（建议填写，会在穿山甲平台更新）
                .debug(false) //调试信息是否打开(true时，Android Studio的Logcat可以看到SDK的日志)
                .useMediation(true)//是否允许SDK接入聚合功能
                .build();
    }


    //获取用户分层，在SDK初始化前进行设置
    private static MediationConfigUserInfoForSegment getUserInfoForSegment() {
        // A new object with the fixed values below is built on each call.
        MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
        userInfo.setUserId("msdk-demo");                         //用户唯一标识 （可选）
        userInfo.setGender("male");                              //male当前用户为男性，female表示当前用户为女性 (可选)
        userInfo.setChannel("msdk-channel");                     //用户渠道，多个渠道间用户区分，没有会填充unknown（可选）
        userInfo.setSubChannel("msdk-sub-channel");              //用户子渠道，多个渠道间用户区分，没有会填充unknown（可选）
        userInfo.setAge(999);                                    //用户年龄（可选）
        userInfo.setUserValueGroup("msdk-demo-user-value-group");//用户价值分层，自定义， 需要和流量方自定义的价值分层一致（可选）
        Map<String, String> userExtra = new HashMap<>();
        userExtra.put("aaaa", "test111");
        userExtra.put("bbbb", "test222");
        userInfo.setCustomInfos(userExtra);
        return userInfo;
    }

    /**
     * Every override returns the superclass default except isCanUseAndroidId, which returns false
     * so the SDK is told not to use the Android ID; the mediation privacy config likewise keeps
     * its defaults.
     */
    private static TTCustomController getTTCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }
        };
    }

    /**
     * Has no flag like init, so each call builds a fresh config and calls init again;
     * ShowAdManager calls it whenever it creates a manager or finds TTAdSdk not ready. Success and
     * failure are only logged.
     */
    public static void initBaiduSDK(Context context) {
        new BDAdConfig.Builder()
                .setAppName("掌上血压血糖") // 应用名称
                .setAppsid("YOUR_BAIDU_APPSID") // 移动联盟给应用分配的媒体ID（必填）
                .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                    @Override
                    public void success() {
                        Log.i("MobadsApplication", "SDK初始化成功");
                    }

                    @Override
                    public void fail() {
                        Log.e("MobadsApplication", "SDK初始化失败");
                    }
                }).setDialogParams(new BDDialogParams.Builder()
                        .setDlDialogType(0)
                        .setDlDialogAnimStyle(0)
                        .build())
                .setWXAppid("YOUR_WECHAT_APPID") // 应用在微信开发平台上注册的appid
                .setDebug(false) // 设置true，发布版本务必保持false
                .putExtraParam("pk_change_rc", "false")
                .putExtraParam("mi_market_rc", "false")
                .build(context).init();
    }


    public static void startActivity(Context context) {

    }
}
