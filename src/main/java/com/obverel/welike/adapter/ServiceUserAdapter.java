/*
 * Shows services as rows with a thumbnail, name, introduction, order count, average, price and a
 * buy button. Tapping the name calls doQuery and tapping buy calls doBuy on the QueryInterface set
 * through setQueryInterface, each with the row's item; before it is set, taps are ignored. The
 * order count and average lines are hidden when their value is zero. The constructor's list is
 * shared and edited in place by addItems, replace and clear, each followed by a full redraw.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.serv.UserService;

import java.util.List;

public class ServiceUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserService> mItems;
    private Context mContext;

    public ServiceUserAdapter(Context context, List<UserService> items) {
        mContext = context;
        mItems = items;
        // Stores the full screen width and one hundredth of it; at 1440 pixels these are 1440 and
        // 14.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_user, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final UserService mItem = mItems.get(position);
        MyViewHolder mHolder = (MyViewHolder) holder;

        // Glide ties the load to the context's lifecycle, and a new request into the same recycled
        // image view replaces the earlier one.
        Glide.with(mContext).load(mItem.thumb_img).into(mHolder.ivThumb_img);
        mHolder.tvApplyName.setText(mItem.apply_name);
        mHolder.tvIntroduce.setText(mItem.introduce);

        String text = "";

        // The formatted text is set even when the value is 0, and the visibility lines below then
        // hide it. A count of 0 is never shown, while a count of 3 shows the template filled with
        // 3.
        text = mContext.getString(R.string.service_ordernum);
        text = String.format(text, mItem.ordernum);
        mHolder.tvOrdernum.setText(text);

        text = mContext.getString(R.string.service_average);
        text = String.format(text, mItem.average);
        mHolder.tvAverage.setText(text);

        // Both outcomes are set explicitly so a recycled holder never keeps the previous row's
        // hidden state.
        mHolder.tvOrdernum.setVisibility(mItem.ordernum == 0 ? View.GONE : View.VISIBLE);

        mHolder.tvAverage.setVisibility(mItem.average == 0 ? View.GONE : View.VISIBLE);

        text = mContext.getString(R.string.service_price);
        text = String.format(text, mItem.price);
        mHolder.tvPrice.setText(text);

        // Both listeners capture the final item, so a reused holder reports only the service bound
        // to it most recently.
        mHolder.tvApplyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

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
     * Matches on id and overwrites every equal entry; if none match, nothing changes and no redraw
     * happens.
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

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView ivThumb_img;
        TextView tvApplyName, tvPrice, tvIntroduce, tvOrdernum, tvAverage;
        Button btnBuy;


        public MyViewHolder(View item) {
            super(item);
            container = item;
            ivThumb_img = (ImageView) item.findViewById(R.id.ivThumb_img);
            tvApplyName = (TextView) item.findViewById(R.id.tvApplyName);
            tvPrice = (TextView) item.findViewById(R.id.tvPrice);
            btnBuy = (Button) item.findViewById(R.id.btnBuy);
            tvIntroduce = (TextView) item.findViewById(R.id.tvIntroduce);
            tvOrdernum = (TextView) item.findViewById(R.id.tvOrdernum);
            tvAverage = (TextView) item.findViewById(R.id.tvAverage);
        }
    }

    /**
     * Two actions per row: doQuery from the name text and doBuy from the button.
     */
    public interface QueryInterface {
        void doQuery(UserService data);

        void doBuy(UserService data);
    }

    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface intf) {
        doInterface = intf;
    }

}
