/*
 * Shows a list of Account records in a RecyclerView, one item_account row each, with the type,
 * name, number and an activated label. The adapter keeps the caller's list by reference, so
 * addItems and clear change that same list and then redraw every row. Tapping the activated label
 * passes that row's Account to the listener set through setQueryInterface. If no listener is set,
 * the tap does nothing.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.profile.Account;

import java.util.List;

/**
 * 虚拟账户列表适配器
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used while binding to look up the status strings and the check drawable.
     */
    private Context context;
    private List<Account> mItems;   //适配器使用的集合

    public AccountAdapter(Context context, List<Account> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_account, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // mItem is final so the click listener below keeps the Account of this bind. A recycled
        // holder gets a new listener on its next bind, so a tap reports the Account now shown in
        // that row.
        final Account mItem = mItems.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;   //将参数viewHolder 转型成自定义的MyViewHolder
        holder.tvType.setText(mItem.acct_type);
        holder.tvName.setText(mItem.acct_name);
        holder.tvNo.setText(mItem.acct_no);

        // Both branches set the text and the left drawable because holders are reused. Without the
        // null drawables in the else branch, an inactive row could keep the check mark from an
        // activated row that the same holder showed earlier.
        if(mItem.activated){
            holder.tvActivated.setText(context.getString(R.string.account_activated));

            Drawable nav_down = context.getResources().getDrawable(R.mipmap.check);
            holder.tvActivated.setCompoundDrawablesWithIntrinsicBounds(nav_down, null, null, null);  //值的顺序：左上右下
        }else{
            holder.tvActivated.setText(context.getString(R.string.account_inactive));
            holder.tvActivated.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.tvActivated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, not at bind time, so a listener set after the
                // rows appear still takes effect.
                if(doInterface != null){
                    doInterface.doActive(mItem);
                }
            }
        });
    }

    /**
     * 返回适配器将要显示的数据数量   [RecyclerView特有函数]
     * @return
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Appends to the end of the list. All rows are redrawn even when items is empty.
     */
    public void addItems(List<Account> items){
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    public Account getItem(int pos){
        return mItems.get(pos);
    }

    //viewHolder 的预定义
    public static class MyViewHolder extends RecyclerView.ViewHolder  {
        View container;

        TextView tvType;
        TextView tvName;  //名称
        TextView tvNo;      //账号
        TextView tvActivated;   //状态
        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;

            tvType = (TextView)container.findViewById(R.id.tvType);
            tvName = (TextView)container.findViewById(R.id.tvName);
            tvNo = (TextView) itemView.findViewById(R.id.tvNo);
            tvActivated = (TextView) itemView.findViewById(R.id.tvActivated);
        }
    }

    //接口定义
    private QueryInterface doInterface;
    public interface QueryInterface {
        public void doActive(Account account);
        public void doQuery(Account account);
    }

    //设置接口实体
    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface = doInterface;
    }

}
