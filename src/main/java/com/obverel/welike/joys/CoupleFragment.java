/*
 * Shows a two-column grid of users loaded page by page from WebClient.pageActor_Couple and handles
 * taps on each card. onViewCreated builds the adapter and grid and requests page 1. The endless
 * scroll listener then requests later pages by number, and each successful response is handed to
 * the adapter. The fragment registers itself as the adapter's QueryInterface, so doQuery opens a
 * user's home screen and doLike follows or unfollows through UserData. Every page request is held
 * in one CompositeDisposable, which onDestroyView clears.
 */
package com.obverel.welike.joys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.JoyUserAdapter;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserActor;
import com.obverel.welike.users.UserHomeActivity;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CoupleFragment extends Fragment implements JoyUserAdapter.QueryInterface {

    /**
     * Set in onViewCreated from getContext() and used for toasts in the follow callbacks.
     */
    private Context context;
    private RecyclerView recyclerView;
    private JoyUserAdapter mAdapter;
    /**
     * Starts as the empty list passed to the adapter; each successful response reassigns it to
     * that page's rows.
     */
    private List<UserActor> mUserList = new ArrayList<>();
    /**
     * Collects the page subscriptions so onDestroyView can cancel them all at once when the view
     * goes away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Starts at 1 and is recomputed from totalItem in each successful response.
     */
    private int totalPage = 1;
    private int totalItem = 0;

    public CoupleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_joys_couple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();

        recyclerView = view.findViewById(R.id.recyclerView);
        // Through setQueryInterface, the adapter reports card taps and like taps back to this
        // fragment.
        mAdapter = new JoyUserAdapter(context, mUserList);
        mAdapter.setQueryInterface(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacingInPixels = dpToPx(10);// in pixels
        // The first argument, 2, matches the span count of the grid manager; the spacing is 10dp
        // converted to pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener supplies the page number; storing it first keeps currentPage equal
                // to the last page requested.
                currentPage = page;
                Log.e("EndlessRecyclerViewScrollListener", "page" + page + ", totalItemsCount" + totalItemsCount);
                initPageData(pageSize, currentPage);
            }
        });

        // Initial load with currentPage, which is 1 on a fresh instance.
        initPageData(pageSize, currentPage);
    }

    /**
     * Fetches one page on an io thread and delivers it on the main thread, where the adapter may
     * be changed. The handlers use this pageSize parameter, not the field.
     */
    private void initPageData(int pageSize, int pageNumber) {
        disposables.add(WebClient
                .getInstance()
                .pageActor_Couple(pageSize, pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserActor>>() {
                    @Override public void accept(PageRes<UserActor> res) throws Exception {
                        // A false status means the server answered but declined; only its message
                        // is printed and the grid stays as it was.
                        if (res.getStatus()) {
                            mUserList = res.getRows();
                            totalItem = res.getTotal();
                            // Ceiling division: 45 items at 20 per page give (45 + 19) / 20 = 3
                            // pages, and 0 items give 0.
                            totalPage = (totalItem + pageSize - 1) / pageSize;
                            mAdapter.addItems(mUserList);
                        } else {
                            System.out.println("Page Actor Couple Error:" +res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network or parsing failures only print here, so pages already shown remain.
                    @Override public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Actor Couple throwable:"+throwable.toString());
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // clear() disposes pending requests but keeps the container usable, so a recreated view
        // can add new ones.
        disposables.clear();
        super.onDestroyView();
    }

    @Override public void doQuery(UserActor item) {
        UserHomeActivity.actionStart(getActivity(), String.valueOf(item.id), item.nickname);
    }

    /**
     * The card changes only after the server confirms the follow request.
     */
    @Override public void doLike(UserActor item) {
        UserData.follow(item.id, new UserData.FollowCallBack() {
            @Override public void onSuccess(String message) {
                // Toggles the follow flag: 1 becomes 0 and any other value becomes 1; replace then
                // redraws that item.
                if(item.iscare == 1) {
                    item.iscare = 0;
                } else {
                    item.iscare = 1;
                }
                mAdapter.replace(item);
            }

            // Failure and error both show only the message, leaving iscare unchanged.
            @Override public void onFail(String message) {
                AppUtil.showToast(context, message);
            }

            @Override public void onThrowable(String message) {
                AppUtil.showToast(context, message);
            }
        });
    }

    /**
     * Converts dp to pixels for the screen density, rounding to the nearest pixel; 10dp at density
     * 2.5 gives 25.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
