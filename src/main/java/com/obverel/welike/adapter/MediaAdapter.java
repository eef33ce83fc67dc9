/*
 * Shows a mixed list of Media items as image, audio or video rows, picking the row type from each
 * item's media_type string. getItemViewType maps "image", "audio" and "video" to view types 1, 2
 * and 3, and any other value to 1; onCreateViewHolder uses those numbers to inflate the matching
 * layout and holder. Image and video thumbnails load through Glide. An audio row gets a bubble
 * whose width grows with media_time, and tapping it plays the file through MediaManager while a
 * frame animation runs. Image taps and video play taps go to a QueryInterface callback, but audio
 * playback is handled here.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.media.MediaManager;
import com.obverel.welike.model.Media;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference; addItems and clear change it directly.
     */
    private List<Media> mItems;
    private Context mContext;
    /**
     * Upper limit for an audio bubble's width: the full screen width in pixels.
     */
    private int mMaxIItemWidth;
    /**
     * Base width of an audio bubble: 1% of the screen width, cut to an int, for example 10 px on a
     * 1080 px wide screen.
     */
    private int mMinItemWidth;

    public MediaAdapter(Context context, List<Media> items) {
        mContext = context;
        mItems = items;
        // Display metrics are read only here, so both widths stay fixed for the adapter's
        // lifetime.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1.0f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);
    }

    /**
     * Holder for view type 1, which also serves any media_type that is not recognised.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImg;

        public ImageViewHolder(View view) {
            super(view);
            this.ivImg = view.findViewById(R.id.iv_image);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumbImg;
        ImageView ivPlay;

        public VideoViewHolder(View view) {
            super(view);
            this.ivThumbImg = view.findViewById(R.id.ivThumbImg);
            this.ivPlay = view.findViewById(R.id.ivPlay);
        }
    }

    /**
     * container is the whole row; recorder_length is the tappable bubble whose width is set on
     * each bind, and recorder_anim shows the still or animated sound icon.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {

        View container;
        private LinearLayout recorder_length;
        private View recorder_anim;
        private TextView recorder_time;

        public AudioViewHolder(View view) {
            super(view);
            this.container = view;
            this.recorder_length = (LinearLayout) container.findViewById(R.id.recorder_length);
            this.recorder_anim = container.findViewById(R.id.recorder_anim);
            this.recorder_time = (TextView) container.findViewById(R.id.recorder_time);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // These case numbers must match the values returned by getItemViewType. That method
        // returns only 1, 2 or 3, so the default branch is a fallback to the image layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_image, parent, false);
                return new ImageViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_audio, parent, false);
                return new AudioViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_video, parent, false);
                return new VideoViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_image, parent, false);
                return new ImageViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Media item = mItems.get(position);
        switch (item.media_type) {
            case "image":
                return 1;
            case "audio":
                return 2;
            case "video":
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        final Media item = mItems.get(pos);
        // A null entry is left without any binding.
        if (item == null) return;
        // For an unrecognised media_type an image holder was created, but none of these cases
        // runs, so nothing is bound to it.
        switch (item.media_type) {
            case "image":
                // The image loads only when thumb_img is non-empty; the zoom listener is attached
                // either way.
                if (!TextUtils.isEmpty(item.thumb_img)) {
                    Glide.with(mContext).load(item.thumb_img).into(((ImageViewHolder) holder).ivImg);
                }
                ((ImageViewHolder) holder).ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (doInterface != null) doInterface.doImageZoom(item);
                    }
                });
                break;
            case "audio":
                // media_time is parsed as a whole number and shown with a trailing double-quote
                // mark. The width is the base width plus one fifth of the maximum width for every
                // 60 units, capped at the maximum. On a 1080 px screen (base 10, maximum 1080),
                // "30" gives 10 + 216 × 30 / 60 = 118 px, and "300" gives 1090, which is capped to
                // 1080.
                if (!(item.media_time == null) && !item.media_time.equals("")) {
                    int length = Integer.parseInt(item.media_time);
                    ((AudioViewHolder) holder).recorder_time.setText(Math.round((float) length) + "\"");
                    // The width is written onto the bubble's existing LayoutParams object; the
                    // else branch does the same and sets the base width when media_time is null or
                    // empty.
                    ViewGroup.LayoutParams lParams = ((AudioViewHolder) holder).recorder_length.getLayoutParams();
                    lParams.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + (mMaxIItemWidth / 5f) * ((float) length) / 60f));
                } else {
                    ((AudioViewHolder) holder).recorder_time.setText("");
                    ((AudioViewHolder) holder).recorder_length.getLayoutParams().width = mMinItemWidth;
                }
                ((AudioViewHolder) holder).recorder_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's animation view is looked up on each tap, from the holder this
                        // listener was attached to.
                        final View animView = ((AudioViewHolder) holder).recorder_anim;
                        String local_filepath = item.media_name;
                        // With no media_name there is nothing to play, so the tap returns before
                        // any animation starts.
                        if (local_filepath == null || local_filepath.isEmpty()) return;
                        if (animView != null)
                            animView.setBackgroundResource(R.drawable.audio_left);
                        animView.setBackgroundResource(R.drawable.sound_play_anim);
                        // The cast works only if sound_play_anim is an animation-list drawable;
                        // its frames start before playback begins.
                        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                        animationDrawable.start();
                        // When playback finishes, the animated background is replaced with the
                        // still audio_left icon on the same holder's view.
                        MediaManager.playSound(local_filepath, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                ((AudioViewHolder) holder).recorder_anim.setBackgroundResource(R.drawable.audio_left);
                            }
                        });
                    }
                });
                break;
            case "video":
                if (!TextUtils.isEmpty(item.thumb_img)) {
                    Glide.with(mContext).load(item.thumb_img).into(((VideoViewHolder) holder).ivThumbImg);
                }
                // The play button is hidden when media_name is empty, so doVideoPlay can only be
                // reached for items that have one.
                if (TextUtils.isEmpty(item.media_name)) {
                    ((VideoViewHolder) holder).ivPlay.setVisibility(View.GONE);
                } else {
                    ((VideoViewHolder) holder).ivPlay.setVisibility(View.VISIBLE);
                }
                ((VideoViewHolder) holder).ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (doInterface != null) doInterface.doVideoPlay(item);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends with no duplicate check and redraws all rows, whatever their type.
     */
    public void addItems(List<Media> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public Media getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Null until setQueryInterface runs; image and video taps do nothing while it is null.
     */
    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface inf) {
        doInterface = inf;
    }

    /**
     * Receives image-zoom and video-play taps; audio rows never call it.
     */
    public interface QueryInterface {
        void doImageZoom(Media item);

        void doVideoPlay(Media item);
    }
}
