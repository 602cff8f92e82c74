/*
 * Shows heart-rate records as rows with their value, unit and formatted time, plus a colour and a
 * label for the state: 0 normal, 1 fast, -1 slow. A tap on a row passes the record at the bound
 * position to an optional OnItemClickListener. Unlike the blood-glucose list, this list has no
 * edit dialog and does no saving.
 */
package com.zenrera.hypertension.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.entity.HealthRData;
import com.zenrera.hypertension.utils.ToolUtils;

import java.util.List;

public class HrRecordAdapter extends RecyclerView.Adapter<HrRecordAdapter.GridViewHolder> {

    private Context context;
    private List<HealthRData> items;
    /**
     * Null until setOnItemClickListener is called, so taps before that are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(HealthRData item);
    }

    public HrRecordAdapter(Context context, List<HealthRData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public HrRecordAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hrrecord, parent, false);
        return new HrRecordAdapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HrRecordAdapter.GridViewHolder holder, int position) {
        HealthRData itemData = items.get(position);
        // Concatenating with an empty string turns the heart-rate number into text for the view.
        holder.txt_bp_num.setText(itemData.getHrNum()+"");
        holder.txt_unit.setText(itemData.getUnit());

        holder.txt_time.setText(ToolUtils.convertLongToTimeAll(itemData.getTime()));
        // The label stays normal unless the state is exactly 1 or -1; any other value also leaves
        // the colour view's background as it was.
        String hrState = "正常";
        if (itemData.getState() == 0) {
            holder.view_color.setBackgroundResource(R.drawable.record_color_normal);
        } else if (itemData.getState() == 1) {
            holder.view_color.setBackgroundResource(R.drawable.record_color_high);
            hrState = "心率过速";
        } else if (itemData.getState() == -1) {
            holder.view_color.setBackgroundResource(R.drawable.record_color_low);
            hrState = "心率较缓";
        }
        holder.txt_state.setText(hrState);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Uses the position captured when the row was bound, not the holder's current
                // position.
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(HrRecordAdapter.OnItemClickListener listener) {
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
}
