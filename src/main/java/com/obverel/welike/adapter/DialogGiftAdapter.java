/*
 * Shows Gift entries in a RecyclerView, each with an icon that Glide loads from thumb_img, the
 * name and the price. updateData replaces the whole gift list, and until it is called the adapter
 * reports no items. Tapping a row pushes that Gift through the RxJava Emitter set with setEmitter,
 * so the subscriber to that stream receives the chosen gift.
 */
package com.obverel.welike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.sys.Gift;

import io.reactivex.rxjava3.core.Emitter;

import java.util.List;

public class DialogGiftAdapter extends RecyclerView.Adapter<DialogGiftAdapter.GiftViewHolder> {


    private List<Gift> mList;
    private int balanceNum=0;

    /**
     * Keeps the given list reference rather than a copy. Passing null makes getItemCount return 0.
     */
    public void updateData(List<Gift> mList) {
        this.mList=mList;
        notifyDataSetChanged();
    }
    public void goldBalanceNum(int balanceNum){
        this.balanceNum = balanceNum;
    }
    private Emitter<Gift> emitter;

    public void setEmitter(Emitter<Gift> emitter) {
        this.emitter = emitter;
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gift, parent, false);

        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
        Gift gift=mList.get(position);
        Glide.with(holder.itemView.getContext()).load(gift.thumb_img).into(holder.giftIcon);
        holder.giftName.setText(gift.name);
        holder.giftPrice.setText(gift.price + "");
        // The listener is replaced on each bind and keeps the gift bound now. If no emitter has
        // been set, the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emitter!=null){
                    emitter.onNext(gift);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before updateData is
        // first called.
        return mList == null ? 0 : mList.size();
    }

    static class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView giftIcon;
        TextView giftName;
        TextView giftPrice;

        public GiftViewHolder(@NonNull View itemView) {
            super(itemView);
            giftIcon= itemView.findViewById(R.id.iv_gift_icon);
            giftName=itemView.findViewById(R.id.tv_gift_name);
            giftPrice=itemView.findViewById(R.id.tv_price);
        }
    }
}
