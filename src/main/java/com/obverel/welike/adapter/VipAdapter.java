/*
 * Lists products that can be bought, one row per Product, showing its name and price. Tapping
 * either the name or the price passes that row's Product to the listener set with setBuyInterface;
 * until a listener is set, taps do nothing. The adapter keeps the list it was given, so addItems
 * and clear change that list and redraw every row.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.sys.Product;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Product> mItems;
    private BuyInterface doInterface;

    /**
     * Receives the Product bound to the row that was tapped.
     */
    public interface BuyInterface {
        void doBuy(Product chosen);
    }

    public VipAdapter(Context context, List<Product> list) {
        this.context = context;
        mItems = list;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvName, tvPrice;

        public MyViewHolder(View view) {
            super(view);
            container = view;
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vip_buy, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Product mItem = mItems.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;

        myHolder.tvName.setText(mItem.name);
        // The price reads as the currency text from getCurText, then a space, then money.
        myHolder.tvPrice.setText(mItem.getCurText() + " " + mItem.money);
        // The name and the price get the same handler, so tapping either one starts a purchase for
        // this row. Both listeners are reset on each bind, so a recycled row reports its current
        // item.
        myHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doBuy(mItem);
                }
            }
        });
        myHolder.tvPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doBuy(mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends to the shared list and refreshes every row.
     */
    public void addItems(List<Product> list) {
        mItems.addAll(list);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public Product getItem(int position) {
        return mItems.get(position);
    }

    public void setBuyInterface(BuyInterface anInterface) {
        doInterface = anInterface;
    }
}
