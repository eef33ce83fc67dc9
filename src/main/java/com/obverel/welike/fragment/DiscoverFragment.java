/*
 * Shows a paged feed of posts and routes each post action (open, unlock, like, comment, gift,
 * share, report) to dialogs, activities or network calls. Pages come through initPageData, both on
 * startup and from the endless-scroll listener, and are appended to the adapter. Callbacks from
 * PostMediaAdapter and GiftGridAdapter land in the do* methods here. Gifting is two steps that
 * share state: doGift stores selectedPost and opens the gift popup, then doSend reads that post
 * when a gift is picked. After a successful send, doSend notifies the recipient through the RTM
 * client.
 */
package com.obverel.welike.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.obverel.welike.adapter.PostMediaAdapter;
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
import com.obverel.welike.dialog.PostDialog;
import com.obverel.welike.dialog.SubscriberDialog;
import com.obverel.welike.dialog.TipoffDialog;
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
import com.obverel.welike.posts.PostPictureActivity;
import com.obverel.welike.posts.PostVideoActivity;
import com.obverel.welike.posts.PostVoiceActivity;
import com.obverel.welike.posts.SearchPostActivity;
import com.obverel.welike.share.ShareDialogActivity;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.users.AgainstActivity;
import com.obverel.welike.users.UserHomeActivity;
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
 * Serves as the action handler for both adapters, so each row or gift tap calls back into a method
 * of this fragment rather than into the adapter.
 */
public class DiscoverFragment extends Fragment implements PostMediaAdapter.QueryInterface, GiftGridAdapter.QueryInterface {

    private Context context;
    private ImageView ivSearch, ivLeftMenu;
    private RecyclerView recyclerView;
    private TextView tvEmpty, tvRecharge, tvBalance;
    private PostMediaAdapter mAdapter;
    /**
     * Holds only the rows of the most recent page response, because initPageData replaces it on
     * every load; the full list lives in the adapter.
     */
    private List<Post> mItems = new ArrayList<>();
    /**
     * Total count reported by the last page response; zero makes the empty-state text visible.
     */
    private int totalItem = 0;
    /**
     * Page size sent with every page request; the endless-scroll page number and this value
     * together pick the slice, e.g. page 2 of size 20 asks for items 21 to 40.
     */
    private int pageSize = 20;
    /**
     * One-based page index, shared between the scroll listener, the first load and the reset in
     * onActivityResult.
     */
    private int currentPage = 1;
    private UserAuth selfAuth;
    private UserSync selfSync;
    private RecyclerView giftRv;
    /**
     * Filled asynchronously by initGiftData; a popup opened before that reply arrives gets
     * whatever list the field holds at that moment.
     */
    private List<Gift> mGiftList = new ArrayList<>();
    private PopupWindow mPopGift;
    /**
     * Set by doGift and read by doSend, so a gift is always sent against the post whose gift
     * button was tapped last.
     */
    private Post selectedPost;
    private GiftGridAdapter giftAdapter;
    /**
     * Media name of the last gift sent, used both in the RTM message text and in the gift toast.
     */
    private String giftUrl;
    private String lang;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivSearch = view.findViewById(R.id.ivSearch);
        ivLeftMenu = view.findViewById(R.id.iv_left_menu);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        // Captured once here and reused by every handler below, which therefore assume the
        // fragment is still attached when they run.
        context = getContext();

