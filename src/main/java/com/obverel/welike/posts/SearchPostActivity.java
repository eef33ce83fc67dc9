/*
 * Activity screen that searches posts by keyword and lets the user act on each result. A submitted
 * query calls the paged post API off the main thread and swaps the adapter's rows for the returned
 * page. The list adapter calls back into the do* methods for opening users, text, images and
 * video, liking, commenting, gifting, sharing and the report menu. Gifting uses a gift list
 * fetched once in onCreate, a popup built on each tap, and selectedPost, which doGift sets and
 * doSend reads. After a gift is sent, a peer message goes out through the app's RTM client and the
 * balance label is refreshed from the user cache.
 */
package com.obverel.welike.posts;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.MyApplication;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GiftGridAdapter;
import com.obverel.welike.adapter.PostMediaAdapter;
import com.obverel.welike.api.GiftData;
import com.obverel.welike.api.PostsData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.baseui.ImageZoomActivity;
import com.obverel.welike.baseui.VideoPlayActivity;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.dialog.CommentDialog;
import com.obverel.welike.dialog.TipoffDialog;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.me.RechargeActivity;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.posts.Post;
import com.obverel.welike.model.sys.Gift;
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
 * Implements both adapters' QueryInterface so that taps in the post list and in the gift grid are
 * routed to this activity.
 */
public class SearchPostActivity extends AppCompatActivity implements PostMediaAdapter.QueryInterface, GiftGridAdapter.QueryInterface  {

    private  PostMediaAdapter mAdapter;
    /**
     * Starts empty and is replaced when the gift list arrives; a popup opened before then gets a
     * grid with no gifts.
     */
    private List<Gift> mGiftList = new ArrayList<>();
    private GiftGridAdapter giftAdapter;
    private RecyclerView giftRv;
    private TextView tvRecharge, tvBalance;
    private PopupWindow mPopGift;
    /**
     * Set by doGift and read by doSend; it keeps the last gifted post until another gift tap
     * replaces it.
     */
    private Post selectedPost;
    private String giftUrl;

    private RecyclerView mRecyclerView;

    /**
     * Holds the rows of the latest search page; each successful search reassigns it rather than
     * appending.
     */
    List<Post> mItems = new ArrayList<>();

