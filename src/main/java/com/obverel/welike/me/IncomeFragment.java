package com.obverel.welike.me;

import android.content.Context;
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
import com.obverel.welike.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the orders the current user sells, page by page, and handles seller actions from the rows.
 */
public class IncomeFragment extends Fragment implements OrderAdapter.QueryInterface{
    private Context context;
    private RecyclerView recyclerView;
    private TextView tvTotal;
    private OrderAdapter mAdapter;
    UserAuth auth;
    private List<Order> mList=new ArrayList<>();
    private int totalItem=0;
    private int pageSize=20;
    private int currentPage=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_income, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView =view.findViewById(R.id.recyclerView);
        tvTotal =view.findViewById(R.id.tvTotal);

        context=getContext();

        auth= UserAuthCache.getInstance().getUserAuth();
        // The adapter gets the current user's id, so UserAuthCache must already hold it.
        mAdapter=new OrderAdapter(context,new ArrayList<Order>(),auth.getId());
        mAdapter.setQueryInterface(this); //设置接口
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // Each page the listener reports is fetched with the fixed pageSize of 20 and appended.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                currentPage=page;
                initPageData(pageSize,currentPage);
            }
        });

        currentPage=1;
        initPageData(pageSize,currentPage);
    }

    private void initPageData(int pageSize,int page){
        OrderData.pageOrder_sells(pageSize, page, new OrderData.PageCallBack() {
            @Override
            public void onSuccess(String message, List<Order> list, int total) {
                if(!isAdded()){
                    return;
                }
                // mList only ever holds the latest page; the adapter holds all rows loaded so far.
                mList=list;
                totalItem=total;
                mAdapter.addItems(mList);
                // The label shows the server's total count and is rewritten on every page.
                String text = String.format(getString(R.string.myorders_total) , totalItem);
                tvTotal.setText(text);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(context, error);
            }

            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(context, errorMsg);
            }
        });
    }

    @Override
    public void doConfirm(Order mItem) {
        OrderData.orderConfirm(mItem.id, new OrderData.BasicCallBack() {
            @Override
            public void onSuccess(String message) {
                // After the server accepts, the row is updated in place instead of reloading the
                // list. Confirm sets status 2.
                mItem.status=2;
                mAdapter.replace(mItem);
                AppUtil.showToast(context, message);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(context, error);
            }

            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Receipt, appeal and cancel taps do nothing on this screen.
     */
    @Override
    public void doReceipt(Order mItem) {

    }

    @Override
    public void doRefuse(Order mItem) {
        OrderData.orderRefuse(mItem.id, new OrderData.BasicCallBack() {
            @Override
            public void onSuccess(String message) {
                // Refuse marks the row with status -2.
                mItem.status=-2;
                mAdapter.replace(mItem);
                AppUtil.showToast(context, message);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(context, error);
            }

            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(context, errorMsg);
            }
        });
    }

    @Override
    public void doAppeal(Order mItem) {
    }

    @Override
    public void doCancel(Order mItem) {

    }

    @Override
    public void doDeliver(Order mItem) {
        OrderData.orderDeliver(mItem.id, new OrderData.BasicCallBack() {
            @Override
            public void onSuccess(String message) {
                // Deliver marks the row with status 3.
                mItem.status=3;
                mAdapter.replace(mItem);
                AppUtil.showToast(context, message);
            }

            @Override
            public void onFail(String error) {
                AppUtil.showToast(context, error);
            }

            @Override
            public void onThrowable(String errorMsg) {
                AppUtil.showToast(context, errorMsg);
            }
        });
    }


}
