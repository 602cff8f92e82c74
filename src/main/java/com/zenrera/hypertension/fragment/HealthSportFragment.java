/*
 * Counts walking steps from the accelerometer and shows today's total against a daily goal, with
 * distance, time, calories, a half-circle progress bar and a bar chart of stored daily step
 * records. Each day's count lives in a list of SportData kept in SharedPreferencesManager, whose
 * last element is treated as today's record. onViewCreated binds the views, registers the sensor
 * listener when ACTIVITY_RECOGNITION is already granted, then calls checkAndResetStepCount to load
 * or create today's record. Each detected step goes through updateStepCount, which saves the list,
 * refreshes the labels and rereads the list for the chart. The permission launcher is registered
 * in onAttach, so it exists before the goal button can ask for the permission.
 */
package com.zenrera.hypertension.fragment;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.activity.SportStudyActivity;
import com.zenrera.hypertension.adapter.SportKnowAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.SportData;
import com.zenrera.hypertension.entity.SportKnowData;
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

public class HealthSportFragment extends Fragment {

    // 控件
    private RecyclerView recycler_view_konw;
    private ImageView iv_target_complete;
    /**
     * Step, goal, distance, time and calorie labels; checkAndResetStepCount and updateStepCount
     * rewrite all but the goal label from stepCount.
     */
    private TextView txt_stepnum, txt_target, txt_distance, txt_time, txt_kcal;
    private Button bt_step;
    private BarChart bar_chart;
    private HalfCircleProgressBar halfCircleProgressBar;
    private BarChartManager barChartManager;
    /**
     * Range tabs for the chart. The click handlers keep exactly one of them selected, and the
     * selected one decides the value of day.
     */
    private LinearLayout ll_chart_today, ll_chart_seven, ll_chart_fourteen, ll_chart_thirty;

    // 常量
    private static final int STEP_DELAY_NS = 250000000; // 0.25秒
    /**
     * Threshold on squared filtered acceleration divided by g squared. A value of 4 means the
     * filtered magnitude must reach 2g, about 19.6 m/s².
     */
    private static final float SENSOR_SENSITIVITY = 4f;
    /**
     * Weight of the previous filtered value; 0.5 gives the old value and the new reading equal
     * shares.
     */
    private static final float ALPHA = 0.5f; // 低通滤波器系数

    // 传感器相关
    private SensorManager sensorManager;
    private Sensor accelerometer;

    // 数据变量
    private List<SportData> sportDataList = new ArrayList<>();
    /**
     * The part of sportDataList that ToolUtils.filterSportDataByTime keeps for the current chart
     * range.
     */
    private List<SportData> recordSportDataList = new ArrayList<>();

    private SharedPreferencesManager spm;

    /**
     * Goal progress in percent, capped at 100 before it reaches the progress bar.
     */
    private int progressNum = 0;
    private int stepCount = 0;
    private int targetStep;
    /**
     * Sensor timestamp of the last counted step, in nanoseconds. It starts at 0, so the first
     * event above the threshold counts.
     */
    private long lastStepTime = 0;
    /**
     * Low-pass filtered x, y and z acceleration. It starts at zero and is updated on every
     * accelerometer event.
     */
    private float[] mGravity = new float[3];
    /**
     * Chart range in days: 1, 7, 14 or 30, set by the tab listeners and reset to 1 in
     * onDestroyView.
     */
    private int day = 1;

    // 权限相关
    private static final int RECOGNITION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Set in onAttach and launched from requestActivityRecognitionPermission.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_healthsport, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // spm has to exist before the goal is read here and before checkAndResetStepCount and the
        // chart methods use it.
        spm = new SharedPreferencesManager(getContext());
        targetStep = spm.getTargetStep();
        recycler_view_konw = view.findViewById(R.id.recycler_view_konw);
        iv_target_complete = view.findViewById(R.id.iv_target_complete);
        bt_step = view.findViewById(R.id.bt_step);
        txt_stepnum = view.findViewById(R.id.txt_stepnum);
        txt_target = view.findViewById(R.id.txt_target);
        txt_target.setText("目标 " + targetStep + "步");
        txt_distance = view.findViewById(R.id.txt_distance);
        txt_time = view.findViewById(R.id.txt_time);
        txt_kcal = view.findViewById(R.id.txt_kcal);
        bar_chart = view.findViewById(R.id.bar_chart);

