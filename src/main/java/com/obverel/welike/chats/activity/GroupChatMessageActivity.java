/*
 * Runs one group chat screen: it reads the group id, name, icon and member count from the
 * launching intent, opens the group's RTM channel and loads the saved history into a RecyclerView
 * adapter. Sending text, an image, a video, a voice clip or a picked file follows the same order:
 * build a ChatMessage, show and save it locally, post a ChatEvent, save a ChatUser row as the
 * conversation summary, then deliver it over the channel. Media goes through RxJava chains that
 * upload first and send second. EventBus events keep the list, title and lifetime in step with
 * outside changes, and upload progress callbacks update the adapter rows by request id.
 */
package com.obverel.welike.chats.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.baseui.ImageZoomActivity;
import com.obverel.welike.chats.adapter.GroupChatMessageAdapter;
import com.obverel.welike.chats.common.FileUploadProGressListener;
import com.obverel.welike.chats.model.ChatState;
import com.obverel.welike.chats.utils.ImageUtil;
import com.obverel.welike.chats.utils.RtmChannelUtils;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.db.ChatMessageBuild;
import com.obverel.welike.db.DBManager;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.db.dbmodel.ChatUser;
import com.obverel.welike.dialog.RecorderDialog;
import com.obverel.welike.event.ChangeGroupNameEvent;
import com.obverel.welike.event.ChannelMemberUpdateEvent;
import com.obverel.welike.event.ChatEvent;
import com.obverel.welike.event.DelectGroupEvent;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.rxjava.EmptyObserver;
import com.solvonix.third.party.utils.ImageEngineUtil;
import com.obverel.welike.utils.RealPathFromUriUtils;
import com.obverel.welike.utils.WorkFileUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's QueryInterface for playing video, zooming images and opening files, and as
 * the file upload progress listener registered with the application's engine event listener.
 */
public class GroupChatMessageActivity extends AppCompatActivity implements View.OnClickListener, GroupChatMessageAdapter.QueryInterface, FileUploadProGressListener {

    RecyclerView mRecyclerView;
    GroupChatMessageAdapter groupChatMessageAdapter;


    private EditText etMessage;



    private ImageView ivPlus;
    private LinearLayout plusLayout;
    private ImageView ivPickImage;
    private ImageView ivPickVideo;
    private ImageView ivPickGift;
    private ImageView ivVoice;
    private Button btnVoice;

    private TextView tvBack;
    private ImageView ivMenu;
    private TextView tvTitle;

    /**
     * Whether the hold-to-record button is showing in place of the text field; showRecord flips
     * it.
     */
    private  boolean recordVisible = false;
    /**
     * Whether the attachment panel is open; showPlus flips it.
     */
    private  boolean plusVisible = false;


    /**
     * Filled in by init from the cached user and the launch intent; the gorup fields are reused as
     * sender, receiver and conversation data on every message this screen builds.
     */
    String mMeId = "";
    String gorupId = "";
    String gorupName = "";
    String gorupIcon = "";
    private int gorupMemberNumber = 0;
    UserAuth uMe = null;

    /**
     * Gives the set of supported file extensions when a file is picked and the extension-to-MIME
     * map when a file is opened.
     */
    private WorkFileUtils workFileUtils = new WorkFileUtils();

    /**
     * The extra keys written here must match the ones init reads; a missing member count makes
     * init fall back to 0.
     */
    public static void goGroupChat(Context context,String gorupId,String gorupName,String gorupIcon,int memberNumber) {
        Intent intent = new Intent(context, GroupChatMessageActivity.class);
        intent.putExtra("gorupId", gorupId);
        intent.putExtra("gorupName", gorupName);
        intent.putExtra("gorupIcon", gorupIcon);
        intent.putExtra("gorupMemberNumber", memberNumber);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        // EventBus registration has to come before init so no ChatEvent for this group is missed
        // while history loads; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The class name is the key for the progress listener, and onDestroy removes it with the
        // same key.
        MyApplication.getInstance().getEngineEventListener().registerFileProgressEvent(this.getClass().getName(),this);

        init();
    }

