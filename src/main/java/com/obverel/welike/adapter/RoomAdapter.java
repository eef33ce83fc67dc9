/*
 * Binds rooms into RecyclerView rows that show both icons and names, a status label, a start time,
 * an access note and an optional ticket price. During binding, the numeric status and the boolean
 * access flags on each Room are turned into localized strings. Three views in each row report
 * clicks through QueryInterface: the enter text, the menu icon and the room name. The list passed
 * to the constructor is held and changed in place by addItem, addItems, replace and clear, and
 * each of these redraws the whole list.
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
import com.obverel.welike.model.clubs.Room;

import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Room> mItems;
    private QueryInterface doInterface;
    private int mMaxIItemWidth;
    private int mMinItemWidth;


    public RoomAdapter(Context context, List<Room> list) {
        this.mContext = context;
        this.mItems = list;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Both widths come from the default display width in pixels. For a 1080 px screen the
        // maximum is 1080 and the minimum is (int) 10.8 = 10.
        mMaxIItemWidth = (int) (dm.widthPixels * 1.0f);
        mMinItemWidth = (int) (dm.widthPixels * 0.01f);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        RoomAdapter.MyViewHolder holder = new RoomAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Room item = mItems.get(position);
        String status = "";
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Clearing the view when no URL is set stops a recycled row from showing the previous
        // room's icon. The owner icon below follows the same rule.
        if (item.room_icon != null && !item.room_icon.isEmpty())
            Glide.with(mContext).load(item.room_icon).into(myHolder.ivRoom_icon);
        else
            Glide.with(mContext).clear(myHolder.ivRoom_icon);
        if (item.owner_icon != null && !item.owner_icon.isEmpty())
            Glide.with(mContext).load(item.owner_icon).into(myHolder.ivOwner_icon);
        else
            Glide.with(mContext).clear(myHolder.ivOwner_icon);
        myHolder.tvRoom_name.setText(item.room_name);
        myHolder.tvOwner_name.setText(item.owner_name);
        // Codes 0 to 3 map to idle, started, paused and stopped. Any other code leaves the label
        // empty.
        if (item.room_status == 0)
            status = mContext.getString(R.string.rooms_status_idle);
        else if (item.room_status == 1)
            status = mContext.getString(R.string.rooms_status_started);
        else if (item.room_status == 2)
            status = mContext.getString(R.string.rooms_status_paused);
        else if (item.room_status == 3)
            status = mContext.getString(R.string.rooms_status_stopped);
        myHolder.tvStatus.setText(status);
        // Any exception from getBegin_time is only printed, and the time text then keeps whatever
        // it showed before.
        try {
            myHolder.tvBegin_time.setText(item.getBegin_time());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // status is reused here for the access note. The flags are checked in the order all, fans,
        // subscriber, buyer, and only the first true one is shown, with a trailing space. With
        // none set, the note is empty.
        status = "";
        if (item.open_all)
            status = mContext.getString(R.string.rooms_open_all) + " ";
        else if (item.open_fans)
            status = mContext.getString(R.string.rooms_open_fans) + " ";
        else if (item.open_subscriber)
            status = mContext.getString(R.string.rooms_open_subscriber) + " ";
        else if (item.open_buyer)
            status = mContext.getString(R.string.rooms_open_buyer) + " ";
        myHolder.tvNote.setText(status);
        // The ticket line depends on open_buyer alone. A room open to all and also to buyers
        // therefore shows the "all" note and still shows the ticket.
        if (item.open_buyer) {
            status = mContext.getString(R.string.rooms_ticket);
            // rooms_ticket is a format pattern that receives ticket_price.
            status = String.format(status, item.ticket_price);
            myHolder.tvTicket.setText(status);
            myHolder.tvTicket.setVisibility(View.VISIBLE);
        } else {
            myHolder.tvTicket.setVisibility(View.GONE);
        }

        myHolder.tvClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setQueryInterface may be called after
                // rows are bound. The two listeners below do the same.
                if (doInterface != null) {
                    doInterface.doEnter(item);
                }
            }
        });

        myHolder.ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doContextMenu(item);
                }
            }
        });

        // A tap on the room name itself, not on a separate button, triggers doInvite.
        myHolder.tvRoom_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doInterface != null) {
                    doInterface.doInvite(item);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list given to the constructor must not be null.
        return mItems.size();
    }

    /**
     * Appends one room and redraws every row, not just the new position.
     */
    public void addItem(Room item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<Room> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void replace(Room item) {
        for (int i = 0; i < mItems.size(); i++) {
            // Every entry with the same room_id is replaced, with no early exit, and the whole
            // list is redrawn after each match.
            if (item.room_id == mItems.get(i).room_id) {
                mItems.set(i, item);
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public Room getItem(int i) {
        return mItems.get(i);
    }

    public void setQueryInterface(QueryInterface anInterface) {
        doInterface = anInterface;
    }

    public interface QueryInterface {
        void doInvite(Room room);

        void doContextMenu(Room room);

        void doEnter(Room room);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView ivOwner_icon;
        ImageView ivRoom_icon;
        TextView tvOwner_name;
        TextView tvRoom_name;
        ImageView ivMenu;
        TextView tvClick;
        TextView tvStatus;
        TextView tvBegin_time;
        TextView tvTicket;
        TextView tvNote;

        public MyViewHolder(View view) {
            super(view);
            container = view;
            ivOwner_icon = (ImageView) view.findViewById(R.id.ivOwner_icon);
            ivRoom_icon = (ImageView) view.findViewById(R.id.ivRoom_icon);
            tvOwner_name = (TextView) view.findViewById(R.id.tvOwner_name);
            tvRoom_name = (TextView) view.findViewById(R.id.tvRoom_name);
            ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
            tvClick = (TextView) view.findViewById(R.id.tvClick);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvBegin_time = (TextView) view.findViewById(R.id.tvBegin_time);
            tvTicket = (TextView) view.findViewById(R.id.tvTicket);
            tvNote = (TextView) view.findViewById(R.id.tvNote);
        }
    }
}
