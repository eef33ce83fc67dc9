/*
 * Runs a one-to-one chat screen: it loads the stored history with one peer into a list and lets
 * the user send text, images, videos, voice clips, gifts and room invitations. Each outgoing item
 * is shown in the list and saved locally, then sent to the peer through the app's RTM client.
 * Image, video and voice files are uploaded first, through QiNiuManager when the loaded chat state
 * names the "qiniu" media channel and through the RTM SDK otherwise. Incoming messages arrive as
 * local broadcasts and are added to the same list. The screen keeps its own copy of the coin
 * balance and a count of delivered sends, updating both per send and handing them to the user
 * cache and the charging API in onDestroy.
 */
package com.obverel.welike.chats.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.solvonix.third.party.WhiteBoardRoomActivity;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GiftGridAdapter;
import com.obverel.welike.api.GiftData;
import com.obverel.welike.api.PushData;
import com.obverel.welike.api.RoomData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.StorageClient;
import com.obverel.welike.baseui.ImageZoomActivity;
import com.obverel.welike.chats.adapter.MessageAdapter;
import com.obverel.welike.chats.common.FileUploadProGressListener;
import com.obverel.welike.chats.model.ChatState;
import com.obverel.welike.chats.model.Contact;
import com.obverel.welike.chats.utils.ApiUtils;
import com.obverel.welike.chats.utils.ImageUtil;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.db.ChatMessageBuild;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.dialog.BalanceWarnDialog;
import com.obverel.welike.dialog.InputWarnDialog;
import com.obverel.welike.dialog.ProgressDialog;
import com.obverel.welike.dialog.RecorderDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.me.RechargeActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.clubs.RoomJoin;
import com.obverel.welike.model.sys.Gift;
import com.obverel.welike.rooms.SingleRoomDialog;
import com.solvonix.third.party.bo.MettingBOInvitationBO;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.users.MarkSetActivity;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.GiftToast;
import com.solvonix.third.party.utils.ImageEngineUtil;
import com.obverel.welike.utils.QiNiuManager;
import com.obverel.welike.utils.StringUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import io.agora.rtm.SendMessageOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity also serves as the message adapter's tap callback, the gift grid's pick callback
 * and the upload progress listener registered with the engine event listener.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener, MessageAdapter.QueryInterface, GiftGridAdapter.QueryInterface, FileUploadProGressListener {
    private final String TAG = MessageActivity.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvBack;
    private ImageView ivMenu;

    private EditText etMessage;
    private ImageView ivPlus;
    private LinearLayout plusLayout;
    private ImageView ivPickImage;
    private ImageView ivPickVideo;
    private ImageView ivVoice;
    private Button btnVoice;
    private ImageView ivPickGift;
    private ImageView ivPickRoom;

    /**
     * Each flag mirrors a view state: recordVisible is true while the hold-to-talk button replaces
     * the text field, and plusVisible is true while the attachment panel shows. showRecord and
     * showPlus flip each flag together with its views.
     */
    private boolean recordVisible = false;
    private boolean plusVisible = false;

    private int pageSize = 20;
    private int currentPage = 1;
    private int totalPage = 1;
    private int totalItem = 0;

    private boolean mIsPeerToPeerMode = true;
    String mMeId = "";
    /**
     * Peer user id. It serves as the RTM destination, the database key for history and the
     * conversation row, and the extra passed to other screens. Gift, charging and remind calls
     * also parse it with Long.parseLong, so those paths need a numeric id.
     */
    String mPeerId = "";
    String mPeerName = "";
    String mPeerPhoto = "";
    /**
     * Chat permission for this peer. -1 means blocked. 0 means each send needs coins (coinMax
     * above 0). Any other value passes getChatLimit without a balance check. It comes from the
     * Contact extra and otherwise stays 1. onActivityResult sets it to -1 when a block is
     * reported.
     */
    private int mChatLimit = 1;
    private Contact uTarget = null;
    public UserAuth uMe = null;
    /**
     * Screen-local coin balance, seeded from the cached sync goldnum. Delivered sends subtract 1
     * and gifts subtract their price, and onDestroy writes the result back into the cached
     * UserSync.
     */
    private int coinMax = 0;
    private UserSync uSync = null;

    /**
     * Number of messages counted as delivered while this screen lives. onDestroy reports it to the
     * talk charging API when it is above zero.
     */
    private int sendNum = 0;
    /**
     * 0 until the first offline push of this screen triggers chatRemind, then 1, so the remind
     * call runs at most once per screen.
     */
    private int pushNum = 0;

    private String giftUrl;

    LocalBroadcastManager broadcastManager;
    MessageAdapter mMessageAdapter;
    RecyclerView mRecyclerView;
    ProgressDialog progressDialog;


    /**
     * Handles "chat_message" local broadcasts, which carry a ChatMessage as JSON in the "message"
     * extra. A message that Gson parses to a non-null entity is appended and the list scrolls to
     * the end.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("chat_message")) {
                String chatMessageJson = intent.getStringExtra("message");
                Gson gson = new Gson();
                ChatMessage entity = gson.fromJson(chatMessageJson, ChatMessage.class);

                if (entity != null) {
                    // Posting through a new Handler defers the adapter change to a later pass of
                    // the current looper. The 300 ms delayed scroll gives the list time to lay out
                    // the new row before jumping to the last position.
                    new Handler().post(() -> {
                        mMessageAdapter.addSingleItem(entity);
                        mRecyclerView.postDelayed(() -> {
                            mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                        }, 300);
                    });
                }

            }
        }
    };

    /**
     * Registers the receiver for the "chat_message" action only. onDestroy unregisters it through
     * the same broadcastManager, so init must reach this call before the screen can be torn down.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("chat_message");
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        // Registers this screen under its class name for file-upload progress, which arrives in
        // progress(). onDestroy removes the same key.
        MyApplication.getInstance().getEngineEventListener().registerFileProgressEvent(getClass().getName(), this);

        getSupportActionBar().hide();

        // Created before init because the permission helpers it backs are reached from the click
        // listeners that init installs.
        rxPermissions = new RxPermissions(this);

        init();
    }

    private void init() {
        // Both caches must already hold data, since uSync.goldnum and uMe.getId() are read without
        // null checks.
        uMe = UserAuthCache.getInstance().getUserAuth();
        uSync = UserSyncCache.getInstance().getUserSync();
        coinMax = uSync.goldnum;

        mMeId = uMe.getId();

        Intent intent = getIntent();
        mIsPeerToPeerMode = intent.getBooleanExtra("chatMode", true);
        uTarget = (Contact) intent.getSerializableExtra("targetContact");
        String action = intent.getAction();

        // A deep link (ACTION_VIEW) supplies peerid, peername and peerphoto as query parameters. A
        // Contact extra, when present, wins because it is applied afterwards, and it alone sets
        // the chat limit.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                mPeerId = uri.getQueryParameter("peerid");
                mPeerName = uri.getQueryParameter("peername");
                mPeerPhoto = uri.getQueryParameter("peerphoto");
                System.out.println("peerId:" + mPeerId + ",peername:" + mPeerName);
            }
        }
        if (uTarget != null) {
            mPeerId = uTarget.id;
            mPeerName = uTarget.nickname;
            mPeerPhoto = uTarget.headphoto;
            mChatLimit = uTarget.chatLimit;
        }
        // Tells the engine event listener which peer is open and which activity shows it.
        // onDestroy clears the activity reference again.
        MyApplication.getInstance().getEngineEventListener().setCurrentPeerId(mPeerId);
        MyApplication.getInstance().getEngineEventListener().setActivityUI(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        tvTitle.setText(mPeerName);

        List<ChatMessage> emptyList = new ArrayList<>();
        // The adapter starts empty and initData fills it asynchronously from the database, so the
        // adapter must exist before initData runs.
        mMessageAdapter = new MessageAdapter(this, MyApplication.getInstance().rtmClient(), emptyList, uMe, mPeerId, mPeerPhoto);
        mMessageAdapter.setQueryInterface(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMessageAdapter);

        initData();

        // initChatState and initGiftData both load asynchronously. Until the chat state answers,
        // mChatState stays null, so media sends skip the mute check and take the RTM SDK upload
        // path.
        initChatState(mPeerId);
        lang = LocalManageUtil.getLang(MessageActivity.this);
        initGiftData(lang);

        etMessage = findViewById(R.id.etMessage);
        // These settings let a long message wrap onto several lines instead of scrolling sideways
        // in one line.
        etMessage.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        etMessage.setSingleLine(false);
        etMessage.setHorizontallyScrolling(false);
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action does anything. When getChatLimit refuses, the method
                // returns before clearing, so the typed text stays. An empty text only clears the
                // field. Every path returns false, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!getChatLimit()) {
                        return false;
                    }
                    String messageStr = etMessage.getText().toString();
                    if (!messageStr.equals("")) {
                        RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();
                        message.setText(messageStr);

                        long chatTime = System.currentTimeMillis();
                        // The row is built, shown and saved before the send starts, so it appears
                        // in the list and in history at once, whatever sendPeerMessage later does.
                        ChatMessage entity = new ChatMessageBuild().setMessageTyep("text")
                                .setFromUserId(mMeId)
                                .setAcceptUserId(mPeerId)
                                .setChatTime(chatTime).setChatContent(messageStr).setChatUserId(mPeerId).chatMessageBuilder();

                        mMessageAdapter.addSingleItem(entity);
                        mRecyclerView.postDelayed(() -> {
                            mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                        }, 300);
                        DBManager.getInstance().getDBUtil().save(entity);

                        // The ChatUser row is the conversation summary for this peer and owner. It
                        // holds the last time, a description of the last content from
                        // messageType2des, and the peer's name and photo.
                        ChatUser user = new ChatMessageBuild().setMessageTyep("text").setChatUserId(mPeerId).setChatTime(chatTime)
                                .setOwnId(uMe.getId()).setChatLastContent(RtmUtils.messageType2des("text", messageStr)).setChatUserIcon(mPeerPhoto)
                                .setChatUserName(mPeerName).chatUserBuilder();
                        DBManager.getInstance().getChatUserDBUtil().saveUser(user);

                        // sendPeerMessage runs its own block, balance and word checks. It counts
                        // the send and lowers the balance only once the peer delivery succeeds.
                        sendPeerMessage(message, "text");
                        //刷新标签
                        MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true);
                    }
                    etMessage.setText("");
                }
                return false;
            }
        });

        ivPlus = (ImageView) findViewById(R.id.ivPlus);
        plusLayout = (LinearLayout) findViewById(R.id.plusLayout);
        ivPickImage = (ImageView) findViewById(R.id.ivPickImage);
        ivPickVideo = (ImageView) findViewById(R.id.ivPickVideo);
        ivPickGift = (ImageView) findViewById(R.id.ivPickGift);
        ivPickRoom = (ImageView) findViewById(R.id.ivPickRoom);

        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlus();
            }
        });
        // The image picker repeats getChatLimit's two checks inline. It then opens images only, in
        // single selection without camera, and passes a size cap of 5 to the picker.
        ivPickImage.setOnClickListener(view -> {
            if (!requestPermission_READ()) {
                return;
            }
            if (mChatLimit == -1) {
                AppUtil.showToast(this, R.string.chat_block);
                return;
            }
            if (mChatLimit == 0 && coinMax <= 0) {
                AppUtil.showToast(this, R.string.chat_balance);
                return;
            }

            PictureSelector.create(MessageActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(false)
                    .loadImageEngine(new ImageEngineUtil())
                    .isAndroidQTransform(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .queryMaxFileSize(5)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // An empty result list ends the flow without sending anything.
                            if(result.isEmpty()){
                                return;
                            }

                            String actualPath = result.get(0).getRealPath();
                            // The mute rule applies only when a chat state has loaded with a
                            // non-empty peerPlat. A selfTalk of 0 or -1 then stops the send with
                            // the mute toast.
                            if (mChatState != null && !mChatState.peerPlat.equals("")) {
                                if (mChatState.selfTalk == 0 || mChatState.selfTalk == -1) {
                                    AppUtil.showToast(MessageActivity.this, R.string.chat_mute);
                                    return;
                                }
                            }
                            // With a loaded chat state whose mediaChannel is "qiniu", the file
                            // goes through uploadQiniu with no duration. In every other case,
                            // including a chat state that has not loaded yet, ImageUtil uploads it
                            // through the RTM client.
                            if (mChatState != null && !mChatState.peerPlat.equals("") && mChatState.mediaChannel.equals("qiniu")) {
                                uploadQiniu("image", actualPath, "");
                            } else {
                                System.out.println("SDK SEND：" + actualPath);
                                ImageUtil.uploadImage(MessageActivity.this, MyApplication.getInstance().rtmClient(), actualPath, new ResultCallback<RtmImageMessage>() {
                                    @Override
                                    public void onSuccess(RtmImageMessage rtmImageMessage) {
                                        // The success work touches the adapter, the RecyclerView
                                        // and dialogs, so it is moved onto the UI thread.
                                        MessageActivity.this.runOnUiThread(() -> {
                                            long chatTime = System.currentTimeMillis();
                                            // The stored row keeps the local file path as
                                            // cachePath, which doImageZoom later opens. It also
                                            // keeps the uploaded media id and size taken from the
                                            // RTM image message.
                                            ChatMessage entity = new ChatMessageBuild().setMessageTyep("image").setFromUserId(mMeId).
                                                    setAcceptUserId(mPeerId)
                                                    .setChatTime(chatTime).setCachePath(actualPath)
                                                    .setChatContent(rtmImageMessage.getText())
                                                    .setMediaId(rtmImageMessage.getMediaId())
                                                    .setMediaSize(rtmImageMessage.getSize()).setChatUserId(mPeerId).chatMessageBuilder();

                                            ChatUser user = new ChatMessageBuild().setMessageTyep("image").setChatUserId(mPeerId).setChatTime(chatTime)
                                                    .setOwnId(uMe.getId()).setChatLastContent(RtmUtils.messageType2des("image", rtmImageMessage.getText())).setChatUserIcon(mPeerPhoto)
                                                    .setChatUserName(mPeerName).chatUserBuilder();

                                            mMessageAdapter.addSingleItem(entity);
                                            mRecyclerView.postDelayed(() -> {
                                                mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                                            }, 300);
                                            DBManager.getInstance().getDBUtil().save(entity);
                                            DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                                            sendPeerMessage(rtmImageMessage, "image");
                                            //刷新标签
                                            MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true);
                                        });
                                    }

                                    @Override
                                    public void onFailure(ErrorInfo errorInfo) {
                                        // An upload failure only shows a toast. No row is added or
                                        // saved for it.
                                        showToast(getString(R.string.send_msg_failed));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        });
        ivPickVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requestPermission_READ()) {
                    return;
                }
                if (getChatLimit()) {
                    // The video picker allows camera capture and preview, selects one video, and
                    // passes a size cap of 10 to the picker.
                    PictureSelector.create(MessageActivity.this)
                            .openGallery(PictureMimeType.ofVideo())
                            .previewVideo(true)
                            .isCamera(true)
                            .loadImageEngine(new ImageEngineUtil())
                            .isAndroidQTransform(true)
                            .selectionMode(PictureConfig.SINGLE)
                            .maxVideoSelectNum(1)
                            .queryMaxFileSize(10)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    String localPath = result.get(0).getRealPath();
                                    if (mChatState != null && !mChatState.peerPlat.equals("")) {
                                        if (mChatState.selfTalk == 0 || mChatState.selfTalk == -1) {
                                            AppUtil.showToast(MessageActivity.this, R.string.chat_mute);
                                            return;
                                        }
                                    }
                                    // Uses the same mute check and routing as images. uploadQiniu
                                    // gets an empty duration here.
                                    if (mChatState != null && !mChatState.peerPlat.equals("") && mChatState.mediaChannel.equals("qiniu")) {
                                        uploadQiniu("video", localPath, "");
                                    } else {
                                        // Builds a file message from the local path on an io
                                        // thread, tagged with the own user id and the peer id,
                                        // then continues on the main thread.
                                        Observable<RtmFileMessage> fileMessageObservable =
                                                Observable.just(localPath)
                                                        .map(file -> RtmUtils.localFile2Message("video", MyApplication.getInstance().getUserId_2(), mPeerId, file))
                                                        .map(fileMessage -> {
                                                            // Keeps the local path on the message; doVideoPlay
                                                            // later passes cachePath to PlayVideoActivity.
                                                            fileMessage.cachePath = result.get(0).getRealPath();
                                                            return fileMessage;
                                                        })
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .flatMap(il -> Observable.create((ObservableOnSubscribe<RtmFileMessage>) e -> {
                                                            // Hands the emitter to uploadFile, which feeds the
                                                            // next step, and stores the returned request id on
                                                            // the message before saving it. The row is added
                                                            // after 200 ms and the scroll runs at 300 ms, so the
                                                            // scroll targets the newly added last row.
                                                            long requestId = RtmUtils.uploadFile(MyApplication.getInstance().rtmClient(), result.get(0).getRealPath(), e);
                                                            il.requestId = requestId;
                                                            DBManager.getInstance().getDBUtil().save(il);
                                                            mRecyclerView.postDelayed(() -> {
                                                                mMessageAdapter.addSingleItem(il);

                                                            }, 200);
                                                            mRecyclerView.postDelayed(() -> {
                                                                mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                                                            }, 300);
                                                        }))
                                                        .flatMap(irft -> Observable.create((ObservableOnSubscribe<RtmFileMessage>) e -> RtmUtils.sendFileMessage(MyApplication.getInstance().rtmClient(), irft, mPeerId, e, new File(result.get(0).getRealPath()).getName())))
                                                        .doOnNext(rftm -> {
                                                            // Runs once the peer send has emitted. The summary
                                                            // row takes the server-received timestamp. This file
                                                            // path never goes through sendPeerMessage, so the
                                                            // delivered send is counted and charged against
                                                            // coinMax here.
                                                            ChatUser user = new ChatMessageBuild().setMessageTyep("video").setChatUserId(mPeerId).setChatTime(rftm.getServerReceivedTs())
                                                                    .setOwnId(uMe.getId()).setChatLastContent(RtmUtils.messageType2des("video", rftm.getText())).setChatUserIcon(mPeerPhoto)
                                                                    .setChatUserName(mPeerName).chatUserBuilder();
                                                            DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                                                            sendNum++;
                                                            coinMax = coinMax - 1;
                                                        })
                                                        .doOnNext(rftm -> MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true));

                                        // Subscribes the chain and reports success or the error
                                        // message as a toast. EmptyObserver consumes the items.
                                        fileMessageObservable.subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .doOnNext(rftm -> showToast(getString(R.string.text_send_sucess)))
                                                .doOnError(rftm -> showToast(rftm.getMessage()))
                                                .subscribe(new EmptyObserver());
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }
        });

        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        btnVoice = (Button) findViewById(R.id.btnVoice);
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecord();
            }
        });
        ivPickGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new gift popup on every tap.
                initPopWindow();
            }
        });

        ivPickRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRoomShow();
            }
        });

        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice needs read, write and record permissions. The check behaves like
                // requestPermission_READ when a system prompt is still pending.
                if (!requestPermission_RECORD()) {
                    return;
                }
                if (getChatLimit()) {
                    RecorderDialog recorderDialog = new RecorderDialog(MessageActivity.this);
                    // The dialog receives the current chat state and passes a chatState back with
                    // the recorded path and time. The mute and routing checks below use that
                    // passed-back value, not the field.
                    recorderDialog.setChatState(mChatState);
                    recorderDialog.setAudioRecordLis((path, time, chatState) -> {
                        System.out.println("RecorderDialog time:" + time);
                        if (chatState != null && !chatState.peerPlat.equals("")) {
                            if (chatState.selfTalk == 0 || chatState.selfTalk == -1) {
                                AppUtil.showToast(MessageActivity.this, R.string.chat_mute);
                                return;
                            }
                        }
                        if (chatState != null && !chatState.peerPlat.equals("") && chatState.mediaChannel.equals("qiniu")) {
                            // The duration is passed as text, and uploadQiniu parses it onto the
                            // stored row for voice messages.
                            uploadQiniu("voice", path, "" + time);
                        } else {
                            Observable<RtmFileMessage> fileMessageObservable = Observable.just(path).map(file -> RtmUtils.localFile2Message("voice", MyApplication.getInstance().getUserId_2(), mPeerId, file))
                                    .subscribeOn((Schedulers.io()))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map(fileMessage -> {
                                        // On the RTM path the recorded time is cast to int and
                                        // stored as the message's duration before upload.
                                        fileMessage.mediaDuration = (int) time;
                                        return fileMessage;
                                    })
                                    .flatMap(il -> Observable.create((ObservableOnSubscribe<RtmFileMessage>) e -> {
                                        il.requestId = RtmUtils.uploadFile(MyApplication.getInstance().rtmClient(), path, e);
                                        DBManager.getInstance().getDBUtil().save(il);
                                        mRecyclerView.postDelayed(() -> mMessageAdapter.addSingleItem(il), 200);
                                        mRecyclerView.postDelayed(() -> {
                                            mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                                        }, 300);

                                    }))
                                    .flatMap(irft -> Observable.create((ObservableOnSubscribe<RtmFileMessage>) e -> RtmUtils.sendFileMessage(MyApplication.getInstance().rtmClient(), irft, mPeerId, e, new File(path).getName())))
                                    .doOnNext(rftm -> {
                                        ChatUser user = new ChatMessageBuild().setMessageTyep("voice").setChatUserId(mPeerId).setChatTime(rftm.getServerReceivedTs())
                                                .setOwnId(uMe.getId()).setChatLastContent(RtmUtils.messageType2des("voice", rftm.getText())).setChatUserIcon(mPeerPhoto)
                                                .setChatUserName(mPeerName).chatUserBuilder();
                                        DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                                        sendNum++;
                                        coinMax = coinMax - 1;
                                    })
                                    .doOnNext(rftm -> MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true));
                            fileMessageObservable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(rftm -> showToast(getString(R.string.text_send_sucess)))
                                    .doOnError(rftm -> showToast(rftm.getMessage()))
                                    .subscribe(new EmptyObserver());
                        }
                    });
                    recorderDialog.show();
                }
            }
        });

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(v -> finish());

        ivMenu.setOnClickListener(v -> {
            Intent intent1 = new Intent(MessageActivity.this, MarkSetActivity.class);
            intent1.putExtra("USER_ID", mPeerId);
            intent1.putExtra("User_NickName", mPeerName);
            intent1.putExtra("User_Headphoto", mPeerPhoto);
            // Opens the peer settings screen with request code 6401. onActivityResult reads the
            // block flag it returns.
            startActivityForResult(intent1, 6401);
        });

        registerReceiver();
    }

    /**
     * Returns whether sending is allowed and shows the reason toast when it is not. Examples:
     * mChatLimit 0 with coinMax 0 shows the balance toast and returns false. mChatLimit 0 with
     * coinMax 3 returns true. mChatLimit 1 with coinMax 0 also returns true, since only limit 0
     * checks the balance.
     */
    public boolean getChatLimit() {
        boolean flag = false;
        if (mChatLimit == -1) {
            AppUtil.showToast(MessageActivity.this, R.string.chat_block);
        } else if (mChatLimit == 0 && coinMax <= 0) {
            AppUtil.showToast(MessageActivity.this, R.string.chat_balance);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Reads all stored messages for the peer on an io thread. On the main thread it appends them
     * to the adapter and scrolls to the last row after 300 ms.
     */
    public void initData() {
        DBManager.getInstance().getDBUtil().getUserAllMessage(mPeerId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(list -> mMessageAdapter.addItems(list))
                .doOnNext(list -> mRecyclerView.postDelayed(() -> {
                    mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                }, 300))
                .subscribe(new EmptyObserver());
    }

    /**
     * Swaps the text field for the hold-to-talk button and back, changing the icon to match the
     * mode that a tap would switch to.
     */
    public void showRecord() {
        if (!recordVisible) {
            recordVisible = true;
            btnVoice.setVisibility(View.VISIBLE);
            etMessage.setVisibility(View.GONE);
            ivVoice.setImageResource(R.mipmap.keyboard);
        } else {
            recordVisible = false;
            btnVoice.setVisibility(View.GONE);
            etMessage.setVisibility(View.VISIBLE);
            ivVoice.setImageResource(R.mipmap.chat_speak);
        }
    }

    public void showPlus() {
        if (!plusVisible) {
            plusVisible = true;
            plusLayout.setVisibility(View.VISIBLE);
        } else {
            plusVisible = false;
            plusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registrations from onCreate and init, so the engine listener stops calling
        // into this finished screen.
        MyApplication.getInstance().getEngineEventListener().setActivityUI(null);
        MyApplication.getInstance().getEngineEventListener().removeFileprogressEvent(getClass().getName());

        broadcastManager.unregisterReceiver(mRefreshReceiver);

        // Stops any media the adapter is playing.
        mMessageAdapter.stopPlay();
        // Writes the screen-local balance back into the cached sync object. Later screens that
        // read UserSyncCache then see the coins spent here.
        uSync.goldnum = coinMax;
        UserSyncCache.getInstance().setUserSync(uSync);
        // Reports the delivered sends for this peer in one charging call. The peer id must parse
        // as a long.
        if (sendNum > 0) {
            ontalkCharging(Long.parseLong(mPeerId), sendNum);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The block flag is read only when the returned result code itself equals 6401 and data is
        // present. ISBLOCK true sets the limit to -1, after which getChatLimit and sendPeerMessage
        // refuse sends.
        if (resultCode == 6401) {
            if (data != null) {
                boolean isBlock = data.getBooleanExtra("ISBLOCK", false);
                if (isBlock) {
                    mChatLimit = -1;
                }
            }
        }
    }

    /**
     * Sends the number of charged messages for the peer. On success it asks UserData to refresh
     * the user's sync data. On failure or an exception it shows the returned text as a toast.
     */
    public void ontalkCharging(long userId, int num) {
        UserData.talkCharging(userId, num, new UserData.TalkCallBack() {
            @Override
            public void onSuccess(String str) {
                System.out.println("ontalkCharging：" + str);
                UserData.getMySync();
            }

            @Override
            public void onFail(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }

            @Override
            public void onThrowable(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }
        });
    }

    /**
     * Null until initChatState answers. The image, video and voice senders and RecorderDialog read
     * it for the mute and media-channel checks.
     */
    public ChatState mChatState = null;

    /**
     * Fetches the chat state for the given user asynchronously and stores it on success. Failures
     * only show a toast and leave mChatState null.
     */
    public void initChatState(String userId) {
        RtmUtils.getChatState(userId, new RtmUtils.ChatStateCallBack() {
            @Override
            public void onSuccess(ChatState chatState) {
                mChatState = chatState;
            }

            @Override
            public void onFail(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }

            @Override
            public void onThrowable(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }
        });
    }

    /**
     * Replaced when the async gift list arrives. A popup opened earlier keeps the list it was
     * built with.
     */
    private List<Gift> mGiftList = new ArrayList<>();
    private String lang;

    private void initGiftData(String lang) {
        GiftData.getGiftList(lang, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(List<Gift> gifts, int total) {
                mGiftList = gifts;
            }

            @Override
            public void onFail(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }

            @Override
            public void onThrowable(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }
        });
    }

    private TextView tvRecharge;
    private TextView tvBalance;
    private RecyclerView giftRv;

    private PopupWindow mPopGift;
    private GiftGridAdapter giftAdapter;

    /**
     * Inflates the gift picker. The balance label reads goldnum from the cache, not coinMax, so it
     * can differ from the screen-local balance until onDestroy writes it back.
     */
    private void initPopWindow() {
        View view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.pop_select_gift, null, false);
        giftRv = view.findViewById(R.id.recyclerView);
        tvRecharge = view.findViewById(R.id.tvRecharge);
        tvBalance = view.findViewById(R.id.tvBalance);
        int coin = UserSyncCache.getInstance().getUserSync().goldnum;
        tvBalance.setText(coin + "");
        // Shows the gifts in a four-column grid. Picks come back through doSend.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        giftRv.setLayoutManager(mLayoutManager);
        giftAdapter = new GiftGridAdapter(this, mGiftList);
        giftAdapter.setQueryInterface(this);
        giftRv.setAdapter(giftAdapter);
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });

        // The final true makes the popup focusable. The dismiss listener restores full window
        // alpha after the call below dims the window to 0.5.
        mPopGift = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopGift.setOutsideTouchable(false);
        mPopGift.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        mPopGift.showAtLocation(ivPickGift, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * Opens the room dialog with a default name built from rooms_private_format and both
     * nicknames. A chosen room is joined with isFristCreate true, so joinRoom may send an
     * invitation.
     */
    private void initRoomShow() {
        SingleRoomDialog inputDialog = new SingleRoomDialog(MessageActivity.this, mPeerId, mMeId);
        inputDialog.setOnInputCompleteListener(room -> {
            if (room != null) {
                joinRoom(room.room_id, room.room_name, mPeerId, true, false);
            }
        });
        inputDialog.setRoom_name(String.format(MessageActivity.this.getString(R.string.rooms_private_format), uMe.getNickname(), mPeerName));
        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.show();
    }


    @Override
    public void doSend(Gift mItem) {
        // Example: with coinMax 5, a gift priced 10 opens the balance dialog. With coinMax 30 it
        // goes on to the chat-limit check.
        if (coinMax < mItem.price) {
            showBalanceWarn();
            return;
        }
        if (getChatLimit()) {
            // Asks the server to send one unit of the gift to the peer, tagged with the source
            // "chats".
            GiftData.giftSend(Long.parseLong(mPeerId), mItem.id, 1, "chats", new GiftData.GiftSendBack() {
                @Override
                public void onSuccess(String str, int count) {
                    giftUrl = mItem.media_name;

                    try {
                        GiftToast.showGift(MessageActivity.this, giftUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();
                    // The chat message carries the gift URL in the text_send_gift format. The
                    // "gift" type makes an offline push use the gift title and content.
                    message.setText(MessageActivity.this.getString(R.string.text_send_gift, giftUrl));
                    sendPeerMessage(message, "gift");
                    UserData.getMySync();
                    tvBalance.setText(UserSyncCache.getInstance().getUserSync().goldnum + "");
                    // The price is subtracted after sendPeerMessage has started, and the
                    // per-message 1 comes off only when delivery succeeds. Example: coinMax 30
                    // with price 10 gives 20, then 19 once the peer receives the message, with
                    // sendNum raised by 1.
                    coinMax = coinMax - mItem.price;
                }

                @Override
                public void onFail(String str) {
                    AppUtil.showToast(MessageActivity.this, str);
                }

                @Override
                public void onThrowable(String str) {
                    AppUtil.showToast(MessageActivity.this, str);
                }
            });
        }
    }

    /**
     * Shows the low-balance dialog. A completion value of 1 opens the recharge screen, and any
     * other value does nothing.
     */
    public void showBalanceWarn() {
        BalanceWarnDialog balanceWarnDialog = new BalanceWarnDialog(MessageActivity.this);
        balanceWarnDialog.setOnCompleteListener(new BalanceWarnDialog.OnCompleteListener() {
            @Override
            public void onComplete(int out) {
                if (out == 1) {
                    goRecharge();
                }
            }
        });
        balanceWarnDialog.setCanceledOnTouchOutside(true);
        balanceWarnDialog.show();
    }

    public void goRecharge(){
        Intent intent = new Intent(MessageActivity.this, RechargeActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the alpha of the whole window. 0.5 dims the screen behind the gift popup and 1 restores
     * it.
     */
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    /**
     * Last known answers of the permission helpers. They are updated both at call time and when a
     * pending request is answered.
     */
    boolean isREAD = false;
    boolean isRECORD = false;
    private RxPermissions rxPermissions;

    /**
     * Only a view with id ivPlus reacts. It forces the attachment panel visible without updating
     * plusVisible, unlike showPlus.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivPlus) {
            plusLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onClickFinish(View view) {
        finish();
    }

    /**
     * Gates run in order: a blocked peer shows a toast, a balance of 0 or less opens the balance
     * dialog, and text with a limited word opens the warning dialog. Any of these returns without
     * sending. Otherwise the message goes to the peer, and only a success counts it and lowers
     * coinMax.
     */
    final void sendPeerMessage(RtmMessage rtmMessage, String messageType) {
        if (mChatLimit == -1) {
            showToast(getString(R.string.peer_blocked));
            return;
        }
        // This balance check applies to every chat limit value, unlike getChatLimit. For example,
        // mChatLimit 1 with coinMax 0 passes getChatLimit but stops here.
        if (coinMax <= 0) {
            showBalanceWarn();
            return;
        }

        if (StringUtils.hasLimitWord(rtmMessage.getText())) {
            InputWarnDialog inputWarnDialog = new InputWarnDialog(this);
            inputWarnDialog.setOnCompleteListener(new InputWarnDialog.OnCompleteListener() {
                @Override
                public void onComplete(int out) {

                }
            });
            inputWarnDialog.setCanceledOnTouchOutside(true);
            inputWarnDialog.show();
            return;
        }
        SendMessageOptions options = MyApplication.getInstance().config().getSendMessageOptions();
        // With offline messaging on, the server can keep a message for an offline peer. That
        // outcome is reported as the cached-by-server error handled below.
        options.enableOfflineMessaging = true;

        MyApplication.getInstance().rtmClient().sendMessageToPeer(mPeerId, rtmMessage, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The counter and balance change on the UI thread, where the other updates of
                // these fields in this screen run.
                runOnUiThread(() -> {
                    sendNum++;
                    coinMax = coinMax - 1;
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // Each error code maps to a toast. Timeout, not-logged-in and unknown errors also
                // ask the application to refresh the RTM token.
                final int errorCode = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                    switch (errorCode) {
                        case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_FAILURE:
                            showToast(getString(R.string.send_msg_failed));
                            break;

                        case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_TIMEOUT:
                            showToast(getString(R.string.send_msg_timeout));
                            MyApplication.getInstance().refreshRtmToken();
                            break;

                        case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE:
                            showToast(getString(R.string.peer_offline));
                            break;

                        case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_CACHED_BY_SERVER:
                            // Peer is offline and the message was kept by the server: notify via push
                            String title = getString(R.string.push_msg_title);
                            // The default push texts name the sender. Text messages use the
                            // nickname as title and the raw text as content. Gift, voice and video
                            // have their own formats. Any other type, such as "image", keeps the
                            // defaults.
                            String content = String.format(MessageActivity.this.getString(R.string.push_msg_content), uMe.getNickname());
                            if (messageType.equals("text")) {
                                title = uMe.getNickname();
                                content = rtmMessage.getText();
                            } else if (messageType.equals("gift")) {
                                title = String.format(MessageActivity.this.getString(R.string.push_gift_title), uMe.getNickname());
                                content = String.format(MessageActivity.this.getString(R.string.push_gift_content), uMe.getNickname());
                            } else if (messageType.equals("voice")) {
                                title = String.format(MessageActivity.this.getString(R.string.push_voice_title), uMe.getNickname());
                                content = String.format(MessageActivity.this.getString(R.string.push_voice_content), uMe.getNickname());
                            } else if (messageType.equals("video")) {
                                title = String.format(MessageActivity.this.getString(R.string.push_video_title), uMe.getNickname());
                                content = String.format(MessageActivity.this.getString(R.string.push_video_content), uMe.getNickname());
                            }
                            // A push goes out for every message the server caches. The chatRemind
                            // call runs only for the first one on this screen.
                            PushData.pushMessage(mPeerId, title, content);
                            if (pushNum == 0) {
                                UserData.chatRemind(MessageActivity.this, Long.parseLong(mPeerId), content);
                                pushNum = 1;
                            }
                            break;

                        case RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_NOT_LOGGED_IN:
                            showToast(getString(R.string.reconnecting));
                            MyApplication.getInstance().refreshRtmToken();
                            break;

                        default:
                            showToast("发现未知错误:" + errorInfo +
                                    "。\n 请重试，或者反馈给客服.");
                            MyApplication.getInstance().refreshRtmToken();
                            break;
                    }
                });
            }
        });
    }

    /**
     * Can be called from any thread, since the toast is always posted to the UI thread.
     */
    private void showToast(final String text) {
        runOnUiThread(() -> Toast.makeText(MessageActivity.this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Plays the stored video from its local cachePath.
     */
    @Override
    public void doVideoPlay(ChatMessage uItem) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("videoPath", uItem.cachePath);
        startActivity(intent);
    }

    @Override
    public void doImageZoom(ChatMessage uItem) {
        // Opens the image at its local cachePath in the zoom screen.
        ImageZoomActivity.actionStart(this, uItem.cachePath);
    }

    @Override
    public void doGiftShow(ChatMessage uItem) {

    }

    /**
     * The user's own messages open the user's own profile, and all others open the peer's profile.
     */
    @Override
    public void doVisitUser(ChatMessage uItem) {
        Intent intent = new Intent(this, UserHomeActivity.class);
        if (uItem.fromUserId.equals(mMeId)) {
            intent.putExtra("UserID", mMeId);
            intent.putExtra("NickName", uMe.getNickname());
        } else {
            intent.putExtra("UserID", mPeerId);
            intent.putExtra("NickName", mPeerName);
        }
        startActivity(intent);
    }

    /**
     * Handles an invitation tapped in the list and first needs the record permissions. Group chats
     * pass the group chat id and others pass the call uuid. isFristCreate is false here, so
     * joining never sends a new invitation.
     */
    @Override
    public void joinRoom(MettingBOInvitationBO invitemeetingBO) {
        if (!requestPermission_RECORD()) {
            return;
        }
        if (invitemeetingBO.isGroupChat()) {
            joinRoom(invitemeetingBO.getRoomId(), invitemeetingBO.getRoomName(), invitemeetingBO.getGroupChatId(), false, invitemeetingBO.isGroupChat());
        } else {
            joinRoom(invitemeetingBO.getRoomId(), invitemeetingBO.getRoomName(), invitemeetingBO.getUuidCall(), false, invitemeetingBO.isGroupChat());
        }
    }

    /**
     * Joins the room on the server, then opens the room screen with the returned RTC and
     * whiteboard credentials. The uuid_call argument is used only by the invitation block below.
     */
    private void joinRoom(String room_id, String room_name, String uuid_call, boolean isFristCreate, boolean isGroupChat) {
        RoomData.room_join(room_id, new RoomData.JoinCallBack() {
            @Override
            public void onSuccess(RoomJoin roomJoin, String str) {
                if (roomJoin != null) {
                    // The user counts as admin when the room's owner_id, as a string, equals the
                    // user's own id.
                    boolean isAdmin = String.valueOf(roomJoin.getRoom().owner_id).equals(MyApplication.getInstance().getUserId_2());
                    Intent intent = new Intent(MessageActivity.this, WhiteBoardRoomActivity.class);
                    intent.putExtra("uuid_local", MyApplication.getInstance().getUserId_2());
                    intent.putExtra("username_local", MyApplication.getInstance().getUserAuth().getNickname());
                    intent.putExtra("uuid_rtc", roomJoin.getRtc_uid());
                    intent.putExtra("room_id", room_id);
                    intent.putExtra("room_name", room_name);
                    intent.putExtra("room_channelName", room_id);
                    intent.putExtra("uuid_call", room_id);
                    intent.putExtra("room_token", roomJoin.getRtc_token());
                    intent.putExtra("room_whiteBoard_UUid", roomJoin.getWhiteboard_room_id());
                    intent.putExtra("room_whiteBoard_Token", roomJoin.getWhiteboard_room_token());
                    intent.putExtra("is_create", isAdmin);

                    int isMultiRoom;
                    // Maps the room type: "OneToOne" gives 0, "Small" gives 1, and anything else,
                    // including null, gives 2.
                    if (TextUtils.equals("OneToOne", roomJoin.getRoom().room_type)) {
                        isMultiRoom = 0;
                    } else if (TextUtils.equals("Small", roomJoin.getRoom().room_type)) {
                        isMultiRoom = 1;
                    } else {
                        isMultiRoom = 2;
                    }
                    intent.putExtra("is_multi_room", isMultiRoom);

                    intent.putExtra("owner_id", roomJoin.getRoom().owner_id);
                    intent.putExtra("owner_name", roomJoin.getRoom().owner_name + "");
                    startActivity(intent);

                    // An invitation is sent only when the owner has just created the room through
                    // initRoomShow.
                    if (isAdmin && isFristCreate) {
                        MettingBOInvitationBO bo = new MettingBOInvitationBO();
                        bo.setRoomId(room_id);
                        bo.setRoomName(room_name);
                        bo.setSource(MyApplication.getInstance().getUserAuth().getNickname());
                        bo.setSourceId(MyApplication.getInstance().getUserId_2());
                        bo.setUuidCall(uuid_call);

                        // The invitation object is serialized to JSON. Locally it is stored and
                        // shown as a "meeting" row holding that JSON. To the peer it goes as text
                        // in the text_send_metting format, typed "text", so an offline push shows
                        // the nickname and that text.
                        Gson gsonBuilder = new Gson();
                        String bos = gsonBuilder.toJson(bo);
                        String invitationStr = MessageActivity.this.getString(R.string.text_send_metting, bos);

                        long chatTime = System.currentTimeMillis();
                        ChatMessage entity = new ChatMessageBuild().setMessageTyep("meeting")
                                .setFromUserId(mMeId)
                                .setAcceptUserId(mPeerId)
                                .setChatTime(chatTime).setChatContent(bos).setChatUserId(mPeerId).chatMessageBuilder();

                        ChatUser user = new ChatMessageBuild().setMessageTyep("meeting").setChatUserId(mPeerId).setChatTime(chatTime)
                                .setOwnId(uMe.getId()).setChatLastContent(RtmUtils.messageType2des("meeting", bos)).setChatUserIcon(mPeerPhoto)
                                .setChatUserName(mPeerName).chatUserBuilder();
                        mMessageAdapter.addSingleItem(entity);
                        mRecyclerView.postDelayed(() -> {
                            mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                        }, 300);

                        final RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();
                        message.setText(invitationStr);

                        DBManager.getInstance().getDBUtil().save(entity);
                        DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                        sendPeerMessage(message, "text");
                        //刷新标签
                        MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true);
                    }
                }
            }

            @Override
            public void onFail(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }

            @Override
            public void onThrowable(String str) {
                AppUtil.showToast(MessageActivity.this, str);
            }
        });
    }

    /**
     * Opens the chat with a ready Contact, which supplies the peer's id, name, photo and chat
     * limit.
     */
    public static void actionStart(Activity context, Contact uTarget) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatMode", true);
        intent.putExtra("targetContact", uTarget);
        context.startActivity(intent);

    }

    /**
     * The id must be numeric, since Long.parseLong throws on any other text. The chat opens only
     * after the contact lookup succeeds.
     */
    public static void actionStart(Activity context, String peerId) {
        cacheUserContact(context, Long.parseLong(peerId));
    }

    /**
     * Fetches the contact asynchronously and opens the chat on success. Failures are only printed,
     * so no screen opens.
     */
    public static void cacheUserContact(Activity context, long userId) {
        ApiUtils.cacheUserContact(context, userId, new ApiUtils.ContactCallBack() {
            @Override
            public void onSuccess(Contact uTarget) {
                MessageActivity.actionStart(context, uTarget);
            }

            @Override
            public void onFail(String str) {
                System.out.println("cacheUserContact onFail:" + str);
            }

            @Override
            public void onThrowable(String str) {
                System.out.println("cacheUserContact onThrowable:" + str);
            }
        });
    }

    @Override
    public void progress(long processDtime, long totalDtime, long dPeSecond) {
        // Progress can arrive off the main thread, so the adapter update is posted to the list's
        // thread.
        mRecyclerView.post(() -> mMessageAdapter.updateUploadProgress(processDtime, totalDtime, dPeSecond));
    }

    /**
     * Shows the progress dialog, then fetches an upload token and uploads the file under a
     * generated name. On completion it builds, shows, saves and sends a message whose text points
     * at the uploaded URL. The local path is kept as cachePath for playback and zoom.
     */
    public void uploadQiniu(String messageType, String upfile, String mediaDuration) {
        showDialog(this);

        final File file = new File(upfile);
        // The stored name is built from the message type, the original file name and the duration
        // text.
        String newFileName = QiNiuManager.getSaveFileName(messageType, file.getName(), mediaDuration);

        StorageClient.getInstance().getUplodaToken()
                .doOnNext(rft -> QiNiuManager.uploadFile(file, newFileName, rft.result, new QiNiuManager.QiNiuUpkloadFile() {
                    @Override
                    public void complete(String key, String url) {
                        MessageActivity.this.runOnUiThread(() -> {
                            // The message text is the media URL in the form that RtmUtils formats
                            // for the given type.
                            String meassgeText = RtmUtils.getMediaFormatToUiapp(messageType, url);
                            RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();
                            message.setText(meassgeText);

                            long chatTime = System.currentTimeMillis();
                            ChatMessage entity = new ChatMessageBuild().setMessageTyep(messageType)
                                    .setFromUserId(mMeId)
                                    .setAcceptUserId(mPeerId)
                                    .setChatTime(chatTime).setCachePath(upfile)
                                    .setChatContent(message.getText()).setChatUserId(mPeerId).chatMessageBuilder();
                            // A duration is stored only for voice and video when one is given.
                            // Image and video callers here pass an empty string, so only the voice
                            // path supplies a number.
                            if ((messageType.equals("voice") || messageType.equals("video")) && mediaDuration != null && mediaDuration != "") {
                                entity.mediaDuration = Integer.parseInt(mediaDuration);
                            }

                            ChatUser user = new ChatMessageBuild().setMessageTyep(messageType).setChatUserId(mPeerId).setChatTime(chatTime)
                                    .setOwnId(uMe.getId()).setChatLastContent(RtmUtils.messageType2des(messageType, message.getText())).setChatUserIcon(mPeerPhoto)
                                    .setChatUserName(mPeerName).chatUserBuilder();

                            mMessageAdapter.addSingleItem(entity);
                            mRecyclerView.postDelayed(() -> {
                                mRecyclerView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
                            }, 300);

                            DBManager.getInstance().getDBUtil().save(entity);
                            DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                            sendPeerMessage(message, messageType);
                            MyApplication.getInstance().getEngineEventListener().refreshSendBroadcast(true);
                        });
                        dialogClose();
                    }

                    @Override
                    public void progress(String key, double percent) {
                        // Formats a fraction as a whole percentage. For example, 0.456 becomes
                        // "46%" in the dialog.
                        DecimalFormat df = new DecimalFormat("0%");//0% 百分比  0.00%百分比  0.000%
                        String per = df.format(percent);
                        setStringProgress(per);
                    }

                    @Override
                    public void fail(String info) {
                        // On failure the dialog closes on the UI thread and a toast reports it. No
                        // row is added or saved.
                        MessageActivity.this.runOnUiThread(() -> dialogClose());
                        showToast("上传失败");
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> dialogClose())
                .doOnError(throwable -> showToast("上传失败"))
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());

    }

    /**
     * Reuses the current dialog only while it is showing. Otherwise it creates a new one before
     * showing it.
     */
    private void showDialog(Context mContext) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.show();
    }

    /**
     * Updates the progress text only while the dialog is showing, so late progress calls after
     * closing are ignored.
     */
    final void setStringProgress(String progress) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Dismisses the dialog only when one exists and is showing, so repeated calls from the
     * complete, fail and error paths do nothing extra.
     */
    final void dialogClose() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Returns true at once when read permission is already granted. Otherwise it starts the
     * RxPermissions request and returns isREAD as it stands then. The subscription sets isREAD
     * when the user answers and shows the permissions toast on denial.
     */
    public boolean requestPermission_READ() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // 已经获取权限
                            System.out.println("已获得读取相册权限");
                            isREAD = true;
                        } else {
                            toastNeedPermissions();
                            isREAD = false;
                        }
                    });
        } else {
            isREAD = true;
        }
        return isREAD;
    }


    /**
     * Works like requestPermission_READ, but for read storage, write storage and record audio
     * together. It asks again if any one of the three is missing, and a grant shows the
     * record-permission toast.
     */
    public boolean requestPermission_RECORD() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
        ) {
            rxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.RECORD_AUDIO
            ).subscribe(granted -> {
                if (granted) {
                    // 已经获取权限
                    AppUtil.showToast(this, R.string.permission_record);
                    isRECORD = true;
                } else {
                    toastNeedPermissions();
                    isRECORD = false;
                }
            });
        } else {
            isRECORD = true;
        }
        return isRECORD;
    }

    /**
     * Shows a long toast saying the needed permissions are missing.
     */
    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
