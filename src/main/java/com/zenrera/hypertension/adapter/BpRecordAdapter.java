/*
 * Shows blood-pressure records with the reading, unit, formatted time, and a color and label for
 * state 0–3. A row tap goes to the listener, and the edit icon opens showCustomDialog. That dialog
 * loads the record's reading into high_num and low_num, and two wheel pickers change them. Each
 * change reruns setBPState, which refreshes the preview and sets state. Confirming hands these
 * three fields to setBPNumerical. The fields belong to the adapter, so they always hold the values
 * of the dialog opened most recently.
 */
package com.zenrera.hypertension.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.entity.BloodPData;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists blood pressure records and lets each one be edited in a bottom dialog. An edit changes the
 * BloodPData object in place and then saves it over the stored record with the same time.
 */
public class BpRecordAdapter extends RecyclerView.Adapter<BpRecordAdapter.GridViewHolder> {
    private List<BloodPData> items;
    private Context context;
    private Activity mActivity;
    private OnItemClickListener listener;
    /**
     * Working values of the edit dialog. state is assigned only in setBPState, which
     * showCustomDialog calls before any confirm is possible.
     */
    private int high_num,low_num,state;
    private SharedPreferencesManager spm;

    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(BloodPData item);
    }

    public BpRecordAdapter(Context context,Activity activity, List<BloodPData> items) {
        this.context = context;
        this.items = items;
        mActivity = activity;
        // Used only by setBPNumerical to read and rewrite the full stored record list.
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bprecord, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        BloodPData item = items.get(position);

        // 绑定数据
        holder.txt_bp_num.setText(item.getBpNum()[0]+"/"+item.getBpNum()[1]);
        holder.txt_unit.setText(item.getUnit());
        holder.txt_time.setText(ToolUtils.convertLongToTimeAll(item.getTime()));
        // A state outside 0–3 keeps the default label and sets no background on view_color.
        String txt_state = "正常";
        if(item.getState()==0){
            holder.view_color.setBackgroundResource(R.drawable.record_color_normal);
        }else if(item.getState()==1){
            holder.view_color.setBackgroundResource(R.drawable.record_color_middle);
            txt_state = "轻度";
        }else if(item.getState()==2){
            holder.view_color.setBackgroundResource(R.drawable.record_color_high);
            txt_state = "中度";
        }else if(item.getState()==3){
            holder.view_color.setBackgroundResource(R.drawable.record_color_serious);
            txt_state = "重度";
        }
        holder.txt_state.setText(txt_state);

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // 触发回调方法，传递当前点击的数据项
                listener.onItemClick(items.get(position));
            }
        });
        // The dialog gets this exact item object, so the edit changes the instance held in items,
        // and the redraw shows the new values.
        holder.iv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView txt_bp_num,txt_unit,txt_time,txt_state;
        View view_color;
        ImageView iv_modify;
        public GridViewHolder(View itemView) {
            super(itemView);
            txt_bp_num = itemView.findViewById(R.id.txt_bp_num);
            txt_unit = itemView.findViewById(R.id.txt_unit);
            txt_state = itemView.findViewById(R.id.txt_state);
            txt_time = itemView.findViewById(R.id.txt_time);
            view_color = itemView.findViewById(R.id.view_color);
            iv_modify = itemView.findViewById(R.id.iv_modify);
        }
    }

    // 设置点击监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void showCustomDialog(BloodPData data) {
        // Loaded before the first setBPState call, so the preview and state start from the
        // record's current reading.
        high_num = data.getBpNum()[0];
        low_num = data.getBpNum()[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.HalfRoundedAlertDialog);
        // 获取Activity的布局视图
        LayoutInflater inflater = mActivity.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_addbp, null);
        builder.setView(view);

        LinearLayout ll_confirm = view.findViewById(R.id.ll_confirm);
        View view_bp_state = view.findViewById(R.id.oval_state);
        TextView txt_bp_state = view.findViewById(R.id.txt_state);
        TextView txt_bp_desc = view.findViewById(R.id.txt_bp_desc);
        TextView txt_dialog_title = view.findViewById(R.id.txt_title);
        TextView txt_ad_confirm = view.findViewById(R.id.txt_confirm);
        txt_dialog_title.setText("修改");
        txt_ad_confirm.setText("修改血压");

        // Runs once before any wheel moves, so confirming without scrolling saves the same reading
        // and a state recomputed from it.
        setBPState(view_bp_state,txt_bp_state,txt_bp_desc);

        // 数据
        List<Integer> high_data = new ArrayList<>();
        // Values 20 to 250 inclusive give 231 entries, and each entry's index is its value minus
        // 20.
        for (int i = 20; i <= 250; i++) {
            high_data.add(i);
        }
        WheelPicker wheelPicker_high = view.findViewById(R.id.wheelPicker_high);
        wheelPicker_high.setData(high_data);
        // 显示几个item
        wheelPicker_high.setVisibleItemCount(5);
        wheelPicker_high.setTypeface(Typeface.DEFAULT_BOLD);
        // Converts the value to its index; for example, a stored 140 selects position 120. The
        // stored value is expected to lie within 20–250.
        wheelPicker_high.setSelectedItemPosition(high_num-20);
        // 显示选项指示线
        wheelPicker_high.setIndicator(true);
        wheelPicker_high.setIndicatorColor(Color.parseColor("#DEDEE2"));
        // 显示指示线的线宽
        wheelPicker_high.setIndicatorSize(3);
        wheelPicker_high.setSelected(true);

        wheelPicker_high.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                // Reads the value by index from high_data, which matches the wheel's entry because
                // the wheel was filled with the same list.
                high_num =  high_data.get(wheelPicker.getCurrentItemPosition());
                setBPState(view_bp_state,txt_bp_state,txt_bp_desc);
            }
        });

        // 数据
        List<Integer> low_data = new ArrayList<>();
        // Values 20 to 200 inclusive give 181 entries, again with index = value − 20.
        for (int i = 20; i <= 200; i++) {
            low_data.add(i);
        }
        WheelPicker wheelPicker_low = view.findViewById(R.id.wheelPicker_low);
        wheelPicker_low.setData(low_data);
        wheelPicker_low.setVisibleItemCount(5);
        wheelPicker_low.setTypeface(Typeface.DEFAULT_BOLD);
        // For example, a stored 90 selects position 70; the stored value is expected to lie within
        // 20–200.
        wheelPicker_low.setSelectedItemPosition(low_num-20);
        // 显示选项指示线
        wheelPicker_low.setIndicator(true);
        wheelPicker_low.setIndicatorColor(Color.parseColor("#DEDEE2"));
        // 显示指示线的线宽
        wheelPicker_low.setIndicatorSize(3);
        wheelPicker_low.setSelected(true);

        wheelPicker_low.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                low_num = low_data.get(wheelPicker.getCurrentItemPosition());
                setBPState(view_bp_state,txt_bp_state,txt_bp_desc);
            }
        });

        AlertDialog dialog = builder.create();
        // The window attributes are changed after show(), which puts the dialog at the bottom at
        // full screen width.
        dialog.show();

        // 设置窗口的属性
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // 设置对话框的底部显示
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        // Confirm is the only path that writes. Closing the dialog any other way leaves the record
        // untouched, although the fields keep the picked values until the next dialog reloads
        // them.
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新血压记录信息
                setBPNumerical(data);
                dialog.dismiss();
            }
        });
    }

    /**
     * The checks run in order and each match overwrites the previous one, so the highest matching
     * band wins. For 150/105, band 1 matches on 150 and then band 2 on 105, giving state 2. A pair
     * below every band, for example 85/60, counts as normal.
     */
    private void setBPState(View view_bp_state,TextView txt_bp_state,TextView txt_bp_desc){
        // Every pair matches at least one band, so state is always assigned. A low high value is
        // covered by the first band's third clause or by the diastolic ranges, and any high value
        // of 90 or more falls in some systolic range.
        int highNum = high_num;
        int lowNum = low_num;

        if ((highNum>=90 && highNum<=119) || (lowNum>=69 && lowNum<=79) || (highNum<90 && lowNum<69)){
            view_bp_state.setBackgroundResource(R.drawable.oval_color_normal);
            txt_bp_state.setText("正常");
            txt_bp_desc.setText("收缩压 90-119 和 舒张压 69-79");
            state = 0;
        }

        if ((highNum>=120 && highNum<=159) || (lowNum>=80 && lowNum<=99)){
            view_bp_state.setBackgroundResource(R.drawable.oval_color_middle);
            txt_bp_state.setText("轻度");
            txt_bp_desc.setText("收缩压 120-159 和(或) 舒张压 80-99");
            state = 1;
        }

        if ((highNum>=160 && highNum<=179) || (lowNum>=100 && lowNum<=109)){
            view_bp_state.setBackgroundResource(R.drawable.oval_color_high);
            txt_bp_state.setText("中度");
            txt_bp_desc.setText("收缩压 160-179 和(或) 舒张压 100-109");
            state = 2;
        }

        // This band has no upper bound, so the wheel maxima 250/200 give state 3.
        if (highNum>=180 || lowNum>=110){
            view_bp_state.setBackgroundResource(R.drawable.oval_color_serious);
            txt_bp_state.setText("重度");
            txt_bp_desc.setText("收缩压 >=180 和(或) 舒张压 >=110");
            state = 3;
        }
    }

    /**
     * items holds only the range on screen, so the edited record replaces the stored one with the
     * same time in the full stored list, and every other record stays.
     * notifyDataSetChanged redraws every row because the changed position is not tracked.
     */
    private void setBPNumerical(BloodPData data){
        // 设置血压数值
        data.setBpNum(new int[]{high_num,low_num});
        // 设置血压状态
        data.setState(state);
        // 刷新列表
        notifyDataSetChanged();
        // 更新本地缓存
        spm.saveBloodPDataList(spm.getBloodPDataList().stream().map(d -> d.getTime() == data.getTime() ? data : d).collect(Collectors.toList()));

    }
}