    private SearchView searchView = null;
    private String keyword = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_post);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_post_title));
        searchView.setFocusable(true);
        // Expands the view so the input field is open and ready for typing when the screen
        // appears.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query, or one of only spaces, is rejected here.
                if ( query != null && query.trim().length() > 0 ) {
                    // Page size 100, page 1, and no last id or user filter, so a search shows at
                    // most the first 100 matches; a query of "  cat " is sent as "cat".
                    initPageData(100, 1, null, null, query.trim());
                } else {
                    AppUtil.showToast(getApplicationContext(),getString(R.string.search_keyword_length));
                }
                // Returning false leaves the SearchView to run its own default submit handling
                // after this listener.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not start a search; only a submit does.
                return false;
            }
        });

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new PostMediaAdapter(this, new ArrayList<Post>());

        mAdapter.setQueryInterface(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        mRecyclerView.setAdapter(mAdapter);
        initGiftData(LocalManageUtil.getLang(this));
    }



    private void initPageData(int pageSize, int pageNum, String lastId, String userId, String keyword){

        // The request runs on the io scheduler and results are delivered on the main thread, so
        // both consumers can touch the adapter directly.
        WebClient.getInstance().pagePosts(pageSize, pageNum, lastId, userId, keyword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Post>>(){
            @Override
            public void accept(PageRes<Post> pageRes) throws Exception{
                if(pageRes.getStatus()){
                    // mItems and the list are replaced with the rows of this search, not merged into them.
                    mItems = pageRes.getRows();
                    mAdapter.clear();
                    mAdapter.addItems(mItems);
                }else{
                    // A status failure is only printed. The list is left as it was and the user
                    // sees nothing.
                    System.out.println("Page Post:" + pageRes.getMessage().toString());
                }

            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>(){
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Unlike a status failure, a thrown error empties the list and shows the
                // throwable's text in a toast.
                System.out.println("Page Post throwable:" + throwable.toString());
                mAdapter.clear();
                AppUtil.showToast(SearchPostActivity.this, throwable.toString());
            }
        });
    }

    public void doShowUser(Post item){
        UserHomeActivity.actionStart(this, String.valueOf(item.user_id),  item.nickname);
    }

    public void doShowText(Post item){
        PostFullTextActivity.actionStart(this,""+item.id);
    }

    public void doImageZoom(Post item){
        ImageZoomActivity.actionStart(this, item.thumb_img);
    }

    public void doVideoPlay(Post item){
        VideoPlayActivity.actionStart(this, item.media_name,String.valueOf(item.id));
    }

    public void doLike(Post item){
        // The server call carries only the post id. On success the local state is flipped by hand:
        // isLike 1 with likeNum 12 becomes isLike 0 with likeNum 11, and the reverse adds one.
        PostsData.saveLike(""+item.id, new PostsData.LikeCallBack(){
            @Override
            public void onSuccess(String msg) {
                if(item.isLike==1){
                    item.isLike=0;
                    item.likeNum=item.likeNum-1;
                }else{
                    item.isLike=1;
                    item.likeNum=item.likeNum+1;
                }
                // Redraws the row for this post with the updated like fields.
                mAdapter.replace(item);
            }

            @Override
            public void onFail(String msg) {
                System.out.println("doLike onFail:" + msg);
                // On failure the post object is left unchanged, so the row keeps its old like
                // state.
                AppUtil.showToast(SearchPostActivity.this,msg);
            }

            @Override
            public void onThrowable(String msg) {
                System.out.println("doLike onThrowable:" + msg);
                AppUtil.showToast(SearchPostActivity.this,msg);
            }
        });
    }

    public void doComment(Post item){
        CommentDialog dialog = new CommentDialog(this);

        dialog.setOnInputCompleteListener(new CommentDialog.OnInputCompleteListener() {
            @Override
            public void onInputComplete(int commentNum, String lastComment) {
                // commentNum is kept as a string, so the count the dialog reports is converted
                // before the row is redrawn.
                item.commentNum = String.valueOf(commentNum);
                mAdapter.replace(item);
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The dialog is shown first; the post id and the height are then applied to the live
        // dialog.
        dialog.show();
        dialog.setData(item.id+"");
        // commentNum must parse as an integer or Integer.parseInt throws; "12" gives 12, which
        // selects the taller 0.7 height.
        setDialogHeight(Integer.parseInt(item.commentNum), dialog);
    }
    /* setDialogHeight
    * 按评论数量设置dialog高度：超过3条为屏幕高的0.7，否则为0.5
    * */
    private void setDialogHeight(int listSize, Dialog dialog){
        // Heights come from the default display's pixel height: on a 2000 px screen, 5 comments
        // give 1400 px and 3 comments give 1000 px.
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        if (listSize > 3)
            p.height = (int) (display.getHeight() * 0.7);
        if (listSize <= 3)
            p.height = (int) (display.getHeight() * 0.5);
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    public void doGift(Post item) {
        // A guest is sent to login, and selectedPost is left as it was.
        if(!TokenManager.getInstance().isLogin()){
            LoginActivity.actionStart(this);
            return;
        }

        selectedPost = item;
        // A new popup is inflated on each gift tap, so it reads the current gift list and cached
        // balance.
        initPopWindow();
    }

    public void doShare(Post item) {

        String  share_title = "";
        String share_url = "";
        String share_image = "";

        // The four known types all link to DomainURL/post/<id> and use thumb_img as the image.
        // Only text trims its title, through subStringHTML to 50 characters plus "...". Any other
        // type leaves title, url and image all empty.
        switch(item.media_type){
            case "image":
                if(!TextUtils.isEmpty(item.payload))
                    share_title = item.payload;

                share_url = ApiURL.DomainURL+"/post/"+item.id;

                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            case "audio":
                if(!TextUtils.isEmpty(item.payload))
                    share_title = item.payload;

                share_url = ApiURL.DomainURL+"/post/"+item.id;

                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            case "video":
                if(!TextUtils.isEmpty(item.payload))
                    share_title = item.payload;

                share_url = ApiURL.DomainURL+"/post/"+item.id;

                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            case "text":
                if(!TextUtils.isEmpty(item.payload))
                    share_title = StringUtils.subStringHTML(item.payload, 50, "...");

                share_url = ApiURL.DomainURL+"/post/"+item.id;

                if(item.thumb_img != null && !TextUtils.isEmpty(item.thumb_img)){
                    share_image = item.thumb_img;
                }
                break;
            default:
                break;
        }

        System.out.println(" doShare:" + item.media_type + share_title + share_image);
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("share_title", share_title);
        intent.putExtra("share_url",share_url);
        intent.putExtra("share_image",share_image);
        // The share screen always gets an empty description.
        intent.putExtra("share_description","");
        startActivity(intent);

    }

    public void doMenu(Post item) {

        TipoffDialog dialog = new TipoffDialog(this);
        dialog.setOnSelectCompleteListener(new TipoffDialog.OnSelectCompleteListener() {
            @Override
            public void onSelectComplete(String select) {
                // Only "block" and "against" have effects; any other selection closes the dialog
                // with no action.
                if(select.equals("block")){
                    // Blocks the author of the post, not the post itself.
                    UserData.blockUser(SearchPostActivity.this, item.user_id);

                } else if(select.equals("against")){
                    // Opens the report screen with the author's id, nickname and head photo.
                    AgainstActivity.actionStart(SearchPostActivity.this, item.user_id,  item.nickname, item.headphoto);

                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initGiftData(String type) {

        // The type passed in is the app's current language, so gifts are fetched for that locale;
        // on failure mGiftList stays as it was and a toast shows the message.
        GiftData.getGiftList( type, new GiftData.GiftListBack() {
            @Override
            public void onSuccess(List<Gift> list, int total) {
                // Reassigning the field does not reach a grid adapter that already holds the old
                // list; only later popups see the new one.
                mGiftList = list;
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(SearchPostActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(SearchPostActivity.this, msg);
            }

        });

    }

    private void initPopWindow(){
        View viewRoot = LayoutInflater.from(SearchPostActivity.this).inflate(R.layout.pop_select_gift,null,false);

        giftRv = viewRoot.findViewById(R.id.recyclerView);

        tvRecharge = viewRoot.findViewById(R.id.tvRecharge);
        tvBalance = viewRoot.findViewById(R.id.tvBalance);

        // The balance comes from the cached user sync data, not from a fresh request.
        int balance = UserSyncCache.getInstance().getUserSync().goldnum;

        tvBalance.setText(""+balance);

        // Gifts are laid out four per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        giftRv.setLayoutManager(manager);
        giftAdapter = new GiftGridAdapter(this, mGiftList);
        giftAdapter.setQueryInterface(this);

        giftRv.setAdapter(giftAdapter);

        tvRecharge.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SearchPostActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });

        // Full width, content height, and focusable, so the popup takes input while shown; outside
        // touches do not dismiss it.
        mPopGift = new PopupWindow(viewRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopGift.setOutsideTouchable(false);
        // A transparent background with no colour of its own.
        mPopGift.setBackgroundDrawable(new ColorDrawable(0));
        mPopGift.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Anchored to the bottom centre of the activity's decor view, with no offset.
        mPopGift.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Called by the gift grid when a gift is picked; sends one of that gift to the author of
     * selectedPost with the source "profile".
     */
    @Override
    public void doSend(Gift gift){

        // If no gift tap has set a post yet, picking a gift does nothing.
        if(selectedPost == null){
            return;
        }

        GiftData.giftSend(selectedPost.user_id, gift.id, 1, "profile", new GiftData.GiftSendBack(){
            @Override
            public void onSuccess(String msg, int goldnum) {
                AppUtil.showToast(SearchPostActivity.this, msg);

                // The gift's media name is used both in the chat message text and for the
                // on-screen gift animation.
                giftUrl=gift.media_name;

                RtmMessage message = MyApplication.getInstance().rtmClient().createMessage();

                // The message text is a string resource formatted with the gift's media name.
                message.setText(getString(R.string.text_send_gift,giftUrl));

                Log.d("sendGift",message.getText());

                // The message goes to the post author's id through the app-wide RTM client.
                sendPeerMessage(selectedPost.user_id, message);

                try {
                    // A MalformedURLException from the animation is only printed, so the balance
                    // refresh below still runs.
                    GiftToast.showGift(SearchPostActivity.this, giftUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // getMySync is called and the balance label then rereads goldnum from the cache.
                UserData.getMySync();
                tvBalance.setText(""+UserSyncCache.getInstance().getUserSync().goldnum);
            }

            @Override
            public void onFail(String msg) {
                AppUtil.showToast(SearchPostActivity.this, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(SearchPostActivity.this, msg);
            }
        });
    }

    private void sendPeerMessage(long user_id, RtmMessage message){

        SendMessageOptions options = new SendMessageOptions();
        // With offline messaging on, the RTM service may keep the message for a peer who is not
        // online.
        options.enableOfflineMessaging = true;

        // The peer id is the numeric user id turned into a string; both callbacks are empty, so
        // the send result does not change the screen.
        MyApplication.getInstance().rtmClient().sendMessageToPeer(""+user_id, message, options, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes the screen; the method returns true for every item, so all
        // menu selections count as handled without calling super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}
