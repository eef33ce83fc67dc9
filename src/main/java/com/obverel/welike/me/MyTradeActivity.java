/*
 * Shows the user's income records page by page, with the cash total. onCreate builds a vertical
 * RecyclerView with a TradeDetailAdapter and requests page 1 from WebClient. The endless scroll
 * listener asks initPageData for each following page. Each successful page sets the record-count
 * label from the server's total and is passed to the adapter. Every request is added to one
 * CompositeDisposable, which onDestroy clears. Failures are shown to the user as toasts.
 */
package com.obverel.welike.me;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.TradeDetailAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.biz.Trade;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyTradeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TradeDetailAdapter mAdapter;

    private List<Trade> mList = new ArrayList<Trade>();
    private int totalItem = 0;
    private int pageSize = 20;
    private int currentPage = 1;

    UserSync sync;

    /**
     * Collects every page request so onDestroy can cancel any that are still running. It is final,
     * so one container serves the whole life of the activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView tvTotal;
    private TextView tvRecordNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trade);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mywallet_tradelist));

        recyclerView = findViewById(R.id.recyclerView);
        tvTotal = findViewById(R.id.tvTotal);
        tvRecordNum = findViewById(R.id.tvNum);

        mAdapter = new TradeDetailAdapter(this, new ArrayList<>());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                currentPage = page;
                // The listener's page number is stored and then passed on. initPageData's
                // parameters shadow the fields of the same name.
                initPageData(pageSize, currentPage);
            }

        });

        initPageData(pageSize, currentPage);

        // The total comes from the shared cache, not from a request. The label is set only when
        // the cache holds a UserSync.
        sync = UserSyncCache.getInstance().getUserSync();
        if (sync != null) {
            String strTotal = String.format(getString(R.string.myincome_total), sync.cashnum);
            tvTotal.setText(strTotal);
        }

    }

    private void initPageData(int pageSize, int currentPage) {
        disposables.add(WebClient.getInstance().pageTrade(pageSize, currentPage).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Trade>>() {
                    @Override
                    public void accept(PageRes<Trade> listPageRes) throws Exception {
                        if (listPageRes.getStatus()) {
                            mList = listPageRes.getRows();
                            // Server-side record count, not the number of rows received. For
                            // example, page 1 of 20 rows with a total of 45 shows 45.
                            totalItem = listPageRes.getTotal();
                            String strRows = String.format(getString(R.string.myincome_rows), totalItem);
                            tvRecordNum.setText(strRows);

                            // The adapter is not cleared first, so each page is added to what it
                            // already shows.
                            mAdapter.addItems(mList);
                        } else {
                            // Unlike the coin history, a false status is shown to the user as a
                            // toast with the server message.
                            AppUtil.showToast(MyTradeActivity.this, listPageRes.getMessage());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Trade throwable:" + throwable.toString());
                        // The error is printed and also shown to the user as the throwable's text.
                        AppUtil.showToast(MyTradeActivity.this, throwable.toString());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes every request added above, so no callback reaches the views of a
        // destroyed activity. It runs before super.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
