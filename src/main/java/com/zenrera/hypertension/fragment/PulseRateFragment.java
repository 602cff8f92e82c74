/*
 * Shows the pulse-rate home screen: a summary card filled from the newest stored heart-rate
 * record, a heart icon that pulses, and a two-column grid of five shortcut cards that open
 * history, BMI and exercise screens. onViewCreated finds the views, then calls initBPSData,
 * loadBPSData and initHeartBeatAnimation in that order. onResume rereads the summary, steps
 * through a run of tip dialogs counted in SharedPreferencesManager, and may show a full-screen ad.
 * Bottom dialogs let the user pick a blood-pressure pair or a blood-sugar value on wheel pickers.
 * Each pick is rated live into the shared state field, and confirming appends the reading to its
 * stored list and opens HistoryActivity.
 */
package com.zenrera.hypertension.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.activity.HealthActivity;
import com.zenrera.hypertension.activity.HealthSportActivity;
import com.zenrera.hypertension.activity.HeartRatePageActivity;
import com.zenrera.hypertension.activity.HistoryActivity;
import com.zenrera.hypertension.adapter.BPressureAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.AdConfigData2;
import com.zenrera.hypertension.entity.AdPopData;
import com.zenrera.hypertension.entity.BPSData;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.itheima.wheelpicker.WheelPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each HistoryActivity intent here carries an int extra "type": 0 goes with the blood-pressure
 * card, 1 with blood sugar and 2 with heart rate. The dialog buttons and tip dialogs reuse the
 * same numbers.
 */
public class PulseRateFragment extends Fragment {


