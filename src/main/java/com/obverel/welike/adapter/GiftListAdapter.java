/*
 * Backs a grid view with a list of GiftTip rows. setData swaps in the caller's list and asks the
 * view to redraw. getView fills one cell per row and inflates a new cell only when the grid passes
 * no recycled one.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.biz.GiftTip;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the gifts a user has given or received: icon, name and how many of each, in the gift
 * cell of the gift grid.
 */
public class GiftListAdapter extends BaseAdapter {

    private Context context;
    private List<GiftTip> mList = new ArrayList<>();

    public GiftListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the shown gifts and redraws the grid.
     */
    public void setData(List<GiftTip> list) {
        // The list is kept by reference and not copied. A null list shows an empty grid, because
        // getCount returns 0 then.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GiftTip getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gift, parent, false);
        }
        GiftTip item = mList.get(position);
        // Glide replaces any load still bound to a reused cell's ImageView. The name and the
        // count, shown as "x" plus tipnum (for example x3), are set next.
        Glide.with(context).load(item.thumb_img).into((ImageView) convertView.findViewById(R.id.iv_gift_icon));
        ((TextView) convertView.findViewById(R.id.tv_gift_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("x" + item.tipnum);
        return convertView;
    }
}