        ll_chart_today = view.findViewById(R.id.ll_chart_today);
        // The one-day tab starts selected, which matches the initial day of 1 and the one-day
        // chart built by initChartData.
        ll_chart_today.setSelected(true);
        // Clicking the tab that is already selected does nothing. Otherwise this tab is selected,
        // the other three are cleared, day is set and the chart is rebuilt. The listener names
        // tabs that are assigned further down, which works because clicks only arrive after
        // onViewCreated returns.
        ll_chart_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_today.isSelected()) {
                    ll_chart_today.setSelected(true);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    day = 1;
                    updateChartData(day);
                }
            }
        });
        ll_chart_seven = view.findViewById(R.id.ll_chart_seven);
        ll_chart_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_seven.isSelected()) {
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(true);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(false);
                    day = 7;
                    updateChartData(day);
                }
            }
        });
        ll_chart_fourteen = view.findViewById(R.id.ll_chart_fourteen);
        ll_chart_fourteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_fourteen.isSelected()) {
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(true);
                    ll_chart_thirty.setSelected(false);
                    day = 14;
                    updateChartData(day);
                }
            }
        });
        ll_chart_thirty = view.findViewById(R.id.ll_chart_thirty);
        ll_chart_thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ll_chart_thirty.isSelected()) {
                    ll_chart_today.setSelected(false);
                    ll_chart_seven.setSelected(false);
                    ll_chart_fourteen.setSelected(false);
                    ll_chart_thirty.setSelected(true);
                    day = 30;
                    updateChartData(day);
                }
            }
        });

        halfCircleProgressBar = view.findViewById(R.id.circleProgressBar);
        halfCircleProgressBar.setProgress(progressNum);
        // The goal picker opens only when ACTIVITY_RECOGNITION is granted. Otherwise the
        // explanation dialog is shown, and it can lead on to the system permission request.
        bt_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkActivityRecognitionPermission()) {
                    showCustomDialog();
                } else {
                    showPermissionDialog();
                }

            }
        });


        loadSportKnowData();

        // 初始化传感器等
        if (checkActivityRecognitionPermission()) {
            initSensor();
        }
        // Runs after every view is bound, because it writes the labels, the progress bar and the
        // chart.
        checkAndResetStepCount();
    }

    /**
     * Gets the sensor manager and the accelerometer only on the first call, then registers
     * stepSensorEventListener at UI rate. When the device has no accelerometer it shows a long
     * toast and counts nothing.
     */
    private void initSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        }
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(stepSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            ToolUtils.showTipInCenter(getContext(), "步数传感器不可用", Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds the first BarChartManager. It is reached only while barChartManager is null, which is
     * on the first view or after onDestroyView has reset day to 1, so the one-day filter always
     * matches the selected tab.
     */
    private void initChartData() {
        sportDataList = spm.getSportDataList();
        recordSportDataList = ToolUtils.filterSportDataByTime(sportDataList, 1); //一天
        List<BarEntry> barEntries = new ArrayList<>();
        if (recordSportDataList != null && recordSportDataList.size() > 0) {
            if (day == 1) {
                // The one-day range shows a single bar at x = 0 holding the step count of the
                // newest record.
                SportData sportData = recordSportDataList.get(recordSportDataList.size() - 1); //取最后一条
                barEntries.add(new BarEntry(0, sportData.getStepNum()));
            } else {
                // Longer ranges get one bar per record, with the list index as x; three filtered
                // records give bars at 0, 1 and 2.
                for (int i = 0; i < recordSportDataList.size(); i++) {
                    SportData sportData = recordSportDataList.get(i);
                    barEntries.add(new BarEntry(i, sportData.getStepNum()));
                }
            }
        }
        barChartManager = new BarChartManager(bar_chart, barEntries, "步数", "#A69DD8");
        barChartManager.initBarChart(-1);
    }

    /**
     * Rereads the saved list so the chart shows the latest persisted counts, then builds the bars
     * in the same way as initChartData but with the chosen range.
     */
    private void updateChartData(int day) {
        sportDataList = spm.getSportDataList();
        recordSportDataList = ToolUtils.filterSportDataByTime(sportDataList, day);
        List<BarEntry> barEntries = new ArrayList<>();
        if (recordSportDataList != null && recordSportDataList.size() > 0) {
            if (day == 1) {
                SportData sportData = recordSportDataList.get(recordSportDataList.size() - 1); //取最后一条
                barEntries.add(new BarEntry(0, sportData.getStepNum()));
            } else {
                for (int i = 0; i < recordSportDataList.size(); i++) {
                    SportData sportData = recordSportDataList.get(i);
                    barEntries.add(new BarEntry(i, sportData.getStepNum()));
                }
            }
        }
        // A chart that already holds bars is updated in place. A chart built with no bars is
        // initialised again with the view and the new entries.
        if (barChartManager.getBarEntriesSize() > 0) {
            barChartManager.updateBarChart(barEntries, "步数", "#A69DD8");
        } else {
            barChartManager.initBarChart(-1, bar_chart, barEntries, "步数", "#A69DD8");
        }
    }

    /**
     * Fills the list with three fixed topics. A click matches the topic by its title and opens
     * SportStudyActivity with type 0, 1 or 2, so the titles set here and the titles compared in
     * the listener must stay identical; a title that matches none of them opens nothing.
     */
    private void loadSportKnowData() {
        List<SportKnowData> dataList = new ArrayList<>();

        SportKnowData data = new SportKnowData();
        data.setTitle("运动安全守则");
        data.setDesc("保护您的运动安全");
        dataList.add(data);

        SportKnowData data2 = new SportKnowData();
        data2.setTitle("冬季运动注意事项");
        data2.setDesc("冬季运动的能量消耗要更多");
        dataList.add(data2);

        SportKnowData data3 = new SportKnowData();
        data3.setTitle("夏季运动注意事项");
        data3.setDesc("夏季是减肥运动的好季节");
        dataList.add(data3);

        BroadcastLayoutManager layoutManager = new BroadcastLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view_konw.setLayoutManager(layoutManager);
        SportKnowAdapter adapter = new SportKnowAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(new SportKnowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SportKnowData data) {
                if (data.getTitle().equals("运动安全守则")) {
                    Intent intent = new Intent(getContext(), SportStudyActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else if (data.getTitle().equals("冬季运动注意事项")) {
                    Intent intent = new Intent(getContext(), SportStudyActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else if (data.getTitle().equals("夏季运动注意事项")) {
                    Intent intent = new Intent(getContext(), SportStudyActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });
        recycler_view_konw.setAdapter(adapter);
    }

    /**
     * Shows the daily goal picker as a full-width bottom dialog. When spm.getIsAttribution() is
     * true, a full-screen ad is requested before the dialog is built.
     */
    private void showCustomDialog() {
        if (spm.getIsAttribution()) {
            ShowAdManager.showFullScreenAd(getContext(), getActivity());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addstep, null);
        builder.setView(dialogView);

        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);

        // The goal choices run from 1000 to 50000 in steps of 1000, which gives 50 entries; entry
        // index = goal / 1000 - 1.
        List<Integer> data = new ArrayList<>();
        for (int i = 1000; i <= 50000; i += 1000) {
            data.add(i);
        }
        WheelPicker mWheelPicker = dialogView.findViewById(R.id.wheelPicker);
        mWheelPicker.setData(data);
        mWheelPicker.setVisibleItemCount(5);
        mWheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        // Puts the wheel on the current goal; for example, 8000 maps to (8000 - 1000) / 1000 = 7,
        // which is the entry holding 8000.
        mWheelPicker.setSelectedItemPosition((targetStep - 1000) / 1000);
        mWheelPicker.setIndicator(true);
        mWheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        mWheelPicker.setIndicatorSize(3);
        mWheelPicker.setSelected(true);
        mWheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object item, int position) {
                // targetStep follows the wheel as it moves. Only the confirm button writes it to the
                // label and to preferences; closing the dialog any other way puts the saved goal
                // back.
                targetStep = data.get(picker.getCurrentItemPosition());
            }
        });

        final AlertDialog dialog = builder.create();
        // Any dismissal reloads the saved goal. Confirm saves before it dismisses, so in that case
        // the reloaded value is the goal that was just chosen.
        dialog.setOnDismissListener(d -> targetStep = spm.getTargetStep());
        dialog.show();

        // The window is adjusted after show(): the dialog is moved to the bottom and stretched to
        // the full width.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the label and saves the goal, then dismisses. Progress is not recomputed
                // here; it changes with the next counted step or the next checkAndResetStepCount.
                txt_target.setText("目标 " + targetStep + "步");
                spm.saveTargetStep(targetStep);
                dialog.dismiss();
            }
        });
    }

    //加载数据
    private void checkAndResetStepCount() {
        // Today's key is a yyyy-MM-dd string in the default time zone, compared with the timestr
        // of the last record.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());

        sportDataList = spm.getSportDataList();
        // If the last record is dated today, its count is resumed. Otherwise a zero record for
        // today is appended and saved, so after this step the list is non-empty and its last
        // element is today's, which updateStepCount relies on.
        if (!sportDataList.isEmpty() && sportDataList.get(sportDataList.size() - 1).getTimestr().equals(today)) {
            sportDataList = spm.getSportDataList();
            SportData sportData = sportDataList.get(sportDataList.size() - 1);
            stepCount = sportData.getStepNum();
        } else {
            stepCount = 0;
            SportData sportData1 = new SportData();
            sportData1.setStepNum(stepCount);
            sportData1.setTimestr(today);
            sportData1.setTime(System.currentTimeMillis()); //存时间戳
            sportDataList.add(sportData1);
            spm.saveSportDataList(sportDataList);
        }

        txt_stepnum.setText(String.valueOf(stepCount));
        double distance = WalkingCalculator.calculateDistance(stepCount);
        txt_distance.setText(String.format("%.2f", distance));
        txt_time.setText("" + WalkingCalculator.calculateWalkingTimeInSeconds(stepCount));
        double calories = WalkingCalculator.calculateCaloriesBurned(stepCount);
        txt_kcal.setText(String.format("%.2f", calories));
        // Progress is truncated toward zero; for example, 2500 steps against a goal of 8000 gives
        // 31.
        progressNum = (int) ((double) stepCount / (double) targetStep * 100);
        if (progressNum >= 100) {
            progressNum = 100;
            iv_target_complete.setVisibility(View.VISIBLE);
        }
        System.out.println("progressNum : " + progressNum);
        halfCircleProgressBar.setProgress(progressNum);

        //条形图初始化
        if (barChartManager == null) {
            initChartData();
        } else {
            updateChartData(day);
        }
    }

    //保存数据
    private void updateStepCount(int steps) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        stepCount += steps;
        SportData sportData = sportDataList.get(sportDataList.size() - 1);
        if (!sportData.getTimestr().equals(today)) {
            stepCount = 0;
            SportData sportData1 = new SportData();
            sportData1.setStepNum(stepCount);
            sportData1.setTimestr(today);
            sportData1.setTime(System.currentTimeMillis());
            sportDataList.add(sportData1);
        } else {
            sportData.setStepNum(stepCount);
            sportData.setTime(System.currentTimeMillis());
        }
        spm.saveSportDataList(sportDataList);

        txt_stepnum.setText(String.valueOf(stepCount));
        double distance = WalkingCalculator.calculateDistance(stepCount);
        txt_distance.setText(String.format("%.2f", distance));
        txt_time.setText("" + WalkingCalculator.calculateWalkingTimeInSeconds(stepCount));
        double calories = WalkingCalculator.calculateCaloriesBurned(stepCount);
        txt_kcal.setText(String.format("%.2f", calories));
        progressNum = (int) ((double) stepCount / (double) targetStep * 100);
        // The completion image is also hidden when progress is below 100, for example after the
        // goal has been raised.
        if (progressNum >= 100) {
            progressNum = 100;
            iv_target_complete.setVisibility(View.VISIBLE);
        } else {
            iv_target_complete.setVisibility(View.GONE);
        }
        halfCircleProgressBar.setProgress(progressNum);
        //条形图更新
        updateChartData(day);

    }

    /**
     * Counts a step when the smoothed acceleration is strong enough and enough time has passed
     * since the last counted step. Accuracy changes are ignored.
     */
    private final SensorEventListener stepSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each axis becomes half the old filtered value plus half the new reading.
                // Starting from zero, the first event gives half of the raw value.
                mGravity[0] = ALPHA * mGravity[0] + (1 - ALPHA) * event.values[0];
                mGravity[1] = ALPHA * mGravity[1] + (1 - ALPHA) * event.values[1];
                mGravity[2] = ALPHA * mGravity[2] + (1 - ALPHA) * event.values[2];

                float x = mGravity[0];
                float y = mGravity[1];
                float z = mGravity[2];
                long curTime = event.timestamp;

                // 加速度平方与重力加速度平方之比
                float magnitudeSquared = x * x + y * y + z * z;
                // The result is about 1 for a device at rest: a filtered (0, 0, 9.81) gives about
                // 1.0 and is not counted, while a magnitude of 19.6 m/s² gives about 4 and is
                // counted.
                float normalizedMagnitude = magnitudeSquared / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);

                // Both the threshold and a gap of more than 0.25 s since lastStepTime are needed,
                // so one long peak over several events counts once.
                if (normalizedMagnitude >= SENSOR_SENSITIVITY && (curTime - lastStepTime) > STEP_DELAY_NS) {
                    lastStepTime = curTime;
                    updateStepCount(1);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Shown by the launcher callback after the system request is denied. The dialog cannot be
     * cancelled by touching outside it; the agree button opens this app's details page in the
     * system settings, where the permission can be granted by hand, and the other button only
     * closes the dialog.
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        TextView title = dialogView.findViewById(R.id.title);
        title.setText("温馨提示");
        TextView content = dialogView.findViewById(R.id.content);
        content.setVisibility(View.GONE);
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText("前往授权");
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setText("拒绝授权");
        TextView txtContent = dialogView.findViewById(R.id.txtContent);
        txtContent.setText("您正在使用健康运动功能，该功能需要您授权允许使用设备的身体运动权限，以此来获取运动数据，是否前往开启授权？");
        agreeButton.setOnClickListener(view -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        // The dialog width is 85% of the screen width; a 1080-pixel screen gives 918 pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns true only when ACTIVITY_RECOGNITION is granted. requireContext means it must be
     * called while the fragment is attached.
     */
    private boolean checkActivityRecognitionPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The tag given to show() is the tag dismissCustomDialog uses to find this dialog again. The
     * callback sends the user on to the system request.
     */
    private void showPermissionDialog() {
        CustomPermissionDialogFragment customDialogFragment = CustomPermissionDialogFragment.newInstance(Manifest.permission.ACTIVITY_RECOGNITION, RECOGNITION_PERMISSION_REQUEST_CODE, 1);
        customDialogFragment.show(getChildFragmentManager(), "CustomPermissionDialog");
        customDialogFragment.setPermissionRequestCallback(this::requestActivityRecognitionPermission);
    }

    private void requestActivityRecognitionPermission() {
        requestPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /**
     * Closes the explanation dialog if one is found under its tag; otherwise it does nothing.
     */
    private void dismissCustomDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CustomPermissionDialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    /**
     * Handles request code 1. A grant registers the sensor and opens the goal picker, a denial
     * shows the explanation again, and in both cases any open explanation dialog is closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECOGNITION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initSensor();
                showCustomDialog();
            } else {
                showPermissionDialog();
            }
            dismissCustomDialog();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered in onAttach, which is early enough for registerForActivityResult. A grant
        // starts the sensor and opens the goal picker, a denial offers the settings dialog, and
        // both paths close the explanation dialog.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                initSensor();
                showCustomDialog();
            } else {
                showPrivacyPolicyDialog();
            }
            dismissCustomDialog();
        });
    }

    /**
     * The listener stays registered while the fragment is paused; only onDestroyView removes it.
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
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and the chart manager serve this view; a new view registers the listener
        // again and builds its own chart, on the one-day tab it shows selected.
        if (sensorManager != null) {
            sensorManager.unregisterListener(stepSensorEventListener);
        }
        // With the manager null, the next checkAndResetStepCount takes the initChartData branch
        // instead of updating a chart that belongs to the destroyed view.
        barChartManager = null;
        day = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
