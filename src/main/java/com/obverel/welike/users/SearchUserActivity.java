/*
 * Shows a search box that, on submit, asks the web client for users matching the trimmed keyword
 * and lists them in a vertical list with dividers. Each request's subscription goes into one
 * disposable container. That container is cleared when the screen is destroyed, so a reply
 * arriving afterwards no longer reaches the list. Tapping a row comes back through the adapter's
 * query callback, which opens that user's home screen. The up arrow closes the screen.
 */
package com.obverel.welike.users;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.adapter.ItemSearchUserAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 *   实现用户搜索
 */
public class SearchUserActivity extends AppCompatActivity implements ItemSearchUserAdapter.QueryInterface {

    private RecyclerView mRecyclerView;
    private ItemSearchUserAdapter mAdapter;
    /**
     * Reassigned on each successful search. The adapter was built with its own empty list and
     * changes only through clear and addItems.
     */
    List<UserLine> items = new ArrayList<>();

    private SearchView searchView = null;
    // 关键字
    private String keyword = null;

    /**
     * Collects every search subscription so onDestroy can dispose all of them in one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);

        //显示左上角的按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.searchView);
        //设置searchView始终为展开模式
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_user_title));
        //获取焦点
        searchView.setFocusable(true);
        //直接弹出输入法
        searchView.onActionViewExpanded();
        // Only submitting sends a request; typing alone does nothing because onQueryTextChange
        // ignores the text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query, or one of only spaces, shows the toast.
                if(query != null && query.trim().length() > 0) {
                    // For input "  ann " the request is sent with "ann".
                    queryData(query.trim());
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.search_keyword_length));
                }
                // Returning false lets the SearchView also perform its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells the RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring on updates.
        mRecyclerView.setHasFixedSize(true);

        // The adapter starts empty; rows arrive only after a submitted search.
        mAdapter = new ItemSearchUserAdapter(this, new ArrayList<UserLine>());
        // Row clicks come back to doQuery below.
        mAdapter.setQueryInterface(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 查询数据
     * @param keyword
     */
    protected void queryData(String keyword) {
        // Passes 100 and 1 as the paging arguments and empty strings for the last two. The call
        // runs on the IO scheduler, and the result is handled on the main thread, where the
        // adapter may be changed.
        disposables.add(WebClient.getInstance()
                .pagePerson_Search(100, 1, keyword,"", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserLine>>() {
                    @Override
                    public void accept(PageRes<UserLine> userLinePageRes) throws Exception {
                        // A false status leaves the shown list unchanged and only logs the server
                        // message.
                        if(userLinePageRes.getStatus()) {
                            // The field is replaced by the new rows, which replace the shown ones.
                            items = userLinePageRes.getRows();

                            // Clearing before adding makes each search replace the earlier results
                            // rather than append to them.
                            mAdapter.clear();
                            mAdapter.addItems(items);
                            System.out.println("Page User Search:" + new Gson().toJson(items));

                        } else {
                            System.out.println("Page User Search Error:" + userLinePageRes.getMessage().toString() );
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Request errors are only logged; the list keeps its previous rows.
                        System.out.println("Page Person Search throwable:" + throwable.toString());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposes pending searches so their callbacks no longer run after the activity is gone.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void doQuery(UserLine user) {
        // The numeric id is turned into a string before being passed along with the nickname.
        UserHomeActivity.actionStart(this, String.valueOf(user.id), user.nickname);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 点击左上角返回按钮时的操作
                finish();
                break;
            default:
                break;
        }
        // Returns true for every menu item, so none falls through to the default handling.
        return true;
    }
}
