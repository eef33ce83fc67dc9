/*
 * Feeds an AdapterView with Country rows that show a city code and a name, using convertView reuse
 * and a ViewHolder stored in the view's tag. Tapping a row passes its Country to the
 * QueryInterface set by setQueryInterface. The list belongs to the caller and is never changed
 * here.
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

/**
 * 国家或地区列表适配器类
 */
public class CountryAdapter extends BaseAdapter {
    public final static String TAG = "com.qing.com.Countrydapter" ;

    private Context mContext;
    private List<Country> mList;
    private LayoutInflater inflater;
    public CountryAdapter(Context context, List<Country> list) {
        mContext = context;
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final Country item = mList.get(i);
        // A row is inflated and its two TextViews are looked up only when there is no view to
        // recycle. The holder is stored in the view's tag, so a recycled view skips the
        // findViewById calls.
        if(view == null){
            view = inflater.inflate(R.layout.item_country_row, viewGroup, false);
            holder = new ViewHolder();
            holder.vCityCode = (TextView) view.findViewById(R.id.tvCityCode);
            holder.vName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(holder);
        } else{
            holder = (ViewHolder) view.getTag();
        }

        // Both texts are set on every call, recycled or not, so a reused row never keeps the
        // previous country's code and name.
        holder.vCityCode.setText(item.getCityCode());
        holder.vName.setText(item.getName());

        //触发事件的定义
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doQuery(item);
                }
            }
        });
        return view;
    }

    //接口定义
    private CountryAdapter.QueryInterface doInterface;
    public interface QueryInterface {
        public void doQuery(Country item);
    }

    //设置接口实体
    public void setQueryInterface(CountryAdapter.QueryInterface doInterface) {
        this.doInterface = doInterface;
    }

    //以下为列表项各实体控件的辅助类
    static class ViewHolder {
        public TextView vCityCode;
        public TextView vName;
    }

}
