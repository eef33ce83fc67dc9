/*
 * Shows UserActor records as RecyclerView rows: nickname, a line joining age and job with a sex
 * icon, online status, last-seen text, a care icon and a photo loaded with Glide. A tap on the
 * photo goes to the callback's doQuery and a tap on the care icon goes to doLike. replace swaps in
 * a new record that has the same id, and refresh redraws after in-place edits. The constructor
 * keeps the caller's list by reference, so addItems, replace and clear all change that list.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.UserActor;

import java.util.List;

public class JoyUserAdapter extends RecyclerView.Adapter<JoyUserAdapter.MyViewHolder> {

    /**
     * The caller's list, not a copy; replace and clear write straight into it.
     */
    private List<UserActor> mList;
    private Context mContext;

    public JoyUserAdapter(Context context, List<UserActor> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_joy_actor, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        final UserActor item = mList.get(pos);
        holder.tvNickname.setText(item.nickname);
        // Age and job share one view, joined by a space, so an age of 0 prints as "0 " followed by
        // the job name.
        holder.tvAgeJob.setText(item.age + " " + item.jobname);
        holder.tvLineStatus.setText(item.line_status);
        holder.tvLine_ago_time.setText(item.line_ago_time);
        if (item.iscare == 0) {
            holder.ivCare.setImageResource(R.mipmap.loveun);
        } else {
            holder.ivCare.setImageResource(R.mipmap.love);
        }
        // Sex is lower-cased and matched against the English word or the Chinese character; the
        // last branch clears the icon so a recycled holder does not keep the previous row's icon.
        if (item.sex.toLowerCase().equals("male") || item.sex.toLowerCase().equals("男")) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.male);
            // Bounds are needed because setCompoundDrawables draws a drawable at its current
            // bounds, and those default to empty.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvAgeJob.setCompoundDrawables(drawable, null, null, null);
        } else if (item.sex.toLowerCase().equals("female") || item.sex.toLowerCase().equals("女")) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.female);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvAgeJob.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.tvAgeJob.setCompoundDrawables(null, null, null, null);
        }
        Glide.with(mContext).load(item.photo_name).into(holder.ivPhoto);
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) doInterface.doQuery(item);
            }
        });
        // The adapter does not toggle the care icon itself; it changes only when the row is bound
        // again with a new iscare, for example after replace or refresh.
        holder.ivCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) doInterface.doLike(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addItems(List<UserActor> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void replace(UserActor item) {
        for (int i = 0; i < mList.size(); i++) {
            // Ids are compared with ==, and every matching entry is replaced, not only the first;
            // each match redraws all rows, and when nothing matches the list is left alone.
            if (item.id == mList.get(i).id) {
                mList.set(i, item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Redraws all rows without changing the list, for items that were changed in place through
     * getItem or the shared list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public UserActor getItem(int position) {
        return mList.get(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvNickname;
        public TextView tvAgeJob;
        public TextView tvLineStatus;
        public TextView tvLine_ago_time;
        public ImageView ivPhoto;
        public ImageView ivCare;

        public MyViewHolder(View view) {
            super(view);
            this.tvNickname = view.findViewById(R.id.tvNickname);
            this.tvAgeJob = view.findViewById(R.id.tvAgeJob);
            this.tvLineStatus = view.findViewById(R.id.tvLineStatus);
            this.tvLine_ago_time = view.findViewById(R.id.tvLine_ago_time);
            this.ivPhoto = view.findViewById(R.id.ivPhoto);
            this.ivCare = view.findViewById(R.id.ivCare);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves when earlier rows change.
        return position;
    }

    /**
     * Null until setQueryInterface runs; while it is null, photo and care taps are ignored.
     */
    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface inf) {
        doInterface = inf;
    }

    /**
     * doQuery serves photo taps and doLike serves care-icon taps, each with the item bound to that
     * row.
     */
    public interface QueryInterface {
        void doQuery(UserActor item);

        void doLike(UserActor item);
    }
}
