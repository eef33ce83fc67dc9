/*
 * Shows a group chat's messages in a RecyclerView. Each message becomes a text, image, voice,
 * video, gift or file row, on the right when the sender id equals the signed-in user's id and on
 * the left otherwise. getItemViewType turns each message's messageType string into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder. Media
 * not yet on the device is fetched through ImageUtil.cacheImage, and the resulting local path is
 * stored back on the message as cachePath. Upload progress for the user's own voice, video and
 * file rows flows from updateUploadProgress into the progress label that each row registers in
 * hashMap while it binds. Taps are handed to the host through the QueryInterface set with
 * setQueryInterface.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.chats.utils.ImageUtil;
import com.obverel.welike.db.dbmodel.ChatMessage;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.utils.DateTimeUtils;
import com.obverel.welike.utils.PlayCallMediaUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private RtmClient mRtmClient;
    /**
     * The constructor replaces this empty list with the caller's list object, so the adapter and
     * the caller share one list: addItems, addSingleItem and clear change the caller's list as
     * well.
     */
    private List<ChatMessage> mList = new ArrayList<>();
    /**
     * Plays voice messages. It is built once in the constructor, and its completion callback
     * resets the row that was playing.
     */
    private PlayCallMediaUtil playCallMediaUtil;
    /**
     * Stays null until setQueryInterface is called. Every click handler checks for null, so taps
     * on avatars, images, videos and files do nothing until a host is attached.
     */
    private QueryInterface doInterface;
    /**
     * A single play/stop flag shared by all voice rows. While it is true, tapping any row's play
     * button stops playback instead of starting a new one.
     */
    private boolean fabStateVolume = false;
    /**
     * The signed-in user. Its id decides which side a message goes on, and its head photo is the
     * avatar on right-hand rows.
     */
    private UserAuth uMe = null;
    /**
     * Maps an upload's requestId to the progress label of the row that shows it. onBindViewHolder
     * adds an entry when it binds a row whose isUpload is set, and updateUploadProgress writes
     * percentages into it and removes the entry once the upload completes.
     */
    private ConcurrentHashMap<Long, TextView> hashMap = new ConcurrentHashMap<>();

    /**
     * Stores the given list by reference, not as a copy. It also creates the voice player and
     * hooks its completion callback before any row can start playback.
     */
    public GroupChatMessageAdapter(Context context, RtmClient rtmClient, List<ChatMessage> list, UserAuth ume) {
        this.mList = list;
        this.mContext = context;
        this.mRtmClient = rtmClient;
        this.uMe = ume;
        playCallMediaUtil = new PlayCallMediaUtil(false);
        // When a voice clip ends, the flag is cleared and the row at the index the player passes
        // back is rebound. The play buttons pass the row position to the player through
        // setPosition before each play, so the rebind can put that row's icon back to play_circle.
        playCallMediaUtil.setPlayComp(index -> {
            fabStateVolume = false;
            notifyItemChanged(index);
        });
    }

    /**
     * Applies one upload progress report to the message with this requestId. It switches the row
     * into or out of its progress state with a rebind. In between, it only rewrites the registered
     * percentage label, so the row is not rebound on every report.
     */
    public void updateUploadProgress(long requestId, long currentSize, long totalSize){
        Log.d("updateUploadProgress","currentSize:"+currentSize+"totalSize:"+totalSize);
        // A linear scan over the list; only the first message whose requestId matches is updated.
        for(int i =0;i<mList.size();i++){
            if(requestId==mList.get(i).requestId){
                mList.get(i).currentSize = currentSize;
                mList.get(i).totalSize = totalSize;
                // This is the first report of an unfinished upload. The row is marked uploading
                // and rebound, and that rebind shows the bar with "1%" and registers its label in
                // hashMap. Until the rebind happens the label is not in the map, so this report's
                // own percentage is not written.
                if(!mList.get(i).isUpload && currentSize<totalSize){
                    mList.get(i).isUpload = true;
                    notifyItemChanged(i);
                }
                // A finished upload hides the progress views through a rebind and drops the label
                // from the map. With totalSize 0 any report lands here, so the division below
                // never runs with a zero divisor.
                if(currentSize>=totalSize){
                    mList.get(i).isUpload = false;
                    notifyItemChanged(i);
                    hashMap.remove(requestId);
                }else{
                    if(hashMap.containsKey(requestId)) {
                        // The "0%" pattern multiplies the fraction by 100 and rounds it to a whole
                        // number. For example, 512 of 2048 gives 0.25, shown as "25%", and 1 of 3
                        // gives "33%".
                        hashMap.get(requestId).setText(new DecimalFormat("0%").format((double) currentSize / totalSize));
                    }
                }
                // Stops at the first match, so a duplicate requestId later in the list is never
                // updated.
                return;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view types come from getItemViewType: 1 text, 2 image, 3 voice, 4 video, 5 file, 6
        // gift. Each one picks a layout and the holder class that onBindViewHolder later casts to.
        switch (viewType){
            case 1:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_text, parent,false);
                return new TextTypeViewHolder(view);
            }
            case 2:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image, parent,false);
                return new ImageTypeViewHolder(view);
            }
            case 3:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_voice, parent,false);
                return new VoiceTypeViewHolder(view);
            }
            case 4:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_video, parent,false);
                return new VideoTypeViewHolder(view);
            }
            // File rows reuse the image layout and ImageTypeViewHolder. onBindViewHolder then
            // shows a file icon in them instead of a picture.
            case 5:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image, parent,false);
                return new ImageTypeViewHolder(view);
            }
            case 6:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_gift, parent,false);
                return new GiftTypeViewHolder(view);
            }
            // Any other view type gets a text row. This is the same holder that getItemViewType's
            // default of 1 leads to.
            default:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_text, parent,false);
                return new TextTypeViewHolder(view);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Two steps. The messageType string first becomes an internal code: text 0, image 1, voice
        // 2, video 3, gift 4, file 5, and -1 for anything else. The code then becomes the view
        // type. A null messageType makes the string switch throw a NullPointerException.
        int type = -1;
        switch (mList.get(position).messageType){
            case "text":type = 0;break;
            case "image":type = 1;break;
            case "voice":type = 2;break;
            case "video":type = 3;break;
            case "gift":type = 4;break;
            case "file":type = 5;break;
        }

        // view types: 1 text, 2 image, 3 voice, 4 video, 5 file, 6 gift
        switch (type){
            // Example: "gift" becomes code 4 and returns view type 6, so a GiftTypeViewHolder is
            // created. "text" (code 0) and any unknown string (code -1) both fall to the default
            // and return 1.
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 6;
            case 5:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * Fills one row. The messageType string is mapped to the same internal codes as in
     * getItemViewType. Each branch casts the holder to the class that the matching view type
     * created, so the two mappings must stay in step, or the casts throw ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int listPosition) {
        final ChatMessage item = mList.get(listPosition);
        // A null entry is skipped and the holder keeps whatever it showed before.
        if (item == null) {
            return;
        }
        int type = -1;
        switch (item.messageType){
            case "text":type = 0;break;
            case "image":type = 1;break;
            case "voice":type = 2;break;
            case "video":type = 3;break;
            case "gift":type = 4;break;
            case "file":type = 5;break;
        }
        switch (type){
            case 0:
                // The sender is compared as numbers, so "007" and "7" count as the same user. Both
                // ids must parse as longs; otherwise parseLong throws a NumberFormatException
                // during binding.
                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((TextTypeViewHolder) holder).item_head_right);

                    ((TextTypeViewHolder) holder).item_msg_right.setText(item.chatContent);
                    ((TextTypeViewHolder) holder).item_msg_right.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press copies the message text to the clipboard. Returning
                            // true consumes the event, so the press is not handled any further.
                            copyText(item.chatContent,v.getContext());
                            return true;
                        }
                    });
                    ((TextTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((TextTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((TextTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((TextTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                } else {
                    // Glide is only called when the sender has an icon; with an empty icon the
                    // view keeps the drawable it already had.
                    if(!TextUtils.isEmpty( item.fromUserIcon)) {
                        Glide.with(mContext)
                                .load(item.fromUserIcon)
                                .error(R.drawable.avatar_define)
                                .into(((TextTypeViewHolder) holder).item_head_left);
                    }

                    ((TextTypeViewHolder) holder).item_msg_left.setText(item.chatContent);
                    ((TextTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((TextTypeViewHolder) holder).item_msg_left.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            copyText(item.chatContent,v.getContext());
                            return true;
                        }
                    });
                    ((TextTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((TextTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((TextTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }
                break;
            // Image row. A stored cachePath is loaded directly. Without one, the media is fetched
            // first and then shown in the holder captured by the callback.
            case 1:

                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((ImageTypeViewHolder) holder).item_head_right);
                    if(!TextUtils.isEmpty(item.cachePath)){
                        Glide.with(mContext)
                                .load(item.cachePath).into(((ImageTypeViewHolder) holder).item_img_right);
                    }else{
                        // Fetches the media by mediaId. The returned local path is saved on the
                        // message, so later binds of this row take the direct path above and skip
                        // the fetch.
                        ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                item.cachePath = s;
                                // The callback may come from another thread, so the Glide call
                                // into the view is posted to the UI thread.
                                PictureThreadUtils.runOnUiThread(() -> Glide.with(mContext)
                                        .load(s).into(((ImageTypeViewHolder) holder).item_img_right));
                            }
                            // On failure cachePath stays empty, so the next bind of this row calls
                            // cacheImage again.
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    ((ImageTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((ImageTypeViewHolder) holder).item_img_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doImageZoom(item);
                            }
                        }
                    });
                    ((ImageTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((ImageTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((ImageTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                } else {
                    if(!TextUtils.isEmpty( item.fromUserIcon)) {
                        Glide.with(mContext)
                                .load(item.fromUserIcon)
                                .error(R.drawable.avatar_define)
                                .into(((ImageTypeViewHolder) holder).item_head_left);
                    }
                    if(!TextUtils.isEmpty(item.cachePath)){
                        Glide.with(mContext)
                                .load(item.cachePath).into(((ImageTypeViewHolder) holder).item_img_left);
                    }else{
                        ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {


                               // On the received side, both the cachePath assignment and the Glide
                               // load run inside the posted UI-thread block.
                               PictureThreadUtils.runOnUiThread(()-> {
                                   item.cachePath = s;
                                   Glide.with(mContext)
                                           .load(s).into(((ImageTypeViewHolder) holder).item_img_left);
                               });
                            }
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    ((ImageTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((ImageTypeViewHolder) holder).item_img_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doImageZoom(item);
                            }
                        }
                    });
                    ((ImageTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((ImageTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((ImageTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }

                break;
            // Voice row. The clip's file is fetched into cachePath before the sides are handled.
            // The view is not refreshed afterwards, because only the play button reads the path.
            case 2:
                if(TextUtils.isEmpty(item.cachePath)) {
                    ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String path) {
                            item.cachePath = path;
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {

                        }
                    });
                }
                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    // The icon is reset to play only while nothing is playing. During playback the
                    // holder keeps the icon it already has.
                    if (!playCallMediaUtil.isPlay()) {
                        ((VoiceTypeViewHolder) holder).ivPlay_right.setImageResource(R.mipmap.play_circle);
                    }
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((VoiceTypeViewHolder) holder).item_head_right);
                    ((VoiceTypeViewHolder) holder).item_msg_right.setText(String.valueOf(item.mediaDuration) + "s");
                    ((VoiceTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((VoiceTypeViewHolder) holder).ivPlay_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared flag decides the action. When it is true, this tap stops
                            // the current playback, whichever row started it. When it is false,
                            // the tap starts this row's clip.
                            if (fabStateVolume) {
                                playCallMediaUtil.stopPlay();
                                ((VoiceTypeViewHolder) holder).ivPlay_right.setImageResource(R.mipmap.play_circle);
                                fabStateVolume = false;
                            } else {
                                // If setPosition or play throws, the pause icon and the flag are
                                // never set, because they come after those calls inside the try
                                // block. The row stays in its stopped state.
                                try {
                                    // The position is handed to the player before play, so the
                                    // completion callback can rebind this row when the clip ends.
                                    playCallMediaUtil.setPosition(listPosition);
                                    // play receives whatever cachePath holds at tap time, which is
                                    // the path the earlier fetch stored, if it has finished.
                                    playCallMediaUtil.play(item.cachePath);
                                    ((VoiceTypeViewHolder) holder).ivPlay_right.setImageResource(R.mipmap.pause_circle);
                                    fabStateVolume = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    ((VoiceTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((VoiceTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);

                    // Only the user's own rows show upload progress. The bar starts at "1%", and
                    // the label is registered under requestId so updateUploadProgress can update
                    // it without rebinding.
                    if (item.isUpload) {
                        ((VoiceTypeViewHolder) holder).tvProgress.setText("1%");
                        ((VoiceTypeViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                        ((VoiceTypeViewHolder) holder).tvProgress.setVisibility(View.VISIBLE);
                        hashMap.put(item.requestId, ((VoiceTypeViewHolder) holder).tvProgress);
                    } else {
                        ((VoiceTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                        ((VoiceTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                    }
                } else {
                    ((VoiceTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((VoiceTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                    // Received voice rows always hide the progress views, since a recycled holder
                    // may still show them from an earlier upload row.
                    if (!playCallMediaUtil.isPlay()) {
                        ((VoiceTypeViewHolder) holder).ivPlay_left.setImageResource(R.mipmap.play_circle);
                    }
                    if(!TextUtils.isEmpty( item.fromUserIcon)) {
                        Glide.with(mContext)
                                .load(item.fromUserIcon)
                                .error(R.drawable.avatar_define)
                                .into(((VoiceTypeViewHolder) holder).item_head_left);
                    }
                    ((VoiceTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((VoiceTypeViewHolder) holder).item_msg_left.setText(item.mediaDuration + "s");
                    ((VoiceTypeViewHolder) holder).ivPlay_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (fabStateVolume) {
                                playCallMediaUtil.stopPlay();
                                ((VoiceTypeViewHolder) holder).ivPlay_left.setImageResource(R.mipmap.play_circle);
                                fabStateVolume = false;
                            } else {
                                try {
                                    playCallMediaUtil.setPosition(listPosition);
                                    playCallMediaUtil.play(item.cachePath);
                                    ((VoiceTypeViewHolder) holder).ivPlay_left.setImageResource(R.mipmap.pause_circle);
                                    fabStateVolume = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    ((VoiceTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((VoiceTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Video row. The fetched path is stored in cachePath, and Glide loads that path as
                // the thumbnail. The callback does not refresh the view, so a thumbnail fetched
                // during this bind appears on the next bind of the row.
                if(TextUtils.isEmpty(item.cachePath)){
                    ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            item.cachePath = s;
                        }
                        @Override
                        public void onFailure(ErrorInfo errorInfo) {

                        }
                    });
                }
                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((VideoTypeViewHolder) holder).item_head_right);
                    // Glide is called even when cachePath is still empty; the thumbnail then stays
                    // blank for this bind.
                    Glide.with(mContext)
                            .load(item.cachePath)
                            .into(((VideoTypeViewHolder) holder).item_thumbnail_right);
                    ((VideoTypeViewHolder) holder).ivPlay_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVideoPlay(item);
                            }
                        }
                    });
                    ((VideoTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((VideoTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((VideoTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);

                    // Same progress handling as the voice row: the label is registered under
                    // requestId while the upload runs.
                    if (item.isUpload) {
                        ((VideoTypeViewHolder) holder).tvProgress.setText("1%");
                        ((VideoTypeViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                        ((VideoTypeViewHolder) holder).tvProgress.setVisibility(View.VISIBLE);
                        hashMap.put(item.requestId, ((VideoTypeViewHolder) holder).tvProgress);
                    } else {
                        ((VideoTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                        ((VideoTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                    }
                } else {
                    ((VideoTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((VideoTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                    // Unlike the other received rows, this one has no empty check; Glide falls
                    // back to avatar_define when it cannot load the icon.
                    Glide.with(mContext)
                            .load(item.fromUserIcon)
                            .error(R.drawable.avatar_define)
                            .into(((VideoTypeViewHolder) holder).item_head_left);
                    Glide.with(mContext)
                            .load(item.cachePath)
                            .into(((VideoTypeViewHolder) holder).item_thumbnail_left);
                    ((VideoTypeViewHolder) holder).ivPlay_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVideoPlay(item);
                            }
                        }
                    });
                    ((VideoTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((VideoTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((VideoTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }
                break;
            // Gift row. The picture is loaded like an image row, from cachePath when it is set and
            // otherwise after cacheImage returns, but with no zoom and no progress views.
            case 4:
                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((GiftTypeViewHolder) holder).item_head_right);
                    if(!TextUtils.isEmpty(item.cachePath)){
                        Glide.with(mContext).load(item.cachePath).into(((GiftTypeViewHolder) holder).item_img_right);
                    }else {
                        ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                item.cachePath = s;
                                PictureThreadUtils.runOnUiThread(()-> {
                                    Glide.with(mContext).load(s).into(((GiftTypeViewHolder) holder).item_img_right);
                                });
                            }
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    ((GiftTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((GiftTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((GiftTypeViewHolder) holder).item_img_right.setOnClickListener(new View.OnClickListener() {
                        // Tapping a gift picture does nothing; the listener is deliberately empty.
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    ((GiftTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((GiftTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                } else {
                    if(!TextUtils.isEmpty( item.fromUserIcon)) {
                        Glide.with(mContext)
                                .load(item.fromUserIcon)
                                .error(R.drawable.avatar_define)
                                .into(((GiftTypeViewHolder) holder).item_head_left);
                    }

                    if(!TextUtils.isEmpty( item.cachePath)){
                        Glide.with(mContext).load(item.cachePath).into(((GiftTypeViewHolder) holder).item_img_left);
                    }else {
                        ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                item.cachePath = s;
                                PictureThreadUtils.runOnUiThread(()-> {
                                    Glide.with(mContext).load(s).into(((GiftTypeViewHolder) holder).item_img_left);
                                });
                            }
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }

                    ((GiftTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((GiftTypeViewHolder) holder).item_img_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    ((GiftTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((GiftTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((GiftTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }
                break;
            // File row, drawn in the image layout. The picture slot always shows the generic file
            // icon. cachePath is only needed so that a tap can open the file.
            case 5:
                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((ImageTypeViewHolder) holder).item_head_right);
                    // When the file is already stored locally, the icon is shown right away; the
                    // path itself is never loaded as an image.
                    if(!TextUtils.isEmpty(item.cachePath)) {
                        ((ImageTypeViewHolder) holder).item_img_right.setImageResource(R.mipmap.file);
                    }else{

                        // The download result is saved as cachePath, then the icon is set on the
                        // UI thread. Until then the tap handler below does nothing.
                        ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                item.cachePath = s;
                                PictureThreadUtils.runOnUiThread(() ->
                                        ((ImageTypeViewHolder) holder).item_img_right.setImageResource(R.mipmap.file));
                            }
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    ((ImageTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((ImageTypeViewHolder) holder).item_img_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A file that is not downloaded yet has no cachePath, and the tap does
                            // nothing until it is.
                            if(GroupChatMessageAdapter.this.doInterface!=null && item.cachePath != null) {
                                // The name passed on is the last path segment. For example,
                                // "/data/files/report.pdf" gives "report.pdf".
                                String fileName = new File(item.cachePath).getName();
                                GroupChatMessageAdapter.this.doInterface.openFile(item.cachePath,fileName);
                            }
                        }
                    });
                    ((ImageTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    ((ImageTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((ImageTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);

                    // Same progress handling as the voice and video rows, using the image holder's
                    // progress views.
                    if (item.isUpload) {
                        ((ImageTypeViewHolder) holder).tvProgress.setText("1%");
                        ((ImageTypeViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                        ((ImageTypeViewHolder) holder).tvProgress.setVisibility(View.VISIBLE);
                        hashMap.put(item.requestId, ((ImageTypeViewHolder) holder).tvProgress);
                    } else {
                        ((ImageTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                        ((ImageTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                    }
                } else {
                    ((ImageTypeViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((ImageTypeViewHolder) holder).tvProgress.setVisibility(View.GONE);
                    // Received file rows hide the progress views first, then load the sender's
                    // icon only when one is set.
                    if(!TextUtils.isEmpty(item.fromUserIcon)){
                        Glide.with(mContext)
                                .load(item.fromUserIcon)
                                .error(R.drawable.avatar_define)
                                .into(((ImageTypeViewHolder) holder).item_head_left);
                    }
                    if(!TextUtils.isEmpty(item.cachePath)) {
                        ((ImageTypeViewHolder) holder).item_img_left.setImageResource(R.mipmap.file);
                    }else{
                        ImageUtil.cacheImage(mContext, mRtmClient, item.mediaId, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                PictureThreadUtils.runOnUiThread(()-> {
                                    item.cachePath = s;
                                    ((ImageTypeViewHolder) holder).item_img_left.setImageResource(R.mipmap.file);
                                });
                            }
                            @Override
                            public void onFailure(ErrorInfo errorInfo) {

                            }
                        });
                    }
                    ((ImageTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((ImageTypeViewHolder) holder).item_img_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same rule as on the sending side: nothing opens until cachePath is
                            // set.
                            if(GroupChatMessageAdapter.this.doInterface!=null && item.cachePath != null) {
                                String fileName = new File(item.cachePath).getName();
                                GroupChatMessageAdapter.this.doInterface.openFile(item.cachePath,fileName);
                            }
                        }
                    });
                    ((ImageTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                        // Avatar taps on file rows do nothing on either side.
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    ((ImageTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((ImageTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }
                break;
            // Reached for any messageType not listed above (code -1). The message is shown as
            // text, without the long-press copy that real text rows have.
            default:
                if (Long.parseLong(item.fromUserId) == Long.parseLong(uMe.getId())) {
                    Glide.with(mContext)
                            .load(uMe.getHeadphoto())
                            .error(R.drawable.avatar_define)
                            .into(((TextTypeViewHolder) holder).item_head_right);
                    ((TextTypeViewHolder) holder).item_msg_right.setText(item.chatContent);
                    ((TextTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((TextTypeViewHolder) holder).item_head_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((TextTypeViewHolder) holder).layoutLeft.setVisibility(View.GONE);
                    ((TextTypeViewHolder) holder).layoutRight.setVisibility(View.VISIBLE);
                } else {
                    // No empty check here; an empty icon leads Glide to the avatar_define error
                    // image.
                    Glide.with(mContext)
                            .load(item.fromUserIcon)
                            .error(R.drawable.avatar_define)
                            .into(((TextTypeViewHolder) holder).item_head_left);
                    ((TextTypeViewHolder) holder).item_msg_left.setText(item.chatContent);
                    ((TextTypeViewHolder) holder).tvTime.setText(DateTimeUtils.getAtTime(item.chatTime));
                    ((TextTypeViewHolder) holder).item_head_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(GroupChatMessageAdapter.this.doInterface!=null) {
                                GroupChatMessageAdapter.this.doInterface.doVisitUser(item);
                            }
                        }
                    });
                    ((TextTypeViewHolder) holder).layoutLeft.setVisibility(View.VISIBLE);
                    ((TextTypeViewHolder) holder).layoutRight.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Returns the message at this position; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ChatMessage getItem(int position){
        return mList.get(position);
    }
    /**
     * Appends one message unless the list already contains it, as judged by ChatMessage's equals,
     * and announces only that one insertion.
     */
    public void addSingleItem(ChatMessage t){
        if(!mList.contains(t)){
            // The new item's position is the old size. For example, a list of 3 gets the message
            // at index 3, and that is the position passed to notifyItemInserted.
            int positionStart = mList.size();
            mList.add(t);
            notifyItemInserted(positionStart);
        }
    }
    /**
     * Appends each message not already present. Each add is visible to the next contains check, so
     * duplicates inside the incoming list are also added only once. This costs one linear contains
     * scan per incoming message.
     */
    public void addItems(List<ChatMessage> data){
        for(ChatMessage item:data){
            if(!mList.contains(item)){
                mList.add(item);
            }
        }
        // A full refresh, sent even when nothing new was added.
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list, which is also the caller's list, and redraws everything.
     */
    public void clear(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Passing null turns off every tap action, because each handler checks for null.
     */
    public void setQueryInterface(QueryInterface doInterface){
        this.doInterface = doInterface;
    }

    /**
     * Callbacks to the host. Each receives the tapped message, except openFile, which receives the
     * file's local path and its last path segment as the name.
     */
    public interface QueryInterface {
        void doVisitUser(ChatMessage item);
        void doImageZoom(ChatMessage item);
        void doVideoPlay(ChatMessage item);
        /**
         * Only called once the file's cachePath is set; fileName is the last segment of that path.
         */
        void openFile(String path,String fileName);
    }

    /**
     * Text row holder. Both the left and the right halves come from item_chat_text, and
     * onBindViewHolder shows one half and hides the other.
     */
    public static class TextTypeViewHolder extends RecyclerView.ViewHolder{
        LinearLayout linearTime;
        TextView tvTime;
        RelativeLayout layoutLeft;
        ImageView item_head_left;
        TextView item_msg_left;
        RelativeLayout layoutRight;
        ImageView item_head_right;
        TextView item_msg_right;
        /**
         * Each field is looked up by id in the inflated layout. An id missing from the layout
         * leaves its field null, and binding it would then fail.
         */
        public TextTypeViewHolder(@NonNull View itemView) {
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
     * Video row holder with thumbnails, play buttons and upload progress views, inflated from
     * item_chat_video.
     */
    public static class VideoTypeViewHolder extends RecyclerView.ViewHolder{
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
        public VideoTypeViewHolder(@NonNull View itemView) {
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
     * Voice row holder with duration labels, play buttons and upload progress views, inflated from
     * item_chat_voice.
     */
    public static class VoiceTypeViewHolder extends RecyclerView.ViewHolder{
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
        public VoiceTypeViewHolder(@NonNull View itemView) {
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
     * Holder for both image and file rows, inflated from item_chat_image. It carries the progress
     * views that only file rows use.
     */
    public static class ImageTypeViewHolder extends RecyclerView.ViewHolder{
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
        public ImageTypeViewHolder(@NonNull View itemView) {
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
     * Gift row holder. It has no progress views, so gift rows never show upload progress.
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
        public GiftTypeViewHolder(@NonNull View itemView) {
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
     * Stops any voice clip that is playing. The null check makes this call harmless whatever state
     * the player field is in.
     */
    public void stopPlay(){
        if(playCallMediaUtil!=null){
            playCallMediaUtil.stopPlay();
        }
    }

    /**
     * Starts a MediaPlayer as soon as it reports that it is prepared.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

    /**
     * When a player finishes, it is stopped, reset and released, and the shared flag is cleared so
     * the next tap on a play button starts playback.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The calls run in this order because after release the player cannot be used again;
            // this player object is finished for good.
            mp.stop();
            mp.reset();
            mp.release();
            fabStateVolume = false;
        }
    };

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled "Label", then shows the
     * copy-success toast.
     */
    private void copyText(String content, Context context){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label",content);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.s(context,context.getString(R.string.text_copy_sucess));
    }

}
