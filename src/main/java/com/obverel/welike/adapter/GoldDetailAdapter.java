/*
 * Lists coin records, one row each with a summary, a creation text, and an amount followed by the
 * localized coin unit name. Rows are display only, with no click handling. The constructor's list
 * is kept and shared, so addItems appends to the caller's list and clear empties it, each followed
 * by a full redraw. getItem reads from that same list by position and throws for a position
 * outside it.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.biz.Goldcoin;

import java.util.List;

public class GoldDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Goldcoin> mItems;
    private Context context;

    public GoldDetailAdapter(Context context, List<Goldcoin> mItems) {
        this.context = context;
        this.mItems = mItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_detail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Goldcoin mItem = mItems.get(position);
        MyViewHolder mHolder = (MyViewHolder) holder;
        mHolder.tvSummary.setText(mItem.summary);
        mHolder.tvCreated.setText(mItem.getCreated());
        // The context is needed here to resolve the unit string; an amount of 50 is shown as "50 "
        // followed by that string.
        mHolder.tvAmount.setText(mItem.amount + " " + context.getString(R.string.goldcoin));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void addItems(List<Goldcoin> mItemss) {
        mItems.addAll(mItemss);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public Goldcoin getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Looks up the three text views once per inflated row so binding only has to set text.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvSummary, tvCreated, tvAmount;

        public MyViewHolder(View item) {
            super(item);
            container = item;
            tvSummary = (TextView) item.findViewById(R.id.tvSummary);
            tvCreated = (TextView) item.findViewById(R.id.tvCreated);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
        }
    }

}
