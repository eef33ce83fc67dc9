/*
 * Feeds an auto image slider with user photos: each page loads one UserImg's photo_name with Glide
 * into the page's background image. renewItems swaps in a whole new list, while deleteItem and
 * addItem change the current list in place. Each of these three calls redraws every page, and
 * getCount gives the slider its page count from the current list size.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.obverel.welike.R;
import com.obverel.welike.model.profile.UserImg;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private List<UserImg> mSliderItems = new ArrayList<>();

    private Context context;

    //constructor
    public SliderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself, so later deleteItem and addItem calls also change the
     * caller's list.
     */
    public void renewItems(List<UserImg> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * A position outside the list makes remove throw IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(UserImg sliderItem) {
        mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // The page is inflated with no parent, so the layout_ attributes on the item's root view
        // are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_slider, null);

        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        UserImg sliderItem = mSliderItems.get(position);
        // Glide is bound to the page view, so the request follows that view's lifecycle, and a new
        // load into the same ImageView replaces the earlier one.
        Glide.with(viewHolder.itemView)
                .load(sliderItem.photo_name)
                .into(viewHolder.imageViewBackground);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to its adapter.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        ImageView imageGifContainer;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
