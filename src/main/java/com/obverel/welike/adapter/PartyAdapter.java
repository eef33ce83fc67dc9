/*
 * Shows a list of parties in a RecyclerView, one item_party row each, loading both icons with
 * Glide and building status and price text from resource strings. Taps on the row's click text,
 * menu icon and party name are forwarded with the bound party to a QueryInterface set through
 * setQueryInterface, and are ignored until one is set. The list passed in is kept by reference, so
 * addItem, addItems, replace and clear change the caller's list and redraw every row.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.parties.Party;

import java.util.List;

public class PartyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Party> mItems;
    private QueryInterface doInterface;
    private int mMaxIItemWidth;
    private int mMinItemWidth;

    public PartyAdapter(Context context, List<Party> items) {
        this.mContext = context;
        this.mItems = items;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mMaxIItemWidth=(int)(dm.widthPixels * 1.0F);
        mMinItemWidth=(int)(dm.widthPixels * 0.01F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_party, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Party mItem = mItems.get(position);
        MyViewHolder myVH = (MyViewHolder) holder;

        // A null or empty URL clears the ImageView through Glide, so a recycled row cancels any
        // pending load and drops the previous party's icon instead of showing it.
        if (mItem.party_icon != null && !mItem.party_icon.isEmpty()) {
            Glide.with(this.mContext).load(mItem.party_icon)
                    .into(myVH.ivParty_icon);
        } else {
            Glide.with(this.mContext).clear(myVH.ivParty_icon);
            myVH.ivParty_icon.setImageDrawable(null);
        }
        if (mItem.owner_icon != null && !mItem.owner_icon.isEmpty()) {
            Glide.with(this.mContext).load(mItem.owner_icon)
                    .into(myVH.ivOwner_icon);
        } else {
            Glide.with(this.mContext).clear(myVH.ivOwner_icon);
        }

        myVH.tvParty_name.setText(mItem.party_name);
        myVH.tvOwner_name.setText(mItem.owner_name);
        // Starts empty, so a party_status outside 0 to 3 shows a blank status. Example: status 1
        // with live_num 12 fills party_status_started's placeholder with 12; status 0 uses
        // party_status_idle with no number.
        String status="";
        if (mItem.party_status == 0) {
            status = this.mContext.getString(R.string.party_status_idle);
        } else {
            if (mItem.party_status == 1) {
                status = String.format(this.mContext.getString(R.string.party_status_started), mItem.live_num);
            } else if (mItem.party_status == 2) {
                status = String.format(this.mContext.getString(R.string.party_status_paused), mItem.live_num);
            } else if (mItem.party_status == 3) {
                status = String.format(this.mContext.getString(R.string.party_status_stopped), mItem.live_num);
            }
        }
        myVH.tvStatus.setText(status);
        myVH.tvBegin_time.setText(mItem.begin_time);

        String price;
        // charge_type must be non-null because equals is called on it. Only "scene" and "min" show
        // a price; any other value hides tvPrice, so a recycled row does not keep an earlier
        // price.
        if (mItem.charge_type.equals("scene")) {
            price = String.format(this.mContext.getString(R.string.party_scene_price), mItem.charge_price);
            myVH.tvPrice.setText(price);
            myVH.tvPrice.setVisibility(View.VISIBLE);
        } else if (mItem.charge_type.equals("min")) {
            price = String.format(this.mContext.getString(R.string.party_min_price), mItem.charge_price);
            myVH.tvPrice.setText(price);
            myVH.tvPrice.setVisibility(View.VISIBLE);
        } else {
            myVH.tvPrice.setVisibility(View.GONE);
        }


        // Three separate views each carry their own callback; mItem is captured on each bind, so a
        // recycled row reports the party it now shows.
        myVH.tvClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doEnter(mItem);
                }
            }
        });

        myVH.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doContextMenu(mItem);
                }
            }
        });
        myVH.tvParty_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doInterface != null) {
                    doInterface.doInvite(mItem);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends one party at the end and redraws every row rather than only the new position.
     */
    public void addItem(Party party) {
        mItems.add(party);
        notifyDataSetChanged();
    }

    public void addItems(List<Party> postItems) {
        mItems.addAll(postItems);
        notifyDataSetChanged();
    }

    /**
     * Replaces every entry whose party_id equals the given one and refreshes the whole list once
     * per match; with no match the list is unchanged.
     */
    public void replace(Party party) {
        for (int i = 0; i < mItems.size(); i++) {
            if (party.party_id == mItems.get(i).party_id) {
                mItems.set(i, party);
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public Party getItem(int postion) {
        return mItems.get(postion);
    }

    /**
     * Caches each row's child views once at inflation so binding skips repeated findViewById
     * lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView ivParty_icon;
        ImageView ivOwner_icon;
        TextView tvParty_name;
        TextView tvOwner_name;
        TextView tvStatus;
        TextView tvBegin_time;
        TextView tvPrice;
        ImageView ivMenu;
        TextView tvClick;

        public MyViewHolder(View v) {
            super(v);
            container = v;
            ivOwner_icon = v.findViewById(R.id.ivOwner_icon);

            ivParty_icon = v.findViewById(R.id.ivParty_icon);
            tvParty_name = v.findViewById(R.id.tvParty_name);
            tvOwner_name = v.findViewById(R.id.tvOwner_name);
            ivMenu = v.findViewById(R.id.ivMenu);
            tvClick = v.findViewById(R.id.tvClick);

            tvStatus = v.findViewById(R.id.tvStatus);
            tvBegin_time = v.findViewById(R.id.tvBegin_time);
            tvPrice = v.findViewById(R.id.tvPrice);
        }
    }

    public void setQueryInterface(QueryInterface query) {
        doInterface = query;
    }

    /**
     * Callbacks for the three tappable views, each receiving the party bound to the tapped row:
     * tvParty_name leads to doInvite, ivMenu to doContextMenu and tvClick to doEnter.
     */
    public interface QueryInterface {
        void doInvite(Party data);

        void doContextMenu(Party data);

        void doEnter(Party data);
    }
}
