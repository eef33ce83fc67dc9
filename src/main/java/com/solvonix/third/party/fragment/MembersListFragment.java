/*
 * Shows the room's members in a vertical RecyclerView. getInstance stores localUUid, owId and
 * roomId as fragment arguments, and onCreate reads them back. onCreateView then builds a
 * MembersListAdapter from owId and localUUid, and onViewCreated requests all room users through
 * the shared RtcApiImpl client. The host later calls addUser and userOff to add or drop single
 * users. These calls need onCreateView to have run first, because the adapter exists only after
 * initView.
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
import com.solvonix.third.party.adapter.MembersListAdapter;
import com.solvonix.third.party.impl.RtcApiImpl;
import com.solvonix.third.party.impl.UserListCallBack;
import com.solvonix.third.party.model.UserLineModel;
import com.solvonix.third.party.utils.EmRxjava;

import java.util.List;

public class MembersListFragment extends Fragment {

    private RecyclerView rv_chat;

    private MembersListAdapter membersListAdapter;

    private String localUUid;

    private String owId;

    private String roomId;

    /**
     * The ids go through a Bundle rather than fields so that Android can restore them when it
     * recreates the fragment.
     */
    public static MembersListFragment getInstance(String localUUid,
                                                  String owId,
                                                  String roomId) {
        Bundle bundle = new Bundle();
        MembersListFragment messageFragment = new MembersListFragment();
        bundle.putString("localUUid", localUUid);
        bundle.putString("owId", owId);
        bundle.putString("roomId", roomId);
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without getInstance; the three ids then
        // stay null.
        if (getArguments() != null) {
            localUUid = getArguments().getString("localUUid");
            owId = getArguments().getString("owId");
            roomId = getArguments().getString("roomId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_white_message, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is skipped when roomId is null or empty, so the adapter keeps its starting
        // contents.
        if (roomId != null && !roomId.isEmpty()) {
            getAllUser();
        }
    }

    private void initView(View view) {
        rv_chat = view.findViewById(R.id.rv_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_chat.setLayoutManager(linearLayoutManager);
        membersListAdapter = new MembersListAdapter(owId,localUUid);
        rv_chat.setAdapter(membersListAdapter);
    }

    public void getAllUser(){
        RtcApiImpl.getDefault().getRtcRtmClient().getRoomAllUser(roomId, new UserListCallBack() {
            @Override
            public void onSuccess(List<UserLineModel> memberList, int memberCount){
                // An empty or null result is ignored, so the current rows are kept rather than
                // cleared; for example, a memberCount of 0 leaves earlier members shown.
                if (memberCount > 0 && memberList != null) {
                    membersListAdapter.updateList(memberList);
                }
            }

            @Override
            public void onFail(String err) {
                // Failures are only printed; the list does not change.
                System.out.println("roomAllUser onFail" + err);
            }

            @Override
            public void onThrowable(String throwable) {
                System.out.println("roomAllUser ex" + throwable);
            }
        });
    }

    public void addUser(String uuid) {
        // doOnNext adds each user that getUser emits to the adapter, and the chain is subscribed
        // with an EmRxjava instance.
        RtcApiImpl.getDefault().getRtcRtmClient().getUser(uuid).doOnNext(data -> membersListAdapter.addItem(data)).subscribe(new EmRxjava<>());
    }

    public void userOff(String uuid) {
        // Removal is by uuid string and goes straight to the adapter, with no client call.
        membersListAdapter.remove(uuid);
    }
}
