/*
 * Shows the newest stored blood pressure reading, a grid of four shortcut cards, and a bottom
 * dialog where two wheel pickers enter a new systolic/diastolic pair. onViewCreated binds the
 * views, fills the header through initBPData, builds the card list and routes card taps to other
 * screens. The picker listeners write high_num and low_num and call setBPState, which grades the
 * pair from 0 to 3 and updates the dialog's views. Confirming calls setBPNumerical, which appends
 * a record and saves the whole list through SharedPreferencesManager. setBPState and
 * setBPNumerical use dialog views that only showCustomDialog assigns, so the dialog must be opened
 * first.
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
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.utils.GlobalConstants;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureFragment extends Fragment {

    private RecyclerView recycler_view_record;
    // 血压信息
    private TextView txt_bp_num, txt_high_num, txt_low_num, txt_bp_state;
    private ImageView iv_adddata, iv_pb_add;
    private TextView txt_state, txt_bp_desc;
    private View oval_state;

    /**
     * The defaults 115/75 only set where the pickers start the first time. Because the listeners
     * overwrite these fields, later openings start at the last picked pair, even if it was never
     * confirmed. state holds the grade from the latest setBPState call.
     */
    private int high_num = 115, low_num = 75, state = 0; // 血压数值, 和血压状态
    private List<BPSData> bpsDataList;
    private SharedPreferencesManager spm;
    /**
     * initBPData replaces this with the stored list, and setBPNumerical appends to it and saves it
     * whole.
     */
    private List<BloodPData> bloodPDataList = new ArrayList<>();
    /**
     * Without attribution, this limits the full-screen ad on opening the dialog to the first
     * opening per fragment instance.
     */
    private boolean isShowAd = true;

    /**
     * Set only when GlobalConstants.EXAMINE_STATUS is true and attribution is false; it swaps the
     * fourth card's text in loadBPSData.
     */
    private boolean isExStatus = false; // 审核状态

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bloodpressure, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spm = new SharedPreferencesManager(getContext());
        // This must run before loadBPSData, which reads isExStatus to pick the fourth card.
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) isExStatus = true;

        recycler_view_record = view.findViewById(R.id.recycler_view_record); // 记录条目
        txt_bp_num = view.findViewById(R.id.txt_bp_num); // 血压数值
        txt_high_num = view.findViewById(R.id.txt_high_num);
        txt_low_num = view.findViewById(R.id.txt_low_num);
        txt_bp_state = view.findViewById(R.id.txt_bp_state); //血压状态
        iv_adddata = view.findViewById(R.id.iv_adddata); // 添加数据
        iv_adddata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });
        iv_pb_add = view.findViewById(R.id.iv_pb_add);
        iv_pb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });

        // initBPData needs the header text views bound above, and loadBPSData must run before the
        // adapter is built because the adapter receives bpsDataList.
        initBPData();
        loadBPSData();
        // Two columns lay the four cards out as a 2x2 grid.
        recycler_view_record.setLayoutManager(new GridLayoutManager(getContext(), 2));
        BPressureAdapter bpressureAdapter = new BPressureAdapter(getContext(), bpsDataList);
        bpressureAdapter.setOnItemClickListener(new BPressureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BPSData bpsData) {
                // Cards are matched by their display names, so these strings must equal the names
                // set in loadBPSData exactly. The "type" extra is 0 for blood pressure history and
                // 2 for heart rate history. Both possible fourth cards switch to fragment index 2,
                // and a name matching no branch does nothing.
                if (bpsData.getName().equals("血压记录")) {
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else if (bpsData.getName().equals("心率记录")) {
                    Intent intent = new Intent(getContext(), HistoryActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else if (bpsData.getName().equals("心率检测")) {
                    MainActivity.switchToFragment(2);
                } else if (bpsData.getName().equals("BMI")) {
                    Intent intent = new Intent(getContext(), HealthActivity.class);
                    startActivity(intent);
                } else if (bpsData.getName().equals("运动健康")) {
                    MainActivity.switchToFragment(2);
                }
            }
        });
        recycler_view_record.setAdapter(bpressureAdapter);
    }

    // 初始化血压数据
    private void initBPData() {
        // The newest record is the last element, because setBPNumerical appends. On a null or
        // empty list the header keeps whatever it already shows.
        bloodPDataList = spm.getBloodPDataList();
        if (bloodPDataList != null && bloodPDataList.size() > 0) {
            BloodPData data = bloodPDataList.get(bloodPDataList.size() - 1);
            // Index 0 is systolic and index 1 is diastolic, the order setBPNumerical writes. A
            // state outside 0–3 leaves the state label unchanged.
            txt_bp_num.setText(data.getBpNum()[0] + "/" + data.getBpNum()[1]);
            txt_high_num.setText("" + data.getBpNum()[0]);
            txt_low_num.setText("" + data.getBpNum()[1]);
            if (data.getState() == 0) {
                txt_bp_state.setText("正常");
            } else if (data.getState() == 1) {
                txt_bp_state.setText("轻度");
            } else if (data.getState() == 2) {
                txt_bp_state.setText("中度");
            } else if (data.getState() == 3) {
                txt_bp_state.setText("重度");
            }
        }
    }

    private void loadBPSData() {
        // A fresh list is built on each call, and the add order sets the grid order: heart rate
        // record, blood pressure record, BMI, then the fourth card.
        bpsDataList = new ArrayList<>();
        BPSData data = new BPSData();
        data.setImageId(R.drawable.icon_heart_record);
        data.setColor(R.drawable.bp_show_bg_color1);
        data.setName("心率记录");
        data.setDesc("记录心脏跳动的次数");
        bpsDataList.add(data);
        BPSData data2 = new BPSData();
        data2.setImageId(R.drawable.icon_bp_record);
        data2.setColor(R.drawable.bp_show_bg_color2);
        data2.setName("血压记录");
        data2.setDesc("收缩压/舒张压");
        bpsDataList.add(data2);
        BPSData data3 = new BPSData();
        data3.setImageId(R.drawable.icon_bmi);
        data3.setColor(R.drawable.bp_show_bg_color3);
        data3.setName("BMI");
        data3.setDesc("身体质量指数");
        bpsDataList.add(data3);
        BPSData data4 = new BPSData();
        data4.setImageId(R.drawable.icon_heart_rate);
        data4.setColor(R.drawable.bp_show_bg_color4);
        if (isExStatus) {
            data4.setName("运动健康");
            data4.setDesc("记录每日运动步数");
        } else {
            data4.setName("心率检测");
            data4.setDesc("检测心脏跳动的频率");
        }

        bpsDataList.add(data4);
    }

    private void showCustomDialog() {
        // With attribution, the ad shows on every opening. Otherwise isShowAd allows it only once.
        if (spm.getIsAttribution()) { ShowAdManager.showFullScreenAd(getContext(), getActivity());}
        else {
            if (isShowAd) {
                isShowAd = false;
                ShowAdManager.showFullScreenAd(getContext(), getActivity());
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_addbp, null);
        builder.setView(view);
        LinearLayout ll_confirm = view.findViewById(R.id.ll_confirm);
        // These dialog views are kept in fields so setBPState can reach them from the picker
        // listeners. Each opening replaces them with the new dialog's views.
        oval_state = view.findViewById(R.id.oval_state);
        txt_state = view.findViewById(R.id.txt_state);
        txt_bp_desc = view.findViewById(R.id.txt_bp_desc);
        // Grades the carried-over high_num/low_num pair so the dialog shows a state before any
        // scrolling.
        setBPState();
        List<Integer> high_data = new ArrayList<>();
        // Values run from 20 to 250 inclusive, 231 items, so a value's position is value minus 20.
        // For example, 115 sits at position 95.
        for (int i = 20; i <=250; i++) {
            high_data.add(i);
        }
        WheelPicker wheelPicker_high = view.findViewById(R.id.wheelPicker_high);
        wheelPicker_high.setData(high_data);
        wheelPicker_high.setVisibleItemCount(5); // 设置在WheelPicker中展示多少个数据
        wheelPicker_high.setTypeface(Typeface.DEFAULT_BOLD); // 字体样式
        // high_num only ever comes from this list or the 115 default, so the offset stays inside
        // 0–230.
        wheelPicker_high.setSelectedItemPosition(high_num - 20); // 设置默认选中值
        wheelPicker_high.setIndicator(true); // 设置选着项位置指示器
        wheelPicker_high.setIndicatorColor(Color.parseColor("#DEDEE2")); // 设置指示器的颜色,Color.TRANSPARENT透明色
        wheelPicker_high.setIndicatorSize(3); // 设置选着项位置指示器大小
        wheelPicker_high.setSelected(true); // 设置是否有条目选中

        // 选择器滚动监听
        wheelPicker_high.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The position is mapped back through the list: position 0 gives 20, and position
                // 95 gives 115.
                high_num = high_data.get(picker.getCurrentItemPosition());
                System.out.println("high_num : " + high_num);
                setBPState();
            }
        });

        List<Integer> low_data = new ArrayList<>();
        // The diastolic range is 20 to 200, 181 items. The default 75 sits at position 55.
        for (int j = 20; j <=200; j++) {
            low_data.add(j);
        }

        WheelPicker wheelPicker_low = view.findViewById(R.id.wheelPicker_low);
        wheelPicker_low.setData(low_data);
        wheelPicker_low.setVisibleItemCount(5); // 设置在WheelPicker中展示多少个数据
        wheelPicker_low.setTypeface(Typeface.DEFAULT_BOLD); // 字体样式
        wheelPicker_low.setSelectedItemPosition(low_num - 20); // 设置默认选中值
        wheelPicker_low.setIndicator(true); // 设置选着项位置指示器
        wheelPicker_low.setIndicatorColor(Color.parseColor("#DEDEE2")); // 设置指示器的颜色,Color.TRANSPARENT透明色
        wheelPicker_low.setIndicatorSize(3); // 设置选着项位置指示器大小
        wheelPicker_low.setSelected(true); // 设置是否有条目选中

        // 选择器滚动监听
        wheelPicker_low.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                low_num = low_data.get(picker.getCurrentItemPosition());
                System.out.println("low_num : " + low_num);
                setBPState();
            }
        });

        AlertDialog dialog = builder.create();
        // The bottom gravity and MATCH_PARENT width are applied to the window after show(), making
        // the dialog span the screen width along the bottom edge.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // 指定显示在屏幕底部
            window.setGravity(Gravity.BOTTOM);

            // 获取 Dialog 的布局参数
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 设置宽度为全屏宽度
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 应用布局参数
            window.setAttributes(layoutParams);
        }

        // Only this button saves. Dismissing the dialog any other way stores nothing, although the
        // picked values stay in high_num/low_num.
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBPNumerical();
                dialog.dismiss();
            }
        });
    }

    /**
     * The four checks are separate ifs, not else-if, so a later band overwrites an earlier one and
     * the most severe matching band wins. For example, 130/70 matches "normal" on the diastolic
     * value and then "mild" on the systolic value, so state ends as 1. A pair below every band,
     * such as 80/60, counts as normal.
     */
    private void setBPState () {
        int high = high_num;
        int low = low_num;
        //正常血压 收缩压90mmHg-119mmHg、舒张压69mmHg-79mmHg
        if ((high >= 90 && high <= 119) || (low >= 69 && low <= 79) || (high < 90 && low < 69)){
            oval_state.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state.setText("正常");
            txt_bp_desc.setText("收缩压 90-119 和 舒张压 69-79");
            state = 0;
        }
        //轻度高血压 收缩压120～159mmHg
        if ((high >= 120 && high <= 159) || (low >= 80 && low <= 99)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_middle);
            txt_state.setText("轻度");
            txt_bp_desc.setText("收缩压 120-159 和(或) 舒张压 80-99");
            state = 1;
        }
        //中度高血压 收缩压160～179mmHg、舒张压100～109mmHg
        if ((high >= 160 && high <= 179) || (low >= 100 && low <= 109)) {
            oval_state.setBackgroundResource(R.drawable.oval_color_high);
            txt_state.setText("中度");
            txt_bp_desc.setText("收缩压 160-179 和(或) 舒张压 100-109");
            state = 2;
        }
        //重度高血压 收缩压>=180mmHg或舒张压>=110mmHg
        if (high >= 180 || low >= 110) {
            oval_state.setBackgroundResource(R.drawable.oval_color_serious);
            txt_state.setText("重度");
            txt_bp_desc.setText("收缩压 >=180 和(或) 舒张压 >=110");
            state = 3;
        }
    }

    /**
     * This must run while the dialog's txt_state exists, because the header label is copied from
     * it. With attribution, another full-screen ad shows on confirm.
     */
    private void setBPNumerical () {
        if (spm.getIsAttribution()) { ShowAdManager.showFullScreenAd(getContext(), getActivity());}
        txt_bp_num.setText(high_num + "/" + low_num);
        txt_high_num.setText("" + high_num);
        txt_low_num.setText("" + low_num);
        // Copying the dialog label keeps the header in step with state, since setBPState sets both
        // together.
        txt_bp_state.setText(txt_state.getText().toString());
        BloodPData bloodPData = new BloodPData();
        bloodPData.setBpNum(new int[]{high_num, low_num});
        bloodPData.setState(state);
        bloodPData.setUnit("mmHg");
        bloodPData.setTime(System.currentTimeMillis());
        // Appending keeps the newest record last, which is what initBPData reads. The list is then
        // saved in full.
        bloodPDataList.add(bloodPData);
        spm.saveBloodPDataList(bloodPDataList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads storage on every resume, so the header and bloodPDataList follow the stored
        // list. On first display this repeats the call already made in onViewCreated.
        initBPData();
    }
}
