/*
 * Shows a list of Post objects in a RecyclerView, with one of four row layouts (text, image,
 * audio, video) chosen from each post's media_type string. getItemViewType maps the string to a
 * number, onCreateViewHolder inflates the matching layout for that number, and onBindViewHolder
 * maps the string again and fills the matching holder. A media_type outside the four known strings
 * is drawn with the image layout in both steps. Clicks on avatars, counters, thumbnails, play
 * controls and menus are not handled here but passed with the bound Post to the QueryInterface set
 * by setQueryInterface. The add, replace and clear methods change the shared list and then redraw
 * every row.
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
 * Holders are typed as the base RecyclerView.ViewHolder, so each bind branch must cast to the
 * holder class that onCreateViewHolder made for the same view type number.
 */
public class PostMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * These string values equal the numbers that getItemViewType returns for the same kind of
     * post: text 0, image 1, audio 2, video 3.
     */
    public static final String IMAGE_TYPE = "1";//图片
    public static final String VIDEO_TYPE = "3";//视频
    public static final String AUDIO_TYPE = "2";//音频
    public static final String TEXT_TYPE = "0";//文本

    /**
     * Replaced by the constructor with the caller's own list, so this empty list is never the one
     * used once the adapter is built.
     */
    private List<Post> mList = new ArrayList<>();

    private Context mContext;
    private boolean fabStateVolume = false;
    /**
     * These three are filled from string resources in the constructor.
     */
    private String likes_label = "";
    private String comments_label = "";
    private String gifts_label = "";
    /**
     * Full screen width in pixels. It is the upper limit for the width of the audio duration bar.
     */
    private int mMaxIItemWidth;
    /**
     * One percent of the screen width, truncated to whole pixels. It is the starting width of the
     * audio duration bar and the width a post with no duration keeps.
     */
    private int mMinItemWidth;

    /**
     * Looks up the text row's views once per inflated row, so a bind only sets values. tvPayload
     * is cast to ShowAllTextView, so the view with id tvPayload in item_post_text must be of that
     * class, or the constructor throws ClassCastException.
     */
    public static class TextTypeViewHolder extends RecyclerView.ViewHolder{

        ImageView ivHeadphoto;
        TextView tvNickname;
        TextView tvJobname;
        ImageView ivMenu;
        ShowAllTextView tvPayload;
        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        public TextTypeViewHolder(@NonNull View view) {
            super(view);

            ivHeadphoto = (ImageView) view.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvJobname = (TextView) view.findViewById(R.id.tvJobname);
            ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
            tvPayload = (ShowAllTextView) view.findViewById(R.id.tvPayload);
            tvLikes = (TextView) view.findViewById(R.id.tvLikes);
            tvComments = (TextView) view.findViewById(R.id.tvComments);
            tvGifts = (TextView) view.findViewById(R.id.tvGifts);
            tvShare = (TextView) view.findViewById(R.id.tvShare);
            tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);

        }
    }

    /**
     * image viewholder
     */
    public static class ImageTypeViewHolder extends RecyclerView.ViewHolder{

        ImageView ivHeadphoto;
        TextView tvNickname;
        TextView tvJobname;
        ImageView ivMenu;
        /**
         * Thumbnail view. Binding loads thumb_img into it, or clears it when the post has none.
         */
        ImageView ivThumbImg;
        TextView tvPayload;
        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        /**
         * Built for image posts and also for any post whose media_type is not one of the four
         * known strings, because both use the item_post_image layout.
         */
        public ImageTypeViewHolder(@NonNull View view) {
            super(view);

            ivHeadphoto = (ImageView) view.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvJobname = (TextView) view.findViewById(R.id.tvJobname);
            ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
            ivThumbImg = (ImageView) view.findViewById(R.id.ivThumbImg);
            tvPayload = (TextView) view.findViewById(R.id.tvPayload);
            tvLikes = (TextView) view.findViewById(R.id.tvLikes);
            tvComments = (TextView) view.findViewById(R.id.tvComments);
            tvGifts = (TextView) view.findViewById(R.id.tvGifts);
            tvShare = (TextView) view.findViewById(R.id.tvShare);
            tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);

        }
    }

    /**
     * audio viewholder
     */
    public static class AudioTypeViewHolder extends RecyclerView.ViewHolder{

        ImageView ivHeadphoto;
        TextView tvNickname;
        TextView tvJobname;
        ImageView ivMenu;
        /**
         * Duration bar. The audio bind sets its width from the clip length and treats a click on
         * it as a play request.
         */
        LinearLayout recorder_length;
        View recorder_anim_View;
        /**
         * Shows the clip length as a number followed by a double quote, or stays blank when the
         * post has no usable length.
         */
        TextView recorder_time;
        TextView tvPayload;
        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        public AudioTypeViewHolder(@NonNull View view) {
            super(view);

            ivHeadphoto = (ImageView) view.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvJobname = (TextView) view.findViewById(R.id.tvJobname);
            ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
            recorder_length = (LinearLayout) view.findViewById(R.id.recorder_length);
            recorder_time = (TextView) view.findViewById(R.id.recorder_time);
            recorder_anim_View = view.findViewById(R.id.recorder_anim);
            tvPayload = (TextView) view.findViewById(R.id.tvPayload);
            tvLikes = (TextView) view.findViewById(R.id.tvLikes);
            tvComments = (TextView) view.findViewById(R.id.tvComments);
            tvGifts = (TextView) view.findViewById(R.id.tvGifts);
            tvShare = (TextView) view.findViewById(R.id.tvShare);
            tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);

        }
    }

    /**
     * Holder for video posts. ivPlay shows either a lock icon or a play icon, and tvHandfan is
     * shown only for one open_limit value.
     */
    public static class VideoTypeViewHolder extends RecyclerView.ViewHolder{

        ImageView ivHeadphoto;
        TextView tvNickname;
        TextView tvJobname;
        ImageView ivMenu;
        ImageView ivThumbImg;
        ImageView ivPlay;
        TextView tvPayload;
        /**
         * Visible only when the post's open_limit equals 2. Otherwise it is hidden with GONE, so
         * it takes no space.
         */
        TextView tvHandfan;
        TextView tvLikes;
        TextView tvComments;
        TextView tvGifts;
        TextView tvShare;
        TextView tvLocation;
        TextView tvDistance;
        TextView tvCreated;

        public VideoTypeViewHolder(@NonNull View view) {
            super(view);

            ivHeadphoto = (ImageView) view.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvJobname = (TextView) view.findViewById(R.id.tvJobname);
            ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
            ivThumbImg = (ImageView) view.findViewById(R.id.ivThumbImg);
            ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
            tvPayload = (TextView) view.findViewById(R.id.tvPayload);
            tvHandfan = (TextView) view.findViewById(R.id.tvHandfan);
            tvLikes = (TextView) view.findViewById(R.id.tvLikes);
            tvComments = (TextView) view.findViewById(R.id.tvComments);
            tvGifts = (TextView) view.findViewById(R.id.tvGifts);
            tvShare = (TextView) view.findViewById(R.id.tvShare);
            tvLocation = (TextView) view.findViewById(R.id.tvLocation);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);
        }
    }

    /**
     * Keeps the given list and context and reads the screen width once. The widths are not
     * recomputed if the screen later rotates.
     */
    public PostMediaAdapter(Context context, List<Post> list) {

        // Keeps the caller's list by reference, not a copy. addItems, addSingleItem, replace and
        // clear therefore change the caller's list too. The list must accept add, set and clear,
        // or those calls throw UnsupportedOperationException.
        mList = list;
        mContext = context;

        // Reads the default display's metrics through WindowManager. Only widthPixels is used, for
        // the two audio bar limits below.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Multiplying by 1.0F leaves the width unchanged. For example, 1080 stays 1080.
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1.0F);
        // 1080 * 0.01 = 10.8, and the int cast truncates this to 10. On a screen narrower than 100
        // px the result is 0.
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01F);

        // Loaded from the context once here, so a later change of the app language does not update
        // them until a new adapter is made.
        likes_label = mContext.getString(R.string.likes_label);
        comments_label = mContext.getString(R.string.comments_label);
        gifts_label = mContext.getString(R.string.gifts_label);
    }

    /**
     * viewType is the number returned by getItemViewType for the row about to be created. Passing
     * the parent with attachToRoot false gives the root view layout params from the parent, while
     * leaving RecyclerView to add the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each number inflates its own layout and wraps it in the holder class that
        // onBindViewHolder will later cast to for the same post.
        switch (viewType){
            case 0 :
                final View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_text, parent, false);
                return new TextTypeViewHolder(textView);
            case 1:
                final View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_image, parent, false);
                return new ImageTypeViewHolder(imageView);
            case 2:
                final View audioView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_audio, parent, false);
                return new AudioTypeViewHolder(audioView);
            case 3:
                final View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_video, parent, false);
                return new VideoTypeViewHolder(videoView);
            // getItemViewType only returns 0 to 3, so this branch is reached only if a different
            // number is passed in. It then builds an image row.
            default:
                final View noneView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_image, parent, false);
                return new ImageTypeViewHolder(noneView);

        }
    }

    /**
     * Works in two steps. The string is first mapped to 0 to 3, or to -1 if it is unknown, and -1
     * is then returned as 1 so that unknown posts get an image row. The entry at position and its
     * media_type must not be null. A switch on a null String throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {

        int p = 0;
        Post post = mList.get(position);
        String mediaType = post.media_type;
        // Matching is exact and case-sensitive, so "Image" or "image " counts as unknown and ends
        // up as view type 1.
        switch (mediaType){
            case "text": p = 0;
                break;
            case "audio": p = 2;
                break;
            case "image": p = 1;
                break;
            case "video": p = 3;
                break;
            default:
                p = -1;
        }

        // Known values are returned unchanged. For example, "audio" gives 2 here and 2 is
        // returned, while "gif" gives -1 here and 1 is returned.
        switch (p){
            case 0 : return 0;  //text
            case 1: return 1;  // image
            case 2: return 2;  //audio
            case 3: return 3;  //video
            default: return 1;
        }
    }

    /**
     * Fills a recycled or new holder for the post at position. It maps media_type a second time,
     * and the mapping must agree with getItemViewType, or a cast below throws ClassCastException.
     * Every view and every click listener is set again on each call, so nothing from the post the
     * holder showed before is left wired to it.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final Post item = mList.get(position);

        int t = -1;
        // A null entry fills nothing, so its holder keeps whatever it was showing before.
        if(item != null){
            String mediaType = item.media_type;
            // Same string mapping as getItemViewType, except that an unknown type stays -1 here
            // and goes to the default branch. That branch expects the image holder, because
            // getItemViewType returned 1 for the same post.
            switch (mediaType){
                case "text": t = 0;
                    break;
                case "audio": t = 2;
                    break;
                case "image": t = 1;
                    break;
                case "video": t = 3;
                    break;
                default:
                    t = -1;
            }
            switch (t){
                case 0:
                    // Safe to cast because "text" gave view type 0 in getItemViewType, and view
                    // type 0 builds a TextTypeViewHolder.
                    TextTypeViewHolder textholder = (TextTypeViewHolder) holder;

                    // The avatar is requested only when the URL is non-empty. If loading fails,
                    // Glide shows avatar_define in its place.
                    if(!TextUtils.isEmpty(item.headphoto))
                        Glide.with(mContext)
                                .load(item.headphoto)
                                .error(R.drawable.avatar_define)         //error placeholder.
                                .into(textholder.ivHeadphoto);

                    textholder.tvNickname.setText(item.nickname);
                    textholder.tvJobname.setText(item.jobname);
                    // The line limit is set again on every bind, before the text is given, so a
                    // recycled row always starts from four lines.
                    textholder.tvPayload.setMaxShowLines(4);
                    // Unlike the other layouts, the text row passes open_limit and open_status to
                    // the view along with the payload, instead of setting plain text.
                    textholder.tvPayload.setMyText(item.payload,item.open_limit, item.open_status);
                    // Joining with a string turns the number into text. Here the counts also get a
                    // trailing space. For example, a likeNum of 5 shows as "5 ".
                    textholder.tvLikes.setText(item.likeNum + " ");
                    textholder.tvComments.setText(item.commentNum + " ");
                    textholder.tvGifts.setText(item.giftNum + " ");
                    // An isLike value of exactly 1 shows the zan icon. Any other value, including
                    // 0 or 2, shows zanun.
                    if(item.isLike==1){
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zan);
                        // setCompoundDrawables draws the drawable at its bounds, so without
                        // setBounds the icon would have empty bounds and not show. The bounds are
                        // set to the drawable's minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }else{
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        textholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }
                    // Location and creation time are shown exactly as stored in the post, without
                    // any formatting here.
                    textholder.tvLocation.setText(item.location);
                    textholder.tvCreated.setText(item.created);

                    // Each listener captures the final item for this position. Setting the
                    // listeners again on every bind makes a recycled row report the post it now
                    // shows.
                    textholder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The null check runs at click time, so the callback can be registered
                            // after rows are already bound. Clicks made while no callback is set
                            // are ignored.
                            if (doInterface != null) {
                                doInterface.doShowUser(item);
                            }
                        }
                    });

                    // Only the text layout reports doShowText. It fires when the ShowAllSpan
                    // inside the payload is clicked.
                    textholder.tvPayload.setOnAllSpanClickListener(new ShowAllSpan.OnAllSpanClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShowText(item);
                            }
                        }
                    });
                    // The like, comment, gift, share and menu listeners below are the same in all
                    // four layouts. Each one passes the bound post to the callback method of the
                    // same name.
                    textholder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doLike(item);
                            }
                        }
                    });
                    textholder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doComment(item);
                            }
                        }
                    });
                    textholder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doGift(item);
                            }
                        }
                    });

                    textholder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShare(item);
                            }
                        }
                    });

                    textholder.ivMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doMenu(item);
                            }
                        }
                    });

                    break;
                case 1:
                    // The "image" string gave view type 1, so this holder came from
                    // item_post_image.
                    ImageTypeViewHolder imageholder = (ImageTypeViewHolder) holder;
                    // The image branch loads the avatar as a Bitmap and scales it with fitCenter.
                    // The text, audio and video branches use Glide's default load for the avatar.
                    if(!TextUtils.isEmpty(item.headphoto))
                        Glide.with(mContext)
                                .asBitmap()
                                .load(item.headphoto)
                                .fitCenter()
                                .error(R.drawable.avatar_define)         //error placeholder.
                                .into(imageholder.ivHeadphoto);

                    imageholder.tvNickname.setText(item.nickname);
                    imageholder.tvJobname.setText(item.jobname);
                    // Plain setText, so the image row has no four-line limit and no show-all span.
                    imageholder.tvPayload.setText(item.payload);

                    // A post without a thumbnail clears any earlier Glide request on the view.
                    // Otherwise a recycled row would go on showing the previous post's thumbnail.
                    // If loading fails, profile_default is shown.
                    if(!TextUtils.isEmpty(item.thumb_img))
                        Glide.with(mContext)
                                .asBitmap()
                                .load(item.thumb_img)        //image
                                .fitCenter()
                                .error(R.mipmap.profile_default)        //error placeholder.
                                .into(imageholder.ivThumbImg);//ImageView to place image in.
                    else Glide.with(mContext).clear(imageholder.ivThumbImg);

                    // Counts and the like icon follow the same rules as in the text row, including
                    // the trailing space after each count.
                    imageholder.tvLikes.setText(item.likeNum + " ");
                    imageholder.tvComments.setText(item.commentNum + " ");
                    imageholder.tvGifts.setText(item.giftNum + " ");
                    imageholder.tvLocation.setText(item.location);
                    imageholder.tvCreated.setText(item.created);

                    if(item.isLike==1){
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        imageholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }else{
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        imageholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }

                    imageholder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShowUser(item);
                            }
                        }
                    });

                    // Clicking the thumbnail reports doImageZoom. The same callback is used in the
                    // default branch for unknown types.
                    imageholder.ivThumbImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doImageZoom(item);
                            }
                        }
                    });

                    imageholder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doLike(item);
                            }
                        }
                    });
                    imageholder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doComment(item);
                            }
                        }
                    });
                    imageholder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doGift(item);
                            }
                        }
                    });

                    imageholder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShare(item);
                            }
                        }
                    });
                    imageholder.ivMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doMenu(item);
                            }
                        }
                    });
                    break;
                case 2:
                    // "audio" gave view type 2, so this holder came from item_post_audio.
                    AudioTypeViewHolder audioholder = (AudioTypeViewHolder) holder;
                    if(!TextUtils.isEmpty(item.headphoto))
                        Glide.with(mContext)
                                .load(item.headphoto)
                                .error(R.drawable.avatar_define)         //error placeholder.
                                .into(audioholder.ivHeadphoto);

                    audioholder.tvNickname.setText(item.nickname);
                    audioholder.tvJobname.setText(item.jobname);
                    audioholder.tvPayload.setText(item.payload);

                    // Duration text and bar width are set only for posts that have a media_name.
                    // Both are reset first, so a post without a media_name or media_time shows no
                    // duration and the shortest bar.
                    audioholder.recorder_time.setText("");
                    audioholder.recorder_length.getLayoutParams().width = mMinItemWidth;
                    // The null test and the isEmpty test together behave like TextUtils.isEmpty.
                    // With no media_name, both the duration and the bar width keep the reset
                    // values set just above.
                    if(item.media_name!=null&&!item.media_name.isEmpty()){
                        if(!TextUtils.isEmpty(item.media_time)){
                            // media_time must be a whole number in decimal form. A value such as
                            // "12.5" or "abc" makes parseInt throw NumberFormatException, and the
                            // bind fails.
                            int time = Integer.parseInt(item.media_time);
                            // time is already an int, so Math.round returns it unchanged. For
                            // example, 45 is shown as 45".
                            audioholder.recorder_time.setText(Math.round(time)+"\"");

                            // bar length grows with the recording duration
                            ViewGroup.LayoutParams params = audioholder.recorder_length.getLayoutParams();
                            // The bar width grows with the clip length: the 1% floor plus one
                            // fifth of the screen width per 60 seconds. On a 1080 px screen the
                            // floor is 10 px and the maximum is 1080, so a 30 s clip gives 10 +
                            // 216 * 30 / 60 = 118 px and a 60 s clip gives 226 px. It is capped at
                            // the maximum, so a long clip is never wider than the screen.
                            params.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + (mMaxIItemWidth / 5F) * time / 60F));
                        }else{
                            // Reached when media_name is set but media_time is empty. The text
                            // stays blank and the bar keeps its minimum width.
                            audioholder.recorder_time.setText("");
                        }
                    }

                    // In the audio, video and unknown-type rows the counts have no trailing space.
                    // For example, 5 shows as "5".
                    audioholder.tvLikes.setText(""+item.likeNum);
                    audioholder.tvComments.setText(""+item.commentNum);
                    audioholder.tvGifts.setText(""+item.giftNum);
                    audioholder.tvLocation.setText(item.location );
                    audioholder.tvCreated.setText(item.created);

                    if(item.isLike==1){
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        audioholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }else{
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        audioholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }

                    // A click on the duration bar is reported through doVideoPlay, the same
                    // callback the video row's play icon uses. There is no separate audio
                    // callback.
                    audioholder.recorder_length.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doVideoPlay(item);
                            }
                        }
                    });

                    audioholder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShowUser(item);
                            }
                        }
                    });
                    audioholder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doLike(item);
                            }
                        }
                    });
                    audioholder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doComment(item);
                            }
                        }
                    });
                    audioholder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doGift(item);
                            }
                        }
                    });

                    audioholder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShare(item);
                            }
                        }
                    });
                    audioholder.ivMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doMenu(item);
                            }
                        }
                    });
                    break;
                case 3:
                    // "video" gave view type 3, so this holder came from item_post_video.
                    VideoTypeViewHolder videoholder = (VideoTypeViewHolder) holder;

                    if(!TextUtils.isEmpty(item.headphoto))
                        Glide.with(mContext)
                                .load(item.headphoto)
                                .error(R.drawable.avatar_define)
                                .into(videoholder.ivHeadphoto);

                    videoholder.tvNickname.setText(item.nickname);
                    videoholder.tvJobname.setText(item.jobname);
                    // Thumbnail handling matches the image row: the thumbnail is loaded as a
                    // Bitmap with fitCenter, and the view is cleared when thumb_img is empty.
                    if(!TextUtils.isEmpty(item.thumb_img))
                        Glide.with(mContext)
                                .asBitmap()
                                .load(item.thumb_img)
                                .fitCenter()
                                .error(R.mipmap.profile_default)
                                .into(videoholder.ivThumbImg);
                    else Glide.with(mContext).clear(videoholder.ivThumbImg);

                    videoholder.tvPayload.setText(item.payload);

                    // The play control is hidden with GONE when the post has no media_name. A
                    // hidden view cannot be clicked, so doVideoPlay can then only come from posts
                    // that have one.
                    if(TextUtils.isEmpty(item.media_name)){
                        videoholder.ivPlay.setVisibility(View.GONE);
                    }else{
                        videoholder.ivPlay.setVisibility(View.VISIBLE);
                    }
                    videoholder.tvLikes.setText("" + item.likeNum);
                    videoholder.tvComments.setText(""+item.commentNum );
                    videoholder.tvGifts.setText(""+item.giftNum);
                    videoholder.tvLocation.setText(item.location);
                    videoholder.tvCreated.setText(item.created);

                    if(item.isLike==1){
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        videoholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }else{
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        videoholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }

                    // open_limit is compared with null before it is compared with 2. Comparing a
                    // null Integer with an int would unbox it and throw NullPointerException.
                    if(item.open_limit!=null&&item.open_limit==2){
                        videoholder.tvHandfan.setVisibility(View.VISIBLE);
                    }else{
                        videoholder.tvHandfan.setVisibility(View.GONE);
                    }

                    // open_status equal to 1 shows the lock icon on the play control, and any
                    // other value or null shows play_circle. The icon is set even when the control
                    // is hidden, so it is already right if media_name appears on a later bind.
                    if(item.open_status!=null&&item.open_status==1){
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.lock);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        videoholder.ivPlay.setImageDrawable(drawable);
                    }else{
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.play_circle);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        videoholder.ivPlay.setImageDrawable(drawable);
                    }

                    // The click is reported through doVideoPlay whichever icon is shown. The
                    // adapter does not block locked posts itself.
                    videoholder.ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doVideoPlay(item);
                            }
                        }
                    });

                    videoholder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShowUser(item);
                            }
                        }
                    });

                    videoholder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doLike(item);
                            }
                        }
                    });
                    videoholder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doComment(item);
                            }
                        }
                    });
                    videoholder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doGift(item);
                            }
                        }
                    });

                    videoholder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShare(item);
                            }
                        }
                    });
                    videoholder.ivMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doMenu(item);
                            }
                        }
                    });

                    break;
                // Reached for any media_type that is not one of the four known strings.
                // getItemViewType returned 1 for such a post, so the holder is an
                // ImageTypeViewHolder. The avatar and thumbnail here use Glide's default load,
                // with no Bitmap or fitCenter.
                default:
                    ImageTypeViewHolder noneholder = (ImageTypeViewHolder) holder;
                    if(!TextUtils.isEmpty(item.headphoto))
                        Glide.with(mContext)
                                .load(item.headphoto)
                                .error(R.drawable.avatar_define)
                                .into(noneholder.ivHeadphoto);

                    noneholder.tvNickname.setText(item.nickname);
                    noneholder.tvJobname.setText(item.jobname);
                    noneholder.tvPayload.setText(item.payload);
                    // Clearing the view when there is no thumbnail keeps a recycled row from
                    // showing an older image.
                    if(!TextUtils.isEmpty(item.thumb_img)){
                        Glide.with(mContext)
                                .load(item.thumb_img)
                                .error(R.mipmap.profile_default)//error placeholder.
                                .into(noneholder.ivThumbImg);//ImageView to place image in.
                    } else {
                        Glide.with(mContext).clear(noneholder.ivThumbImg);
                    }
                    noneholder.tvLikes.setText(""+item.likeNum);
                    noneholder.tvComments.setText(""+item.commentNum);
                    noneholder.tvGifts.setText(""+item.giftNum);
                    noneholder.tvLocation.setText(item.location);
                    noneholder.tvCreated.setText(item.created);

                    if(item.isLike==1){
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zan);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        noneholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }else{
                        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.zanun);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        noneholder.tvLikes.setCompoundDrawables(drawable, null, null, null);//只放左边
                    }

                    noneholder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShowUser(item);
                            }
                        }
                    });

                    // Unknown types get the same zoom callback on the thumbnail as image posts.
                    noneholder.ivThumbImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doImageZoom(item);
                            }
                        }
                    });


                    noneholder.tvLikes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doLike(item);
                            }
                        }
                    });

                    noneholder.tvComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doComment(item);
                            }
                        }
                    });
                    noneholder.tvGifts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doGift(item);
                            }
                        }
                    });

                    noneholder.tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doShare(item);
                            }
                        }
                    });
                    noneholder.ivMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (doInterface != null) {
                                doInterface.doMenu(item);
                            }
                        }
                    });
                    break;
            }
        }

    }

    /**
     * One row per list entry, nulls included. Calling this with a null list would throw
     * NullPointerException.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends the new posts at the end of the list and redraws every row, not only the added ones.
     * An empty list changes nothing but still triggers a full redraw.
     */
    public void addItems(List<Post> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Appends one post at the end. A null post is stored as is, and getItemViewType then throws
     * NullPointerException when it reaches that row.
     */
    public void addSingleItem(Post post) {
        mList.add(post);
        notifyDataSetChanged();
    }
    /**
     * Scans the whole list and does not stop at the first match. Every entry whose id equals the
     * new post's id when compared with == is replaced by the same object. If there is no match,
     * the list is left unchanged and nothing is redrawn.
     */
    public void replace(Post post){

        for(int index =0; index< mList.size(); index++){
            if(post.id==mList.get(index).id){
                mList.set(index, post);
                // Called once for each match, so two entries with the same id trigger two full
                // redraws.
                notifyDataSetChanged();

            }
        }
    }

    /**
     * Empties the shared list, which is also the caller's list, and redraws, leaving no rows.
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws every row without changing the list. Because the adapter holds the same Post objects
     * as the caller, changes made to their fields show up only after a call like this one.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Stays null until setQueryInterface is called. Every click handler checks it at click time
     * and does nothing while it is null.
     */
    private QueryInterface doInterface;

    /**
     * One method per kind of click. Each one receives the Post that was bound to the clicked row,
     * as captured in onBindViewHolder. doShowText is called only from the text row, and
     * doImageZoom only from image and unknown-type rows.
     */
    public interface QueryInterface {
        void doShowText(Post post);
        void doShowUser(Post post);
        void doImageZoom(Post post);
        void doVideoPlay(Post post);
        void doComment(Post post);
        void doLike(Post post);
        void doGift(Post post);
        void doShare(Post post);
        void doMenu(Post post);
    }

    /**
     * Can be called before or after rows are bound, because listeners read the field when clicked.
     * Passing null makes later clicks do nothing.
     */
    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface = doInterface;
    }
}
