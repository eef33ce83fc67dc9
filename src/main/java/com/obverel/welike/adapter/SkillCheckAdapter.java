/*
 * Shows a list of skill review records, one row per UserSkill, with its name, its score on a 0 to
 * 5 seek bar, its creation time, its appraisal text and its review status. The adapter keeps the
 * list it was given rather than a copy, so addItems and clear change that same list and then
 * redraw every row. Tapping a row's name hands that row's UserSkill to the listener set through
 * setQueryInterface; until a listener is set, taps do nothing.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.obverel.welike.R;
import com.obverel.welike.model.serv.UserSkill;

import java.util.List;

public class SkillCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserSkill> mItems;
    private QueryInterface doInterface;
    private int mMinItemWidth;
    private int mMaxIItemWidth;

    /**
     * Callback for taps on a row's name; it receives the UserSkill that was bound to that row.
     */
    public interface QueryInterface {
        void doQuery(UserSkill uSkill);
    }

    public SkillCheckAdapter(Context context, List<UserSkill> list) {
        this.context = context;
        mItems = list;
        // 计算条目宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The metrics come from the default display, so both widths follow the full screen width
        // rather than the width of the parent view.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // 按屏幕宽度设置条目的最大与最小宽度
        mMaxIItemWidth = (int) (metrics.widthPixels * 1f);
        // With a 1080-pixel-wide screen the maximum is 1080 and the minimum is 1080 × 0.01 = 10.8,
        // which the int cast truncates to 10.
        mMinItemWidth = (int) (metrics.widthPixels * 0.01f);
    }

    /**
     * Holds one row's views. The seek bar is configured here once, when the row is created, so a
     * recycled row keeps these settings and binding only has to set its progress.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvApplyName, tvScore, tvCreated, tvAppraisal, tvStatus;
        RangeSeekBar sb_range;

        public MyViewHolder(View view) {
            super(view);
            container = view;
            tvApplyName = (TextView) view.findViewById(R.id.tvApplyName);
            sb_range = (RangeSeekBar) view.findViewById(R.id.sb_range);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);
            tvAppraisal = (TextView) view.findViewById(R.id.tvAppraisal);
            tvScore = (TextView) view.findViewById(R.id.tvScore);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            sb_range.setSeekBarMode(1);
            // Scores are drawn on a 0 to 5 scale.
            sb_range.setRange(0.0f, 5.0f, 0.1f);
            sb_range.setSteps(5);
            sb_range.setStepsWidth(5.0f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skill_check, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserSkill mItem = mItems.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;

        myHolder.tvApplyName.setText(mItem.apply_name);
        // The score reaches the bar as a float parsed from its string form, so a score of 3.5 puts
        // the bar at 3.5 out of 5.
        myHolder.sb_range.setProgress(Float.parseFloat(String.valueOf(mItem.score)));
        myHolder.tvCreated.setText(mItem.getCreated());

        // A null or empty appraisal is replaced by the waiting text, still wrapped in the same
        // appraisal format string.
        String appr = mItem.appraisal == null || mItem.appraisal.isEmpty() ?
                String.format(context.getString(R.string.service_appraisal), context.getString(R.string.service_waiting)) :
                String.format(context.getString(R.string.service_appraisal), mItem.appraisal);
        myHolder.tvAppraisal.setText(appr);

        // Only a positive score is shown as a number; a score of zero or below shows the no-result
        // text instead.
        if(mItem.score > 0) {
            myHolder.tvScore.setText(String.format(context.getString(R.string.service_score), "" + mItem.score));
        } else {
            myHolder.tvScore.setText(String.format(context.getString(R.string.service_score), context.getString(R.string.service_noresult)));
        }

        // Clears any check icon left over from an earlier item bound to this recycled row, so only
        // status 1 rows end up showing it.
        myHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Status 0 shows the service_review text, status 1 shows service_passed together with the
        // check icon, and any other value falls through to service_reject.
        if(mItem.status == 0) {
            myHolder.tvStatus.setText(String.format( context.getString(R.string.service_status), context.getString(R.string.service_review)));
        } else if(mItem.status == 1) {
            Drawable drawable = context.getResources().getDrawable(com.obverel.welike.R.mipmap.check);
            myHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            myHolder.tvStatus.setCompoundDrawablePadding(4);
            myHolder.tvStatus.setText(String.format( context.getString(R.string.service_status), context.getString(R.string.service_passed)));
        } else {
            myHolder.tvStatus.setText(String.format( context.getString(R.string.service_status), context.getString(R.string.service_reject)));
        }

        // A new listener is attached on each bind, so a tap reports the item currently in this
        // row. doInterface is read when the tap happens, so a listener set after binding still
        // receives it.
        myHolder.tvApplyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Appends to the shared list and redraws all rows, since no per-item change notification is
     * sent.
     */
    public void addItems(List<UserSkill> list) {
        mItems.addAll(list);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public UserSkill getItem(int position) {
        return mItems.get(position);
    }

    public void setQueryInterface(QueryInterface anInterface) {
        doInterface = anInterface;
    }
}
