/*
 * Drives the splash and main screens under Robolectric to check when ads are attempted. The static
 * GlobalConstants flags and the ad bookkeeping saved through spm serve as the observable state.
 * setUp resets the flags to their ad-allowed values, saves one config per ad type and stores a
 * non-VIP user, so every test starts alike. Tests shift saved timestamps past or within a
 * 30-second gap and move an activity through lifecycle steps. They idle the main looper before
 * asserting.
 */
package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.activity.SplashActivity;
import com.zenrera.hypertension.adconfig.SplashAdManager;
import com.zenrera.hypertension.adconfig.TTAdManagerHolder;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.entity.AdSplashData;
import com.zenrera.hypertension.entity.UserData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.ToolUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app's ad code around the ad SDK stand-in, which never has an ad. */
public class AdsTest extends AppTest {
    @Before
    public void setUp() {
        // These flags are static and outlive a test, so leftovers would change what the next test
        // sees.
        GlobalConstants.isInBackground = false;
        GlobalConstants.isReloadAdConfig = false;
        GlobalConstants.isHotOpenAd = true;
        GlobalConstants.isPulseRateShowAD = true;
        GlobalConstants.isHeartRateShowAD = true;
        GlobalConstants.isSettingShowAD = true;
        List<AdConfigData2> list = new ArrayList<>();
        // Each ad type gets a show count of 1 and an event id such as ad_Splash.
        for (String type : new String[] {"Splash", "TabSwitch", "HotOpen"}) {
            AdConfigData2 config = new AdConfigData2();
            config.setAdType(type);
            config.setAdShowNum(1);
            config.setEventId("ad_" + type);
            config.setUnAttributionSwitch(true);
            list.add(config);
        }
        spm.saveAdConfigDataList(list);
        // The default user is non-VIP; vipReturnFromBackgroundSkipsTheAd replaces it.
        user(false);
    }

    private void user(boolean vip) {
        UserData user = new UserData();
        user.setId("10001");
        user.setVip(vip);
        // A VIP deadline 86,400,000 ms (one day) ahead keeps the membership active for the whole
        // test. A non-VIP user gets "0".
        user.setVipDeadline(vip ? String.valueOf(System.currentTimeMillis() + 86400000L) : "0");
        spm.saveUserInfo(user);
    }

    private ActivityController<MainActivity2> main() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // Idling runs work that setup posted, so tab and ad state are settled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void nonVipSecondLaunchGoesThroughSplashAdToMain() throws Exception {
        // Marking the privacy prompt as already shown lets the splash continue without it, as on a
        // second launch.
        app.getSharedPreferences("app_prefs", 0).edit().putBoolean("privacy_shown", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash hands off asynchronously, so the test polls until a start is recorded.
        waitFor("main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertFalse(spm.getUserInfo().isVip());
        assertTrue(ToolUtils.getAdConfigForType(spm, "Splash").isUnAttributionSwitch());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabTapRunsTheAdOnlyOnceTheCooldownHasPassed() {
        AdPopData pop = new AdPopData();
        // With a 30 s gap and the time set to now, the first tap falls inside the cooldown and the
        // flag stays true.
        pop.setPop_gap_time(30);
        pop.setPop_add_num(4);
        pop.setTotal_time(30);
        pop.setTime(System.currentTimeMillis());
        spm.saveAdPop(pop);
        MainActivity2 activity = main().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);

        tabs.getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue("cooldown not passed: no ad", GlobalConstants.isSettingShowAD);

        // Moving the stored time 31 s back puts the next tap past the 30 s gap. The tab ad then
        // runs and clears isHeartRateShowAD for tab 1.
        pop.setTime(System.currentTimeMillis() - 31000);
        spm.saveAdPop(pop);
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertFalse("ad shown once for this tab", GlobalConstants.isHeartRateShowAD);
        assertFalse(activity.isFinishing());
    }

    private AdSplashData splashDue() {
        AdSplashData splash = new AdSplashData();
        splash.setSplash_gap_time(30);
        splash.setSplash_add_num(4);
        splash.setTotal_time(30);
        // Set 31 s in the past against a 30 s gap, so the return ad is due.
        splash.setTime(System.currentTimeMillis() - 31000);
        spm.saveAdSplash(splash);
        return splash;
    }

    @Test
    public void backgroundAndBackRunsTheReturnAdPathAndStays() {
        long before = splashDue().getTime();
        ActivityController<MainActivity2> controller = main();

        // Stopping flags the app as in background; restart and resume then take the return path.
        controller.pause().stop();
        assertTrue(GlobalConstants.isInBackground);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(GlobalConstants.isInBackground);
        // total_time going from 30 to 60 and a newer time show that the bookkeeping was updated.
        // The cleared isHotOpenAd shows a load was tried. The empty container and no new activity
        // show that nothing was displayed.
        assertEquals(60, spm.getAdSplash().getTotal_time());
        assertTrue(spm.getAdSplash().getTime() > before);
        assertFalse("the load was attempted", GlobalConstants.isHotOpenAd);
        MainActivity2 activity = controller.get();
        assertFalse(activity.isFinishing());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_container)).getChildCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void vipReturnFromBackgroundSkipsTheAd() {
        user(true);
        long before = splashDue().getTime();
        ActivityController<MainActivity2> controller = main();

        // The same round trip for a VIP must leave the bookkeeping and isHotOpenAd untouched.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30, spm.getAdSplash().getTotal_time());
        assertEquals(before, spm.getAdSplash().getTime());
        assertTrue(GlobalConstants.isHotOpenAd);
    }

    @Test
    public void doubleBackExits() {
        MainActivity2 activity = main().get();

        // The first press only shows the toast. The second finishes the activity and saves the
        // exit flag.
        activity.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(spm.getBooleanExit());
    }

    @Test
    public void failedSplashLoadFreesTheManagerAndLeavesTheSplash() {
        app.getSharedPreferences("app_prefs", 0).edit().putBoolean("privacy_shown", true).commit();
        // A bare Activity hosts the manager. The checks are that it finishes and that
        // MainActivity2 is started from it.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAdManager manager = new SplashAdManager(app, splash);

        // Idling delivers the failed load before the checks.
        manager.preloadSplashAd(1, "splash", new FrameLayout(app));
        idle();

        assertFalse("a later request can go out", manager.isLoading);
        assertEquals(MainActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void waitForSdkInitialisationReturnsOnceInitialised() throws Exception {
        // The waiter blocks until init runs. As a daemon, a stuck waiter cannot keep the JVM
        // alive, and join's 5 s limit keeps the test bounded.
        Thread waiter = new Thread(TTAdManagerHolder::waitForSDKInitialization);
        waiter.setDaemon(true);
        waiter.start();
        TTAdManagerHolder.init(app);
        waiter.join(5000);
        assertFalse("still blocked", waiter.isAlive());
    }
}
