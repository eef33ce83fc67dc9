/*
 * Shows the user's own skills, one row per UserSkill, with its name, a 0 to 5 score bar, and a
 * score line that carries a check icon when the status is 1. The adapter keeps the list it was
 * given, so addItems and clear change that list and redraw every row. Tapping a name passes the
 * row's UserSkill to the listener set with setQueryInterface, if one has been set.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.obverel.welike.R;
import com.obverel.welike.model.serv.UserSkill;

import java.util.List;

public class UserSkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserSkill> mItems;
    private QueryInterface doInterface;

    public interface QueryInterface {
        void doQuery(UserSkill uSkill);
    }

    public UserSkillAdapter(Context context, List<UserSkill> list) {
        this.context = context;
        mItems = list;
    }

    /**
     * The seek bar is configured once when the row is created, and recycled rows keep these
     * settings.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvApplyName, tvScore;
        RangeSeekBar sb_range;

        public MyViewHolder(View view) {
            super(view);
            container = view;
            tvApplyName = (TextView) view.findViewById(R.id.tvApplyName);
            sb_range = (RangeSeekBar) view.findViewById(R.id.sb_range);
            tvScore = (TextView) view.findViewById(R.id.tvScore);
            sb_range.setSeekBarMode(1);
            sb_range.setRange(0.0f, 5.0f, 0.1f);
            sb_range.setSteps(5);
            sb_range.setStepsWidth(5.0f);
            // Tick mark labels are laid out below the bar.
            sb_range.setTickMarkLayoutGravity(Gravity.BOTTOM);
            sb_range.setTickMarkMode(1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_skill, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserSkill mItem = mItems.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;

        myHolder.tvApplyName.setText(mItem.apply_name);
        // A score of 4.2 puts the bar at 4.2 out of 5.
        myHolder.sb_range.setProgress(Float.parseFloat(String.valueOf(mItem.score)));
        // A positive score shows as the number followed by a fixed suffix, and zero or below shows
        // a fixed no-result label; neither text comes from string resources.
        if(mItem.score > 0) {
            myHolder.tvScore.setText(mItem.score + "分");
        } else {
            myHolder.tvScore.setText("打分:无结果");
        }
        // The icon is either set or cleared on every bind, so a recycled row never keeps the check
        // icon from an earlier item.
        if(mItem.status == 1) {
            Drawable drawable = context.getResources().getDrawable(com.obverel.welike.R.mipmap.check);
            myHolder.tvScore.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            myHolder.tvScore.setCompoundDrawablePadding(4);
        } else {
            myHolder.tvScore.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The listener is reattached on every bind so a tap reports the current item, and
        // doInterface is read only when the tap happens.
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
     * Appends to the shared list and refreshes every row.
     */
    public void addItems(List<UserSkill> list) {
        mItems.addAll(list);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        this.notifyDataSetChanged();
    }

    public UserSkill getItem(int position) {
        return mItems.get(position);
    }

    public void setQueryInterface(QueryInterface anInterface) {
        doInterface = anInterface;
    }
}
