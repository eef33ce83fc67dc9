/*
 * Sends post likes and comments and pages through a post's comments through the web client. Each
 * request runs on RxJava's I/O scheduler and its result reaches a callback on the Android main
 * thread. A response with status true goes to onSuccess, one with status false goes to onFail with
 * the server message, and a stream error goes to onThrowable as text.
 */
package com.obverel.welike.api;

import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.posts.Comment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * Stateless, like the other request wrappers. Each method starts one request and returns before it
 * completes.
 */
public class PostsData {
    public interface LikeCallBack {
        void onSuccess(String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Sends a like for postsId through postLike. Only the server's message is returned, so the
     * caller cannot tell from this whether the like was added or already existed.
     */
    public static void saveLike(String postsId, PostsData.LikeCallBack likeCallBack) {
        WebClient.getInstance().postLike(postsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        // This status split is the only branching. Retries and duplicate
                        // suppression are left to the caller.
                        if (basicRes.getStatus()) {
                            likeCallBack.onSuccess(basicRes.getMessage());
                        } else {
                            likeCallBack.onFail(basicRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        likeCallBack.onThrowable(throwable.toString());
                    }
                });
    }

    public interface CommentSaveBack {
        void onSuccess(String message);
        void onFail(String message);
        void onThrowable(String error);
    }
    /**
     * Posts content as a text comment on postsId. Content is forwarded unchanged, so any
     * empty-text or length check must happen before this call.
     */
    public static void saveCommentText(String postsId, String content, PostsData.CommentSaveBack commentSaveBack) {
        WebClient.getInstance().postCommentText(postsId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            commentSaveBack.onSuccess(basicRes.getMessage());
                        } else {
                            commentSaveBack.onFail(basicRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        commentSaveBack.onThrowable(throwable.toString());
                    }
                });
    }

    public interface CommentListBack {
        void onSuccess(List<Comment> comments, int total);
        void onFail(String message);
        void onThrowable(String error);
    }

    /**
     * Requests one page of comments for postsId, with page and size forwarded as given.
     */
    public static void getCommentList(int page, int size, String postsId, PostsData.CommentListBack commentListBack) {
        WebClient.getInstance().pageComment(page, size, postsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Comment>>() {
                    @Override
                    public void accept(PageRes<Comment> commentPageRes) throws Exception {
                        if (commentPageRes.getStatus()) {
                            // Rows and total are read into locals and then passed on. A null row
                            // list from a true status would reach onSuccess unchanged.
                            List<Comment> comments = commentPageRes.getRows();
                            int total = commentPageRes.getTotal();
                            commentListBack.onSuccess(comments, total);
                        } else {
                            commentListBack.onFail(commentPageRes.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // toString keeps the exception class name and message but drops the stack
                        // trace.
                        commentListBack.onThrowable(throwable.toString());
                    }
                });
    }
}
