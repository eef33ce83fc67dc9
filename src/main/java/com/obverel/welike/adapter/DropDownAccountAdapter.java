/*
 * Supplies rows for a drop-down of Account entries, showing the name and type from
 * item_account_dropdown. Every getView call inflates a new row and does not use the view passed
 * in. The caller's list is kept by reference; addItems and clear change it and then notify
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
import com.obverel.welike.model.profile.Account;

import java.util.List;

/// <summary>
/// 下拉框使用的虚拟账号适配器类
/// </summary>
public class DropDownAccountAdapter extends BaseAdapter {
    private Context mContext;   //上下文
    private List<Account> mList;   //适配器使用的集合

    //构造函数
    public DropDownAccountAdapter(Context context, List<Account> list) {
        mContext = context;
        mList = list;
    }

    public void addItems(List<Account> items){
        mList.addAll(items);
        notifyDataSetChanged();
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
    public long getItemId(int i) {
        // The position also serves as the id.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    //重写该函数可以完成对自定义条目的改造
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With a null parent, the layout's root layout_ attributes are not applied to the inflated
        // row.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_dropdown,null);

        if(convertView != null){ //修改布局中控件的值
            TextView vName = convertView.findViewById(R.id.tvName);
            TextView vType =  convertView.findViewById(R.id.tvType);

            vName.setText(mList.get(i).acct_name);
            vType.setText(mList.get(i).acct_type);
        }
        return convertView;
    }

}
