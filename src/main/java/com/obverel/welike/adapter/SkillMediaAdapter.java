/*
 * Shows a list of SkillMedia items in a RecyclerView, choosing one of three row layouts (image,
 * audio, video) from each item's media_type string. getItemViewType maps that string to a code
 * from 1 to 3, and onCreateViewHolder inflates the layout for that code. onBindViewHolder switches
 * on the string again to fill the holder and attach click listeners. Image and video taps go out
 * through the QueryInterface given to setQueryInterface, while audio taps play the sound directly
 * through MediaManager and run a frame animation until playback completes. The backing list is the
 * caller's own list object, which addItems and clear change in place.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.media.MediaManager;
import com.obverel.welike.model.skills.SkillMedia;

import java.util.List;

/**
 * Adapter 适配器
 */
public class SkillMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context
     */
    private Context mContext;

    /**
     * Items
     */
    private List<SkillMedia> mItems;

    /**
     * 图片/视频点击回调
     */
    private QueryInterface doInterface;

    /**
     * Screen width in pixels, the upper limit for an audio bubble's width.
     */
    private int mMaxIItemWidth;
    /**
     * One percent of the screen width. It is the bubble width for an audio item with no duration
     * and the base that the duration-based width grows from.
     */
    private int mMinItemWidth;

    public SkillMediaAdapter(Context ctx, List<SkillMedia> items) {
        mContext = ctx;
        mItems = items;

        // Both widths are computed once, from the default display, when the adapter is built, so
        // later display changes do not update them. On a 720px-wide screen they come out as 720
        // and 7.
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These codes must match the ones getItemViewType returns. Any other code falls through to
        // the image layout below.
        switch (viewType) {
            case 1: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_media_image, parent, false);
                return new ImageViewHolder(itemView);
            }
            case 2: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_media_audio, parent, false);
                return new AudioViewHolder(itemView);
            }
            case 3: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_media_video, parent, false);
                return new VideoViewHolder(itemView);
            }
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_media_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // A null media_type makes the string switch throw NullPointerException. Any unrecognized
        // string is treated as an image, which matches the fallback in onCreateViewHolder.
        String media_type = mItems.get(position).media_type;
        switch (media_type) {
            case "image": {
                return 1;
            }
            case "audio": {
                return 2;
            }
            case "video": {
                return 3;
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding switches on the raw media_type rather than the view type. An item with an
        // unrecognized type therefore gets an image holder but no binding here, and this method
        // skips a null item entirely.
        final SkillMedia item = mItems.get(position);
        if (item != null) {
            switch (item.media_type) {
                case "image": {
                    // Glide is asked to load only when there is a thumbnail URL; otherwise the
                    // ImageView is not touched.
                    if (!TextUtils.isEmpty(item.thumb_img)) {
                        Glide.with(mContext).load(item.thumb_img).into(((ImageViewHolder) holder).ivImg);
                    }
                    ((ImageViewHolder) holder).ivImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // doInterface is read at click time, so a callback set after binding
                            // still takes effect, and with none set the tap does nothing.
                            if (doInterface != null) {
                                doInterface.doImageZoom(item);
                            }
                        }
                    });
                    break;
                }
                case "audio": {
                    if (item.media_time != null && !item.media_time.isEmpty()) {
                        // media_time must parse as an int, otherwise parseInt throws
                        // NumberFormatException during binding. The value is shown with a trailing
                        // double quote as the seconds label, so "30" displays as 30".
                        int media_time = Integer.parseInt(item.media_time);
                        ((AudioViewHolder) holder).recorder_time.setText(Math.round(media_time) + "\"");
                        ViewGroup.LayoutParams lp = ((AudioViewHolder) holder).recorder_length.getLayoutParams();
                        // Bubble width grows from 1% of the screen width by a fifth of the screen
                        // per 60 seconds. On a 1080px screen, 30 s gives 10 + 216 * 30 / 60 =
                        // 118px and 60 s gives 226px. It is capped at the full width, which about
                        // 300 s reaches.
                        lp.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + (mMaxIItemWidth / 5F * media_time / 60f)));
                    } else {
                        ((AudioViewHolder) holder).recorder_time.setText("");
                        ViewGroup.LayoutParams lp = ((AudioViewHolder) holder).recorder_length.getLayoutParams();
                        // With no duration the bubble drops to the minimum width and the time
                        // label is blanked, so a recycled holder does not show a previous item's
                        // values.
                        lp.width = mMinItemWidth;
                        ((AudioViewHolder) holder).recorder_length.setLayoutParams(lp);
                    }
                    ((AudioViewHolder) holder).recorder_length.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View animView = ((AudioViewHolder) holder).recorder_anim;
                            // Playback starts only when the item has a media_name, which is handed
                            // to MediaManager.playSound as the sound to play.
                            if (item.media_name != null && !item.media_name.isEmpty()) {
                                if (animView != null) {
                                    animView.setBackgroundResource(R.drawable.audio_left);
                                }

                                animView = ((AudioViewHolder) holder).recorder_anim;
                                animView.setBackgroundResource(R.drawable.sound_play_anim);
                                // The background must be set to sound_play_anim first, because the
                                // drawable read back here is cast to AnimationDrawable to start
                                // the frames.
                                AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                                animation.start();

                                // The completion listener refers to the holder rather than the
                                // item, so it resets the icon of whichever item the holder shows
                                // by the time playback ends.
                                MediaManager.playSound(item.media_name, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        ((AudioViewHolder) holder).recorder_anim.setBackgroundResource(R.drawable.audio_left);
                                    }
                                });
                            }
                        }
                    });
                    break;
                }
                case "video": {
                    if (!TextUtils.isEmpty(item.thumb_img)) {
                        Glide.with(mContext).load(item.thumb_img).into(((VideoViewHolder) holder).ivThumbImg);
                    }
                    // GONE also makes the play icon unclickable, so doVideoPlay is reached only
                    // for items that have a media_name.
                    if (TextUtils.isEmpty(item.media_name)) {
                        ((VideoViewHolder) holder).ivPlay.setVisibility(View.GONE);
                    } else {
                        ((VideoViewHolder) holder).ivPlay.setVisibility(View.VISIBLE);
                    }
                    ((VideoViewHolder) holder).ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (doInterface != null) {
                                doInterface.doVideoPlay(item);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends to the same list object held since construction and redraws every row. A null
     * argument makes addAll throw NullPointerException.
     */
    public void addItems(List<SkillMedia> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place, so the caller's reference to it is empty as well.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads straight from the backing list. An index outside 0 to getItemCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public SkillMedia getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Passing null turns image and video taps into no-ops.
     */
    public void setQueryInterface(QueryInterface onItemClickListener) {
        this.doInterface = onItemClickListener;
    }

    /**
     * 图片点击查看
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * 播放视频
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbImg, ivPlay;

        public VideoViewHolder(View itemView) {
            super(itemView);

            ivThumbImg = (ImageView) itemView.findViewById(R.id.ivThumbImg);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
        }
    }

    /**
     * 播放语音
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        /**
         * container holds the whole row view; the other three fields are looked up inside it by
         * id.
         */
        View container;
        private View recorder_anim;
        private TextView recorder_time;
        /**
         * The clickable bubble whose width reflects the audio duration.
         */
        private LinearLayout recorder_length;

        public AudioViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            recorder_length = (LinearLayout) itemView.findViewById(R.id.recorder_length);
            recorder_anim = itemView.findViewById(R.id.recorder_anim);
            recorder_time = (TextView) itemView.findViewById(R.id.recorder_time);
        }
    }

    /**
     * 图片放大与视频播放的回调
     */
    public static interface QueryInterface {

        /**
         * Called with the bound item when its image is tapped.
         */
        public void doImageZoom(SkillMedia item);

        /**
         * Called with the bound item when the play icon of a video row is tapped.
         */
        public void doVideoPlay(SkillMedia item);
    }
}
