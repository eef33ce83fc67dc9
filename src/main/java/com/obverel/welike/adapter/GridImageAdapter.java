/*
 * Shows picked media as a grid of thumbnails, followed by one add cell while fewer than selectMax
 * items are picked. getItemCount adds that extra cell, and getItemViewType marks the position just
 * past the list as the add cell. onBindViewHolder then binds either the add icon with the add
 * callback, or a thumbnail with the item-click callback. Both kinds of cell share one layout and
 * one holder type, so every bind resets the image and the click listener.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片/视频的网格，末尾带一个添加格：未选满selectMax个时显示，点击回调onAddPicClick
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * Both view types inflate the same layout. The type only decides how onBindViewHolder fills
     * the cell.
     */
    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_PICTURE = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference: the caller keeps adding to the same list and calls notifyDataSetChanged.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * The default cap is 9. With 9 picked, the add cell disappears, because getItemCount returns 9
     * instead of 10.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * This does not notify the view, so the caller has to trigger the redraw.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public List<LocalMedia> getData() {
        // Returns an empty list instead of null, so callers can iterate without a check.
        return list == null ? new ArrayList<>() : list;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    @Override
    public int getItemCount() {
        // Example: with selectMax 9 and 3 picked, 4 cells show, and the fourth one, at position 3,
        // is the add cell.
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Once the list is full, the count equals list.size(), so no position reaches this value
        // and no add cell is bound.
        return position == list.size() ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_grid_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // A recycled cell may still have a picture loading into it.
            Glide.with(mContext).clear(viewHolder.mImg);
            viewHolder.mImg.setImageResource(R.mipmap.add);
            // The listener is set on every bind because a holder can move between add and picture
            // cells.
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
        } else {
            LocalMedia media = list.get(position);
            // 裁剪、压缩后的文件优先
            String path = media.isCompressed() ? media.getCompressPath()
                    : media.isCut() ? media.getCutPath() : media.getPath();
            Glide.with(mContext).load(path).centerCrop().into(viewHolder.mImg);
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The position is read at click time, not at bind time, so it follows
                        // items that have moved. RecyclerView can give -1 (NO_POSITION) while a
                        // layout is pending.
                        mItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
        }
    }
}
