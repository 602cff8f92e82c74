package com.zenrera.hypertension.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adconfig.AdEventReporter;
import com.zenrera.hypertension.adconfig.TTAdManagerHolder;
import com.zenrera.hypertension.entity.AdConfigData;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.entity.AdSplashData;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.utils.ApiManager;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.NetworkUtils;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.bytedance.applog.attribution.AttributionHelper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private FrameLayout mSplashContainer;
    private CSJSplashAd mCsjSplashAd;
    private TTAdNative adNativeLoader;
    private boolean isAttribution;
    private boolean isPrivacy;
    public String androidId="", oaid="", imei="", channel="", ip="", version="", bd_did = "";
    private Handler mHandler = new Handler();
    private int count = 0;
    private boolean isResultSatisfied = false;
    private boolean isComplete = false;
    private List<AdConfigData2> listAdConfig;
    private SharedPreferencesManager spm;
    private AdSlot adSlot = null;
    private int adCount=0;
    private AdConfigData2 adConfig;
    private boolean isAdShow=false;
    /**
     * Poll spacing: runs before CHANGE_COUNT use SHORT_DELAY, later runs use LONG_DELAY, all in
     * milliseconds.
     */
    private static final long SHORT_DELAY = 1000;
    private static final long LONG_DELAY = 4000;
    private static final int CHANGE_COUNT = 5;
    private boolean isGoPay = false;
    private int REQUEST_CODE = 1;
    /**
     * This is the attribution poll limit. It defaults to 5 and is replaced by the server's
     * ad_request_num once the ad config loads.
     */
    private int ad_request_num = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the first layout is already drawn under the hidden
        // navigation bar.
        hideBottomUIMenu();
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.fl_container);
        spm = new SharedPreferencesManager(this);
        // 检查用户是否已同意隐私政策
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        isPrivacy = prefs.getBoolean("privacy_shown", false);
        if (isPrivacy) {
            loadInitSDK(); // 用户已同意，直接初始化 SDK
        } else {
            showPrivacyPolicyDialog(); // 显示隐私政策对话框
        }
    }

    private void loadInitSDK(){
        loadVersionInfo();
    }

   private void auditMode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.getPublicIP(new NetworkUtils.IPCallback() {
                    @Override
                    public void onSuccess(String ip) {
                        setIp(ip);
                        updateDeviceIp(ip);

                    }
                    @Override
                    public void onFailure(String error) {

                    }
                });
            }
        }).start();
    }
    public void setIp(String ip){
        this.ip = ip;
    }
    private void updateDeviceIp(String ip){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(null,"/publicService/blackList/updateDeviceIp", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
            }
            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }
    private void nonAuditMode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.getPublicIP(new NetworkUtils.IPCallback() {
                    @Override
                    public void onSuccess(String ip) {
                        setIp(ip);
                        getDeviceIpStatus(ip);
                    }
                    @Override
                    public void onFailure(String error) {

                    }
                });
            }
        }).start();
    }
    /**
     * The reply can set EXAMINE_STATUS after routing has already happened. It then only affects
     * code that reads the flag later.
     */
    private void getDeviceIpStatus(String ip){
        Map<String, Object> params = new HashMap<>();
        params.put("androidId", androidId);
        params.put("ip", ip);
        ApiManager.makeApiCall(null,"/publicService/blackList/getDeviceIpStatus", "GET",params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try{
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String type = jsonObject.getJSONObject("data").getString("type");
                    if (type.equals("0")){ GlobalConstants.EXAMINE_STATUS=false; }
                    else{ GlobalConstants.EXAMINE_STATUS=true; }
                }catch (Exception e){ e.printStackTrace(); }
            }
            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }
    /**
     * This is the head of the startup chain. It runs version status, then analytics and config
     * loads, then the ad SDK, then tourist login, then user data, then the choice between the
     * splash ad and the main screen. androidId is read first because every later request sends it.
     */
    private void loadVersionInfo(){
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("channel", ToolUtils.getChannel(this));
            jsonObject.put("version", ToolUtils.getVersionName(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(null,"/zshealth/versionInfo/getVersionStatus", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try{
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String type = jsonObject.getJSONObject("data").getString("type");
                    initUMeng();
                    // A "type" of "0" clears EXAMINE_STATUS; any other value sets it. A missing
                    // field or a non-JSON body throws before this line, and the chain then stops
                    // here with the activity left open.
                    if (type.equals("0")){ GlobalConstants.EXAMINE_STATUS=false; nonAuditMode(); }
                    else{ GlobalConstants.EXAMINE_STATUS=true; auditMode(); }
                    // The ad SDK is started after the flag is set. Tourist login, which runs after
                    // it, reads EXAMINE_STATUS.
                    initAdSdk();
                }catch (Exception e){ e.printStackTrace(); }
            }
            // On network failure only a toast is shown. Nothing further is started, so the splash
            // stays on screen.
            @Override
            public void onFailure(Throwable throwable) {
                ToolUtils.showTipInCenter(getApplicationContext(),"数据加载失败，请检查是否连接网络！",Toast.LENGTH_LONG);
            }
        });
    }
    private void initAdSdk(){
        TTAdManagerHolder.init(this);
        if(TTAdSdk.isSdkReady()){
            System.out.println("AdSdk is ready");
            touristLogin();
        }else {
            // Login continues on both success and failure, so an ad SDK failure never blocks
            // startup. initSplashAd checks readiness again later.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    touristLogin();
                }

                @Override
                public void fail(int code, String msg) {
                    touristLogin();
                }
            });
        }
    }
    private void initUMeng(){
        // This runs only after privacy consent: loadInitSDK is reached either from the stored flag
        // or from the agree button. That is why the policy grant is submitted as true here.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, ToolUtils.getUmengAppKey(this), ToolUtils.getUmengChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Both config loads run in parallel with the rest of startup, and nothing waits for them.
        loadAdConfig();
        loadAdConfig2();
    }
    private void loadAdConfig() {
        Map<String, Object> params = new HashMap<>();
        ApiManager.makeApiCall(spm.getStringToken(),"/zshealth/adConfig/getAdConfig", "GET",params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try{
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The server sends numbers as strings. One missing or non-numeric field aborts
                    // the whole save. ad_request_num keeps its previous value if parsing fails
                    // before it is reached.
                    int splashGapTime = Integer.parseInt(data.getString("splash_gap_time"));
                    int splashAddNum = Integer.parseInt(data.getString("splash_add_num"));
                    int popGapTime = Integer.parseInt(data.getString("pop_gap_time"));
                    int popAddNum = Integer.parseInt(data.getString("pop_add_num"));
                    int quickStart = Integer.parseInt(data.getString("quick_start"));
                    ad_request_num = Integer.parseInt(data.getString("ad_request_num"));

                    AdConfigData adConfig = new AdConfigData();
                    adConfig.setSplash_gap_time(splashGapTime);
                    adConfig.setSplash_add_num(splashAddNum);
                    adConfig.setPop_gap_time(popGapTime);
                    adConfig.setPop_add_num(popAddNum);
                    adConfig.setQuick_start(quickStart);
                    adConfig.setAd_request_num(ad_request_num);
                    spm.saveAdConfig(adConfig);

                    AdSplashData adSplashData = new AdSplashData();
                    adSplashData.setSplash_gap_time(splashGapTime);
                    adSplashData.setSplash_add_num(splashAddNum);
                    // Each counter starts with its total time equal to its gap time and a
                    // timestamp of now.
                    adSplashData.setTotal_time(splashGapTime);
                    adSplashData.setTime(System.currentTimeMillis());
                    spm.saveAdSplash(adSplashData);

                    AdPopData adPopData = new AdPopData();
                    adPopData.setPop_gap_time(popGapTime);
                    adPopData.setPop_add_num(popAddNum);
                    adPopData.setTotal_time(popGapTime);
                    adPopData.setTime(System.currentTimeMillis());
                    spm.saveAdPop(adPopData);
                }catch (Exception e){ e.printStackTrace(); }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }
    private void loadAdConfig2(){
        Map<String, Object> params = new HashMap<>();
        ApiManager.makeApiCall(null,"/zshealth/adConfig/getAdManage", "GET",params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try{
                    // The list is rebuilt on every reply. Entries that fail to parse are skipped
                    // one by one, and the rest are still saved, even if the list ends up empty.
                    listAdConfig = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject data = jsonArray.getJSONObject(i);
                            String adType = data.getString("adType");
                            int adShowNum = Integer.parseInt(data.getString("adShowNum"));
                            String eventId = data.getString("eventId");
                            // Boolean.parseBoolean returns true only for "true", ignoring case.
                            // Any other string, including "1", becomes false.
                            boolean masterSwitch = Boolean.parseBoolean(data.getString("masterSwitch"));
                            boolean unAttributionSwitch = Boolean.parseBoolean(data.getString("unAttributionSwitch"));
                            boolean attributionAd1Status = Boolean.parseBoolean(data.getString("attributionAd1Status"));
                            boolean attributionAd2Status = Boolean.parseBoolean(data.getString("attributionAd2Status"));
                            boolean unAttributionAd1Status = Boolean.parseBoolean(data.getString("unAttributionAd1Status"));
                            boolean unAttributionAd2Status = Boolean.parseBoolean(data.getString("unAttributionAd2Status"));
                            AdConfigData2 adConfigData2 = new AdConfigData2();
                            adConfigData2.setAdType(adType);
                            adConfigData2.setAdShowNum(adShowNum);
                            adConfigData2.setEventId(eventId);
                            adConfigData2.setMasterSwitch(masterSwitch);
                            adConfigData2.setUnAttributionSwitch(unAttributionSwitch);
                            adConfigData2.setAttributionAd1Status(attributionAd1Status);
                            adConfigData2.setAttributionAd2Status(attributionAd2Status);
                            adConfigData2.setUnAttributionAd1Status(unAttributionAd1Status);
                            adConfigData2.setUnAttributionAd2Status(unAttributionAd2Status);
                            listAdConfig.add(adConfigData2);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    spm.saveAdConfigDataList(listAdConfig);
                }catch (Exception e){ e.printStackTrace(); }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    private void initAdSpark(Activity context){
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", ToolUtils.getChannel(this));
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        config.setLogEnable(false);
        AppLog.setALinkListener(new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> data, Exception exception) {
            }
            @Override
            public void onAttributionData(Map<String, String> data, Exception exception) {}
            @Override
            public void onAttributionFailedCallback(Exception e) {}
        });
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onRemoteIdGet(boolean success, String ssid, String install_id, String new_user, String device_id, String user_unique_id, String openudid) {
                bd_did = AppLog.getDid();
                Log.i("AppLog", "onRemoteIdGet bd_did : " + bd_did + " isPrivacy : "+ isPrivacy);
                // First-launch users (isPrivacy false) start polling when the remote id arrives.
                // Returning users start when ids are loaded. In both cases polling only starts
                // when no true attribution result is stored yet.
                if (!isPrivacy && !spm.getIsAttribution() && !isAttributionChannel()){
                    startLoadIsAttribution();
                }
            }
            @Override
            public void onIdLoaded(String did, String initRegion, String ssid) {
                bd_did = did;
                Log.i("AppLog", "onIdLoaded bd_did : " + bd_did + " isPrivacy : " + isPrivacy + " getIsAttribution : " + spm.getIsAttribution());
                if(isPrivacy && !spm.getIsAttribution() && !isAttributionChannel()){
                    startLoadIsAttribution();
                }
            }
            @Override
            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {
                Log.i("---测试---返回全部进组信息", "" + jsonObject.toString());
            }
            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) { }
            @Override
            public void onAbVidsChange(String s, String s1) { }
        });
        config.setAutoStart(true);
        config.setAutoTrackEnabled(false);
        config.enableDeferredALink();
        BDConvertConfig bdConvertConfig=new BDConvertConfig();
        bdConvertConfig.setAutoSendLaunchEvent(true);
        bdConvertConfig.setPlaySessionEnable(true);
        BDConvert.INSTANCE.init(this,bdConvertConfig, context);
        AttributionHelper.INSTANCE.init();
        AppLog.init(this, config, context);
        AppLog.setHeaderInfo("csj_attribution", 1);
    }

    private void touristLogin() {
        version=getVersionName(this);
        channel=ToolUtils.getChannel(this);
        registerTourist();
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned when the package's own info cannot be read.
        return "Unknown";
    }
    private boolean isAttributionChannel() {
        return false;
    }
    public void registerTourist() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("bdDid", bd_did);
            // ip is filled by a separate background request, so it may still be empty when this is
            // sent.
            jsonObject.put("channel", channel);
            jsonObject.put("imei", imei);
            jsonObject.put("ip", ip);
            jsonObject.put("oaid", oaid);
            jsonObject.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(null,"/zshealth/mine/login/tourist", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Log.d("API", "Success: " + responseBody);
                try{
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String token=data.getString("token");
                    try{
                        // A missing or non-boolean isAttribution field is treated as not
                        // attributed.
                        isAttribution=data.getBoolean("isAttribution");
                    }catch (Exception e){
                        e.printStackTrace();
                        isAttribution=false;
                    }
                    if (isAttributionChannel()){
                        isAttribution = true;
                    }
                    spm.saveStringToken(token);
                    spm.saveIsAttribution(isAttribution);
                    Log.i("AppLog","registerTourist IsAttribution : " + spm.getIsAttribution());
                    // The attribution SDK is only initialised when EXAMINE_STATUS is clear, and
                    // only once per process.
                    if(!GlobalConstants.EXAMINE_STATUS && !AppLog.hasStarted()){
                        initAdSpark(SplashActivity.this);
                    }
                    loadMineData(token);
                }catch (Exception e){ e.printStackTrace(); }
            }
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
                ToolUtils.showTipInCenter(getApplicationContext(),"数据加载失败，请检查是否连接网络！",Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * This polls the attribution result. It runs once at once, then re-posts itself. Runs are 1 s
     * apart until count reaches CHANGE_COUNT, then 4 s apart, for ad_request_num runs in all. With
     * the default of 5, it runs at about 0, 1, 2, 3 and 4 s. With 8, it runs at 0, 1, 2, 3, 4, 8,
     * 12 and 16 s. It stops early once a true result has been saved.
     */
    private void startLoadIsAttribution() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("AppLog","AppLog mRunnable : count " + count);
                bd_did = AppLog.getDid();
                Log.i("AppLog","bd_did : " + bd_did + "   isPrivacy : " + isPrivacy);
                // A request is only sent once the SDK has a device id and no true result is
                // stored. The reply arrives asynchronously, so the check below sees results from
                // earlier runs.
                if (!(bd_did == null || bd_did.isEmpty()) && !spm.getIsAttribution()) {
                    loadIsAttribution();
                }
                if (spm.getIsAttribution()) {
                    isResultSatisfied = true;
                }
                count++;
                // count is a field and is never reset, so a second call to this method continues
                // from the count already reached.
                if (!(count < ad_request_num) || isResultSatisfied) {
                    Log.i("AppLog","AppLog mRunnable over");
                    mHandler.removeCallbacks(this);
                    isComplete = true;
                    // This flag is raised whether or not attribution was found. It only marks that
                    // polling has ended.
                    GlobalConstants.isReloadAdConfig=true;
                } else {
                    long delay = (count < CHANGE_COUNT) ? SHORT_DELAY : LONG_DELAY;
                    if (count < ad_request_num) {
                        mHandler.postDelayed(this, delay);
                    }
                }
            }
        });
    }
    private void reloadAdManager(){
        GlobalConstants.preloadAdManager.reloadAdManager();
    }
    private void loadIsAttribution() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bdDid", bd_did);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(spm.getStringToken(),"/zshealth/mine/isAttribution", "POST",null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Log.d("API", "Success: " + responseBody);
                try{
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject data = jsonObject.getJSONObject("data");
                    isAttribution=data.getBoolean("isAttribution");
                    spm.saveIsAttribution(isAttribution);
                }catch (Exception e){ e.printStackTrace(); }
            }
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });

    }
    private void loadMineData(String token){
        Map<String, Object> params = new HashMap<>();
        ApiManager.makeApiCall(token,"/zshealth/mine/mine", "GET",params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try{
                    UserData userData=new UserData();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String userId=data.getString("userId");
                    String nickname=data.getString("nickname");
                    String avatar=data.getString("avatar");
                    String mobile=data.getString("mobile");
                    String wechat=data.getString("wechat");
                    String vipDeadline=data.getString("vipDeadline");
                    userData.setId(userId);
                    userData.setNickname(nickname);
                    userData.setAvatar(avatar);
                    userData.setMobile(mobile);
                    userData.setWechat(wechat);
                    userData.setVipDeadline(vipDeadline);
                    userData.setVip(data.getBoolean("isVip"));
                    spm.saveUserInfo(userData);
                    // Routing rules: VIP users always go to the main screen. When EXAMINE_STATUS
                    // is set, users without a stored attribution do too. Otherwise, on the launch
                    // where the privacy dialog was just accepted (isPrivacy still false),
                    // quick_start 0 skips the ad. Every other non-VIP case tries the splash ad.
                    if (GlobalConstants.EXAMINE_STATUS){
                        if (!spm.getIsAttribution()) {
                            goToMainActivity();
                        }else {
                            if (!spm.getUserInfo().isVip()) {
                                if (!isPrivacy) {
                                    // quick_start is read from the saved ad config. That config
                                    // may come from this launch's loadAdConfig or from an earlier
                                    // one, depending on which reply arrived first.
                                    if (spm.getAdConfig().getQuick_start() == 0) {
                                        goToMainActivity();
                                    } else {
                                        loadSplashAd();
                                    }
                                } else {
                                    loadSplashAd();
                                }
                            }else {
                                goToMainActivity();
                            }
                        }
                    }else {
                        if (spm.getUserInfo().isVip()) {
                            goToMainActivity();
                        } else {
                            if (!isPrivacy) {
                                if (spm.getAdConfig().getQuick_start() == 0) {
                                    goToMainActivity();
                                } else {
                                    loadSplashAd();
                                }
                            } else {
                                loadSplashAd();
                            }
                        }
                    }
                }catch (Exception e){ e.printStackTrace(); }
            }
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    /**
     * This runnable stops after ad_request_num runs, or once isAttribution is true. Runs up to
     * count 4 are 1 s apart, later ones 4 s, and it reloads the ad manager when done.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("mRunnable : count " + count);
            loadIsAttribution();
            if (isAttribution){
                isResultSatisfied=true;
            }
            count++;
            if (count < ad_request_num && ! isResultSatisfied) {
                if (count > 4) {
                    mHandler.postDelayed(this, LONG_DELAY);
                }else {
                    mHandler.postDelayed(this, SHORT_DELAY);
                }
            }else {
                System.out.println("mRunnable over");
                mHandler.removeCallbacks(this);
                isComplete = true;
                GlobalConstants.isReloadAdConfig=true;
                reloadAdManager();
            }
        }
    };

    private void showPrivacyPolicyDialog() {
        // 使用自定义样式构建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.RoundedAlertDialog);
        // 加载自定义布局
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Not cancelable, so the only ways out are the two buttons.
        dialog.setCancelable(false); // 禁用返回键和触摸外部关闭对话框

        Button agreeButton = view.findViewById(R.id.agreeButton);
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        initializeClickableSpans(view.findViewById(R.id.txtContent)); // 初始化可点击文本

        // The SDK chain starts before the flag is saved. isPrivacy is only read in onCreate, so it
        // stays false for the rest of this session, and that is what selects the first-launch
        // branches.
        agreeButton.setOnClickListener(v -> {
            loadInitSDK(); // 用户同意后启动 SDK
            isGoPay = true;
            SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
            prefs.edit().putBoolean("privacy_shown", true).apply(); // 保存状态
            dialog.dismiss();

        });

        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            // Refusing closes the whole task. No SDK has been started at this point.
            finishAndRemoveTask();
        });

        dialog.show();

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 设置窗口宽度为屏幕宽度的 85%
        Window window = dialog.getWindow();
        if (window != null) {
            // With an 85% width, a 1080 px wide screen gives a dialog 918 px wide. The height
            // follows the content.
            window.setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }
    private void initializeClickableSpans(TextView txtContent) {
        String fullText = txtContent.getText().toString();
        SpannableString spannableString = new SpannableString(fullText);

        String linkColor = "#6F7DEC";
        makeTextClickable(spannableString, "用户协议", Color.parseColor(linkColor));
        makeTextClickable(spannableString, "隐私政策", Color.parseColor(linkColor));

        txtContent.setText(spannableString);
        // A ClickableSpan only receives taps when a LinkMovementMethod is set. The transparent
        // highlight stops the tapped link from being tinted.
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        txtContent.setHighlightColor(Color.TRANSPARENT);
    }
    private void makeTextClickable(SpannableString spannableString, String clickableText, int color) {
        // Only the first occurrence of the text is made clickable. If the text is absent, no span
        // is added.
        int startIndex = spannableString.toString().indexOf(clickableText);
        int endIndex = startIndex + clickableText.length();

        if (startIndex == -1) return;

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (clickableText.equals("用户协议")){
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://docs.example/prod/user_agreement.html");
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://docs.example/prod/privacy.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        // The splash is finished so that Back from the main screen does not return to it.
        finish();
    }

    /**
     * Attributed users are gated by the master switch, all others by the unattributed switch. With
     * the switch off, the ad is skipped entirely.
     */
    private void loadSplashAd(){
        adConfig = ToolUtils.getAdConfigForType(spm,"Splash");
        if (spm.getIsAttribution()) {
            if (adConfig.isMasterSwitch()) {
                initSplashAd();
            } else {
                goToMainActivity();
            }
        } else {
            if (adConfig.isUnAttributionSwitch()) {
                initSplashAd();
            } else {
                goToMainActivity();
            }
        }
    }
    private void initSplashAd(){
        // If the ad SDK never became ready, an error event is reported and the app continues
        // without an ad.
        if(TTAdSdk.isSdkReady()) {
            adNativeLoader = TTAdManagerHolder.get().createAdNative(this);
            // The accepted image size is the full screen size in pixels.
            int width = ToolUtils.getScreenWidthInPx(this);
            int height = ToolUtils.getScreenHeightInPx(this);
            if (isAttribution){
                adSlot = new AdSlot.Builder()
                        //广告id
                        .setCodeId("YOUR_SPLASH_CODE_ID")
                        .setImageAcceptedSize(width, height)
                        .setAdCount(1)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .setSupportDeepLink(true)
                        .setMediationAdSlot(new MediationAdSlot.Builder()
                                .setMediationSplashRequestInfo(new MediationSplashRequestInfo
                                        ("pangle","YOUR_SPLASH_CODE_ID", "YOUR_PANGLE_APP_ID", "") {
                                        }).build())
                        .build();
            }else {
                adSlot = new AdSlot.Builder()
                        //广告id
                        .setCodeId("YOUR_SPLASH_CODE_ID")
                        .setImageAcceptedSize(width, height)
                        .setAdCount(1)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .setSupportDeepLink(true)
                        .setMediationAdSlot(new MediationAdSlot.Builder()
                                .setMediationSplashRequestInfo(new MediationSplashRequestInfo
                                        ("pangle","YOUR_SPLASH_CODE_ID", "YOUR_PANGLE_APP_ID", "") {
                                        }).build())
                        .build();
            }
            loadAd(0);
        }else {
            System.out.println("Ad SDK not ready load");
            AdEventReporter.reportAdShow("blood_ad_splash_err");
            goToMainActivity();
        }
    }
    public void loadAd(int type){
        adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                System.out.println("registerTourist onSplashLoadSuccess");
            }
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                System.out.println("registerTourist onSplashLoadFail "+csjAdError.getCode()+" , "+csjAdError.getMsg());
                // Without an ad on screen, a failed first load goes on to the main screen.
                if (type==0 && !isAdShow){
                    goToMainActivity();
                }
            }
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                adCount++;
                if (csjSplashAd == null) {
                    return;
                }
                mCsjSplashAd = csjSplashAd;
                // Type 0 shows the ad as soon as it renders. Type 1 only keeps it in mCsjSplashAd
                // for the close handler.
                if (type==0){
                    showSplashAd(mCsjSplashAd);
                }
                System.out.println("registerTourist onSplashRenderSuccess "+adCount);
            }
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                adCount++;
                if (adCount>=2){
                    if (!isAdShow){
                        AdSplashData adSplashData=spm.getAdSplash();
                        adSplashData.setTime(System.currentTimeMillis());
                        spm.saveAdSplash(adSplashData);
                        goToMainActivity();
                    }
                }else {
                    loadAd(0);
                }

                System.out.println("registerTourist onSplashRenderFail "+adCount);
            }
        }, 3500);
    }

    public void showSplashAd(CSJSplashAd ad) {
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                // mCsjSplashAd is cleared once an ad is on screen. A non-null value at close
                // therefore means a second ad has rendered in the background. adCount counts
                // render callbacks, including failures, so a value of 1 here means the first ad.
                // That is when its event is reported and the second ad is preloaded with type 1,
                // which stores it without showing it.
                isAdShow=true;
                mCsjSplashAd = null;
                if (adCount == 1){
                    AdEventReporter.reportAdShow(adConfig.getEventId());
                    loadAd(1);
                }
                if (adCount == 2){
                    AdEventReporter.reportAdShow(adConfig.getEventId()+"_2");
                }
                System.out.println("registerTourist onSplashAdShow "+adCount);
            }
            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                isAdShow=false;
                mSplashContainer.removeAllViews();
                // The two outer branches share the same handling when an ad is ready. They differ
                // only when none is ready: with adCount at 2 or more, no new load is started.
                if (adCount>=2){
                    if (mCsjSplashAd != null) {
                        if (spm.getIsAttribution()) {
                            if (adConfig.isAttributionAd2Status()) {
                                showSplashAd(mCsjSplashAd);
                            } else {//结束运行并跳转主页
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        } else {
                            if (adConfig.isUnAttributionAd2Status()) {
                                showSplashAd(mCsjSplashAd);
                            } else {//结束运行并跳转主页
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }
                    } else {//结束运行并跳转主页
                        AdSplashData adSplashData=spm.getAdSplash();
                        adSplashData.setTime(System.currentTimeMillis());
                        spm.saveAdSplash(adSplashData);
                        goToMainActivity();
                    }
                }else {
                    if (mCsjSplashAd!=null){
                        if (spm.getIsAttribution()){
                            if (adConfig.isAttributionAd2Status()){
                                showSplashAd(mCsjSplashAd);
                            }else {//结束运行并跳转主页
                                AdSplashData adSplashData=spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }else {
                            if (adConfig.isUnAttributionAd2Status()){
                                showSplashAd(mCsjSplashAd);
                            }else {//结束运行并跳转主页
                                AdSplashData adSplashData=spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }
                    }else {
                        if (spm.getIsAttribution()){
                            if (adConfig.isAttributionAd2Status()){
                                loadAd(0);
                            }else {//结束运行并跳转主页
                                AdSplashData adSplashData=spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }else {
                            if (adConfig.isUnAttributionAd2Status()){
                                loadAd(0);
                            }else {//结束运行并跳转主页
                                AdSplashData adSplashData=spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }
                    }
                }

                System.out.println("registerTourist onSplashAdClose "+adCount);
            }
            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {

            }
        });
        View splashView = ad.getSplashView();
        ToolUtils.removeFromParent(splashView);
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(splashView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁开屏广告
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            mCsjSplashAd.getMediationManager().destroy();
            mCsjSplashAd = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the screen started with this code, VIP users skip the splash ad.
        if (requestCode == REQUEST_CODE) {
            if (spm.getUserInfo().isVip()){
                goToMainActivity();
            }else {
                loadSplashAd();
            }
        }
    }

    /**
     * 隐藏底部menu
     */
    protected void hideBottomUIMenu() {
        // 确保内容绘制到屏幕边缘并隐藏导航栏
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // IMMERSIVE_STICKY lets a swipe show the system bars briefly; they hide again on their
        // own.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // 确保状态栏透明
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 使状态栏透明
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
