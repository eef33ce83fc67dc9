/*
 * Lists conversations from the local chatUser table through DBManager. It keeps group rows and
 * peer rows owned by the signed-in user. The list reloads on resume, on ChangeGroupListEvent, and
 * whenever ChatsFragment calls updateChatList. Opening a row through doQuery clears that row's
 * unread count in MMKV, takes it off "totalSize", posts UpdateNotReadEvent, and then opens either
 * the group chat or the peer chat.
 */
package com.obverel.welike.chats;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.obverel.welike.R;
import com.obverel.welike.adapter.RecentAdapter;
import com.obverel.welike.chats.activity.GroupChatMessageActivity;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.event.ChangeGroupListEvent;
import com.obverel.welike.event.UpdateNotReadEvent;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.rxjava.EmptyObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list of the chats tab, read from the local chatUser table: peers and groups of the
 * signed-in user, newest first, each with its unread count from MMKV.
 */
public class PeerFragment extends Fragment implements RecentAdapter.QueryInterface {

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private RecentAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvEmpty = view.findViewById(R.id.tvEmpty);

        mAdapter = new RecentAdapter(getContext(), new ArrayList<>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);
        // Registered only while the view exists. onDestroyView unregisters, so events never reach
        // a fragment that has lost its views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * A group message (MyRtmChannelListener) or a group change updates the list too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeGroupList(ChangeGroupListEvent event) {
        updateChatList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat the last line and the unread counts have changed.
        updateChatList();
    }

    /**
     * Reloads the list from the database. ChatsFragment calls it on every "chat_refresh"
     * broadcast, which may come before this page has its views.
     */
    public void updateChatList() {
        // Before onViewCreated the adapter is null. Calls that arrive that early return without
        // loading anything.
        if (mAdapter == null) {
            return;
        }
        UserAuth me = UserAuthCache.getInstance().getUserAuth();
        // With no cached login, meId falls back to an empty string instead of null.
        String meId = me == null ? "" : me.getId();
        DBManager.getInstance().getChatUserDBUtil().getAllUser()
                .flatMap(list -> Observable.fromIterable(list)
                        .filter(user -> user.isGroup || TextUtils.equals(user.ownId, meId))
                        .toList()
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(list -> {
                    // The whole filtered list is handed to the adapter on the main thread. The
                    // same list decides whether the empty label shows.
                    mAdapter.addItems(list);
                    tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                })
                .subscribe(new EmptyObserver<List<ChatUser>>());
    }

    /**
     * Opening a conversation reads its unread messages: its count leaves the total and the badges
     * are told.
     */
    @Override
    public void doQuery(ChatUser user) {
        MMKV kv = MMKV.defaultMMKV();
        // Each conversation's unread count is stored under its chatUserId. MMKV's decodeInt
        // returns 0 when the key is absent.
        int count = kv.decodeInt(user.chatUserId);
        if (count > 0) {
            // Clamped at 0 so the total never goes negative. For example, a total of 3 minus a
            // count of 5 stores 0.
            kv.encode("totalSize", Math.max(0, kv.decodeInt("totalSize") - count));
            kv.encode(user.chatUserId, 0);
            // Posted only when a nonzero count was cleared, so the badges refresh only when
            // something changed.
            EventBus.getDefault().post(new UpdateNotReadEvent());
        }
        if (user.isGroup) {
            // The member count argument is 0 when a chat is opened from this list.
            GroupChatMessageActivity.goGroupChat(getContext(), user.chatUserId, user.chatUserName, user.chatUserIcon, 0);
        } else {
            MessageActivity.actionStart(getActivity(), user.chatUserId);
        }
    }
}
