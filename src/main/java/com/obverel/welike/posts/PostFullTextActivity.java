/*
 * Shows one post in full, picked by the post id in the launching intent, and lets the user like
 * it, comment on it, share it, send its author a gift, chat with the author and open related shop
 * items. onCreate wires the views and starts separate loads for the post, the related shop items,
 * the gift catalog and, for a logged-in user without one, the uddi token. Each result lands in a
 * field that click handlers read later: mItem for post actions, mGiftList for the gift popup,
 * selectedPost for doSend and uddi for goShopping. Like counts, comment counts and the coin
 * balance are updated in place after successful server calls.
 */
package com.obverel.welike.posts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.GiftGridAdapter;
import com.obverel.welike.adapter.InsideAdapter;
import com.obverel.welike.api.GiftData;
import com.obverel.welike.api.PostsData;
import com.obverel.welike.api.ShopData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.common.ImageGetterUtils;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.dialog.CommentDialog;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.me.RechargeActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.model.posts.PostText;
import com.obverel.welike.model.shop.Inside;
import com.obverel.welike.model.sys.Gift;
import com.obverel.welike.share.ShareDialogActivity;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.GiftToast;
import com.obverel.welike.utils.SPUtil;
import com.obverel.welike.utils.StringUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class PostFullTextActivity extends AppCompatActivity implements View.OnClickListener, GiftGridAdapter.QueryInterface ,InsideAdapter.QueryInterface{
    /**
     * Post id read from the EXTRA_POST_ID extra, the same key actionStart writes.
     */
    String mPost_id;
    UserAuth auth;
    /**
     * Post loaded by initData; null until that request succeeds, and the action handlers read it
     * directly.
     */
    PostText mItem;
    ImageView ivHeadphoto;
    TextView tvNickname;
    TextView tvJobname;
    ImageView ivChat;
    TextView tvPayload;
    TextView tvContent;
    TextView tvLikes;
    TextView tvComments;
    TextView tvGifts;
    TextView tvShare;
    TextView tvLocation;
    TextView tvDistance;
    TextView tvCreated;
    private List<Gift> mGiftList = new ArrayList<>();
    private PopupWindow mPopGift;
    private GiftGridAdapter giftAdapter;
    private RecyclerView giftRv;
    private String giftUrl;
    /**
     * Post captured by doGift so that doSend knows which author receives the gift.
     */
    private Post selectedPost;
    private TextView tvRecharge;
    private TextView tvBalance;
    private RecyclerView mRecyclerInside;
    private List<Inside> mInsideList = new ArrayList<>();
    private InsideAdapter mInsideAdapter;
    /**
     * Compound drawables of tvLikes as laid out, saved in onCreate before anything changes them so
     * doLike can restore the unliked icon; the array holds left, top, right and bottom.
     */
    private Drawable[] likeIconDefault;
    /**
     * Token appended to shop URLs; loaded from SPUtil or fetched by initUddi.
     */
    String uddi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_full_text);
        // The theme must provide an action bar here; the up arrow it shows is handled in
        // onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPost_id = getIntent().getStringExtra("EXTRA_POST_ID");
        ivHeadphoto = (ImageView) findViewById(R.id.ivHeadphoto);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvJobname = (TextView) findViewById(R.id.tvJobname);
        ivChat = (ImageView) findViewById(R.id.ivChat);
        tvPayload = (TextView) findViewById(R.id.tvPayload);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLikes = (TextView) findViewById(R.id.tvLikes);
        likeIconDefault = tvLikes.getCompoundDrawables();
        tvComments = (TextView) findViewById(R.id.tvComments);
        tvGifts = (TextView) findViewById(R.id.tvGifts);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvCreated = (TextView) findViewById(R.id.tvCreated);

        mRecyclerInside = (RecyclerView) findViewById(R.id.recycler_inside);
        mInsideAdapter = new InsideAdapter(this, new ArrayList<>());
        mInsideAdapter.setQueryInterface(this);
        LinearLayoutManager linearLayoutInsideManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerInside.setLayoutManager(linearLayoutInsideManager);
        mRecyclerInside.setItemAnimator(new DefaultItemAnimator());
        mRecyclerInside.addItemDecoration(new DividerItemDecoration(this,
                linearLayoutInsideManager.getOrientation()));
        mRecyclerInside.setAdapter(mInsideAdapter);
        // Scrolling near the end reruns initInsideData with the same post id and isAdd true; the
        // page number the listener passes is not forwarded.
        mRecyclerInside.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutInsideManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                initInsideData(mPost_id,true);
            }
        });
        // Auth is read once here; the chat and gift handlers check login through TokenManager
        // instead.
        auth = UserAuthCache.getInstance().getUserAuth();
        initData(mPost_id);

        // The uddi is fetched only for a logged-in user with none stored; a stored value is reused
        // as is.
        if(auth!=null && auth.isLogin()){
            uddi = SPUtil.getInstance(getApplicationContext()).getUddi();
            if(TextUtils.isEmpty(uddi)){
                initUddi();
            }
        }

        initInsideData(mPost_id,true);
        // Passes the current language, not the post id, to initGiftData, whose parameter is named
        // mPost_id.
        initGiftData(LocalManageUtil.getLang(this));
    }

    /**
     * Requests the post on the io scheduler and handles the answer on the main thread, since
     * bindData touches views. A false status and a thrown error show the same toast, and a
     * successful answer with a null result binds nothing.
     */
    private void initData(String mPost_id) {
        WebClient.getInstance().getPostTextByID(mPost_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonRes<PostText>>() {
                               @Override
                               public void accept(CommonRes<PostText> response) {
                                   if (response.getStatus()) {
                                       mItem = response.getResult();
                                       if(mItem!=null) {
                                           bindData(mItem);
                                       }
                                   } else {
                                       AppUtil.showToast(PostFullTextActivity.this, R.string.about_getcontent_fail);
                                   }

                               }
                           },
                        new Consumer<Throwable>()  {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println(" get about app into throwable:"+ throwable.toString());
                                AppUtil.showToast(PostFullTextActivity.this, R.string.about_getcontent_fail);
                            }
                        });
    }

    /**
     * Fills the header, body, counters, location and date from the post, with each counter shown
     * as its value plus a trailing space. The body is HTML, and MyImageGetter supplies images for
     * it into tvContent. Click listeners are attached only here, so these clicks can only arrive
     * after a post has been bound and mItem set.
     */
    public void bindData(PostText mItem) {
        tvPayload.setText(mItem.payload);
        tvContent.setText(Html.fromHtml(mItem.content, new ImageGetterUtils.MyImageGetter(this, tvContent), null));
        if (!TextUtils.isEmpty(mItem.headphoto)) {
            Glide.with(this)
                    .load(mItem.headphoto)
                    .error(R.drawable.avatar_define)
                    .into(ivHeadphoto);
        }
        tvNickname.setText(mItem.nickname);
        tvJobname.setText(mItem.jobname);
        tvPayload.setText(mItem.payload);
        tvContent.setText(Html.fromHtml(mItem.content, new ImageGetterUtils.MyImageGetter(this, tvContent), null));
        tvLikes.setText(mItem.likeNum + " ");
        tvComments.setText( mItem.commentNum + " ");
        tvGifts.setText( mItem.giftNum + " ");

        // Only the liked state changes the icon; otherwise the layout's default stays.
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first, since empty bounds draw nothing.
        if (mItem.isLike==1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.zan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvLikes.setCompoundDrawables(drawable, null, null, null);
        }

        tvLocation.setText(mItem.location);
        tvCreated.setText(mItem.created);

        ivHeadphoto.setOnClickListener(this);
        tvLikes.setOnClickListener(this);
        tvComments.setOnClickListener(this);
        tvGifts.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ivChat.setOnClickListener(this);
    }

    /**
     * Dispatches by identity against the bound views. Only the chat action checks login here;
     * gifts check in doGift, while likes, comments and shares go straight to their handlers.
     */
    @Override
    public void onClick(View view) {
        if (view == tvLikes) {
            doLike(mItem);
        } else if (view == tvComments) {
            doComment(mItem);
        } else if (view == tvGifts) {
            doGift(mItem);
        } else if (view == tvShare) {
            doShare(mItem);
        } else if (view == ivHeadphoto) {
            doShowUser(mItem);
        }  else if (view == ivChat) {
            if (TokenManager.getInstance().isLogin()) {
                MessageActivity.actionStart(this, String.valueOf(mItem.user_id));
            } else {
                goLogin();
            }
        }
    }

    public void doShowUser(PostText item) {
        UserHomeActivity.actionStart(this, String.valueOf(item.user_id), item.nickname);
    }

    /**
     * Sends the like request first and flips the local state only when the server reports success,
     * so a failure leaves count and icon unchanged. Example: isLike 1 with likeNum 5 becomes
     * isLike 0 with 4 and the default icon restored; isLike 0 with 5 becomes 1 with 6 and the zan
     * drawable.
     */
    public void doLike(PostText item) {
        PostsData.saveLike("" + item.id, new PostsData.LikeCallBack() {
            @Override
            public void onSuccess(String msg) {
                if (item.isLike == 1) {
                    item.isLike = 0;
                    item.likeNum = item.likeNum - 1;
                    tvLikes.setCompoundDrawables(likeIconDefault[0], likeIconDefault[1], likeIconDefault[2], likeIconDefault[3]);
                } else {
                    item.isLike = 1;
                    item.likeNum = item.likeNum + 1;
                    Drawable drawable = getResources().getDrawable(R.mipmap.zan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvLikes.setCompoundDrawables(drawable, null, null, null);
                }
                tvLikes.setText(item.likeNum + " ");
                AppUtil.showToast(PostFullTextActivity.this, R.string.successfully);
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
            }

        });
    }

    /**
     * Opens the comment dialog at the bottom of the screen for this post; its completion callback
     * writes the new count back to mItem as a string and refreshes the label. show runs before
     * setData and setDialogHeight, and the height comes from commentNum, which is a String that
     * must parse as an integer or parseInt throws.
     */
    public void doComment(PostText item) {
        final CommentDialog commentDialog = new CommentDialog(this);
        commentDialog.setOnInputCompleteListener(new CommentDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(int commentNum, String content) {
                mItem.commentNum = ""+commentNum;
                tvComments.setText(mItem.commentNum + " ");
            }
        });
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentDialog.show();
        commentDialog.setData("" + item.id);
        setDialogHeight(Integer.parseInt(item.commentNum), commentDialog);

    }

    /**
     * Keeps the post in selectedPost and opens a fresh gift popup; a logged-out user is sent to
     * login instead.
     */
    public void doGift(PostText item) {
        if (TokenManager.getInstance().isLogin()) {
            //弹出礼品view
            selectedPost = item;
            initPopWindow();

        } else {
            goLogin();
        }
    }

    /**
     * Builds the title, link and image passed to ShareDialogActivity. Each known media type links
     * to DomainURL plus "/post/" and the id, so id 42 gives DomainURL + "/post/42", and uses
     * thumb_img when it is set. Only text posts shorten the title, through subStringHTML to 50
     * with a "..." suffix; the others use the payload unchanged. An unknown media type leaves
     * title, link and image as empty strings.
     */
    public void doShare(PostText item) {
        String shareTitle ="";
        String shareUrl="";
        String shareImg ="";

        switch (item.media_type) {
            case "text":
                if (!TextUtils.isEmpty(item.payload)) {
                    shareTitle = StringUtils.subStringHTML(item.payload, 50, "...");
                }
                shareUrl = ApiURL.DomainURL + "/post/" + item.id;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    shareImg = item.thumb_img;
                }

                break;
            case "image":
                if (!TextUtils.isEmpty(item.payload)) {
                    shareTitle = (item.payload);
                }
                shareUrl = ApiURL.DomainURL + "/post/" + item.id;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    shareImg = item.thumb_img;
                }

                break;
            case "audio":
                if (!TextUtils.isEmpty(item.payload)) {
                    shareTitle = (item.payload);
                }
                shareUrl = ApiURL.DomainURL + "/post/" + item.id;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    shareImg = item.thumb_img;
                }

                break;
            case "video":
                if (!TextUtils.isEmpty(item.payload)) {
                    shareTitle = (item.payload);
                }

                shareUrl = ApiURL.DomainURL + "/post/" + item.id;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    shareImg = item.thumb_img;
                }

                break;
            default:

                break;
        }
        System.out.println(" doShare:"+item.media_type+shareTitle+shareImg);
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_image", shareImg);
        intent.putExtra("share_description", "");
        startActivity(intent);

    }

    /**
     * Replaces mGiftList with the catalog on success. The gift popup takes whichever list is held
     * when it opens, so opening it before this answer arrives shows the empty initial list.
     */
    private void initGiftData(String mPost_id) {
        GiftData.getGiftList(mPost_id, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(List<Gift> list, int total) {
                mGiftList = list;
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
            }

        });
    }

    /**
     * Builds a new gift popup on each call: a four-column grid of mGiftList, the coin balance and
     * a recharge link. The adapter's send action calls back into doSend through QueryInterface.
     * The window is focusable, spans the full width, wraps its height and is shown at the bottom
     * center of the decor view.
     */
    private void initPopWindow() {
        View popSelectGift = LayoutInflater.from(this).inflate(R.layout.pop_select_gift, null, false);
        giftRv = popSelectGift.findViewById(R.id.recyclerView);
        tvRecharge = popSelectGift.findViewById(R.id.tvRecharge);
        tvBalance = popSelectGift.findViewById(R.id.tvBalance);
        // Reads the cached sync data without a null check, so the cache must already hold it.
        int goldnum = UserSyncCache.getInstance().getUserSync().goldnum;
        tvBalance.setText(""+goldnum);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        giftRv.setLayoutManager(gridLayoutManager);
        giftAdapter = new GiftGridAdapter(this, mGiftList);
        giftAdapter.setQueryInterface(this);
        giftRv.setAdapter(giftAdapter);

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //充值activity
                Intent intent = new Intent(PostFullTextActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        // 1、view 2、width 3、height
        mPopGift = new PopupWindow(popSelectGift, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置外部是否可触摸
        mPopGift.setOutsideTouchable(false);
        // 设置pop透明效果
        mPopGift.setBackgroundDrawable(new ColorDrawable(0x0000));
        // 设置pop消失监听
        mPopGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // pop在父视图中的位置
        mPopGift.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }


    /**
     * Sends one unit of the chosen gift to the author of selectedPost with the source "profile";
     * nothing happens until doGift has set selectedPost. On success it shows the server message,
     * sends the author an RTM text naming the gift's media_name, plays the gift animation, calls
     * UserData.getMySync and writes the balance from UserSyncCache into the popup.
     */
    @Override
    public void doSend(Gift item) {
        if(selectedPost==null){
            return;
        }
        GiftData.giftSend(selectedPost.user_id, item.id, 1, "profile", new GiftData.GiftSendBack() {

            @Override
            public void onSuccess(String msg, int total) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
                giftUrl = item.media_name;
                RtmMessage rtmMessage = MyApplication.getInstance().rtmClient().createMessage();
                rtmMessage.setText(getString(R.string.text_send_gift, giftUrl));
                Log.d("sendGift", rtmMessage.getText());

                sendPeerMessage(selectedPost.user_id, rtmMessage);
                try {
                    // showGift can throw MalformedURLException for the gift URL; it is only
                    // logged, and the balance update below still runs.
                    GiftToast.showGift(PostFullTextActivity.this, giftUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UserData.getMySync();
                tvBalance.setText(""+UserSyncCache.getInstance().getUserSync().goldnum);
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(PostFullTextActivity.this, msg);
            }

        });
    }


    /**
     * rtm msg send method
     *
     * @param account    peer user account
     * @param rtmMessage message that will be send
     */
    private void sendPeerMessage(long account, RtmMessage rtmMessage) {

        // Offline messaging lets the RTM service keep the message for a peer who is not online;
        // the account id is sent as its decimal string, and neither callback acts on the outcome.
        SendMessageOptions options = new SendMessageOptions();
        options.enableOfflineMessaging = true;
        MyApplication.getInstance().rtmClient().sendMessageToPeer(account + "", rtmMessage,
                options, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {

                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {

                    }
                });
    }

    /**
     * Sets the dialog height from the comment count: more than three comments get 70 percent of
     * the display height, three or fewer get 50 percent. Example: on a 2000-pixel display, 5
     * comments give 1400 and 2 give 1000. The two conditions cover every integer, so a height is
     * always set before the attributes are applied.
     */
    private void setDialogHeight(int itemcount, Dialog commentDialog) {

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = commentDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        if (itemcount>3) {
            p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7

        }
        if (itemcount<=3) {
            p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        }
        commentDialog.getWindow().setAttributes(p);
    }

    /**
     * Opens the login screen without finishing this one, so back returns here.
     */
    public void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }




    /**
     * The answer holds the whole list, which replaces the adapter's rows. A total of 0 hides the
     * list.
     */
    private void initInsideData(String itemId,boolean isAdd) {
        // isAdd is passed through to ShopData.inside_list. A failure or error is only logged, so
        // the current rows and visibility stay as they are.
        ShopData.inside_list(itemId, isAdd, new ShopData.InsideCallBack() {

            @Override
            public void onSuccess(List<Inside> list, int total) {
                mInsideList = list;
                mInsideAdapter.clear();
                mInsideAdapter.addItems(mInsideList);
                if(total>0){
                    mRecyclerInside.setVisibility(View.VISIBLE);
                }else{
                    mRecyclerInside.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String msg) {
                System.out.println("initInsideData onFail:"+ msg);
            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("initInsideData onThrowable:"+ msg);
            }
        });
    }
    /**
     * Called by InsideAdapter through QueryInterface when a shop item is tapped.
     */
    @Override
    public void doClick(Inside item) {
        goShopping(item.id);
    }
    /**
     * Fetches the uddi token, keeps it for goShopping and saves it in SPUtil so a later visit
     * reads it in onCreate instead of fetching again. Failures are only logged, leaving uddi empty
     * so goShopping does nothing.
     */
    public void initUddi() {
        UserData.getTokenUddi(this, new UserData.CommonCallBack() {

            @Override
            public void onSuccess(String uddi1) {
                uddi = uddi1;
                SPUtil.getInstance(getApplicationContext()).saveUddi(uddi);
            }

            @Override
            public void onFail(String msg) {
                System.out.println("initUddi onFail:"+ msg);
            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("initUddi onThrowable:"+ msg);
            }
        });
    }

    public void goShopping(String item_id) {
        // Only open the shop page once a valid uddi is available
        if (TextUtils.isEmpty(uddi) || "undefined".equals(uddi)) {
            return;
        }
        // Example: item id 7 gives ShopURL + "/item/detail/7?uddi=" followed by the token.
        String url = ApiURL.ShopURL+"/item/detail/"+item_id+"?uddi="+uddi;
        try {
            // The browser activity is loaded by class name; if that class is absent, the exception
            // is logged and no page opens.
            Class<?> clazz = Class.forName("com.obverel.welike.baseui.BrowseActivity");
            Intent intent = new Intent(this, clazz);
            intent.putExtra("URL",url);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity; the method returns true for every item, so none falls through
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Entry point for callers: it writes the post id under the same EXTRA_POST_ID key that
     * onCreate reads.
     */
    public static void actionStart(Activity activity, String mPost_id) {
        Intent intent = new Intent(activity, PostFullTextActivity.class);
        intent.putExtra("EXTRA_POST_ID", mPost_id);
        activity.startActivity(intent);
    }

}
