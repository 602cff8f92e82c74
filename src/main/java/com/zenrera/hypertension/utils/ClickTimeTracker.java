package com.zenrera.hypertension.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the last click time as a formatted local-time string in its own prefs file.
 */
public class ClickTimeTracker {

    private static final String PREFS_NAME = "ClickTimePrefs";
    private static final String LAST_CLICK_TIME = "LastClickTime";

    // Record the current time in SharedPreferences
    public static void recordClickTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Format the time using SimpleDateFormat
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The time is stored to the second with no time zone. The reader must parse it with the
        // same pattern.
        editor.putString(LAST_CLICK_TIME, currentTime);
        // apply() writes to disk in the background, but readers in this process see the new value
        // at once.
        editor.apply();
    }

    // Check if at least 24 hours have passed since the last recorded time
    public static boolean isMoreThan24HoursSinceLastClick(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastTimeStr = sharedPreferences.getString(LAST_CLICK_TIME, "");

        if (lastTimeStr.isEmpty()) {
            return true; // No record of previous time, hence return true
        }

        // Convert the stored string back to Date object
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date lastDate = dateFormat.parse(lastTimeStr);
            Date currentDate = new Date();
            // A clock moved backwards gives a negative difference, and so false.
            long diffInMillis = currentDate.getTime() - lastDate.getTime();
            // Integer division truncates: 86,399,999 ms (one ms short of a day) gives 23 hours,
            // and so false.
            long diffInHours = diffInMillis / (1000 * 60 * 60); // Convert milliseconds to hours
            return diffInHours >= 24; // Return true if at least 24 full hours have passed
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unparseable stored value keeps returning false until recordClickTime overwrites it.
        return false; // In case of any error, return false as a fallback
    }
}
