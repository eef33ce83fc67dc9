/*
 * Shows a top list of invitation awards in a vertical RecyclerView. onViewCreated builds the list
 * and loads it with invitedAward_TopList(top) on an io thread, with results handled on the main
 * thread. Each successful response clears the adapter and adds the returned rows. Every request's
 * subscription is kept in one CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.obverel.welike.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.adapter.ChartsAdapter;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.biz.InvitedAward;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InviteChartFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private ChartsAdapter mAdapter;

    /**
     * Holds the rows from the latest successful response.
     */
    private List<InvitedAward> mAwardList;

    /**
     * Every request from initData is added here. onDestroyView clears it, so a response that
     * arrives after the view is gone is dropped instead of reaching the adapter.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * How many entries are requested. Every call, including each load-more, asks for the same 10.
     */
    private int top=10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is taken once the view exists and is used for the adapter, layout manager
        // and divider.
        context = this.getContext();
        recyclerView= view.findViewById(R.id.recyclerView);

        mAdapter=new ChartsAdapter(context,new ArrayList<InvitedAward>());
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // initData takes no page number, so every load-more repeats the same top-10 request and
        // shows what it returns in place of the earlier rows.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // 在滑动到底部的时候回调
                // 所以可以在这里进行加载更多的工作
                initData();
            }
        });

        initData();
    }
    private void initData(){
        // Fetches the top list and, on success, swaps the adapter's contents for the returned
        // rows.
        disposables.add(AuthClient.getInstance().invitedAward_TopList(top)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<InvitedAward>>() {
                    @Override
                    public void accept(PageRes<InvitedAward> res) throws Exception {
                        // A false status is only logged, and the rows already shown stay in place.
                        if (res.getStatus()) {
                            // The latest response replaces the rows shown before.
                            mAwardList=res.getRows();
                            System.out.println("Page InvitedAward:" + (new Gson().toJson(mAwardList)));
                            mAdapter.clear();
                            mAdapter.addItems(mAwardList);
                        }else{
                            System.out.println("Page Award Error:" + (res.getMessage().toString()));
                        }

                    }} , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Network and parsing errors are only printed, and the user sees no
                        // message.
                        System.out.println("Page Award  throwable:"+throwable.toString());
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending requests but leaves the container usable, so a recreated view
        // can add new ones.
        disposables.clear();
        super.onDestroyView();
    }
}
