/*
 * Shows every ApplianceItem value in declaration order. A click moves the selection to that tool,
 * rebinds all rows so the highlight follows, and then reports the item to the listener.
 */
package com.solvonix.third.party.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvonix.third.party.R;
import com.solvonix.third.party.utils.ApplianceItem;

import java.util.Arrays;
import java.util.List;

/**
 * The whiteboard's tool box: one button per ApplianceItem, the chosen tool shown selected.
 */
public class ApplianceAdapter extends RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder> {
    private OnItemClickListener onItemClickListener;
    /**
     * One row per enum constant; the row position is the constant's index among the values.
     */
    private final List<ApplianceItem> dataList = Arrays.asList(ApplianceItem.values());
    /**
     * Null until a tool is picked. Clearing the board is an action, not a tool, so it is never
     * kept here.
     */
    private ApplianceItem currentAppliance;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ApplianceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toolbox_appliance, parent, false);
        return new ApplianceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplianceViewHolder holder, int position) {
        ApplianceItem item = dataList.get(position);
        holder.appliance.setImageResource(item.getResId());
        // At most one row matches currentAppliance, so at most one button is marked selected.
        holder.appliance.setSelected(item == currentAppliance);
        // Each bind sets a new listener that captures this row's item, so recycled views report
        // the item they now show.
        holder.itemView.setOnClickListener(view -> {
            // OTHER_CLEAR is passed on to the listener but leaves the selected tool unchanged.
            if (item != ApplianceItem.OTHER_CLEAR) {
                currentAppliance = item;
                // Rebinding every row clears the highlight on the previously chosen tool.
                notifyDataSetChanged();
            }
            // The listener is optional and is called for every item, including clear.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ApplianceViewHolder extends RecyclerView.ViewHolder {
        ImageView appliance;

        public ApplianceViewHolder(View itemView) {
            super(itemView);
            appliance = itemView.findViewById(R.id.appliance);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ApplianceItem item);
    }
}