        // Starts with an empty list; rows arrive only through addItems in initPageData.
        mAdapter = new PostMediaAdapter(context, new ArrayList<>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);
        // The listener computes the next page number from scroll position; storing it in
        // currentPage keeps it consistent with the value onActivityResult resets.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                currentPage = page;
                initPageData(pageSize, currentPage);
            }
        });
        // Cached identity and sync data are read once here; doGift requires both to be non-null,
        // and doShare uses selfAuth for the invite code.
        selfAuth = UserAuthCache.getInstance().getUserAuth();
        selfSync = UserSyncCache.getInstance().getUserSync();
        lang= LocalManageUtil.getLang(context);
        // Requests the gift catalogue up front, in the current app language, so it is usually
        // ready before the gift popup is opened.
        initGiftData(lang);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchPostActivity.class);
                startActivity(intent);
            }
        });
        ivLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDialog dialog = new PostDialog(context);
                dialog.setOnSelectCompleteListener(new PostDialog.OnSelectCompleteListener() {
                    @Override
                    public void onSelectComplete(String postType) {
                        postSelect(postType);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Loads page 1 only after the adapter and listeners are in place, because the response
        // callback writes straight into mAdapter and tvEmpty.
        initPageData(pageSize, currentPage);
    }

    /**
     * Maps the type chosen in PostDialog to a posting screen with its own request code; any other
     * string opens nothing.
     */
    private void postSelect(String postType) {
        if (postType.equals("picture")) {
            Intent intent = new Intent(context, PostPictureActivity.class);
            startActivityForResult(intent, 0x1301);
        } else if (postType.equals("voice")) {
            startActivityForResult(new Intent(context, PostVoiceActivity.class), 0x1302);
        } else if (postType.equals("video")) {
            startActivityForResult(new Intent(context, PostVideoActivity.class), 0x1303);
        }
    }

    /**
     * Fetches one page on an IO thread and handles the reply on the main thread, since the success
     * branch touches the adapter and views.
     */
    private void initPageData(int pageSize, int currentPage) {
        WebClient.getInstance().pagePosts(pageSize, currentPage, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Post>>() {
                    @Override
                    public void accept(PageRes<Post> result) throws Exception {
                        if (result.getStatus()) {
                            totalItem = result.getTotal();
                            // Rows are appended rather than replacing the adapter contents, so
                            // scrolling accumulates pages; a full reload must clear the adapter
                            // first, as onActivityResult does.
                            mItems = result.getRows();
                            mAdapter.addItems(mItems);
                            // Empty state depends on the server total, not on the rows of this
                            // page, so a later empty page does not show the empty text once the
                            // total is positive.
                            if (totalItem == 0) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtil.showToast(context, result.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Network or parsing failures are only printed; the list stays as it was
                        // and no message is shown.
                        System.out.println("Page Post throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public void doShowUser(Post item) {
        UserHomeActivity.actionStart((Activity) context, String.valueOf(item.user_id), item.nickname);
    }

    @Override
    public void doShowText(Post item) {
        // A post counts as locked when both open_status and open_limit are non-zero; locked posts
        // go to the tipping dialog instead of opening.
        if (item.open_status != 0 && item.open_limit != 0) {
            tippingDialog(item);
        } else {
            // open_method 1 opens the post's web page in an external viewer, built as DomainURL +
            // "/post/" + id; any other value opens the in-app full-text screen.
            if (item.open_method==1) {
                Uri uri = Uri.parse(ApiURL.DomainURL+ "/post/"+item.id);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }else{
                PostFullTextActivity.actionStart(getActivity(), ""+item.id);
            }

        }
    }

    @Override
    public void doImageZoom(Post item) {
        ImageZoomActivity.actionStart(context, item.thumb_img);
    }

    /**
     * Uses the same lock test as doShowText before playing the video.
     */
    @Override
    public void doVideoPlay(Post item) {
        if (item.open_status != 0 && item.open_limit != 0) {
            tippingDialog(item);
        } else {
            VideoPlayActivity.actionStart(context, item.media_name, String.valueOf(item.id));
        }
    }

    /**
     * Shows the unlock-by-tip dialog; on a save it updates the shared Post object in place and
     * hands it to the adapter to redraw that row.
     */
    private void tippingDialog(Post item) {
        TippingDialog dialog = new TippingDialog(context, item);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCompleteListener(new TippingDialog.OnCompleteListener() {
            @Override
            public void onCompleteSave(Post post, int lastGoldnum) {
                // A post with open_status 1 is marked unlocked; in both branches the tip is added
                // to the gift total, e.g. giftNum "12" plus lastGoldnum 5 becomes "17".
                if (item.open_status == 1) {
                    item.open_status = 0;
                    // A null or empty giftNum is left untouched; a non-numeric one makes parseInt
                    // throw NumberFormatException.
                    if (item.giftNum != null && !item.giftNum.isEmpty()) {
                        item.giftNum = String.valueOf(Integer.parseInt(item.giftNum) + lastGoldnum);
                    }
                } else {
                    if (item.giftNum != null && !item.giftNum.isEmpty()) {
                        item.giftNum = String.valueOf(Integer.parseInt(item.giftNum) + lastGoldnum);
                    }
                }
                // replace is given the same instance that was changed above, so the row shows the
                // new lock state and total.
                mAdapter.replace(item);
            }

            @Override
            public void onCompleteJoin(Post post) {
                // Joining closes the tipping dialog first and then opens the subscription dialog
                // for the post the dialog returned.
                dialog.cancel();
                subscriberDialog(post);
            }
        });
        dialog.show();
    }

    /**
     * On a successful subscription the post is unlocked if its open_status is 1; no gift total is
     * changed here.
     */
    private void subscriberDialog(Post item) {
        SubscriberDialog dialog = new SubscriberDialog(context, item);
        dialog.setOnCompleteListener(new SubscriberDialog.OnCompleteListener() {
            @Override
            public void onCompleteSave(Post post, int lastGoldnum) {
                if (item.open_status == 1) {
                    item.open_status = 0;
                }
                mAdapter.replace(item);
            }
        });
        dialog.show();
    }

    /**
     * Toggles the like on the server and changes the local counters only after the server
     * confirms, so a failed call leaves the row unchanged.
     */
    @Override
    public void doLike(Post item) {
        PostsData.saveLike("" + item.id, new PostsData.LikeCallBack() {
            @Override
            public void onSuccess(String msg) {
                // Flips the current state, e.g. isLike 1 with likeNum 10 becomes isLike 0 with
                // likeNum 9, and any other isLike value counts as not liked and adds one.
                if (item.isLike == 1) {
                    item.isLike = 0;
                    item.likeNum--;
                } else {
                    item.isLike = 1;
                    item.likeNum++;
                }
                mAdapter.replace(item);
            }

            @Override
            public void onFail(String msg) {
                System.out.println("doLike onFail:" + msg);
                AppUtil.showToast(context,msg);
            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("doLike onThrowable:" + msg);
                AppUtil.showToast(context,msg);
            }
        });
    }

    /**
     * Opens the comment sheet at the bottom of the screen; when input completes, the row's comment
     * count is overwritten with the count the dialog reports.
     */
    @Override
    public void doComment(Post item) {
        CommentDialog dialog = new CommentDialog(context);
        dialog.setOnInputCompleteListener(new CommentDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(int commentCount, String nickname) {
                item.commentNum = "" + commentCount;
                mAdapter.replace(item);
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // setData runs after show(), and the height is applied after that, so both act on a dialog
        // whose window already exists.
        dialog.setData("" + item.id);
        // commentNum must hold a decimal integer here, otherwise parseInt throws before the height
        // is set.
        int numInt = Integer.parseInt(item.commentNum);
        setDialogHeight(numInt, dialog);
    }

    /**
     * Sizes the dialog window from the default display height: more than three comments gives 70
     * percent, three or fewer gives 50 percent, e.g. height 2000 with 5 comments gives 1400 and
     * with 3 gives 1000.
     */
    private void setDialogHeight(int count, Dialog inputDialog) {
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Window dialogWindow = inputDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (count > 3) {
            lp.height = (int) (0.7 * display.getHeight());
        }
        if (count <= 3) {
            lp.height = (int) (0.5 * display.getHeight());
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * Gifting needs a login token plus both cached user objects; if any is missing the login
     * screen opens instead of the popup.
     */
    @Override
    public void doGift(Post item) {
        if (TokenManager.getInstance().isLogin() && selfAuth != null && selfSync != null) {
            selectedPost = item;
            initPopWindow();
        } else {
            LoginActivity.actionStart(getActivity());
        }
    }

    /**
     * Builds the title, link and image for the share screen from the post and passes them as
     * extras; the description is always empty.
     */
    @Override
    public void doShare(Post item) {
        String share_title = "";
        String share_url = "";
        String share_image = "";
        String ivitCode = "";
        // Adds the signed-in user's id as an invite query, e.g. user 7 sharing post 42 gives
        // DomainURL + "/post/42?invite_code=7"; without selfAuth the link has no query.
        if (selfAuth != null) {
            ivitCode = "?invite_code=" + selfAuth.getId();
        }
        // A media_type outside these four cases leaves the link, title and image empty; a null
        // media_type makes the String switch throw NullPointerException.
        switch (item.media_type) {
            case "text":
                if (!TextUtils.isEmpty(item.payload)) {
                    // Text posts pass the payload through subStringHTML with a limit of 50 and a
                    // "..." suffix; the other types use the payload unchanged.
                    share_title = StringUtils.subStringHTML(item.payload, 50, "...");
                }
                share_url = ApiURL.DomainURL+ "/post/"+item.id + ivitCode;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    share_image = item.thumb_img;
                }
                break;
            case "image":
                if (!TextUtils.isEmpty(item.payload)) {
                    share_title = item.payload;
                }
                share_url = ApiURL.DomainURL+ "/post/" +item.id + ivitCode;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    share_image = item.thumb_img;
                }
                break;
            case "audio":
                if (!TextUtils.isEmpty(item.payload)) {
                    share_title = item.payload;
                }
                share_url = ApiURL.DomainURL+ "/post/" +item.id + ivitCode;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    share_image = item.thumb_img;
                }
                break;
            case "video":
                if (!TextUtils.isEmpty(item.payload)) {
                    share_title = item.payload;
                }
                share_url = ApiURL.DomainURL+ "/post/" +item.id + ivitCode;
                if (item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)) {
                    share_image = item.thumb_img;
                }
                break;
        }
        System.out.println(" doShare:" + item.media_type + share_title + share_image);

        // getContext() is cast to Activity, so the fragment must be hosted directly by an
        // Activity.
        Intent intent = new Intent((Activity) getContext(), ShareDialogActivity.class);
        intent.putExtra("share_title", share_title);
        intent.putExtra("share_url", share_url);
        intent.putExtra("share_image", share_image);
        intent.putExtra("share_description", "");
        startActivity(intent);
    }

    /**
     * Shows the report menu for a post's author: "block" blocks the user through UserData,
     * "against" opens the complaint screen, and any other choice does nothing.
     */
    @Override
    public void doMenu(Post item) {
        TipoffDialog dialog = new TipoffDialog(context);
        dialog.setOnSelectCompleteListener(new TipoffDialog.OnSelectCompleteListener() {
            @Override
            public void onSelectComplete(String postType) {
                if (postType.equals("block")) {
                    UserData.blockUser(context, item.user_id);
                } else if (postType.equals("against")) {
                    AgainstActivity.actionStart((Activity) context, item.user_id, item.nickname, item.headphoto);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Stores the gift catalogue for later popups; failures only show a toast, and the list stays
     * as it was.
     */
    private void initGiftData(String lang) {
        GiftData.getGiftList(lang, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(List<Gift> giftList, int total) {
                mGiftList = giftList;
            }

            @Override
            public void onFail(String str) {
                AppUtil.showToast(context, str);
            }

            @Override
            public void onThrowable(String str) {
                AppUtil.showToast(context, str);
            }
        });
    }

    /**
     * Inflates a new gift popup on every call, shows the cached gold balance and lists mGiftList
     * in a four-column grid whose taps call doSend.
     */
    private void initPopWindow() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_select_gift,
                null, false);
        giftRv = contentView.findViewById(R.id.recyclerView);
        tvRecharge = contentView.findViewById(R.id.tvRecharge);
        tvBalance = contentView.findViewById(R.id.tvBalance);
        // Reads the sync cache again rather than selfSync, so the balance reflects any update
        // since the view was created; the cache must not return null here.
        int selfGoldnum = UserSyncCache.getInstance().getUserSync().goldnum;
        tvBalance.setText("" + selfGoldnum);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        giftRv.setLayoutManager(layoutManager);
        giftAdapter = new GiftGridAdapter(context, mGiftList);
        giftAdapter.setQueryInterface(this);
        giftRv.setAdapter(giftAdapter);
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
            }
        });

        mPopGift = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with the focusable flag passed above, this keeps taps outside the popup from
        // reaching the feed.
        mPopGift.setOutsideTouchable(false);
        // A background drawable is set so that the popup can be dismissed with the back key;
        // colour 0 is fully transparent.
        mPopGift.setBackgroundDrawable(new ColorDrawable(0));
        mPopGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Anchored to the activity's decor view so the popup sits at the bottom centre of the
        // whole screen.
        mPopGift.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends one unit of the picked gift to the selected post's author after a local balance check,
     * then notifies the author, shows the gift and refreshes the balance.
     */
    @Override
    public void doSend(Gift item) {
        // A gift tap with no post chosen through doGift is ignored.
        if (selectedPost == null) {
            return;
        }
        selfSync = UserSyncCache.getInstance().getUserSync();
        // The balance check is skipped when no sync data is cached, leaving the server to reject a
        // gift that costs too much; with it, e.g. goldnum 50 and price 80 stops here with a
        // warning.
        if (selfSync != null) {
            if (selfSync.goldnum < item.price) {
                AppUtil.showToast(getString(R.string.balance_warn_title));
                return;
            }
        }
        // Arguments are recipient id, gift id, a quantity of 1 and the post id as text.
        GiftData.giftSend_byPost(selectedPost.user_id, item.id, 1, "" + selectedPost.id, new GiftData.GiftSendBack() {
            @Override
            public void onSuccess(String msg, int intoPocket) {
                AppUtil.showToast(context, msg);
                giftUrl=item.media_name;
                //Send a gift message to the recipient
                RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();
                message.setText(getString(R.string.text_send_gift, giftUrl));
                Log.d("sendGift", message.getText());
                // Sent with type "gift", so if the server only caches it the offline push uses the
                // gift title and text.
                sendPeerMessage(selectedPost.user_id, message, "gift");
                //Display a gift message
                try {
                    GiftToast.showGift(context, giftUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                //refresh your goldnum
                UserData.getMySync();
                // Reads the cache right after getMySync is called, so the label shows whatever the
                // cache holds at that moment; tvBalance belongs to the most recently built popup.
                tvBalance.setText("" + UserSyncCache.getInstance().getUserSync().goldnum);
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
     * API CALL: sendMessageToPeer
     *
     * @param peerId
     * @param message
     * @param messageType
     */
    private void sendPeerMessage(long peerId, RtmMessage message, final String messageType) {
        // Sending peer-to-peer message
        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        // Lets the RTM server hold the message for a peer who is offline instead of dropping it.
        sendMessageOptions.enableOfflineMessaging = true;

        // Peer ids are sent as text, so the numeric user id is turned into a string.
        MyApplication.getInstance().rtmClient().sendMessageToPeer("" + peerId, message, sendMessageOptions,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        final int errorCode = errorInfo.getErrorCode();

                        // Error handling is run on the UI thread because each branch shows a toast
                        // and may touch app state.
                        getActivity().runOnUiThread(() -> {
                            switch (errorCode) {
                                // send failure
                                case 1:
                                    AppUtil.showToast(getString(R.string.send_msg_failed));
                                    break;

                                // timeout
                                case 2:
                                    AppUtil.showToast(getString(R.string.send_msg_timeout));
                                    MyApplication.getInstance().refreshRtmToken();
                                    break;

                                // peer unreachable
                                case 3:
                                    AppUtil.showToast(getString(R.string.peer_offline));
                                    break;

                                // cached by server: also push a notification to the peer
                                case 4:
                                    String titleStr = getString(R.string.push_msg_title);
                                    // Default push texts for any messageType other than "text" or
                                    // "gift"; all branches need selfAuth to be non-null.
                                    String contentStr = String.format(getString(R.string.push_msg_content), selfAuth.getNickname());
                                    if (messageType.equals("text")) {
                                        titleStr = selfAuth.getNickname();
                                        contentStr = message.getText();
                                    } else if (messageType.equals("gift")) {
                                        titleStr = String.format(getString(R.string.push_gift_title), selfAuth.getNickname());
                                        contentStr = String.format(getString(R.string.push_gift_content), selfAuth.getNickname());
                                    }
                                    // The push is sent in addition to the cached message, and a
                                    // chat reminder is recorded with the same content text.
                                    PushData.pushMessage("" + peerId, titleStr, contentStr);
                                    UserData.chatRemind(context, peerId, contentStr);
                                    break;

                                // Any other code shows a fixed message that includes errorInfo and
                                // refreshes the RTM token, as the timeout case does.
                                default:
                                    AppUtil.showToast("发现未知错误" + ":" + errorInfo + "。\n " +
                                            "请重试，或者反馈给客服.");
                                    MyApplication.getInstance().refreshRtmToken();
                                    break;
                            }
                        }
                        );
                    }
                });
    }

    /**
     * All three result codes reload the feed the same way. The list and adapter are cleared, then
     * the feed is fetched again from page 1, where the new post is. The returned post extra is read
     * but not shown directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset before the switch, so even an unmatched code leaves the next load starting at page
        // 1.
        currentPage = 1;
        switch (resultCode) {
            case 0x1301:
                // A matching code requires a non-null data intent, otherwise reading the extra
                // throws before the reload.
                Post mPost= (Post) data.getSerializableExtra("EXTRA_POST");
                mItems.clear();
                mAdapter.clear();
                initPageData(pageSize, currentPage);

                break;
            case 0x1302:
                Post mPost1= (Post) data.getSerializableExtra("EXTRA_POST");
                mItems.clear();
                mAdapter.clear();
                initPageData(pageSize, currentPage);

                break;
            case 0x1303:
                Post mPost2= (Post) data.getSerializableExtra("EXTRA_POST");
                mItems.clear();
                mAdapter.clear();
                initPageData(pageSize, currentPage);
                break;
        }
    }
}
