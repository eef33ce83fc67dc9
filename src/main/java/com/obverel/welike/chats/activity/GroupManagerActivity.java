/*
 * Shows a chat group's name, icon and members, and lets the user rename the group, change its
 * icon, add or remove members, and leave or disband it. onCreate reads the group id, binds views,
 * wires click handlers and then loads the group from the server. checkGroup stores whether the
 * user owns the group, and that flag decides which edits are allowed and whether the exit button
 * disbands or leaves. Each server call checks the response status first and then runs its
 * follow-up steps in order. Those steps update the adapter, notify other screens through EventBus,
 * or send group notifications.
 */
package com.obverel.welike.chats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GroupManagerMemberAdapter;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.GroupRes;
import com.obverel.welike.chats.utils.ApiUtils;
import com.obverel.welike.chats.utils.RtmChannelUtils;
import com.obverel.welike.common.CircleImageView;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.dialog.NameDialog;
import com.obverel.welike.event.ChangeGroupListEvent;
import com.obverel.welike.event.ChangeGroupNameEvent;
import com.obverel.welike.event.ChannelMemberUpdateEvent;
import com.obverel.welike.event.DelectGroupEvent;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.users.SelectUserActivity;
import com.obverel.welike.utils.AppUtil;
import com.solvonix.third.party.utils.ImageEngineUtil;
import com.obverel.welike.utils.NotificationUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the group id, ownership flag and member count shared by every server call; the adapter's
 * list is the local copy of the members.
 */
