/*
 * Displays featured users in a two-column grid, fetching pages from WebClient.pageActor_First as
 * the user scrolls. The RecyclerView is looked up when the layout is inflated. The adapter, grid
 * and scroll listener are attached in onViewCreated, which then asks for page 1. Each successful
 * page goes to the adapter and is also printed as JSON through Gson. Card taps and like taps come
 * back through JoyUserAdapter.QueryInterface, which this fragment implements to open a user's home
 * screen or toggle following.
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

import com.google.gson.Gson;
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
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends Fragment implements JoyUserAdapter.QueryInterface {

    private Context context;
    private RecyclerView recyclerView;
    private JoyUserAdapter mAdapter;
    /**
     * Reassigned to the rows of each successful page; the adapter starts from its own empty list.
     */
    private List<UserActor> mUserList = new ArrayList<>();

    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Starts at 1 and is recomputed from the reported total after each successful page.
     */
    private int totalPage = 1;
    private int totalItem = 0;

    /**
     * Static factory; the fragment takes no arguments, so this equals calling the constructor.
     */
    public static FeaturedFragment newInstance() {
        FeaturedFragment fragment = new FeaturedFragment();
        return fragment;
    }

    public FeaturedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joys_featured, container, false);

        // Stored here so onViewCreated, which runs after this returns, can configure it.
        recyclerView = view.findViewById(R.id.recyclerView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();

        mAdapter = new JoyUserAdapter(context, new ArrayList<>());
        mAdapter.setQueryInterface(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Marks the RecyclerView's own size as independent of its contents, so adapter changes
        // need not re-measure it.
        recyclerView.setHasFixedSize(true);
        int spacingInPixels = dpToPx(10);// in pixels
        // 2 matches the grid's span count; the spacing is 10dp in pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // currentPage tracks the page most recently requested by scrolling.
                currentPage = page;
                Log.e("EndlessRecyclerViewScrollListener", "page" + page + ", totalItemsCount" + totalItemsCount);
                initPageData(pageSize,currentPage);
            }
        });

        // First request, using currentPage, which is 1 unless this instance already scrolled
        // further.
        initPageData(pageSize,currentPage);
    }

    /**
     * Runs the request on an io thread and observes on the main thread, so the handlers below may
     * update the adapter directly.
     */
    private void initPageData(int pageSize, int pageNumber) {
        WebClient
                .getInstance()
                .pageActor_First(pageSize, pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserActor>>() {
                    @Override public void accept(PageRes<UserActor> res) throws Exception {
                        // Only a true status updates the grid; otherwise the server message is
                        // printed.
                        if (res.getStatus()) {
                            mUserList = res.getRows();
                            totalItem = res.getTotal();
                            // Rounds up: a total of 41 with 20 per page gives (41 + 19) / 20 = 3
                            // pages.
                            totalPage = (totalItem + pageSize - 1) / pageSize;
                            mAdapter.addItems(mUserList);
                            // Serialises the page's rows to JSON with Gson and prints them to
                            // standard output.
                            System.out.println("Page Actor First:" +new Gson().toJson(mUserList));
                        } else {
                            System.out.println("Page Actor First Error:" +res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Transport or conversion errors are printed and leave the grid unchanged.
                    @Override public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Actor First throwable:"+throwable.toString());
                    }
                });
    }

    @Override public void doQuery(UserActor item) {
        // A null item opens nothing; otherwise the id is passed as a string together with the
        // nickname.
        if(item != null) UserHomeActivity.actionStart(getActivity(), String.valueOf(item.id), item.nickname);
    }

    @Override public void doLike(UserActor item) {
        // The follow flag is flipped only on success, so the card always reflects a confirmed
        // server state.
        UserData.follow(item.id, new UserData.FollowCallBack() {
            @Override public void onSuccess(String message) {
                // 1 becomes 0; any other value becomes 1.
                if(item.iscare == 1) {
                    item.iscare = 0;
                } else {
                    item.iscare = 1;
                }
                mAdapter.replace(item);
            }

            // Failure paths show the message as a toast and leave the item as it was.
            @Override public void onFail(String message) {
                AppUtil.showToast(context, message);
            }

            @Override public void onThrowable(String message) {
                AppUtil.showToast(context, message);
            }
        });
    }

    /**
     * dp to pixels at the current density, rounded; 10dp at density 3 gives 30.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
