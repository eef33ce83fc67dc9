/*
 * Shows a list of products as purchasable rows, each with the product name and a price text built
 * from the product's currency text and amount. The adapter keeps the list object passed to its
 * constructor, so addItems and clear change that same list and then redraw every row. Tapping
 * either the name or the price passes that row's product to the listener registered through
 * setBuyInterface. Until a listener is registered, taps do nothing.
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

public class GoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Product> mItems;
    private Context context;

    public GoldAdapter(Context context, List<Product> mItems) {
        this.context = context;
        this.mItems = mItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_buy, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The item is captured as final so each click listener below reports the product bound at
        // this moment; rebinding a recycled holder replaces both listeners.
        final Product mItem = mItems.get(position);
        MyViewHolder mHolder = (MyViewHolder) holder;
        mHolder.tvName.setText(mItem.name);
        // Currency text and amount are joined by one space, so a currency text "X" and money 6
        // give "X 6".
        mHolder.tvPrice.setText(mItem.getCurText() + " " + mItem.money);
        mHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doBuy(mItem);
                }
            }
        });
        mHolder.tvPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    public void addItems(List<Product> mItemss) {
        mItems.addAll(mItemss);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public Product getItem(int position) {
        return mItems.get(position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView tvName, tvPrice;

        public MyViewHolder(View item) {
            super(item);
            container = item;
            tvName = (TextView) item.findViewById(R.id.tvName);
            tvPrice = (TextView) item.findViewById(R.id.tvPrice);
        }
    }

    /**
     * Callback for purchase taps. It stays null until setBuyInterface is called, and the null
     * check in each listener makes taps a no-op until then.
     */
    public interface BuyInterface {
        void doBuy(Product data);
    }

    private BuyInterface doInterface;

    public void setBuyInterface(BuyInterface intf) {
        doInterface = intf;
    }

}
