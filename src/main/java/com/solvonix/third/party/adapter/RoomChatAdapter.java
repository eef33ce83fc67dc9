/*
 * Shows room chat messages, placing each on the local user's side or the other side by comparing
 * its sender id with the local id given at construction. Messages arrive singly or in batches, and
 * both paths skip any message already in the list.
 */
package com.solvonix.third.party.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvonix.third.party.R;
import com.solvonix.third.party.bo.RoomChatMessageBO;
import com.solvonix.third.party.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RoomChatAdapter extends RecyclerView.Adapter<RoomChatAdapter.TextTypeViewHolder> {

    /**
     * Starts empty and is never reassigned, so getItemCount needs no null check.
     */
    private List<RoomChatMessageBO> mList = new ArrayList<>();
    private String localUuid;

    public RoomChatAdapter(String localUuid) {
        this.localUuid = localUuid;
    }

    @Override
    public TextTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.white_board_item_chat_text, parent, false);
        return new TextTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextTypeViewHolder holder, int position) {
        RoomChatMessageBO roomMessage = mList.get(position);

        // Both ids are parsed as longs, so they must be numeric strings and are compared by value:
        // "007" and "7" count as the same sender.
        if (Long.parseLong(roomMessage.fromUserId) == Long.parseLong(localUuid)) {
            holder.tvMeChat.setText(roomMessage.getChatContent());
            Glide.with(holder.itemView.getContext()).load(roomMessage.getFromUserImage()).into(holder.ivMeIcon);
            // Visibility is set for every view in both branches because recycled holders may still
            // show the other side's layout from an earlier message.
            holder.ivOtherIcon.setVisibility(View.GONE);
            holder.ivMeIcon.setVisibility(View.VISIBLE);
            holder.tvMeChat.setVisibility(View.VISIBLE);
            holder.tvOtherChat.setVisibility(View.GONE);
        } else {
            // tvMeChat also receives the text here, but it is hidden just below, so only
            // tvOtherChat is seen.
            holder.tvMeChat.setText(roomMessage.getChatContent());
            Glide.with(holder.itemView.getContext()).load(roomMessage.getFromUserImage()).into(holder.ivOtherIcon);
            holder.ivOtherIcon.setVisibility(View.VISIBLE);
            holder.ivMeIcon.setVisibility(View.GONE);
            holder.tvMeChat.setVisibility(View.GONE);
            holder.tvOtherChat.setVisibility(View.VISIBLE);
            holder.tvOtherChat.setText(roomMessage.getChatContent());
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addSingleItem(RoomChatMessageBO roomChatMessage) {
        // Duplicates are found with contains, so this check depends on how RoomChatMessageBO
        // defines equals.
        if (!mList.contains(roomChatMessage)) {
            int size = mList.size();
            mList.add(roomChatMessage);
            notifyItemInserted(size);
        }
    }

    public void addItems(List<RoomChatMessageBO> list) {
        for (RoomChatMessageBO message : list) {
            // Each kept message is added before the next one is checked, so duplicates within the
            // batch are also dropped. A single full refresh follows instead of per-item inserts.
            if (!mList.contains(message)) {
                mList.add(message);
            }
        }
        notifyDataSetChanged();
    }

    static class TextTypeViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivMeIcon, ivOtherIcon;
        TextView tvMeChat, tvOtherChat;

        public TextTypeViewHolder(View itemView) {
            super(itemView);
            ivMeIcon = itemView.findViewById(R.id.iv_me_icon);
            ivOtherIcon = itemView.findViewById(R.id.iv_other_icon);
            tvMeChat = itemView.findViewById(R.id.tv_me_chat);
            tvOtherChat = itemView.findViewById(R.id.tv_other_chat);
        }

    }


}
