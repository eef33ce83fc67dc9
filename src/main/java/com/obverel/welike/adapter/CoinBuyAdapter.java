/*
 * Shows Product entries that can be bought with gold coins. Each row has the name and a price
 * built from getCurText() and money. Tapping either the name or the price sends the row's Product
 * to the BuyInterface set with setBuyInterface, so the two views act as one buy button. The
 * product list is the caller's own; addItems appends to it and clear empties it, and each is
 * followed by a full redraw.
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
import com.obverel.welike.model.sys.Product;

import java.util.List;

/**
 * 金币购买商品列表适配器
 */
public class CoinBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Product> mItems;   //适配器使用的集合

    public CoinBuyAdapter(Context context, List<Product> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coin_buy, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final Product mItem = mItems.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;   //将参数viewHolder 转型成自定义的MyViewHolder
        holder.tvName.setText(mItem.name);
        // For example, a getCurText() of X and a money of 9.9 give the text "X 9.9", with one
        // space between them.
        holder.tvPrice.setText(mItem.getCurText() + " " + mItem.money);

        // Both listeners are replaced on every bind and keep the final mItem. After recycling they
        // therefore send the Product that the row now shows.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time. A null listener simply ignores taps, and a listener set
                // later also applies to rows already shown.
                if(doInterface != null){
                    doInterface.doBuy(mItem);
                }
            }
        });
        holder.tvPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(doInterface != null){
                    doInterface.doBuy(mItem);
                }
            }
        });
    }

    /**
     * 返回适配器将要显示的数据数量   [RecyclerView特有函数]
     * @return
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public void addItems(List<Product> items){
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    public Product getItem(int pos){
        return mItems.get(pos);
    }

    //viewHolder 的预定义
    public static class MyViewHolder extends RecyclerView.ViewHolder  {
        View container;

        TextView tvName;  //名称
        TextView tvPrice;  //价格

        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;

            tvName = (TextView)container.findViewById(R.id.tvName);
            tvPrice = (TextView)container.findViewById(R.id.tvPrice);
        }
    }

    //接口定义
    private BuyInterface doInterface;
    /**
     * Receives the Product whose name or price was tapped. It is called from the row's click
     * listeners on the UI thread.
     */
    public interface BuyInterface {
        //点进交易
        public void doBuy(Product product);
    }

    //设置接口实体
    public void setBuyInterface(BuyInterface doInterface) {
        this.doInterface = doInterface;
    }

}
