/*
 * Runs a live room screen that combines a shared whiteboard, audio and video tiles for members, a
 * chat list and a member list. onCreate reads the room parameters from the launching Intent and
 * binds the views, then asks for camera and microphone permission. Only when permission is granted
 * does it build the whiteboard, chat-signalling and RTC components, the overlay manager and the
 * local chat broadcast receiver. Component callbacks are moved onto the UI thread, where they
 * update mList and the matching tile in ll_video_user, each tile tagged with the user's int id.
 * Popups and dialogs handle invitations, cloud storage, media playback and uploads, and onDestroy
 * releases the components only if that permission path ran.
 */
package com.solvonix.third.party;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.herewhite.sdk.WhiteboardView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.solvonix.third.party.adapter.ApplianceAdapter;
import com.solvonix.third.party.adapter.CloudStorageAdapter;
import com.solvonix.third.party.adapter.ColorAdapter;
import com.solvonix.third.party.adapter.VideoUserAdapter;
import com.solvonix.third.party.bo.BanText;
import com.solvonix.third.party.bo.CloudStorageFile;
import com.solvonix.third.party.bo.RoomChatMessageBO;
import com.solvonix.third.party.bo.VideoConfigChange;
import com.solvonix.third.party.bo.VideoUserBO;
import com.solvonix.third.party.fragment.MembersListFragment;
import com.solvonix.third.party.fragment.MessageFragment;
import com.solvonix.third.party.impl.RtcApiImpl;
import com.solvonix.third.party.rtcm.DeviceState;
import com.solvonix.third.party.rtcm.DeviceStateValue;
import com.solvonix.third.party.rtcm.RTMEvent;
import com.solvonix.third.party.rtcm.VideoPlayValue;
import com.solvonix.third.party.utils.ApplianceItem;
import com.solvonix.third.party.utils.DPUtils;
import com.solvonix.third.party.utils.EmRxjava;
import com.solvonix.third.party.utils.FileUtils;
import com.solvonix.third.party.utils.ImageEngineUtil;
import com.solvonix.third.party.utils.RoomOverlayManager;
import com.solvonix.third.party.utils.RtcClientComponent;
import com.solvonix.third.party.utils.RtcComponent;
import com.solvonix.third.party.utils.WhiteBoardComponent;
import com.solvonix.third.party.view.InvitationCompDialog;
import com.solvonix.third.party.view.OwnerExitDialog;
import com.solvonix.third.party.view.SettingsDialog;
import com.solvonix.third.party.view.StrokeSeeker;
import com.solvonix.third.party.view.TextureVideoViewOutlineProvider;
import com.solvonix.third.party.view.UploadFileDialog;
import com.solvonix.third.party.view.UserOwnerDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhiteBoardRoomActivity extends AppCompatActivity {

    /**
     * Request code for the user-selection screen; onActivityResult matches it to open the
     * invitation confirmation. The generic file picker uses a separate literal code, 10086.
     */
    private final static int REQUEST_SELECT_CODE = 20202;
    private String localUUid;
    private String localUserName;
    private String roomId;
    private String perId;
    private String channelName;
    private String whiteBoardUUid;
    private String whiteBoardToken;
    private String rtcToken;
    private String rtcId;
    private TabLayout tablayout;
    private ViewPager viewPager;
    /**
     * Read from the "owner_id" extra and 0 when the extra is absent. Compared with tile ids in
     * roomType 2, and handed to the member list as a decimal string.
     */
    private long owner_id;
    private String owner_name;
    /**
     * Holds one VideoUserBO per tile in ll_video_user. addItem appends only when no tile with that
     * uid tag exists yet, and removeUser removes the entry and the tile together, so the list and
     * the container stay in step.
     */
    private List<VideoUserBO> mList = new ArrayList<>();
    private WhiteboardView whiteboardView;
    /**
     * Taken from the "is_multi_room" extra, default 0. Value 0 hides the invite button and allows
     * the per-user settings icon; value 2 hides the teacher tools from non-creators and shows only
     * the owner's video tile.
     */
    private int roomType;
    private EditText edInputMessage;
    /**
     * True when this user created the room. It decides whether exit opens the owner dialog,
     * whether remote tiles get a settings icon, and, in roomType 2, whether the top tools stay
     * visible.
     */
    private boolean isCreate;
    RxPermissions rxPermissions;
    private RtcClientComponent rtcClientComponent;
    private WhiteBoardComponent whiteBoardComponent;

    private VideoUserAdapter videoUserAdapter;
    private RecyclerView us_rv;
    private LinearLayout ll_video_user;
    private ImageView iv_exit;
    private ImageView iv_settings;
    private ImageView iv_cloudservice;
    private ImageView iv_live_video;
    private VideoView video_view;
    private ImageView invite;
    private MessageFragment messageFragment;
    private MembersListFragment membersListFragment;
    private FrameLayout flFullView;
    private RtcComponent rtcComponent;

    //底部控制条
    private RelativeLayout rl_share_view;
    private TextView tvNumber;
    private ImageView tools;
    private FrameLayout toolsSub;
    private Button bt_send;
    private ImageView toolsSubDelete;
    private RecyclerView applianceRecyclerView;
    private ImageView toolsSubPaint;
    private FrameLayout appliancesLayout;
    private LinearLayout toolsSubLayout;
    private RecyclerView colorRecyclerView;
    private ApplianceAdapter applianceAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Created in addUiManger, which runs after init(). The click handlers set up in init() only
     * reach it when the user actually taps.
     */
    private RoomOverlayManager roomOverlayManager;
    private StrokeSeeker seeker;
    private ImageView undo;
    private ImageView redo;
    private CloudStorageAdapter cloudStorageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_board_room);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rxPermissions = new RxPermissions(this);

        // initData must run before initView, because initView reads localUUid, owner_id, roomId,
        // roomType and isCreate to build the fragments and hide buttons.
        initData();
        initView();
        // Runs last so every view the components receive is already bound.
        request();
    }

    private void request() {
        // Emits one Boolean, true only when both permissions are granted. On denial nothing else
        // is built and broadcastManager stays null, so onDestroy skips the component cleanup.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .doOnNext(aBoolean -> {
                    if (aBoolean) {
                        init();
                        // Order matters: registerReceiver comes last, so a non-null
                        // broadcastManager means init() and addUiManger() have both completed.
                        addUiManger();
                        registerReceiver();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmRxjava());
    }

    private void initView() {
        whiteboardView = findViewById(R.id.white_view);
        applianceRecyclerView = findViewById(R.id.applianceRecyclerView);
        appliancesLayout = findViewById(R.id.appliancesLayout);
        colorRecyclerView = findViewById(R.id.colorRecyclerView);
        toolsSubLayout = findViewById(R.id.toolsSubLayout);
        toolsSubPaint = findViewById(R.id.toolsSubPaint);
        seeker = findViewById(R.id.seeker);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);

        us_rv = findViewById(R.id.us_rv);
        ll_video_user = findViewById(R.id.ll_video_user);
        iv_exit = findViewById(R.id.iv_exit);
        iv_settings = findViewById(R.id.iv_settings);
        iv_cloudservice = findViewById(R.id.iv_cloudservice);
        invite = findViewById(R.id.invite);
        iv_live_video = findViewById(R.id.iv_live_video);
        tvNumber = findViewById(R.id.tv_number);
        rl_share_view = findViewById(R.id.rl_share_view);
        edInputMessage = findViewById(R.id.ed_input_message);
        tools = findViewById(R.id.tools);
        toolsSub = findViewById(R.id.toolsSub);
        toolsSubDelete = findViewById(R.id.toolsSubDelete);
        bt_send = findViewById(R.id.bt_send);
        tablayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.view_page);
        //屏幕共享的view父布局
        flFullView = findViewById(R.id.fl_full_view);
        // us_rv gets a horizontal layout manager but no adapter here. Its post() is what initRtc
        // uses to hop onto the UI thread.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        us_rv.setLayoutManager(linearLayoutManager);

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        messageFragment = MessageFragment.getInstance(localUUid);
        // owner_id is concatenated into a string, so a missing extra is passed on as "0".
        membersListFragment = MembersListFragment.getInstance(localUUid, owner_id + "", roomId);

        fragmentList.add(messageFragment);
        fragmentList.add(membersListFragment);
        // The tabs take their titles from the pager adapter's page titles, so the title list must
        // follow the order of fragmentList.
        tablayout.setupWithViewPager(viewPager, false);
        // A limit of 2 keeps both pages retained. Callbacks aimed at the hidden tab's fragment
        // still reach a created fragment.
        viewPager.setOffscreenPageLimit(2);
        FmPagerAdapter adapter = new FmPagerAdapter(getSupportFragmentManager(), fragmentList, Arrays.asList("消息列表", "用户列表"));
        viewPager.setAdapter(adapter);

        // In roomType 2 a participant who did not create the room loses settings, cloud storage
        // and video input; a creator keeps all of them.
        if (roomType == 0) {
            invite.setVisibility(View.GONE);
        } else if (roomType == 2) {
            if (!isCreate) {
                //学生不能弹查看和使用，云储存和视频上传功能
                iv_settings.setVisibility(View.GONE);
                iv_cloudservice.setVisibility(View.GONE);
                iv_live_video.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        localUUid = intent.getStringExtra("uuid_local");
        localUserName = intent.getStringExtra("username_local");
        // The RTC id arrives as a long and is stored as text, so a missing extra becomes "0".
        rtcId = String.valueOf(intent.getLongExtra("uuid_rtc", 0));
        roomId = intent.getStringExtra("room_id");
        perId = intent.getStringExtra("uuid_call");
        rtcToken = intent.getStringExtra("room_token");
        channelName = intent.getStringExtra("room_channelName");
        whiteBoardUUid = intent.getStringExtra("room_whiteBoard_UUid");
        whiteBoardToken = intent.getStringExtra("room_whiteBoard_Token");
        owner_id = intent.getLongExtra("owner_id", 0);
        owner_name = intent.getStringExtra("owner_name");
        roomType = intent.getIntExtra("is_multi_room", 0);
        isCreate = intent.getBooleanExtra("is_create", false);
        Log.d("initData", "localUUid:" + localUUid + "\nperId:" + perId
                + "\nchannelName:" + channelName + "\nwhiteBoardUUid" + whiteBoardUUid + "\n");
        // This only shows a toast and execution goes on. Later code parses localUUid with
        // Integer.valueOf, so it must be a decimal int string for chat, tiles and settings to
        // work.
        if (TextUtils.isEmpty(localUUid)) {
            Toast.makeText(this, "pls login", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The shared RTC API is initialised before the whiteboard, chat and RTC components are built.
     * initTopView comes last because its buttons call into rtcClientComponent, rtcComponent and
     * whiteBoardComponent.
     */
    private void init() {
        RtcApiImpl.getDefault().init();
        initWhiteBoard();
        initChat();
        initRtc();
        initTopView();
    }

    /**
     * Linear scan that returns the first entry whose uuid equals the argument, or null. The
     * settings dialog callbacks dereference the result directly, so the local user must already
     * have a tile when they run.
     */
    public VideoUserBO getItemConfig(int uuid) {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getUuid() == uuid) {
                    return mList.get(i);
                }
            }
        }
        return null;
    }

    private void addItem(VideoUserBO videoUserBO) {
        // setTag and findViewWithTag both box the int uid to Integer, and the lookup matches with
        // equals. Equal ids therefore find the same tile even though the boxed objects differ.
        View view = ll_video_user.findViewWithTag(videoUserBO.getUuid());
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.adapter_user_video, null, false);
            view.setTag(videoUserBO.getUuid());
            ImageView settings_iv = view.findViewById(R.id.iv_settings);
            // The settings icon shows only on a remote user's tile, when this user created a
            // roomType 0 room and that user's video is open. It is decided once, when the tile is
            // inflated, and later state changes leave it as it is.
            if (videoUserBO.getUuid() != Integer.valueOf(localUUid) && isCreate && roomType == 0 && videoUserBO.isOpenVideo()) {
                settings_iv.setVisibility(View.VISIBLE);
            } else {
                settings_iv.setVisibility(View.GONE);
            }
            settings_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserVideoDialog(videoUserBO);
                }
            });
            // The entry and the view are added together, and only on first sight of a uid.
            mList.add(videoUserBO);
            ll_video_user.addView(view);
        }
        // Runs for new and existing tiles alike, so a repeated call for a known user only
        // refreshes its state.
        updateItem(view, videoUserBO);
    }

    /**
     * Applies a camera or mic change by uid. It does nothing when there is no tile or no matching
     * entry, for example in roomType 2 for users whose tiles were never added.
     */
    private void updateItem(VideoConfigChange videoConfigChange) {
        View view = ll_video_user.findViewWithTag(videoConfigChange.getUid());
        if (view == null) {
            return;
        }
        VideoUserBO bo = getItemConfig(videoConfigChange.getUid());
        if (bo != null) {
            bo.setOpenVideo(videoConfigChange.isVideo());
            bo.setOpenAudio(videoConfigChange.isAudio());
            updateItem(view, bo);
        }
    }

    /**
     * The audio state drives the selected state of the indicator. With video on, the TextureView
     * is attached once, guarded by videoIsAdd; with video off, the avatar frame is shown instead.
     */
    private void updateItem(View view, VideoUserBO videoUserBO) {
        FrameLayout fl = view.findViewById(R.id.fl_view);
        FrameLayout flImage = view.findViewById(R.id.fl_view_image);
        ImageView ivhead = view.findViewById(R.id.iv_user_icon);
        ImageView ivVideoState = view.findViewById(R.id.iv_video_state);

        ivVideoState.setSelected(videoUserBO.isOpenAudio());

        if (videoUserBO.isOpenVideo()) {
            if (!videoUserBO.isVideoIsAdd()) {
                TextureView textureView = videoUserBO.getTextureView();
                // Detaches the texture from this container first, so a repeat attach does not add
                // it twice.
                fl.removeView(textureView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setClipToOutline(false) attaches the outline provider but does not clip the
                    // texture to it.
                    TextureVideoViewOutlineProvider outlineProvider = new TextureVideoViewOutlineProvider(30);
                    textureView.setOutlineProvider(outlineProvider);
                    textureView.setClipToOutline(false);
                }
                videoUserBO.setVideoIsAdd(true);
                fl.addView(textureView);
                fl.invalidate();
            }
            fl.setVisibility(View.VISIBLE);
            fl.invalidate();
            flImage.setVisibility(View.GONE);
        } else {
            // Falls back to the default avatar resource when the image fails to load.
            Glide.with(this).load(videoUserBO.getUserImage()).error(R.mipmap.ic_def_h).into(ivhead);
            fl.setVisibility(View.GONE);
            flImage.setVisibility(View.VISIBLE);
        }
        ll_video_user.invalidate();
    }

    /**
     * Stops at the first matching uid. Breaking right after remove also keeps the for-each from
     * advancing over a list it just modified, which would throw ConcurrentModificationException.
     */
    private void removeUser(VideoUserBO bo) {
        for (VideoUserBO item : mList) {
            if (item.getUuid() == bo.getUuid()) {
                mList.remove(item);
                break;
            }
        }
        View view = ll_video_user.findViewWithTag(bo.getUuid());
        if (view != null) {
            ll_video_user.removeView(view);
        }
    }

    private void initWhiteBoard() {
        whiteBoardComponent = new WhiteBoardComponent(whiteboardView, this, channelName, whiteBoardUUid, whiteBoardToken, isCreate, roomType);
        applianceAdapter = new ApplianceAdapter();
        applianceRecyclerView.setAdapter(applianceAdapter);
        // Clear closes the appliance panel and its overlay slot before wiping the scene; every
        // other item becomes the current tool.
        applianceAdapter.setOnItemClickListener(item -> {
            // 清屏
            if (item == ApplianceItem.OTHER_CLEAR) {
                appliancesLayout.setVisibility(View.GONE);
                roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_APPLIANCE, false);
                whiteBoardComponent.cleanScene(true);
            } else {
                // 设置当前选中的工具
                onSelectAppliance(item);
            }
        });

        // Both buttons start disabled. The undo and redo LiveData observers below enable them once
        // a count is non-zero.
        redo.setEnabled(false);
        undo.setEnabled(false);
        // The stroke width reported by the seeker is converted to Double for the whiteboard.
        seeker.setOnStrokeChangedListener((width) -> {
            whiteBoardComponent.setMemberSize(Double.valueOf(width));
        });
        colorRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        colorAdapter = new ColorAdapter();
        colorRecyclerView.setAdapter(colorAdapter);
        // Picking a colour closes the paint panel, shows the colour's drawable on the paint button
        // and applies the colour to strokes.
        colorAdapter.setOnItemClickListener(colorItem -> {
            toolsSubLayout.setVisibility(View.GONE);
            roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_PAINT, false);

            toolsSubPaint.setImageResource(colorItem.getDrawableRes());
            whiteBoardComponent.setMemberColors(colorItem.getColor());

        });
        undo.setOnClickListener((v) -> {
            whiteBoardComponent.undo();
        });
        redo.setOnClickListener((v) -> {
            whiteBoardComponent.redo();
        });
        toolsSubPaint.setOnClickListener((v) -> {
            toolsSubLayout.setVisibility(View.VISIBLE);
            roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_PAINT, true);
        });
        tools.setOnClickListener((v) -> {
            appliancesLayout.setVisibility(View.VISIBLE);
            roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_APPLIANCE, true);
        });
        toolsSubDelete.setOnClickListener((v) -> {
            whiteBoardComponent.deleteOperation();
        });
        // Observed with the activity as lifecycle owner, so updates stop when it is destroyed. A
        // count of 0 disables the button and any other value enables it.
        whiteBoardComponent.getRedoLiveData().observe(this, (aLong) -> {
            redo.post(() -> redo.setEnabled(aLong != 0));
        });
        whiteBoardComponent.getUndoLiveData().observe(this, (aLong) -> {
            undo.post(() -> undo.setEnabled(aLong != 0));
        });
    }

    private void initChat() {
        // Parses localUUid as an int, so a non-numeric id fails here.
        rtcClientComponent = new RtcClientComponent(channelName, Integer.valueOf(localUUid), isCreate, localUserName);
        rtcClientComponent.checkRoomType();

        rtcClientComponent.setrTcClientInterface(new RtcClientComponent.RTcClientInterface() {
            @Override
            public void deviceStateMutableLiveData(RTMEvent rtmEvent) {

                // These callbacks can arrive off the main thread, so every one of them hands its
                // work to runOnUiThread.
                WhiteBoardRoomActivity.this.runOnUiThread(() -> {
                    // For a device-state event the tile is updated first. For the local user the
                    // camera state is applied to the local RTC and the settings dialog is
                    // refreshed if it is showing; for anyone else the per-user dialog is refreshed
                    // if it is showing.
                    if (rtmEvent instanceof DeviceState) {
                        DeviceStateValue deviceStateValue = ((DeviceState) rtmEvent).v;
                        VideoConfigChange videoConfigChange = new VideoConfigChange();
                        videoConfigChange.setVideo(deviceStateValue.getCamera());
                        videoConfigChange.setAudio(deviceStateValue.getMic());
                        // The user UUID is parsed as an int tile id, so it must be numeric.
                        videoConfigChange.setUid(Integer.valueOf(deviceStateValue.getUserUUID()));
                        updateItem(videoConfigChange);
                        if (TextUtils.equals(deviceStateValue.getUserUUID(), localUUid)) {
                            rtcComponent.enableVideo(deviceStateValue.getCamera());
                            // getDialog() is null until the fragment dialog is created, so all
                            // three checks are needed before calling changeShowState.
                            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                                dialog.changeShowState(localUUid, deviceStateValue.getCamera(), deviceStateValue.getMic());
                            }
                        } else {
                            if (userOwnerDialog != null && userOwnerDialog.getDialog() != null && userOwnerDialog.getDialog().isShowing()) {
                                userOwnerDialog.changeShowState(deviceStateValue.getUserUUID(), deviceStateValue.getCamera(), deviceStateValue.getMic());
                            }
                        }

                    } else if (rtmEvent instanceof BanText) {
                        // The flag is a boxed Boolean and is unboxed by the negation and the if,
                        // so a null value would throw.
                        Boolean b = ((BanText) rtmEvent).v;
                        edInputMessage.setEnabled(!b);
                        if (b) {
                            edInputMessage.setHint("已禁言");
                        } else {
                            edInputMessage.setHint("pls input text");
                        }
                    }
                });
            }

            @Override
            public void numberChange(int size) {
                WhiteBoardRoomActivity.this.runOnUiThread(() -> {
                    // The int is turned into a String first, because setText(int) would be read as
                    // a string resource id.
                    tvNumber.setText(size + "");
                });
            }

            @Override
            public void onMemberJoined(String users) {
                WhiteBoardRoomActivity.this.runOnUiThread(() -> {
                    membersListFragment.addUser(users);
                });
            }

            @Override
            public void onMemberLeft(String users) {
                WhiteBoardRoomActivity.this.runOnUiThread(() -> {
                    membersListFragment.userOff(users);
                });
            }


            @Override
            public void roomChatMessage(RoomChatMessageBO roomChatMessageBO) {
                WhiteBoardRoomActivity.this.runOnUiThread(() -> {
                    messageFragment.addSingleItem(roomChatMessageBO);
                });
            }
        });

        // No scheduler is set here, so addItems runs on whichever thread the history source emits
        // on.
        rtcClientComponent.getAllMessageRecord(channelName).doOnNext(chatMessages -> {
            messageFragment.addItems(chatMessages);
        }).subscribe(new EmRxjava<>());

        // Empty input is ignored. The message is sent first, then the sender's icon is fetched,
        // and only when that emits is the local copy added to the list and the input cleared.
        bt_send.setOnClickListener(v -> {
            String content = edInputMessage.getText().toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            RoomChatMessageBO messageBO = RoomChatMessageBO.builder().
                    acceptUserId(perId).
                    fromUserId(localUUid).
                    chatContent(content).
                    chatUserId(perId).
                    chatTime(System.currentTimeMillis()).
                    build();
            rtcClientComponent.sendPeerMessage(messageBO);

            // subscribeOn(io) places the icon lookup and the save on an IO thread. Only the steps
            // after observeOn touch the message and the views on the main thread.
            Observable.create((ObservableOnSubscribe<String>) emitter -> {
                rtcClientComponent.getUserIcon(localUUid, emitter);
            }).doOnNext(s2 -> {
                rtcClientComponent.saveUserIconUrl(localUUid, s2);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(s -> messageBO.setFromUserImage(s)).
                    doOnNext(s -> {
                        messageFragment.addSingleItem(messageBO);
                        edInputMessage.setText("");
                    }).
                    subscribe(new EmRxjava<String>());

        });
    }

    private void initTopView() {
        iv_exit.setOnClickListener(v -> showOwnerExitDialog());
        iv_settings.setOnClickListener(v -> showSettingsVideoDialog());
        iv_cloudservice.setOnClickListener(v -> {
            showCloudWindow();
        });
        invite.setOnClickListener(v -> {
            showInvitationWindow();
        });
        iv_live_video.setOnClickListener(v -> {
            showVideoWindows();
        });
    }

    private void initRtc() {
        // rl_share_view is passed as the container the RTC component uses for its own views.
        rtcComponent = new RtcComponent(this, rl_share_view, rtcToken, channelName, rtcId, roomId, roomType, isCreate);
        rtcComponent.setRtcInterface(new RtcComponent.RtcInterface() {
            @Override
            public void userVideoChange(VideoUserBO videoUserBO) {
                us_rv.post(new Runnable() {
                    @Override
                    public void run() {

                        // A null TextureView signals that the user's video is gone, so the tile
                        // and its list entry are removed.
                        if (videoUserBO.getTextureView() == null) {
                            //移除这个View.
                            removeUser(videoUserBO);
                        } else {
                            // The int uuid is widened to long for the comparison with owner_id. In
                            // roomType 2, users other than the owner never get a tile.
                            if (roomType == 2) {
                                //学生只能显示老师的屏幕，其他成员的屏幕只监听，不显示。
                                if (videoUserBO.getUuid() != owner_id) {
                                    return;
                                }
                            }
                            addItem(videoUserBO);
                        }
                    }
                });
            }

            @Override
            public void videoConfigChange(VideoConfigChange videoConfigChange) {
                us_rv.post(new Runnable() {
                    @Override
                    public void run() {
                        updateItem(videoConfigChange);
                    }
                });
            }

            @Override
            public void shareScreen(TextureView textureView, int uid, boolean isShare) {
                // Sharing adds the shared texture full screen and tags the container with the
                // sharer's uid. Stopping removes that texture and hides the container.
                if (isShare) {
                    flFullView.addView(textureView);
                    flFullView.invalidate();
                    flFullView.setTag(uid);
                    flFullView.setVisibility(View.VISIBLE);
                } else {
                    flFullView.removeView(textureView);
                    flFullView.setVisibility(View.GONE);
                }
            }

            @Override
            public void loginOut() {
                // Shows the notice and finishes the activity on the UI thread.
                us_rv.post(() -> {
                    Toast.makeText(WhiteBoardRoomActivity.this, "账号在别处登录，你已被挤出房间", Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        });
    }

    /**
     * The overlay manager publishes the id of the area last shown, and checkWhiteBoard closes
     * whichever panels do not match it.
     */
    private void addUiManger() {
        roomOverlayManager = new RoomOverlayManager();
        roomOverlayManager.observeShowId().observe(this, integer -> checkWhiteBoard(integer));
    }

    /**
     * Sets the tool by its type name, closes the appliance panel, then updates the toolbar with
     * its sub-panel allowed.
     */
    private void onSelectAppliance(ApplianceItem applianceItem) {
        whiteBoardComponent.setCurrentApplianceName(applianceItem.getType());
        appliancesLayout.setVisibility(View.GONE);
        roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_APPLIANCE, false);
        updateAppliance(true, applianceItem);
    }

    private void updateAppliance(Boolean showPannel, ApplianceItem applianceItem) {
        tools.setImageResource(applianceItem.getResId());
        tools.setSelected(true);

        // A switch on a String compares with equals and throws on null, so every ApplianceItem
        // needs a non-null type. clicker, eraser, hand and laserPointer hide the sub-bar; selector
        // shows delete without paint; any other type shows paint without delete.
        switch (applianceItem.getType()) {
            case "clicker": {
                toolsSub.setVisibility(View.GONE);
                break;
            }

            case "selector": {
                toolsSub.setVisibility(showPannel ? View.VISIBLE : View.GONE);
                toolsSubDelete.setVisibility(View.VISIBLE);
                toolsSubPaint.setVisibility(View.GONE);
                break;
            }

            case "eraser":
            case "hand":
            case "laserPointer": {
                toolsSub.setVisibility(View.GONE);
                break;
            }

            default: {
                toolsSub.setVisibility(View.VISIBLE);
                toolsSubDelete.setVisibility(View.GONE);
                toolsSubPaint.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Showing the appliance area closes the paint panel, and showing the paint area closes the
     * appliance panel. Any other id, such as a dialog's, closes both.
     */
    private void checkWhiteBoard(Integer integer) {
        if (integer != RoomOverlayManager.AREA_ID_APPLIANCE)
            appliancesLayout.setVisibility(View.GONE);
        if (integer != RoomOverlayManager.AREA_ID_PAINT)
            toolsSubLayout.setVisibility(View.GONE);
    }


    /**
     * Non-creators leave at once. The creator chooses between leaving and deleting the room, which
     * also returns result code 10000 to the caller.
     */
    private void showOwnerExitDialog() {
        if (!isCreate) {
            finish();
            return;
        }
        OwnerExitDialog dialog = new OwnerExitDialog();
        dialog.setListener(new OwnerExitDialog.Listener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                rtcClientComponent.delectRoom(channelName);
                // Set before finish() so the caller receives it.
                setResult(10000);
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "OwnerExitDialog");
        // Marks a dialog as shown, which through checkWhiteBoard closes both toolbar panels. The
        // settings and invitation dialogs reuse this id.
        roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_OWNER_EXIT_DIALOG, true);

    }

    /**
     * Kept as a field so device-state callbacks can refresh it while it is showing.
     */
    UserOwnerDialog userOwnerDialog;

    private void showUserVideoDialog(VideoUserBO videoUserBO) {
        userOwnerDialog = new UserOwnerDialog();
        userOwnerDialog.setVideoState(videoUserBO.isOpenVideo(), videoUserBO.isOpenAudio(), videoUserBO.getUuid() + "");
        userOwnerDialog.setListener(new UserOwnerDialog.Listener() {

            @Override
            public void switchVideoChange(boolean enable) {
                // Sends the requested video state with the user's current audio state, then
                // refreshes the tile through the uid lookup.
                rtcClientComponent.sendRemoteVideo(videoUserBO.getUuid(), enable, videoUserBO.isOpenAudio());
                videoUserBO.setOpenVideo(false);
                VideoConfigChange videoConfigChange = new VideoConfigChange();
                videoConfigChange.setUid(videoUserBO.getUuid());
                videoConfigChange.setAudio(videoUserBO.isOpenAudio());
                videoConfigChange.setVideo(enable);
                updateItem(videoConfigChange);
            }

            @Override
            public void switchAudioChange(boolean enable) {
                // Same flow as the video switch, but it sends the current video state with the
                // requested audio state.
                rtcClientComponent.sendRemoteAudio(videoUserBO.getUuid(), videoUserBO.isOpenVideo(), enable);
                videoUserBO.setOpenAudio(false);
                VideoConfigChange videoConfigChange = new VideoConfigChange();
                videoConfigChange.setUid(videoUserBO.getUuid());
                videoConfigChange.setAudio(enable);
                videoConfigChange.setVideo(videoUserBO.isOpenVideo());
                updateItem(videoConfigChange);
            }

            @Override
            public void onRightButtonClick() {

            }
        });
        userOwnerDialog.show(getSupportFragmentManager(), "UserVideoDialog");
    }

    /**
     * Kept as a field so local device-state events can refresh it while it is showing.
     */
    SettingsDialog dialog;

    private void showSettingsVideoDialog() {
        dialog = new SettingsDialog(rtcComponent.getRoomCinfig());
        dialog.setListener(new SettingsDialog.Listener() {
            @Override
            public void videoChange(boolean enable) {
                // The local user's entry is looked up by the parsed local id and used without a
                // null check, so the local tile must exist.
                VideoUserBO bo = getItemConfig(Integer.valueOf(localUUid));
                VideoConfigChange videoConfigChange = new VideoConfigChange();
                videoConfigChange.setUid(bo.getUuid());
                videoConfigChange.setAudio(bo.isOpenAudio());
                videoConfigChange.setVideo(enable);
                updateItem(videoConfigChange);
                rtcClientComponent.sendRemoteVideo(Integer.valueOf(localUUid), enable, bo.isOpenAudio());
                rtcComponent.enableVideo(enable);
            }

            @Override
            public void audioChange(boolean enable) {
                VideoUserBO bo = getItemConfig(Integer.valueOf(localUUid));
                rtcComponent.enableAudio(enable);
                rtcClientComponent.sendRemoteAudio(Integer.valueOf(localUUid), bo.isOpenVideo(), enable);
                VideoConfigChange videoConfigChange = new VideoConfigChange();
                videoConfigChange.setUid(bo.getUuid());
                videoConfigChange.setAudio(enable);
                videoConfigChange.setVideo(bo.isOpenVideo());
                updateItem(videoConfigChange);
            }
        });
        dialog.show(getSupportFragmentManager(), "OwnerExitDialog");
        roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_OWNER_EXIT_DIALOG, true);

    }

    /**
     * Looking the target class up by name lets this code compile without it. When the class is
     * absent at run time the exception is only printed and no screen opens.
     */
    private void toInvitation() {
        Intent intent = null;
        try {
            intent = new Intent(this, Class.forName("com.obverel.welike.users.SelectUserActivity"));
            startActivityForResult(intent, REQUEST_SELECT_CODE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showInvitationWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_room_invitation_window, null, false);
        // 220 dp wide. Touching outside dismisses it, and each option dismisses it before acting.
        PopupWindow window = new PopupWindow(view, DPUtils.dip2px(this, 220), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        TextView toAppInvitation = view.findViewById(R.id.tv_toAppInvitation);
        TextView WebInvitation = view.findViewById(R.id.tv_WebInvitation);
        toAppInvitation.setOnClickListener(v -> {
            window.dismiss();
            toInvitation();
        });
        WebInvitation.setOnClickListener(v -> {
            window.dismiss();
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The web option copies a join link built from a fixed prefix plus roomId to the
            // clipboard.
            ClipData clip = ClipData.newPlainText("simple text", "https://room.example/join/" + roomId);
            cmb.setPrimaryClip(clip);
            Toast.makeText(this, "邀请链接已复制,快去邀请吧！", Toast.LENGTH_LONG).show();
        });
        // Centred on the decor view and shifted left by 220 pixels, since these offsets are raw
        // pixels, not dp.
        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, -220, 0);

    }

    private void showCloudWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_room_cloud_storage, null, false);
        RecyclerView cloudStorageList = view.findViewById(R.id.cloudStorageList);
        ImageView ivUpload = view.findViewById(R.id.iv_upload);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cloudStorageList.setLayoutManager(linearLayoutManager);
        PopupWindow pw = new PopupWindow(view, DPUtils.dip2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        // The adapter field is replaced on every open. refreshCloudData updates the most recent
        // list and assumes this window has been opened at least once.
        cloudStorageAdapter = new CloudStorageAdapter();
        cloudStorageList.setAdapter(cloudStorageAdapter);

        rtcClientComponent.getCloudStorage().doOnNext(list -> {
            cloudStorageAdapter.updateList(list);
        }).subscribe(new EmRxjava<>());
        cloudStorageAdapter.setCloudStorageClick((CloudStorageFile cloudStorageFile) -> {
            pw.dismiss();
            whiteBoardComponent.insertCourseware(cloudStorageFile);
        });
        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                // The upload dialog opens 300 ms after the popup is dismissed, posted through a
                // view's handler.
                applianceRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uloadFile();
                    }
                }, 300);
            }
        });
        pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, -100, 0);

    }


    /**
     * Reloads the file list into the adapter created by showCloudWindow. Uploads start from that
     * window, so the adapter already exists when uploadVideo calls this.
     */
    private void refreshCloudData() {
        rtcClientComponent.getCloudStorage().doOnNext(list -> {
            cloudStorageAdapter.updateList(list);
        }).subscribe(new EmRxjava<>());
    }

    private void showVideoWindows() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_video_input, null, false);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        Button bt_confirm = view.findViewById(R.id.bt_confm);
        EditText editText = view.findViewById(R.id.ed_input_url);
        TextView tvSelect = view.findViewById(R.id.tv_select_local);
        TextView tvhelp = view.findViewById(R.id.tv_playhelp);
        PopupWindow pw = new PopupWindow(view, DPUtils.dip2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        // A focusable popup is needed for the EditText inside it to receive keyboard input.
        pw.setFocusable(true);
        bt_cancel.setOnClickListener(v -> pw.dismiss());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pw.setFocusable(true);
                }
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = editText.getText().toString();
                // Rejects empty text and any text without "http" anywhere in it.
                if (TextUtils.isEmpty(url) || !url.contains("http")) {
                    Toast.makeText(WhiteBoardRoomActivity.this, "无效地址", Toast.LENGTH_LONG).show();
                    return;
                }
                String[] split = url.split("\\.");
                String videoType = split[split.length - 1];
                whiteBoardComponent.createMediaPlayerApp(url, videoType);
                pw.dismiss();
            }
        });
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocalVideo();
                pw.dismiss();
            }

        });
        // The local-video option is hidden, though its listener stays wired.
        tvSelect.setVisibility(View.GONE);
        tvhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The help page is opened by runtime class lookup with its address from a
                    // string resource; if the class is missing, the error is only printed.
                    Intent intent = new Intent(WhiteBoardRoomActivity.this, Class.forName("com.obverel.welike.baseui.BrowseActivity"));
                    intent.putExtra("URL", getString(R.string.video_helpurl));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, -120, 0);

    }

    /**
     * Opens the gallery for one video with no camera entry and passes the chosen item's path to
     * setUrl.
     */
    private void selectLocalVideo() {
        PictureSelector.create(WhiteBoardRoomActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .isCamera(false)
                .loadImageEngine(new ImageEngineUtil())
                .isAndroidQTransform(true)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Single selection mode, so the first item is the one picked.
                        setUrl(result.get(0).getPath());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void setUrl(String path) {
    }

    private void uloadFile() {
        UploadFileDialog uploadFileDialog = new UploadFileDialog(this);
        // Each choice waits 300 ms before opening its picker. Video, audio and image map to kinds
        // 1, 2 and 3; any other file goes through the system content picker with code 10086 and is
        // uploaded as kind 4 in onActivityResult.
        uploadFileDialog.setListener(new UploadFileDialog.Listener() {
            @Override
            public void uploadVideo() {
                ll_video_user.postDelayed(() -> selectVideo(1), 300);
            }

            @Override
            public void uploadAudio() {
                ll_video_user.postDelayed(() -> selectVideo(2), 300);
            }

            @Override
            public void uploadImage() {
                ll_video_user.postDelayed(() -> selectVideo(3), 300);
            }

            @Override
            public void uploadFile() {
                ll_video_user.postDelayed(() -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");//任意类型，任意后缀
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 10086);
                }, 300);

            }
        });
        uploadFileDialog.show();
    }

    private void selectVideo(int type) {
        // Kind 1 opens videos, kind 2 audio, and any other kind images. One item can be chosen and
        // the camera entry is offered.
        PictureSelector.create(this)
                .openGallery(type == 1 ? PictureMimeType.ofVideo() : type == 2 ? PictureMimeType.ofAudio() : PictureMimeType.ofImage())
                .previewVideo(true)
                .isCamera(true)
                .loadImageEngine(new ImageEngineUtil())
                .isAndroidQTransform(true)
                .selectionMode(PictureConfig.SINGLE)
                .maxVideoSelectNum(1)
                .queryMaxFileSize(500)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // The real file path and the same kind number are forwarded to the upload.
                        uploadVideo(result.get(0).getRealPath(), type);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * Uploads through the shared RTC client, tagged with the kind number. No scheduler is set, so
     * the toast and the refresh run on whatever thread the upload emits from, once per emission.
     */
    public void uploadVideo(String path, int i) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            RtcApiImpl.getDefault().getRtcRtmClient().uploadFile(path, i, emitter);
        }).doOnNext((f) -> {
            ToastUtils.s(this, "Uploaded successfully!");
        }).doOnNext((v) -> {
            refreshCloudData();
        }).subscribe(new EmRxjava<>());

    }

    LocalBroadcastManager broadcastManager;

    private void registerReceiver() {
        // broadcastManager is assigned only here, so onDestroy treats a non-null value as proof
        // that the components were built.
        broadcastManager = LocalBroadcastManager.getInstance(WhiteBoardRoomActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("chat_message");
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    /**
     * Turns the "message" extra from JSON into a chat message. Gson returns null for null input,
     * and that case is skipped. The sender's icon is then fetched and cached on IO, and the
     * message is added with that icon on the main thread.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("chat_message")) {
                String json = intent.getStringExtra("message");
                RoomChatMessageBO bo = new Gson().fromJson(json, RoomChatMessageBO.class);
                if (bo != null) {
                    Observable.create((ObservableOnSubscribe<String>) emitter -> {
                        rtcClientComponent.getUserIcon(bo.getFromUserId(), emitter);
                    }).doOnNext(s -> {
                        rtcClientComponent.saveUserIconUrl(bo.getFromUserId(), s);
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(s -> bo.setFromUserImage(s))
                            .doOnNext(s -> messageFragment.addSingleItem(bo))
                            .subscribe(new EmRxjava<>());

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cleanup runs only when the permission path completed. Listeners are detached before
        // their components are destroyed, and the receiver is unregistered before the views and
        // components are released.
        if (broadcastManager != null) {
            rtcClientComponent.setrTcClientInterface(null);
            broadcastManager.unregisterReceiver(mRefreshReceiver);
            whiteboardView.destroy();
            rtcComponent.onDestroy();
            rtcComponent.setRtcInterface(null);
            rtcClientComponent.onDestroy();
            whiteBoardComponent.disconnect();
        }
        super.onDestroy();
    }

    /**
     * On confirmation the invitations go out; the dialog also takes the overlay's dialog slot,
     * which closes the toolbar panels.
     */
    private void invitaionComp(String userIds) {
        InvitationCompDialog invitationDialog = new InvitationCompDialog();
        invitationDialog.setListener(() -> {
            checkUserId(userIds);
        });
        invitationDialog.show(getSupportFragmentManager(), "InvitationCompDialog");
        roomOverlayManager.setShown(RoomOverlayManager.AREA_ID_OWNER_EXIT_DIALOG, true);
    }

    /**
     * Builds the invitation text from the channel, the "room_name" extra and owner_name. A
     * comma-separated list is split into peers, so "12,34" yields ["12","34"]; split drops
     * trailing empties, so "12,34," yields the same two. A single id is wrapped as it is. The
     * toast is shown whatever the send outcome.
     */
    private void checkUserId(String userIds) {

        String content = rtcClientComponent.toInvitation(channelName, getIntent().getStringExtra("room_name"), owner_name);
        if (userIds.contains(",")) {
            String[] split = userIds.split(",");
            List<String> peers = new ArrayList<>();
            for (String s : split) {
                peers.add(s);
            }
            rtcClientComponent.sendInvitation(content, peers);
        } else {

            rtcClientComponent.sendInvitation(content, Arrays.asList(userIds));
        }
        Toast.makeText(this, "已发送邀请", Toast.LENGTH_LONG).show();
    }


    private void checkeVideoPlay(VideoPlayValue v) {
        switch (v.videoPlayType) {
            case PLAY:
                video_view.setVideoPath(v.url);
                video_view.setMediaController(new MyController(this));
                break;
            default:
                break;
        }
    }

    private class MyController extends MediaController {
        public MyController(Context context) {
            super(context);
        }
    }

    /**
     * Dispatches on the request code and ignores a null data Intent. Code 10086 resolves the
     * picked URI to a file path and uploads it as kind 4.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CODE && data != null) {
            invitaionComp(data.getStringExtra("userIds"));
        } else if (requestCode == 10086 && data != null) {
            //上传其他文件
            String filePathFromURI = FileUtils.getFilePathFromURI(this, data.getData());
            uploadVideo(filePathFromURI, 4);
        }
    }
}
