/*
 * Shows user search results as RecyclerView rows built from UserLine records: nickname, age with a
 * sex icon, job name, last-seen text, a care icon and a head photo loaded with Glide. The
 * constructor keeps the caller's list by reference, so addItems and clear change that same list
 * and then redraw every row. A tap on the photo or on the whole row is passed to a QueryInterface
 * callback, and taps do nothing until setQueryInterface has been called.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.UserLine;

import java.util.List;

public class ItemSearchUserAdapter extends RecyclerView.Adapter<ItemSearchUserAdapter.MyViewHolder> {

    /**
     * The caller's list, not a copy; its indexes are the adapter positions.
     */
    private List<UserLine> mList;
    private Context mContext;

    public ItemSearchUserAdapter(Context context, List<UserLine> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_user, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        final UserLine item = mList.get(pos);
        holder.tvNickname.setText(item.nickname);
        // An age of 0 counts as absent, and tvAge text is left empty for it.
        holder.tvAge.setText(item.age != 0 ? item.age + " " : "");
        // Icons are cleared first because holders are recycled; a row whose sex matches neither
        // branch would otherwise keep the icon of the row it showed before.
        holder.tvAge.setCompoundDrawables(null, null, null, null);
        if (item.sex != null && !TextUtils.isEmpty(item.sex)) {
            // Sex is lower-cased and compared with the English word or the Chinese character, so
            // "Male", "MALE" and "男" all pick the male icon; any other value leaves no icon.
            if (item.sex.toLowerCase().equals("male") || item.sex.toLowerCase().equals("男")) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.male);
                // setCompoundDrawables does not size the drawable, and a Drawable's default bounds
                // are empty, so they are set to its minimum size or nothing would be drawn.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvAge.setCompoundDrawables(drawable, null, null, null);
            } else if (item.sex.toLowerCase().equals("female") || item.sex.toLowerCase().equals("女")) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.female);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvAge.setCompoundDrawables(drawable, null, null, null);
            }
        }
        holder.tvJobname.setText(item.jobname);
        // The online-status view is always hidden in this list; only the last-seen text shows.
        holder.tvLineStatus.setVisibility(View.GONE);
        holder.tvLine_ago_time.setText(item.line_ago_time);
        // An iscare of 0 picks loveun, and any other value, negative ones included, picks love.
        if (item.iscare == 0) {
            holder.ivCare.setImageResource(R.mipmap.loveun);
        } else {
            holder.ivCare.setImageResource(R.mipmap.love);
        }
        Glide.with(mContext).load(item.headphoto).into(holder.ivHeadphoto);
        // Photo and row both report the same item; the listener is replaced on each bind, so a
        // recycled holder reports the item it now shows.
        holder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) doInterface.doQuery(item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) doInterface.doQuery(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addItems(List<UserLine> items) {
        // Appends in the given order with no duplicate check, then redraws all rows.
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public UserLine getItem(int position) {
        return mList.get(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivHeadphoto;
        public TextView tvNickname;
        public TextView tvAge;
        public TextView tvJobname;
        public TextView tvLineStatus;
        public TextView tvLine_ago_time;
        public ImageView ivCare;

        public MyViewHolder(View view) {
            super(view);
            this.ivHeadphoto = view.findViewById(R.id.ivHeadphoto);
            this.tvNickname = view.findViewById(R.id.tvNickname);
            this.tvAge = view.findViewById(R.id.tvAge);
            this.tvJobname = view.findViewById(R.id.tvJobname);
            this.tvLineStatus = view.findViewById(R.id.tvLineStatus);
            this.tvLine_ago_time = view.findViewById(R.id.tvLine_ago_time);
            this.ivCare = view.findViewById(R.id.ivCare);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    /**
     * Null until setQueryInterface runs; every click handler checks it and does nothing while it
     * is null.
     */
    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface inf) {
        doInterface = inf;
    }

    /**
     * Set by the hosting screen to learn which user row was tapped.
     */
    public interface QueryInterface {
        void doQuery(UserLine item);
    }
}
