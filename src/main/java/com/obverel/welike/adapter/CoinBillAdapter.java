/*
 * Lists Goldcoin bill entries in a RecyclerView. Each row shows the summary, the time from
 * getCreated(), and the amount followed by the localized goldcoin word. The caller's list is kept
 * by reference and changed in place by addItems and clear, which then redraw all rows. No click
 * handling is attached.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.biz.Goldcoin;

import java.util.List;

/**
 * 金币账单列表适配器
 */
public class CoinBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept only to read the goldcoin string while binding.
     */
    private Context context;
    private List<Goldcoin> mItems;   //适配器使用的集合

    public CoinBillAdapter(Context context, List<Goldcoin> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coin_bill, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        Goldcoin mItem = mItems.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;   //将参数viewHolder 转型成自定义的MyViewHolder
        holder.tvSummary.setText(mItem.summary);
        holder.tvCreated.setText(mItem.getCreated());
        // For example, an amount of 50 gives the text 50, then one space, then the goldcoin
        // string. The space is added here, not by the resource.
        holder.tvAmount.setText(mItem.amount + " " + context.getString(R.string.goldcoin));

    }

    /**
     * 返回适配器将要显示的数据数量   [RecyclerView特有函数]
     * @return
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public void addItems(List<Goldcoin> items){
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a pos outside 0 to getItemCount() - 1.
     */
    public Goldcoin getItem(int pos){
        return mItems.get(pos);
    }

    //viewHolder 的预定义
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;

        TextView tvSummary;
        TextView tvCreated;  //时间

        TextView tvAmount;      //数额
        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;

            tvSummary = (TextView)container.findViewById(R.id.tvSummary);
            tvCreated = (TextView)container.findViewById(R.id.tvCreated);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
        }
    }

}
