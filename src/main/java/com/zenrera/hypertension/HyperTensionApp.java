package com.zenrera.hypertension;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenrera.hypertension.utils.GlobalConstants;

/**
 * Tracks whether the app is in the foreground: when its last started activity stops, it marks the
 * app as gone to the background for the hot-start ad. BackGroundAdShow clears the mark. No SDK
 * starts here; that waits for the privacy consent in SplashActivity.
 */
public class HyperTensionApp extends Application {

    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // Runs inside the activity's super.onStop(), so its own onStop sees the mark. A
                // restart for a configuration change is not going to the background.
                if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                    GlobalConstants.isInBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
