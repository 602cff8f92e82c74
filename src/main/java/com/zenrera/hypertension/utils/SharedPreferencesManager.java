/*
 * Persists app state in one private preferences file, "app_prefs". Flags, numbers and the token
 * are stored directly, while lists and entity objects are serialized to JSON with Gson under fixed
 * keys. Each save uses apply(), which updates the in-memory values at once and writes to disk in
 * the background, so a following get in the same process sees the new value. A get of a JSON key
 * returns an empty list or a default-constructed object when the key is absent, otherwise a new
 * instance parsed from the stored text.
 */
package com.zenrera.hypertension.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrera.hypertension.entity.AdConfigData;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.entity.AdSplashData;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.entity.MainAdData;
import com.zenrera.hypertension.entity.SportData;
import com.zenrera.hypertension.entity.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {

    /**
     * All keys below live in this one file; two keys with the same text would overwrite each
     * other, and changing a key's text leaves values saved under the old text unread.
     */
    private static final String PREF_NAME = "app_prefs";
    private static final String SELECT_KEY = "select_datas";
    private static final String HEART_NUM = "heart_num";

    private static final String USER_DATA = "user_datas";
    private static final String IS_CHECK = "is_check";
    private static final String IS_SHOW = "is_show";
    private static final String IS_EXIT = "is_exit";
    private static final String LONG_TIME = "long_time";

    private static final String TIP_TYPE = "tip_type";

    private static final String BLOODPDATA = "bloodp_data";
    private static final String BLOODSDATA = "bloods_data";
    private static final String HEALTHRDATA = "healthr_data";
    private static final String SPORT_DATA = "sport_data";
    /**
     * The key text is used exactly as written; changing its spelling would stop earlier step
     * targets from being read.
     */
    private static final String TARGET_STEP = "taget_step";
    private static final String ADPOP_DATA = "adpop_datas";
    private static final String ADSPLASH_DATA = "adsplash_datas";
    private static final String ADCONFIG_DATA = "adconfig_datas";
    /**
     * The list of AdConfigData2 and the single AdConfigData under ADCONFIG_DATA are kept under
     * separate keys and never share data.
     */
    private static final String ADCONFIG_LIST = "adconfig_list";
    private static final String MAINAD_DATA = "mainad_data";
    private static final String CALL_PHONE = "call_phone";
    private static final String SHOW_INTRO = "show_intro";
    private static final String ISATTRIBUTION = "isAttribution";

    /**
     * Both fields are set once in the constructor and reused by every method; gson uses default
     * settings for all entity types.
     */
    private SharedPreferences sharedPreferences;
    private Gson gson;

    /**
     * Managers built from the same context open the same preferences file, so values saved through
     * one are visible through another.
     */
    public SharedPreferencesManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void saveStringList(List<String> list) {
        // The whole list is written as one JSON array and replaces whatever was stored; a null
        // list is written as the JSON text null.
        String json = gson.toJson(list);
        sharedPreferences.edit().putString(SELECT_KEY, json).apply();
    }

    public List<String> getStringList() {
        // A missing key gives an empty list; stored JSON null reads back as null, and text that is
        // not valid JSON makes Gson throw.
        String json = sharedPreferences.getString(SELECT_KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, which a plain class
        // literal would lose.
        Type type = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void saveIntegerList(List<Integer> list) {
        String json = gson.toJson(list);
        // Kept under HEART_NUM; only these two methods use that key.
        sharedPreferences.edit().putString(HEART_NUM, json).apply();
    }

    public List<Integer> getIntegerList() {
        String json = sharedPreferences.getString(HEART_NUM, null);
        if (json == null) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<Integer>>() {}.getType();
        // Each stored number is parsed as an Integer, so a fractional value in the text makes Gson
        // throw.
        return gson.fromJson(json, type);
    }

    public void saveUserInfo(UserData data) {
        String json = gson.toJson(data);
        sharedPreferences.edit().putString(USER_DATA, json).apply();
    }

    public UserData getUserInfo() {
        String json = sharedPreferences.getString(USER_DATA, null);
        if (json == null) {
            // When nothing has been saved, a fresh UserData from its no-argument constructor is
            // returned, so a missing key never yields null.
            return new UserData();
        }
        Type type = new TypeToken<UserData>() {}.getType();
        return gson.fromJson(json, type);
    }


    public void saveStringToken(String stoken) {
        // Stored under the literal key "token" with no constant; the getter returns an empty
        // string when nothing has been saved.
        sharedPreferences.edit().putString("token", stoken).apply();
    }

    public String getStringToken() {
        return sharedPreferences.getString("token", "");
    }

    public void saveBooleanCall(boolean b) {
        sharedPreferences.edit().putBoolean(CALL_PHONE, b).apply();
    }

    public boolean getBooleanCall() {
        // This and every boolean getter below return false when the key has never been written.
        return sharedPreferences.getBoolean(CALL_PHONE, false);
    }

    public void saveBooleanShow(boolean bshow) {
        sharedPreferences.edit().putBoolean(SHOW_INTRO, bshow).apply();
    }

    public boolean getBooleanShow() {
        return sharedPreferences.getBoolean(SHOW_INTRO, false);
    }


    public void saveIsAttribution(boolean b) {
        sharedPreferences.edit().putBoolean(ISATTRIBUTION, b).apply();
    }

    public boolean getIsAttribution() {
        return sharedPreferences.getBoolean(ISATTRIBUTION, false);
    }


    //血压数据
    public void saveBloodPDataList(List<BloodPData> list) {
        String json = gson.toJson(list);
        // Each save rewrites the whole list, so adding one record means reading the list,
        // appending and saving it back; of two overlapping read-append-save sequences, the later
        // save replaces the other's result.
        sharedPreferences.edit().putString(BLOODPDATA, json).apply();
    }

    public List<BloodPData> getBloodPDataList() {
        String json = sharedPreferences.getString(BLOODPDATA, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // Without the TypeToken's element type, Gson would parse each element as a generic map
        // instead of a BloodPData.
        Type type = new TypeToken<List<BloodPData>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void clearBloodPDataKey() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // After removal, getBloodPDataList returns an empty list, the same as before any save.
        sharedPreferencesEditor.remove(BLOODPDATA);
        sharedPreferencesEditor.apply();
    }


    //血糖数据
    public void saveBloodSDataList(List<BloodSData> list) {
        String json = gson.toJson(list);
        // Same save, load and clear pattern as the blood pressure list, under its own key.
        sharedPreferences.edit().putString(BLOODSDATA, json).apply();
    }

    public List<BloodSData> getBloodSDataList() {
        String json = sharedPreferences.getString(BLOODSDATA, null);
        if (json == null) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<BloodSData>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void clearBloodSDataKey() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove(BLOODSDATA);
        sharedPreferencesEditor.apply();
    }


    //健康记录数据
    public void saveHealthRDataList(List<HealthRData> list) {
        String json = gson.toJson(list);
        // Follows the same save, load and clear pattern, with its own key and element type.
        sharedPreferences.edit().putString(HEALTHRDATA, json).apply();
    }

    public List<HealthRData> getHealthRDataList() {
        String json = sharedPreferences.getString(HEALTHRDATA, null);
        if (json == null) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<HealthRData>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void clearHealthRDataKey() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove(HEALTHRDATA);
        sharedPreferencesEditor.apply();
    }

    //运动记录数据
    public void saveSportDataList(List<SportData> list) {
        String json = gson.toJson(list);
        // Saved under SPORT_DATA, separate from the step target stored under TARGET_STEP.
        sharedPreferences.edit().putString(SPORT_DATA, json).apply();
    }

    public List<SportData> getSportDataList() {
        String json = sharedPreferences.getString(SPORT_DATA, null);
        if (json == null) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<SportData>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void clearSportDataKey() {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove(SPORT_DATA);
        sharedPreferencesEditor.apply();
    }


    // 保存广告配置列表
    public void saveAdConfigDataList(List<AdConfigData2> list) {
        String json = gson.toJson(list);
        // Stored under ADCONFIG_LIST, so it does not touch the single object saved by
        // saveAdConfig.
        sharedPreferences.edit().putString(ADCONFIG_LIST, json).apply();
    }

    // 读取广告配置列表
    public List<AdConfigData2> getAdConfigDataList() {
        String json = sharedPreferences.getString(ADCONFIG_LIST, null);
        if (json == null) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<List<AdConfigData2>>() {}.getType();
        return gson.fromJson(json, type);
    }


    //运动步数目标
    public void saveTargetStep(int i) {
        sharedPreferences.edit().putInt(TARGET_STEP, i).apply();
    }

    public int getTargetStep() {
        // Returns 6000 steps when no target has been saved.
        return sharedPreferences.getInt(TARGET_STEP, 6000);
    }

    //主界面广告
    public void saveMainAdData(MainAdData data) {
        String json = gson.toJson(data);
        sharedPreferences.edit().putString(MAINAD_DATA, json).apply();
    }

    public MainAdData getMainAdData() {
        String json = sharedPreferences.getString(MAINAD_DATA, null);
        if (json == null) {
            // A default-constructed MainAdData is returned when nothing is stored.
            return new MainAdData();
        }
        Type type = new TypeToken<MainAdData>() {}.getType();
        return gson.fromJson(json, type);
    }

    //广告配置
    public void saveAdConfig(AdConfigData data) {
        String json = gson.toJson(data);
        sharedPreferences.edit().putString(ADCONFIG_DATA, json).apply();
    }

    public AdConfigData getAdConfig() {
        String json = sharedPreferences.getString(ADCONFIG_DATA, null);
        if (json == null) {
            // Default-constructed AdConfigData when nothing is stored; AdSplashData and AdPopData
            // below behave the same way.
            return new AdConfigData();
        }
        Type type = new TypeToken<AdConfigData>() {}.getType();
        return gson.fromJson(json, type);
    }

    //广告splash
    public void saveAdSplash(AdSplashData data) {
        String json = gson.toJson(data);
        sharedPreferences.edit().putString(ADSPLASH_DATA, json).apply();
    }

    public AdSplashData getAdSplash() {
        String json = sharedPreferences.getString(ADSPLASH_DATA, null);
        if (json == null) {
            return new AdSplashData();
        }
        Type type = new TypeToken<AdSplashData>() {}.getType();
        return gson.fromJson(json, type);
    }

    //广告pop
    public void saveAdPop(AdPopData data) {
        String json = gson.toJson(data);
        sharedPreferences.edit().putString(ADPOP_DATA, json).apply();
    }

    public AdPopData getAdPop() {
        String json = sharedPreferences.getString(ADPOP_DATA, null);
        if (json == null) {
            return new AdPopData();
        }
        Type type = new TypeToken<AdPopData>() {}.getType();
        return gson.fromJson(json, type);
    }




    //是否退出
    public void saveBooleanExit(boolean b) {
        sharedPreferences.edit().putBoolean(IS_EXIT, b).apply();
    }

    public boolean getBooleanExit() {
        return sharedPreferences.getBoolean(IS_EXIT, false);
    }

    //是否检测
    public void saveBooleanCheck(boolean b) {
        sharedPreferences.edit().putBoolean(IS_CHECK, b).apply();
    }

    public boolean getBooleanCheck() {
        return sharedPreferences.getBoolean(IS_CHECK, false);
    }

    //是否第一次检测
    public void saveFirstShow(boolean b) {
        sharedPreferences.edit().putBoolean(IS_SHOW, b).apply();
    }

    public boolean getFirstShow() {
        return sharedPreferences.getBoolean(IS_SHOW, false);
    }


    //保存的时间
    public void saveLongTime(long l) {
        sharedPreferences.edit().putLong(LONG_TIME, l).apply();
    }

    public long getLongTime() {
        // Returns 0 when no value has been saved.
        return sharedPreferences.getLong(LONG_TIME, 0);
    }


    //提示类型
    public void saveIntTip(int i) {
        sharedPreferences.edit().putInt(TIP_TYPE, i).apply();
    }

    public int getIntTip() {
        // Returns 0 when no tip type has been saved.
        return sharedPreferences.getInt(TIP_TYPE, 0);
    }


}
