/*
 * Lists group members in a grid with one extra add cell after them. getItemCount is always the
 * member count plus one. onBindViewHolder binds the last position as the add cell and every other
 * position as a member with a remove button. The remove button only reports the member's numeric
 * id to MemberManagerInterface. The row leaves the grid when the caller calls removeUser with that
 * id as text.
 */
package com.obverel.welike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.UserLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员管理：成员网格，每人一个移除按钮，末尾一格用来添加成员
 */
public class GroupManagerMemberAdapter extends RecyclerView.Adapter<GroupManagerMemberAdapter.MemberViewHolder> {
    private List<UserLine> mList = new ArrayList<>();
    private MemberManagerInterface memberManagerInterface;

    public void setMemberManagerInterface(MemberManagerInterface memberManagerInterface) {
        this.memberManagerInterface = memberManagerInterface;
    }

    public void updateList(List<UserLine> list) {
        // A null list becomes an empty one, so the grid then shows only the add cell.
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void removeUser(String userId) {
        for (int i = 0; i < mList.size(); i++) {
            // Ids are long but the argument is text, so each id is turned into text before
            // comparing, and "42" matches id 42. Only the first match is removed.
            if ((mList.get(i).id + "").equals(userId)) {
                mList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Returns the live list, not a copy. Changes the caller makes show on the next redraw.
     */
    public List<UserLine> getAllUser() {
        return mList;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // The cell after the last member adds members.
        if (position == mList.size()) {
            // Clears any pending member photo load on a reused holder, so a late photo does not
            // land in the add cell.
            Glide.with(holder.itemView.getContext()).clear(holder.ivHead);
            holder.ivHead.setImageResource(R.mipmap.add);
            holder.tvName.setText(R.string.group_member_add);
            holder.ivRemove.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (memberManagerInterface != null) {
                    memberManagerInterface.addUser();
                }
            });
            return;
        }
        UserLine userLine = mList.get(position);
        Glide.with(holder.itemView.getContext()).load(userLine.headphoto).error(R.mipmap.me).into(holder.ivHead);
        holder.tvName.setText(userLine.nickname);
        holder.ivRemove.setVisibility(View.VISIBLE);
        // Drops the add listener a reused holder may still carry. Without this, tapping a member
        // cell would call addUser.
        holder.itemView.setOnClickListener(null);
        holder.ivRemove.setOnClickListener(v -> {
            if (memberManagerInterface != null) {
                // userLine belongs to this bind. The next bind of the holder sets a new listener
                // with its own member.
                memberManagerInterface.removeUser(userLine.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivHead, ivRemove;
        private TextView tvName;

        public MemberViewHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_head);
            ivRemove = itemView.findViewById(R.id.iv_remove);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface MemberManagerInterface {
        void removeUser(long userId);

        void addUser();
    }
}
