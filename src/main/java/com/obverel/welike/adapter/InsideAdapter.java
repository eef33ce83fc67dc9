/*
 * Shows shop items as a list of rows, each bound from one Inside item. The adapter keeps the
 * caller's list by reference, and addItems and clear change that same list before redrawing.
 * Paging therefore appends into the list, and a refresh empties it first. Taps reach the
 * QueryInterface only after setQueryInterface has been called, and until then they are ignored.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.shop.Inside;

import java.util.List;

/**
 * Shop items named in a post: picture, title and subtitle. A tap hands the item to the
 * QueryInterface, which opens it in the shop.
 */
public class InsideAdapter extends RecyclerView.Adapter<InsideAdapter.MyViewHolder> {

    private Context mContext;
    private List<Inside> mItems;
    private QueryInterface doInterface;

    public InsideAdapter(Context context, List<Inside> list) {
        mContext = context;
        // No copy is made, so the caller's list and this adapter change together.
        mItems = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inside, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The listener built below captures this item. A later bind of the same holder replaces
        // that listener with one for its new item.
        final Inside item = mItems.get(position);
        Glide.with(mContext).load(item.thumb_img).into(holder.ivThumbImg);
        holder.tvTitle.setText(item.title);
        holder.tvSubtitle.setText(item.subtitle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends a page of items and redraws the list.
     */
    public void addItems(List<Inside> list) {
        // The whole list is redrawn, not just the appended range.
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's list as well, since it is the same object.
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface = doInterface;
    }

    public interface QueryInterface {
        void doClick(Inside item);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbImg;
        TextView tvTitle;
        TextView tvSubtitle;

        MyViewHolder(View view) {
            super(view);
            ivThumbImg = view.findViewById(R.id.ivThumbImg);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubtitle = view.findViewById(R.id.tvSubtitle);
        }
    }
}
