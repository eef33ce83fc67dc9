/*
 * Lists UserService offers with a buy button on each row. Binding fills in the name, introduction,
 * order count, average score and price with unit. A tap on the button passes the row's item to the
 * doBuy callback set through setQueryInterface. addItems, replace and clear edit the caller's list
 * in place and then refresh the whole view.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.serv.UserService;

import java.util.List;

public class ServOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserService> mItems;
    private Context mContext;

    private QueryInterface doInterface;

    /**
     * Full screen width in pixels and 1% of it, taken once from the default display when the
     * adapter is built.
     */
    private int mMaxIItemWidth ;
    private int mMinItemWidth;

    public ServOrderAdapter(Context context, List<UserService> items) {
        mContext = context;
        mItems = items;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1f);
        mMinItemWidth = (int)(outMetrics.widthPixels * 0.01f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serv_order, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserService mItem = mItems.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;

        viewHolder.tvApplyName.setText(mItem.apply_name);
        viewHolder.tvIntroduce.setText(mItem.introduce);
        viewHolder.tvOrdernum.setText(String.format(mContext.getString(R.string.service_ordernum), mItem.ordernum));
        viewHolder.tvAverage.setText(String.format(mContext.getString(R.string.service_average), mItem.average));
        // A zero count or average is hidden rather than shown as zero. The text is still set
        // first, so a recycled row always gets both new text and new visibility.
        viewHolder.tvOrdernum.setVisibility(mItem.ordernum == 0 ? View.GONE : View.VISIBLE);
        viewHolder.tvAverage.setVisibility(mItem.average == 0 ? View.GONE : View.VISIBLE);
        // When unit is null it falls back to a fixed default string, so the template always
        // receives two values.
        String price = String.format(mContext.getString(R.string.service_price), mItem.price, mItem.unit==null?"次":mItem.unit);
        viewHolder.tvPrice.setText(price);

        // The listener captures this bind's item; with no callback registered, the tap is ignored.
        viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doBuy(mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends the items as given, with no check by id, unlike replace, which matches on id.
     */
    public void addItems(List<UserService> addItems) {
        mItems.addAll(addItems);
        notifyDataSetChanged();
        return;
    }

    /**
     * Replaces each entry with the same id and refreshes after each match; an unknown id leaves
     * the list as it is.
     */
    public void replace(UserService newItem){
        for(int i = 0; i < mItems.size(); i++){
            if(newItem.id == mItems.get(i).id){
                mItems.set(i, newItem);
                notifyDataSetChanged();
            }
        }
        return;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public UserService getItem(int postion){ return mItems.get(postion); }

    public void setQueryInterface(QueryInterface queryInterface) {
        this.doInterface = queryInterface;
        return;
    }

    /**
     * Receives the item whose buy button was tapped.
     */
    public interface QueryInterface {
        void doBuy(UserService item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        // 标题
        TextView tvApplyName;
        // 价格
        TextView tvPrice;
        // 购买
        Button btnBuy;
        // 简介
        TextView tvIntroduce;
        // 订单数
        TextView tvOrdernum;
        // 评分
        TextView tvAverage;

        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            tvApplyName = (TextView) itemView.findViewById(R.id.tvApplyName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            btnBuy = (Button) itemView.findViewById(R.id.btnBuy);
            tvIntroduce = (TextView) itemView.findViewById(R.id.tvIntroduce);
            tvOrdernum = (TextView) itemView.findViewById(R.id.tvOrdernum);
            tvAverage = (TextView) itemView.findViewById(R.id.tvAverage);
        }
    }

}
