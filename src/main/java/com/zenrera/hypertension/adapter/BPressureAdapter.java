/*
 * Shows a list of BPSData entries, one row each, with a background, an icon, a name and a
 * description, and reports a tapped row's item to an optional OnItemClickListener. The adapter
 * keeps the caller's list reference, so changes to that list show only after the caller notifies
 * the adapter.
 */
package com.zenrera.hypertension.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.entity.BPSData;

import java.util.List;

public class BPressureAdapter extends RecyclerView.Adapter<BPressureAdapter.GridViewHolder> {
    private List<BPSData> items;
    private Context context;
    private OnItemClickListener listener;

    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(BPSData item);
    }

    public BPressureAdapter(Context context, List<BPSData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bps, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        BPSData item = items.get(position);

        // 绑定数据
        holder.ll_bps.setBackgroundResource(item.getColor());
        holder.iv_bps_icon.setImageResource(item.getImageId());
        holder.txt_name.setText(item.getName());
        holder.txt_desc.setText(item.getDesc());
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the tap happens, not when the row is bound, so
            // setOnItemClickListener can be called after binding. Taps made while the listener is
            // null are ignored.
            if (listener != null) {
                // 触发回调方法，传递当前点击的数据项
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the held list, which must not be null.
        return items.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_bps;
        ImageView iv_bps_icon;
        TextView txt_name,txt_desc;
        public GridViewHolder(View itemView) {
            super(itemView);
            ll_bps = itemView.findViewById(R.id.ll_bps);
            iv_bps_icon = itemView.findViewById(R.id.iv_bps_icon);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_desc = itemView.findViewById(R.id.txt_desc);
        }
    }

    // 设置点击监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
