/*
 * Shows sport knowledge entries as rows with a title and a description built from item_sportknow.
 * The only state the adapter holds besides the list is an optional OnItemClickListener, which
 * receives the tapped entry.
 */
package com.zenrera.hypertension.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.entity.SportKnowData;

import java.util.List;

public class SportKnowAdapter extends RecyclerView.Adapter<SportKnowAdapter.GridViewHolder> {

    private Context context;
    private List<SportKnowData> items;
    /**
     * Null until setOnItemClickListener is called; taps before that do nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SportKnowData item);
    }

    public SportKnowAdapter(Context context, List<SportKnowData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SportKnowAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sportknow, parent, false);
        return new SportKnowAdapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SportKnowAdapter.GridViewHolder holder, int position) {
        SportKnowData itemData = items.get(position);
        holder.txt_name.setText(itemData.getTitle());
        holder.txt_desc.setText(itemData.getDesc());
        // The listener receives the item at the position captured when this row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(SportKnowAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the title and description views once per inflated row, so binding only has to set
     * their text.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {

        TextView txt_name;
        TextView txt_desc;

        GridViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_desc = itemView.findViewById(R.id.txt_desc);
        }

    }
}
