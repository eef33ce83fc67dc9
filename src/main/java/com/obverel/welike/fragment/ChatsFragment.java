package com.obverel.welike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mmkv.MMKV;
import com.obverel.welike.R;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.chats.ChatsPageAdapter;
import com.obverel.welike.chats.ClubFragment;
import com.obverel.welike.chats.GroupFragment;
import com.obverel.welike.chats.PeerFragment;
import com.obverel.welike.chats.activity.GroupChatMessageActivity;
import com.obverel.welike.event.ChangeGroupListEvent;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.parties.PartyFragment;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.users.SelectUserActivity;
import com.obverel.welike.utils.NotificationUtils;

import org.greenrobot.eventbus.EventBus;

public class ChatsFragment extends Fragment {

    private PartyFragment partyFragment;
    private PeerFragment peerFragment;
    private ClubFragment clubFragment;
    private GroupFragment groupFragment;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    private ChatsPageAdapter adapter;
    private boolean visitor_isActor = false;
    private UserAuth userAuth = null;
    private ImageView ivAddMenu;
    MutableLiveData<Boolean> isChange;

    LocalBroadcastManager broadcastManager;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivAddMenu = (ImageView) view.findViewById(R.id.ivAddMenu);
        userAuth = UserAuthCache.getInstance().getUserAuth();
        if (userAuth != null) {
            visitor_isActor = userAuth.isActor();
        }

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tab_layout);
        adapter = new ChatsPageAdapter(getChildFragmentManager());
        peerFragment = new PeerFragment();
        clubFragment = new ClubFragment();
        partyFragment = new PartyFragment();
        adapter.add(peerFragment, getString(R.string.chats_nav_peer));
        adapter.add(partyFragment,getString(R.string.chats_nav_party));
        adapter.add(clubFragment,getString(R.string.chats_nav_club));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                Log.i("info","tab.getPosition:"+tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ivAddMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectUserActivity.class);
                startActivityForResult(intent, 20010);

            }
        });

        registerReceiver();

        setClubBadge();
    }

    /**
     * club未读消息显示
     */
    private void setClubBadge(){
        int totalClub = MMKV.defaultMMKV().decodeInt("totalClub");
        if(totalClub > 0){
            tabLayout.getTabAt(2).getOrCreateBadge().setNumber(totalClub);
        }else {
            BadgeDrawable badgeDrawable = tabLayout.getTabAt(2).getOrCreateBadge();
            badgeDrawable.setVisible(true);
            badgeDrawable.setNumber(0);
        }
    }

    private void registerReceiver(){
        //注册广播
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("chat_refresh");
        intentFilter.addAction("club_refresh");
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("chat_refresh")){
                boolean refresh = intent.getBooleanExtra("refresh",false);
                if(refresh){
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            peerFragment.updateChatList();
                        }
                    });
                }
            }
            if(intent.getAction().equals("club_refresh")){
                boolean refresh = intent.getBooleanExtra("refresh",false);
                if(refresh){
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setClubBadge();
                        }
                    });
                }
            }
        }
    };

    private void onCreateGroup(String groupName, String userIds, int number){
        RtmClient.getInstance().addGroup("", groupName, userIds)
                .doOnNext(res -> {
                    if (res.getStatus()) {
                        GroupChatMessageActivity.goGroupChat(getContext(), res.getResult().channel_id, res.getResult().channel_nick, "",number);
                    }
                })
                .doOnNext(res -> {
                    EventBus.getDefault().post(new ChangeGroupListEvent());
                })
                .doOnNext(res -> {
                    toSendInvitation(res.getResult().channel_id, userIds);
                })
                .subscribe(new EmptyObserver<CommonRes>());
    }

    private void toSendInvitation(String groupId, String userIds){
        if (userIds.contains(",")) {
            String[] str = userIds.split(",");
            for (int i = 0; i < str.length; i++) {
                NotificationUtils.generateGroupMessage(1, str[i], groupId);
            }
        } else {
            NotificationUtils.generateGroupMessage(1, userIds, groupId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20010 && data != null) {
            String userIds = data.getStringExtra("userIds");
            String userNames = data.getStringExtra("userNames");
            int number = data.getIntExtra("number", 0);
            String groupName;
            if(TextUtils.isEmpty(userNames)){
                userNames = UserAuthCache.getInstance().getUserAuth().getNickname();
            }else {
                userNames += ",";
                userNames += UserAuthCache.getInstance().getUserAuth().getNickname();
            }
            groupName = userNames;

            if (TextUtils.isEmpty(userIds)) {
                userIds = UserAuthCache.getInstance().getUserAuth().getId();
            }
            onCreateGroup(groupName, userIds, number);
        }
    }
}
