/*
 * Supplies drop-down rows for Country entries, showing each one's name and city code. Each getView
 * call inflates a new item_zone_dropdown row. addItems and clear change the caller's list in place
 * and then notify observers.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverel.welike.R;
import com.obverel.welike.model.sys.Country;

import java.util.List;

public class DropDownZoneAdapter extends BaseAdapter {
    private Context mContext;   //上下文
    private List<Country> mList;   //适配器使用的集合

    //构造函数
    public DropDownZoneAdapter(Context context, List<Country> list) {
        mContext = context;
        mList = list;
    }

    public void addItems(List<Country> items){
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
        // Ids are positions, so they shift when the list changes.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    //重写该函数可以完成对自定义条目的改造
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zone_dropdown,null);

        if(convertView != null){ //修改布局中控件的值
            TextView vName = (TextView) convertView.findViewById(R.id.tvName);
            TextView vCode =  (TextView) convertView.findViewById(R.id.tvCode);

            // The row reads mList directly at position i, so i must be within 0 to getCount() - 1.
            vName.setText(mList.get(i).getName());
            vCode.setText(mList.get(i).getCityCode());
        }

        return convertView;
    }
}
