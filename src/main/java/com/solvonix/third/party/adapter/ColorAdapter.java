/*
 * Offers a fixed palette of twelve colours as swatch images, marks the last one tapped as
 * selected, and passes each tapped colour to a listener. A tap stores the item's RGB array in
 * currentColor, reports the item, then rebinds every row so the selected state moves to the new
 * swatch.
 */
package com.solvonix.third.party.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvonix.third.party.R;
import com.solvonix.third.party.bo.ColorItem;

import java.util.Arrays;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private OnItemClickListener onItemClickListener;
    /**
     * Each entry pairs an RGB triple with its swatch drawable. Arrays.asList gives a fixed-size
     * list, so the palette cannot grow or shrink at runtime.
     */
    private List<ColorItem> dataList = Arrays.asList(
            ColorItem.builder().color(new int[]{236, 52, 85}).drawableRes(R.drawable.ic_toolbox_color_red).build(),
            ColorItem.builder().color(new int[]{250, 100, 0}).drawableRes(R.drawable.ic_toolbox_color_orange).build(),
            ColorItem.builder().color(new int[]{247, 181, 0}).drawableRes(R.drawable.ic_toolbox_color_yellow).build(),
            ColorItem.builder().color(new int[]{109, 212, 0}).drawableRes(R.drawable.ic_toolbox_color_green).build(),
            ColorItem.builder().color(new int[]{68, 215, 182}).drawableRes(R.drawable.ic_toolbox_color_cyan).build(),
            ColorItem.builder().color(new int[]{0, 145, 255}).drawableRes(R.drawable.ic_toolbox_color_blue).build(),
            ColorItem.builder().color(new int[]{98, 54, 255}).drawableRes(R.drawable.ic_toolbox_color_deep_purple).build(),
            ColorItem.builder().color(new int[]{182, 32, 224}).drawableRes(R.drawable.ic_toolbox_color_purple).build(),
            ColorItem.builder().color(new int[]{188, 192, 198}).drawableRes(R.drawable.ic_toolbox_color_blue_gray).build(),
            ColorItem.builder().color(new int[]{109, 114, 120}).drawableRes(R.drawable.ic_toolbox_color_gray).build(),
            ColorItem.builder().color(new int[]{0, 0, 0}).drawableRes(R.drawable.ic_toolbox_color_black).build()
            , ColorItem.builder().color(new int[]{255, 255, 255}).drawableRes(R.drawable.ic_toolbox_color_white).build()
    );

    /**
     * Null until the first tap, so at first no swatch is selected, because every palette entry has
     * a non-null array.
     */
    private int[] currentColor;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toolbox_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        ColorItem item = dataList.get(position);
        holder.color.setImageResource(item.getDrawableRes());
        // Arrays.equals compares contents, not references. After tapping blue, {0, 145, 255}
        // matches only the blue entry, and every other row is set unselected.
        holder.itemView.setSelected(Arrays.equals(item.getColor(), currentColor));
        // The listener must be set before a swatch is tapped, because the click handler calls it
        // directly.
        holder.itemView.setOnClickListener(view -> {
            currentColor = item.getColor();
            onItemClickListener.onColorSelected(item);

            // A full refresh is needed because the position of the previously selected row is not
            // stored, yet that row must be redrawn as unselected.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.color);
        }
    }

    public interface OnItemClickListener {
        void onColorSelected(ColorItem colorItem);
    }
}
