/*
 * Shows a paged list of users from WebClient.pagePerson_MyFriends in a SeekUserAdapter, using a
 * PaginationListener driven by four fields: currentPage, totalPage, isLastPage and isLoading. Each
 * response sets totalPage from the reported total, appends rows, and adds a loading footer while
 * more pages remain. If no pages remain, it sets isLastPage so the listener stops asking. A failed
 * page clears isLoading, steps currentPage back so the same page is retried, and shows a toast.
 * onRefresh resets paging and reloads from page 1. Adapter callbacks open a user's home or toggle
 * following.
 */
package com.obverel.welike.seeks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.adapter.PaginationListener;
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

/**
 * 我的朋友
 * A simple {@link Fragment} subclass.
 */
public class MyFriendsFragment extends Fragment implements SeekUserAdapter.QueryInterface {

    private Context context;

    private RecyclerView recyclerView;

    private SeekUserAdapter mAdapter;

    private List<UserLine> mUserList;

    private UserAuth authUser;
    /**
     * Fixed page size used to request pages and to compute totalPage.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Set once the last page has arrived. The scroll listener reads it through isLastPage, and
     * only onRefresh clears it.
     */
    private boolean isLastPage = false;
    /**
     * Derived from the server total after each successful page; it stays 1 until the first
     * response.
     */
    private int totalPage = 1;
    /**
     * True while a page request started by scrolling is in flight, so the listener does not
     * request again.
     */
    private boolean isLoading = false;

    private int totalItem = 0;
    private boolean visitor_isActor = false;


    public MyFriendsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seeks_myfriends, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getContext();

        this.authUser = UserAuthCache.getInstance().getUserAuth();
        // Requires both a cached auth and a logged-in token. Otherwise LoginActivity is opened,
        // and the list below still loads with visitor_isActor false.
        if (this.authUser != null && TokenManager.getInstance().isLogin()) {
            visitor_isActor = this.authUser.isActor();
        } else {
            goLogin();
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        // Lets the RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);

        mAdapter = new SeekUserAdapter(context, new ArrayList<>(), visitor_isActor);
        mAdapter.setQueryInterface(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new PaginationListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request so isLoading() reports true while the page is in flight.
                // A finished page clears it again; a failed page also steps currentPage back.
                isLoading = true;
                currentPage += 1;
                System.out.println("Page Lively currentPage:" + currentPage);
                initPageData(pageSize, currentPage);
            }

            @Override
            public int getTotalPageCount() {
                return totalPage;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // The first page loads without isLoading set. The scroll listener then drives pages 2 and
        // up.
        initPageData(pageSize, currentPage);
    }

    /**
     * Redraws every row when an adapter exists.
     */
    private void refreshListView() {
        if (mAdapter != null) {
            // update adapter
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initPageData(int pageSize, int page) {
        WebClient.getInstance().pagePerson_MyFriends(pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(@NonNull PageRes<UserLine> res) throws Exception {
                        if (res.getStatus()) {
                            mUserList = res.getRows();
                            totalItem = res.getTotal();
                            // Ceiling division: a total of 45 with pageSize 20 gives (45 + 19) /
                            // 20 = 3 pages. A total of 0 gives 0, so the first page immediately
                            // marks isLastPage.
                            totalPage = (totalItem + pageSize - 1) / pageSize;
                            System.out.println("Page UserLine Lively:" + new Gson().toJson(mUserList));

                            // Page 1 never had a loading footer added, so only later pages remove
                            // it before their rows are appended.
                            if (currentPage != 1) mAdapter.removeLoading();
                            mAdapter.addItems(mUserList);

                            // For example, with currentPage 2 of 3 a footer is added for page 3.
                            // When page 3 arrives, isLastPage becomes true and no footer follows.
                            if (currentPage < totalPage) {
                                mAdapter.addLoading();
                            } else {
                                isLastPage = true;
                            }

                            isLoading = false;
                        } else {
                            System.out.println("Page UserLine Lively Error:" + res.getMessage().toString());
                            // A status-false reply goes through the same failure path as a thrown
                            // error.
                            onPageFailed(page, res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page UserLine Lively throwable:" + throwable.toString());
                        onPageFailed(page, throwable.toString());
                    }
                });
    }


    private void onPageFailed(int page, String message) {
        // Only the page still being requested is rolled back, and never page 1. If page 3 fails
        // while currentPage is 3, it drops to 2, so the next loadMoreItems asks for page 3 again.
        if (page > 1 && page == currentPage) currentPage -= 1;
        isLoading = false;
        AppUtil.showToast(context, message);
    }

    /**
     * Resets paging and reloads the list from the first page.
     */
    public void onRefresh() {
        // Counters are reset before the adapter is cleared and page 1 is requested.
        totalItem = 0;
        currentPage = 1;
        isLastPage = false;
        mAdapter.clear();
        initPageData(pageSize, currentPage);
    }

    @Override
    public void doQuery(UserLine item) {
        UserHomeActivity.actionStart(getActivity(), String.valueOf(item.id), item.nickname);
    }

    @Override
    public void doLike(UserLine item) {
        // On success, iscare toggles to 0 when it was 1 and to 1 for any other value, and replace
        // redraws that row. Failures toast the message.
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
                AppUtil.showToast(context, s);
            }

            @Override
            public void onThrowable(String s) {
                AppUtil.showToast(context, s);
            }
        });
    }


    /**
     * Opens LoginActivity without finishing the host activity.
     */
    public void goLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
