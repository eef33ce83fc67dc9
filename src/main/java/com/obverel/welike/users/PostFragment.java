/*
 * Shows a paged list of one user's posts and handles the actions raised from each row: opening
 * text, images or video, liking, commenting, sharing and sending gifts. onViewCreated sets up the
 * list, requests the gift catalogue and asks for page 1. The endless scroll listener asks for
 * later pages while the page number stays within totalPage, and each successful response appends
 * its rows through the adapter. Locked content goes to a tipping dialog, which can lead on to a
 * subscriber dialog; both change the Post in place and pass it to adapter.replace. Gifting stores
 * the chosen post in selectedPost, opens a popup grid of gifts, and doSend charges the gift and
 * then tells the post's author through an RTM peer message, with a push message as the fallback
 * for one error code.
 */
package com.obverel.welike.users;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.GiftGridAdapter;
import com.obverel.welike.adapter.PostListAdapter;
import com.obverel.welike.api.GiftData;
import com.obverel.welike.api.PostsData;
import com.obverel.welike.api.PushData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.baseui.ImageZoomActivity;
import com.obverel.welike.baseui.VideoPlayActivity;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.dialog.CommentDialog;
import com.obverel.welike.dialog.SubscriberDialog;
import com.obverel.welike.dialog.TippingDialog;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.me.RechargeActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.model.sys.Gift;
import com.obverel.welike.posts.PostFullTextActivity;
import com.obverel.welike.share.ShareDialogActivity;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.GiftToast;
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

/**
 * Serves as the query interface for both adapters, so the overridden do* methods below are the row
 * and gift actions that the adapters call back into.
 */
public class PostFragment extends Fragment implements PostListAdapter.QueryInterface, GiftGridAdapter.QueryInterface {

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private Context context;
    /**
     * Reassigned to the rows of each fetched page rather than accumulated here; those rows are
     * handed on to mAdapter.addItems.
     */
    private List<Post> mPostList = new ArrayList<>();
    private PostListAdapter mAdapter;

    private int totalItem = 0;
    private int pageSize = 20;
    /**
     * Starts at 1, which matches the first request made in onViewCreated; pageSize is both the
     * request size and the divisor used for totalPage.
     */
    private int currentPage = 1;
    /**
     * Ceiling division of totalItem by pageSize, e.g. 41 items at 20 per page gives (41 + 19) / 20
     * = 3 pages. It is worked out again from the total that each page brings.
     */
    private int totalPage = (totalItem + pageSize - 1) / pageSize;
    /**
     * Id of the user whose posts are listed; it is sent to pagePosts as a decimal string.
     */
    private long query_user_id;

    private PopupWindow mPopGift;
    /**
     * Filled asynchronously by initGiftData and empty until that call returns; initPopWindow hands
     * the adapter whatever list this field holds at that moment.
     */
    private List<Gift> mGiftList = new ArrayList<>();
    private RecyclerView giftRv;
    private GiftGridAdapter giftAdapter;
    private TextView tvRecharge,tvBalance;
    /**
     * Set by doGift and read by doSend, which returns at once while it is still null.
     */
    private Post selectedPost;
    /**
     * Both are read from the caches once in onViewCreated; a null selfSync blocks gifting in
     * doGift, and a null selfAuth leaves the invite code out of share URLs.
     */
    private UserSync selfSync;
    private UserAuth selfAuth;

    private String lang,giftUrl;



    public PostFragment() {
        // Required empty public constructor
    }

