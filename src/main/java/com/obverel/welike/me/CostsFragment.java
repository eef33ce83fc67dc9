/*
 * Loads the signed-in user's orders from OrderData.pageOrder_buys one page at a time into an
 * OrderAdapter list and shows the server's order total above it. The first page is requested when
 * the view is made, and each later page is requested when EndlessRecyclerViewScrollListener asks
 * for it, always with the same page size. As the adapter's QueryInterface, the fragment handles
 * row actions. Cancel and receipt call the server first, and only on success change the order's
 * status and redraw its row. Appeal opens AppealActivity, and a returned result with code 5121
 * updates the matching row.
 */
package com.obverel.welike.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.OrderAdapter;
import com.obverel.welike.api.OrderData;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.biz.Order;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.users.AppealActivity;
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class CostsFragment extends Fragment implements OrderAdapter.QueryInterface{

    private RecyclerView recyclerView;
    private OrderAdapter mAdapter;
    private List<Order> mList = new ArrayList<>();
    private Context context;
    /**
     * Total reported by the server with the latest page, shown in tvTotal; it is not the number of
     * rows loaded so far.
     */
    private int totalItem = 0;
    /**
     * Fixed at 20 and passed with every request, both for the first page and for the pages the
     * scroll listener asks for.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    private TextView tvTotal;
    UserAuth auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_costs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        tvTotal = view.findViewById(R.id.tvTotal);
        context = getContext();

        // auth.getId() is called on the cached value right away, so a signed-in user is expected
        // to be cached before this view is made.
        auth = UserAuthCache.getInstance().getUserAuth();
        // The adapter starts empty; initPageData appends each page to it as it arrives.
        mAdapter = new OrderAdapter(context, new ArrayList<Order>(), auth.getId());
        // Registers this fragment as the receiver of row actions, which then arrive in doCancel,
        // doReceipt, doAppeal and the other QueryInterface methods.
        mAdapter.setQueryInterface(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // 增加分页加载监听器 上下滚动时触发
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number comes from the listener and is stored in currentPage before it
                // is requested.
                currentPage = page;
                initPageData(pageSize, currentPage);
            }
        });
        // Only the first page is requested here, also when the view is made again after more pages
        // were loaded; every later page comes from the scroll listener.
        currentPage = 1;
        this.initPageData(pageSize, currentPage);
    }

    /**
     * Requests one page and, on success, appends its rows to the adapter and refreshes the total
     * label; failures only show the server's message as a toast.
     */
    private void initPageData(int pageSize, int currentPage) {
        OrderData.pageOrder_buys(pageSize, currentPage, new OrderData.PageCallBack() {
            @Override
            public void onSuccess(String msg, List<Order> result, int serverTotalItem) {
                // A page that answers after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // mList is replaced by this page alone while addItems appends, so the adapter
                // holds every loaded page and mList only the latest.
                mList = result;
                totalItem = serverTotalItem;
                mAdapter.addItems(mList);
                // The server's total, not the count of rows loaded, is formatted into the
                // myorders_total string.
                String totalItemStr = String.format(CostsFragment.this.getString(R.string.myorders_total), totalItem);
                tvTotal.setText(totalItemStr);
            }

            @Override
            public void onFail(String msg) {
                // Nothing is appended on failure, so the adapter keeps the rows it already had.
                AppUtil.showToast(context, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(context, msg);
            }
        });
    }

    @Override
    public void doCancel(Order mItem) {
        // The row is changed only after the server accepts the cancel, so a failed call leaves the
        // list as it was.
        OrderData.orderCancel(mItem.id, new OrderData.BasicCallBack() {
            @Override
            public void onSuccess(String message) {
                // The status is written on the same Order object the row shows, and replace
                // redraws that row without reloading any page.
                mItem.status = -1;
                mAdapter.replace(mItem);
                AppUtil.showToast(context, message);
            }

            @Override
            public void onFail(String message) {
                AppUtil.showToast(context, message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(context, message);
            }
        });
    }

    @Override
    public void doConfirm(Order order) {

    }

    @Override
    public void doReceipt(Order mItem) {
        OrderData.orderReceipt(mItem.id, new OrderData.BasicCallBack() {
            @Override
            public void onSuccess(String message) {
                // As with cancel, status 4 is set only after the server confirms the receipt, and
                // then the row is redrawn in place.
                mItem.status = 4;
                mAdapter.replace(mItem);
                AppUtil.showToast(context, message);
            }

            @Override
            public void onFail(String message) {
                AppUtil.showToast(context, message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(context, message);
            }
        });
    }

    @Override
    public void doDeliver(Order order) {

    }

    @Override
    public void doRefuse(Order order) {

    }

    @Override
    public void doAppeal(Order order) {
        // Opens the appeal screen for this order; its outcome comes back through onActivityResult.
        AppealActivity.actionStart(context, order);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5121 is handled: the order comes back under "ORDER_ITEM", is given
        // status 5 and replaces its row in the adapter.
        if(resultCode == 5121) {
            Order serializableExtra = (Order) data.getSerializableExtra("ORDER_ITEM");
            serializableExtra.status = 5;
            mAdapter.replace(serializableExtra);
        }
    }
}
