package com.zenrera.hypertension.utils;

import com.zenrera.hypertension.adconfig.PreloadInterstitialAdManager;
import com.zenrera.hypertension.adconfig.SplashAdManager;

/**
 * Process-wide settings and state shared by the screens and the ad code.
 */
public class GlobalConstants {

    /**
     * Base URL of the backend, also asked for the device's public IP. It ends with "/" and can be
     * changed with the JVM system property "hypertension.server".
     */
    public static final String SERVER_URL = System.getProperty("hypertension.server", "http://127.0.0.1:8080/");

    // Audit mode, set from the version status at startup.
    public static boolean EXAMINE_STATUS = false;

    public static PreloadInterstitialAdManager preloadAdManager;
    public static SplashAdManager splashAdManager;

    // Set by HyperTensionApp when the last started activity stops; cleared by BackGroundAdShow.
    public static boolean isInBackground = false;
    public static boolean isReloadAdConfig = false;
    // One hot-start ad per process.
    public static boolean isHotOpenAd = true;
    public static boolean isHistoryHeartCheck = false;

    // Each of these ads is shown at most once per process: the flag is cleared just before it.
    public static boolean isPulseRateShowAD = true;
    public static boolean isHeartRateShowAD = true;
    public static boolean isSettingShowAD = true;
    public static boolean isHistoryShowAD = true;
    public static boolean isHistoryClassesBPBT = true;
    public static boolean isHistoryClassesBSBT = true;
    public static boolean isHistoryClassesHRBT = true;
    public static boolean isHistoryClassesBPAD = true;
    public static boolean isHistoryClassesBSAD = true;
    public static boolean isHistoryClassesHRAD = true;
    public static boolean isHealthShowAD = true;
    public static boolean isSportShowAD = true;
    public static boolean isSportStudyShowAD = true;
    public static boolean isHeartRateCheckShowAD = true;
    public static boolean isHeartRateCancelShowAD = true;
    public static boolean isFirstShowAd = true;
}
