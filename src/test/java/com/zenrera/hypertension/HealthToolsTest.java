/*
 * Exercises the health tools under Robolectric: the BMI calculator on HealthActivity, and the step
 * screen HealthSportActivity. The step screen's accelerometer listener is fed synthetic readings,
 * so the tests can check the step count and the distance, time and calories derived from it. They
 * also check today's stored SportData, the bar chart, the target ring, the permission dialog, the
 * tips and the cleanup on close. Most step tests go through sportScreen, which grants the
 * permission and installs an accelerometer before the activity is built. accelerate depends on the
 * sensors field that sportScreen sets.
 */
package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.zenrera.hypertension.activity.HealthActivity;
import com.zenrera.hypertension.activity.HealthSportActivity;
import com.zenrera.hypertension.activity.SportStudyActivity;
import com.zenrera.hypertension.entity.SportData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** BMI, steps and step target, sport tips. */
public class HealthToolsTest extends AppTest {

    /**
     * Clicks a view, runs the main looper so any dialog the click opens is shown, and returns the
     * newest dialog. MainActivityTest reuses it by static import, so it stays static and
     * package-visible.
     */
    static Dialog click(View v) {
        v.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bmiOf60kgAnd178cmIsNormal() {
        Activity a = Robolectric.buildActivity(HealthActivity.class).setup().get();
        a.findViewById(R.id.ll_women_sel).performClick();   // 女: 30, 53 kg, 168 cm
        // The weight wheel starts at 53 kg, so seven steps give 60. The height wheel below starts
        // at 168 cm, and ten steps give 178.
        Dialog d = click(a.findViewById(R.id.ll_weight));
        drag(d.findViewById(R.id.wheelPicker), 7);
        d.findViewById(R.id.ll_confirm).performClick();
        d = click(a.findViewById(R.id.ll_height));
        drag(d.findViewById(R.id.wheelPicker), 10);
        d.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals("60", text(a.getWindow().getDecorView(), R.id.txt_weight));
        assertEquals("178", text(a.getWindow().getDecorView(), R.id.txt_height));

        // BMI is 60 / 1.78² = 60 / 3.1684 ≈ 18.94, which shows to one decimal as 18.9.
        View r = click(a.findViewById(R.id.bt_analysis)).getWindow().getDecorView();
        assertEquals("18.9", text(r, R.id.txt_result));
        assertEquals("正常", text(r, R.id.txt_state));
        assertEquals("女性丨30丨178cm丨60kg", text(r, R.id.txt_attr));
    }

    /**
     * Set by sportScreen and used by accelerate and the lifecycle check. The controller is kept so
     * a test can drive pause, stop and destroy itself.
     */
    private SensorManager sensors;
    private ActivityController<HealthSportActivity> sport;

    private HealthSportActivity sportScreen() {
        // Granting the permission before the activity is built keeps it from asking. The asking
        // path is covered by deniedPermissionLeadsToTheSettingsDialog instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding a shadow accelerometer gives getDefaultSensor a sensor to return, both for the
        // screen's registration and for accelerate.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return (sport = Robolectric.buildActivity(HealthSportActivity.class).setup()).get();
    }

    /** One accelerometer reading straight up, in m/s², at t ns. */
    private void accelerate(long t, float z) {
        // Delivers the event synchronously to every listener registered on the shadow manager. The
        // nanosecond timestamp is what spaces one peak from the next.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, z}).setTimestamp(t).build());
    }

    /**
     * Uses the same yyyy-MM-dd pattern as the day string the screen stores, as the getTimestr
     * assertion checks.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void accelerometerPeaksCountStepsAndStoreToday() {
        HealthSportActivity a = sportScreen();
        // Readings start one second in, and the peaks come every 300 ms, more than the 250 ms
        // minimum gap between counted peaks.
        long t = 1_000_000_000L;
        for (int i = 0; i < 12; i++) {
            t += 300_000_000L;   // a peak of about 2 g after filtering, then rest
            accelerate(t, 40);
            if (i == 5) {
                accelerate(t + 100_000_000L, 40);   // a second peak within 250 ms is no step
            }
            // The drop to zero 150 ms after each peak lets the filtered signal fall before the
            // next rise, so each iteration is one step.
            accelerate(t + 150_000_000L, 0);
        }
        idle();
        View v = a.getWindow().getDecorView();
        // Twelve iterations give twelve steps; the extra reading at i == 5 adds none.
        assertEquals("12", text(v, R.id.txt_stepnum));
        // 9.144 m shown as 0.01 matches a value in kilometres to two places.
        assertEquals("0.01", text(v, R.id.txt_distance));   // 12 × 0.762 m
        // 9.144 / 1.4 ≈ 6.5 s, which shows as 7 seconds.
        assertEquals("00:00:07", text(v, R.id.txt_time));   // 9.1 m at 1.4 m/s
        assertEquals("0.70", text(v, R.id.txt_kcal));       // 12 / 60 × 3.5
        // The newest stored record is today's, and the chart's first bar carries the same 12
        // steps.
        List<SportData> stored = spm.getSportDataList();
        SportData last = stored.get(stored.size() - 1);
        assertEquals(12, last.getStepNum());
        assertEquals(today(), last.getTimestr());
        assertEquals(12f, ((BarChart) a.findViewById(R.id.bar_chart)).getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);

        // Running pause, stop and destroy checks that the screen unregisters its accelerometer
        // listener on the way out.
        sport.pause().stop().destroy();
        assertTrue("the closed screen still listens", shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void reachingTheTargetFillsTheRingAndShowsTheMark() {
        // Today's record holds 999 steps under a 1000 target, so a single counted peak reaches the
        // target exactly. The record needs today's date string for the screen to continue from it.
        spm.saveTargetStep(1000);
        SportData d = new SportData();
        d.setStepNum(999);
        d.setTimestr(today());
        d.setTime(System.currentTimeMillis());
        spm.saveSportDataList(Arrays.asList(d));
        HealthSportActivity a = sportScreen();
        assertEquals(View.GONE, a.findViewById(R.id.iv_target_complete).getVisibility());
        accelerate(1_000_000_000L, 40);
        idle();
        assertEquals("1000", text(a.getWindow().getDecorView(), R.id.txt_stepnum));
        // 1000 of 1000 fills the ring to 100.
        assertEquals(100, ((com.zenrera.hypertension.view.HalfCircleProgressBar) a.findViewById(R.id.circleProgressBar)).getProgress());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_target_complete).getVisibility());
    }

    @Test
    public void chartShowsTheChosenRange() {
        SportData old = new SportData();
        old.setStepNum(3000);
        old.setTimestr("old");
        // 3 × 86 400 000 ms is three days back: outside the default range but inside the seven-day
        // one.
        old.setTime(System.currentTimeMillis() - 3 * 86_400_000L);
        spm.saveSportDataList(Arrays.asList(old));
        HealthSportActivity a = sportScreen();
        BarChart chart = a.findViewById(R.id.bar_chart);
        // Only today's bar shows at first. Choosing seven days adds the old day at index 0 with
        // its 3000 steps.
        assertEquals(1, chart.getData().getDataSets().get(0).getEntryCount());
        a.findViewById(R.id.ll_chart_seven).performClick();
        assertEquals(2, chart.getData().getDataSets().get(0).getEntryCount());
        assertEquals(3000f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void newTargetIsSavedAndShown() {
        HealthSportActivity a = sportScreen();
        Dialog d = click(a.findViewById(R.id.bt_step));
        drag(d.findViewById(R.id.wheelPicker), 2);   // 6000 → 8000
        d.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals("目标 8000步", text(a.getWindow().getDecorView(), R.id.txt_target));
        assertEquals(8000, spm.getTargetStep());
    }

    @Test
    public void deniedPermissionLeadsToTheSettingsDialog() {
        // Built without granting the permission, so the screen asks for it on start.
        HealthSportActivity a = Robolectric.buildActivity(HealthSportActivity.class).setup().get();
        idle();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, req.requestedPermissions[0]);
        // Answers the recorded request as denied by calling the activity's callback directly, as
        // the system would.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("温馨提示", text(v, R.id.title));
        // The agree button leads to this app's details page in system settings.
        v.findViewById(R.id.agreeButton).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void tipOpensItsArticle() {
        HealthSportActivity a = sportScreen();
        RecyclerView list = a.findViewById(R.id.recycler_view_konw);
        // Clicks the second tip in the list; its article title is checked below.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SportStudyActivity.class.getName(), started.getComponent().getClassName());
        // Building the article screen from the captured intent passes on whatever extras the tip
        // set.
        Activity article = Robolectric.buildActivity(SportStudyActivity.class, started).setup().get();
        assertEquals("冬季运动注意事项", text(article.getWindow().getDecorView(), R.id.txt_title));
        assertTrue(text(article.getWindow().getDecorView(), R.id.txt_content).length() > 100);
    }
}
