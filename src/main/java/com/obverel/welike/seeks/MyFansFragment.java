/*
 * Lists users returned by WebClient.pagePerson_FocusedMe in a vertical RecyclerView, appending
 * each page to a SeekUserAdapter. When the view is created, it checks the cached login, builds the
 * adapter and an endless scroll listener, and loads page 1. Later pages use the page number the
 * listener passes to onLoadMore. Page subscriptions share one CompositeDisposable that is cleared
 * when the view is destroyed. Row taps reach doQuery, which opens the user's home, and doLike,
 * which toggles following and updates the row's iscare flag.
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
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的追随者（他关注了我）
 * A simple {@link Fragment} subclass.
 * Use the {@link MyFansFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyFansFragment extends Fragment implements SeekUserAdapter.QueryInterface {

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context;

    private RecyclerView recyclerView;

    private SeekUserAdapter mAdapter;

    private List<UserLine> mUserList;

    private UserAuth authUser;

    /**
     * Given to the adapter; it remains false when the visitor is not logged in.
     */
    private boolean visitor_isActor = false;
    private int totalItem = 0;
    private int pageSize = 20;
    /**
     * Starts at 1 for the initial load, then is overwritten with the page value from onLoadMore.
     */
    private int currentPage = 1;

    /**
     * Holds each page request so that clearing it in onDestroyView stops callbacks from reaching a
     * destroyed view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    public MyFansFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments stored with setArguments survive fragment recreation, so the two strings are
     * restored after a configuration change.
     */
    public static MyFansFragment newInstance(String param1, String param2) {
        MyFansFragment fragment = new MyFansFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was created through the empty constructor.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_seeks_myfans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getContext();
        recyclerView = view.findViewById(R.id.recyclerView);

        this.authUser = UserAuthCache.getInstance().getUserAuth();
        // A cached auth and a logged-in token must both be present. If either is missing,
        // LoginActivity is opened, and the list is still set up with visitor_isActor false.
        if (this.authUser != null && TokenManager.getInstance().isLogin()) {
            visitor_isActor = this.authUser.isActor();
        } else {
            goLogin();
        }
        // The adapter begins with an empty list and grows through addItems.
        mAdapter = new SeekUserAdapter(context, new ArrayList<>(), visitor_isActor);
        mAdapter.setQueryInterface(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // The page number handed to onLoadMore is stored in currentPage and requested at once.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                currentPage = page;
                initPageData(pageSize, currentPage);
            }
        });
        // The first page is fetched immediately; scrolling drives any further pages.
        initPageData(pageSize, currentPage);
    }


    private void initPageData(int pageSize, int currentPage) {
        // Work is subscribed on the io scheduler and observed on the main thread so the adapter is
        // only touched from the UI thread.
        disposables.add(WebClient.getInstance().pagePerson_FocusedMe(pageSize, currentPage, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(@NonNull PageRes<UserLine> res) throws Exception {
                        if (res.getStatus()) {
                            // Only the latest page's rows are kept here; earlier pages stay in the
                            // adapter.
                            mUserList = res.getRows();
                            System.out.println("Page UserLine newest:" + new Gson().toJson(mUserList));
                            mAdapter.addItems(mUserList);
                        } else {
                            // A status-false reply is just logged, and the list is left unchanged.
                            System.out.println("Page UserLine newest Error:" + res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Network or parsing errors are only logged here; no message reaches the
                        // user.
                        System.out.println("Page UserLine newest throwable:" + throwable.toString());
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Pending requests are disposed before the view is torn down. clear keeps the container
        // reusable for a new view.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void doQuery(UserLine item) {
        // Opens the tapped user's home, passing the id as a string plus the nickname.
        UserHomeActivity.actionStart(getActivity(), String.valueOf(item.id), item.nickname);
    }

    @Override
    public void doLike(UserLine item) {
        // After a successful follow call, iscare is set to 0 if it was 1 and to 1 otherwise, then
        // the row is redrawn through replace. Failures show the returned text as a toast.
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
     * Starts LoginActivity from the host activity, which keeps running.
     */
    public void goLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
