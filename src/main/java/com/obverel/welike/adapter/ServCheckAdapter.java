/*
 * Shows a list of SceneService entries as review cards. Each row loads a thumbnail with Glide and
 * fills in the name, introduction, creation text, appraisal, a score on a seek bar and a status
 * label. It then shows or hides the set-price and up/down controls depending on status, price and
 * updown. Taps on the name, set-price and up/down views go to a QueryInterface registered through
 * setQueryInterface, and do nothing until one is set. The caller's list is held by reference, so
 * addItems, replace and clear change that same list and then call notifyDataSetChanged to rebind
 * every row.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaygoo.widget.RangeSeekBar;
import com.obverel.welike.R;
import com.obverel.welike.model.serv.SceneService;

import java.util.List;

public class ServCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SceneService> mItems;
    private Context mContext;

    private QueryInterface doInterface;

    /**
     * Full display width in pixels, read once from the default display at construction;
     * mMinItemWidth is 1% of it, truncated, so a 1080 px wide screen gives 1080 and 10.
     */
    private int mMaxIItemWidth ;
    private int mMinItemWidth;

    public ServCheckAdapter(Context context, List<SceneService> items) {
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
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serv_check, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is captured as final so the listeners set below report the item bound now;
        // every bind replaces them, so a recycled holder never reports an earlier row.
        final SceneService mItem = mItems.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        Glide.with(mContext).load(mItem.thumb_img).into(viewHolder.ivThumb_img);
        viewHolder.tvApplyName.setText(mItem.apply_name);
        viewHolder.tvIntroduce.setText(mItem.introduce);
        // The score is turned into text and parsed back as a float for the seek bar, whose 0 to 5
        // range is set in the holder; a score of 4 sets progress 4.0.
        viewHolder.sb_range.setProgress(Float.parseFloat(String.valueOf(mItem.score)));
        viewHolder.tvCreated.setText(mItem.getCreated());
        // The appraisal is formatted first and then overwritten with the waiting text when it is
        // null or empty, so the template never shows a blank or null value.
        String appraisal = String.format(mContext.getString(R.string.service_appraisal), mItem.appraisal);
        if(mItem.appraisal == null || mItem.appraisal.isEmpty()) appraisal = String.format(mContext.getString(R.string.service_appraisal), mContext.getString(R.string.service_waiting));
        viewHolder.tvAppraisal.setText(appraisal);
        // A score of zero or below shows the no-result text instead of a number.
        if(mItem.score>0){
            String score = String.format(mContext.getString(R.string.service_score), ""+mItem.score);
            viewHolder.tvScore.setText(score);
        }else {
            String score = String.format(mContext.getString(R.string.service_score), mContext.getString(R.string.service_noresult));
            viewHolder.tvScore.setText(score);
        }

        // Drawables are cleared before the status branches because holders are recycled; without
        // this, the check icon of a passed row would stay on a row that is under review or
        // rejected.
        viewHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        // Status 0 shows as under review, 1 as passed with the check icon, and every other value
        // falls through to rejected.
        if(mItem.status==0) {
            String status = String.format(mContext.getString(R.string.service_status),mContext.getString(R.string.service_review));
            viewHolder.tvStatus.setText(status);
        } else if(mItem.status==1) {
            Drawable srcDrawable = mContext.getResources().getDrawable(R.mipmap.check);
            viewHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(srcDrawable,null,null,null);
            viewHolder.tvStatus.setCompoundDrawablePadding(4);//设置图片和text之间的间距
            String status = String.format(mContext.getString(R.string.service_status),mContext.getString(R.string.service_passed));
            viewHolder.tvStatus.setText(status);
        } else {
            String status = String.format(mContext.getString(R.string.service_status),mContext.getString(R.string.service_reject));
            viewHolder.tvStatus.setText(status);
        }

        // The null check lets rows be tapped before any callback is registered.
        viewHolder.tvApplyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

        viewHolder.tvSetPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doPrice(mItem);
                }
            }
        });

        viewHolder.tvUpdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doUpDown(mItem);
                }
            }
        });

        // Each branch sets clickable, enabled and visibility explicitly so a recycled holder
        // cannot keep a previous row's state. Only passed items offer set-price, and the price
        // label also needs a non-zero price, so status 1 with price 0 shows set-price but hides
        // the price.
        if(mItem.status==1) {
            viewHolder.tvSetPrice.setClickable(true);
            viewHolder.tvSetPrice.setEnabled(true);
            viewHolder.tvSetPrice.setVisibility(View.VISIBLE);
            if (mItem.price != 0) {
                viewHolder.tvPrice.setText(mItem.price + "金币");
                viewHolder.tvPrice.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvPrice.setVisibility(View.GONE);
            viewHolder.tvSetPrice.setClickable(false);
            viewHolder.tvSetPrice.setEnabled(false);
            viewHolder.tvSetPrice.setVisibility(View.GONE);
        }

        // The up/down control needs status 1 and a price above zero. Within that, updown 0 shows
        // the up text, 1 the down text, and any other value shows the delete text on a view that
        // is visible but disabled.
        if(mItem.status==1 && mItem.price > 0) {
            viewHolder.tvUpdown.setClickable(true);
            viewHolder.tvUpdown.setEnabled(true);
            if(mItem.updown == 0) {
                viewHolder.tvUpdown.setText(mContext.getString(R.string.service_up));
            } else if (mItem.updown == 1) {
                viewHolder.tvUpdown.setText(mContext.getString(R.string.service_down));
            } else {
                viewHolder.tvUpdown.setText(mContext.getString(R.string.service_del));
                viewHolder.tvUpdown.setClickable(false);
                viewHolder.tvUpdown.setEnabled(false);
            }
            viewHolder.tvUpdown.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvUpdown.setClickable(false);
            viewHolder.tvUpdown.setEnabled(false);
            viewHolder.tvUpdown.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends without any duplicate check and refreshes the whole list.
     */
    public void addItems(List<SceneService> addItems) {
        mItems.addAll(addItems);
        notifyDataSetChanged();
        return;
    }

    /**
     * Matches on id and replaces every entry with that id, notifying once per match; if no entry
     * matches, nothing changes and no refresh is requested.
     */
    public void replace(SceneService newItem){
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

    public SceneService getItem(int postion){ return mItems.get(postion); }

    public void setQueryInterface(QueryInterface queryInterface) {
        this.doInterface = queryInterface;
        return;
    }

    /**
     * Callbacks for the three tappable views of a row: name, set-price and up/down.
     */
    public interface QueryInterface {
        void doQuery(SceneService item);
        void doPrice(SceneService item);
        void doUpDown(SceneService item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        // 缩略图
        ImageView ivThumb_img;
        // 标题
        TextView tvApplyName;
        // 价格
        TextView tvPrice;
        // 设置价格
        TextView tvSetPrice;
        // 简介
        TextView tvIntroduce;
        RangeSeekBar sb_range;
        TextView tvCreated;
        TextView tvAppraisal;
        TextView tvScore;
        TextView tvStatus;
        TextView tvUpdown;

        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            ivThumb_img = (ImageView) itemView.findViewById(R.id.ivThumb_img);
            tvApplyName = (TextView) itemView.findViewById(R.id.tvApplyName);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvSetPrice = (TextView) itemView.findViewById(R.id.tvSetPrice);
            tvIntroduce = (TextView) itemView.findViewById(R.id.tvIntroduce);
            sb_range = (RangeSeekBar) itemView.findViewById(R.id.sb_range);
            tvCreated = (TextView) itemView.findViewById(R.id.tvCreated);
            tvAppraisal = (TextView) itemView.findViewById(R.id.tvAppraisal);
            tvScore = (TextView) itemView.findViewById(R.id.tvScore);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvUpdown = (TextView) itemView.findViewById(R.id.tvUpdown);

            // The seek bar is configured once, when the holder is created, in single-thumb mode
            // over 0 to 5 with five steps, so binding only has to set its progress.
            RangeSeekBar seekBar = sb_range;
            seekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_SINGLE);
            seekBar.setRange(0,5,0.1f);
            seekBar.setSteps(5);
            seekBar.setStepsWidth(5);
        }
    }

}
