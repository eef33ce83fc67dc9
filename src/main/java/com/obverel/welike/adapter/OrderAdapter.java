/*
 * Shows a list of orders in a RecyclerView, one inflated item_order row each, filling its text
 * fields and deciding which action buttons appear. The current user's id is parsed once in the
 * constructor. It is then compared with each order's buyer and seller ids to pick the counterparty
 * label and the buttons that user may press. Button taps are forwarded with the bound order to a
 * QueryInterface the host registers through setQueryInterface; until one is set, taps do nothing.
 * The list passed in is kept by reference, so addItems, replace and clear change the caller's list
 * and then redraw every row.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.biz.Order;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Order> mItems;
    /**
     * Parsed from the constructor's string and compared against buyer_id and seller_id in both
     * onBindViewHolder and showButton.
     */
    private long self_id;
    private QueryInterface doInterface;

    /**
     * self_id must be a decimal number string: Long.parseLong throws NumberFormatException
     * otherwise, and the adapter is never built.
     */
    public OrderAdapter(Context context, List<Order> items, final String self_id) {
        this.context = context;
        this.mItems = items;
        this.self_id = Long.parseLong(self_id);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the layout's params resolve against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // mItem is final so the click listeners below capture this exact order; rebinding a
        // recycled holder replaces all six listeners, so a tap reports the order currently shown
        // in that row.
        final Order mItem = mItems.get(position);
        MyViewHolder myVH = (MyViewHolder) holder;

        myVH.tvOrderID.setText(mItem.id);
        // Each format string comes from resources and takes a single argument, e.g. quantity 3
        // fills order_quantity's placeholder with 3.
        myVH.tvCreated.setText(String.format(context.getString(R.string.order_created), mItem.getCreated()));
        myVH.tvDeliverytime.setText(String.format(context.getString(R.string.order_deliverytime), mItem.deliverytime));
        myVH.tvItemName.setText(mItem.item_name);
        myVH.tvPrice.setText(String.format(context.getString(R.string.order_price), mItem.price));
        myVH.tvQuantity.setText(String.format(context.getString(R.string.order_quantity), mItem.quantity));
        myVH.tvTotal.setText(String.format(context.getString(R.string.order_total), mItem.total));
        myVH.tvMemo.setText(mItem.memo);

        // Show the counterparty: the buyer when we are the seller, otherwise the seller
        if (mItem.seller_id == self_id) {
            // Example: with self_id 42, an order with seller_id 42 and buyer_id 7 shows the
            // order_buyer text with 7; if seller_id were 9 it would show order_seller with 9.
            myVH.tvUser_id.setText(String.format(context.getString(R.string.order_buyer), mItem.buyer_id));
        } else {
            myVH.tvUser_id.setText(String.format(context.getString(R.string.order_seller), mItem.seller_id));
        }

        // Each listed status code selects one fixed string resource; the same codes drive
        // showButton at the end of this method, so adding a status means updating both chains.
        if (mItem.status == 1) {
            myVH.tvStatus.setText(context.getString(R.string.order_buying));
        } else if (mItem.status == -1) {
            myVH.tvStatus.setText(context.getString(R.string.order_cancel));
        } else if (mItem.status == 2) {
            myVH.tvStatus.setText(context.getString(R.string.order_confirm));
        } else if (mItem.status == -2) {
            myVH.tvStatus.setText(context.getString(R.string.order_refuse));
        } else if (mItem.status == 3) {
            myVH.tvStatus.setText(context.getString(R.string.order_deliver));
        } else if (mItem.status == 4) {
            myVH.tvStatus.setText(context.getString(R.string.order_receipt));
        } else if (mItem.status == 5) {
            myVH.tvStatus.setText(context.getString(R.string.order_appeal));
        } else if (mItem.status == -5) {
            myVH.tvStatus.setText(context.getString(R.string.order_return));
        } else if (mItem.status == 6) {
            myVH.tvStatus.setText(context.getString(R.string.order_finish));
        }

        myVH.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check lets rows be tapped before setQueryInterface is called without a
                // NullPointerException; the tap is simply dropped.
                if (doInterface != null) {
                    doInterface.doCancel(mItem);
                }
            }
        });
        myVH.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doConfirm(mItem);
                }
            }
        });
        myVH.btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doRefuse(mItem);
                }
            }
        });
        myVH.btnDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doDeliver(mItem);
                }
            }
        });
        myVH.btnReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doReceipt(mItem);
                }
            }
        });
        myVH.btnAppeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doAppeal(mItem);
                }
            }
        });
        // Visibility is set last. For each listed status, all six buttons are set, because a
        // recycled holder still carries the visibility chosen for its previous order.
        showButton(myVH, mItem, mItem.status);
    }

    /**
     * Picks visibility from status and from whether self_id equals buyer_id or seller_id. With
     * status 1 the buyer sees btnCancel and the seller sees btnConfirm and btnRefuse. With status
     * 2 only the seller sees btnDeliver. With status 3 only the buyer sees btnReceipt and
     * btnAppeal. Every other listed status hides all six. Example: self_id 7, buyer_id 7, status 3
     * shows btnReceipt and btnAppeal and hides the rest.
     */
    public void showButton(MyViewHolder holder, Order mItem, int status) {
        // The buyer and seller checks are independent, so if self_id matched both ids, btnCancel,
        // btnConfirm and btnRefuse would all show.
        if (status == 1) {
            if (self_id == mItem.buyer_id) {
                holder.btnCancel.setVisibility(View.VISIBLE);
            } else {
                holder.btnCancel.setVisibility(View.GONE);
            }
            if (self_id == mItem.seller_id) {
                holder.btnConfirm.setVisibility(View.VISIBLE);
                holder.btnRefuse.setVisibility(View.VISIBLE);
            } else {
                holder.btnConfirm.setVisibility(View.GONE);
                holder.btnRefuse.setVisibility(View.GONE);
            }
            holder.btnDeliver.setVisibility(View.GONE);
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        } else if (status == -1) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnDeliver.setVisibility(View.GONE);
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        } else if (status == 2) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            if (self_id == mItem.seller_id) {
                holder.btnDeliver.setVisibility(View.VISIBLE);
            } else {
                holder.btnDeliver.setVisibility(View.GONE);
            }
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        } else if (status == -2) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnDeliver.setVisibility(View.GONE);
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        } else if (status == 3) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnDeliver.setVisibility(View.GONE);
            if (self_id == mItem.buyer_id) {
                holder.btnReceipt.setVisibility(View.VISIBLE);
                holder.btnAppeal.setVisibility(View.VISIBLE);
            } else {
                holder.btnReceipt.setVisibility(View.GONE);
                holder.btnAppeal.setVisibility(View.GONE);
            }
        } else if (status == 4) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnDeliver.setVisibility(View.GONE);
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        } else if (status == 5) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnDeliver.setVisibility(View.GONE);
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        } else if (status == -5 || status == 6) {
            holder.btnCancel.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnDeliver.setVisibility(View.GONE);
            holder.btnReceipt.setVisibility(View.GONE);
            holder.btnAppeal.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends after the existing rows and redraws the whole list; addAll copies the elements in,
     * so later changes to postItems itself do not reach the adapter.
     */
    public void addItems(List<Order> postItems) {
        mItems.addAll(postItems);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new order at every index whose id equals order.id; order.id must be non-null
     * since equals is called on it. A full refresh runs once per match, and nothing happens when
     * no id matches.
     */
    public void replace(Order order) {
        for (int i = 0; i < mItems.size(); i++) {
            if (order.id.equals(mItems.get(i).id)) {
                mItems.set(i, order);
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1, as List.get
     * does.
     */
    public Order getItem(int postion) {
        return mItems.get(postion);
    }

    /**
     * Looks up each child view once per inflated row so binding does not repeat findViewById; an
     * id missing from item_order leaves its field null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView tvOrderID;
        TextView tvUser_id;
        TextView tvCreated;
        TextView tvDeliverytime;
        TextView tvItemName;
        TextView tvPrice;
        TextView tvQuantity;
        TextView tvTotal;
        TextView tvMemo;
        TextView tvStatus;
        Button btnCancel;
        Button btnConfirm;
        Button btnRefuse;
        Button btnDeliver;
        Button btnReceipt;
        Button btnAppeal;

        public MyViewHolder(View v) {
            super(v);

            container = v;
            tvOrderID = v.findViewById(R.id.tvOrderID);
            tvUser_id = v.findViewById(R.id.tvUser_id);
            tvCreated = v.findViewById(R.id.tvCreated);
            tvDeliverytime = v.findViewById(R.id.tvDeliverytime);
            tvItemName = v.findViewById(R.id.tvItemName);
            tvPrice = v.findViewById(R.id.tvPrice);
            tvQuantity = v.findViewById(R.id.tvQuantity);
            tvTotal = v.findViewById(R.id.tvTotal);
            tvMemo = v.findViewById(R.id.tvMemo);
            tvStatus = v.findViewById(R.id.tvStatus);
            btnCancel = v.findViewById(R.id.btnCancel);
            btnReceipt = v.findViewById(R.id.btnReceipt);
            btnAppeal = v.findViewById(R.id.btnAppeal);
            btnConfirm = v.findViewById(R.id.btnConfirm);
            btnRefuse = v.findViewById(R.id.btnRefuse);
            btnDeliver = v.findViewById(R.id.btnDeliver);
        }
    }

    /**
     * Listeners read doInterface at tap time, so the most recently set interface receives every
     * later tap, whether set before or after the list is shown.
     */
    public void setQueryInterface(QueryInterface query) {
        doInterface = query;
    }

    /**
     * Callbacks for the six action buttons, each receiving the order bound to the tapped row; the
     * adapter does not change the order, so a new status only shows after replace or a rebind.
     */
    public interface QueryInterface {
        void doCancel(Order data);

        void doConfirm(Order data);

        void doRefuse(Order data);

        void doDeliver(Order data);

        void doReceipt(Order data);

        void doAppeal(Order data);

    }
}
