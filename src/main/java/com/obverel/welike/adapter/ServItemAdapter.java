/*
 * Lists ServItem offers. Each row loads the user's head photo with Glide and shows the nickname,
 * job name, a sex icon and a microphone icon for actors or masters. It also shows the offer name,
 * order count, average score and a price with its unit. Taps on the head photo, nickname or offer
 * name all call the same doQuery callback. addItems skips entries whose item_id is already listed,
 * while replace and clear edit the caller's list in place before calling notifyDataSetChanged.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.serv.ServItem;

import java.util.List;

public class ServItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ServItem> mItems;
    private Context mContext;

    private QueryInterface doInterface;

    /**
     * Screen width in pixels from the default display, read once at construction; the minimum is
     * 1% of it, so 720 px gives 720 and 7.
     */
    private int mMaxIItemWidth ;
    private int mMinItemWidth;

    public ServItemAdapter(Context context, List<ServItem> items) {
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
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serv_user, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ServItem mItem = mItems.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;

        Glide.with(mContext).load(mItem.headphoto).into(viewHolder.ivHeadphoto);
        // Sex is compared case-insensitively with an English word or the listed Chinese form; a
        // null or empty value hides the label.
        if (mItem.sex == null || TextUtils.isEmpty(mItem.sex)) {
            viewHolder.tvSex.setVisibility(View.GONE);
        } else if (mItem.sex.toLowerCase().equals("male") || mItem.sex.toLowerCase().equals("男")) {
            Drawable srcDrawable = mContext.getResources().getDrawable(R.mipmap.male);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size here; without them the icon would have no size.
            srcDrawable.setBounds(0, 0, srcDrawable.getMinimumWidth(), srcDrawable.getMinimumHeight());
            viewHolder.tvSex.setCompoundDrawables(srcDrawable, null, null, null);
            viewHolder.tvSex.setVisibility(View.VISIBLE);
        } else if (mItem.sex.toLowerCase().equals("female") || mItem.sex.toLowerCase().equals("女")){
            Drawable srcDrawable = mContext.getResources().getDrawable(R.mipmap.female);
            srcDrawable.setBounds(0, 0, srcDrawable.getMinimumWidth(), srcDrawable.getMinimumHeight());
            viewHolder.tvSex.setCompoundDrawables(srcDrawable, null, null, null);
            viewHolder.tvSex.setVisibility(View.VISIBLE);
        }
        viewHolder.tvNickname.setText(mItem.nickname);
        viewHolder.tvJobname.setText(mItem.jobname);
        // Set in both branches so a recycled row does not keep another user's microphone icon.
        if (mItem.isActor() || mItem.isMaster()) {
            viewHolder.ivMicrophone.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMicrophone.setVisibility(View.GONE);
        }
        viewHolder.tvApplyName.setText(mItem.apply_name);
        viewHolder.tvOrdernum.setText(String.format(mContext.getString(R.string.service_ordernum), mItem.ordernum));
        viewHolder.tvAverage.setText(String.format(mContext.getString(R.string.service_average), mItem.average));
        // Order count and average are always formatted but hidden when zero, so a row with
        // ordernum 0 and average 4 shows only the average.
        viewHolder.tvOrdernum.setVisibility(mItem.ordernum == 0 ? View.GONE : View.VISIBLE);
        viewHolder.tvAverage.setVisibility(mItem.average == 0 ? View.GONE : View.VISIBLE);
        // The template receives the price and the unit, and falls back to a fixed default unit
        // string when unit is null.
        String price = String.format(mContext.getString(R.string.service_price), mItem.price, mItem.unit==null?"次":mItem.unit);
        viewHolder.tvPrice.setText(price);

        // The offer name, head photo and nickname each call doQuery with the item captured at bind
        // time; taps are ignored until setQueryInterface is called.
        viewHolder.tvApplyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

        viewHolder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

        viewHolder.tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Each incoming item is checked against the whole current list by item_id and added only when
     * no match is found. Matches are added as the loop runs, so duplicates within addItems are
     * dropped too: with ids [1, 2] listed and [2, 3, 3] passed, only one 3 is added. The list is
     * refreshed once even if nothing was added.
     */
    public void addItems(List<ServItem> addItems) {
        for (int j = 0; j < addItems.size(); j++) {
            boolean isExisted = false;
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).item_id == addItems.get(j).item_id)
                    isExisted = true;
            }
            if (!isExisted) mItems.add(addItems.get(j));
        }
        notifyDataSetChanged();
        return;
    }

    /**
     * Replaces every entry whose item_id matches, notifying after each; with no match the list
     * stays unchanged.
     */
    public void replace(ServItem newItem){
        for(int i = 0; i < mItems.size(); i++){
            if(newItem.item_id == mItems.get(i).item_id){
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

    public ServItem getItem(int postion){ return mItems.get(postion); }

    public void setQueryInterface(QueryInterface queryInterface) {
        this.doInterface = queryInterface;
        return;
    }

    /**
     * Single callback shared by the three tappable views of a row.
     */
    public interface QueryInterface {
        void doQuery(ServItem item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        // 头像
        ImageView ivHeadphoto;
        // 呢称
        TextView tvNickname;
        // 性别
        TextView tvSex;
        // 职位
        TextView tvJobname;
        // 麦克风
        ImageView ivMicrophone;
        // 申请名称
        TextView tvApplyName;
        // 订单数
        TextView tvOrdernum;
        // 平均分
        TextView tvAverage;
        // 价格
        TextView tvPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            ivHeadphoto = (ImageView) itemView.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) itemView.findViewById(R.id.tvNickname);
            tvSex = (TextView) itemView.findViewById(R.id.tvSex);
            tvJobname = (TextView) itemView.findViewById(R.id.tvJobname);
            ivMicrophone = (ImageView) itemView.findViewById(R.id.ivMicrophone);
            tvApplyName = (TextView) itemView.findViewById(R.id.tvApplyName);
            tvOrdernum = (TextView) itemView.findViewById(R.id.tvOrdernum);
            tvAverage = (TextView) itemView.findViewById(R.id.tvAverage);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
        }
    }

}