public class GroupManagerActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private GroupManagerMemberAdapter groupManagerMemberAdapter;

    private TextView tvExit,tvGropuTitle, tvGropuName;
    private CircleImageView ivGropuImae;
    /**
     * Stays false until the first group response reaches checkGroup, so rename and icon clicks do
     * nothing before then.
     */
    private boolean is_owner;
    private String groupId;

    /**
     * The call order matters: initView must bind the views before onClick attaches listeners to
     * them, and initData runs last because its response writes into those views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_group_manager);
        init();
        initView();
        onClick();
        initData();
    }

    private void initView() {
        tvGropuTitle = findViewById(R.id.tv_title);
        tvGropuName = findViewById(R.id.tv_group_name);
        ivGropuImae = findViewById(R.id.iv_Group_icon);
        tvExit = findViewById(R.id.tv_exit);
        recyclerView = findViewById(R.id.rv_member);
        // 設置佈局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // This adapter's member list is later read by sendGroupDismiss to decide who is notified
        // when the group is disbanded.
        groupManagerMemberAdapter = new GroupManagerMemberAdapter();
        recyclerView.setAdapter(groupManagerMemberAdapter);
        groupManagerMemberAdapter.setMemberManagerInterface(new GroupManagerMemberAdapter.MemberManagerInterface() {
            @Override
            public void removeUser(long userId) {
                // The numeric id is turned into a string to compare with the cached user id, so
                // user 42 is compared as "42".
                if ((userId + "").equals(UserAuthCache.getInstance().getUserAuth().getId())) {
                    ToastUtils.s(GroupManagerActivity.this, "You can't delete yourself");
                    return;
                }
                removeMember(userId+"");
            }

            @Override
            public void addUser() {
                Intent intent = new Intent(GroupManagerActivity.this, SelectUserActivity.class);
                // 20010 is the request code that onActivityResult matches to pass the chosen users
                // to addMember.
                startActivityForResult(intent, 20010);
            }
        });

    }


    private void init() {
        // The extra is read under exactly this key; if a caller uses any other key, groupId stays
        // null.
        groupId = getIntent().getStringExtra("gorupId");
    }


    private void onClick() {
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.tv_bank).setOnClickListener(view -> {
            finish();
        });
        tvExit.setOnClickListener(view -> {
            exitGroup();
        });
        tvGropuName.setOnClickListener(view -> {
            showSettingGroupNameView();
        });
        ivGropuImae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only owners can open the picker; for other users the tap does nothing.
                if (is_owner) {
                    setGroupIcon();
                }
            }
        });
    }



    private void initData() {

        // Called from onCreate and again after a successful addMember, so it also acts as a reload
        // of the header and member list.
        RtmClient.getInstance().channelGroup_List(groupId,1,200)
                .doOnNext(res->{
                    if (!res.getStatus()) {
                        // A false status becomes an error. Later doOnNext steps are skipped and
                        // doOnError shows the message as a toast.
                        throw new TimeoutException(res.getMessage());
                    }
                })
                .doOnNext(res->{
                    // Runs before updateList, so ownership, title and member count are set before
                    // the list is refreshed.
                    checkGroup(res.group);
                })
                .doOnNext(res->{
                    groupManagerMemberAdapter.updateList(res.rows);
                })
                .doOnError(e->{
                    ToastUtils.s(this,e.getMessage());
                })
                .subscribe(new EmptyObserver());

    }

    /**
     * The member is removed from the adapter only after the server confirms. Other screens then
     * get the new count and the removed user gets a notification.
     */
    private void removeMember(String useId) {
        RtmClient.getInstance().groupRemove(groupId,useId)
                .doOnNext(res->{
                    if (!res.getStatus()) {
                        throw new TimeoutException(res.getMessage());
                    }
                })
                .doOnNext(res->{
                    groupManagerMemberAdapter.removeUser(useId);
                })
                .doOnNext(res->{
                    // memberNumber is the count last read by checkGroup, less the removed member.
                    memberNumber--;
                    EventBus.getDefault().post(new ChannelMemberUpdateEvent(groupId,memberNumber));
                })
                .doOnNext(res->{
                    // Removal sends type 2; invitations use 1 and disband notices use 3.
                    NotificationUtils.generateGroupMessage(2,useId,groupId);
                })
                .subscribe(new EmptyObserver());
    }


    private void setGroupIcon() {

        // Single selection mode is used, and only the first returned item is uploaded.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .previewVideo(true).isCamera(true).loadImageEngine(new ImageEngineUtil())
                .isAndroidQTransform(true).selectionMode(1)// 多选 or 单选
                .queryMaxFileSize(10)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (!result.isEmpty()) {
                            LocalMedia media = result.get(0);
                            String path = media.getRealPath();
                            File file = new File(media.getRealPath());
                            // The upload is skipped when no file exists at the picked path.
                            if (file.exists()) {
                                uploadIcon(groupId,path);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * On success the returned icon address is loaded into the header and ChangeGroupListEvent is
     * posted so group lists can refresh; both failure callbacks log the text and show it as a
     * toast.
     */
    private void uploadIcon(String groupId,String filePath) {
        ApiUtils.setGroupIcon(groupId,filePath, new ApiUtils.SetGroupIconCallBack() {
            @Override
            public void onSuccess(String msg, String icon) {
                AppUtil.showToast(GroupManagerActivity.this,msg);
                Glide.with(GroupManagerActivity.this).load(icon).into(ivGropuImae);
                EventBus.getDefault().post(new ChangeGroupListEvent());
            }

            @Override
            public void onFail(String msg) {
                System.out.println("uploadIcon onFail:" +msg);
                AppUtil.showToast(GroupManagerActivity.this,msg);
            }

            @Override
            public void onThrowable(String error) {
                System.out.println("uploadIcon ex:" +error);
                AppUtil.showToast(GroupManagerActivity.this,error);
            }
        });

    }

    private void showSettingGroupNameView() {
        // Non-owners cannot open the rename dialog.
        if (!is_owner) {
            return;
        }
        NameDialog nameDialog = new NameDialog(this);
        nameDialog.setOnInputCompleteListener(name -> {
                // The new name is shown at once, before the server replies, and stays shown even
                // if the request fails.
                tvGropuName.setText(name);
            RtmClient.getInstance().channelSetNick(groupId,name)
                    .doOnNext(res->{
                        if (!res.getStatus()) {
                            throw new TimeoutException(res.getMessage());
                        }
                    })
                    .doOnNext(res->{
                        // Two events are posted in order: one carrying the group id and new name,
                        // then a general list-change event.
                        EventBus.getDefault().post(new ChangeGroupNameEvent(groupId,name));
                    })
                    .doOnNext(res->{
                        EventBus.getDefault().post(new ChangeGroupListEvent());
                    })
                    .subscribe(new EmptyObserver());
        });
        // The title and the prefilled text are set after show(), with the input prefilled from the
        // name currently displayed.
        nameDialog.show();
        ( (TextView) nameDialog.findViewById(R.id.tv_title)).setText(getString(R.string.set_nickname));
        nameDialog.setInput(tvGropuName.getText().toString());
    }

    /**
     * Owners disband the group with groupDismiss and others leave with groupExit. Both branches
     * clear the channel and cached data, post list-change and delete events, and finish the
     * screen.
     */
    private void exitGroup() {
        if (is_owner) {
            RtmClient.getInstance().groupDismiss(groupId)
                    .doOnNext(res->{
                        if (!res.getStatus()) {
                            throw new TimeoutException(res.getMessage());
                        }
                    })
                    .doOnNext(res->{
                        // The owner branch passes true here, and the member branch passes false.
                        RtmChannelUtils.getInstance().delectRtmChannel(groupId,true);
                    })
                    .doOnNext(res->{
                        // Reads the members still held by the adapter, so it must run before the
                        // screen finishes.
                        sendGroupDismiss();
                    })
                    .doOnNext(res->{
                        // In this branch the cache delete runs on a new thread, while the member
                        // branch below deletes it inline.
                        new Thread(() ->DBManager.getInstance().getUserChache().delectCache(groupId) ).start();
                    })
                    .doOnNext(res->{
                        EventBus.getDefault().post(new ChangeGroupListEvent());
                    })
                    .doOnNext(res->{
                        EventBus.getDefault().post(new DelectGroupEvent());
                    })
                    .doOnNext(res->{
                        finish();
                    })
                    .doOnError(e->{
                        ToastUtils.s(this,e.getMessage());
                    })
                    .subscribe(new EmptyObserver());
        } else {
            RtmClient.getInstance().groupExit(groupId)
                    .doOnNext(res->{
                        if (!res.getStatus()) {
                            throw new TimeoutException(res.getMessage());
                        }
                    })
                    .doOnNext(res->{
                        RtmChannelUtils.getInstance().delectRtmChannel(groupId,false);
                    })
                    .doOnNext(res->{
                        DBManager.getInstance().getUserChache().delectCache(groupId);
                    })
                    .doOnNext(res->{
                        EventBus.getDefault().post(new ChangeGroupListEvent());
                    })
                    .doOnNext(res->{
                        EventBus.getDefault().post(new DelectGroupEvent());
                    })
                    .doOnNext(res->{
                        finish();
                    })
                    .doOnError(e->{
                        ToastUtils.s(this,e.getMessage());
                    })
                    .subscribe(new EmptyObserver());
        }
    }

    /**
     * Sends a type 3 notice to every user in the adapter's list, the owner included if listed;
     * nothing is sent when the list is null.
     */
    private void sendGroupDismiss() {
        List<UserLine> userLineList = groupManagerMemberAdapter.getAllUser();
        if (userLineList != null) {
            for (UserLine userLine : userLineList) {
                NotificationUtils.generateGroupMessage(3,userLine.id+"",groupId);
            }
        }
    }

    /**
     * Splits a comma-separated id string and sends one type 1 notice per id, so "12,34" sends two
     * and "12" sends one.
     */
    private void toSendInvitation(String userIds) {
        if (userIds.contains(",")) {
            String[] userIdsA = userIds.split(",");
            for (int i = 0; i < userIdsA.length;i++) {
                NotificationUtils.generateGroupMessage(1,userIdsA[i],groupId);
            }
        }else {
            NotificationUtils.generateGroupMessage(1,userIds,groupId);
        }
    }

    /**
     * Set from group_num by checkGroup and reduced by one after each confirmed removal.
     */
    private int memberNumber;

    private void checkGroup(GroupRes group) {
        // Only the value 1 counts as owner.
        is_owner = group.is_owner == 1;
        if (is_owner) {
            // The exit button text follows ownership, matching the two branches of exitGroup.
            tvExit.setText(getString(R.string.text_delect_disband));
        }else {
            tvExit.setText(getString(R.string.text_delect_exit));
        }
        memberNumber = group.group_num;
        // The title joins name and count, so nick "Team" with 5 members shows "Team(5)".
        tvGropuTitle.setText(group.channel_nick + "("+group.group_num +")");
        tvGropuName.setText(group.channel_nick);
        // An empty icon leaves the current image in place; a failed load shows the default image
        // instead.
        if (!TextUtils.isEmpty(group.channel_icon)) {
            Glide.with(this)
                    .load(group.channel_icon)
                    .error(R.mipmap.me).into(ivGropuImae);
        }

    }

    /**
     * After the server accepts, initData reloads the full group from the server instead of
     * patching the adapter, and then each added user gets an invitation.
     */
    private void addMember(String selectUserId) {

        RtmClient.getInstance().addMembers(groupId,selectUserId)
                .doOnNext(res->{
                    if (!res.getStatus()) {
                        throw new TimeoutException(res.getMessage());
                    }
                })
                .doOnNext(res->{
                    initData();
                })
                .doOnNext(res->{
                    toSendInvitation(selectUserId);
                })
                .subscribe(new EmptyObserver());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the user picker are handled, and only when it returns data; the
        // "userIds" extra is passed on unchanged as a comma-separated string.
        if (requestCode == 20010) {
            if (data != null) {
                String selectUserId = data.getStringExtra("userIds");
                addMember(selectUserId);
            }
        }
    }
}
