/*
 * Shows InvitedAward records as ranking rows in a RecyclerView, each with an avatar that Glide
 * loads from headphoto, the nickname and the gold total. The list given to the constructor is kept
 * by reference. addItems appends to it and clear empties it, and each then redraws every row. Item
 * ids are simply the row positions.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obverel.welike.R;
import com.obverel.welike.model.biz.InvitedAward;

import java.util.List;

/**
 * 排行数据显示适配器
 */
public class ChartsAdapter extends RecyclerView.Adapter<ChartsAdapter.MyViewHolder> {
    private Context mContext;   //上下文
    private List<InvitedAward> mList;
    public ChartsAdapter(Context context, List<InvitedAward> list) {
        mContext = context;
        mList = list;
    }

    public void addItems(List<InvitedAward> items){
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChartsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_charts, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChartsAdapter.MyViewHolder holder, int position) {
        InvitedAward item = mList.get(position);

        // DiskCacheStrategy.ALL makes Glide keep both the downloaded image and its resized form on
        // disk. When the user scrolls back to a row, the avatar can then be reloaded from that
        // cache.
        Glide.with(mContext).load(item.headphoto).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivHead);
        holder.tvNickname.setText(item.nickname);
        // setText(int) would treat a number as a string resource id, so the value is first turned
        // into a String by concatenation.
        holder.tvGoldNum.setText(item.goldtotal+"");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Because ids equal positions, an item's id changes when rows are added or removed before
        // it.
        return position;
    }

    public InvitedAward getItem(int i) {
        return mList.get(i);
    }

    //viewHolder的辅助类
    public static class MyViewHolder extends RecyclerView.ViewHolder  {
        ImageView ivHead;   //头像
        TextView tvNickname;
        TextView tvGoldNum; //金币数量

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivHead = (ImageView)itemView.findViewById(R.id.ivHead);
            tvNickname = (TextView)itemView.findViewById(R.id.tvNickname);
            tvGoldNum = (TextView)itemView.findViewById(R.id.tvGoldNum);
        }
    }
}
