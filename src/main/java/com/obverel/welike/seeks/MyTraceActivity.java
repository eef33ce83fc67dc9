/*
 * Activity that lists users returned by WebClient.pagePerson_VisitedMe, page by page, in a
 * SeekUserAdapter. onCreate sets up the action bar with an up arrow and a title, then checks the
 * cached login, opening LoginActivity if none is found. It then attaches an endless scroll
 * listener and requests page 1 with a null keyword. Each successful page is appended; failures
 * show a generic failed toast. Row callbacks open a user's home or toggle following, and the up
 * arrow closes the activity.
 */
package com.obverel.welike.seeks;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.SeekUserAdapter;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyTraceActivity extends AppCompatActivity implements SeekUserAdapter.QueryInterface {
    private RecyclerView recyclerView;
    private SeekUserAdapter mAdapter;

    private List<UserLine> mUserList;

    private UserAuth authUser;

    /**
     * Passed to the adapter; it stays false when no logged-in user is found.
     */
    private boolean visitor_isActor = false;
    private int totalItem = 0;
    private int pageSize = 20;
    /**
     * Starts at 1 and is replaced by the page number the scroll listener reports.
     */
    private int currentPage = 1;
    /**
     * Sent with every request; nothing in this class assigns it, so it stays null.
     */
    private String keyword = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trace);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_traces));

        authUser = UserAuthCache.getInstance().getUserAuth();
        // Both the cached auth and a logged-in token are required. If either is missing,
        // LoginActivity opens on top, and this screen still builds and loads its list.
        if (authUser != null && TokenManager.getInstance().isLogin()) {
            visitor_isActor = authUser.isActor();
        } else {
            goLogin();
        }

        // The adapter starts empty and receives rows through addItems.
        mAdapter = new SeekUserAdapter(this, new ArrayList<>(), visitor_isActor);
        mAdapter.setQueryInterface(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // setOnScrollListener replaces any earlier scroll listener. The reported page becomes
        // currentPage and is requested with the same keyword.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                currentPage = page;
                initPageData(pageSize, currentPage, keyword);
            }
        });
        // Loads page 1 right away; later pages only come from scrolling.
        initPageData(pageSize, currentPage, keyword);
    }

    private void initPageData(int pageSize, int page, String keyword) {
        // The request runs on the io scheduler, and results are handled on the main thread where
        // the adapter may be changed.
        WebClient.getInstance().pagePerson_VisitedMe(pageSize, page, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(@NonNull PageRes<UserLine> res) throws Exception {
                        // Rows are appended after earlier pages. A status-false response is
                        // reported with a toast.
                        if (res.getStatus()) {
                            mUserList = res.getRows();
                            mAdapter.addItems(mUserList);
                        } else {
                            AppUtil.showToast(MyTraceActivity.this, R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors are logged with their text, but the user only sees the generic
                        // failed string.
                        System.out.println("Page VisitedMe throwable:" + throwable.toString());
                        AppUtil.showToast(MyTraceActivity.this, R.string.failed);
                    }
                });
    }

    @Override
    public void doQuery(UserLine item) {
        // The activity itself serves as the context for opening the user's home, with the id
        // passed as a string.
        UserHomeActivity.actionStart(this, String.valueOf(item.id), item.nickname);
    }

    @Override
    public void doLike(UserLine item) {
        // After a successful follow call, iscare becomes 0 if it was 1 and 1 otherwise, and
        // replace redraws that row. The fail and throwable paths toast the returned message.
        UserData.follow(item.id, new UserData.FollowCallBack() {
            @Override
            public void onSuccess(String s) {
                if (item.iscare == 1) {
                    item.iscare = 0;
                } else {
                    item.iscare = 1;
                }
                mAdapter.replace(item);
            }

            @Override
            public void onFail(String s) {
                AppUtil.showToast(MyTraceActivity.this, s);
            }

            @Override
            public void onThrowable(String s) {
                AppUtil.showToast(MyTraceActivity.this, s);
            }
        });
    }

    /**
     * Starts LoginActivity without finishing this one.
     */
    public void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity. The method returns true for every item, so any other
        // menu selection is consumed here too.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
