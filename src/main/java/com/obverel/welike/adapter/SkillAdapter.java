/*
 * Shows Skill entries as rows of name and caption. A tap on the select icon, the name or the
 * caption passes that row's item to the doQuery callback set through setQueryInterface. The list
 * given to the constructor is kept by reference, so addItems and clear change it directly and then
 * refresh the whole view.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.sys.Skill;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Skill> mItems;
    private Context context;

    private QueryInterface doInterface;

    /**
     * Keeps the given list itself, so it must be mutable for addItems and clear to work.
     */
    public SkillAdapter(Context context, List<Skill> items) {
        this.context = context;
        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Skill mItem = mItems.get(position);
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Only the name and caption come from the item; the other views keep what the layout gives
        // them.
        viewHolder.tvName.setText(mItem.name);
        viewHolder.tvCaption.setText(mItem.caption);

        // All three tappable views report the same item captured at bind time, and taps are
        // ignored until a callback is registered.
        viewHolder.iv_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doQuery(mItem);
                }
            }
        });

        viewHolder.tvCaption.setOnClickListener(new View.OnClickListener() {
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
     * Appends without checking for skills already listed, then refreshes everything.
     */
    public void addItems(List<Skill> addItems) {
        mItems.addAll(addItems);
        notifyDataSetChanged();
        return;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list, as List.get does.
     */
    public Skill getItem(int postion){ return mItems.get(postion); }

    public void setQueryInterface(QueryInterface queryInterface) {
        this.doInterface = queryInterface;
        return;
    }

    /**
     * Receives the skill whose row was tapped.
     */
    public interface QueryInterface {
        void doQuery(Skill item);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView iv_sign;
        // 标题
        TextView tvName;
        // 简介
        TextView tvCaption;
        // 选择
        ImageView iv_Select;

        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            iv_sign = (ImageView) itemView.findViewById(R.id.iv_sign);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCaption = (TextView) itemView.findViewById(R.id.tvCaption);
            iv_Select = (ImageView) itemView.findViewById(R.id.iv_Select);
        }
    }

}
