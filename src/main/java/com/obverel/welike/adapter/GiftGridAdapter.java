package com.obverel.welike.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obverel.welike.model.sys.Gift;

import io.reactivex.rxjava3.core.Emitter;

import java.util.List;

/**
 * The gift grid of the gift popups: the cells of DialogGiftAdapter, with each tap handed to the
 * QueryInterface as the gift to send. The list is kept by reference, so addItems also fills the
 * caller's list.
 */
public class GiftGridAdapter extends DialogGiftAdapter {

    private List<Gift> mList;
    private QueryInterface doInterface;

    public GiftGridAdapter(Context context, List<Gift> list) {
        mList = list;
        updateData(mList);
        setEmitter(new Emitter<Gift>() {
            @Override
            public void onNext(@NonNull Gift gift) {
                // Taps before setQueryInterface are dropped.
                if (doInterface != null) {
                    doInterface.doSend(gift);
                }
            }

            @Override
            public void onError(@NonNull Throwable error) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void addItems(List<Gift> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface = doInterface;
    }

    public interface QueryInterface {
        void doSend(Gift gift);
    }
}
