/*
 * Lists membership plans as single-choice rows showing type, description, struck-out original
 * price, price and an optional tag. selectedPosition marks the chosen row. Binding shows it
 * through both the row's selected state and its radio button, and a tap moves it and refreshes the
 * old and new rows. getSelectedItem returns the plan at that position, and taps are also passed to
 * an optional OnItemClickListener.
 */
package com.zenrera.hypertension.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hypertension.R;
import com.zenrera.hypertension.entity.MembershipData;
import com.zenrera.hypertension.view.CustomRadioButton;

import java.util.List;

public class MembershipAdapter extends RecyclerView.Adapter<MembershipAdapter.ViewHolder> {

    private List<MembershipData> items;
    private Context context;
    /**
     * Starts at 0, so the first plan is selected before any tap and getSelectedItem returns it.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(MembershipData item);
    }

    public MembershipAdapter(Context context, List<MembershipData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_membership, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MembershipData data = items.get(position);
        holder.txt_type.setText(data.getVip_type());
        holder.txt_desc.setText(data.getDescribe());
        // The strike tags make Html.fromHtml render the original price with a line through it.
        holder.txt_oprice.setText(Html.fromHtml("<strike>原价" + data.getO_price() + "元</strike>"));
        holder.txt_price.setText(data.getPrice() + "元");
        // The radio button follows the row's selected state, so only the row at selectedPosition
        // shows as checked.
        holder.itemView.setSelected(selectedPosition == position);
        if(holder.itemView.isSelected()){
            holder.crb_sel.setChecked(true);
        }else{
            holder.crb_sel.setChecked(false);
        }
        // The tag is shown only when mark is non-null and non-empty; otherwise its container is
        // hidden and the tag text is left as it was.
        if(data.getMark()!=null&&!data.getMark().isEmpty()){
            holder.txt_tag.setText(data.getMark());
            holder.iv_pay_tag.setVisibility(View.VISIBLE);
        }else{
            holder.iv_pay_tag.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The old row is refreshed before selectedPosition changes so it redraws unchecked,
            // and the new row is then refreshed so it redraws checked.
            notifyItemChanged(selectedPosition);
            // Takes the holder's current adapter position rather than the bound one, so the
            // selection follows the row even if items have shifted since binding.
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public MembershipData getSelectedItem() {
        // Returns null only when selectedPosition equals NO_POSITION, which getAdapterPosition can
        // return during a tap.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            return items.get(selectedPosition);
        }
        return null;
    }

    public void setOnItemClickListener(MembershipAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_type;
        TextView txt_desc;
        TextView txt_oprice;
        TextView txt_price;
        RelativeLayout iv_pay_tag;
        TextView txt_tag;
        CustomRadioButton crb_sel;

        ViewHolder(View itemView) {
            super(itemView);
            txt_type = itemView.findViewById(R.id.txt_type);
            txt_desc = itemView.findViewById(R.id.txt_desc);
            txt_oprice = itemView.findViewById(R.id.txt_oprice);
            txt_price = itemView.findViewById(R.id.txt_price);
            iv_pay_tag = itemView.findViewById(R.id.iv_pay_tag);
            txt_tag = itemView.findViewById(R.id.txt_tag);
            crb_sel = itemView.findViewById(R.id.crb_sel);
        }
    }
}
