/*
 * Shows the user's joined groups in a list with dividers. Once the view exists, the fragment
 * registers with EventBus and loads MyChannelGroups from RtmClient on an IO thread, then applies
 * the reply to the adapter on the main thread. Each ChangeGroupListEvent repeats the same load.
 * The empty label depends on the adapter's row count after each reply. EventBus registration lasts
 * from onViewCreated until onDestroyView, matching the life of the view.
 */
package com.obverel.welike.chats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.chats.activity.GroupChatMessageActivity;
import com.obverel.welike.chats.model.Group;
import com.obverel.welike.event.ChangeGroupListEvent;
import com.obverel.welike.rxjava.EmptyObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user has joined, from /api/Agora/Channel/MyGroups. It reloads whenever a group is
 * created, renamed, left or dismissed (ChangeGroupListEvent); a tap opens the group chat.
 */
public class GroupFragment extends Fragment {

    private TextView tvEmpty;
    /**
     * Created together with the fragment rather than the view, so it keeps the last loaded groups
     * if the view is recreated.
     */
    private final GroupAdapter mAdapter = new GroupAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);
        // Registering here and unregistering in onDestroyView means that events only arrive while
        // tvEmpty and the list exist.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeGroupList(ChangeGroupListEvent event) {
        initData();
    }

    private void initData() {
        RtmClient.getInstance().MyChannelGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(res -> {
                    // On a failed status or null rows, the previous list stays on screen
                    // unchanged.
                    if (res.getStatus() && res.getRows() != null) {
                        mAdapter.updateList(res.getRows());
                    }
                    // The label is decided from the adapter rather than from the reply. After a
                    // failed reload it still matches what is actually shown.
                    tvEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                })
                .subscribe(new EmptyObserver<PageRes<Group>>());
    }

    static class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        private List<Group> mList = new ArrayList<>();

        void updateList(List<Group> list) {
            // The list is replaced by reference, not copied, so the reply's rows become the
            // adapter's data.
            mList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            Group group = mList.get(position);
            holder.tvName.setText(group.channel_nick);
            // The member count appears in brackets, e.g. 12 becomes "(12)".
            holder.tvNumber.setText("(" + group.group_num + ")");
            // Falls back to R.mipmap.me when the group icon fails to load.
            Glide.with(holder.itemView.getContext()).load(group.channel_icon).error(R.mipmap.me).into(holder.ivIcon);
            // The click captures this row's group and opens its chat with the id, name, icon and
            // member count.
            holder.itemView.setOnClickListener(v -> GroupChatMessageActivity.goGroupChat(v.getContext(),
                    group.channel_id, group.channel_nick, group.channel_icon, group.group_num));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        static class GroupViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvName, tvNumber;

            GroupViewHolder(View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                tvName = itemView.findViewById(R.id.tvName);
                tvNumber = itemView.findViewById(R.id.tvNumber);
            }
        }
    }
}