    private void init() {
        // Assumes a user is already cached; getId is called on the result without a null check.
        uMe = UserAuthCache.getInstance().getUserAuth();
        mMeId = uMe.getId();
        gorupId = getIntent().getStringExtra("gorupId");
        gorupName = getIntent().getStringExtra("gorupName");
        gorupIcon = getIntent().getStringExtra("gorupIcon");
        gorupMemberNumber = getIntent().getIntExtra("gorupMemberNumber",0);

        // The channel must exist before anything is sent, because sendMessage looks it up by
        // gorupId.
        RtmChannelUtils.getInstance().createChannel(gorupId);

        initView();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        // Tells the engine event listener which conversation is on screen, using the group id as
        // the peer id.
        MyApplication.getInstance().getEngineEventListener().setCurrentPeerId(gorupId);

        // For name "Team" and 5 members the title reads "Team(5)"; onMemberUpdate and
        // changeGroupName rebuild it in the same form.
        tvTitle.setText(gorupName+"("+gorupMemberNumber+")");

        ivMenu = findViewById(R.id.ivMenu);
        // Opens group management with the group id as the only value the other screen receives.
        ivMenu.setOnClickListener(view -> {

            Intent intent = new Intent(view.getContext(),GroupManagerActivity.class);
            intent.putExtra("gorupId",gorupId);
            intent.putExtra("gorupId",gorupId);
            startActivity(intent);
        });

        // Starts with an empty list; initData and the send paths fill it through addItems and
        // addSingleItem.
        groupChatMessageAdapter = new GroupChatMessageAdapter(this, MyApplication.getInstance().rtmClient(),new ArrayList<>(),uMe);

       groupChatMessageAdapter.setQueryInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(groupChatMessageAdapter);


        // Starts the background history load here, before the input field is looked up; the load
        // only needs the adapter and the RecyclerView.
        initData();
        etMessage = findViewById(R.id.etMessage);

        // Multi-line input flags, so the IME action below only fires when the keyboard reports
        // IME_ACTION_SEND.
        etMessage.setInputType(EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        etMessage.setSingleLine(false);

        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any other editor action, such as Enter producing a newline, leaves the text
                // unchanged.
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    String msg = etMessage.getText().toString();
                    // Empty text is not sent, but the field is still cleared below.
                    if(!msg.equals("")){
                        RtmMessage rtmMessage = MyApplication.getInstance().rtmClient().createMessage();
                        rtmMessage.setText(msg);
                        long currentTimeMillis = System.currentTimeMillis();
                        ChatMessage message = new ChatMessageBuild()
                                .setMessageTyep("text")
                                .setFromUserId(mMeId)
                                .setFromUserIcon(uMe.getHeadphoto())
                                .setAcceptUserId(gorupId)
                                .setAcceptUserIcon(gorupIcon)
                                .setChatTime(currentTimeMillis)
                                .setChatContent(msg)
                                .setChatUserId(gorupId)
                                .chatMessageBuilder();
                        // Shows the message at once; the scroll waits 300 ms so the new row is
                        // laid out before the list jumps to the last position.
                        groupChatMessageAdapter.addSingleItem(message);
                        mRecyclerView.postDelayed(()->{
                            mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
                        },300);
                        // Saves the local row and the conversation summary before the network
                        // send, so a failed send still leaves the message in history and the chat
                        // list.
                        DBManager.getInstance().getDBUtil().save(message);
                        EventBus.getDefault().post(new ChatEvent(gorupId, message));
                        ChatUser user = new ChatMessageBuild()
                                .setMessageTyep("text")
                                .setChatUserId(gorupId)
                                .setChatTime(currentTimeMillis)
                                .setChatLastContent(RtmUtils.messageType2des("text", msg))
                                .setChatUserIcon(gorupIcon)
                                .setChatUserName(gorupName)
                                .isGroupChat(true)
                                .chatUserBuilder();
                        DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                        // The RtmMessage built at the top carries only the text; the ChatMessage
                        // is for local display and storage.
                        sendMessage(rtmMessage);
                    }

                    // Runs on every send action, including one with an empty field.
                    etMessage.setText("");
                }

                // Returning false leaves the editor action unconsumed, so the platform's default
                // handling still runs.
                return false;
            }
        });


        ivPlus = findViewById(R.id.ivPlus);
        plusLayout = findViewById(R.id.plusLayout);
        ivPickImage = findViewById(R.id.ivPickImage);
        ivPickVideo = findViewById(R.id.ivPickVideo);
        ivPickGift = findViewById(R.id.ivPickGift);
        // Reuses the third attachment slot as the general file picker; its click listener calls
        // openFileSelect.
        ivPickGift.setImageResource(R.mipmap.upload_file);

        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlus();
            }
        });
        ivPickImage.setOnClickListener(view -> {

            // Single gallery image with the camera turned off; queryMaxFileSize(5) passes a limit
            // to the selector.
            PictureSelector.create(GroupChatMessageActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(false)
                    .loadImageEngine(new ImageEngineUtil())
                    .isAndroidQTransform(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .queryMaxFileSize(5)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // A cancelled or empty pick sends nothing.
                            if (result.isEmpty()) {
                                return;
                            }
                            // Only the first result is used, since selection mode is SINGLE.
                            String realPath = result.get(0).getRealPath();

                            // The upload runs first; the chat row is only made in onSuccess, so
                            // nothing is shown or saved for a failed upload.
                            ImageUtil.uploadImage(GroupChatMessageActivity.this, MyApplication.getInstance().rtmClient(), realPath, new ResultCallback<RtmImageMessage>() {
                                @Override
                                public void onSuccess(RtmImageMessage rtmImageMessage) {
                                    // The callback may come on another thread, so adding to the
                                    // adapter and scrolling are moved to the UI thread.
                                    runOnUiThread(() -> {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        ChatMessage message = new ChatMessageBuild()
                                                .setMessageTyep("image")
                                                .setFromUserId(mMeId)
                                                .setFromUserIcon(uMe.getHeadphoto())
                                                .setAcceptUserIcon(gorupIcon)
                                                .setAcceptUserId(gorupId)
                                                .setChatTime(currentTimeMillis)
                                                .setCachePath(realPath)
                                                .setChatContent(rtmImageMessage.getText())
                                                .setMediaId(rtmImageMessage.getMediaId())
                                                .setMediaSize(rtmImageMessage.getSize())
                                                .setChatUserId(gorupId)
                                                .chatMessageBuilder();


                                        // Here the event is posted before the item is added and
                                        // saved, unlike the text path.
                                        EventBus.getDefault().post(new ChatEvent(gorupId, message));

                                        ChatUser user = new ChatMessageBuild()
                                                .setMessageTyep("image")
                                                .setChatUserId(gorupId)
                                                .setChatTime(currentTimeMillis)
                                                .setChatLastContent(RtmUtils.messageType2des("image", rtmImageMessage.getText()))
                                                .setChatUserIcon(gorupIcon)
                                                .setChatUserName(gorupName)
                                                .isGroupChat(true)
                                                .chatUserBuilder();

                                        groupChatMessageAdapter.addSingleItem(message);
                                        mRecyclerView.postDelayed(()->{
                                            mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
                                        },300);
                                        DBManager.getInstance().getDBUtil().save(message);
                                        DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                                        // The already uploaded RtmImageMessage is what goes over
                                        // the channel.
                                        sendMessage(rtmImageMessage);
                                    });


                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    // A failed upload is only logged and the user gets no message.
                                    Log.d("errorInfo",errorInfo.getErrorDescription());
                                }
                            });




                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        });

        ivPickVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks one video, either from the gallery with preview or recorded with the
                // camera, with a file size limit passed through queryMaxFileSize(10).
                PictureSelector.create(GroupChatMessageActivity.this)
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

                                // Reads result.get(0) with no empty check, unlike the image path.
                                Observable.just(result.get(0).getRealPath())
                                        .map((s)-> RtmUtils.localFile2Message("video",MyApplication.getInstance().getUserId_2(),uMe.getHeadphoto(),gorupId,gorupIcon,s))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map((message)->{
                                            // The local path is kept as cachePath so doVideoPlay
                                            // can play the file straight from disk.
                                            message.cachePath = result.get(0).getRealPath();
                                            message.fromUserIcon = uMe.getHeadphoto();
                                            return message;
                                        })
                                        .flatMap((message)->
                                                Observable.create((ObservableOnSubscribe<RtmFileMessage>) emitter -> {

                                                    // uploadFile returns a request id that is saved on
                                                    // the message; progress callbacks carry the same id,
                                                    // which is how the adapter finds the row whose bar
                                                    // to move.
                                                    message.requestId = RtmUtils.uploadFile(MyApplication.getInstance().rtmClient(),result.get(0).getRealPath(),emitter);
                                                    DBManager.getInstance().getDBUtil().save(message);

                                                    // The row is added at 200 ms and the scroll runs at
                                                    // 300 ms, so the scroll always comes after the
                                                    // insert.
                                                    mRecyclerView.postDelayed(()->{
                                                        groupChatMessageAdapter.addSingleItem(message);
                                                        EventBus.getDefault().post(new ChatEvent(gorupId, message));
                                                    },200);
                                                    mRecyclerView.postDelayed(()->{
                                                        mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
                                                    },300);
                                                }))
                                        .flatMap((message)-> Observable.create((ObservableOnSubscribe<RtmFileMessage>) emitter -> {
                                            // The name sent is the last segment of getRealPath(),
                                            // the same path the upload used.
                                            RtmUtils.sendGroupFileMessage(message,gorupId,emitter,new File(result.get(0).getRealPath()).getName());

                                        }))
                                        .doOnNext(new Consumer<RtmFileMessage>() {
                                            @Override
                                            public void accept(RtmFileMessage rtmFileMessage) throws Throwable {
                                                // The preview time is the server-received timestamp
                                                // of the sent file message, not the local clock used
                                                // for text and images.
                                                ChatUser user = new ChatMessageBuild()
                                                        .setMessageTyep("video")
                                                        .setChatUserId(gorupId)
                                                        .setChatTime(rtmFileMessage.getServerReceivedTs())
                                                        .setChatLastContent(RtmUtils.messageType2des("video", rtmFileMessage.getText()))
                                                        .setChatUserIcon(gorupIcon)
                                                        .setChatUserName(gorupName)
                                                        .isGroupChat(true)
                                                        .chatUserBuilder();
                                                DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                                            }
                                        })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnNext((rtmFileMessage) ->{
                                            showToast(getString(R.string.text_send_sucess));
                                        })
                                        .doOnError(new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Throwable {
                                                // Every error in the chain, whether from the upload
                                                // or the send, ends here as a toast with the
                                                // throwable's message.
                                                showToast(throwable.getMessage());
                                            }
                                        })
                                        .subscribe(new EmptyObserver());

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

        });




        ivVoice = findViewById(R.id.ivVoice);
        btnVoice = findViewById(R.id.btnVoice);

        // Swaps between the text field and the hold-to-record button.
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecord();

            }
        });

        // Opens the system file picker; the result arrives in onActivityResult under SELECT_FILE.
        ivPickGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileSelect();
            }
        });


        btnVoice.setOnClickListener((view)->{


            // A new recorder dialog is made on each press; its listener gets the file path, the
            // duration and a ChatState.
            RecorderDialog dialog = new RecorderDialog(this);
            dialog.setAudioRecordLis(new RecorderDialog.AudioRecordListener() {
                @Override
                public void onNextListener(String path, long time, ChatState state) {


                    // Runs the same upload-then-send chain as the video path, with the recorded
                    // file in place of the picked one.
                    Observable.just(path)
                            .map((s)->RtmUtils.localFile2Message("voice",MyApplication.getInstance().getUserId_2(),uMe.getHeadphoto(),gorupId,gorupIcon,s))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map((message)->{
                                // The recorder reports the duration as a long, and it is narrowed
                                // to int for the message.
                                message.mediaDuration = (int) time;
                                message.fromUserIcon = uMe.getHeadphoto();
                                return message;
                            })
                            .flatMap((message)->
                                    Observable.create((ObservableOnSubscribe<RtmFileMessage>) emitter -> {

                                        // The request id returned by the upload links the later
                                        // progress callbacks to this voice row.
                                        message.requestId = RtmUtils.uploadFile(MyApplication.getInstance().rtmClient(),path,emitter);
                                        DBManager.getInstance().getDBUtil().save(message);

                                        mRecyclerView.postDelayed(()->{
                                            groupChatMessageAdapter.addSingleItem(message);
                                            EventBus.getDefault().post(new ChatEvent(gorupId, message));
                                        },200);
                                        mRecyclerView.postDelayed(()->{
                                            mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
                                        },300);
                                    }))
                            .flatMap((message)-> Observable.create((ObservableOnSubscribe<RtmFileMessage>) emitter -> {
                                // The file name sent is the last part of the recorded path.
                                RtmUtils.sendGroupFileMessage(message,gorupId,emitter,new File(path).getName());

                            }))
                            .doOnNext((rtmFileMessage) ->{
                                // Saves the conversation preview only after the channel send
                                // emits, using the server-received timestamp.
                                ChatUser user = new ChatMessageBuild()
                                        .setMessageTyep("voice")
                                        .setChatUserId(gorupId)
                                        .setChatTime(rtmFileMessage.getServerReceivedTs())
                                        .setChatLastContent(RtmUtils.messageType2des("voice", rtmFileMessage.getText()))
                                        .setChatUserIcon(gorupIcon)
                                        .setChatUserName(gorupName)
                                        .isGroupChat(true)
                                        .chatUserBuilder();
                                DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext((rtmFileMessage) ->{
                                showToast(getString(R.string.text_send_sucess));
                            })
                            .doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    showToast(throwable.getMessage());
                                }
                            })
                            .subscribe(new EmptyObserver());
                }

            });

            dialog.show();
        });

        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Loads every stored message for this group on the io scheduler, then adds them and scrolls to
     * the end on the main thread.
     */
    public void initData(){
        DBManager.getInstance().getDBUtil().getUserAllMessage(gorupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((chatMessages)->{
                    groupChatMessageAdapter.addItems(chatMessages);
                }).doOnNext((chatMessages)->{
            mRecyclerView.postDelayed(()->{
                mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
            },300);
        }).subscribe(new EmptyObserver());
    }

    private void openFileSelect() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, SELECT_FILE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatEvent event) {
        // Only events for this group change the list; events for other chats are ignored.
        if (TextUtils.equals(event.chatId, gorupId)) {

            groupChatMessageAdapter.addSingleItem(event.chatMessage);
            mRecyclerView.postDelayed(()->{
                mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
            },300);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemberUpdate(ChannelMemberUpdateEvent event) {
        if (TextUtils.equals(event.channelId, gorupId)) {
            // Keeps the count in the field so a later rename shows the current number.
            gorupMemberNumber = event.number;
            tvTitle.setText(gorupName+"("+gorupMemberNumber+")");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delectGroup(DelectGroupEvent event) {
        // Finishes on any DelectGroupEvent; the event's contents are not checked.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeGroupName(ChangeGroupNameEvent event) {
        // Only renames for this group change the title.
        if (TextUtils.equals(event.groupId, gorupId)) {
            // gorupName takes the new name so later title updates and saves use it.
            gorupName = event.groupName;
            tvTitle.setText(event.groupName+"("+gorupMemberNumber+")");
        }
    }

    /**
     * Each call flips the mode: the first shows the record button and keyboard icon, the next
     * brings back the text field and speak icon.
     */
    public void showRecord(){

        if(!recordVisible){
            recordVisible = true;
            btnVoice.setVisibility(View.VISIBLE);
            etMessage.setVisibility(View.GONE);
            ivVoice.setImageResource(R.mipmap.keyboard);
        }else{
            recordVisible = false;
            btnVoice.setVisibility(View.GONE);
            etMessage.setVisibility(View.VISIBLE);
            ivVoice.setImageResource(R.mipmap.chat_speak);
        }
    }

    /**
     * Opens the attachment panel if it is closed and closes it if it is open.
     */
    public void showPlus(){

        if(!plusVisible){
            plusVisible = true;
            plusLayout.setVisibility(View.VISIBLE);
        }else{
            plusVisible = false;
            plusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // ACTION_DOWN is matched but nothing is done, so every touch goes to the default handler.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any audio the adapter is playing so it does not keep going after the screen
        // closes.
        groupChatMessageAdapter.stopPlay();
        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().getEngineEventListener().removeFileprogressEvent(this.getClass().getName());
    }

    /**
     * The request code openFileSelect passes and onActivityResult matches.
     */
    public static final int SELECT_FILE = 20110;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode){
            case SELECT_FILE:
                // A cancelled pick gives a null intent and is ignored.
                if (data == null) {
                    return;
                }
                // Turns the picked content Uri into a file path; null, empty or extension-less
                // paths stop here.
                String path = RealPathFromUriUtils.getPath(this, data.getData());
                if (TextUtils.isEmpty(path) || !path.contains(".")) {
                    return;
                }
                // The text after the last dot is used as the extension: "/sdcard/docs/report.pdf"
                // splits into ["/sdcard/docs/report", "pdf"] and gives "pdf".
                String[] names = path.split("\\.");
                if (names==null||names.length<=0) {
                    return;
                }
                String fileName = names[names.length-1];
                // Only extensions that workFileUtils knows are uploaded; others get a
                // not-supported toast.
                if (workFileUtils.isHave(fileName)) {
                    Observable.just(path)
                            .map((s) -> RtmUtils.localFile2Message("file", MyApplication.getInstance().getUserId_2(), uMe.getHeadphoto(), gorupId, gorupIcon, s))
                            .map((message) -> {
                                message.fromUserIcon = uMe.getHeadphoto();
                                message.requestId = new Random().nextLong();
                                message.cachePath = path;
                                return message;
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap((message) ->
                                    Observable.create((ObservableOnSubscribe<RtmFileMessage>) emitter -> {
                                        // The request id from the upload replaces the one set in
                                        // the map step and is saved with the row, so progress
                                        // callbacks match this row.
                                        message.requestId = RtmUtils.uploadFile(MyApplication.getInstance().rtmClient(), path, emitter);
                                        DBManager.getInstance().getDBUtil().save(message);
                                        mRecyclerView.postDelayed(() -> {
                                            groupChatMessageAdapter.addSingleItem(message);
                                            EventBus.getDefault().post(new ChatEvent(gorupId, message));
                                        }, 200);
                                        mRecyclerView.postDelayed(() -> {
                                            mRecyclerView.scrollToPosition(groupChatMessageAdapter.getItemCount() - 1);
                                        }, 300);
                                    }))
                            .flatMap((message) -> Observable.create((ObservableOnSubscribe<RtmFileMessage>) emitter -> {
                                // The name sent is the last path segment, for example
                                // "report.pdf".
                                RtmUtils.sendGroupFileMessage(message, gorupId, emitter, new File(path).getName());

                            }))
                            .doOnNext((rtmFileMessage) -> {
                                // The conversation row's time and preview come from the file
                                // message the channel send gives back.
                                ChatUser user = new ChatMessageBuild()
                                        .setMessageTyep("file")
                                        .setChatUserId(gorupId)
                                        .setChatTime(rtmFileMessage.getServerReceivedTs())
                                        .setChatLastContent(RtmUtils.messageType2des("file", rtmFileMessage.getText()))
                                        .setChatUserIcon(gorupIcon)
                                        .setChatUserName(gorupName)
                                        .isGroupChat(true)
                                        .chatUserBuilder();
                                DBManager.getInstance().getChatUserDBUtil().saveUser(user);
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext((rtmFileMessage) -> {
                                showToast(getString(R.string.text_send_sucess));
                            })
                            .doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    showToast(throwable.getMessage());
                                }
                            })
                            .subscribe(new EmptyObserver());
                }else {
                    ToastUtils.s(this,getString(R.string.text_send_file_not_supported));
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Handles only the plus button and the image button by id, and nothing in this class
        // passes itself to setOnClickListener.
        switch (v.getId()){
            case R.id.ivPlus:
                plusLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ivPickImage:
                // Starts the CropImage library's crop flow for this activity.
                CropImage.activity().start(this);
                break;

        }
    }

    final void sendMessage(RtmMessage message){
        // Offline messaging is turned on for the options object the app config returns, before
        // every channel send.
        SendMessageOptions options = MyApplication.getInstance().config().getSendMessageOptions();
        options.enableOfflineMessaging = true;
        // The channel must have been made by createChannel in init, or getRtmChannel has nothing
        // to return for this group.
        RtmChannelUtils.getInstance().getRtmChannel(gorupId).sendMessage(message, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();
                // The failure callback may come off the main thread, so the toast choice runs on
                // the UI thread.
                runOnUiThread(()->{
                    // Codes 1 to 4 each pick a string resource; code 2 also asks the application
                    // to refresh its RTM token.
                    switch (errorCode) {
                        case 1: {
                            showToast(getString(R.string.send_msg_failed));
                            break;
                        }

                        case 2: {
                            showToast(getString(R.string.send_msg_timeout));
                            MyApplication.getInstance().refreshRtmToken();
                            break;
                        }

                        case 3: {
                            showToast(getString(R.string.peer_offline));
                            break;
                        }

                        case 4: {
                            showToast(getString(R.string.message_cached));
                            break;
                        }

                        // Any other code shows a fixed message with the ErrorInfo appended.
                        default:
                            showToast("发现未知错误:" + errorInfo + "。\n" + " 请重试，或者反馈给客服.");
                            break;
                    }
                });
            }
        });
    }

    final void showToast(String string){
        // Going through runOnUiThread lets upload and send callbacks on any thread call this; on
        // the UI thread it runs right away.
        runOnUiThread(()->{
            Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Visiting a user from a message does nothing on this screen.
     */
    @Override
    public void doVisitUser(ChatMessage chatMessage) {

    }

    @Override
    public void doVideoPlay(ChatMessage chatMessage) {

        // Plays from the local cachePath, which is set on videos sent from this device.
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("videoPath", chatMessage.cachePath);
        startActivity(intent);
    }

    @Override
    public void doImageZoom(ChatMessage chatMessage) {
        // Zooms the local cached image file of the message.
        ImageZoomActivity.actionStart(this,chatMessage.cachePath);
    }

    @Override
    public void openFile(String path, String mineType) {
        openFileIntent(this,path,mineType);

    }

    /**
     * Returns the group id that this screen shows.
     */
    public String getCurrentGroupId() {
        return gorupId;
    }

    private void openFileIntent(Context context, String path, String mimeType){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri;
        // From API 24 the file is shared through a FileProvider with the authority
        // "<package>.fileprovider" and a read grant; older versions pass a plain file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }

        // NEW_TASK lets the viewer start from whatever Context is passed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only the part before the first dot is used to look up the MIME type: "pdf" gives key
            // "pdf" and "pdf.tmp" also gives "pdf".
            String[] names = mimeType.split("\\.");
            String key = names[0];
            String minetype = workFileUtils.getMimeMap().get(key);
            intent.setDataAndType(uri, minetype);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.s(this,"没有找到打开该文件的应用程序");
        }
    }

    @Override
    public void progress(long requestId, long total, long current) {
        // Progress can arrive off the main thread, so the update is posted to the RecyclerView;
        // the adapter matches the row by the requestId saved at upload time.
        mRecyclerView.post(()->{
            groupChatMessageAdapter.updateUploadProgress(requestId,total,current);
        });

    }
}
