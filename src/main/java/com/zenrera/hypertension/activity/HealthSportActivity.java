/*
 * Counts the user's steps from raw accelerometer readings and keeps one SportData record per
 * calendar day in SharedPreferencesManager. It shows today's count, distance, walking time,
 * calories, progress toward a daily target and a bar chart over 1, 7, 14 or 30 days. onCreate may
 * show a full-screen ad, binds the views, loads three fixed knowledge entries and asks for
 * ACTIVITY_RECOGNITION if it is missing. It then calls checkAndResetStepCount last, so the stored
 * list ends with today's record before any step is added. Each accepted sensor event goes through
 * updateStepCount, which changes that last record, saves the whole list and redraws every figure
 * and the chart. The fields stepCount, sportDataList and day are shared by the sensor path, the
 * range tabs and the chart.
 */
package com.zenrera.hypertension.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.adapter.SportKnowAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.SportData;
import com.zenrera.hypertension.entity.SportKnowData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.zenrera.hypertension.utils.WalkingCalculator;
import com.zenrera.hypertension.view.BarChartManager;
import com.zenrera.hypertension.view.BroadcastLayoutManager;
import com.zenrera.hypertension.view.CustomPermissionDialogFragment;
import com.zenrera.hypertension.view.HalfCircleProgressBar;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.itheima.wheelpicker.WheelPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The accelerometer listener is registered in initSensor and removed only in onDestroy, so
 * counting continues while the activity is paused, until it is destroyed.
 */
