/*
 * Shows another user's home page: a header with photo, follow state and counters, a two-tab pager
 * of profile and posts, and chat, voice-call and gift buttons. The profile, voice price and online
 * mode arrive through the public refresh methods, which store them in fields that follow, goCall
 * and the voice dialog read later. The activity registers itself as the engine event listener's UI
 * on create and clears that on destroy. Chat, voice and gift first require cached self auth, self
 * sync and a logged-in token, else login opens. Gifts are picked in a bottom popup whose grid
 * calls doSend, which checks the balance, posts the gift, then messages the peer over RTM and
 * falls back to a push when the peer is offline.
 */
package com.obverel.welike.users;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GiftGridAdapter;
import com.obverel.welike.api.GiftData;
import com.obverel.welike.api.PushData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.dialog.BalanceWarnDialog;
import com.obverel.welike.dialog.VoiceWarnDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.me.RechargeActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.sys.Gift;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.GiftToast;
import com.obverel.welike.utils.StringUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing QueryInterface lets the gift grid adapter hand the chosen gift back through doSend.
 */
public class UserHomeActivity extends AppCompatActivity implements GiftGridAdapter.QueryInterface {
    private ImageView ivHeadphoto;//头像
    private ImageView ivLove;//关注
    private TextView tvFansNum;//粉丝
    private TextView tvGenerousNum;//赠送
    private TextView tvCharmNum;//魅力
    private TextView tvSexJob;//性别工作
    private TextView tvLine_status;//在线状态


    private FloatingActionButton fbChat;
    private FloatingActionButton fbVoice;
    private FloatingActionButton fbGift;

    /**
     * Static, so one pager and tab bar are shared across all instances of this activity; onDestroy
     * clears them only while they still point at its own views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    private UserPageAdapter adapter;

    /**
     * Stays null until refreshData receives a profile; follow and goCall both check for that.
     */
    private UserProfile uProfile;
    private int voicePrice;
    private int onlineMode;

    /**
     * Parsed from the "UserID" extra and used as the peer for chat, call, gift and RTM messages.
     */
    private long query_user_id;//要查询的用户ID
    private String query_user_nickname;//要查询的用户昵称

    /**
     * Both snapshots are read once in onCreate and not reloaded here, so the login checks below
     * see the state from when the page opened.
     */
    private UserAuth selfAuth;
    private UserSync selfSync;

    private String lang;
    /**
     * Filled in place rather than replaced, so every adapter built from it sees the loaded gifts.
     */
    private List<Gift> mGiftList=new ArrayList<>();
    private PopupWindow mPopGift;
    private GiftGridAdapter giftAdapter;

    private RecyclerView giftRv;
    private TextView tvRecharge;
    private TextView tvBalance;

