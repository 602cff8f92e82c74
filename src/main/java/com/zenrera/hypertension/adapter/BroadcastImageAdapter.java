package com.zenrera.hypertension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;

import java.util.List;

/**
 * An endless image carousel. It reports Integer.MAX_VALUE items and maps each position onto the
 * list by modulo. imageIds must not be empty, because size 0 makes the modulo throw
 * ArithmeticException.
 */
public class BroadcastImageAdapter extends RecyclerView.Adapter<BroadcastImageAdapter.ViewHolder> {

    private List<Integer> imageIds;

    private int lastPosition = -1;

    public BroadcastImageAdapter(List<Integer> imageIds) {
        this.imageIds = imageIds;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_broadcast_image, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 循环显示图片
        holder.iv_headrtrate.setImageResource(imageIds.get(position % imageIds.size()));
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_headrtrate;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_headrtrate = itemView.findViewById(R.id.iv_headrtrate);
        }
    }
}
