/*
 * Shows each blood-glucose record as a row with its value, unit, time and a colour and label for
 * its state, and opens a bottom dialog from the row's edit icon. The dialog fills a wheel with the
 * values 1.0 to 30.0 in steps of 0.1. It keeps the chosen value and its state in the adapter
 * fields bs_number and state, and recomputes the state on every scroll. Confirming writes both
 * into the record, redraws the list and saves the stored list through SharedPreferencesManager.
 * Row taps go to the optional OnItemClickListener.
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
import com.zenrera.hypertension.entity.BloodSData;
import com.zenrera.hypertension.utils.SharedPreferencesManager;
import com.zenrera.hypertension.utils.ToolUtils;
import com.itheima.wheelpicker.WheelPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists blood-glucose records and lets each one be edited in a bottom dialog. Confirmed edits
 * change the record in place and save it over the stored record with the same time.
 */
public class BsRecordAdapter extends RecyclerView.Adapter<BsRecordAdapter.GridViewHolder> {

    private Context context;
    /**
     * Used only for its layout inflater when the edit dialog is built.
     */
    private Activity mActivity;
    private List<BloodSData> items;
    /**
     * Null until setOnItemClickListener is called; until then row taps do nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(BloodSData item);
    }

    public BsRecordAdapter(Context context, Activity mActivity, List<BloodSData> items) {
        this.context = context;
        this.mActivity = mActivity;
        this.items = items;
        // spm is declared further down with the dialog fields; it is created once here and reused
        // by every save.
        this.spm = new SharedPreferencesManager(context);
    }

    @Override
    public BsRecordAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bsrecord, parent, false);
        return new BsRecordAdapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BsRecordAdapter.GridViewHolder holder, int position) {
        BloodSData itemData = items.get(position);
        holder.txt_bp_num.setText(itemData.getBsNum().toString());
        holder.txt_unit.setText(itemData.getUnit());


        holder.txt_time.setText(ToolUtils.convertLongToTimeAll(itemData.getTime()));
        // The label starts as normal and is replaced only for state 1 or -1; any other state value
        // keeps this label and leaves the colour view's background as the recycled row had it.
        String bsState = "正常";
        if (itemData.getState() == 0) {
            holder.view_color.setBackgroundResource(R.drawable.record_color_normal);
        } else if (itemData.getState() == 1) {
            holder.view_color.setBackgroundResource(R.drawable.record_color_high);
            bsState = "偏高";
        } else if (itemData.getState() == -1) {
            holder.view_color.setBackgroundResource(R.drawable.record_color_low);
            bsState = "偏低";
        }
        holder.txt_state.setText(bsState);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Reads the item by the position captured at bind time, not by the holder's
                // current position.
                listener.onItemClick(items.get(position));
            }
        });

        holder.iv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new dialog that starts from this record's current value.
                showCustomDialog(itemData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {

        TextView txt_bp_num;
        TextView txt_unit;
        TextView txt_state;
        TextView txt_time;
        View view_color;
        ImageView iv_modify;

        GridViewHolder(View itemView) {
            super(itemView);
            txt_bp_num = itemView.findViewById(R.id.txt_bp_num);
            txt_unit = itemView.findViewById(R.id.txt_unit);
            txt_state = itemView.findViewById(R.id.txt_state);
            txt_time = itemView.findViewById(R.id.txt_time);
            view_color = itemView.findViewById(R.id.view_color);
            iv_modify = itemView.findViewById(R.id.iv_modify);
        }

    }

    /*******************************血糖测量**************************************/
    private int state;//0-正常 1-偏高 -1-偏低
    private BigDecimal bs_number;//血糖数值
    private SharedPreferencesManager spm;//保存用

