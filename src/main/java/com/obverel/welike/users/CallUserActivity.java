/*
 * Runs one voice-call screen for both sides of a call, chosen by the isLaunch extra: the caller
 * builds a channel, joins it and sends an RTM invitation, while the callee rings until it accepts
 * the static remoteInvitation and joins the channel named in its content. Both sides share the
 * application-wide RTC engine and RTM call manager from MyApplication, and learn what the peer
 * does through iEventListener, whose callbacks mostly post their work onto the UI thread.
 * callState moves from 0 to 1 once the peer is in the channel, and then mTimeRun counts seconds.
 * settle turns the seconds into billed minutes, reports them through WebClient and closes the
 * screen. onDestroy undoes the listener, timers, pending call chain, audio routing and static
 * invitation.
 */
package com.obverel.welike.users;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.api.PushData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.chats.common.IEventListener;
import com.obverel.welike.chats.model.Channel;
import com.obverel.welike.chats.utils.RtcUtils;
import com.obverel.welike.chats.utils.RtmUtils;
import com.obverel.welike.dialog.CompCallDialog;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.rxjava.QueryUserError;
import com.obverel.welike.utils.DateTimeUtils;
import com.obverel.welike.utils.PlayCallMediaUtil;
import com.obverel.welike.utils.SPUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeoutException;