    private ImageView iv_adddata,iv_pb_add;
    private RecyclerView recycler_view_record;
    private BPressureAdapter bPressureAdapter;
    private List<BPSData> bpsDataList;
    //----bps dialog view----------
    private View bs_oval_state;
    private TextView bs_txt_state;
    /**
     * Blood-sugar value in mmol/L that picks the starting row of the sugar wheel. It keeps the
     * last value chosen, so reopening the dialog starts where the user left off. The default of
     * 5.0 maps to row 40.
     */
    private BigDecimal bs_number = new BigDecimal("5.0");
    private SharedPreferencesManager spm;
    private List<HealthRData> healthRDataList = new ArrayList<>();
    /**
     * Shared by three writers: initBPSData copies the latest heart-rate state, setBPState writes 0
     * to 3, and setBsState writes -1 to 1. Whatever the last writer stored is what setBPNumerical
     * or setBsNumerical saves, so the rating call must run after the last value change.
     */
    private int state = 0;
    /**
     * Holds only the tip dialog. onResume checks it to avoid stacking a second tip, and both tip
     * buttons set it back to null after dismissing.
     */
    private AlertDialog dialog;
    private boolean isShowAd = true;
    private boolean isExStatus = false;
    private LinearLayout ll_bp;
    private TextView txt_bp_num,txt_bp_state;
    private TextView txt_high_num,txt_low_num;
    private ImageView iv_small_heart_icon;
    private Animation heartbeatAnimation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attach is false because the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_pulserate, container,false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spm = new SharedPreferencesManager(getContext());
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            isExStatus = true;
        }
        // Tapping the heart-rate summary opens the same measuring screen as the heart-rate button
        // in the add dialog and tip type 0.
        ll_bp = view.findViewById(R.id.ll_bp);
        ll_bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HeartRatePageActivity.class);
                startActivity(intent);
            }
        });
        txt_bp_num = view.findViewById(R.id.txt_bp_num);
        txt_bp_state = view.findViewById(R.id.txt_bp_state);
        txt_high_num = view.findViewById(R.id.txt_high_num);
        txt_low_num  = view.findViewById(R.id.txt_low_num);
        recycler_view_record = view.findViewById(R.id.recycler_view_record);
        iv_adddata = view.findViewById(R.id.iv_adddata);
        iv_adddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });
        // The listener is left empty, so a tap on this icon does nothing.
        iv_pb_add = view.findViewById(R.id.iv_pb_add);
        iv_pb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_small_heart_icon = view.findViewById(R.id.iv_small_heart_icon);
        // initBPSData needs the summary TextViews found above, and loadBPSData must build
        // bpsDataList before the adapter below is given that list.
        initBPSData();
        loadBPSData();
        // Two columns hold the five cards as rows of 2, 2 and 1.
        recycler_view_record.setLayoutManager(new GridLayoutManager(getContext(), 2));
        bPressureAdapter = new BPressureAdapter(getContext(),bpsDataList);
        // Cards are matched by their exact name string as set in loadBPSData. A card whose name
        // matches no branch does nothing when tapped, so renaming a card there means changing the
        // match here too.
        bPressureAdapter.setOnItemClickListener(new BPressureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BPSData bpsData) {
                if(bpsData.getName().equals("记录血糖")){
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else if(bpsData.getName().equals("记录心率")){
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }else if(bpsData.getName().equals("记录血压")){
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                }else if(bpsData.getName().equals("BMI")){
                    Intent intent = new Intent(getContext(), HealthActivity.class);
                    startActivity(intent);
                }else if(bpsData.getName().equals("运动健康")){
                    Intent intent = new Intent(getContext(), HealthSportActivity.class);
                    startActivity(intent);
                }
            }
        });
        recycler_view_record.setAdapter(bPressureAdapter);

        initHeartBeatAnimation();
    }

    /**
     * Grows the small heart from 1.0 to 1.1 times its size around its centre over 500 ms, then
     * plays back down in reverse, forever. One full beat therefore takes one second. The animation
     * is started here, so iv_small_heart_icon must already be found.
     */
    private void initHeartBeatAnimation() {
        // 创建一个缩放动画
        heartbeatAnimation = new ScaleAnimation(
                1.0f, 1.1f, // 横向缩放，开始和结束时的缩放比例
                1.0f, 1.1f, // 纵向缩放，开始和结束时的缩放比例
                Animation.RELATIVE_TO_SELF, 0.5f, // 水平方向轴点位置，相对于自己的位置
                Animation.RELATIVE_TO_SELF, 0.5f // 垂直方向轴点位置，相对于自己的位置
        );
        heartbeatAnimation.setDuration(500); // 动画时长
        heartbeatAnimation.setRepeatCount(Animation.INFINITE); // 设置为无限重复
        heartbeatAnimation.setRepeatMode(Animation.REVERSE); // 设置重复模式为反向播放
        iv_small_heart_icon.startAnimation(heartbeatAnimation);
    }





    /**
     * Takes the last entry of the stored heart-rate list as the newest reading and copies its
     * rate, max and min into the summary card. If the list is null or empty, nothing is touched
     * and the layout's own text stays.
     */
    private void initBPSData() {
        healthRDataList = spm.getHealthRDataList();
        if(healthRDataList != null && healthRDataList.size() > 0){
            HealthRData hrData = healthRDataList.get(healthRDataList.size() - 1);
            txt_bp_num.setText(hrData.getHrNum() + "");
            // Only states 0, 1 and -1 have a label. Any other value leaves the previous label on
            // screen, but it is still stored in the shared state field.
            state = hrData.getState();
            if(state == 0){
                txt_bp_state.setText("正常");
            }else  if(state == 1){
                txt_bp_state.setText("心率过速");
            }else  if(state == -1){
                txt_bp_state.setText("心率较缓");
            }
            txt_high_num.setText(hrData.getMaxNum()  + "");
            txt_low_num.setText(hrData.getMinNum()  + "");
        }

    }

    /**
     * Builds the five grid cards in display order: heart rate, blood pressure, blood sugar, BMI,
     * exercise. setColor receives a drawable id used as the card background, not a colour value.
     */
    private void loadBPSData() {
        bpsDataList = new ArrayList<>();
        BPSData data1 = new BPSData();
        data1.setImageId(R.drawable.icon_heart_record);
        data1.setColor(R.drawable.bp_show_bg_color1);
        data1.setName("记录心率");
        data1.setDesc("记录心脏跳动的次数");
        bpsDataList.add(data1);
        BPSData data2 = new BPSData();
        data2.setImageId(R.drawable.icon_bp_record);
        data2.setColor(R.drawable.bp_show_bg_color2);
        data2.setName("记录血压");
        data2.setDesc("收缩压/舒张压");
        bpsDataList.add(data2);
        BPSData data5 = new BPSData();
        data5.setImageId(R.drawable.icon_bsugar);
        data5.setColor(R.drawable.bp_show_bg_color5);
        data5.setName("记录血糖");
        data5.setDesc("血液葡萄糖浓度指标");
        bpsDataList.add(data5);
        BPSData data3 = new BPSData();
        data3.setImageId(R.drawable.icon_bmi);
        data3.setColor(R.drawable.bp_show_bg_color3);
        data3.setName("BMI");
        data3.setDesc("身体质量指数");
        bpsDataList.add(data3);
        BPSData data4 = new BPSData();
        data4.setImageId(R.drawable.icon_heart_rate);
        data4.setColor(R.drawable.bp_show_bg_color4);
        data4.setName("运动健康");
        data4.setDesc("记录每日运动步数");
        bpsDataList.add(data4);
    }


    /**
     * Opens a full-width dialog pinned to the bottom of the screen with three buttons: heart rate,
     * blood pressure and blood sugar. Each button starts its screen and then dismisses the dialog.
     */
    private void showCustomDialog() {
        // 使用 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog); // 使用自定义样式
        // 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        // The null parent means the dialog's window supplies the layout params once
        // builder.setView takes this view.
        View dialogView = inflater.inflate(R.layout.dialog_add_btn, null);

        builder.setView(dialogView);
        RelativeLayout rl_hr_btn = dialogView.findViewById(R.id.rl_hr_btn);
        RelativeLayout rl_bp_btn = dialogView.findViewById(R.id.rl_bp_btn);
        RelativeLayout rl_bs_btn = dialogView.findViewById(R.id.rl_bs_btn);
        // 创建 AlertDialog
        AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();
        // 设置对话框的大小
        Window window = dialog.getWindow();
        // Gravity and width are applied to the window after show(). getWindow can return null, so
        // the size step is skipped in that case.
        if (window != null) {
            // 设置对话框居下对齐
            window.setGravity(Gravity.BOTTOM);

            // 设置对话框的大小
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 全屏宽度
            window.setAttributes(layoutParams);
        }
        rl_hr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HeartRatePageActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rl_bp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("type",0);
                // isAdd 1 goes with type 0 here and type 1 below, which separates these two
                // buttons from the plain history cards that open the same activity.
                intent.putExtra("isAdd",1);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        rl_bs_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("isAdd",1);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }



    /**
     * Systolic and diastolic values in mmHg kept across dialog openings. The defaults 115 and 75
     * place the wheels at rows 95 and 55, because row = value - 20.
     */
    private int high_num = 115;
    private int low_num = 75;
    private View oval_state;
    private TextView txt_state;
    private TextView txt_bp_desc;
    private int bp_state = 0;
    /**
     * Builds the blood-pressure entry dialog. setBPState runs before the wheels are built so the
     * badge already matches the stored pair. Then two wheels, 20 to 250 for systolic and 20 to 200
     * for diastolic, each update their field and re-rate the pair on every scroll.
     */
    private void showBpDialog() {
        // 使用 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog); // 使用自定义样式
        // 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addbp, null);

        builder.setView(dialogView);
        //底部view
        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        oval_state  = dialogView.findViewById(R.id.oval_state);
        txt_state  = dialogView.findViewById(R.id.txt_state);
        txt_bp_desc  = dialogView.findViewById(R.id.txt_bp_desc);
        setBPState();
        List<Integer> high_data = new ArrayList<>();
        for(int i = 20; i <= 250; i++){
            high_data.add(i);
        }
        WheelPicker wheelPicker = dialogView.findViewById(R.id.wheelPicker_high);
        wheelPicker.setData(high_data);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        // The list starts at 20, so a value maps to row value - 20. A stored high_num outside
        // 20..250 would give a row outside the list.
        wheelPicker.setSelectedItemPosition(high_num - 20);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The value is read back from the list at the picker's current row, not from the
                // data argument, so it always stays one of the listed integers.
                high_num = high_data.get(picker.getCurrentItemPosition());
                System.out.println("high_num : " +high_num);
                setBPState();
            }
        });
        List<Integer> low_data = new ArrayList<>();
        for(int i = 20; i <= 200; i++){
            low_data.add(i);
        }
        WheelPicker wheelPicker_low = dialogView.findViewById(R.id.wheelPicker_low);
        wheelPicker_low.setData(low_data);
        wheelPicker_low.setVisibleItemCount(5);
        wheelPicker_low.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker_low.setSelectedItemPosition(low_num - 20);
        wheelPicker_low.setIndicator(true);
        wheelPicker_low.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker_low.setIndicatorSize(3);
        wheelPicker_low.setSelected(true);
        wheelPicker_low.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Same row lookup as the systolic wheel. For example, row 55 gives 75.
                low_num = low_data.get(picker.getCurrentItemPosition());
                System.out.println("low_num : " +low_num);
                setBPState();
            }
        });

        // 创建 AlertDialog
        AlertDialog dialog = builder.create();
        // 显示对话框
        dialog.show();
        // 设置对话框的大小
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置对话框居下对齐
            window.setGravity(Gravity.BOTTOM);
            // 设置对话框的大小
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 全屏宽度
            window.setAttributes(layoutParams);
        }

        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reading is saved before HistoryActivity starts. The history screen can
                // therefore read the new entry when it loads.
                setBPNumerical();
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }
    /**
     * Checks run in rising order with no else, so the highest band that matches is what stays on
     * screen and in state. For example, 125/75 matches normal and then mild, and ends as state 1.
     * A pair below every band, such as 85/60, counts as normal.
     */
    private void setBPState(){

        // Values are copied once, so every band check below tests the same pair. For example,
        // 185/95 first hits the mild band through the diastolic value, then the severe band
        // through the systolic value, and ends as state 3.
        int high = high_num;
        int low = low_num;
        if ((high >= 90 && high <= 119) ||
                (low >= 69 && low <= 79) || (high < 90 && low < 69)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state.setText("正常");
            txt_bp_desc.setText("收缩压 90-119 和 舒张压 69-79");
            state = 0;
        }
        if ((high >= 120 && high <= 159) ||
                (low >= 80 && low <= 99)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_middle);
            txt_state.setText("轻度");
            txt_bp_desc.setText("收缩压 120-159 和(或) 舒张压 80-99");
            state = 1;
        }
        if ((high >= 160 && high <= 179) ||
                (low >= 100 && low <= 109)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_high);
            txt_state.setText("中度");
            txt_bp_desc.setText("收缩压 160-179 和(或) 舒张压 100-109");
            state = 2;
        }
        // No upper limit, so any systolic value from 180 to the wheel's 250, or any diastolic
        // value of 110 or more, always ends in state 3.
        if (high >= 180 || low >= 110){
            oval_state.setBackgroundResource(R.drawable.oval_color_serious);
            txt_state.setText("重度");
            txt_bp_desc.setText("收缩压 >=180 和(或) 舒张压 >=110");
            state = 3;
        }
    }
    /**
     * Reads the whole stored list, appends one reading and writes the whole list back. The entry
     * stores {high_num, low_num}, the current shared state, the unit mmHg and the wall-clock time
     * in milliseconds.
     */
    private void setBPNumerical(){
        List<BloodPData> list = spm.getBloodPDataList();
        BloodPData data = new BloodPData();
        int[] bpNum = {high_num,low_num};
        data.setBpNum(bpNum);
        data.setState(state);
        data.setUnit("mmHg");
        data.setTime(System.currentTimeMillis());
        list.add(data);
        spm.saveBloodPDataList(list);
    }


    /**
     * Builds the blood-sugar entry dialog around one wheel of values from 1.0 to 30.0 in steps of
     * 0.1. The badge is rated before the wheel is built and again on every scroll.
     */
    private void showBsDialog() {
        // 使用 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog); // 使用自定义样式
        // 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_addbs, null);

        builder.setView(dialogView);
        //底部view
        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        bs_oval_state  = dialogView.findViewById(R.id.oval_state);
        bs_txt_state  = dialogView.findViewById(R.id.txt_state);
        setBsState();
        BigDecimal start = new BigDecimal("1.0");
        BigDecimal increment = new BigDecimal("0.1");
        // Turns the stored value into a wheel row: (bs_number - 1.0) * 10, cut down to an int. For
        // the default 5.0 this gives (5.0 - 1.0) * 10 = 40, and row 40 holds 5.0.
        int index = (int)(bs_number.subtract(start).doubleValue() * 10);
        System.out.println("index : " + index);
        List<BigDecimal> bs_data = new ArrayList<>();
        // The loop runs 291 times, from 1.0 up to 1.0 + 290 * 0.1 = 30.0. BigDecimal addition
        // keeps every step exact, so values show as 5.0 rather than a rounded double.
        for(int i = 0; i <= 290; i++){
                bs_data.add(start);
                start = start.add(increment);
        }
        System.out.println(index);
        WheelPicker wheelPicker = dialogView.findViewById(R.id.wheelPicker_bs);
        wheelPicker.setData(bs_data);
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker.setSelectedItemPosition(index);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(Color.parseColor("#DEDEE2"));
        wheelPicker.setIndicatorSize(3);
        wheelPicker.setSelected(true);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Keeps the chosen BigDecimal so both setBsState and setBsNumerical use the exact
                // value shown.
                bs_number = bs_data.get(picker.getCurrentItemPosition());
                setBsState();
            }
        });

        // 创建 AlertDialog
        AlertDialog dialog = builder.create();
        // 显示对话框
        dialog.show();
        // 设置对话框的大小
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置对话框居下对齐
            window.setGravity(Gravity.BOTTOM);
            // 设置对话框的大小
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 全屏宽度
            window.setAttributes(layoutParams);
        }

        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBsNumerical();
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }
    /**
     * Rates the sugar value against 3.9 and 6.1 mmol/L. Both limits count as normal, so 6.1 gives
     * state 0 and 6.2 gives state 1. A value below 3.9, such as 3.8, gives -1. compareTo ignores
     * scale, so 6.10 is treated the same as 6.1.
     */
    private void setBsState(){
        BigDecimal high = new BigDecimal("6.1");
        BigDecimal low = new BigDecimal("3.9");
        if (bs_number.compareTo(high) > 0) {
            bs_oval_state.setBackgroundResource(R.drawable.oval_color_high);
            bs_txt_state.setText("偏高");
            state = 1;
        }else if(bs_number.compareTo(low) < 0){
            bs_oval_state.setBackgroundResource(R.drawable.oval_color_low);
            bs_txt_state.setText("偏低");
            state = -1;
        }else{
            bs_oval_state.setBackgroundResource(R.drawable.oval_color_normal);
            bs_txt_state.setText("正常");
            state = 0;
        }
    }

    /**
     * Same read, append and write-back pattern as setBPNumerical. It stores the BigDecimal value,
     * the shared state, the time in milliseconds and the unit mmol/L.
     */
    private void setBsNumerical(){
        List<BloodSData> list = spm.getBloodSDataList();
        BloodSData data = new BloodSData();
        data.setBsNum(bs_number);
        data.setState(state);
        data.setTime(System.currentTimeMillis());
        data.setUnit("mmol/L");
        list.add(data);
        spm.saveBloodSDataList(list);
    }

    /**
     * Allows an ad once at least total_time seconds have passed since the time stored in
     * AdPopData. For example, total_time 30 becomes 30000 ms, so a stored time 20 s ago returns
     * false and one 40 s ago returns true.
     */
    private boolean isShowAd (){
        AdPopData adPop = spm.getAdPop();
        long total_time = adPop.getTotal_time() * 1000;//毫秒
        boolean is_show_ad = false;
        long now_time = System.currentTimeMillis();
        is_show_ad = now_time -adPop.getTime() >= total_time ? true : false;
        return is_show_ad;
    }

    /**
     * Shows one tip of a numbered series in a centred dialog that cannot be cancelled. Types 1 to
     * 3 set their own title, text and button background. Type 0 keeps the text and background from
     * the layout, and its button opens the heart-rate screen. Either button stores type + 1 as the
     * next tip number.
     */
    private void showTipDialog(int type) {
        // 使用 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog); // 使用自定义样式
        // 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_round_tip, null);
        builder.setView(dialogView);
        // 创建 AlertDialog
         dialog = builder.create();
        dialog.setCancelable(false);
        TextView title = dialogView.findViewById(R.id.title);
        TextView content = dialogView.findViewById(R.id.content);
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        if(type == 1){
            title.setText("血压守护");
            content.setText("尝试下记录血压，关注您的高血压和低血压数据");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bp);
        }else if(type == 2){
            title.setText("血糖守护");
            content.setText("快来尝试下记录血糖，关注您的血糖正常值指标");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bs);
        }else  if(type == 3){
            title.setText("身体质量指数");
            content.setText("使用BMI计算器，轻松评估您的身体质量指数");
            agreeButton.setBackgroundResource(R.drawable.bt_tip_bmi);
        }

        agreeButton.setOnClickListener(v -> {
            // Type 0 sends only the heart-rate screen. Types 1 and 2 add the isAdd and tip_type
            // extras on top of the history type.
            if(type == 0){//心率
                Intent intent = new Intent(getContext(), HeartRatePageActivity.class);
                startActivity(intent);
            }else if(type == 1){
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("isAdd",1);
                intent.putExtra("tip_type",1);
                startActivity(intent);
            }else if(type == 2){
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("isAdd",1);
                intent.putExtra("tip_type",1);
                startActivity(intent);
            }else if(type == 3){
                startActivity(new Intent(getContext(), HealthActivity.class));
            }
            // Moving the counter forward is what stops this tip from coming back. Clearing the
            // field lets onResume offer the next tip on a later resume.
            spm.saveIntTip(type + 1);
            dialog.dismiss();
            dialog = null;
        });

        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without acting still moves the counter forward, so each tip is offered
                // until either button is pressed once.
                spm.saveIntTip(type + 1);
                dialog.dismiss();
                dialog = null;
            }
        });



        dialog.show();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The dialog width is 85% of the screen width in pixels. For example, a 1080 px wide
        // screen gives (int)(1080 * 0.85) = 918.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels; // 获取屏幕宽度

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 添加动画效果
        View decorView = dialog.getWindow().getDecorView();
        decorView.setScaleX(0.1f);
        decorView.setScaleY(0.1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(decorView, "scaleX", 0.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(decorView, "scaleY", 0.1f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(decorView, "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(500); // 设置动画时长
        animatorSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tip check runs only when no tip is showing. Tip numbers 0 to 3 are shown one per
        // resume, and from 4 on no tip appears. For example, closing tip 3 stores 4 and ends the
        // series.
        if(dialog == null || !dialog.isShowing()){
            int tipNum = spm.getIntTip();
            if(tipNum <= 3){
                showTipDialog(tipNum);
            }
        }
        // Both branches follow the same ad rules and differ only in the config switch they read:
        // isMasterSwitch when attribution is stored, isUnAttributionSwitch when it is not.
        if (spm.getIsAttribution()){
            if(isShowAd()){
                AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "Interstitial");//全屏
                if(adConfigData.isMasterSwitch()){
                    // An adShowNum of 1 limits the ad to the first qualifying resume while
                    // GlobalConstants.isFirstShowAd is still true. The static flag is cleared
                    // before the call. Any other count shows the ad on every resume that passes
                    // isShowAd.
                    if (adConfigData.getAdShowNum() == 1) {
                        if (GlobalConstants.isFirstShowAd) {
                            GlobalConstants.isFirstShowAd = false;
                            ShowAdManager.showFullScreenAd(getContext(), getActivity(), 1, adConfigData, spm);
                        }
                    } else {
                        ShowAdManager.showFullScreenAd(getContext(), getActivity(), 1, adConfigData, spm);
                    }
                }
            }
        }else {//归因失败
            if(isShowAd()){
                AdConfigData2 adConfigData = ToolUtils.getAdConfigForType(spm, "Interstitial");//全屏
                if(adConfigData.isUnAttributionSwitch()){
                    if (adConfigData.getAdShowNum() == 1) {
                        if (GlobalConstants.isFirstShowAd) {
                            GlobalConstants.isFirstShowAd = false;
                            ShowAdManager.showFullScreenAd(getContext(), getActivity(), 1, adConfigData, spm);
                        }
                    } else {
                        ShowAdManager.showFullScreenAd(getContext(), getActivity(), 1, adConfigData, spm);
                    }
                }
            }
        }
        // Rereads the stored heart-rate list on every resume. A reading saved on another screen
        // therefore appears when this fragment returns, and on first creation this runs right
        // after onViewCreated has already filled the card.
        initBPSData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
