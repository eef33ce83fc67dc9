/*
 * Supplies drop-down rows for Order entries, each showing the id, the total and the buyer name
 * when there is one. A new item_order_dropdown row is inflated on every getView call. The caller's
 * list is kept by reference and changed in place by addItems and clear, which then notify
 * observers.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.model.biz.Order;

import java.util.List;

public class DropDownOrderAdapter extends BaseAdapter {
    private Context mContext;   //上下文
    private List<Order> mList;   //适配器使用的集合

    //构造函数
    public DropDownOrderAdapter(Context context, List<Order> list) {
        mContext = context;
        mList = list;
    }

    public void addItems(List<Order> items){
        mList.addAll(items);
        notifyDataSetChanged();     //更新项目的显示
    }

    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) { return mList.get(i); }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //重写该函数可以完成对自定义条目的改造
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_dropdown,null);

        if(convertView != null){ //修改布局中控件的值
            TextView tvName = convertView.findViewById(R.id.tvName);
            TextView tvID = convertView.findViewById(R.id.tvID);
            TextView tvTotal = convertView.findViewById(R.id.tvTotal);

            Order order = mList.get(i);
            // A null entry in the list leaves the row with the layout's own texts instead of
            // failing.
            if(order != null){
                tvID.setText(order.id);
                // Concatenation turns the total into a String so that setText shows it as text.
                tvTotal.setText(order.total+"");
                // A missing buyer name leaves tvName as the layout defines it. Because every row
                // is newly inflated, the name of an earlier order cannot appear there.
                if(order.buyer_name != null) {
                    tvName.setText(order.buyer_name);
                }
            }
        }
        return convertView;
    }

}