    /**
     * uid must be a decimal long, or Long.parseLong throws NumberFormatException. The id is also
     * kept in the arguments, from which onCreate takes it back when the system makes the fragment
     * again through the no-argument constructor.
     */
    public PostFragment(String uid){
        this.query_user_id = Long.parseLong(uid);
        Bundle args = new Bundle();
        args.putLong("query_user_id", query_user_id);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after the no-argument constructor, query_user_id keeps its default
        // of 0.
        if (getArguments() != null) {
            query_user_id = getArguments().getLong("query_user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        // Kept for the async callbacks below, which show toasts and open dialogs with it.
        context = getContext();
        mAdapter = new PostListAdapter(context);
        mAdapter.setQueryInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);
        // Add the scroll listener
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                if (page <= totalPage) {
                    currentPage = page;
                    initPageData(pageSize, currentPage, String.valueOf(query_user_id),null, null);
                }
            }
        });
        lang = LocalManageUtil.getLang(context);
        selfAuth = UserAuthCache.getInstance().getUserAuth();
        selfSync = UserSyncCache.getInstance().getUserSync();
        // The gift list and the first page are requested together, and neither waits for the
        // other.
        initGiftData(lang);
        initPageData(pageSize, currentPage, String.valueOf(query_user_id),null, null);

    }

    /**
     * Subscribes on the io scheduler and handles the result on the main thread, because the
     * callback touches views; every call here passes null for Url and label. On a false status or
     * an error it only prints, so the list and the page counters stay as they were.
     */
    private void initPageData(int pageSie, int pageNum, String user_id,String Url,String label){
        WebClient.getInstance().pagePosts(pageSie, pageNum, user_id,Url,label)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Post>>() {
                               @Override
                               public void accept(PageRes<Post> pageH) throws Exception {
                                   boolean status = pageH.getStatus();
                                   if (status) {
                                       totalItem = pageH.getTotal();
                                       // Example: a total of 45 gives (45 + 19) / 20 = 3 pages.
                                       totalPage = (totalItem + pageSize - 1) / pageSize;
                                       mPostList =pageH.getRows();
                                       mAdapter.addItems(mPostList);
                                       // The empty label depends on the server's total, not on how
                                       // many rows this page held.
                                       if(totalItem == 0){
                                           tvEmpty.setVisibility(View.VISIBLE);
                                       } else{
                                           tvEmpty.setVisibility(View.GONE);
                                       }
                                   } else {
                                       System.out.println("Page Post:" + pageH.getMessage().toString());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("Page Post throwable:" + throwable.toString());
                            }
                        }
                );
    }

    @Override
    public void doShowText(Post item) {
        // Content opens directly when either open_status or open_limit is 0; otherwise the tipping
        // dialog is shown first.
        if(item.open_status  == 0 || item.open_limit == 0){
            // An open_method of 1 opens DomainURL/post/id through an ACTION_VIEW intent; any other
            // value opens PostFullTextActivity with the id.
            if(item.open_method == 1){
                Uri uri = Uri.parse(ApiURL.DomainURL+"/post/"+item.id);
                Intent post_site = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(post_site);
            } else {
                PostFullTextActivity.actionStart(getActivity(), "" + item.id);
            }
        }else{
            tippingDialog(item);
        }
    }

    @Override
    public void doImageZoom(Post item) {
        ImageZoomActivity.actionStart(context,item.thumb_img);
    }

    @Override
    public void doVideoPlay(Post item) {
        // Uses the same unlock test as doShowText before playing media_name.
        if(item.open_status  == 0 || item.open_limit == 0){
            VideoPlayActivity.actionStart(context,item.media_name,String.valueOf(item.id));
        }else{
            tippingDialog(item);
        }
    }

    /**
     * The dialog's callbacks change the captured item, not the post they are given, so the row
     * that is replaced is the one that was tapped.
     */
    private void tippingDialog(final Post item) {
        TippingDialog mDialog = new TippingDialog(context, item);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCompleteListener(new TippingDialog.OnCompleteListener() {
            @Override
            public void onCompleteSave(Post post, int num) {
                // Both branches add num to giftNum when it is non-empty; giftNum must be a decimal
                // integer, e.g. "5" plus 2 becomes "7". Only a locked post (status 1) is also
                // unlocked, so the next tap opens it directly.
                if (item.open_status == 1) {
                    item.open_status = 0;
                    if(!TextUtils.isEmpty(item.giftNum)){
                        item.giftNum = String.valueOf(Integer.parseInt(item.giftNum) + num);
                    }
                } else {
                    if(!TextUtils.isEmpty(item.giftNum)){
                        item.giftNum = String.valueOf(Integer.parseInt(item.giftNum) + num);
                    }
                }
                mAdapter.replace(item);
            }
            @Override
            public void onCompleteJoin(Post post) {

                // The tipping dialog is closed before the subscriber dialog opens for the post
                // that the join callback supplies.
                mDialog.cancel();
                subscriberDialog(post);
            }

        });
        mDialog.show();
    }

    private void subscriberDialog(Post item) {
        SubscriberDialog mDialog = new SubscriberDialog(context, item);
        mDialog.setOnCompleteListener(new SubscriberDialog.OnCompleteListener() {
                                          @Override
                                          public void onCompleteSave(Post post, int type) {
                                              // Subscribing only unlocks the post; the gift count
                                              // is left as it is.
                                              if (item.open_status == 1) {
                                                  item.open_status = 0;
                                              }
                                              mAdapter.replace(item);
                                          }
                                      }
        );
        mDialog.show();
    }

    @Override
    public void doLike(Post item) {
        // The like state flips only after the server confirms it: isLike 1 becomes 0 with likeNum
        // minus one, and anything else becomes 1 with likeNum plus one, e.g. likeNum 10 and isLike
        // 0 become 11 and 1.
        PostsData.saveLike(item.id + "", new PostsData.LikeCallBack() {
            @Override
            public void onSuccess(String msg) {
                if (item.isLike == 1) {
                    item.isLike = 0;
                    item.likeNum = item.likeNum - 1;
                } else {
                    item.isLike = 1;
                    item.likeNum = item.likeNum + 1;
                }
                mAdapter.replace(item);
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(context, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(context, msg);
            }
        });
    }

    /**
     * Makes the dialog as wide as the screen, with its height set by count: more than 3 gives 70%
     * of the screen height and 3 or fewer gives 50%, e.g. a 2000px screen gives 1400px for count 5
     * and 1000px for count 3. The host context must be an Activity for the cast.
     */
    private void setDialogHeight(int count ,Dialog mDialog) {
        WindowManager wm = ((Activity) getContext()).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels; //屏幕高度
        int width = outMetrics.widthPixels;  // 屏幕宽度
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = width;
        params.y =  0;
        if (count > 3) {
            params.height = (int) (height * 0.7);
        }
        if (count <=3){
            params.height = (int) (height * 0.5);
        }
        mDialog.getWindow().setAttributes(params);
    }

    @Override
    public void doComment(Post item) {
        CommentDialog mDialog = new CommentDialog(context);
        mDialog.setOnInputCompleteListener(new CommentDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(int count, String comment) {
                // commentNum is replaced by the count from the dialog rather than incremented.
                item.commentNum = count + "";
                mAdapter.replace(item);
            }
        });

        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
        // The dialog is shown before its data is set and before it is sized; commentNum must hold
        // a decimal integer, or parseInt throws NumberFormatException.
        mDialog.setData("" + item.id);
        int comm_n = Integer.parseInt(item.commentNum);
        setDialogHeight(comm_n, mDialog);

    }

    @Override
    public void doGift(Post item) {
        // Gifting needs both a login token and a cached selfSync; otherwise the user is sent to
        // LoginActivity instead.
        if (TokenManager.getInstance().isLogin() && selfSync != null) {
            selectedPost = item;
            initPopWindow();
        }else{
            LoginActivity.actionStart(getActivity());
        }
    }

    @Override
    public void doShare(Post item) {
        // The invite code query is appended to the share URL only when selfAuth was cached.
        String token = "";
        if (selfAuth != null) {
            token = "?invite_code=" + selfAuth.getId();
        }

        String share_title = "", share_url = "", share_image = "";
        // All four media types build the same URL and image; only text shortens its payload with
        // subStringHTML to 50 characters plus "...". Any other media_type leaves the title, URL
        // and image as empty strings.
        switch (item.media_type){
            case "text":
                if(!TextUtils.isEmpty(item.payload)) {
                    share_title = StringUtils.subStringHTML(item.payload, 50, "...");
                }
                share_url = ApiURL.DomainURL+"/post/"+item.id + token;
                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            case "image":
                if(!TextUtils.isEmpty(item.payload)) {
                    share_title = item.payload;
                }
                share_url = ApiURL.DomainURL+"/post/"+item.id + token;
                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            case "audio":
                if(!TextUtils.isEmpty(item.payload)) {
                    share_title = item.payload;
                }
                share_url = ApiURL.DomainURL+"/post/"+item.id + token;
                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            case "video":
                if(!TextUtils.isEmpty(item.payload)) {
                    share_title = item.payload;
                }
                share_url = ApiURL.DomainURL+"/post/"+item.id + token;
                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
        }
        System.out.println(" doShare:" + item.media_type + share_title + share_image);

        // The cast needs an Activity host; the description extra is always empty.
        Intent shareIntent = new Intent((Activity) getContext(), ShareDialogActivity.class);
        shareIntent.putExtra("share_title", share_title);
        shareIntent.putExtra("share_url", share_url);
        shareIntent.putExtra("share_image", share_image);
        shareIntent.putExtra("share_description", "");
        startActivity(shareIntent);
    }

    private void initGiftData(String lang){

        GiftData.getGiftList(lang, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(List<Gift> list,  int giftCount) {
                // Replaces the list reference, and giftCount is not used here.
                mGiftList = list;
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(context, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(context,msg);
            }
        });
    }

    private void initPopWindow(){

        // A new popup is built on each doGift, and the balance shown is read from the sync cache
        // at that moment.
        View windowView = LayoutInflater.from(context).inflate(R.layout.pop_select_gift, null, false);
        giftRv = windowView.findViewById(R.id.recyclerView);
        tvRecharge = windowView.findViewById(R.id.tvRecharge);
        tvBalance = windowView.findViewById(R.id.tvBalance);
        int balance =  UserSyncCache.getInstance().getUserSync().goldnum;
        tvBalance.setText(""+balance);

        // Gifts are laid out in a grid four columns wide.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        giftRv.setLayoutManager(manager);
        giftAdapter  = new GiftGridAdapter(context,mGiftList);
        giftAdapter.setQueryInterface(this);
        giftRv.setAdapter(giftAdapter);

        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
            }
        });

        // The true argument makes the popup focusable; it sits at the bottom centre of the
        // activity's decor view, with outside touches turned off and a transparent background.
        mPopGift = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopGift.setOutsideTouchable(false);
        mPopGift.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        mPopGift.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);

    }

    @Override
    public void doSend(final Gift mItem) {
        if(selectedPost == null){
            return;
        }
        // The balance is checked only when selfSync is cached; a price equal to goldnum still goes
        // through, e.g. goldnum 10 and price 10 proceed.
        if(selfSync != null && selfSync.goldnum < mItem.price){
            AppUtil.showToast(getString(R.string.balance_warn_title));
            return;
        }

        // Sends one gift to the author of selectedPost, with "profile" passed as the string
        // argument.
        GiftData.giftSend(selectedPost.user_id, mItem.id, 1, "profile", new GiftData.GiftSendBack() {
            @Override
            public void onSuccess(String msg, int giftCount) {
                AppUtil.showToast(context, msg);
                // On success the gift's media_name is kept, an RTM "gift" message goes to the
                // author, the gift toast is shown and the balance label is refreshed from the sync
                // cache.
                giftUrl = mItem.media_name;

                RtmMessage peerMessage = MyApplication.getInstance().rtmClient().createMessage();
                peerMessage.setText(getString(R.string.text_send_gift, giftUrl));
                sendPeerMessage(selectedPost.user_id, peerMessage, "gift");

                try {
                    GiftToast.showGift(context, giftUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UserData.getMySync();
                // Reads the balance from the cache right after UserData.getMySync is called.
                int balance =  UserSyncCache.getInstance().getUserSync().goldnum;
                tvBalance.setText(""+balance);
            }
            @Override
            public void onFail(String msg) {
                AppUtil.showToast(context, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(context, msg);
            }
        });
    }

    /**
     * The peer id is the decimal string of the user id, and offline messaging is turned on.
     * Success does nothing; failures are handled through runOnUiThread because they show toasts.
     */
    private void sendPeerMessage(long id, RtmMessage peerMessage, String msgType) {
        String peerId = id + "";

        SendMessageOptions sendOption = new SendMessageOptions();
        sendOption.enableOfflineMessaging = true;

        MyApplication.getInstance().rtmClient().sendMessageToPeer(peerId, peerMessage, sendOption, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();
                getActivity().runOnUiThread(()->{
                // Peer message error codes reported by the RTM client
                switch (errorCode) {
                    // Each known code shows its own string resource; codes 2 and any unknown code
                    // also refresh the RTM token.
                    case 1:
                        AppUtil.showToast(getString(R.string.send_msg_failed));
                        break;
                    case 2:
                        // Sending the message timed out
                        AppUtil.showToast(getString(R.string.send_msg_timeout));
                        MyApplication.getInstance().refreshRtmToken();
                        break;
                    case 3:
                        AppUtil.showToast(getString(R.string.peer_offline));
                        break;
                    // Sends a push with a title and content: the defaults come from the push_msg
                    // resources, a "text" message uses the sender's nickname and the message text,
                    // and a "gift" uses the push_gift resources. chatRemind follows, and selfAuth
                    // must be non-null here.
                    case 4:
                        // Message was not delivered live: notify the peer through a push message
                        String title = getString(R.string.push_msg_title);
                        String content = String.format(getString(R.string.push_msg_content),selfAuth.getNickname());
                        if(msgType.equals("text")) {
                            title = selfAuth.getNickname();
                            content = peerMessage.getText();
                        }else if (msgType.equals("gift")){
                            title = String.format(getString(R.string.push_gift_title),selfAuth.getNickname());
                            content = String.format(getString(R.string.push_gift_content),selfAuth.getNickname());
                        }
                        PushData.pushMessage(id + "",title,content );
                        UserData.chatRemind(context, id, content);
                        break;
                    // Any other code shows a toast containing the error info.
                    default:
                        AppUtil.showToast("发现未知错误:" + errorInfo +"。\n" +
                                " 请重试，或者反馈给客服.");
                        MyApplication.getInstance().refreshRtmToken();
                }
                });
            }
        });
    }

}
