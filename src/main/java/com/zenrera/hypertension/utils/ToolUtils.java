package com.zenrera.hypertension.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.entity.SportData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.ToLongFunction;

/**
 * Small helpers shared by the screens: tips, app and screen info, time formats, the ad placement
 * lookup and the "last n days" record filters.
 */
public class ToolUtils {

    // Manifest meta-data names for the packaging channel and the UMeng key; the defaults apply
    // when the manifest has none.
    private static final String META_CHANNEL = "UMENG_CHANNEL";
    private static final String META_UMENG_APPKEY = "UMENG_APPKEY";
    private static final String DEFAULT_CHANNEL = "official";
    private static final String DEFAULT_UMENG_APPKEY = "YOUR_UMENG_APPKEY";

    public static void showTipInCenter(Context context, String msg) {
        showTipInCenter(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows msg in a toast centred on the screen. A plain text toast ignores its gravity on newer
     * systems, so the text gets its own view. A null context (a detached fragment) shows nothing.
     */
    public static void showTipInCenter(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        int padH = (int) (20 * density);
        int padV = (int) (12 * density);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(10 * density);
        textView.setBackground(background);

        Toast toast = Toast.makeText(context, msg, duration);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The stored placement whose adType is type. When none is stored yet, an ads-off placement:
     * every switch false and adShowNum 0.
     */
    public static AdConfigData2 getAdConfigForType(SharedPreferencesManager spm, String type) {
        List<AdConfigData2> list = spm.getAdConfigDataList();
        if (list != null) {
            for (AdConfigData2 config : list) {
                if (config != null && type.equals(config.getAdType())) {
                    return config;
                }
            }
        }
        AdConfigData2 config = new AdConfigData2();
        config.setAdType(type);
        config.setEventId("");
        return config;
    }

    public static String getChannel(Context context) {
        return getMetaData(context, META_CHANNEL, DEFAULT_CHANNEL);
    }

    public static String getUmengChannel(Context context) {
        return getChannel(context);
    }

    public static String getUmengAppKey(Context context) {
        return getMetaData(context, META_UMENG_APPKEY, DEFAULT_UMENG_APPKEY);
    }

    private static String getMetaData(Context context, String name, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(name);
                if (value != null && !value.toString().isEmpty()) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Unknown";
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Local date of an epoch-ms time, e.g. 2024-05-01. */
    public static String convertLongToTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Local date and time of an epoch-ms time, e.g. 2024-05-01 08:30. */
    public static String convertLongToTimeAll(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Whole years from now until the epoch-ms time (negative when it has passed). */
    public static int getYearDifference(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        int years = then.get(Calendar.YEAR) - now.get(Calendar.YEAR);
        now.add(Calendar.YEAR, years);
        if (years > 0 && now.after(then)) {
            years--;
        } else if (years < 0 && now.before(then)) {
            years++;
        }
        return years;
    }

    /**
     * The records of the last days calendar days (today included: from local midnight today for 1,
     * six days before it for 7), in their input order, in a new list.
     */
    private static <T> List<T> filterByTime(List<T> list, int days, ToLongFunction<T> time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -(days - 1));
        long start = calendar.getTimeInMillis();
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T data : list) {
                if (time.applyAsLong(data) >= start) {
                    result.add(data);
                }
            }
        }
        return result;
    }

    public static List<BloodPData> filterBloodPDataByTime(List<BloodPData> list, int days) {
        return filterByTime(list, days, BloodPData::getTime);
    }

    public static List<BloodSData> filterBloodSDataByTime(List<BloodSData> list, int days) {
        return filterByTime(list, days, BloodSData::getTime);
    }

    public static List<HealthRData> filterHealthRDataByTime(List<HealthRData> list, int days) {
        return filterByTime(list, days, HealthRData::getTime);
    }

    public static List<SportData> filterSportDataByTime(List<SportData> list, int days) {
        return filterByTime(list, days, SportData::getTime);
    }
}