    private void showCustomDialog(BloodSData bsData) {//修改血糖数据弹窗
        // Set before setBsState so that the state shown on opening matches the record's value.
        bs_number = bsData.getBsNum();
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.HalfRoundedAlertDialog);
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_addbs, null);
        builder.setView(dialogView);

        LinearLayout ll_confirm = dialogView.findViewById(R.id.ll_confirm);
        View oval_state = dialogView.findViewById(R.id.oval_state);
        TextView txt_state = dialogView.findViewById(R.id.txt_state);
        TextView txt_title = dialogView.findViewById(R.id.txt_title);
        TextView txt_confirm = dialogView.findViewById(R.id.txt_confirm);
        txt_title.setText("修改");
        txt_confirm.setText("修改血糖");

        setBsState(oval_state,txt_state);
        BigDecimal base = new BigDecimal("1.0");//底值
        BigDecimal step = new BigDecimal("0.1");//阶梯
        // Index of the current value in the wheel list: for 5.6, (5.6 - 1.0) * 10 = 46, and
        // bs_data[46] is 1.0 + 46 * 0.1 = 5.6. The int cast truncates toward zero.
        int num = (int) (bs_number.subtract(base).doubleValue() * 10);
        List<BigDecimal> bs_data = new ArrayList<>();
        // 添加291个BigDecimal数字到列表中
        for (int i = 0; i <= 290; i++) {
            bs_data.add(base);
            base = base.add(step);
        }

        System.out.println(num);
        WheelPicker wheelPickerBS = dialogView.findViewById(R.id.wheelPicker_bs);
        wheelPickerBS.setData(bs_data);
        wheelPickerBS.setVisibleItemCount(5);//显示的item条数个数
        wheelPickerBS.setTypeface(Typeface.DEFAULT_BOLD);
        wheelPickerBS.setSelectedItemPosition(num);//初始选中的位置下标
        wheelPickerBS.setIndicator(true);//是否显示指示器
        wheelPickerBS.setIndicatorColor(Color.parseColor("#DEDEE2"));//指示器颜色
        wheelPickerBS.setIndicatorSize(3);//指示器大小
        wheelPickerBS.setSelected(true);
        //滚轮的滚动监听,可以知道当前选中的item
        wheelPickerBS.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The value is looked up by the picker's current position in the same list, and
                // the state dot and label are then updated to match it.
                bs_number = bs_data.get(picker.getCurrentItemPosition());
                setBsState(oval_state,txt_state);
            }
        });

        AlertDialog dialog = builder.create();
        // Gravity and width are set on the window after show, so the dialog sits at the bottom
        // across the full screen width.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置弹窗出现在屏幕底部
            window.setGravity(Gravity.BOTTOM);

            // 设置弹窗宽度
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without moving the wheel saves the original value, with its state
                // recomputed from the thresholds.
                setBsNumerical(bsData);
                dialog.dismiss();
            }
        });
    }
    /**
     * Sets the shared state field and the dialog's dot and label from bs_number: above 6.1 is high
     * (1), below 3.9 is low (-1), and 3.9 to 6.1 inclusive is normal (0). For example, 6.2 gives
     * 1, 6.1 gives 0 and 3.8 gives -1; compareTo ignores scale, so 6.10 counts as 6.1.
     */
    private void setBsState(View oval_state,TextView txt_state){
        BigDecimal bigDecimalHigh = new BigDecimal("6.1");//偏高阈值
        BigDecimal bigDecimalLow = new BigDecimal("3.9");//偏低阈值
        if (bs_number.compareTo(bigDecimalHigh) > 0) {
            oval_state.setBackgroundResource(R.drawable.oval_color_high);
            txt_state.setText("偏高");
            state = 1;
        } else if (bs_number.compareTo(bigDecimalLow) < 0) {
            oval_state.setBackgroundResource(R.drawable.oval_color_low);
            txt_state.setText("偏低");
            state = -1;
        } else {
            oval_state.setBackgroundResource(R.drawable.oval_color_normal);
            txt_state.setText("正常");
            state = 0;
        }
    }

    /**
     * bsData is the object held in items, so the list already holds the edit. All rows are redrawn
     * and, as items holds only the range on screen, bsData replaces the stored record with the same
     * time in the full stored list, keeping every other record.
     */
    private void setBsNumerical(BloodSData bsData){//确认修改
        // Both values come from the shared fields last set by the wheel and setBsState.
        bsData.setBsNum(bs_number);
        bsData.setState(state);

        notifyDataSetChanged();
        // If several stored records share this record's time, each of them becomes this record.
        spm.saveBloodSDataList(spm.getBloodSDataList().stream().map(d -> d.getTime() == bsData.getTime() ? bsData : d).collect(Collectors.toList()));
    }

    /*******************************血糖测量**************************************/
}
