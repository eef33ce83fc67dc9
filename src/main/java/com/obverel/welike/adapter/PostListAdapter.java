/*
 * Shows a list of posts in a RecyclerView. For each post it picks one of four row layouts from the
 * post's media_type string and fills the row with counts, text, place, time and media.
 * getItemViewType and onBindViewHolder map the same strings to the same numbers (text 0, image 1,
 * audio 2, video 3, anything else 0), and onCreateViewHolder builds the matching holder, so all
 * three must change together or the cast in onBindViewHolder fails. The posts live in one list
 * that the adapter owns and that changes only through addItems, replace and clear. Tap handlers do
 * no work here: each forwards the bound post to the QueryInterface given to setQueryInterface.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.obverel.welike.common.extv.ShowAllSpan;
import com.obverel.welike.common.extv.ShowAllTextView;
import com.obverel.welike.model.posts.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the post list and the screen-derived widths used to size audio rows. The Context passed in
 * must return a WindowManager for WINDOW_SERVICE, because the constructor casts the result
 * straight away.
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * Backing list for every position-based call. It starts empty and is only mutated in place by
     * addItems, replace and clear, never reassigned.
     */
    private List<Post> mList = new ArrayList<>();

    private boolean fabStateVolume = false;
    /**
     * Set to the list size after each addItems call. clear and replace leave it as it was.
     */
    private int total_types;
    private String likes_label = "";
    private String comments_label = "";
    private String gifts_label = "";

    /**
     * Receiver for every tap. It is read when the tap happens, not when the row is bound, so
     * setting it after rows are already on screen still takes effect for them.
     */
    private QueryInterface doInterface;

    private int mMaxIItemWidth;//默认最大item宽
    private int mMinItemWidth;//默认最小item宽

    public PostListAdapter(Context context){
        mContext = context;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Full screen width in pixels, measured once here. On a screen 1080 pixels wide this is
        // 1080, and the minimum below is (int) 10.8 = 10. These two values bound the audio bar
        // width in onBindViewHolder.
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);

        // The three labels are read from string resources once, when the adapter is built.
        likes_label = mContext.getString(R.string.likes_label);
        comments_label = mContext.getString(R.string.comments_label);
        gifts_label = mContext.getString(R.string.gifts_label);
    }

    /**
     * Inflates the layout for the number returned by getItemViewType. It passes false for attach
     * so that RecyclerView adds the row itself. Any number outside 1 to 3 falls through to the
     * text layout, which matches the fallback in getItemViewType.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view types: 0 text, 1 image, 2 audio, 3 video
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_myimage, parent, false);
                return new ImageTypeViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_myaudio, parent, false);
                return new AudioTypeViewHolder(view);
            }
            case 3:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_myvideo, parent, false);
                return new VideoTypeViewHolder(view);
            }
            case 0:
            default:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_mytext, parent, false);
                return new TextTypeViewHolder(view);
            }
        }
    }

    /**
     * Works in two steps. The string is first mapped to a number, with -1 left for any string
     * outside the four. Then -1 and 0 both become 0. For example, media_type "gif" leaves type at
     * -1 and returns 0, so that post is drawn as text. The string switch compares with equals, so
     * case matters: "Image" also ends up as text.
     */
    @Override
    public int getItemViewType(int position) {
        Post post = mList.get(position);
        int type = -1;
        switch (post.media_type) {
            case "text":
                type = 0;
                break;
            case "image":
                type = 1;
                break;
            case "audio":
                type = 2;
                break;
            case "video":
                type = 3;
                break;
        }
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 0:
            default:
                return 0;
        }
    }

    /**
     * Repeats the string-to-number mapping from getItemViewType so that the cast of holder matches
     * the layout RecyclerView created for this position. If the post at an index changes
     * media_type without a notify call, the cast throws ClassCastException. Every text, icon and
     * listener is set again on each bind because holders are reused for other posts.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Post post = mList.get(position);

        if (post != null) {
            int type = -1;
            switch (post.media_type) {
                case "text":
                    type = 0;
                    break;
                case "image":
                    type = 1;
                    break;
                case "audio":
                    type = 2;
                    break;
                case "video":
                    type = 3;
                    break;
            }
            switch (type) {
                case 1: {
                    ImageTypeViewHolder myHolder = (ImageTypeViewHolder) holder;
                    // Loads the thumbnail as a bitmap scaled to fit inside the view, and shows
                    // profile_default if the load fails.
                    if (!TextUtils.isEmpty(post.thumb_img)) {
                        Glide.with(mContext).asBitmap().load(post.thumb_img).fitCenter().error(R.mipmap.profile_default).into(myHolder.ivThumbImg);
                    } else {
                        // Cancels any load still running for this reused view so that an image
                        // requested for an earlier post cannot arrive in this row later. It then
                        // blanks the view.
                        Glide.with(mContext).clear(myHolder.ivThumbImg);
                        myHolder.ivThumbImg.setImageDrawable(null);
                    }
                    // Counts become text by concatenation with an empty string, so 0 shows as "0".
                    // The other row types append a trailing space instead.
                    myHolder.tvLikes.setText("" + post.likeNum);
                    myHolder.tvComments.setText("" + post.commentNum);
                    myHolder.tvGifts.setText("" + post.giftNum);

                    // isLike equal to 1 selects zan. Any other value, including 0, selects zanun.
                    if (post.isLike == 1) {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zan);
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to its minimum size first. Left unset, the bounds stay at zero size
                        // and the icon takes no space.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    }

                    myHolder.tvPayload.setText(post.payload);
                    myHolder.tvLocation.setText(post.location);
                    myHolder.tvCreated.setText(post.created);

                    // Each listener captures this bind's final post, so a tap on a reused row
                    // reports the post now shown. Setting the listener again replaces the one from
                    // the previous bind. A tap made while no QueryInterface is set does nothing.
                    myHolder.ivThumbImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doImageZoom(post);
                            }
                        }
                    });

                    // Tapping the like count only reports the post. The count and icon change on
                    // screen only when a new Post is bound, for example through replace.
                    myHolder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doLike(post);
                            }
                        }
                    });

                    myHolder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doComment(post);
                            }
                        }
                    });

                    myHolder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doGift(post);
                            }
                        }
                    });

                    myHolder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doShare(post);
                            }
                        }
                    });
                    break;
                }
                case 2: {
                    // Audio rows have no thumbnail. The recording bar's width carries the duration
                    // instead.
                    AudioTypeViewHolder myHolder = (AudioTypeViewHolder) holder;

                    myHolder.tvLikes.setText(post.likeNum + " ");
                    myHolder.tvComments.setText(post.commentNum + " ");
                    myHolder.tvGifts.setText(post.giftNum + " ");

                    myHolder.tvPayload.setText(post.payload);
                    // The duration is shown and used for sizing only when the post has a non-empty
                    // media_name and a non-empty media_time. media_time must be a decimal integer
                    // string, since Integer.parseInt throws NumberFormatException on anything
                    // else, such as "12.5".
                    if (post.media_name != null && !post.media_name.isEmpty() && !TextUtils.isEmpty(post.media_time)) {
                        int dur = Integer.parseInt(post.media_time);
                        // Shows the number followed by a double-quote mark; 30 is shown as 30".
                        myHolder.recorder_time.setText("" + Math.round(dur) + "\"");
                        ViewGroup.LayoutParams lParams = myHolder.recorder_length.getLayoutParams();
                        // Width grows by a fifth of the screen per 60 units of duration, on top of
                        // the minimum, and is capped at full width. On a 1080-pixel screen, 30
                        // gives 10 + 216 * 30 / 60 = 118 pixels. 297 gives 1079. 298 gives 1082,
                        // which is capped to 1080.
                        lParams.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + (mMaxIItemWidth / 5f * dur / 60f)));

                    } else {
                        // Without a duration the label is emptied and the bar shrinks to the
                        // minimum width, so a reused row does not keep the previous post's length.
                        myHolder.recorder_time.setText("");
                        myHolder.recorder_length.getLayoutParams().width = mMinItemWidth;
                    }

                    myHolder.tvLocation.setText(post.location);
                    myHolder.tvCreated.setText(post.created);

                    if (post.isLike == 1) {
                        // Audio rows use post_like for the liked state, while the image, video and
                        // text rows use zan.
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.post_like);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Tapping the recording bar sends the post to doVideoPlay. QueryInterface has
                    // no separate audio callback.
                    myHolder.recorder_length.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doVideoPlay(post);
                            }
                        }
                    });

                    myHolder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doLike(post);
                            }
                        }
                    });

                    myHolder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doComment(post);
                            }
                        }
                    });

                    myHolder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doGift(post);
                            }
                        }
                    });

                    myHolder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doShare(post);
                            }
                        }
                    });

                    break;
                }
                case 3: {
                    // Video rows bind the thumbnail the same way image rows do, and add a play
                    // icon and a tvHandfan marker.
                    VideoTypeViewHolder myHolder = (VideoTypeViewHolder) holder;
                    if (!TextUtils.isEmpty(post.thumb_img)) {
                        Glide.with(mContext).asBitmap().load(post.thumb_img).fitCenter().error(R.mipmap.profile_default).into(myHolder.ivThumbImg);
                    } else {
                        Glide.with(mContext).clear(myHolder.ivThumbImg);
                        myHolder.ivThumbImg.setImageDrawable(null);
                    }

                    myHolder.tvLikes.setText(post.likeNum + " ");
                    myHolder.tvComments.setText(post.commentNum + " ");
                    myHolder.tvGifts.setText(post.giftNum + " ");

                    myHolder.tvPayload.setText(post.payload);

                    myHolder.tvLocation.setText(post.location);
                    myHolder.tvCreated.setText(post.created);

                    if (post.isLike == 1) {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    }

                    // open_limit is a boxed value, so it is checked for null before the comparison
                    // unboxes it. Only 2 shows tvHandfan; any other value, null included, hides
                    // it.
                    if (post.open_limit != null && post.open_limit == 2) {
                        myHolder.tvHandfan.setVisibility(View.VISIBLE);
                    }else{
                        myHolder.tvHandfan.setVisibility(View.GONE);
                    }

                    // open_status 1 swaps the play icon for lock, with the same null check. The
                    // icon still calls doVideoPlay when tapped, so the receiver decides what a tap
                    // on a locked post does.
                    if (post.open_status!=null && post.open_status == 1) {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.lock);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.ivPlay.setImageDrawable(drawable);
                    }else{
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.play_circle);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.ivPlay.setImageDrawable(drawable);
                    }

                    // With no media_name the play icon is hidden, which also removes it as a tap
                    // target. Its listener is still set below.
                    if (TextUtils.isEmpty(post.media_name))  myHolder.ivPlay.setVisibility(View.GONE);
                    else  myHolder.ivPlay.setVisibility(View.VISIBLE);

                    myHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doVideoPlay(post);
                            }
                        }
                    });

                    myHolder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doLike(post);
                            }
                        }
                    });

                    myHolder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doComment(post);
                            }
                        }
                    });

                    myHolder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doGift(post);
                            }
                        }
                    });

                    myHolder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doShare(post);
                            }
                        }
                    });

                    break;
                }
                default:
                // default sits before case 0, so both reach the text branch. A post with an
                // unknown media_type ends up here, matching the text holder that
                // onCreateViewHolder made for it.
                case 0:{
                    TextTypeViewHolder myHolder = (TextTypeViewHolder) holder;

                    // The four-line limit is set on every bind, before setMyText. setMyText also
                    // receives open_limit and open_status along with the text.
                    myHolder.tvPayload.setMaxShowLines(4);
                    myHolder.tvPayload.setMyText(post.payload,post.open_limit,post.open_status);

                    myHolder.tvLikes.setText(post.likeNum + " ");
                    myHolder.tvComments.setText(post.commentNum + " ");
                    myHolder.tvGifts.setText(post.giftNum + " ");

                    if (post.isLike == 1) {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        Drawable drawable = this.mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        myHolder.tvLikes.setCompoundDrawables(drawable, null, null, null);
                    }

                    myHolder.tvLocation.setText(post.location);
                    myHolder.tvCreated.setText(post.created);

                    // Tapping the show-all span sends the post to doShowText. Text rows have no
                    // image or play target.
                    myHolder.tvPayload.setOnAllSpanClickListener(new ShowAllSpan.OnAllSpanClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (doInterface!=null) {
                                doInterface.doShowText(post);
                            }
                        }
                    });

                    myHolder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doLike(post);
                            }
                        }
                    });

                    myHolder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doComment(post);
                            }
                        }
                    });

                    myHolder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doGift(post);
                            }
                        }
                    });

                    myHolder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface!=null) {
                                doInterface.doShare(post);
                            }
                        }
                    });

                    break;
                }
            }
        }

    }

    /**
     * Appends the new posts after the existing ones without removing duplicates, then redraws
     * every row rather than only the new range. A null argument makes addAll throw
     * NullPointerException.
     */
    public void addItems(List<Post> items) {
        mList.addAll(items);
        notifyDataSetChanged();
        total_types = mList.size();

    }

    /**
     * Finds posts whose id equals the new post's id and puts the new object at each matching
     * index. With no match the list stays as it is. With several matches, each one is replaced and
     * a full redraw is requested once per match.
     */
    public void replace(Post replacePost){
        for (int index =0;index < mList.size(); index++){
            if (replacePost.id == mList.get(index).id){
                mList.set(index, replacePost);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the list and redraws. total_types keeps the size from the last addItems call.
     */
    public void clear() {
        mList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports the current list size; the null branch returns 0.
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns the stored post itself. An index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException, as List.get does.
     */
    public Post getItem(int index){
        return mList.get(index);
    }

    /**
     * Passing null turns every tap into a no-op, because each handler checks for null before
     * calling.
     */
    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface = doInterface;
    }

    /**
     * Callbacks the adapter calls with the tapped post. Which taps reach each one depends on the
     * row type: doImageZoom comes only from image rows, doShowText only from text rows, and
     * doVideoPlay from audio and video rows.
     */
    public interface QueryInterface {
        void doLike(Post post);
        void doComment(Post post);
        void doGift(Post post);
        void doShare(Post post);
        void doImageZoom(Post post);
        void doVideoPlay(Post post);
        void doShowText(Post post);
    }

    /**
     * Caches the image row's views once per inflated layout, so binding does not search the view
     * tree. Each id used in onBindViewHolder must exist in item_post_myimage, or that bind fails
     * with a NullPointerException.
     */
    public static class ImageTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumbImg;
        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvPayload;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        public ImageTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbImg = itemView.findViewById(R.id.ivThumbImg);
            tvPayload = itemView.findViewById(R.id.tvPayload);

            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvGifts = itemView.findViewById(R.id.tvGifts);
            tvShare = itemView.findViewById(R.id.tvShare);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvDistance =itemView.findViewById(R.id.tvDistance);
            tvCreated = itemView.findViewById(R.id.tvCreated);
        }
    }

    /**
     * recorder_length is typed LinearLayout, so the view with that id in the audio layout must be
     * one. Its width is rewritten on every bind.
     */
    public static class AudioTypeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout recorder_length;
        TextView recorder_time;
        View recorder_anim_View;

        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvPayload;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        public AudioTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            recorder_length = itemView.findViewById(R.id.recorder_length);
            recorder_time = itemView.findViewById(R.id.recorder_time);
            recorder_anim_View = itemView.findViewById(R.id.recorder_anim);

            tvPayload = itemView.findViewById(R.id.tvPayload);

            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvGifts = itemView.findViewById(R.id.tvGifts);
            tvPayload = itemView.findViewById(R.id.tvPayload);

            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvGifts = itemView.findViewById(R.id.tvGifts);
            tvShare = itemView.findViewById(R.id.tvShare);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvDistance =itemView.findViewById(R.id.tvDistance);
            tvCreated = itemView.findViewById(R.id.tvCreated);
        }
    }

    /**
     * Also caches ivPlay and tvHandfan, whose visibility and icon depend on media_name,
     * open_status and open_limit.
     */
    public static class VideoTypeViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumbImg;
        ImageView ivPlay;

        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvPayload;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        TextView tvHandfan;

        public VideoTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            ivThumbImg = itemView.findViewById(R.id.ivThumbImg);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            tvHandfan = itemView.findViewById(R.id.tvHandfan);
            tvPayload = itemView.findViewById(R.id.tvPayload);

            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvGifts = itemView.findViewById(R.id.tvGifts);
            tvShare = itemView.findViewById(R.id.tvShare);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvDistance =itemView.findViewById(R.id.tvDistance);
            tvCreated = itemView.findViewById(R.id.tvCreated);
        }
    }

    /**
     * tvPayload is typed ShowAllTextView, so the text layout's tvPayload must be that class for
     * the line limit and the show-all listener set in onBindViewHolder.
     */
    public static class TextTypeViewHolder extends RecyclerView.ViewHolder {

        ShowAllTextView tvPayload;
        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        public TextTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPayload = itemView.findViewById(R.id.tvPayload);
            tvLikes = itemView.findViewById(R.id.tvLikes);
            tvComments = itemView.findViewById(R.id.tvComments);
            tvGifts = itemView.findViewById(R.id.tvGifts);
            tvShare = itemView.findViewById(R.id.tvShare);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            tvDistance =itemView.findViewById(R.id.tvDistance);
            tvCreated = itemView.findViewById(R.id.tvCreated);
        }
    }
}
