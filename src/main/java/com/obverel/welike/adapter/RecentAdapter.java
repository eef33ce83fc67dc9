/*
 * Binds a list of recent chat contacts into RecyclerView rows, each showing a name, the last
 * message, a time, an avatar and an unread badge. The adapter holds the caller's list and changes
 * it in place through addItems, updateContent and clear, so the caller sees the same contents. The
 * unread count is not kept in the list. It is read from the default MMKV store on every bind,
 * keyed by the contact's user id. Taps on the avatar or the whole row go to a QueryInterface that
 * is supplied later through setQueryInterface.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.mmkv.MMKV;
import com.obverel.welike.R;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.utils.DateTimeUtils;

import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;

    private Context mContext;
    private List<ChatUser> mList;
    /**
     * When true, getItemViewType reports the last position as the loading type, which
     * onCreateViewHolder turns into a progress row.
     */
    private boolean isLoaderVisible = false;
    private QueryInterface doInterface;

    public RecentAdapter(Context mContext, List<ChatUser> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_recent, parent, false);
                return new MyViewHolder(view);
            case VIEW_TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressViewHolder(view);
            default:
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is fetched before the type check, so even a loading position must have an
        // element behind it in the list.
        final ChatUser item = mList.get(position);
        //注意判断的方式
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            MyViewHolder myHolder = (MyViewHolder) holder;

            myHolder.tvNickname.setText(item.chatUserName);
            // Null and empty content both clear the text, so a recycled row never keeps the
            // previous contact's message.
            if (item.chatLastContent != null && !TextUtils.isEmpty(item.chatLastContent)) {
                myHolder.tvPayload.setText(item.chatLastContent);
            } else {
                myHolder.tvPayload.setText("");
            }
            MMKV kv = MMKV.defaultMMKV();
            // MMKV returns 0 for a missing key, so a contact with no stored count hides the badge.
            // A stored 3 shows "3", while 0 or a negative value hides it.
            int msg_count = kv.decodeInt(item.chatUserId);
            if (msg_count > 0) {
                myHolder.tvMessageCount.setText( ""+msg_count);
                myHolder.tvMessageCount.setVisibility(View.VISIBLE);
            } else {
                myHolder.tvMessageCount.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.chatTime)) {
                // chatTime must hold a decimal epoch-milliseconds string, which is the form
                // updateContent writes. Long.valueOf throws NumberFormatException on anything
                // else.
                myHolder.tvAtTime.setText(DateTimeUtils.getAtTime(Long.valueOf(item.chatTime)));
            } else {
                myHolder.tvAtTime.setText("");
            }

            if (TextUtils.isEmpty(item.chatUserIcon)) {
                myHolder.ivHeadphoto.setImageResource(R.mipmap.me);
            } else {
                // If the URL fails to load, Glide shows the same default image that an empty URL
                // gets.
                Glide.with(mContext).load(item.chatUserIcon).error(R.mipmap.me).into(myHolder.ivHeadphoto);
            }

            myHolder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still takes
                    // effect.
                    if (doInterface != null)
                        doInterface.doQuery(item);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (doInterface != null)
                        doInterface.doQuery(item);

                    // Rebinding this position rereads the MMKV unread count and the item's fields,
                    // so any change made by doQuery shows in the row.
                    notifyItemChanged(position);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 entries and the flag set, position 9 is the loading row and
        // positions 0 to 8 are contacts.
        return (isLoaderVisible && position == mList.size() - 1) ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public void addItems(List<ChatUser> items) {
        // This replaces rather than appends: the held list is emptied and refilled, then every row
        // is redrawn.
        mList.clear();
        mList.addAll(items);
        notifyDataSetChanged();
    }


    public void updateContent(String ChatUserID, String lastcontent) {
        for (int i = 0; i < mList.size(); i++) {
            // Only the first row with a matching id is updated. Its time becomes the current epoch
            // milliseconds as a string, its content is replaced, and just that row is redrawn at
            // its existing position. With no match, nothing changes.
            if (mList.get(i).chatUserId.equals(ChatUserID)) {
                mList.get(i).chatTime = "" + System.currentTimeMillis();
                mList.get(i).chatLastContent = lastcontent;
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public ChatUser getItem(int i) {
        return mList.get(i);
    }

    public void setQueryInterface(QueryInterface anInterface) {
        doInterface = anInterface;
    }

    public interface QueryInterface {
        void doQuery(ChatUser user);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHeadphoto;
        public TextView tvNickname;
        public TextView tvPayload;
        public TextView tvAtTime;
        public TextView tvMessageCount;

        public MyViewHolder(View view) {
            super(view);
            ivHeadphoto = (ImageView) view.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvPayload = (TextView) view.findViewById(R.id.tvPayload);
            tvAtTime = (TextView) view.findViewById(R.id.tvAtTime);
            tvMessageCount = (TextView) view.findViewById(R.id.tv_msg_count);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }
}
