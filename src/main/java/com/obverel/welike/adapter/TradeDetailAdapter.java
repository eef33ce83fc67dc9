/*
 * Lists trade records, one row per Trade, showing its summary, its creation time and its fee. The
 * adapter keeps the list it was given, so addItems and clear change that list and redraw every
 * row, and getItem reads directly from it.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.biz.Trade;

import java.util.List;

public class TradeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Trade> mItems;

    public TradeDetailAdapter(Context context, List<Trade> list) {
        this.context = context;
        mItems = list;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvSummary, tvCreated, tvFee;

        public MyViewHolder(View view) {
            super(view);
            container = view;
            tvSummary = (TextView) view.findViewById(R.id.tvSummary);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);
            tvFee = (TextView) view.findViewById(R.id.tvFee);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trade_detail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Trade mItem = mItems.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;

        myHolder.tvSummary.setText(mItem.summary);
        myHolder.tvCreated.setText(mItem.getCreated());
        // The fee text is curkey, then a space, then fee and curtext with no space between them;
        // curkey "X", fee 12 and curtext "Y" give "X 12Y". A null field prints as "null" because
        // of string concatenation.
        myHolder.tvFee.setText(mItem.curkey + " " +mItem.fee + mItem.curtext);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void addItems(List<Trade> list) {
        // Appends to the shared list and refreshes every row.
        mItems.addAll(list);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public Trade getItem(int position) {
        return mItems.get(position);
    }

}
