/*
 * Callback for long presses on a RecyclerView row, receiving its holder, position and view.
 */
package com.obverel.welike.adapter.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemLongClickListener {

    void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position, View view);
}
