/*
 * Shows room chat messages in a vertical RecyclerView backed by a RoomChatAdapter, built with the
 * localUUid that getInstance passes as an argument. Callers push messages with addSingleItem or
 * addItems. Each forwards them to the adapter and then, 300 ms later, scrolls to the newest row.
 * Both need onCreateView to have run first, because the adapter and list are created in initView.
 */
package com.solvonix.third.party.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvonix.third.party.R;
import com.solvonix.third.party.adapter.RoomChatAdapter;
import com.solvonix.third.party.bo.RoomChatMessageBO;

import java.util.List;

public class MessageFragment extends Fragment {

    private RecyclerView rv_chat;

    private RoomChatAdapter roomChatAdapter;

    private String localUUid;

    public static MessageFragment getInstance(String localUUid) {
        Bundle bundle = new Bundle();
        MessageFragment messageFragment = new MessageFragment();
        bundle.putString("localUUid", localUUid);
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            localUUid = getArguments().getString("localUUid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Uses the same fragment_white_message layout as MembersListFragment, with rv_chat as its
        // list.
        View view = inflater.inflate(R.layout.fragment_white_message, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rv_chat = view.findViewById(R.id.rv_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_chat.setLayoutManager(linearLayoutManager);
        roomChatAdapter = new RoomChatAdapter(localUUid);
        rv_chat.setAdapter(roomChatAdapter);
    }

    public void addSingleItem(RoomChatMessageBO roomChatMessageBO) {
        roomChatAdapter.addSingleItem(roomChatMessageBO);
        // The count is read when the delayed action runs, not now, so if there are 5 items by then
        // it scrolls to position 4.
        rv_chat.postDelayed(() -> rv_chat.scrollToPosition(roomChatAdapter.getItemCount() - 1), 300);
    }

    public void addItems(List<RoomChatMessageBO> roomChatMessageBOList) {
        roomChatAdapter.addItems(roomChatMessageBOList);
        rv_chat.postDelayed(() -> {
            // With 0 or 1 items no scroll is done; with 3 items it jumps to position 2.
            if (roomChatAdapter.getItemCount() > 1){
                rv_chat.scrollToPosition(roomChatAdapter.getItemCount() - 1);
            }
        }, 300);
    }
}