public class HealthSportActivity extends AppCompatActivity {
    /**加速度传感器，用于计步**/
    private Sensor stepCounterSensor;
    /**
     * Today's running count; it mirrors the step number of the last record in sportDataList and is
     * reloaded from that record by checkAndResetStepCount.
     */
    private int stepCount = 0;
    private BarChart bar_chart;
    /**
     * Null until initChartData builds it; updateChartData dereferences it, so it relies on
     * checkAndResetStepCount having run first.
     */
    private BarChartManager barChartManager;
    /**
     * Selected chart range in days, one of 1, 7, 14 or 30; the four range tabs set it, and
     * updateStepCount reuses it when it redraws.
     */
    private int day = 1;
    private RecyclerView recycler_view_konw;
    private LinearLayout ll_chart_today,ll_chart_seven,ll_chart_fourteen,ll_chart_thirty;
    private HalfCircleProgressBar halfCircleProgressBar;
    /**
     * Full history, one SportData per day in stored order; the last element is always treated as
     * today's record.
     */
    private List<SportData> sportDataList = new ArrayList<>();
    /**
     * The part of sportDataList that ToolUtils.filterSportDataByTime returns for the current
     * range; used only to build bar entries.
     */
    private List<SportData> recordSportDataList = new ArrayList<>();
    /**
     * Percentage of targetStep reached, clamped to at most 100 before it is passed to the
     * half-circle bar.
     */
    private int progressNum = 0;
    private TextView txt_distance,txt_time,txt_kcal,txt_stepnum,txt_target;
    private Button bt_step;
    private ImageView iv_target_complete;
    /**
     * Daily goal read from preferences; the wheel dialog may change it in memory, then either
     * saves it on confirm or restores it on cancel.
     */
    private int targetStep;
    private SensorManager sensorManager;
    /**
     * Passed to CustomPermissionDialogFragment and matched in onRequestPermissionsResult.
     */
    private static final int RECOGNITION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Sensor event time, in nanoseconds, of the last counted step; starting at 0 lets the first
     * qualifying event count at once.
     */
    private long lastStepTime = 0; // 上一次计步的时间戳
    /**
     * Minimum spacing between counted steps; above-threshold events closer than 250 ms to the last
     * counted one are ignored, so at most about four steps per second can be counted.
     */
    private static final int STEP_DELAY_NS = 250_000_000; // 250ms
    // 加速度传感器相关变量
    private float[] mGravity = new float[3];
    /**
     * Weight of the previous filtered value; at 0.5 each new value is the average of the old one
     * and the raw reading, e.g. old 9.0 and raw 11.0 give 10.0.
     */
    private static final float ALPHA = 0.5f; // 低通滤波的系数
    /**
     * Threshold on squared magnitude divided by g squared, so 4.0 means the filtered vector must
     * reach twice standard gravity, about 19.6 m/s².
     */
    private static final float SENSOR_SENSITIVITY = 4.0F;
    private ImageView iv_back;
    private SharedPreferencesManager spm;
    /**
     * Registered in onCreate because the Activity Result API needs registration before the
     * activity is started; launched by requestActivityRecognitionPermission.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthsport);
        // A grant starts the sensor and opens the target dialog, and a denial offers the
        // settings-page dialog; either way the custom permission fragment is then dismissed.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        // 权限通过
                        initSensor();
                        showCustomDialog();
                    }else{
                        showPrivacyPolicyDialog();//引导前往设置开启授权
                    }
                    dismissCustomDialog();
                }
        );

        spm = new SharedPreferencesManager(this);
        // Attributed users are gated by isMasterSwitch and others by isUnAttributionSwitch. An
        // AdShowNum of 1 shows the ad only while the static GlobalConstants.isSportShowAD flag is
        // true and then clears it, so later onCreate calls in the same process skip it while the
        // flag stays false. Any other AdShowNum shows the ad on every onCreate.
        AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm,"Sport");
        if (spm.getIsAttribution()) { // 判断是否是有归因用户
            if (adConfigData.isMasterSwitch()) {//广告总开关
                if (adConfigData.getAdShowNum() == 1) {//每次启动显示1次
                    if (GlobalConstants.isSportShowAD) {
                        GlobalConstants.isSportShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                    }
                } else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                }
            }
        } else {
            if (adConfigData.isUnAttributionSwitch()){//无归因用户开关
                if (adConfigData.getAdShowNum() == 1) {//每次启动显示1次
                    if (GlobalConstants.isSportShowAD) {
                        GlobalConstants.isSportShowAD = false;
                        ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                    }
                }else {
                    ShowAdManager.showFullScreenAd(this, this, 1, adConfigData, spm);
                }
            }
        }

        // Read before the target label and the wheel position use it.
        targetStep = spm.getTargetStep();
        recycler_view_konw = findViewById(R.id.recycler_view_konw);
        iv_target_complete = findViewById(R.id.iv_target_complete);
        bt_step = findViewById(R.id.bt_step);
        txt_stepnum = findViewById(R.id.txt_stepnum);
        txt_target = findViewById(R.id.txt_target);
        txt_target.setText("目标 " + targetStep + "步");
        txt_distance = findViewById(R.id.txt_distance);
        txt_time = findViewById(R.id.txt_time);
        txt_kcal = findViewById(R.id.txt_kcal);
        bar_chart = findViewById(R.id.bar_chart);
        ll_chart_today = findViewById(R.id.ll_chart_today);
        // Today is preselected to match the initial day value of 1.
        ll_chart_today.setSelected(true);
        // Each range tab ignores taps while already selected; otherwise it selects itself, clears
        // the other three and redraws with its own day count. The other tabs' fields are read only
        // on click, by which time onCreate has assigned all four.
        ll_chart_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_today.isSelected()){
                    ll_chart_today.setSelected(true);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    day = 1;
                    updateChartData(day);
                }

            }
        });
        ll_chart_seven = findViewById(R.id.ll_chart_seven);
        ll_chart_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_seven.isSelected()){
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(true);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    day = 7;
                    updateChartData(day);
                }

            }
        });
        ll_chart_fourteen = findViewById(R.id.ll_chart_fourteen);
        ll_chart_fourteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_fourteen.isSelected()){
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(true);
                    ll_chart_thirty.setSelected(false);
                    day = 14;
                    updateChartData(day);
                }

            }
        });
        ll_chart_thirty = findViewById(R.id.ll_chart_thirty);
        ll_chart_thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_thirty.isSelected()){
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(true);
                    day = 30;
                    updateChartData(day);
                }

            }
        });
        halfCircleProgressBar = findViewById(R.id.circleProgressBar);
        // progressNum is still 0 here; checkAndResetStepCount sets the real value at the end of
        // onCreate.
        halfCircleProgressBar.setProgress(progressNum);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the target dialog only while the permission is held; otherwise it asks for the
        // permission first.
        bt_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkActivityRecognitionPermission()) {
                    showCustomDialog();
                } else {
                    showPermissionDialog();//申请身体活动权限
                }
            }
        });
        loadSportKnowData();
        // The sensor is registered here only with the permission; otherwise initSensor runs later
        // from the launcher callback or onRequestPermissionsResult after a grant.
        if (checkActivityRecognitionPermission()) {
            initSensor();
        } else {
            showPermissionDialog();//申请身体活动权限
        }
        // Must come after all the views above are bound, because it writes to them and creates the
        // chart.
        checkAndResetStepCount();//判断本地存的日期跟当前是否一样，一样读取已存步数，不一样初始化0，并计算各项值

    }

    /**
     * Fetches the SensorManager and the default accelerometer once and reuses them on later calls,
     * then registers stepSensorEventListener at SENSOR_DELAY_UI. With no accelerometer it shows a
     * centered toast and registers nothing.
     */
    private void initSensor() {
        // 初始化传感器
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        if (stepCounterSensor==null){
            stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (stepCounterSensor != null) {
            sensorManager.registerListener(stepSensorEventListener, stepCounterSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            ToolUtils.showTipInCenter(HealthSportActivity.this,"步数传感器不可用",Toast.LENGTH_LONG);
        }
    }

    /**
     * 初始化柱状图
     */
    private void initChartData() {

        // Always filters with a range of 1 but chooses entries by the current day value. With day
        // 1 only the last filtered record is plotted, at x = 0; otherwise each record gets x equal
        // to its index, e.g. records of 3000, 5000 and 4200 steps give (0,3000), (1,5000),
        // (2,4200). An empty result still builds the manager, with no entries.
        sportDataList = spm.getSportDataList();
        recordSportDataList = ToolUtils.filterSportDataByTime(sportDataList, 1);
        List<BarEntry> barEntries = new ArrayList<>();
        if (recordSportDataList != null && recordSportDataList.size() > 0) {
            if (day == 1) {
                SportData sportData = recordSportDataList.get(recordSportDataList.size() - 1);
                BarEntry barEntry = new BarEntry(0, sportData.getStepNum());
                barEntries.add(barEntry);
            } else {
                for (int i = 0; i < recordSportDataList.size(); i++) {
                    SportData sportData = recordSportDataList.get(i);
                    BarEntry barEntry = new BarEntry(i, sportData.getStepNum());
                    barEntries.add(barEntry);
                }
            }
        }

        barChartManager = new BarChartManager(bar_chart, barEntries, "步数", "#A69DD8");
        barChartManager.initBarChart(-1);
    }

    /**
     * 更改当天--7天--14天--一个月天的柱状图数据
     *
     * @param days
     */
    private void updateChartData(int days) {
        // Rebuilds the entries for the given range exactly as initChartData does. If the chart
        // already holds entries the data is replaced in place; otherwise the chart is initialised
        // again on bar_chart with the new list.
        sportDataList = spm.getSportDataList();
        recordSportDataList = ToolUtils.filterSportDataByTime(sportDataList, days);
        List<BarEntry> barEntries = new ArrayList<>();
        if (recordSportDataList != null && recordSportDataList.size() > 0) {
            if (days == 1) {
                SportData sportData = recordSportDataList.get(recordSportDataList.size() - 1);
                BarEntry barEntry = new BarEntry(0, sportData.getStepNum());
                barEntries.add(barEntry);
            } else {
                for (int i = 0; i < recordSportDataList.size(); i++) {
                    SportData sportData = recordSportDataList.get(i);
                    BarEntry barEntry = new BarEntry(i, sportData.getStepNum());
                    barEntries.add(barEntry);
                }
            }
        }

        if (barChartManager.getBarEntriesSize() > 0) {
            //list必须大于0
            barChartManager.updateBarChart(barEntries, "步数", "#A69DD8");
        } else {
            barChartManager.initBarChart(-1, bar_chart, barEntries, "步数", "#A69DD8");
        }
    }

    /**
     * Builds three fixed entries and lists them vertically through BroadcastLayoutManager.
     */
    private void loadSportKnowData() {
        List<SportKnowData> sportKnowDataList = new ArrayList<>();

        SportKnowData sportKnowData = new SportKnowData();
        sportKnowData.setTitle("运动安全守则");
        sportKnowData.setDesc("保护您的运动安全");
        sportKnowDataList.add(sportKnowData);

        SportKnowData sportKnowData2 = new SportKnowData();
        sportKnowData2.setTitle("冬季运动注意事项");
        sportKnowData2.setDesc("冬季运动的能量消耗要更多");
        sportKnowDataList.add(sportKnowData2);

        SportKnowData sportKnowData3 = new SportKnowData();
        sportKnowData3.setTitle("夏季运动注意事项");
        sportKnowData3.setDesc("夏季是减肥运动的好季节");
        sportKnowDataList.add(sportKnowData3);

        BroadcastLayoutManager layoutManager = new BroadcastLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recycler_view_konw.setLayoutManager(layoutManager);

        SportKnowAdapter adapter = new SportKnowAdapter(this, sportKnowDataList);
        adapter.setOnItemClickListener(new SportKnowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SportKnowData sportKnowData) {
                // Clicks are matched on the exact title text and mapped to type 0, 1 or 2 for
                // SportStudyActivity, so a renamed title must also change here; an unmatched title
                // does nothing.
                if (sportKnowData.getTitle().equals("运动安全守则")) {
                    Intent intent = new Intent(HealthSportActivity.this, SportStudyActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else if (sportKnowData.getTitle().equals("冬季运动注意事项")) {
                    Intent intent = new Intent(HealthSportActivity.this, SportStudyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (sportKnowData.getTitle().equals("夏季运动注意事项")) {
                    Intent intent = new Intent(HealthSportActivity.this, SportStudyActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });
        recycler_view_konw.setAdapter(adapter);
    }


    /**
     * Shows a bottom dialog with a wheel of targets that starts on the current goal.
     */
    private void showCustomDialog() {
        //创建对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(HealthSportActivity.this, R.style.HalfRoundedAlertDialog);

        //从 XML 布局文件中填充出一个自定义的布局（dialog_addstep）作为对话框的内容。
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addstep, null);
        builder.setView(dialogView);
        // 获取 ll_confirm 布局元素，点击确定
        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);

        List<Integer> stepList = new ArrayList<>();
        // Fifty choices: 1000, 2000, … 50000.
        for (int i = 1000; i <= 50000; i += 1000) {
            stepList.add(i);
        }
        WheelPicker wheelPicker = dialogView.findViewById(R.id.wheelPicker);
        wheelPicker.setData(stepList);
        wheelPicker.setVisibleItemCount(5);//此方法表示显示多少个条目
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);//设置字体
        // Maps the target to its wheel index, e.g. 6000 gives (6000 − 1000) / 1000 = 5, the entry
        // for 6000; integer division floors a target like 6500 to the same entry.
        wheelPicker.setSelectedItemPosition((targetStep - 1000) / 1000);
        wheelPicker.setIndicator(true);//此方法用于设置选中状态下的上下线的显示
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));//设置选中状态下的上下线的颜色
        wheelPicker.setIndicatorSize(3);//设置选中状态下的上下线的高度
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                int currentItem = picker.getCurrentItemPosition();
                // targetStep changes as soon as the wheel settles. It is written to preferences and
                // the label only when confirm is tapped; closing without it restores the saved one.
                targetStep = stepList.get(currentItem);
            }
        });
        // 创建对话框
        AlertDialog dialog = builder.create();
        // Cancel fires on back or an outside tap; dialog.dismiss() from the confirm button does
        // not fire it, so a confirmed value is kept.
        dialog.setOnCancelListener(d -> targetStep = spm.getTargetStep());
        dialog.show();
        Window window = dialog.getWindow();
        // 获取 Window 的属性
        if (window != null) {
            // Changed after show(), once the window exists; bottom gravity plus MATCH_PARENT width
            // make a full-width panel at the screen bottom.
            window.setGravity(android.view.Gravity.BOTTOM); // 设置为底部对齐

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置为全屏宽度
            window.setAttributes(layoutParams);
        }
        // Confirm saves the picked target and updates the label only; progressNum still uses the
        // new target only from the next counted step or the next checkAndResetStepCount.
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_target.setText("目标 " + targetStep + "步");
                spm.saveTargetStep(targetStep);
                dialog.dismiss();
            }
        });
    }

    /**
     * Compares the last record's yyyy-MM-dd string, formatted in the device's default time zone,
     * with today. An empty list or a different date appends a zero-step record and saves the list;
     * a match loads that record's count. It then recomputes every label and the progress, and
     * creates or refreshes the chart.
     */
    private void checkAndResetStepCount() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());

        sportDataList = spm.getSportDataList();
        if (sportDataList.isEmpty()||!sportDataList.get(sportDataList.size() - 1).getTimestr().equals(today)) {
            // 日期不匹配，重置步数
            stepCount = 0;
            SportData sportData = new SportData();
            sportData.setStepNum(stepCount);
            sportData.setTimestr(today);
            sportData.setTime(System.currentTimeMillis());
            sportDataList.add(sportData);
            spm.saveSportDataList(sportDataList);
        }else {
            sportDataList = spm.getSportDataList();
            stepCount = sportDataList.get(sportDataList.size() - 1).getStepNum();
        }
        txt_stepnum.setText(String.valueOf(stepCount));
        double distance = WalkingCalculator.calculateDistance(stepCount);
        txt_distance.setText(String.format("%.2f", distance));
        txt_time.setText((WalkingCalculator.calculateWalkingTimeInSeconds(stepCount))+"");
        double calories = WalkingCalculator.calculateCaloriesBurned(stepCount);
        txt_kcal.setText(String.format("%.2f", calories));
        // Division is done in double so it does not truncate to 0 first; with a target of 6000,
        // 4500 steps give 75 and 7200 give 120, which is clamped to 100 and shows the completion
        // image.
        progressNum = (int) (stepCount/(double)targetStep*100);
        if (progressNum>=100){
            progressNum =100;
            // Only ever made visible in this class, so once shown the image stays while this
            // activity lives.
            iv_target_complete.setVisibility(View.VISIBLE);
        }
        System.out.println("progressNum : "+progressNum);
        halfCircleProgressBar.setProgress(progressNum);
        // Null only on the first call, from onCreate.
        if (barChartManager ==null){
            initChartData();
        }else {
            updateChartData(day);
        }
    }

    private final SensorEventListener stepSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 低通滤波，滤除高频噪声
                mGravity[0] = ALPHA * mGravity[0] + (1 - ALPHA) * event.values[0];
                mGravity[1] = ALPHA * mGravity[1] + (1 - ALPHA) * event.values[1];
                mGravity[2] = ALPHA * mGravity[2] + (1 - ALPHA) * event.values[2];

                // 计算加速度的幅度
                float x = mGravity[0];
                float y = mGravity[1];
                float z = mGravity[2];
                long timestamp = event.timestamp;
                // Squared length of the filtered vector relative to g²; a device at rest reads
                // about 1.0. Comparing squares avoids a square root.
                float magnitude = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);

                // 阈值判断与延迟机制
                if (magnitude >= SENSOR_SENSITIVITY && timestamp - lastStepTime > STEP_DELAY_NS) {
                    lastStepTime = timestamp;
                    updateStepCount(1); // 每检测到一次步伐，步数加一
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Adds steps to today's record, saves the whole list and refreshes every derived view and
     * the chart.
     */
    private void updateStepCount(int steps) {
        // Needs sportDataList to hold at least one record, which checkAndResetStepCount provides
        // in onCreate; the last record is taken as today's.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        // The count goes up before the date check, so after a date rollover the triggering step is
        // not carried over: e.g. 120 becomes 121, then resets to 0, and the new day's record
        // starts at 0.
        stepCount += steps;

        // 更新存储的步数和日期,最后一个
        SportData sportData = sportDataList.get(sportDataList.size()-1);
        if (!sportData.getTimestr().equals(today)) {
            // 如果本地存的日期跟当前日期不一样，新增当天记录
            stepCount = 0;
            sportData = new SportData();
            sportData.setStepNum(stepCount);
            sportData.setTimestr(today);
            sportData.setTime(System.currentTimeMillis());
            sportDataList.add(sportData);
        }else {
            sportData.setStepNum(stepCount);
            sportData.setTime(System.currentTimeMillis());
        }
        // The whole list is written back on every counted step.
        spm.saveSportDataList(sportDataList);

        // 更新 UI 显示步数
        txt_stepnum.setText(String.valueOf(stepCount));
        double distance = WalkingCalculator.calculateDistance(stepCount);
        txt_distance.setText(String.format("%.2f", distance));
        txt_time.setText((WalkingCalculator.calculateWalkingTimeInSeconds(stepCount))+"");
        double calories = WalkingCalculator.calculateCaloriesBurned(stepCount);
        txt_kcal.setText(String.format("%.2f", calories));
        // Same progress formula and clamp as in checkAndResetStepCount.
        progressNum = (int) (stepCount/(double)targetStep*100);
        if (progressNum>=100){
            progressNum =100;
            iv_target_complete.setVisibility(View.VISIBLE);
        }
        halfCircleProgressBar.setProgress(progressNum);
        // Redraws with the range the user last selected.
        updateChartData(day);
    }

    /**
     * Shown after a denial; it offers to open this app's system details page, where the permission
     * can be granted by hand. Back cannot close it, so only its two buttons dismiss it.
     */
    private void showPrivacyPolicyDialog() {
        //1.创建AlertDialog构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RoundedAlertDialog);

        //2.加载自定义布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // 设置对话框为模态（禁止取消）
        dialog.setCancelable(false); // 禁止按返回键取消

        // 获取自定义视图的标题和内容元素
        TextView titleTextView = dialogView.findViewById(R.id.title);
        TextView contentTextView = dialogView.findViewById(R.id.content);
        // The content view is hidden; txtContent carries the message instead.
        contentTextView.setVisibility(View.GONE);
        titleTextView.setText("温馨提示");
        Button agreeBtn = dialogView.findViewById(R.id.agreeButton);
        agreeBtn.setText("前往授权");
        TextView cancelBtn = dialogView.findViewById(R.id.cancelButton);
        cancelBtn.setText("拒绝授权");
        TextView txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setText("您正在使用健康运动功能，该功能需要您授权允许使用设备的身体运动权限，以此来获取运动数据，是否前往开启授权？");
        // 前往授权按钮
        agreeBtn.setOnClickListener(v -> {
            // 跳转系统设置界面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package scheme URI points ACTION_APPLICATION_DETAILS_SETTINGS at this app.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            dialog.dismiss(); // 关闭对话框
        });

        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // 获取屏幕宽度并设置对话框宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // E.g. a screen 1080 pixels wide gives a 918-pixel dialog; the width is applied after
        // show(), once the window exists.
        int width = (int) (displayMetrics.widthPixels * 0.85); // 设置为屏幕宽度的85%

        // 获取对话框的窗口实例，并设置宽度
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Checks ACTIVITY_RECOGNITION, the same permission that showPermissionDialog and
     * requestActivityRecognitionPermission ask for.
     */
    private boolean checkActivityRecognitionPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDialog() {
        // Shown under the tag that dismissCustomDialog looks up.
        CustomPermissionDialogFragment dialog = CustomPermissionDialogFragment.newInstance(Manifest.permission.ACTIVITY_RECOGNITION,RECOGNITION_PERMISSION_REQUEST_CODE,1);
        dialog.show(getSupportFragmentManager(), "CustomPermissionDialog");

        // Attached after show(), which commits the fragment asynchronously, so the callback is in
        // place before the user can tap; the tap launches the system request.
        dialog.setPermissionRequestCallback(this::requestActivityRecognitionPermission);
    }
    private void requestActivityRecognitionPermission() {
        requestPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION);
    }
    // 使用 dismissCustomDialog 方法来安全地关闭 CustomPermissionDialogFragment
    private void dismissCustomDialog() {
        // 获取 FragmentManager 实例
        FragmentManager fragmentManager = getSupportFragmentManager();

        // 通过标签查找已添加的权限对话框
        Fragment fragment = fragmentManager.findFragmentByTag("CustomPermissionDialog");

        // 检查该 Fragment 是否存在并是 DialogFragment
        if (fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss(); // 关闭对话框
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Mirrors the launcher callback, except that a denial shows the permission fragment again
        // rather than the settings dialog; empty grantResults count as a denial.
        if (requestCode == RECOGNITION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initSensor();
                showCustomDialog();
            } else {
                showPermissionDialog();//申请身体活动权限
            }
            dismissCustomDialog();
        }
    }

    /**
     * onPause and onResume only call super, so the sensor listener is not paused or re-registered
     * here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initSensor never ran because the permission was
        // never granted.
        if (sensorManager != null) sensorManager.unregisterListener(stepSensorEventListener);
    }
}
