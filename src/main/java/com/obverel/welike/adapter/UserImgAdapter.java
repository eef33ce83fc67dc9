/*
 * Backs a photo grid with one cell per UserImg, plus a trailing add cell while the total stays
 * within maxImages. getView picks the cell kind by position: a position inside the list shows that
 * photo with a delete button, and the position just past the end shows the add icon. Deleting a
 * photo calls UserData.delUserImg with the image id, removes the entry from the list the adapter
 * was given, and redraws the grid.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.model.profile.UserImg;

import java.util.List;

public class UserImgAdapter extends BaseAdapter {

    /**
     * Caches a cell's views in the view's tag so a recycled cell can skip findViewById.
     * photoScaleType records the layout's own scale type, so a photo cell can get it back after
     * the cell has served as the add cell.
     */
    public class ViewHolder {
        public final ImageView iv_image;
        public final Button    btdel;
        public final View      root;
        public final ImageView.ScaleType photoScaleType;

        public ViewHolder(View rootView) {
            this.iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
            this.btdel = (Button) rootView.findViewById(R.id.bt_del);
            this.photoScaleType = this.iv_image.getScaleType();

            this.root = rootView;
        }
    }

    private Context            context;
    private List<UserImg> uImgList;
    /**
     * The upper limit on cells, with the add cell counted; it starts at 9.
     */
    private int                maxImages = 9;
    private LayoutInflater     inflater;

    public UserImgAdapter(Context context, List<UserImg> list) {
        this.uImgList = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getMaxImages() {
        return maxImages;
    }
    public void setMaxImages(int m) {maxImages = m;}

    @Override
    public int getCount() {
        // one extra cell for the "add" button until the limit is reached
        int cnt = 1;
        // A null list counts as empty, so the grid shows only the add cell.
        if (uImgList != null)
            cnt += uImgList.size();
        // With maxImages 9: 8 images give 8 + 1 = 9 cells, including the add cell. 9 images give
        // 10, which exceeds the limit, so the count falls back to 9 and the add cell is gone.
        if(cnt > maxImages)
            cnt = uImgList.size();

        return cnt;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    public void addSingleItem(UserImg uimg) {
        uImgList.add(uimg);
        notifyDataSetChanged();
    }

    public void addItems(List<UserImg> list) {
        uImgList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated and its holder stored as the view's tag; a recycled cell gives
        // its holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (uImgList != null && position < uImgList.size()) {
            final UserImg item = uImgList.get(position);
            // Restores the layout's scale type, because a recycled cell may last have been the add
            // cell and left set to FIT_XY.
            viewHolder.iv_image.setScaleType(viewHolder.photoScaleType);
            Glide.with(context).load(item.photo_name).priority(Priority.HIGH).into(viewHolder.iv_image);
            viewHolder.btdel.setVisibility(View.VISIBLE);
            viewHolder.btdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null) {
                        // The id is passed as a string, and the list entry is removed as soon as
                        // this call returns.
                        UserData.delUserImg(context, "" + item.id);
                        // position is the value captured at bind time. notifyDataSetChanged
                        // rebinds every cell, so the remaining cells get new listeners with their
                        // shifted positions.
                        uImgList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            // This is the add cell: the add icon is stretched with FIT_XY, and the delete button
            // is set to GONE so it takes up no space.
            Glide.with(context).load(R.mipmap.add).priority(Priority.HIGH).centerCrop().into(viewHolder.iv_image);
            viewHolder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.btdel.setVisibility(View.GONE);
        }

        return convertView;
    }
}
