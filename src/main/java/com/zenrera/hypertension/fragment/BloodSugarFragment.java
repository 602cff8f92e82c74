/*
 * Shows the latest stored blood-glucose reading and a two-column grid of shortcut tiles, and lets
 * the user add a new reading through a bottom dialog with a wheel picker. onViewCreated binds the
 * views, reads the saved readings through initBPSData, builds the fixed tile list and routes tile
 * taps to other screens by tile name. Opening the dialog may show a full-screen ad. Each wheel
 * change then updates bs_number and state through setBsState, and confirming copies them to the
 * main labels and appends a record to the saved list. onResume re-reads the saved list so the
 * header shows the newest stored entry.
 */
package com.zenrera.hypertension.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.activity.HealthActivity;
import com.zenrera.hypertension.activity.HistoryActivity;
import com.zenrera.hypertension.activity.MainActivity;
import com.zenrera.hypertension.adapter.BPressureAdapter;
import com.zenrera.hypertension.adconfig.ShowAdManager;
import com.zenrera.hypertension.entity.BPSData;
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.itheima.wheelpicker.WheelPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BloodSugarFragment extends Fragment {

    private SharedPreferencesManager spm;
    private RecyclerView recycler_view_record;
    private ImageView iv_addbs,iv_s_add;
    private View oval_state; //小圆点，用于标识血糖状态
    private TextView txt_bs_state,txt_bs_num,txt_state; //显示血糖状态 血糖数值
    /**
     * Current glucose value in mmol/L, which sets the wheel position when the dialog opens; with
     * no saved reading the wheel starts at 5.0.
     */
    private BigDecimal bs_number = new BigDecimal("5.0");
    private List<BloodSData> bloodSDataList = new ArrayList<>();
    private List<BPSData> bpsDataList;
    /**
     * Status of bs_number: 1 is high, -1 is low and 0 is normal. initBPSData and setBsState write
     * it, and it is stored with each new record.
     */
    private int state = 0;
    /**
     * Limits unattributed users to one ad per fragment instance; it resets only when the fragment
     * is recreated.
     */
    private boolean isShowAd = true;
    /**
     * True only when GlobalConstants.EXAMINE_STATUS is set and the user is not attributed; it
     * decides the label of the fourth tile.
     */
    private boolean isExStatus = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bloodsugar,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before anything else, because isExStatus, initBPSData and every dialog read from
        // it.
        spm = new SharedPreferencesManager(getContext());

        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution() ){
            //获取当前是否处于审核中的状态
            isExStatus = true;
        }

        // Both header views must be found before initBPSData runs, because it writes to them.
        txt_bs_num = view.findViewById(R.id.txt_bs_num);
        txt_bs_state = view.findViewById(R.id.txt_bs_state);
        recycler_view_record = view.findViewById(R.id.recycler_view_record);

        iv_addbs = view.findViewById(R.id.iv_addbs);
        iv_s_add = view.findViewById(R.id.iv_s_add);

        iv_addbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog(); //弹出对话框
            }
        });

        iv_s_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog(); //弹出对话框
            }
        });

        //初始化数据信息
        initBPSData();
        // Runs after isExStatus is set, because loadBPSData reads that flag to label the fourth
        // tile.
        loadBPSData();
        // Two columns over four tiles give a two-by-two grid.
        recycler_view_record.setLayoutManager(new GridLayoutManager(getContext(),2));

        final BPressureAdapter adapter = new BPressureAdapter(getContext(),bpsDataList);
        adapter.setOnItemClickListener(new BPressureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BPSData bpsData) {
                // Taps are routed by the tile's display name, so these strings must match the
                // names set in loadBPSData exactly.
                if(bpsData.getName().equals("血糖记录")){
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    // The type extra is 1 for the blood-sugar tile and 2 for the heart-rate tile
                    // below.
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else if(bpsData.getName().equals("心率记录")){
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    intent.putExtra("type",2);
                    startActivity(intent);
                }else if(bpsData.getName().equals("心率检测")){
                    // The heart-rate check tile and the exercise tile that replaces it both switch
                    // the main screen to fragment index 2.
                    MainActivity.switchToFragment(2);
                }else if(bpsData.getName().equals("BMI")){
                    Intent intent = new Intent(getContext(), HealthActivity.class);
                    startActivity(intent);
                }else if(bpsData.getName().equals("运动健康")){
                    MainActivity.switchToFragment(2);
                }
            }
        });
        recycler_view_record.setAdapter(adapter);
    }


    //初始化数据
    private void initBPSData(){
        // setBsNumerical appends readings, so the last element is the newest. When the list is
        // null or empty, the header text, bs_number and state keep their current values.
        bloodSDataList = spm.getBloodSDataList();
        if(bloodSDataList!=null&&bloodSDataList.size()>0){
            //展示最新的一条数据信息
            BloodSData bloodSData = bloodSDataList.get(bloodSDataList.size()-1);
            txt_bs_num.setText(bloodSData.getBsNum().toString());
            bs_number = bloodSData.getBsNum(); //设置默认状态
            // The label follows the stored reading's state.
            state = bloodSData.getState();
            // Any state other than 1, 0 or -1 leaves the previous label in place.
            if(state == 0){
                txt_bs_state.setText("正常");
            }else if(state == 1){
                txt_bs_state.setText("偏高");
            }else if(state == -1){
                txt_bs_state.setText("偏低");
            }
        }
    }

    private void loadBPSData() {
        // Rebuilt from scratch on each call; the order of the adds sets each tile's grid position.
        bpsDataList = new ArrayList<>();
        BPSData bpsData = new BPSData();
        bpsData.setImageId(R.drawable.icon_heart_record);
        bpsData.setColor(R.drawable.bp_show_bg_color1);
        bpsData.setName("心率记录");
        bpsData.setDesc("记录心脏跳动的次数");
        bpsDataList.add(bpsData);

        BPSData bpsData2 = new BPSData();
        bpsData2.setImageId(R.drawable.icon_bsugar);
        bpsData2.setColor(R.drawable.bp_show_bg_color5);
        bpsData2.setName("血糖记录");
        bpsData2.setDesc("血液葡萄糖浓度指标");
        bpsDataList.add(bpsData2);

        BPSData bpsData3 = new BPSData();
        bpsData3.setImageId(R.drawable.icon_bmi);
        bpsData3.setColor(R.drawable.bp_show_bg_color3);
        bpsData3.setName("BMI");
        bpsData3.setDesc("身体质量指数");
        bpsDataList.add(bpsData3);

        BPSData bpsData4 = new BPSData();
        bpsData4.setImageId(R.drawable.icon_heart_rate);
        bpsData4.setColor(R.drawable.bp_show_bg_color4);

        if(isExStatus){
            bpsData4.setName("运动健康");
            bpsData4.setDesc("记录每日运动步数");
        }else{
            bpsData4.setName("心率检测");
            bpsData4.setDesc("检测心脏跳动的频率");
        }

        bpsDataList.add(bpsData4);
    }



    /**
     * Attributed users see a full-screen ad every time the dialog opens; other users see it only
     * on the first opening in this fragment instance.
     */
    private void showCustomDialog(){
        if(spm.getIsAttribution()){
            //已归因的用户每次都弹出全屏广告
            ShowAdManager.showFullScreenAd(getContext(),getActivity());
        }else{
            //该角色为未归因的用户
            //需要判断是否为一次
            if(isShowAd){
                //展示广告
                isShowAd = false;
                ShowAdManager.showFullScreenAd(getContext(),getActivity());
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog);
        // 使用LayoutInflater来加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_addbs, null);

        builder.setView(view);
        LinearLayout ll_confirm = view.findViewById(R.id.ll_confirm);
        // These views belong to the dialog just inflated and are reassigned on every opening, so
        // setBsState always writes to the visible dialog.
        oval_state = view.findViewById(R.id.oval_state); //小圆点，用于标识血糖状态
        txt_state = view.findViewById(R.id.txt_state);
        // oval_state and txt_state must be assigned first, because setBsState writes to them. This
        // call colours the indicator for the starting value.
        setBsState(); // 设置血糖状态 根据数值得到

        // Holds 291 values from 1.0 to 30.0 in steps of 0.1. BigDecimal keeps each step exact, so
        // entry i equals 1.0 plus i tenths.
        List<BigDecimal> bs_data = new ArrayList<>();
        BigDecimal startNum = new BigDecimal("1.0");
        BigDecimal addNum = new BigDecimal("0.1");
        // Maps bs_number back to its list position: for 5.0, 10*(5.0-1.0)=40, and bs_data.get(40)
        // is 5.0.
        int index = (int) (10*(bs_number.subtract(startNum).doubleValue()));
        System.out.println("index : "+index);
        for(int i =0;i<=290;i++){
            bs_data.add(startNum);
            startNum = startNum.add(addNum);
        }
        System.out.println(index);
        WheelPicker wheelPicker_bs = view.findViewById(R.id.wheelPicker_bs);
        wheelPicker_bs.setData(bs_data);
        wheelPicker_bs.setVisibleItemCount(5);
        wheelPicker_bs.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPicker_bs.setSelectedItemPosition(index);
        wheelPicker_bs.setIndicator(true);//设置底部线的显示
        wheelPicker_bs.setIndicatorColor(Color.parseColor("#DEDEE2")); //设置底部线的颜色
        wheelPicker_bs.setIndicatorSize(3);
        wheelPicker_bs.setSelected(true);


        wheelPicker_bs.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            // Reads the wheel's current position and re-derives state, so bs_number and the dialog
            // label always agree before confirm.
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                //此处需要获取血糖值，bs_data.  BigDecimal的集合
                bs_number = bs_data.get(wheelPicker_bs.getCurrentItemPosition());
                setBsState();
            }
        });

        // 创建AlertDialog对象
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The window is adjusted after show() so the dialog sits at the bottom and spans the full
        // screen width.
        Window window = dialog.getWindow();
        if(window!=null){
            window.setGravity(Gravity.BOTTOM);
            // 获取窗口的属性对象
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置宽度
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 更新窗口属性
            window.setAttributes(params);
        }

        // 这里可以添加按钮的点击事件
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves before dismissing. Closing the dialog without confirm saves nothing, but
                // bs_number keeps the last wheel value, so the next dialog starts there until
                // onResume reloads the stored reading.
                setBsNumerical();
                dialog.dismiss();
            }
        });
    }


    //根据血糖的具体数值信息设置血糖的具体状态
    //血糖 3.9-6.1 正常，低于3.9 偏低，高于6.1 偏高
    private void setBsState(){
        // The normal range includes its bounds: 3.9 and 6.1 count as normal, 6.2 is high (state 1)
        // and 3.8 is low (state -1). compareTo ignores scale, so 6.10 equals 6.1.
        BigDecimal high = new BigDecimal("6.1");
        BigDecimal low = new BigDecimal("3.9");
        if(bs_number.compareTo(high)>0){
            oval_state.setBackgroundResource(R.drawable.oval_color_high);
            txt_state.setText("偏高");
            state = 1;
        }else if(bs_number.compareTo(low)<0){
            oval_state.setBackgroundResource(R.drawable.oval_color_low);
            txt_state.setText("偏低");
            state = -1;
        }else{
            oval_state.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state.setText("正常");
            state = 0;
        }
    }

    //血糖主界面状态的展示
    private void setBsNumerical(){
        // Attributed users get another full-screen ad on each confirm, on top of the one shown
        // when the dialog opened.
        if(spm.getIsAttribution()){
            //已归因的用户弹出全屏广告
            ShowAdManager.showFullScreenAd(getContext(),getActivity());
        }
        txt_bs_num.setText(bs_number.toString());
        // txt_state already matches bs_number, because setBsState runs on every wheel change.
        txt_bs_state.setText(txt_state.getText().toString());

        // Each confirm appends a new record stamped with the current time in milliseconds, then
        // saves the whole list back. Repeated values are kept as separate entries.
        BloodSData bloodSData = new BloodSData();
        bloodSData.setBsNum(bs_number);
        bloodSData.setState(state);
        bloodSData.setTime(System.currentTimeMillis());
        bloodSData.setUnit("mmol/L");
        bloodSDataList.add(bloodSData);
        spm.saveBloodSDataList(bloodSDataList);
    }

    @Override
    public void onResume() {
        // Also runs right after the first onViewCreated, so the stored reading is read twice on
        // first display; later it refreshes the header after the user returns from another screen.
        super.onResume();
        //更新血糖数据信息
        initBPSData();
    }
}
