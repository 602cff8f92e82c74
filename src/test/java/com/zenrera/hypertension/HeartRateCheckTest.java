/*
 * Drives the camera heart-rate check under Robolectric, from the start button on MainActivity2's
 * centre tab to ResultActivity and the health tab's card. The path runs through the permission
 * explanation and system request and then HeartRateActivity. frames plays the camera by pushing
 * synthetic NV21 preview frames into the shadow camera. It sleeps in real time and advances the
 * main looper's clock in step, because the screen times beats by the wall clock. drain runs due
 * looper tasks between frames, tickThreadEnds waits for the screen's tick thread to stop, and
 * count bounds a run of frames. ReflectionHelpers reads and sets the screen's private camera and
 * measuring fields.
 */
package com.zenrera.hypertension;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zenrera.hypertension.activity.HeartRateActivity;
import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.activity.ResultActivity;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.fragment.HeartRateFragment2;
import com.zenrera.hypertension.fragment.PulseRateFragment;
import com.zenrera.hypertension.view.CircleProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Camera heart-rate check: start button, permission, measurement, result, health card. */
public class HeartRateCheckTest extends AppTest {
    @Before
    public void setUp() {
        spm.saveIntTip(4); // the health tab's guided tour is done
    }

    @Test
    public void pulseAt75FromCentreTabIsStoredAndShown() throws Exception {
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        // Tab 1 of MainActivity2 holds the heart-rate start button.
        HeartRateFragment2 tab = (HeartRateFragment2) tapTab(main.get(), 1, HeartRateFragment2.class);
        // The returned request is answered below as the system would answer it.
        ShadowActivity.PermissionsRequest request = pressStart(main.get(), tab);

        // The grant has to be in place before the callback runs, so that the permission check made
        // there passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        // pressStart already took the permission-request intent, so the next started activity is
        // the check itself.
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(HeartRateActivity.class.getName(), check.getComponent().getClassName());
        // Sends the main screen to the background while the check runs; it is restarted at the
        // end.
        main.pause().stop();

        ActivityController<HeartRateActivity> checking = Robolectric.buildActivity(HeartRateActivity.class, check).setup();
        HeartRateActivity screen = checking.get();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // The screen switches the flash to torch mode, which lights the fingertip for the red
        // reading.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // First check: the tip counts down 3, 2, 1 while the finger covers the lens, then measuring starts.
        Dialog tip = ShadowDialog.getLatestDialog();
        TextView countdown = tip.findViewById(R.id.countdownTextView);
        List<String> shown = new ArrayList<>();
        // Index 0 holds the time of the last check and index 1 the longest gap so far. An array
        // lets the lambda update both.
        long[] lastAndLongestGap = {System.currentTimeMillis(), 0};
        frames(screen, true, () -> {
            long at = System.currentTimeMillis();
            lastAndLongestGap[1] = Math.max(lastAndLongestGap[1], at - lastAndLongestGap[0]);
            lastAndLongestGap[0] = at;
            String now = countdown.getText().toString();
            // Records each distinct non-empty countdown text in the order it first appears.
            if (!now.isEmpty() && !shown.contains(now)) shown.add(now);
            return !tip.isShowing();
        });
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        // Frames come about every 40 ms plus draining. A gap of half a second or more means a
        // countdown step held the thread.
        assertTrue("the countdown held the screen", lastAndLongestGap[1] < 500);
        TextView state = screen.findViewById(R.id.txt_tip1);
        assertEquals("检测中", state.getText().toString());
        // peek leaves the started intent in place, so getNextStartedActivity below still returns
        // it.
        frames(screen, true, () -> shadowOf(app).peekNextStartedActivity() != null);
        // A finished measurement ends with a 50 ms vibration.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        List<HealthRData> stored = spm.getHealthRDataList();
        assertEquals(1, stored.size());
        HealthRData hr = stored.get(0);
        // The simulated pulse is 75 a minute. The margin of eight beats either way allows for
        // timing jitter and for sampling the wave at 25 frames a second.
        assertTrue("measured " + hr.getHrNum(), Math.abs(hr.getHrNum() - 75) <= 8);
        assertEquals(0, hr.getState());
        assertTrue(hr.getMinNum() <= hr.getHrNum() && hr.getHrNum() <= hr.getMaxNum());
        // The record's time is the moment of measurement, within the last minute.
        assertTrue(System.currentTimeMillis() - hr.getTime() < 60000);
        assertTrue(screen.isFinishing());
        // Finishing the screen must also release the camera.
        assertTrue(shadowOf(camera).isReleased());
        checking.destroy();

        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // The result page shows the same value that was stored.
        assertEquals("" + hr.getHrNum(), text(page.findViewById(R.id.txt_heart_avg)));
        assertEquals("正常", text(page.findViewById(R.id.txt_heart_state)));

        // Back on the main screen, the health tab's card shows the new measurement.
        main.restart().resume();
        // Tab 0 is the health tab, whose card reads the stored record, including its maximum and
        // minimum.
        View card = tapTab(main.get(), 0, PulseRateFragment.class).getView();
        assertEquals("" + hr.getHrNum(), text(card.findViewById(R.id.txt_bp_num)));
        assertEquals("正常", text(card.findViewById(R.id.txt_bp_state)));
        assertEquals("" + hr.getMaxNum(), text(card.findViewById(R.id.txt_high_num)));
        assertEquals("" + hr.getMinNum(), text(card.findViewById(R.id.txt_low_num)));
    }

