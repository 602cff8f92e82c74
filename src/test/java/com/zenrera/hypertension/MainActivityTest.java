/*
 * Checks MainActivity launched by an explicit intent: its tab set and starting tab, and recording
 * blood pressure and blood sugar through their wheel dialogs. Those records are checked in storage
 * and in their state labels. It also checks that the step page drops its sensor listener and chart
 * range with its view, that the heart-rate card moves the pager, the ad timing on tab switches,
 * and the four-tab audit mode. Pages are found by fragment class through page, dialogs are opened
 * with HealthToolsTest.click, and records are read back through spm.
 */
package com.zenrera.hypertension;

import static com.zenrera.hypertension.HealthToolsTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.zenrera.hypertension.activity.MainActivity;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.entity.SportData;
import com.zenrera.hypertension.fragment.BloodPressureFragment;
import com.zenrera.hypertension.fragment.BloodSugarFragment;
import com.zenrera.hypertension.fragment.HealthSportFragment;
import com.zenrera.hypertension.utils.GlobalConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

/** The five-tab main screen MainActivity, started explicitly. */
public class MainActivityTest extends AppTest {

    /**
     * Runs both before and after each test, so an ad manager left in the static field by one test
     * cannot carry into another in the same JVM.
     */
    @Before
    @After
    public void resetStatics() {
        GlobalConstants.preloadAdManager = null;
    }

    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Lets posted page and tab work finish before the tests look up fragments.
        idle();
        return a;
    }

    /**
     * Returns the view of the first fragment of the given class; requireView fails if that
     * fragment has no view.
     */
    private static View page(MainActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void startedExplicitlyShowsFiveTabsOnBloodPressure() {
        TabLayout tabs = start().findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        // Index 1, the blood pressure tab, is selected at start.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("血压", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void recordingBloodPressureStoresItAndUpdatesTheHeader() {
        MainActivity a = start();
        View bp = page(a, BloodPressureFragment.class);
        Dialog d = click(bp.findViewById(R.id.iv_adddata));
        drag(d.findViewById(R.id.wheelPicker_high), 15);   // 115 → 130
        drag(d.findViewById(R.id.wheelPicker_low), 10);    // 75 → 85
        d.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals("130/85", text(bp, R.id.txt_bp_num));
        assertEquals("轻度", text(bp, R.id.txt_bp_state));
        List<BloodPData> stored = spm.getBloodPDataList();
        assertEquals(1, stored.size());
        // The pair is stored high value first.
        assertArrayEquals(new int[]{130, 85}, stored.get(0).getBpNum());
        assertEquals(1, stored.get(0).getState());
        assertEquals("mmHg", stored.get(0).getUnit());

        d = click(bp.findViewById(R.id.iv_adddata));      // opens on 130/85
        drag(d.findViewById(R.id.wheelPicker_high), -45);  // 85/85: mild
        drag(d.findViewById(R.id.wheelPicker_low), -25);   // 85/60: below every band
        d.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals("正常", text(bp, R.id.txt_bp_state));
        // The second record, at index 1, carries state 0 to match its label.
        assertEquals(0, spm.getBloodPDataList().get(1).getState());
    }

    @Test
    public void recordingBloodSugarOnItsTabStoresIt() {
        MainActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // select() moves the pager to tab 0, the blood sugar page.
        tabs.getTabAt(0).select();
        idle();
        assertEquals(0, ((ViewPager2) a.findViewById(R.id.viewPager)).getCurrentItem());
        View bs = page(a, BloodSugarFragment.class);
        Dialog d = click(bs.findViewById(R.id.iv_addbs));
        drag(d.findViewById(R.id.wheelPicker_bs), 23);     // 5.0 → 7.3
        d.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals("7.3", text(bs, R.id.txt_bs_num));
        assertEquals("偏高", text(bs, R.id.txt_bs_state));
        List<BloodSData> stored = spm.getBloodSDataList();
        assertEquals(1, stored.size());
        assertEquals("7.3", stored.get(0).getBsNum().toString());
        // State 1 matches the label shown for 7.3.
        assertEquals(1, stored.get(0).getState());
        assertEquals("mmol/L", stored.get(0).getUnit());

        View again = page(start(), BloodSugarFragment.class);   // a new screen shows the stored state
        assertEquals("7.3", text(again, R.id.txt_bs_num));
        assertEquals("偏高", text(again, R.id.txt_bs_state));
    }

    @Test
    public void stepPageLetsGoOfItsSensorAndChartWithItsView() {
        // An old record three days back lets the seven-day range hold two bars, so a reset to
        // today's single bar can be seen.
        SportData old = new SportData();
        old.setStepNum(3000);
        old.setTimestr("old");
        old.setTime(System.currentTimeMillis() - 3 * 86_400_000L);
        spm.saveSportDataList(Arrays.asList(old));
        // Granted up front so the step page registers its accelerometer without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity a = start();
        Fragment sport = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HealthSportFragment).findFirst().get();
        // Widens the chart to seven days before the view goes away.
        sport.requireView().findViewById(R.id.ll_chart_seven).performClick();

        // Detaching destroys the fragment's view while the fragment stays in the manager.
        a.getSupportFragmentManager().beginTransaction().detach(sport).commitNow();
        step(sensors, 1);
        // Index 1 is today's record, created when the page loaded. It stays at 0 after a step sent
        // while detached, so the listener went with the view.
        assertEquals("no step without the page", 0, spm.getSportDataList().get(1).getStepNum());
        // Reattaching builds a fresh view, whose chart starts again on today's single bar.
        a.getSupportFragmentManager().beginTransaction().attach(sport).commitNow();
        BarChart chart = sport.requireView().findViewById(R.id.bar_chart);
        assertEquals(1, chart.getData().getDataSets().get(0).getEntryCount());
        // This reading at two seconds counts as the first step, since the earlier one was ignored.
        step(sensors, 2);
        assertEquals("1", text(sport.requireView(), R.id.txt_stepnum));
        assertEquals("today's range", 1, chart.getData().getDataSets().get(0).getEntryCount());
    }

    /**
     * Sends one upward reading of 40 m/s², stamped at the given whole second in nanoseconds, then
     * idles so the page updates.
     */
    private static void step(SensorManager sensors, long second) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, 40}).setTimestamp(second * 1_000_000_000L).build());
        idle();
    }

    @Test
    public void heartRateCardSwitchesToTheCentreTab() {
        MainActivity a = start();
        // The blood pressure page's record list holds the shortcut cards.
        RecyclerView cards = page(a, BloodPressureFragment.class).findViewById(R.id.recycler_view_record);
        cards.getChildAt(3).performClick();   // 心率检测
        idle();
        // Pager item 2 is the centre tab.
        assertEquals(2, ((ViewPager2) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void tabSwitchAdIsCountedOnlyForAttributedUsers() {
        TabLayout tabs = start().findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        idle();
        // A switch by an unattributed user leaves the stored ad time at 0.
        assertEquals(0, spm.getMainAdData().getTime());
        spm.saveIsAttribution(true);
        // Once attribution is saved, a tab switch stamps the ad time.
        tabs.getTabAt(3).select();
        idle();
        long shown = spm.getMainAdData().getTime();
        assertTrue(shown > 0);
        tabs.getTabAt(4).select();   // within 10 s: no second ad
        idle();
        assertEquals(shown, spm.getMainAdData().getTime());
    }

    @Test
    public void auditModeForUnattributedUserShowsFourTabs() {
        // Set before start so the activity builds its tabs in audit mode. For an unattributed
        // user, four tabs remain, still starting on index 1, with sport at index 2.
        GlobalConstants.EXAMINE_STATUS = true;
        TabLayout tabs = start().findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("运动", tabs.getTabAt(2).getText().toString());
    }
}