public class CallUserActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any one screen: the incoming invitation must be stored through
     * setRemoteInvitation before the callee screen acts on it, and onDestroy clears it, so each
     * new incoming call needs it set again.
     */
    private static RemoteInvitation remoteInvitation = null;

    public static void setRemoteInvitation(RemoteInvitation remoteInvitation1) {
        remoteInvitation = remoteInvitation1;
    }

    private TextView tvCallState;
    private TextView tvfromCallFromName;
    private TextView tvCallId;
    private LocalInvitation invitation;
    /**
     * Seconds counted by timeOutRun since the peer dropped with reason 1; onUserJoined resets it
     * to 0.
     */
    private int timeOut;
    private TextView tvIncomingUserName;
    private TextView tvIncomingUserId;

    private LinearLayout llTimeView;
    private TextView tvCallPrice;
    private TextView tvCallTime;
    private ImageView ivCallUserIcon;

    private ImageView ivMute;
    private ImageView ivSpeaker;
    private TextView tvMute;
    private TextView tvSpeaker;

    private ImageView ivCallEnd;
    private ImageView ivCallRefuse;
    private ImageView ivCallAccept;

    private String requestCallUserName;
    private String requestCallUserId;
    private String requestCallUserIcon;

    private String accepterCallUserName;
    private String accepterCallUserId;
    private String accepterCallUserIcon;
    /**
     * Caller-only limit in seconds that mTimeRun compares against callTime; it is parsed from a
     * string extra, so a missing or non-numeric extra makes Integer.parseInt throw in initData.
     */
    private int accepterCallMaxTime = 0;
    /**
     * Per-minute price text taken from the profile's minqty; it stays null until initProfileData
     * succeeds, and settle then treats the call as unbilled and only finishes.
     */
    private String voicePrice;

    /**
     * Passed unchanged to enableLocalAudio, so true means local audio is on; the initial true
     * matches the engine's audio being enabled at the start.
     */
    private boolean isMute = true;
    private boolean isSpeaker;

    /**
     * Only ever moves from 0 to 1, in onUserJoined or in joinChannel, and is never set back.
     */
    private int callState;// 0:表示呼叫中，1:开始计费
    private boolean isLaunch;// true，我是呼叫者，false，我是被呼叫者，
    String launcheChannelId;
    String launcheChannelNick;
    /**
     * Created with the activity on the main thread, so mTimeRun and timeOutRun both run on the UI
     * thread and may touch views directly.
     */
    private Handler mTimeHandler = new Handler();
    private int callTime = 0;//通话的时长
    /**
     * Makes the end button act once, so leaveChannel, cancel and settle are not repeated by a
     * second tap.
     */
    private boolean hangup = false;//手动挂上标志
    /**
     * Captured in doOnSubscribe so onDestroy can dispose the caller's setup chain and stop it
     * calling back into a closed screen.
     */
    private Disposable createCallDisposable;
    PlayCallMediaUtil playCallMediaUtil;
    /**
     * One shared callback for every call-manager request; both of its methods ignore the result,
     * so outcomes are seen only through iEventListener.
     */
    private CallAction callAction = new CallAction();

    public class CallAction implements ResultCallback {
        @Override
        public void onFailure(ErrorInfo arg0) {

        }

        @Override
        public void onSuccess(Object arg0) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call_user);
        // The player is built before initData because the callee branch starts ringing from inside
        // initData.
        initPlay();
        initView();
        initData();
        // Needs isLaunch from initData; callState is still 0 here, so this shows the ringing
        // layout for the side chosen.
        changeUiShow();
        OnClick();
        registerEventListener();
    }

    private void initView() {
        tvCallState = findViewById(R.id.tv_call_state);
        tvfromCallFromName = findViewById(R.id.tv_from_user_name);
        tvCallId = findViewById(R.id.tv_call_id);
        tvIncomingUserName = findViewById(R.id.tv_incoming_user_name);
        tvIncomingUserId = findViewById(R.id.tv_incoming_user_id);

        llTimeView = findViewById(R.id.ll_time_view);
        tvCallPrice = findViewById(R.id.tv_call_price);
        tvCallTime = findViewById(R.id.tv_call_time);
        ivCallUserIcon = findViewById(R.id.iv_call_user);

        ivMute = findViewById(R.id.iv_mute);
        ivSpeaker = findViewById(R.id.iv_speaker);
        tvMute = findViewById(R.id.tv_mute);
        tvSpeaker = findViewById(R.id.tv_speaker);

        ivCallEnd = findViewById(R.id.iv_endCall);
        ivCallRefuse = findViewById(R.id.iv_refuseCall);
        ivCallAccept = findViewById(R.id.iv_acceptCall);
    }

    private void initData() {
        // Defaults to true, so an intent without the extra starts an outgoing call.
        isLaunch = getIntent().getBooleanExtra("isLaunch", true);
        if (isLaunch) {
            requestCallUserName = SPUtil.getInstance(this).getNickname();
            requestCallUserId = SPUtil.getInstance(this).getUserId();
            requestCallUserIcon = SPUtil.getInstance(this).getHeadphoto();

            accepterCallUserName = getIntent().getStringExtra("accepterCallUserName");
            accepterCallUserId = getIntent().getStringExtra("accepterCallUserId");
            accepterCallUserIcon = getIntent().getStringExtra("accepterCallUserIcon");
            accepterCallMaxTime = Integer.parseInt(getIntent().getStringExtra("accepterCallMaxTime"));

            tvCallId.setText(getString(R.string.text_call_user, accepterCallUserId, accepterCallUserName));
            if (TextUtils.isEmpty(accepterCallUserIcon))
                ivCallUserIcon.setImageResource(R.mipmap.me);
            else
                Glide.with(this).load(accepterCallUserIcon).error(R.mipmap.me).into(ivCallUserIcon);

            // Long.valueOf throws on a non-numeric id; here the profile is the callee's, whose
            // price the caller pays.
            initProfileData(Long.valueOf(accepterCallUserId));

            // Views are filled first so the callee's name and icon show while the call is being
            // set up.
            createVideoCall();
        } else {
            accepterCallUserName = SPUtil.getInstance(this).getNickname();
            accepterCallUserId = SPUtil.getInstance(this).getUserId();
            accepterCallUserIcon = SPUtil.getInstance(this).getHeadphoto();

            requestCallUserName = getIntent().getStringExtra("requestCallUserName");
            requestCallUserId = getIntent().getStringExtra("requestCallUserId");
            requestCallUserIcon = getIntent().getStringExtra("requestCallUserIcon");

            tvCallId.setText(getString(R.string.text_calling));

            if (TextUtils.isEmpty(requestCallUserIcon))
                ivCallUserIcon.setImageResource(R.mipmap.me);
            else
                Glide.with(this).load(requestCallUserIcon).error(R.mipmap.me).into(ivCallUserIcon);

            tvfromCallFromName.setText(requestCallUserName);

            // On this side accepterCallUserId is the local user's id, so the price shown is the
            // local user's own.
            initProfileData(Long.valueOf(accepterCallUserId));

            // Rings until refuse, accept, a remote cancel or a remote failure calls stopPlay.
            playInvitationCallMedia();
        }
    }

    private void OnClick() {

        // Flips the flag, updates the icon, then pushes the new flag to the engine as
        // enableLocalAudio(isMute).
        ivMute.setOnClickListener(v -> {
            isMute = !isMute;
            if (isMute) {
                ivMute.setImageResource(R.drawable.btn_mute);
            } else {
                ivMute.setImageResource(R.drawable.btn_unmute);
            }
            MyApplication.getInstance().rtcEngine().enableLocalAudio(isMute);
        });

        // Both branches switch the audio manager to MODE_IN_CALL and only differ in routing to the
        // speaker or the earpiece; onDestroy restores MODE_NORMAL with the speaker off.
        ivSpeaker.setOnClickListener(v -> {
            isSpeaker = !isSpeaker;
            if (isSpeaker) {
                ivSpeaker.setImageResource(R.drawable.btn_speaker);
                final AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioMgr.setMode(AudioManager.MODE_IN_CALL);
                audioMgr.setSpeakerphoneOn(true);
            } else {
                ivSpeaker.setImageResource(R.drawable.btn_speaker);
                final AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioMgr.setMode(AudioManager.MODE_IN_CALL);
                audioMgr.setSpeakerphoneOn(false);
            }
        });

        // Stops the ring before anything else; the invitation is refused only if one is stored,
        // but the screen closes in every case.
        ivCallRefuse.setOnClickListener(v -> {
            stopPlay();
            if (remoteInvitation != null)
                MyApplication.getInstance().rtmCallManager().refuseRemoteInvitation(remoteInvitation, callAction);
            finish();
        });

        // Does nothing without a stored invitation; the invitation content is read as the channel
        // id, the same value the caller's toCall puts there, and joinChannel moves this side to
        // callState 1 once joined.
        ivCallAccept.setOnClickListener(v -> {
            if (remoteInvitation != null) {
                MyApplication.getInstance().rtmCallManager().acceptRemoteInvitation(remoteInvitation, callAction);
                stopPlay();
                joinChannel(remoteInvitation.getContent());
            }
        });

        // Leaves the RTC channel first in every case. A caller still at state 0 cancels the
        // invitation and closes unbilled; a callee at state 0 just closes; at state 1 either side
        // goes through settle.
        ivCallEnd.setOnClickListener(v -> {
            if (hangup)
                return;
            System.out.println("ivCallEnd 挂断电话");
            MyApplication.getInstance().rtcEngine().leaveChannel();
            hangup = true;
            if (isLaunch) {
                if (callState == 0) {
                    MyApplication.getInstance().rtmCallManager().cancelLocalInvitation(invitation, callAction);
                    finish();
                    System.out.println("ivCallEnd 挂断电话 callState==0");
                } else {
                    settle();
                    System.out.println("ivCallEnd 挂断电话 settle()");
                }
            } else {
                if (callState == 0) {
                    finish();
                } else {
                    System.out.println("ivCallEnd 挂断电话 isLaunch ==false");
                    settle();
                }
            }
        });
    }

    /**
     * Engine callbacks may arrive off the UI thread, so most handlers post to tvIncomingUserName;
     * onLocalInvitationCanceled and onRemoteInvitationFailure act directly on the calling thread.
     */
    private IEventListener iEventListener = new IEventListener() {

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // The peer's uid is compared as text with the stored ids, so uid 1234 matches "1234"
            // but not "01234".
            System.out.println("onUserJoined:uid" + uid + ",elapsed:" + elapsed + " callState:" + callState + " requestCallUserId:" + requestCallUserId + " accepterCallUserId:" + accepterCallUserId);
            tvIncomingUserName.post(() -> {
                // The callState != 1 checks keep a repeat join from resetting the UI or posting a
                // second mTimeRun. Only the caller's branch starts the timer here, since the
                // callee's timer is started by joinChannel.
                if (isLaunch && String.valueOf(uid).equals(accepterCallUserId) && callState != 1) {
                    callState = 1;
                    changeUiShow();
                    mTimeHandler.postDelayed(mTimeRun, 1000);
                } else if (String.valueOf(uid).equals(requestCallUserId) && callState != 1) {
                    System.out.println("onUserJoined:uid" + uid + "接收方");
                    callState = 1;
                    changeUiShow();
                }
                // Any join of the peer, even a repeat one, clears the offline countdown and its
                // pending run.
                timeOut = 0;
                mTimeHandler.removeCallbacks(timeOutRun);
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            tvIncomingUserName.post(() -> {
                // Reason 0 ends the call at once without settle; reason 1 shows a toast and starts
                // timeOutRun, which ends the call if no join resets it in about 32 seconds.
                if (reason == 0) {
                    MyApplication.getInstance().rtcEngine().leaveChannel();
                    finish();
                } else if (reason == 1) {
                    ToastUtils.s(CallUserActivity.this, getString(R.string.text_network_abnormal));
                    mTimeHandler.postDelayed(timeOutRun, 1000);
                }
            });
        }

        // Caller side: stops the ringback and shows the callee's name; callState stays 0 until
        // onUserJoined sees the callee in the channel.
        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
            tvIncomingUserName.post(() -> {
                stopPlay();
                tvIncomingUserName.setText(accepterCallUserName);
                tvIncomingUserId.setText(getString(R.string.text_incoming_call));
            });
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
            tvIncomingUserName.post(() -> {
                stopPlay();
                ToastUtils.s(CallUserActivity.this, getString(R.string.text_refuse_call));
                // The caller joined the RTC channel before inviting, so a refusal has to leave it
                // too.
                MyApplication.getInstance().rtcEngine().leaveChannel();
                finish();
            });
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
            stopPlay();
            MyApplication.getInstance().rtcEngine().leaveChannel();
            finish();
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
            tvIncomingUserName.post(() -> {
                stopPlay();
                ToastUtils.s(CallUserActivity.this, getString(R.string.text_call_canel));
                finish();
            });
        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation localInvitation, int i) {
            // Cancels the invitation and stops the ringback, then lets the dialog decide what
            // follows.
            tvIncomingUserName.post(() -> {
                MyApplication.getInstance().rtmCallManager().cancelLocalInvitation(invitation, callAction);
                stopPlay();
                showCompDialog();
            });
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int i) {
            // Uses the player directly, which does the same as stopPlay.
            playCallMediaUtil.stopPlay();
            finish();
        }
    };

    private void registerEventListener() {
        MyApplication.getInstance().registerEventListener(iEventListener);
    }

    private void initPlay() {
        // One player serves both the outgoing and the incoming tone, so stopPlay stops whichever
        // is running.
        playCallMediaUtil = new PlayCallMediaUtil(true);
    }

    /**
     * Only changes visibility for callState 0 or 1. In the callee's state 0 the accept and refuse
     * buttons are left as laid out, and the end button is INVISIBLE so it keeps its space.
     */
    private void changeUiShow() {
        if (isLaunch) {
            switch (callState) {
                case 0:
                    ivCallRefuse.setVisibility(View.GONE);
                    ivCallAccept.setVisibility(View.GONE);
                    tvIncomingUserName.setVisibility(View.GONE);
                    tvIncomingUserId.setVisibility(View.GONE);
                    llTimeView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    ivCallRefuse.setVisibility(View.GONE);
                    ivCallAccept.setVisibility(View.GONE);
                    tvIncomingUserName.setVisibility(View.VISIBLE);
                    tvIncomingUserId.setVisibility(View.VISIBLE);
                    llTimeView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            switch (callState) {
                case 0:
                    tvCallState.setVisibility(View.GONE);
                    tvIncomingUserName.setVisibility(View.GONE);
                    tvIncomingUserId.setVisibility(View.GONE);
                    ivMute.setVisibility(View.GONE);
                    ivSpeaker.setVisibility(View.GONE);
                    tvMute.setVisibility(View.GONE);
                    tvSpeaker.setVisibility(View.GONE);
                    ivCallEnd.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    tvCallState.setVisibility(View.VISIBLE);
                    tvIncomingUserName.setVisibility(View.VISIBLE);
                    tvIncomingUserId.setVisibility(View.VISIBLE);
                    ivMute.setVisibility(View.VISIBLE);
                    ivSpeaker.setVisibility(View.VISIBLE);
                    tvMute.setVisibility(View.VISIBLE);
                    tvSpeaker.setVisibility(View.VISIBLE);
                    ivCallEnd.setVisibility(View.VISIBLE);
                    ivCallRefuse.setVisibility(View.GONE);
                    ivCallAccept.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The invitation is addressed to the callee's id and carries the channel id as its content; a
     * push with the caller's name formatted into it goes out alongside.
     */
    private void toCall(String releaseChannelId) {
        invitation = MyApplication.getInstance().rtmCallManager().createLocalInvitation(accepterCallUserId);
        invitation.setContent(releaseChannelId);
        MyApplication.getInstance().rtmCallManager().sendLocalInvitation(invitation, callAction);

        String title = getString(R.string.push_call_title);
        String content = String.format(getString(R.string.push_call_content), requestCallUserName);
        pushMessage(accepterCallUserId, title, content);
    }

    /**
     * Only onFail reaches the user, as a toast; success and thrown errors are logged.
     */
    private void pushMessage(String reciveId, String title, String content) {
        PushData.pushSingleSend(reciveId, title, content, new PushData.PushCallBack() {
            @Override
            public void onSuccess(String results) {
                System.out.println("pushSingleSend onSuccess:" + results);
            }

            @Override
            public void onFail(String msg) {
                System.out.println("pushSingleSend onFail:" + msg);
                Toast.makeText(CallUserActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("pushSingleSend onThrowable:" + msg);
            }
        });
    }

    private void saveChannelCreate(String launcheChannelId, String accepterCallUserId1) {
        // Registers the channel with type "peer" through RtmUtils; every outcome is only logged.
        RtmUtils.channelCreate(launcheChannelId, accepterCallUserId1, "peer", new RtmUtils.ChannelCallBack() {
            @Override
            public void onSuccess(String results, Channel channel) {
                System.out.println("saveChannelCreate onSuccess:" + results);
            }

            @Override
            public void onFail(String msg) {
                System.out.println("saveChannelCreate onFail:" + msg);
            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("saveChannelCreate onThrowable:" + msg);
            }
        });
    }

    private void doCall(String channelId) {
        // Callback version of the caller's join: after a token arrives it joins with the caller's
        // id parsed as an int, invites the callee and plays the ringback; onFail does nothing.
        RtcUtils.getCurrentRtcToken(channelId, new RtcUtils.RtcTokenCallBack() {
            @Override
            public void onSuccess(String token) {
                MyApplication.getInstance().rtcEngine().joinChannel(token, channelId, "", Integer.valueOf(requestCallUserId));
                toCall(channelId);
                playCallMedia();
            }

            @Override
            public void onFail(String msg) {

            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("doCall getCurrentRtcToken onThrowable:" + msg);
            }
        });
    }

    private void createVideoCall() {
        // Starts as requester and accepter ids joined by "_", e.g. "12_34", and is replaced by the
        // server's channel_id once the channel is created.
        launcheChannelId = requestCallUserId + "_" + accepterCallUserId;
        String nickName = requestCallUserName + "_" + accepterCallUserName;

        // queryUserState feeds the emitter; a QueryUserError from it skips the rest of the chain
        // and opens the dialog in doOnError.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter ->
                RtmUtils.queryUserState(accepterCallUserId, emitter))
                .flatMap(s -> {
                    // Each emission of the query creates the channel on the server, with the two
                    // nicknames joined by "_" as the channel's name.
                    return RtmClient.getInstance().channelCreate(launcheChannelId, nickName, "peer")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                })
                .doOnNext(res -> {
                    // A false status is raised as a TimeoutException carrying the server message,
                    // which doOnError shows as a toast before closing.
                    if (!res.getStatus())
                        throw new TimeoutException(res.getMessage());
                })
                .doOnNext(channelCreateRes -> launcheChannelId = channelCreateRes.getResult().channel_id)
                .flatMap(channelCreateRes -> {
                    // The token is requested for the server's channel id, set by the step above.
                    return RtmClient.getInstance().getCurrentRtcToken(launcheChannelId);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(res -> MyApplication.getInstance().rtcEngine().joinChannel(res.getResult(), launcheChannelId, "", Integer.valueOf(requestCallUserId)))
                .doOnNext(intLongBlockingPair -> {
                    // joinChannel returns 0 on success; any other value becomes an error, so the
                    // invitation and ringback below never run after a failed join.
                    if (intLongBlockingPair != 0)
                        throw new TimeoutException("add fail:" + String.valueOf(intLongBlockingPair));
                })
                .doOnNext(channeladd -> toCall(launcheChannelId))
                .doOnNext(channeladd -> playCallMedia())
                .doOnError(throwable -> {
                    // Only a failed user-state query opens the dialog; every other error shows its
                    // message and closes the screen.
                    if (throwable instanceof QueryUserError) {
                        stopPlay();
                        showCompDialog();
                    } else {
                        ToastUtils.s(this, throwable.getMessage());
                        finish();
                    }
                })
                .doOnSubscribe(d -> createCallDisposable = d)
                .subscribe(new EmptyObserver());
    }

    /**
     * Callee side: joins with its own id parsed as an int, then sets callState to 1, updates the
     * UI and starts the one-second timer. An error only shows a toast and the screen stays open.
     */
    public void joinChannel(String channelId) {

        RtmClient.getInstance().getCurrentRtcToken(channelId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(res -> MyApplication.getInstance().rtcEngine().joinChannel(res.getResult(), channelId, "", Integer.valueOf(accepterCallUserId)))
                .doOnNext(intLongBlockingPair -> {
                    if (intLongBlockingPair != 0)
                        throw new TimeoutException("add fail:" + String.valueOf(intLongBlockingPair));
                })
                .doOnNext(channeladd -> callState = 1)
                .doOnNext(channeladd -> changeUiShow())
                .doOnNext(channeladd -> mTimeHandler.postDelayed(mTimeRun, 1000))
                .doOnError(throwable -> {
                    ToastUtils.s(CallUserActivity.this, throwable.getMessage());
                })
                .subscribe(new EmptyObserver());

    }

    private void initProfileData(long userId) {
        // The price comes from the profile's minqty; on an error the label is written from
        // whatever voicePrice already holds.
        AuthClient.getInstance().getUserProfile(userId)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(userProfileRes -> {
                    if (userProfileRes.getStatus()) {
                        voicePrice = userProfileRes.getMinqty() + "";
                        tvCallPrice.setText(voicePrice + "/min");
                    }
                }, throwable -> {
                    tvCallPrice.setText(voicePrice + "/min");
                    System.out.println("initProfileData throwable:" + throwable.toString());
                });
    }

    /**
     * Adds a second, shows it as hours, minutes and seconds, and reposts itself. A caller with
     * accepterCallMaxTime 120 settles on the tick where callTime reaches 121 and is not reposted;
     * the callee has no limit.
     */
    private Runnable mTimeRun = new Runnable() {
        @Override
        public void run() {
            callTime += 1;
            String value = DateTimeUtils.getHMS(callTime);
            tvCallTime.setText(value);
            if (isLaunch && (callTime > accepterCallMaxTime)) {
                settle();
                return;
            }
            mTimeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Counts one per second from 0; the run that finds timeOut at 31, about 32 seconds after the
     * first post, removes pending copies and ends the call, through settle for the caller or by
     * leaving and closing for the callee.
     */
    private Runnable timeOutRun = new Runnable() {
        @Override
        public void run() {
            if (timeOut > 30) {
                mTimeHandler.removeCallbacks(this);
                if (isLaunch) {
                    settle();
                } else {
                    MyApplication.getInstance().rtcEngine().leaveChannel();
                    finish();
                }
                return;
            }
            timeOut += 1;
            mTimeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Asks the server for a voice call to the callee and closes the screen once the reply arrives.
     */
    private void otherVoiceCall() {
        RtmClient.getInstance().voiceCallApi(accepterCallUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(bizRes -> finish()).subscribe(new EmptyObserver());
    }

    /**
     * Without a known price nothing is billed and the screen only closes.
     */
    private void settle() {
        if (TextUtils.isEmpty(voicePrice)) {
            finish();
            return;
        }

        // Billed minutes: a remainder over 30 seconds counts as a full minute
        int newTime = 0;
        // Traced: 45 s gives 1 minute; 30 s gives 0 and closes unbilled; 90 s gives 1 since a 30 s
        // remainder does not round up; 95 s gives 2.
        if (callTime < 60 && callTime > 30) {
            newTime = 1;
        } else {
            newTime = callTime / 60;
            if ((callTime - newTime * 60) > 30) {
                newTime += 1;
            }

        }
        if (newTime >= 1) {
            // The caller reports the callee's id and the callee reports the caller's, each with
            // the price and minutes; voicePrice must be numeric for Integer.valueOf. The user data
            // is refreshed before the screen closes.
            if (isLaunch) {
                System.out.println("isLaunch voiceCaller_Hangup:" + accepterCallUserId + ",voicePrice:" + voicePrice + " newTime:" + newTime);
                WebClient.getInstance().voiceCaller_Hangup(Long.valueOf(accepterCallUserId), Integer.valueOf(voicePrice), newTime)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(bizRes -> UserData.getMySync())//刷新
                        .doOnNext(bizRes -> finish())
                        .subscribe(new EmptyObserver());
            } else {
                System.out.println("voiceCallee_Hangup :" + requestCallUserId + ",voicePrice:" + voicePrice + " newTime:" + newTime);
                WebClient.getInstance().voiceCallee_Hangup(Long.valueOf(requestCallUserId), Integer.valueOf(voicePrice), newTime)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(bizRes -> UserData.getMySync())//刷新
                        .doOnNext(bizRes -> finish())
                        .subscribe(new EmptyObserver());
            }
        } else {
            finish();
        }

        // Runs in every branch, since finish only asks for the screen to close and the tone would
        // otherwise keep playing until onDestroy.
        stopPlay();
    }

    private void showCompDialog() {
        // Passes the callee's id and caller's name to smsCallRemind, then leaves the RTC channel
        // before the dialog is shown.
        UserData.smsCallRemind(this, Long.parseLong(accepterCallUserId), requestCallUserName);
        MyApplication.getInstance().rtcEngine().leaveChannel();

        CompCallDialog compCallDialog = new CompCallDialog(CallUserActivity.this);

        compCallDialog.setOnCompleteListener(new CompCallDialog.OnCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                // A positive result starts otherVoiceCall and closes; otherwise the invitation is
                // cancelled and the screen closed only while callState is still 0.
                if (isSuccess) {
                    otherVoiceCall();
                    finish();
                } else {
                    if (callState == 0) {
                        MyApplication.getInstance().rtmCallManager().cancelLocalInvitation(invitation, callAction);
                        finish();
                    }
                }
            }
        });
        compCallDialog.show();
    }

    private void playCallMedia() {
        // Both tones are loaded from android.resource URIs built from fixed numeric ids under the
        // app's package; this one is played by the caller after joining the channel.
        Uri uri = Uri.parse("android.resource://com.obverel.welike/2131886080");
        playCallMediaUtil.play(CallUserActivity.this, uri);
    }

    private void playInvitationCallMedia() {
        // Played by the callee from initData while waiting for accept or refuse.
        Uri uri = Uri.parse("android.resource://com.obverel.welike/2131886081");
        playCallMediaUtil.play(CallUserActivity.this, uri);
    }

    private void stopPlay() {
        playCallMediaUtil.stopPlay();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first so no engine event reaches this screen after it is gone, then clears
        // both timers and the pending setup chain.
        MyApplication.getInstance().removeEventListener(iEventListener);
        mTimeHandler.removeCallbacks(mTimeRun);
        mTimeHandler.removeCallbacks(timeOutRun);
        if (createCallDisposable != null)
            createCallDisposable.dispose();
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioMgr.setMode(AudioManager.MODE_NORMAL);
        audioMgr.setSpeakerphoneOn(false);

        // Clearing the static invitation stops a later screen from acting on this call's
        // invitation.
        remoteInvitation = null;
        stopPlay();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the screen can close only through the call buttons or call
        // events.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
