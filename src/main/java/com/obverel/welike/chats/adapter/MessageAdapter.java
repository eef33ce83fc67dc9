/*
 * Renders a chat conversation in a RecyclerView. Each ChatMessage's messageType string picks one
 * of six row layouts (text, image, voice, video, gift, meeting invitation), and the sender id puts
 * the row on the right for the signed-in user or on the left for the peer. Binding loads avatars
 * through Glide and fetches missing media into a local path through ImageUtil and the Agora RTM
 * client, storing that path on the message. Taps go to a host-supplied QueryInterface, and voice
 * clips play through one PlayCallMediaUtil whose completion callback rebinds the finished row.
 * updateUploadProgress moves a message into upload state, lets the next bind register its
 * percentage label in a map, and then writes percentages straight into that label.
 */
package com.obverel.welike.chats.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.chats.utils.ImageUtil;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.model.UserAuth;
import com.solvonix.third.party.bo.MettingBOInvitationBO;
import com.obverel.welike.utils.DateTimeUtils;
import com.obverel.welike.utils.PlayCallMediaUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter over a list of ChatMessage. View types 1 to 6 come from getItemViewType, and
 * onBindViewHolder casts the holder to the class that onCreateViewHolder built for that type, so
 * the two methods and the string mapping must change together.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Context used for every Glide request and handed to ImageUtil when media must be fetched.
     */
    private Context mContext;
    /**
     * Agora RTM client, used here only to pass into ImageUtil.cacheImage, which resolves a
     * message's mediaId to a local path.
     */
    private RtmClient mRtmClient;
    /**
     * Host callbacks for taps. Every click handler checks it for null, so taps do nothing until
     * setQueryInterface is called.
     */
    private QueryInterface doInterface;
    /**
     * Single voice player shared by all voice rows. It remembers the row position it was started
     * for so its completion callback can refresh that row.
     */
    private PlayCallMediaUtil playCallMediaUtil;
    /**
     * The list being displayed. The constructor replaces this initial empty list with the caller's
     * list without copying it, so adds and clears here change the caller's list too.
     */
    private List<ChatMessage> mList = new ArrayList<>();
    /**
     * Play/stop toggle state shared by every voice row. It is set when a clip starts and cleared
     * on stop or completion, so while any clip plays, a tap on any voice row's button stops
     * playback instead of starting a new clip.
     */
    private boolean fabStateVolume = false;
    /**
     * Set to true in the constructor; not read anywhere in this class.
     */
    private boolean IsPeerToPeerMode = true;
    /**
     * Signed-in user. Its id decides which messages render on the right side, and its head photo
     * is the right-side avatar.
     */
    private UserAuth uMe = null;
    private String uTargetId = null;
    /**
     * Peer avatar URL for left-side rows. Most branches skip loading it when it is null or empty,
     * which leaves the recycled avatar view showing whatever image it last held.
     */
    private String uTargetPhoto = null;
    /**
     * Maps a message requestId to the progress TextView of the row showing that upload. Entries
     * are added during binding while isUpload is true and removed when updateUploadProgress sees
     * the upload finish.
     */
    private ConcurrentHashMap<Long, TextView> hashMap = new ConcurrentHashMap<>();
    /**
     * Starts a MediaPlayer as soon as it has finished preparing.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

    /**
     * On completion, stops, resets and releases the player, then clears the shared play flag. A
     * released player cannot be reused, so a new one is needed for the next clip.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            mp.reset();
            mp.release();
            fabStateVolume = false;
        }
    };

    /**
     * Keeps references to the supplied list, client, user and peer data. It also wires the
     * player's completion callback so a finished clip clears the play flag and rebinds its row,
     * and the rebind restores the play icon because isPlay() is false by then.
     */
    public MessageAdapter(Context context, RtmClient rtmClient, List<ChatMessage> items, UserAuth oMe, String peerId, String peerImageUrl) {
        mList = items;
        mContext = context;
        mRtmClient = rtmClient;
        IsPeerToPeerMode = true;
        uMe = oMe;
        uTargetId = peerId;
        uTargetPhoto = peerImageUrl;
        playCallMediaUtil = new PlayCallMediaUtil(false);
        playCallMediaUtil.setPlayComp(position -> {
            fabStateVolume = false;
            notifyItemChanged(position);

        });
    }
    /**
     * Finds the message whose requestId matches and updates its sizes. The first partial report
     * flips isUpload on and rebinds the row; that bind shows the progress views with a "1%"
     * placeholder and registers the row's TextView in hashMap. Later reports write the percentage
     * straight into that TextView without a rebind.
     */
    public void updateUploadProgress(long messageId, long currentSize, long totalSize) {
        Log.d("updateUploadProgress", "currentSize:" + currentSize + "totalSize:" + totalSize);
        // Linear scan over the list. It stops at the first match, so any later message with the
        // same requestId is never updated.
        for (int i = 0; i < mList.size(); i++) {
            if (messageId == mList.get(i).requestId) {
                mList.get(i).currentSize = currentSize;
                mList.get(i).totalSize = totalSize;
                // Only the first partial report triggers a rebind. The label is not in hashMap yet
                // at that point, so the percentage for this same call is skipped and the next call
                // fills it in.
                if (!mList.get(i).isUpload && currentSize < totalSize) {
                    mList.get(i).isUpload = true;
                    notifyItemChanged(i);
                }
                // Completion, including a zero totalSize: with totalSize 0 and currentSize 0 this
                // branch runs, so the division below never sees a zero divisor. The rebind hides
                // the progress views and the map entry is dropped.
                if (currentSize >= totalSize) {
                    mList.get(i).isUpload = false;
                    notifyItemChanged(i);
                    hashMap.remove(messageId);
                } else {
                    if (hashMap.containsKey(messageId)) {
                        // The "0%" pattern multiplies by 100 and rounds to a whole percent. For
                        // example, 512 of 2048 gives 0.25, which shows as "25%", and 1 of 3 shows
                        // as "33%".
                        DecimalFormat decimalFormat=new DecimalFormat("0%");
                        hashMap.get(messageId).setText(decimalFormat.format((double)currentSize/totalSize));
                    }
                }
                // The match has been handled, so the rest of the list is not scanned.
                return;
            }
        }
    }

    /**
     * Inflates the layout for view types 1 to 6 as returned by getItemViewType. Any other value
     * gets the text layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new TextTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_text, parent, false));
            }
            case 2: {
                return new ImageTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_image, parent, false));
            }
            case 3: {
                return new VoiceTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_voice, parent, false));
            }
            case 4: {
                return new VideoTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_video, parent, false));
            }
            case 5: {
                return new GiftTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_gift, parent, false));
            }
            case 6: {
                return new MettingTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_metting, parent, false));
            }
            // Fallback for an unexpected view type, which getItemViewType never returns.
            default: {
                return new TextTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_text, parent, false));
            }
        }
    }

    /**
     * Maps messageType in two steps: first the string to 0..5, then that index to the view type
     * 1..6. An unknown or unlisted string maps to -1 and then falls through to 1, so it gets a
     * text holder.
     */
    @Override
    public int getItemViewType(int position) {
        int vtype;
        // String switch: a null messageType throws NullPointerException here.
        switch (mList.get(position).messageType) {
            case "text":
                vtype = 0;
                break;
            case "image":
                vtype = 1;
                break;
            case "voice":
                vtype = 2;
                break;
            case "video":
                vtype = 3;
                break;
            case "gift":
                vtype = 4;
                break;
            case "meeting":
                vtype = 5;
                break;
            default:
                vtype = -1;
                break;
        }
        // The default label has no body of its own and sits just above case 0, so -1 falls through
        // into case 0 and returns 1.
        switch (vtype) {
            default:
            case 0: {
                return 1;
            }
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 4;
            }
            case 4: {
                return 5;
            }
            case 5: {
                return 6;
            }
        }
    }

    /**
     * Binds one row. Holders are recycled, so every bind rewrites the text, images, visibility of
     * both sides and every click listener, and each listener captures this bind's item and holder.
     * The side is chosen by comparing the sender id with the signed-in user's id as numbers.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
        final ChatMessage item = mList.get(listPosition);

        // A null entry in the list leaves the recycled holder untouched.
        if (item != null) {
            int vtype = -1;
            // Repeats getItemViewType's string mapping, but an unknown type stays -1 here. No case
            // below matches -1, so such a row keeps the text holder's previous content.
            switch (item.messageType) {
                case "text":
                    vtype = 0;
                    break;
                case "image":
                    vtype = 1;
                    break;
                case "voice":
                    vtype = 2;
                    break;
                case "video":
                    vtype = 3;
                    break;
                case "gift":
                    vtype = 4;
                    break;
                case "meeting":
                    vtype = 5;
                    break;
                default:
                    break;
            }

            switch (vtype) {
                case 0: {
                    // Both ids are parsed as longs, so "0042" and "42" count as the same sender. A
                    // non-numeric id throws NumberFormatException. When this is true the message
                    // is the user's own and goes on the right.
                    if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                        Glide.with(this.mContext).load(this.uMe.getHeadphoto())
                                .error(R.drawable.avatar_define)
                                .into(((TextTypeViewHolder) holder).item_head_right);
                        ((TextTypeViewHolder) holder).item_msg_right.setText(item.chatContent);
                        ((TextTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((TextTypeViewHolder) holder).item_msg_right.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                //复制聊天消息
                                copyText(item.chatContent, v.getContext());
                                return true;
                            }
                        });
                        //渲染访问用户的点击事件
                        ((TextTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((TextTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                        ((TextTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                    } else {
                        //设置头像
                        if (this.uTargetPhoto != null && !this.uTargetPhoto.equals("")) {
                            // Peer avatar with a fallback drawable if loading fails; skipped when
                            // no URL is known.
                            Glide.with(this.mContext).load(this.uTargetPhoto)
                                    .error(R.drawable.avatar_define)
                                    .into(((TextTypeViewHolder) holder).item_head_left);
                        }
                        ((TextTypeViewHolder) holder).item_msg_left.setText(item.chatContent);
                        ((TextTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        //复制
                        ((TextTypeViewHolder) holder).item_msg_left.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                //复制聊天消息
                                copyText(item.chatContent, v.getContext());
                                return true;
                            }
                        });
                        //渲染访问用户的点击事件
                        ((TextTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((TextTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                        ((TextTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                    }
                }
                break;
                case 1: {

                    if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                        Glide.with(this.mContext).load(this.uMe.getHeadphoto())
                                .error(R.drawable.avatar_define)
                                .into(((ImageTypeViewHolder) holder).item_head_right);
                        // If the image was fetched before, its stored local path is loaded
                        // directly. Otherwise it is fetched through ImageUtil and the path is
                        // saved on the message, so later binds take the fast branch.
                        if (!TextUtils.isEmpty(item.cachePath)) {
                            Glide.with(this.mContext).load(item.cachePath).into(((ImageTypeViewHolder) holder).item_img_right);
                        } else {
                            // Asynchronous fetch by mediaId. A failure is ignored, so the image
                            // view keeps its previous content and the fetch is tried again on the
                            // next bind.
                            ImageUtil.cacheImage(this.mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    item.cachePath = s;
                                    // The success callback is not assumed to run on the main
                                    // thread, so the Glide load is posted to the UI thread. It
                                    // targets the holder captured at bind time.
                                    PictureThreadUtils.runOnUiThread(() ->
                                            Glide.with(mContext).load(s).into(((ImageTypeViewHolder) holder).item_img_right));
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {

                                }
                            });
                        }
                        ((ImageTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((ImageTypeViewHolder) holder).item_img_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doImageZoom(item);
                                }
                            }
                        });
                        //渲染访问用户的点击事件
                        ((ImageTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((ImageTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                        ((ImageTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                    } else {
                        //设置头像
                        if (this.uTargetPhoto != null && !this.uTargetPhoto.equals("")) {
                            Glide.with(this.mContext).load(this.uTargetPhoto)
                                    .error(R.drawable.avatar_define)
                                    .into(((ImageTypeViewHolder) holder).item_head_left);
                        }
                        if (!TextUtils.isEmpty(item.cachePath)) {
                            Glide.with(this.mContext).load(item.cachePath).into(((ImageTypeViewHolder) holder).item_img_left);
                        } else {
                            ImageUtil.cacheImage(this.mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    // Same as the own-image branch, except the path is written to
                                    // the message inside the UI-thread block.
                                    PictureThreadUtils.runOnUiThread(()->{
                                        item.cachePath = s;
                                        Glide.with(mContext).load(s).into(((ImageTypeViewHolder) holder).item_img_left);
                                    });
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {

                                }
                            });
                        }
                        ((ImageTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        //图片的点击事件
                        ((ImageTypeViewHolder) holder).item_img_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doImageZoom(item);
                                }
                            }
                        });
                        //渲染访问用户的点击事件
                        ((ImageTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((ImageTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                        ((ImageTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                    }
                }
                break;
                case 2: {
                    // Voice clips are fetched up front if missing because the play button passes
                    // item.cachePath directly to the player. The callback only stores the path and
                    // does not rebind.
                    if (TextUtils.isEmpty(item.cachePath)) {
                        ImageUtil.cacheImage(this.mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                item.cachePath = s;
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    // Own voice message: avatar, duration in seconds, for example mediaDuration 7
                    // gives "7s", a play toggle, and upload progress when applicable.
                    if ((Long.parseLong(item.fromUserId)) == Long.parseLong(uMe.getId())) {
                        // The icon is reset to play only while nothing is playing. During playback
                        // a rebind leaves the icon as it was, and the completion callback later
                        // rebinds with isPlay() false.
                        if (!playCallMediaUtil.isPlay()) {
                            ((VoiceTypeViewHolder) holder).ivPlay_right.setImageResource(R.mipmap.play_circle);
                        }
                        Glide.with(this.mContext).load(this.uMe.getHeadphoto())
                                .error(R.drawable.avatar_define)
                                .into(((VoiceTypeViewHolder) holder).item_head_right);
                        ((VoiceTypeViewHolder) holder).item_msg_right.setText(String.valueOf(item.mediaDuration) + "s");
                        ((VoiceTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((VoiceTypeViewHolder) holder).ivPlay_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shared flag: if any clip is marked as playing, this tap stops
                                // the player and shows the play icon on this row.
                                if (fabStateVolume) {
                                    fabStateVolume = false;
                                    playCallMediaUtil.stopPlay();
                                    ((VoiceTypeViewHolder) holder).ivPlay_right.setImageResource(R.mipmap.play_circle);
                                } else {
                                    try {
                                        //播放
                                        fabStateVolume = true;
                                        // Records the bind-time position so the completion
                                        // callback can notifyItemChanged the right row. It must be
                                        // set before play so the callback sees it.
                                        playCallMediaUtil.setPosition(listPosition);
                                        playCallMediaUtil.play(item.cachePath);
                                        ((VoiceTypeViewHolder) holder).ivPlay_right.
                                                setImageResource(R.mipmap.pause_circle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        ((VoiceTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                        ((VoiceTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                        // While uploading, shows the "1%" placeholder and registers this row's
                        // label so updateUploadProgress can write percentages into it directly.
                        if (item.isUpload) {
                            ((VoiceTypeViewHolder) holder).tvProgress.setText("1%");
                            ((VoiceTypeViewHolder) holder).tvProgress.setVisibility(View.VISIBLE);
                            ((VoiceTypeViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                            hashMap.put(item.requestId, ((VoiceTypeViewHolder) holder).tvProgress);
                        } else {
                            ((VoiceTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                            ((VoiceTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                        }
                    } else {
                        ((VoiceTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                        ((VoiceTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);

                        // Peer voice rows never show upload progress; the rest mirrors the
                        // own-message branch on the left-side views.
                        if (!playCallMediaUtil.isPlay()) {
                            ((VoiceTypeViewHolder) holder).ivPlay_left.setImageResource(R.mipmap.play_circle);
                        }
                        if (uTargetPhoto != null && !uTargetPhoto.equals("")) {
                            Glide.with(this.mContext).load(this.uTargetPhoto)
                                    .error(R.drawable.avatar_define)
                                    .into(((VoiceTypeViewHolder) holder).item_head_left);
                        }
                        ((VoiceTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((VoiceTypeViewHolder) holder).item_msg_left.setText(item.mediaDuration + "s");
                        ((VoiceTypeViewHolder) holder).ivPlay_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fabStateVolume) {
                                    fabStateVolume = false;
                                    playCallMediaUtil.stopPlay();
                                    ((VoiceTypeViewHolder) holder).ivPlay_left.setImageResource(R.mipmap.play_circle);
                                } else {
                                    try {
                                        //播放
                                        fabStateVolume = true;
                                        playCallMediaUtil.setPosition(listPosition);
                                        playCallMediaUtil.play(item.cachePath);
                                        ((VoiceTypeViewHolder) holder).ivPlay_left.
                                                setImageResource(R.mipmap.pause_circle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        ((VoiceTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                        ((VoiceTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                    }
                }
                break;
                case 3: {
                    // Video media is fetched the same way as voice. The thumbnail below is loaded
                    // from whatever cachePath holds at this moment, so a freshly fetched path
                    // appears only on a later bind.
                    if (TextUtils.isEmpty(item.cachePath)) {
                        ImageUtil.cacheImage(this.mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                item.cachePath = s;
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    // Own video row. The own avatar here loads only when the peer photo URL is
                    // non-empty.
                    if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                        if (uTargetPhoto != null && !uTargetPhoto.equals("")) {
                            Glide.with(this.mContext).load(this.uMe.getHeadphoto())
                                    .error(R.drawable.avatar_define)
                                    .into(((VideoTypeViewHolder) holder).item_head_right);
                        }
                        // Glide loads the cached media path into the thumbnail view; an empty path
                        // leaves nothing loaded.
                        Glide.with(this.mContext).load(item.cachePath)
                                .into(((VideoTypeViewHolder) holder).item_thumbnail_right);
                        ((VideoTypeViewHolder) holder).ivPlay_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVideoPlay(item);
                                }
                            }
                        });
                        ((VideoTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((VideoTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                        ((VideoTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                        // Same upload-progress handling as own voice messages, with the label
                        // registered under requestId.
                        if (item.isUpload) {
                            ((VideoTypeViewHolder) holder).tvProgress.setText("1%");
                            ((VideoTypeViewHolder) holder).tvProgress.setVisibility(View.VISIBLE);
                            ((VideoTypeViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                            hashMap.put(item.requestId, ((VideoTypeViewHolder) holder).tvProgress);
                        } else {
                            ((VideoTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                            ((VideoTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                        }

                    } else {
                        ((VideoTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                        ((VideoTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                        //设置头像
                        Glide.with(this.mContext).load(this.uTargetPhoto)
                                .error(R.drawable.avatar_define)
                                .into(((VideoTypeViewHolder) holder).item_head_left);
                        //加载视频截图

                        Glide.with(this.mContext).load(item.cachePath)
                                .into(((VideoTypeViewHolder) holder).item_thumbnail_left);
                        //播放视频
                        ((VideoTypeViewHolder) holder).ivPlay_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVideoPlay(item);
                                }
                            }
                        });
                        ((VideoTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((VideoTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                        ((VideoTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                    }
                }
                break;
                // Gift rows follow the image flow: load the cached path or fetch and then load on
                // the UI thread. Taps on the image go to doGiftShow and taps on the avatar go to
                // doVisitUser.
                case 4: {
                    if ((Long.parseLong(item.fromUserId)) == Long.parseLong(uMe.getId())) {
                        //设置头像
                        if (this.uTargetPhoto != null && !this.uTargetPhoto.equals("")) {
                            Glide.with(this.mContext).load(this.uMe.getHeadphoto())
                                    .error(R.drawable.avatar_define)
                                    .into(((GiftTypeViewHolder) holder).item_head_right);
                        }
                        // Own gift image, loaded from the cache or fetched into item.cachePath as
                        // with images.
                        if (!TextUtils.isEmpty(item.cachePath)) {
                            Glide.with(this.mContext).load(item.cachePath).into(((GiftTypeViewHolder) holder).item_img_right);
                        } else {
                            ImageUtil.cacheImage(this.mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    item.cachePath = s;
                                    PictureThreadUtils.runOnUiThread(() ->
                                            Glide.with(mContext).load(s).into(((GiftTypeViewHolder) holder).item_img_right));
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {

                                }
                            });
                        }
                        ((GiftTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        //渲染访问用户的点击事件
                        ((GiftTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((GiftTypeViewHolder) holder).item_img_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doGiftShow(item);
                                }
                            }
                        });
                        ((GiftTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                        ((GiftTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                    } else {
                        //设置头像
                        if (this.uTargetPhoto != null && !this.uTargetPhoto.equals("")) {
                            Glide.with(this.mContext).load(this.uTargetPhoto)
                                    .error(R.drawable.avatar_define)
                                    .into(((GiftTypeViewHolder) holder).item_head_left);
                        }
                        if (!TextUtils.isEmpty(item.cachePath)) {
                            Glide.with(this.mContext).load(item.cachePath).into(((GiftTypeViewHolder) holder).item_img_left);
                        } else {
                            ImageUtil.cacheImage(this.mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    item.cachePath = s;
                                    PictureThreadUtils.runOnUiThread(() ->
                                            Glide.with(mContext).load(s).into(((GiftTypeViewHolder) holder).item_img_left));
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {

                                }
                            });
                        }
                        ((GiftTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        ((GiftTypeViewHolder) holder).item_img_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doGiftShow(item);
                                }
                            }
                        });
                        //渲染访问用户的点击事件
                        ((GiftTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((GiftTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                        ((GiftTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);

                    }
                }
                break;
                // Meeting invitation. chatContent holds JSON that is parsed into the invitation
                // object on every bind, and the text shows the source followed by the room name.
                case 5: {
                    MettingBOInvitationBO meeting = null;
                    //渲染填充Meeting 界面 并且实现跳转
                    Log.d("chatContent", item.chatContent);
                    Gson gson = new Gson();
                    // Gson returns null for null or empty input and throws on malformed JSON; the
                    // code below dereferences the result without a check.
                    meeting = gson.fromJson(item.chatContent, MettingBOInvitationBO.class);
                    // The anonymous listeners can only capture effectively final locals, and
                    // meeting is assigned twice, so a final copy is captured instead.
                    MettingBOInvitationBO finalMeeting = meeting;

                    if ((Long.parseLong(item.fromUserId)) == Long.parseLong(uMe.getId())) {
                        //设置头像
                        Glide.with(this.mContext).load(this.uMe.getHeadphoto())
                                .error(R.drawable.avatar_define)
                                .into(((MettingTypeViewHolder) holder).item_head_right);

                        // Invitation text built from the parsed source and room name, shown on the
                        // own side.
                        String str = finalMeeting.getSource() + " 邀请你加入会议 " + "【" + finalMeeting.getRoomName() + "】";
                        ((MettingTypeViewHolder) holder).tv_invitation_info_right.setText(str);
                        ((MettingTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        //渲染访问用户的点击事件
                        ((MettingTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((MettingTypeViewHolder) holder).tv_join_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.joinRoom(finalMeeting);
                                }
                            }
                        });
                        ((MettingTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                        ((MettingTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                    } else {
                        //设置头像
                        if (this.uTargetPhoto != null && !this.uTargetPhoto.equals("")) {
                            Glide.with(this.mContext).load(this.uTargetPhoto)
                                    .error(R.drawable.avatar_define)
                                    .into(((MettingTypeViewHolder) holder).item_head_left);
                        }

                        String str = finalMeeting.getSource() + " 邀请你加入会议 " + "【" + finalMeeting.getRoomName() + "】";
                        ((MettingTypeViewHolder) holder).tv_invitation_info_left.setText(str);
                        ((MettingTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                        //渲染访问用户的点击事件
                        ((MettingTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    doInterface.doVisitUser(item);
                                }
                            }
                        });
                        ((MettingTypeViewHolder) holder).tv_join_left.setOnClickListener(new View.OnClickListener() {
                            // Peer invitation: before joining, uuidCall is overwritten with the
                            // inviter's sourceId. The object is captured by the listener and
                            // mutated in place, so repeated taps pass the already replaced value.
                            @Override
                            public void onClick(View v) {
                                if (doInterface != null) {
                                    //将uuid换成邀请方的sourceId
                                    finalMeeting.setUuidCall(finalMeeting.getSourceId());
                                    doInterface.joinRoom(finalMeeting);
                                }
                            }
                        });
                        ((MettingTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                        ((MettingTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);

                    }
                }
            }
        }
    }

    /**
     * Row count is the current size of the shared list.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Direct positional access; an out-of-range position throws IndexOutOfBoundsException.
     */
    public ChatMessage getItem(int position) {
        return mList.get(position);
    }

    /**
     * Appends a message unless an equal one (by ChatMessage.equals) is already present, then
     * announces a single insertion at the old end. For example, with 10 items the new one is
     * inserted at index 10.
     */
    public void addSingleItem(ChatMessage item) {
        if (!mList.contains(item)) {
            int start = mList.size();
            mList.add(item);
            notifyItemInserted(start);
        }
    }

    /**
     * Adds each message not already present. Messages added earlier in the same batch count as
     * present, so duplicates inside the batch are added once. It refreshes the whole list even
     * when nothing was added.
     */
    public void addItems(List<ChatMessage> objects) {
        for (ChatMessage item : objects) {
            if (!mList.contains(item)) {
                mList.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list shared with the caller and refreshes all rows.
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Registers the host callbacks used by every row's click handlers; passing null makes those
     * taps no-ops.
     */
    public void setQueryInterface(QueryInterface inter) {
        doInterface = inter;
    }

    /**
     * Text row holder. Each row has a left layout for peer messages and a right layout for own
     * messages, and binding shows exactly one of them.
     */
    public static class TextTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearTime;
        TextView tvTime;
        RelativeLayout layoutLeft;
        ImageView item_head_left;
        TextView item_msg_left;
        RelativeLayout layoutRight;
        ImageView item_head_right;
        TextView item_msg_right;

        public TextTypeViewHolder(View itemView) {
            super(itemView);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvTime = itemView.findViewById(R.id.tvTime);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            item_head_left = itemView.findViewById(R.id.item_head_left);
            item_msg_left = itemView.findViewById(R.id.item_msg_left);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            item_head_right = itemView.findViewById(R.id.item_head_right);
            item_msg_right = itemView.findViewById(R.id.item_msg_right);
        }
    }

    /**
     * Image row holder with left and right avatar and image views. Binding in this class does not
     * use its progress views.
     */
    public static class ImageTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearTime;
        TextView tvTime;
        RelativeLayout layoutLeft;
        ImageView item_head_left;
        ImageView item_img_left;
        RelativeLayout layoutRight;
        ImageView item_head_right;
        ImageView item_img_right;
        ProgressBar progressbar;
        TextView tvProgress;

        public ImageTypeViewHolder(View itemView) {
            super(itemView);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvTime = itemView.findViewById(R.id.tvTime);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            item_head_left = itemView.findViewById(R.id.item_head_left);
            item_img_left = itemView.findViewById(R.id.item_img_left);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            item_head_right = itemView.findViewById(R.id.item_head_right);
            item_img_right = itemView.findViewById(R.id.item_img_right);
            progressbar = itemView.findViewById(R.id.progressbar);
            tvProgress = itemView.findViewById(R.id.tv_progress);
        }
    }

    /**
     * Voice row holder. The play buttons, duration labels and the single progress bar and label
     * are driven by the voice branch of onBindViewHolder.
     */
    public static class VoiceTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearTime;
        TextView tvTime;
        RelativeLayout layoutLeft;
        ImageView item_head_left;
        TextView item_msg_left;
        ImageView ivPlay_left;
        RelativeLayout layoutRight;
        ImageView item_head_right;
        TextView item_msg_right;
        ImageView ivPlay_right;
        ProgressBar progressbar;
        TextView tvProgress;
        public VoiceTypeViewHolder(View itemView) {
            super(itemView);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvTime = itemView.findViewById(R.id.tvTime);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            item_head_left = itemView.findViewById(R.id.item_head_left);
            item_msg_left = itemView.findViewById(R.id.item_msg_left);
            ivPlay_left = itemView.findViewById(R.id.ivPlay_left);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            item_head_right = itemView.findViewById(R.id.item_head_right);
            item_msg_right = itemView.findViewById(R.id.item_msg_right);
            ivPlay_right = itemView.findViewById(R.id.ivPlay_right);
            progressbar = itemView.findViewById(R.id.progressbar);
            tvProgress = itemView.findViewById(R.id.tv_progress);
        }
    }

    /**
     * Video row holder. Thumbnail, play button and upload progress views for both sides are found
     * by id in the video layout.
     */
    public static class VideoTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearTime;
        TextView tvTime;
        RelativeLayout layoutLeft;
        ImageView item_head_left;
        ImageView item_thumbnail_left;
        ImageView ivPlay_left;
        RelativeLayout layoutRight;
        ImageView item_head_right;
        ImageView item_thumbnail_right;
        ImageView ivPlay_right;
        ProgressBar progressbar;
        TextView tvProgress;

        public VideoTypeViewHolder(View itemView) {
            super(itemView);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvTime = itemView.findViewById(R.id.tvTime);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            item_head_left = itemView.findViewById(R.id.item_head_left);
            item_thumbnail_left = itemView.findViewById(R.id.item_img_left);
            ivPlay_left = itemView.findViewById(R.id.ivPlay_left);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            item_head_right = itemView.findViewById(R.id.item_head_right);
            item_thumbnail_right = itemView.findViewById(R.id.item_msg_right);
            ivPlay_right = itemView.findViewById(R.id.ivPlay_right);
            progressbar = itemView.findViewById(R.id.progressbar);
            tvProgress = itemView.findViewById(R.id.tv_progress);
        }
    }

    /**
     * Gift row holder with an avatar and a gift image per side.
     */
    public static class GiftTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearTime;
        TextView tvTime;
        RelativeLayout layoutLeft;
        ImageView item_head_left;
        ImageView item_img_left;
        RelativeLayout layoutRight;
        ImageView item_head_right;
        ImageView item_img_right;

        public GiftTypeViewHolder(View itemView) {
            super(itemView);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvTime = itemView.findViewById(R.id.tvTime);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            item_head_left = itemView.findViewById(R.id.item_head_left);
            item_img_left = itemView.findViewById(R.id.item_img_left);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            item_head_right = itemView.findViewById(R.id.item_head_right);
            item_img_right = itemView.findViewById(R.id.item_img_right);
        }
    }

    /**
     * Meeting invitation holder with invitation text and a join button per side.
     */
    public static class MettingTypeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearTime;
        TextView tvTime;
        /**
         * The side containers here are LinearLayout, unlike the other holders. The inflated layout
         * must use that class or the assignment throws ClassCastException.
         */
        LinearLayout layoutLeft;
        ImageView item_head_left;
        TextView tv_invitation_info_left;
        TextView tv_join_left;
        LinearLayout layoutRight;
        ImageView item_head_right;
        TextView tv_invitation_info_right;
        TextView tv_join_right;

        public MettingTypeViewHolder(View itemView) {
            super(itemView);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvTime = itemView.findViewById(R.id.tvTime);
            layoutLeft = itemView.findViewById(R.id.layoutLeft);
            item_head_left = itemView.findViewById(R.id.item_head_left);
            tv_invitation_info_left = itemView.findViewById(R.id.tv_invitation_info_left);
            tv_join_left = itemView.findViewById(R.id.tv_join_left);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            item_head_right = itemView.findViewById(R.id.item_head_right);
            tv_invitation_info_right = itemView.findViewById(R.id.tv_invitation_info_right);
            tv_join_right = itemView.findViewById(R.id.tv_join_right);
        }
    }

    /**
     * Callbacks the host implements for taps: image zoom, user profile, video playback, gift
     * display and joining a meeting room with the parsed invitation.
     */
    public interface QueryInterface {
        void doImageZoom(ChatMessage item);

        void doVisitUser(ChatMessage item);

        void doVideoPlay(ChatMessage item);

        void doGiftShow(ChatMessage item);

        void joinRoom(MettingBOInvitationBO finalMeeting);
    }

    /**
     * Lets the host stop voice playback, for example when the screen closes. It does not touch the
     * shared play flag.
     */
    public void stopPlay() {
        //停止播放音频
        if (playCallMediaUtil != null) {
            playCallMediaUtil.stopPlay();
        }

    }

    // 复制文本
    private void copyText(String text, Context context) {
        // Uses the clicking view's context to reach the system clipboard service.
        ClipboardManager clipboardManager =  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain-text clip with a fixed label; the label is metadata and does not change what gets
        // pasted.
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
        // Confirms the copy with a short toast using a string resource.
        ToastUtils.s(context, context.getString(R.string.text_copy_sucess));
    }
}
