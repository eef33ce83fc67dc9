/*
 * Shows the user's gold coin history with the current coin balance. onCreate sets up a vertical
 * RecyclerView with a CoinBillAdapter and requests the first page of records from WebClient. Each
 * successful page is passed to the adapter, and the record-count label is set from the server's
 * total. When scrolling nears the end, the endless listener supplies the next page number, which
 * goes through the same initPageData path. The balance label comes from the cached UserSync rather
 * than from a request, so it is filled only when that cache holds a value.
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
import com.obverel.welike.adapter.CoinBillAdapter;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.biz.Goldcoin;
import com.obverel.welike.model.cache.UserSyncCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyCoinActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CoinBillAdapter mAdapter;

    /**
     * Holds only the rows of the most recent page, because each success reassigns it before
     * handing it to the adapter.
     */
    private List<Goldcoin> mList = new ArrayList<Goldcoin>();
    /**
     * Record count reported by the server, not the number of rows loaded. For example, after one
     * page of 20 rows with a server total of 57, it is 57.
     */
    private int totalItem = 0;
    private int pageSize = 20;
    /**
     * Page number, starting at 1. The listener overwrites it before each further request.
     */
    private int currentPage = 1;

    UserSync sync;

    private TextView tvTotal;
    private TextView tvRecordNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mywallet_goldlist));

        recyclerView = findViewById(R.id.recyclerView);
        tvTotal = findViewById(R.id.tvTotal);
        tvRecordNum = findViewById(R.id.tvNum);

        mAdapter = new CoinBillAdapter(this, new ArrayList<>());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                currentPage = page;
                // Passes the field values as arguments. initPageData's parameters shadow the
                // fields of the same name.
                initPageData(pageSize, currentPage);
            }

        });


        initPageData(pageSize, currentPage);

        // Read from the shared cache, which MyWalletActivity fills after each successful sync. If
        // the cache holds nothing, the total label keeps its layout text.
        sync = UserSyncCache.getInstance().getUserSync();
        if (sync != null) {
            // goldnum is concatenated to an empty string, so the format always receives a String.
            String strTotal = String.format(getString(R.string.mygoldcoin_total), "" + sync.goldnum);
            tvTotal.setText(strTotal);
        }

    }

    private void initPageData(int pageSize, int currentPage) {
        WebClient.getInstance().pageGoldcoin(pageSize, currentPage).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Goldcoin>>() {
                    @Override
                    public void accept(PageRes<Goldcoin> glodcoinPageRes) throws Exception {
                        if (glodcoinPageRes.getStatus()) {
                            mList = glodcoinPageRes.getRows();
                            totalItem = glodcoinPageRes.getTotal();
                            String strRows = String.format(getString(R.string.mygoldcoin_rows), totalItem);
                            tvRecordNum.setText(strRows);

                            // Unlike the account list, the adapter is not cleared before addItems.
                            mAdapter.addItems(mList);
                        } else {
                            // On a false status the message is only printed, and the count label
                            // and list keep their previous contents.
                            System.out.println("Page Glodcoin:" + glodcoinPageRes.getMessage().toString());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Glodcoin throwable:" + throwable.toString());
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
