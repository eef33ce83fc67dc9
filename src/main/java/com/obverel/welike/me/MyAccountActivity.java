/*
 * Lists the user's accounts and lets each row toggle its activated flag. onCreate wires a vertical
 * RecyclerView to an AccountAdapter and registers this activity as the adapter's callback, so row
 * actions arrive in doQuery and doActive. initData fetches the account list from AuthClient off
 * the main thread and replaces the adapter contents. doActive sends the flipped flag and, on
 * success, reloads the list through initData, so the row shows the server's state.
 */
package com.obverel.welike.me;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.AccountAdapter;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.profile.Account;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends AppCompatActivity  implements AccountAdapter.QueryInterface{

    private RecyclerView recyclerView;
    private AccountAdapter mAdapter;

    /**
     * Rows from the last successful load, which the adapter receives right after it is cleared.
     */
    private List<Account> mList;
    private int totalItem = 0;
    private int pageSize = 20;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.account_action_view));

        recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new AccountAdapter(this, new ArrayList<>());
        // This registration gives the adapter a target for its row actions. Without it, doQuery
        // and doActive are never reached.
        mAdapter.setQueryInterface(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // The endless listener calls onLoadMore with the next page number when the list nears its
        // end. Here that stores the page and runs initData again, which clears the adapter and
        // refills it.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                currentPage = page;
                initData();
            }

        });

        // First load. Later loads come from scrolling and from a successful doActive.
        initData();
    }

    private void initData() {
        // On success the rows replace those in the adapter. A false status or an error is
        // only logged, so the list on screen stays as it was.
        AuthClient.getInstance().getMyAccountList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Account>>() {
                    @Override
                    public void accept(PageRes<Account> basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            mList = basicRes.getRows();
                            mAdapter.clear();
                            mAdapter.addItems(mList);
                        } else {
                            System.out.println("Page Account Error:" + basicRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Account throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public void doQuery(Account account) {

    }

    @Override
    public void doActive(Account account) {
        // The request carries the inverse of the row's current flag, so an account with activated
        // true is sent false. The local Account object is not changed here, and the new value
        // appears only after initData reloads.
        boolean activated = !account.activated;
        AuthClient.getInstance().accountSetActivated(account.id, activated).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes basicRes) throws Exception {
                        if (basicRes.getStatus()) {
                            // A toast and then a full reload, so the toggled row shows the
                            // server's value.
                            AppUtil.showToast(MyAccountActivity.this,R.string.successfully);
                            initData();
                        } else {
                            // On a false status nothing is reloaded, so the row keeps its old
                            // state.
                            System.out.println("doActive Error:" + basicRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("doActive throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar Up arrow closes the screen. Returning true for every item marks all
        // menu selections as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

}
