/*
 * Exercises the health tab in MainActivity2 and HistoryActivity. Readings are seeded through spm,
 * activities are launched with Robolectric, and WheelPicker rows are dragged as a finger would.
 * Each scenario checks three views together: what the dialog shows while picking, what spm then
 * stores, and what the history rows and bar chart display. The hr, bp and bs helpers build
 * readings dated whole days back from now. history() opens HistoryActivity with a type (0 blood
 * pressure, 1 blood sugar, 2 heart rate, as used here) and an isAdd flag.
 */
package com.zenrera.hypertension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.itheima.wheelpicker.WheelPicker;
import com.zenrera.hypertension.activity.HealthActivity;
import com.zenrera.hypertension.activity.HealthSportActivity;
import com.zenrera.hypertension.activity.HeartRatePageActivity;
import com.zenrera.hypertension.activity.HistoryActivity;
import com.zenrera.hypertension.activity.MainActivity2;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.view.BarChartManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Health tab (PulseRateFragment) and HistoryActivity: recording, reviewing and editing readings. */
public class HealthRecordsTest extends AppTest {
    /**
     * 86,400,000 ms. The bp and bs helpers use it to date readings daysAgo back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    @Test
    public void healthTabShowsLastStoredHeartRateAndItsState() {
        // Tip index 4 marks the guided tour as done, so no tip dialog covers the tab.
        spm.saveIntTip(4);
        // The later entry in the list supplies every shown value (112, 130, 90), so the tab
        // displays the last stored reading.
        spm.saveHealthRDataList(Arrays.asList(hr(70, 0, 75, 66), hr(112, 1, 130, 90)));
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        assertEquals("112", text(main.findViewById(R.id.txt_bp_num)));
        assertEquals("心率过速", text(main.findViewById(R.id.txt_bp_state)));
        assertEquals("130", text(main.findViewById(R.id.txt_high_num)));
        assertEquals("90", text(main.findViewById(R.id.txt_low_num)));
        assertNull("no tip once the tour is done", shownDialog());
    }

    @Test
    public void healthTabCardsAndAddSheetOpenTheirScreens() {
        spm.saveIntTip(4);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        RecyclerView cards = main.findViewById(R.id.recycler_view_record);
        // The loop checks each of the five cards' label, the activity it opens and the type extra.
        // -1 is the default read when no type extra is sent.
        assertEquals(5, cards.getAdapter().getItemCount());
        Class<?>[] screens = {HistoryActivity.class, HistoryActivity.class, HistoryActivity.class,
                HealthActivity.class, HealthSportActivity.class};
        int[] types = {2, 0, 1, -1, -1};
        String[] names = {"记录心率", "记录血压", "记录血糖", "BMI", "运动健康"};
        for (int i = 0; i < 5; i++) {
            View card = row(cards, i);
            assertEquals(names[i], text(card.findViewById(R.id.txt_name)));
            card.performClick();
            // getNextStartedActivity consumes the recorded start, so each iteration sees only the
            // intent from its own click.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getIntExtra("type", -1));
        }
        main.findViewById(R.id.ll_bp).performClick();
        assertEquals(HeartRatePageActivity.class.getName(), nextStarted());

        main.findViewById(R.id.iv_adddata).performClick();
        idle();
        Dialog sheet = shownDialog();
        // The blood-sugar entry opens HistoryActivity for type 1 in add mode (isAdd 1) and closes
        // the sheet.
        sheet.findViewById(R.id.rl_bs_btn).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", -1));
        assertEquals(1, started.getIntExtra("isAdd", 0));
        assertFalse(sheet.isShowing());
        // The sheet's heart-rate entry opens the camera check.
        main.findViewById(R.id.iv_adddata).performClick();
        idle();
        shownDialog().findViewById(R.id.rl_hr_btn).performClick();
        assertEquals(HeartRatePageActivity.class.getName(), nextStarted());
    }

    @Test
    public void guidedTipsShowOnceEachInTurn() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        idle();
        String[] titles = {"心率守护", "血压守护", "血糖守护", "身体质量指数"};
        String[] opened = {HeartRatePageActivity.class.getName(), HistoryActivity.class.getName(),
                HistoryActivity.class.getName(), HealthActivity.class.getName()};
        for (int tip = 0; tip < 4; tip++) {
            Dialog dialog = shownDialog();
            assertEquals(titles[tip], text(dialog.findViewById(R.id.title)));
            // Tip 0 is dismissed with "later", the others followed.
            dialog.findViewById(tip == 0 ? R.id.cancelButton : R.id.agreeButton).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // The saved tip index advances by one per tip, whether the tip was dismissed or
            // followed.
            assertEquals(tip + 1, spm.getIntTip());
            Intent started = shadowOf(app).getNextStartedActivity();
            if (tip == 0) {
                assertNull(started);
            } else {
                assertEquals(opened[tip], started.getComponent().getClassName());
                // Tips 1 and 2 open HistoryActivity with type tip - 1, i.e. 0 and 1. Tip 3 opens
                // HealthActivity with no type, read as -1.
                assertEquals(tip == 3 ? -1 : tip - 1, started.getIntExtra("type", -1));
            }
            // In this test a pause/resume cycle is what brings up the next tip.
            controller.pause().resume();
            idle();
        }
        assertNull("the tour is over", shownDialog());
    }

    @Test
    public void recordBloodPressureByDraggingTheWheels() {
        // Add mode for blood pressure, so the entry dialog is already showing.
        HistoryActivity history = history(0, 1);
        Dialog dialog = shownDialog();
        // Each row is one mmHg, and 150/95 lands in the band stored as state 1 with the middle
        // colour.
        drag(dialog.findViewById(R.id.wheelPicker_high), 35); // 115 -> 150
        drag(dialog.findViewById(R.id.wheelPicker_low), 20);  // 75 -> 95
        assertEquals("轻度", text(dialog.findViewById(R.id.txt_state)));
        assertEquals(R.drawable.oval_color_middle, backgroundRes(dialog.findViewById(R.id.oval_state)));
        dialog.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());

        List<BloodPData> stored = spm.getBloodPDataList();
        assertEquals(1, stored.size());
        assertEquals("[150, 95]", Arrays.toString(stored.get(0).getBpNum()));
        assertEquals(1, stored.get(0).getState());
        assertEquals("mmHg", stored.get(0).getUnit());
        View row = row(history.findViewById(R.id.recycler_view), 0);
        assertEquals("150/95", text(row.findViewById(R.id.txt_bp_num)));
        assertEquals("轻度", text(row.findViewById(R.id.txt_state)));
        List<BarEntry> bars = bars(history);
        assertEquals(1, bars.size());
        // The bar is stacked: diastolic 95 at the base and 150 - 95 = 55 above it, so its top
        // reaches the systolic value.
        assertEquals("[95.0, 55.0]", Arrays.toString(bars.get(0).getYVals()));
    }

    @Test
    public void bloodPressurePairBelowEveryBandIsNormalWhenAddedOrEdited() {
        // The severe 185/75 reading (state 3) is dated today, so the new record is appended after
        // it at index 1.
        spm.saveBloodPDataList(Arrays.asList(bp(185, 75, 3, 0)));
        HistoryActivity history = history(0, 0);
        history.findViewById(R.id.iv_add_data).performClick();
        idle();
        Dialog dialog = shownDialog();
        WheelPicker high = dialog.findViewById(R.id.wheelPicker_high);
        drag(dialog.findViewById(R.id.wheelPicker_low), -15); // 115/60: normal
        drag(high, 35);  // 150/60: mild
        drag(high, -65); // 85/60: below every band
        // 85/60 lies under every band, and the state falls back to normal (0) rather than a low
        // state.
        assertEquals("正常", text(dialog.findViewById(R.id.txt_state)));
        dialog.findViewById(R.id.ll_confirm).performClick();
        idle();
        BloodPData saved = spm.getBloodPDataList().get(1);
        assertEquals("[85, 60]", Arrays.toString(saved.getBpNum()));
        assertEquals(0, saved.getState());

        // The list edits the severe record, then the 85/60 one.
        RecyclerView list = history.findViewById(R.id.recycler_view);
        for (int row : new int[]{1, 0}) {
            row(list, row).findViewById(R.id.iv_modify).performClick();
            idle();
            // Confirming without dragging re-saves the record, and its state must come out
            // unchanged: 3 for 185/75 and 0 for 85/60.
            shownDialog().findViewById(R.id.ll_confirm).performClick();
            idle();
        }
        assertEquals(3, spm.getBloodPDataList().get(0).getState());
        assertEquals(0, spm.getBloodPDataList().get(1).getState());
    }

    @Test
    public void recordBloodSugarFromItsTab() {
        HistoryActivity history = history(0, 0);
        // Switching to the blood-sugar tab selects it, deselects blood pressure and changes the
        // intro title.
        history.findViewById(R.id.ll_bs_sel).performClick();
        idle();
        assertTrue(history.findViewById(R.id.ll_bs_sel).isSelected());
        assertFalse(history.findViewById(R.id.ll_bp_sel).isSelected());
        assertEquals("血糖", text(history.findViewById(R.id.txt_intro_title)));
        history.findViewById(R.id.iv_add_data).performClick();
        idle();
        Dialog dialog = shownDialog();
        // The sugar wheel moves 0.1 mmol/L per row: 5.0 + 22 * 0.1 = 7.2.
        drag(dialog.findViewById(R.id.wheelPicker_bs), 22); // 5.0 -> 7.2
        assertEquals("偏高", text(dialog.findViewById(R.id.txt_state)));
        assertEquals(R.drawable.oval_color_high, backgroundRes(dialog.findViewById(R.id.oval_state)));
        dialog.findViewById(R.id.ll_confirm).performClick();
        idle();

        BloodSData saved = spm.getBloodSDataList().get(0);
        // compareTo ignores scale, so 7.2 and 7.20 both pass, where equals would not.
        assertEquals(0, new BigDecimal("7.2").compareTo(saved.getBsNum()));
        assertEquals(1, saved.getState());
        assertEquals("mmol/L", saved.getUnit());
        View row = row(history.findViewById(R.id.recycler_view), 0);
        assertEquals("7.2", text(row.findViewById(R.id.txt_bp_num)));
        assertEquals("偏高", text(row.findViewById(R.id.txt_state)));
        // Blood sugar is drawn as a single-value bar, read with getY.
        assertEquals(7.2f, bars(history).get(0).getY(), 0.001f);
    }

    @Test
    public void manualHeartRateInAuditMode() {
        // Audit mode allows heart rate to be entered by hand. Outside it, the add button sends the
        // user to the camera tab, as the next test shows.
        GlobalConstants.EXAMINE_STATUS = true;
        HistoryActivity history = history(2, 0);
        history.findViewById(R.id.iv_add_data).performClick();
        idle();
        Dialog dialog = shownDialog();
        // One beat per row, so 60 - 12 = 48, which the code stores with state -1.
        drag(dialog.findViewById(R.id.wheelPicker_bs), -12); // 60 -> 48
        assertEquals("心率较缓", text(dialog.findViewById(R.id.txt_state)));
        dialog.findViewById(R.id.ll_confirm).performClick();
        idle();

        HealthRData saved = spm.getHealthRDataList().get(0);
        assertEquals(48, saved.getHrNum());
        assertEquals(-1, saved.getState());
        View row = row(history.findViewById(R.id.recycler_view), 0);
        assertEquals("48", text(row.findViewById(R.id.txt_bp_num)));
        assertEquals("心率较缓", text(row.findViewById(R.id.txt_state)));
        assertFalse(history.isFinishing());
    }

    @Test
    public void heartRateAddOutsideAuditModeGoesToTheCameraTab() {
        // MainActivity2 must exist first, since the assertion reads its pager after
        // HistoryActivity switches it to page 1.
        spm.saveIntTip(4);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        HistoryActivity history = history(2, 0);
        history.findViewById(R.id.iv_add_data).performClick();
        idle();
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(history.isFinishing());
        // No reading was taken, so nothing is stored.
        assertTrue(spm.getHealthRDataList().isEmpty());
    }

    @Test
    public void rangesCountCalendarDaysNewestFirst() {
        // The readings are 10 and 3 days old with none today, so the default today range starts
        // empty.
        spm.saveBloodPDataList(Arrays.asList(bp(150, 95, 1, 10), bp(125, 85, 1, 3)));
        HistoryActivity history = history(0, 0);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue("暂无内容 today", bars(history).isEmpty());
        int[] ranges = {R.id.ll_chart_seven, R.id.ll_chart_fourteen, R.id.ll_chart_thirty};
        // Seven days holds only the 3-day-old reading; 14 and 30 days hold both. Row 0 is always
        // the newer 125/85.
        int[] counts = {1, 2, 2};
        for (int i = 0; i < 3; i++) {
            history.findViewById(ranges[i]).performClick();
            idle();
            list = history.findViewById(R.id.recycler_view);
            assertEquals(counts[i], list.getAdapter().getItemCount());
            assertEquals(counts[i], bars(history).size());
            assertEquals("125/85", text(row(list, 0).findViewById(R.id.txt_bp_num)));
        }
        // Going back to today leaves the chart without bars again.
        history.findViewById(R.id.ll_chart_today).performClick();
        idle();
        assertTrue(bars(history).isEmpty());
    }

    @Test
    public void editingTodaysBloodPressureKeepsOlderRecords() {
        // One old reading and one from today; the today list shows only the second.
        spm.saveBloodPDataList(Arrays.asList(bp(150, 95, 1, 10), bp(115, 75, 0, 0)));
        HistoryActivity history = history(0, 0);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.iv_modify).performClick();
        idle();
        Dialog dialog = shownDialog();
        assertEquals("修改", text(dialog.findViewById(R.id.txt_title)));
        // 185/75 reaches the severe band, stored as state 3.
        drag(dialog.findViewById(R.id.wheelPicker_high), 70); // 115 -> 185
        assertEquals("重度", text(dialog.findViewById(R.id.txt_state)));
        dialog.findViewById(R.id.ll_confirm).performClick();
        idle();

        List<BloodPData> stored = spm.getBloodPDataList();
        // The edit replaces today's record in place at index 1, and the 10-day-old record at index
        // 0 is kept.
        assertEquals(2, stored.size());
        assertEquals("[150, 95]", Arrays.toString(stored.get(0).getBpNum()));
        assertEquals("[185, 75]", Arrays.toString(stored.get(1).getBpNum()));
        assertEquals(3, stored.get(1).getState());
        // The same list view already shows the new value, without reopening the screen.
        assertEquals("185/75", text(row(list, 0).findViewById(R.id.txt_bp_num)));
    }

    @Test
    public void editingTodaysBloodSugarKeepsOlderRecords() {
        spm.saveBloodSDataList(Arrays.asList(bs("5.5", 10), bs("5.0", 0)));
        HistoryActivity history = history(1, 0);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.iv_modify).performClick();
        idle();
        Dialog dialog = shownDialog();
        // 5.0 - 15 * 0.1 = 3.5, below the normal range, so it is stored with state -1.
        drag(dialog.findViewById(R.id.wheelPicker_bs), -15); // 5.0 -> 3.5
        dialog.findViewById(R.id.ll_confirm).performClick();
        idle();

        List<BloodSData> stored = spm.getBloodSDataList();
        assertEquals(2, stored.size());
        // toString keeps the scale, so the stored values must be exactly 5.5 and 3.5.
        assertEquals("5.5", stored.get(0).getBsNum().toString());
        assertEquals("3.5", stored.get(1).getBsNum().toString());
        assertEquals(-1, stored.get(1).getState());
        assertEquals("偏低", text(row(list, 0).findViewById(R.id.txt_state)));
    }

    @Test
    public void chartStartedEmptyShowsBarsGivenLater() {
        // Built with an empty list, initBarChart leaves the chart without data. updateBarChart
        // must still create the data set afterwards.
        BarChart chart = new BarChart(app);
        BarChartManager manager = new BarChartManager(chart, new ArrayList<>(), "mmHg", "#94A3E0");
        manager.initBarChart(0);
        assertNull(chart.getData());

        manager.updateBarChart(Arrays.asList(new BarEntry(0, new float[]{80, 40})), "mmHg", "#94A3E0");
        assertEquals(1, chart.getData().getDataSets().get(0).getEntryCount());
    }

    // ---- helpers ----

    private HistoryActivity history(int type, int isAdd) {
        // type selects the reading kind; isAdd 1 opens the add dialog at once.
        Intent intent = new Intent(app, HistoryActivity.class).putExtra("type", type).putExtra("isAdd", isAdd);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        idle();
        return history;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog already dismissed, so only a showing one counts.
        // null means nothing is on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View row(RecyclerView list, int position) {
        // Only laid-out positions have a holder; an unbound row makes this throw a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int backgroundRes(View view) {
        // Compares backgrounds by the resource id they were created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String nextStarted() {
        // Consumes the next recorded start and returns its class name.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The bars the chart holds; none means it shows its no-data text ("暂无内容"). */
    private static List<BarEntry> bars(HistoryActivity history) {
        // Only the first data set is read, since each chart here holds one.
        BarChart chart = history.findViewById(R.id.bar_chart);
        List<BarEntry> entries = new ArrayList<>();
        if (chart.getData() != null) {
            for (int i = 0; i < chart.getData().getDataSets().get(0).getEntryCount(); i++) {
                entries.add(chart.getData().getDataSets().get(0).getEntryForIndex(i));
            }
        }
        return entries;
    }

    private static HealthRData hr(int num, int state, int max, int min) {
        HealthRData data = new HealthRData();
        data.setHrNum(num);
        data.setState(state);
        data.setMaxNum(max);
        data.setMinNum(min);
        data.setUnit("bpm");
        // Dated now, so the reading counts as today's.
        data.setTime(System.currentTimeMillis());
        return data;
    }

    private static BloodPData bp(int sys, int dia, int state, int daysAgo) {
        BloodPData data = new BloodPData();
        data.setBpNum(new int[]{sys, dia});
        data.setState(state);
        data.setUnit("mmHg");
        // DAY is a long, so daysAgo * DAY is computed in long arithmetic and does not overflow
        // int.
        data.setTime(System.currentTimeMillis() - daysAgo * DAY);
        return data;
    }

    private static BloodSData bs(String value, int daysAgo) {
        BloodSData data = new BloodSData();
        data.setBsNum(new BigDecimal(value));
        // Seeded sugar readings all carry state 0. An edit recomputes it, as the 3.5 case checks.
        data.setState(0);
        data.setUnit("mmol/L");
        data.setTime(System.currentTimeMillis() - daysAgo * DAY);
        return data;
    }
}