    @Test
    public void withoutFingerNothingIsMeasuredAndLiftingPauses() throws Exception {
        spm.saveBooleanCheck(true); // checked before: no tip, the screen waits for the finger
        ActivityController<HeartRateActivity> checking = Robolectric.buildActivity(HeartRateActivity.class).setup();
        HeartRateActivity screen = checking.get();
        View measuring = screen.findViewById(R.id.ll_heart_rate);
        CircleProgressBar ring = screen.findViewById(R.id.progress_bar);
        // Thirty dark frames: the measuring view never appears without a finger.
        frames(screen, false, count(30));
        assertEquals(View.GONE, measuring.getVisibility());

        long start = System.currentTimeMillis();
        // A second and a half of real time with the finger on starts measuring and moves the ring.
        frames(screen, true, () -> System.currentTimeMillis() - start > 1500);
        assertEquals(View.VISIBLE, measuring.getVisibility());
        assertTrue(ring.getProgress() > 0);
        frames(screen, false, count(9)); // a slip of the finger
        assertEquals(View.VISIBLE, measuring.getVisibility());
        frames(screen, false, count(1)); // the 10th frame without it pauses
        // Pausing ends the background tick thread; the message is reported if the thread still
        // runs after 2 s.
        assertTrue("the ticks go on", tickThreadEnds());
        for (int ms = 0; ms < 1500; ms += 100) { // the ring runs back to 0 in a second
            // Each step moves the looper's clock by 100 ms and runs what fell due, so 15 steps let
            // the ring's run-back play out.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            drain();
        }
        assertEquals(View.GONE, measuring.getVisibility());
        assertEquals(0, ring.getProgress());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tip2).getVisibility());

        // A paused run stores nothing, opens no result and keeps the screen open.
        assertTrue(spm.getHealthRDataList().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        checking.destroy();
    }

    @Test
    public void closingTheTipWithoutFingerPausesAndLeavingReleasesTheCamera() throws Exception {
        // No check flag is saved, so the first-check tip dialog opens with the screen.
        ActivityController<HeartRateActivity> checking = Robolectric.buildActivity(HeartRateActivity.class).setup();
        HeartRateActivity screen = checking.get();
        // Closing the tip while no finger covers the lens leads to the paused state, which the
        // ended tick thread confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        frames(screen, false, count(10));
        assertTrue("the ticks go on without a finger", tickThreadEnds());

        // Read before teardown, so the released state can be checked afterwards.
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        checking.pause().stop().destroy(); // left by the home key, then closed by the system
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void runWithoutAnyBeatSavesNothingAndWaitsForTheFingerAgain() throws Exception {
        spm.saveBooleanCheck(true);
        ActivityController<HeartRateActivity> checking = Robolectric.buildActivity(HeartRateActivity.class).setup();
        HeartRateActivity screen = checking.get();
        // Finger frames run until the screen sets its isProcess flag.
        frames(screen, true, () -> ReflectionHelpers.<Boolean>getField(screen, "isProcess"));
        ReflectionHelpers.setField(screen, "progressCount", 95); // the last second, with no frame to time a beat
        // No more frames are sent. The loop drains the looper and sleeps in real time until
        // boolAvgCount drops, for at most 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (ReflectionHelpers.<Boolean>getField(screen, "boolAvgCount") && System.currentTimeMillis() < end) {
            drain();
            Thread.sleep(40);
        }
        // With no timed beat, nothing is saved and the screen goes back to waiting for the finger.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_heart_rate).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tip2).getVisibility());
        assertTrue(spm.getHealthRDataList().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        checking.destroy();
    }

    @Test
    public void deniedCameraLeadsToSettingsDialogNotToTheCheck() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        HeartRateFragment2 tab = (HeartRateFragment2) tapTab(main, 1, HeartRateFragment2.class);
        ShadowActivity.PermissionsRequest request = pressStart(main, tab);

        // The denial goes straight to the main activity's callback.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        // The explanation dialog is gone and no check screen has started.
        assertNull(tab.getChildFragmentManager().findFragmentByTag("CustomPermissionDialog"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // In its place, a dialog offers the way to the settings page.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(text(settings.findViewById(R.id.txtContent)).contains("是否前往开启授权"));

        settings.findViewById(R.id.agreeButton).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        // The settings intent names this app through its package: URI.
        assertEquals("package:" + app.getPackageName(), open.getData().toString());
        assertFalse(settings.isShowing());
    }

    /** Taps a bottom tab as a user does and returns that page's fragment. */
    private static Fragment tapTab(MainActivity2 main, int position, Class<?> page) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Clicks the tab's view as a user would; the idle lets the page's fragment attach.
        tabs.getTabAt(position).view.performClick();
        shadowOf(getMainLooper()).idle();
        // Fragments are matched by class, since the manager's list order need not follow tab
        // order.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f;
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Presses the start button without the camera permission: the explanation shows and the system is asked. */
    private static ShadowActivity.PermissionsRequest pressStart(MainActivity2 main, HeartRateFragment2 tab) {
        tab.getView().findViewById(R.id.heart_rate_bt).performClick();
        shadowOf(getMainLooper()).idle();
        // The explanation is a DialogFragment added to the tab's child fragment manager under this
        // tag.
        DialogFragment explain = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("CustomPermissionDialog");
        assertNotNull(explain);
        assertEquals("相机权限使用说明", text(explain.getDialog().findViewById(R.id.txt_title)));
        // Exactly one permission, the camera, is requested.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Robolectric records the system request as a started activity. Taking it here clears it,
        // so later checks see the next activity.
        Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, system.getAction());
        return request;
    }

    /**
     * Plays the camera: one NV21 preview frame every 40 ms of real time (the app times beats by the
     * wall clock) and of the main looper's clock until done. With the finger on, the red level
     * pulses 75 times a minute around 210; without it, the frame is dark.
     */
    private static void frames(Activity screen, boolean finger, BooleanSupplier done) throws Exception {
        // Forty real seconds cap the loop, so a condition that is never met fails the test instead
        // of hanging.
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue("camera frames timed out", System.currentTimeMillis() < end);
            // Read from the screen's private camera field on every frame.
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            double seconds = System.currentTimeMillis() / 1000.0;
            // 75 a minute is 1.25 Hz, one beat per 0.8 s, so 20 frames span a beat. The red level
            // swings between 190 and 230; a dark frame sits at 90.
            double red = finger ? 210 + 20 * Math.sin(2 * Math.PI * 75 / 60 * seconds) : 90;
            // NV21 is a full-size Y plane followed by interleaved V and U at a quarter size each,
            // so the buffer is width × height × 1.5.
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            // Y = 16 + red × 1024 / 1192 inverts the usual integer decode R = 1192 × (Y − 16) /
            // 1024. For example, red 210 gives Y 196, which the byte cast stores as -60 and the
            // decoder reads back unsigned.
            Arrays.fill(nv21, 0, size.width * size.height, (byte) (16 + Math.round(red * 1024 / 1192)));
            // Chroma 128 is neutral, so red, green and blue all follow Y.
            Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
            // The shadow camera calls the registered preview callback on this thread.
            shadowOf(camera).invokePreviewCallback(nv21);
            ShadowSystemClock.advanceBy(Duration.ofMillis(40)); // the looper's clock keeps pace
            drain();
            // A real sleep, because the screen reads the wall clock, not the looper's clock.
            Thread.sleep(40);
        }
    }

    /**
     * Runs the main looper's due tasks, at most 300: while measuring, the screen's carousel reposts
     * itself with no delay, so the looper is never idle.
     */
    private static void drain() {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Each runOneTask runs one queued task; the loop stops once the looper is idle or after
        // 300 tasks.
        for (int i = 0; i < 300 && !looper.isIdle(); i++) looper.runOneTask();
    }

    /** Waits up to 2 s for the measurement's tick thread (an inner class of the screen) to end. */
    private static boolean tickThreadEnds() throws InterruptedException {
        // Any inner or anonymous class of the screen has a name starting with this prefix.
        String inner = HeartRateActivity.class.getName() + "$";
        // A hundred tries 20 ms apart give the 2 s limit. The check passes once no live thread has
        // a frame from such a class on its stack.
        for (int i = 0; i < 100; i++) {
            if (Thread.getAllStackTraces().values().stream()
                    .noneMatch(stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(inner)))) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static BooleanSupplier count(int frames) {
        // The counter sits in an array so the lambda can change it. frames checks before each
        // frame, so count(30) answers false 30 times and lets exactly 30 frames through.
        int[] sent = {0};
        return () -> sent[0]++ >= frames;
    }
}
