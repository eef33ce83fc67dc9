/*
 * Shows a post's comments as a paged list under a text box for adding a new one. setData stores
 * the post id and loads page 1; the endless scroll listener loads later pages while the page
 * number stays within totalPage, and each response is appended to the adapter. Posting a comment
 * saves it on the server, tells the listener the new count and reloads from page 1. currentPage,
 * totalPage and totalItem are shared between loading and posting.
 */
package com.obverel.welike.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.CommentAdapter;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.api.PostsData;
import com.obverel.welike.model.posts.Comment;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentDialog extends Dialog implements View.OnClickListener, CommentAdapter.QueryInterface {

    /**
     * Holds the list from the latest response only; the adapter keeps everything displayed.
     */
    protected List<Comment> mItems = new ArrayList<>();
    protected Context mContext;
    private String post_id = null;
    private Button btn_comment;
    private EditText etContent;
    private TextView tvClose, tvTitle;
    private RecyclerView mRecyclerView;
    private CommentAdapter mAdapter;
    private OnInputCompleteListener mListener;
    private int pageSize=20;
    private int currentPage = 1;
    /**
     * Starts at 1 and is recomputed from the server total after every load.
     */
    private int totalPage = 1;
    private int totalItem = 0;

    public CommentDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);

        etContent = (EditText) findViewById(R.id.etContent);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        tvClose = (TextView) findViewById(R.id.tvClose);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        mRecyclerView = (RecyclerView)findViewById(R.id.commentRecyclerView);
        mAdapter = new CommentAdapter(mContext, new ArrayList<Comment>());
        mAdapter.setQueryInterface(this);
        // Stacking from the end keeps the view anchored at the bottom when comments are few.
        final LinearLayoutManager commentManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) ;
        commentManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(commentManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, commentManager.getOrientation()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(commentManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Loads further pages only while the listener's page number is at most totalPage.
                if (page <= totalPage) {
                    currentPage = page;
                    initPageData(pageSize, currentPage);
                }
            }
        });

        btn_comment.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    /**
     * The load callback writes to tvTitle, mAdapter and mRecyclerView, which onCreate assigns, so
     * the dialog must be created before a response arrives.
     */
    public void setData(String id) {
        post_id = id;
        initPageData(pageSize, currentPage);
    }

    /**
     * The parameters hide the fields of the same names, so the callback's page math uses the
     * pageSize passed in.
     */
    private void initPageData(int pageSize, int currentPage) {
        PostsData.getCommentList(pageSize, currentPage, post_id, new PostsData.CommentListBack() {
            @Override
            public void onSuccess(java.util.List<Comment> data, int total) {
                mItems = data;
                totalItem = total;
                tvTitle.setText(mContext.getString(R.string.post_comment_title)+"("+totalItem+")");
                // Ceiling division: a total of 45 with 20 per page gives (45 + 19) / 20 = 3 pages,
                // and a total of 0 gives 0.
                totalPage = (totalItem + pageSize - 1) / pageSize;
                // addItems adds to what is already shown, so each page joins the earlier ones.
                mAdapter.addItems(mItems);
                // Jumps to the last item after every load, matching the bottom-anchored layout.
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }

            @Override
            public void onFail(String error) {
                System.out.println("getCommentList onFail:" + error);
                AppUtil.showToast(mContext, error);
            }

            @Override
            public void onThrowable(String error) {
                System.out.println("getCommentList onThrowable:" + error);
                AppUtil.showToast(mContext, error);
            }
        });
    }

    private void saveCommentText(String text) {
        PostsData.saveCommentText(post_id, text, new PostsData.CommentSaveBack() {
            @Override
            public void onSuccess(String success) {
                AppUtil.showToast(mContext, R.string.successfully);
                // Sends the count raised by one before the reload; the reload then replaces
                // totalItem with the server total. mListener is called without a null check
                // because onClick saves only when a listener is set.
                mListener.onInputComplete(++totalItem, text);
                // On success the box is cleared and the list is reloaded from the first page so the new
                // comment can appear.
                setInput("");
                // Clearing the adapter before loading page 1 again keeps the reloaded pages from
                // appearing twice.
                mAdapter.clear();
                currentPage = 1;
                initPageData(pageSize, currentPage);
            }

            @Override
            public void onFail(String error) {
                System.out.println("saveCommentText onFail:" + error);
                AppUtil.showToast(mContext, error);
            }

            @Override
            public void onThrowable(String error) {
                System.out.println("saveCommentText onThrowable:" + error);
                AppUtil.showToast(mContext, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                String content = etContent.getText().toString().trim();
                if (isValidContent(content)) {
                    // The comment is saved only when a listener is set. The listener gets the count
                    // with the new comment once the server has saved it.
                    if (mListener != null) {
                        saveCommentText(content);
                    }
                }
                break;
            case R.id.tvClose:
                dismiss();
                break;
        }
    }

    @Override
    public void doQuery(Comment item) {
        // The cast needs the dialog to have been built with an Activity as its context. The dialog
        // closes after the user's home screen is started.
        UserHomeActivity.actionStart((Activity) mContext, String.valueOf(item.user_id), item.nickname);
        dismiss();
    }

    private boolean isValidContent(String content) {
        if (TextUtils.isEmpty(content)) {
            AppUtil.showToast(mContext, R.string.prompt_content);
            return false;
        }
        return true;
    }

    /**
     * Needs etContent, which onCreate assigns.
     */
    public void setInput(String string) {
        etContent.setText(string);
    }

    public void setOnInputCompleteListener(CommentDialog.OnInputCompleteListener listener) {
        mListener = listener;
    }

    public interface OnInputCompleteListener {
        void onInputComplete(int commentNum, String commentText);
    }
}
