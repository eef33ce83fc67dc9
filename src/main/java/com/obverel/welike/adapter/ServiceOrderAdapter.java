/*
 * Lists purchasable services, each row showing a name, introduction, order count, average and
 * price, with a buy button. The count and average lines are always formatted but hidden when their
 * value is 0. Tapping buy hands the row's UserService to the listener set by setQueryInterface;
 * without one, the tap is ignored. The list given to the constructor is kept and modified directly
 * by addItems, replace and clear.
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
import com.obverel.welike.model.skills.UserService;

import java.util.List;

public class ServiceOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserService> mItems;
    private Context mContext;

    public ServiceOrderAdapter(Context context, List<UserService> items) {
        mContext = context;
        mItems = items;
        // Stores the full screen width and one hundredth of it, so 720 pixels yields 720 and 7.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1.0f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);
    }

    private int mMaxIItemWidth;
    private int mMinItemWidth;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_order, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final UserService mItem = mItems.get(position);
        MyViewHolder mHolder = (MyViewHolder) holder;

        mHolder.tvApplyName.setText(mItem.apply_name);
        mHolder.tvIntroduce.setText(mItem.introduce);

        String text = "";

        // Each text comes from a resource template filled with one value by String.format. The
        // template's placeholder must accept the field's type, or format throws when the row is
        // bound.
        text = mContext.getString(R.string.service_ordernum);
        text = String.format(text, mItem.ordernum);
        mHolder.tvOrdernum.setText(text);

        text = mContext.getString(R.string.service_average);
        text = String.format(text, mItem.average);
        mHolder.tvAverage.setText(text);

        // Visibility is set in both branches because holders are recycled; otherwise a row hidden
        // for a zero count would stay hidden when reused for a nonzero one.
        if (mItem.ordernum == 0) {
            mHolder.tvOrdernum.setVisibility(View.GONE);
        } else {
            mHolder.tvOrdernum.setVisibility(View.VISIBLE);
        }

        if (mItem.average == 0) {
            mHolder.tvAverage.setVisibility(View.GONE);
        } else {
            mHolder.tvAverage.setVisibility(View.VISIBLE);
        }

        text = mContext.getString(R.string.service_price);
        text = String.format(text, mItem.price);
        mHolder.tvPrice.setText(text);

        mHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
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

    public void addItems(List<UserService> mItemss) {
        mItems.addAll(mItemss);
        notifyDataSetChanged();
    }

    /**
     * Entries whose id equals temp's id are replaced in place; if none match, the list is
     * untouched and no redraw happens.
     */
    public void replace(UserService temp) {
        for (int i = 0; i < mItems.size(); i++) {
            if (temp.id == mItems.get(i).id) {
                mItems.set(i, temp);
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public UserService getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Caches the row's views, including the buy button, once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvApplyName, tvPrice, tvIntroduce, tvOrdernum, tvAverage;
        Button btnBuy;

        public MyViewHolder(View item) {
            super(item);
            container = item;
            tvApplyName = (TextView) item.findViewById(R.id.tvApplyName);
            tvPrice = (TextView) item.findViewById(R.id.tvPrice);
            btnBuy = (Button) item.findViewById(R.id.btnBuy);
            tvIntroduce = (TextView) item.findViewById(R.id.tvIntroduce);
            tvOrdernum = (TextView) item.findViewById(R.id.tvOrdernum);
            tvAverage = (TextView) item.findViewById(R.id.tvAverage);
        }
    }

    /**
     * Single-action callback fired by the buy button.
     */
    public interface QueryInterface {
        void doBuy(UserService data);
    }

    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface intf) {
        doInterface = intf;
    }

}