    /**
     * Overwritten with the gift's media_name on each successful send.
     */
    private String giftUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        MyApplication.getInstance().getEngineEventListener().setActivityUI(this);
        Log.e("UserHome","UserHome页面");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String user_id_str = intent.getStringExtra("UserID");
        String nickname = intent.getStringExtra("NickName");
        getSupportActionBar().setTitle(nickname + " ID:" + user_id_str);
        // Long.parseLong throws on a missing or non-numeric extra, so callers must pass a decimal
        // id string as actionStart does.
        query_user_id = Long.parseLong(user_id_str);
        query_user_nickname = nickname;
        ivHeadphoto = findViewById(R.id.ivHeadphoto);
        ivLove = findViewById(R.id.ivLove);
        tvFansNum = findViewById(R.id.tvFansNum);
        tvGenerousNum = findViewById(R.id.tvGenerousNum);
        tvCharmNum = findViewById(R.id.tvCharmNum);
        tvSexJob = findViewById(R.id.tvSexJob);
        tvLine_status = findViewById(R.id.tvLine_status);
        fbChat = findViewById(R.id.fbChat);
        fbVoice = findViewById(R.id.fbVoice);
        fbGift = findViewById(R.id.fbGift);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);

        adapter = new UserPageAdapter(getSupportFragmentManager());
        // Both fragments get the id as a string; their order fixes tab 0 as profile and tab 1 as
        // posts.
        adapter.add(new ProfileFragment(String.valueOf(query_user_id)), getString(R.string.userhome_profile_label));
        adapter.add(new PostFragment(String.valueOf(query_user_id)), getString(R.string.userhome_post_label));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Keeps the pager in step when a tab is tapped; the page-change listener above
                // handles the opposite direction.
                viewPager.setCurrentItem(tab.getPosition());
                Log.i("info", "tab.getPosition:" + tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        selfAuth = UserAuthCache.getInstance().getUserAuth();
        selfSync = UserSyncCache.getInstance().getUserSync();

        lang=LocalManageUtil.getLang(this);
        // The gift list is fetched up front so the popup can show it. onSuccess fills the same list
        // and refreshes the adapter, so a popup built before the response still shows the gifts.
        initGiftData(lang);//请求礼物列表

        ivLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行关注
                follow();
            }
        });

        //跳转到私聊页面
        fbChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three-part check guards chat, voice and gift, so a missing cache entry
                // or an expired token each send the user to login.
                if (selfAuth == null || selfSync == null || !TokenManager.getInstance().isLogin()) {
                    goLogin();
                    return;
                }
                MessageActivity.actionStart(UserHomeActivity.this, String.valueOf(query_user_id));
            }
        });

        fbVoice.setOnClickListener(new View.OnClickListener() {//点击语音按钮
            @Override
            public void onClick(View v) {
                if (selfAuth == null || selfSync == null || !TokenManager.getInstance().isLogin()) {
                    goLogin();
                    return;
                }
                VoiceWarnDialog dialog = new VoiceWarnDialog(UserHomeActivity.this);
                dialog.setOnCallCompleteListener(new VoiceWarnDialog.OnCallCompleteListener() {
                    @Override
                    public void onCallComplete(int result, int minutes) {
                        // Result 1 starts a call limited to the chosen minutes, 0 opens recharge,
                        // and any other value does nothing.
                        if (result == 1) {
                            goCall(minutes);
                        } else if (result == 0) {
                            //充值
                            goRecharge();
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // The dialog gets the price from refreshVoicePrice and the cached gold balance;
                // voicePrice is 0 if no price has arrived yet.
                dialog.setInput(voicePrice, selfSync.goldnum);
            }
        });

        fbGift.setOnClickListener(new View.OnClickListener() {//点击礼物按钮
            @Override
            public void onClick(View v) {
                if (selfAuth == null || selfSync == null || !TokenManager.getInstance().isLogin()) {
                    goLogin();
                    return;
                }

                initPopWindow();

            }
        });

    }

    /**
     * The callee's photo comes from uProfile, none while it has not loaded. The call limit is
     * passed in seconds as a string, so 5 minutes becomes "300".
     */
    public void goCall(int minute) {
        Intent callIntent = new Intent(this, CallUserActivity.class);
        callIntent.putExtra("isLaunch", true);
        callIntent.putExtra("accepterCallUserName", query_user_nickname);
        callIntent.putExtra("accepterCallUserId", query_user_id + "");
        callIntent.putExtra("accepterCallUserIcon", uProfile == null ? null : uProfile.headphoto);
        callIntent.putExtra("accepterCallMaxTime", (minute * 60) + "");
        startActivity(callIntent);
    }

    public void goRecharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivity(intent);
    }

    /**
     * A null profile is stored and the views are left as they were; follow then does nothing.
     */
    public void refreshData(UserProfile userProfile) {
        uProfile = userProfile;
        if (uProfile == null) {
            return;
        }

        Glide.with(this).load(uProfile.headphoto).into(ivHeadphoto);
        // Any nonzero iscare shows the filled heart; follow later flips it between 0 and 1.
        if (uProfile.iscare == 0) {
            ivLove.setImageResource(R.mipmap.loveun);
        } else {
            ivLove.setImageResource(R.mipmap.love);
        }
        tvFansNum.setText(StringUtils.toFormatMKString(uProfile.fans));
        tvGenerousNum.setText(StringUtils.toFormatMKString((uProfile.generous)));
        tvCharmNum.setText(StringUtils.toFormatMKString(uProfile.charm));
        // Both English and Chinese labels are accepted; a value matching neither leaves the icon
        // unchanged, and a null sex would throw here.
        if (uProfile.sex.toLowerCase().equals("male") || uProfile.sex.toLowerCase().equals("男")) {
            Drawable nan = getResources().getDrawable(R.mipmap.male);
            nan.setBounds(0, 0, nan.getMinimumWidth(), nan.getMinimumHeight());
            tvSexJob.setCompoundDrawables(nan, null, null, null);
        } else if (uProfile.sex.toLowerCase().equals("female") || (uProfile.sex.toLowerCase().equals("女"))) {
            Drawable nv = getResources().getDrawable(R.mipmap.female);
            nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
            tvSexJob.setCompoundDrawables(nv, null, null, null);
        }
        // An age of 0 is shown as blank, so age 25 with no job gives "25 " and age 0 with a job
        // gives " " plus the job.
        String ageStr = uProfile.age == 0 ? "" : (uProfile.age + "");
        String jobStr = uProfile.jobname == null ? "" : (uProfile.jobname);
        tvSexJob.setText(ageStr + " " + jobStr);

        // When the profile is the viewer's own, all three action buttons are hidden.
        if (selfAuth != null && uProfile.id == Long.parseLong(selfAuth.getId())) {
            fbChat.setVisibility(View.INVISIBLE);
            fbVoice.setVisibility(View.INVISIBLE);
            fbGift.setVisibility(View.INVISIBLE);
        }
    }

    public void refreshVoicePrice(int dprice) {
        voicePrice = dprice;
    }

    public void refreshOnlineMode(int mode) {
        onlineMode = mode;
        // Only mode 3 hides the voice button, and nothing here shows it again.
        if (onlineMode == 3) {
            fbVoice.setVisibility(View.INVISIBLE);
        }
    }


    //实现关注逻辑
    public void follow() {
        // Without a loaded profile there is no id to follow, so the tap is ignored.
        if (uProfile == null) {
            return;
        }
        UserData.follow(uProfile.id, new UserData.FollowCallBack() {
            @Override
            public void onSuccess(String msg) {
                // The server call toggles the follow state, so on success the local flag and icon
                // are flipped to match: iscare 0 becomes 1 with the filled heart, anything else
                // becomes 0.
                if (uProfile.iscare == 0) {
                    uProfile.iscare = 1;
                    ivLove.setImageResource(R.mipmap.love);
                } else {
                    uProfile.iscare = 0;
                    ivLove.setImageResource(R.mipmap.loveun);
                }
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(UserHomeActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(UserHomeActivity.this, msg);
            }
        });
    }

    public static void actionStart(Activity activity, String usr_id, String usr_nickname) {
        Intent intent = new Intent(activity, UserHomeActivity.class);
        intent.putExtra("UserID", usr_id);
        intent.putExtra("NickName", usr_nickname);
        // Started for a result with request code 6146, so the calling activity can tell this
        // page's return apart.
        activity.startActivityForResult(intent, 6146);
    }

    public void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }


    //请求礼物列表
    private void initGiftData(String lang){
        GiftData.getGiftList(lang, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(List<Gift> gifts, int totalNum) {
                // A null list leaves the earlier gifts in place instead of clearing them.
                if (gifts != null) {
                    mGiftList.clear();
                    mGiftList.addAll(gifts);
                }
                // The adapter exists only once the popup has been opened; before that the filled
                // list is picked up when the popup builds its adapter.
                if (giftAdapter != null) {
                    giftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String s) {
                AppUtil.showToast(UserHomeActivity.this,s);
            }

            @Override
            public void onThrowable(String s) {
                AppUtil.showToast(UserHomeActivity.this,s);
            }
        });
    }

    private void initPopWindow() {
            //从xml布局转换成View
            View mView= LayoutInflater.from(UserHomeActivity.this).inflate(R.layout.pop_select_gift,null,false);
            //得到相关View
           giftRv=mView.findViewById(R.id.recyclerView);
           // Each call builds a new popup and adapter, and giftAdapter is replaced, so the
           // gift-list callback refreshes the latest one.
           tvRecharge=mView.findViewById(R.id.tvRecharge);
           tvBalance=mView.findViewById(R.id.tvBalance);
           // The balance comes from the sync cache at the moment the popup opens.
           int balance=UserSyncCache.getInstance().getUserSync().goldnum;
           tvBalance.setText(balance+"");
            //设置RecyclerView的相关属性
          GridLayoutManager gridLayoutManager=new GridLayoutManager(UserHomeActivity.this,4);
          giftRv.setLayoutManager(gridLayoutManager);
          // The adapter receives the shared list, not a copy, so later list updates show after
          // notifyDataSetChanged.
          giftAdapter=new GiftGridAdapter(UserHomeActivity.this,mGiftList);
          giftAdapter.setQueryInterface(UserHomeActivity.this);
          giftRv.setAdapter(giftAdapter);
           //设置充值点击事件
           tvRecharge.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent=new Intent(UserHomeActivity.this, RechargeActivity.class);
                   startActivity(intent);
               }
           });
            //创建PopupWindow类
            mPopGift=new PopupWindow(mView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
            //设置点击外部view不会消失
            mPopGift.setOutsideTouchable(false);

            // A background drawable lets the popup be dismissed by back and outside touches on
            // older platform versions; a fully transparent color keeps the layout's own look.
            mPopGift.setBackgroundDrawable(new ColorDrawable(0));
            // Dismissal by any route restores full window opacity, undoing the dimming set just
            // after showing.
            mPopGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
            //在窗口底部居中显示PopupWindow
           mPopGift.showAtLocation(fbGift,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            // Dims the activity window to half opacity while the popup is open.
            backgroundAlpha(0.5f);
        }

    @Override
    public void doSend(Gift gift) {
        // The check uses the snapshot from onCreate; when selfSync is null it is skipped and the
        // send goes straight to the server.
        if (selfSync != null && selfSync.goldnum < gift.price) {
            showBalanceWarn();
        } else {
            GiftData.giftSend(query_user_id, gift.id, 1, "profile", new GiftData.GiftSendBack() {
                @Override
                public void onSuccess(String msg, int dgold) {
                    AppUtil.showToast(UserHomeActivity.this, msg);

                    // Saved before the RTM message and toast, which both use it.
                    giftUrl=gift.media_name;//获取礼物图片Url

                    // The message text is built from a string resource holding the gift's media
                    // name, so the receiving side can show the animated gift.
                    RtmMessage sendMsg = MyApplication.getInstance().rtmClient().createMessage();
                    //用于发送动画礼物以及更新礼物金额
                    sendMsg.setText(getString(R.string.text_send_gift,giftUrl));
                    // Tagged "gift" so an offline peer gets the gift-specific push wording in
                    // sendPeerMessage.
                    sendPeerMessage(sendMsg, "gift");
                    //接受信息的端，将礼物图片Url取出来在用户端展示动画礼物

                    try {
                    //弹出礼物Toast,参数为礼物图片的Url
                        GiftToast.showGift(UserHomeActivity.this,giftUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // After requesting a fresh sync, the balance label is set from whatever the
                    // sync cache holds at this point.
                    UserData.getMySync();
                    tvBalance.setText(UserSyncCache.getInstance().getUserSync().goldnum+"");
                }

                @Override
                public void onFail(String msg) {
                    AppUtil.showToast(UserHomeActivity.this, msg);
                }

                @Override
                public void onThrowable(String msg) {
                    AppUtil.showToast(UserHomeActivity.this, msg);
                }
            });
        }
    }


    private void sendPeerMessage(RtmMessage msg, String msgType) {
        SendMessageOptions options = new SendMessageOptions();
        // Offline messaging asks the RTM service to keep the message for a peer who is not
        // connected.
        options.enableOfflineMessaging = true;
        // The peer is addressed by the queried user's id as a decimal string.
        MyApplication.getInstance().rtmClient().sendMessageToPeer(query_user_id + "", msg, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();
                // The failure callback may arrive off the main thread, so toasts and the push
                // fallback run on the UI thread.
                runOnUiThread(() -> {
                    switch (errorCode) {
                        case 1://发送失败
                            AppUtil.showToast(getString(R.string.send_msg_failed));
                            break;
                        case 2://发送超时
                            AppUtil.showToast(getString(R.string.send_msg_timeout));
                            MyApplication.getInstance().refreshRtmToken();
                            break;
                        case 3://对方不可达
                            AppUtil.showToast(getString(R.string.peer_offline));
                            break;
                        case 4://对方离线，改为推送提醒
                            // Generic push wording is the default; "text" uses the sender's
                            // nickname and the message text, and "gift" swaps in the gift title
                            // and content.
                            String title = getString(R.string.push_msg_title);
                            String content = String.format(getString(R.string.push_msg_content), selfAuth.getNickname());

                            if (msgType.equals("text")) {
                                title = selfAuth.getNickname();
                                content = msg.getText();
                            } else if (msgType.equals("gift")) {
                                title = String.format(getString(R.string.push_gift_title), selfAuth.getNickname());
                                content = String.format(getString(R.string.push_gift_content), selfAuth.getNickname());
                            }

                            // The push and the chat reminder both carry the same content, so an
                            // offline peer sees the gift either way.
                            PushData.pushMessage(query_user_id + "", title, content);
                            UserData.chatRemind(UserHomeActivity.this, query_user_id, content);
                            break;
                        case 102://未登录，重新连接
                            AppUtil.showToast(getString(R.string.reconnecting));
                            MyApplication.getInstance().refreshRtmToken();
                            break;
                        default:
                            // Any code not listed shows the raw error and refreshes the RTM token,
                            // as the timeout and not-logged-in cases do.
                            AppUtil.showToast("发现未知错误:" + errorInfo + "。\n" + " 请重试，或者反馈给客服.");
                            MyApplication.getInstance().refreshRtmToken();
                            break;
                    }
                });
            }
        });
    }


    public void showBalanceWarn() {
        // Result 1 opens recharge; any other result simply closes the dialog.
        BalanceWarnDialog dialog = new BalanceWarnDialog(this);
        dialog.setOnCompleteListener(new BalanceWarnDialog.OnCompleteListener() {
            @Override
            public void onComplete(int result) {
                if (result == 1) {
                    goRecharge();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha){
        // The alpha applies to this activity's whole window, from 0 transparent to 1 opaque.
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.alpha=bgAlpha;
        getWindow().setAttributes(lp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getEngineEventListener().setActivityUI(null);
        // Comparing with this instance's own views avoids nulling fields that a newer instance of
        // the page has already reassigned.
        if (tabLayout == findViewById(R.id.tab_layout)) {
            tabLayout = null;
        }
        if (viewPager == findViewById(R.id.viewPager)) {
            viewPager = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, but only the up button closes the page.
        return true;
    }
}
