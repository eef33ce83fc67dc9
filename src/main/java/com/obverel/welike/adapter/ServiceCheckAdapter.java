/*
 * Displays a user's submitted services with their review status, score, appraisal and pricing
 * controls. onBindViewHolder fills each row from a SceneService, choosing texts by status, score
 * and appraisal. The set-price and tvUpdown controls are shown only for items that pass the status
 * and price checks. Taps on the name, set-price and tvUpdown controls go to the three
 * QueryInterface methods with the row's item, and nothing happens until setQueryInterface is
 * called. The caller's list is held and changed in place by addItems, replace and clear, each
 * followed by a redraw.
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

public class ServiceCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SceneService> mItems;
    private Context mContext;

    public ServiceCheckAdapter(Context context, List<SceneService> items) {
        mContext = context;
        mItems = items;
        // Screen width in pixels is read once. The two widths derived below are the full width and
        // one hundredth of it, so 1080 pixels gives 1080 and 10 (the int cast truncates 10.8).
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_check, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SceneService mItem = mItems.get(position);
        MyViewHolder mHolder = (MyViewHolder) holder;
        Glide.with(mContext).load(mItem.thumb_img).into(mHolder.ivThumb_img);
        mHolder.tvApplyName.setText(mItem.apply_name);
        mHolder.tvIntroduce.setText(mItem.introduce);

        // The score is passed through its string form to get a float for the seek bar, whose range
        // is set in the holder; a score of 3.5 becomes 3.5f.
        mHolder.sb_range.setProgress(Float.parseFloat(String.valueOf(mItem.score)));
        mHolder.tvCreated.setText(mItem.getCreated());

        // Both branches format the same template and differ only in the inserted value: the
        // appraisal text when it is non-null and non-empty, otherwise the waiting string.
        String text = "";
        if (mItem.appraisal != null && !mItem.appraisal.isEmpty()) {
            text = mContext.getString(R.string.service_appraisal);
            text = String.format(text, mItem.appraisal);
        } else {
            text = mContext.getString(R.string.service_appraisal);
            text = String.format(text, mContext.getString(R.string.service_waiting));
        }
        mHolder.tvAppraisal.setText(text);

        // A score of 0 or below shows the no-result string; a positive score is inserted as its
        // string form.
        if (mItem.score > 0) {
            text = mContext.getString(R.string.service_score);
            text = String.format(text, mItem.score + "");
        } else {
            text = mContext.getString(R.string.service_score);
            text = String.format(text, mContext.getString(R.string.service_noresult));
        }
        mHolder.tvScore.setText(text);

        // The icon is cleared first because holders are recycled; without this, a row reused from
        // a status 1 item would keep the check icon.
        mHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Status 0 and 1 have their own strings, and any other value, including a negative one,
        // falls to the reject string.
        if (mItem.status == 0) {
            text = mContext.getString(R.string.service_status);
            text = String.format(text, mContext.getString(R.string.service_review));
        } else if (mItem.status == 1) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.check);
            mHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // The padding is a fixed 4 pixels between the icon and the text.
            mHolder.tvStatus.setCompoundDrawablePadding(4);
            text = mContext.getString(R.string.service_status);
            text = String.format(text, mContext.getString(R.string.service_passed));
        } else {
            text = mContext.getString(R.string.service_status);
            text = String.format(text, mContext.getString(R.string.service_reject));
        }
        mHolder.tvStatus.setText(text);

        // Each listener captures the final mItem, so a tap reports the item bound most recently to
        // this holder.
        mHolder.tvApplyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

        mHolder.tvSetPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doPrice(mItem);
                }
            }
        });

        mHolder.tvUpdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doUpDown(mItem);
                }
            }
        });

        // The set-price control appears only for status 1. Status 1 with price 0 hides the price
        // label.
        if (mItem.status == 1) {
            mHolder.tvSetPrice.setClickable(true);
            mHolder.tvSetPrice.setEnabled(true);
            mHolder.tvSetPrice.setVisibility(View.VISIBLE);
            if (mItem.price != 0) {
                mHolder.tvPrice.setText(mItem.price + "金币");
                mHolder.tvPrice.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvPrice.setVisibility(View.GONE);
            }
        } else {
            mHolder.tvPrice.setText("");
            mHolder.tvSetPrice.setClickable(false);
            mHolder.tvSetPrice.setEnabled(false);
            mHolder.tvSetPrice.setVisibility(View.GONE);
        }

        // The tvUpdown control needs status 1 and a strictly positive price; status 1 with price 0
        // shows set-price but hides both the price and this control. An updown of 0 or 1 picks the
        // up or down label, and any other value shows the service_del string with the control
        // disabled.
        if (mItem.status == 1 && mItem.price > 0) {
            mHolder.tvUpdown.setClickable(true);
            mHolder.tvUpdown.setEnabled(true);
            if (mItem.updown == 0) {
                mHolder.tvUpdown.setText(mContext.getString(R.string.service_up));
            } else if (mItem.updown == 1) {
                mHolder.tvUpdown.setText(mContext.getString(R.string.service_down));
            } else {
                mHolder.tvUpdown.setText(mContext.getString(R.string.service_del));
                mHolder.tvUpdown.setClickable(false);
                mHolder.tvUpdown.setEnabled(false);
            }
            mHolder.tvUpdown.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvUpdown.setClickable(false);
            mHolder.tvUpdown.setEnabled(false);
            mHolder.tvUpdown.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void addItems(List<SceneService> mItemss) {
        mItems.addAll(mItemss);
        notifyDataSetChanged();
    }

    /**
     * Every entry whose id matches temp.id is overwritten in place, with a redraw after each
     * match; with no match, the list and the screen stay unchanged.
     */
    public void replace(SceneService temp) {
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

    public SceneService getItem(int position) {
        return mItems.get(position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView ivThumb_img;
        TextView tvApplyName, tvPrice, tvSetPrice, tvIntroduce, tvAppraisal, tvScore, tvStatus, tvUpdown, tvCreated;
        RangeSeekBar sb_range;

        public MyViewHolder(View item) {
            super(item);
            container = item;
            ivThumb_img = (ImageView) item.findViewById(R.id.ivThumb_img);
            tvApplyName = (TextView) item.findViewById(R.id.tvApplyName);
            tvPrice = (TextView) item.findViewById(R.id.tvPrice);
            tvSetPrice = (TextView) item.findViewById(R.id.tvSetPrice);
            tvIntroduce = (TextView) item.findViewById(R.id.tvIntroduce);
            sb_range = (RangeSeekBar) item.findViewById(R.id.sb_range);
            tvCreated = (TextView) item.findViewById(R.id.tvCreated);
            tvAppraisal = (TextView) item.findViewById(R.id.tvAppraisal);
            tvScore = (TextView) item.findViewById(R.id.tvScore);
            tvStatus = (TextView) item.findViewById(R.id.tvStatus);
            tvUpdown = (TextView) item.findViewById(R.id.tvUpdown);
            // single-thumb mode
            sb_range.setSeekBarMode(1);
            // The bar spans 0 to 5 with a 0.1 increment, so scores passed to setProgress in
            // onBindViewHolder are expected to fall within that span.
            sb_range.setRange(0, 5, 0.1f);
            sb_range.setSteps(5);
            sb_range.setStepsWidth(5);
        }
    }

    /**
     * Callback for the three row actions: doQuery from the name, doPrice from set-price, and
     * doUpDown from tvUpdown. The last two fire only while their view is enabled and visible.
     */
    public interface QueryInterface {
        void doQuery(SceneService data);

        void doPrice(SceneService data);

        void doUpDown(SceneService data);
    }

    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface intf) {
        doInterface = intf;
    }

}
