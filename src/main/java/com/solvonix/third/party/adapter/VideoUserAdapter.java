package com.solvonix.third.party.adapter;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvonix.third.party.R;
import com.solvonix.third.party.bo.VideoConfigChange;
import com.solvonix.third.party.bo.VideoUserBO;
import com.solvonix.third.party.view.TextureVideoViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles for video participants. Each item owns a TextureView that is moved into the holder's frame
 * the first time it is bound.
 */
public class VideoUserAdapter extends RecyclerView.Adapter<VideoUserAdapter.VideoUserHolder> {

    private List<VideoUserBO> mList = new ArrayList<>();
    private UserSettingInterface userSettingInterface;
    private int localUid;
    private boolean homeowners;
    private int multiChatType;

    /**
     * homeowners and multiChatType decide whether the settings icon appears, so this should be
     * called before items are bound.
     */
    public void setLocalUid(int localUid, boolean homeowners, int multiChatType) {
        this.localUid = localUid;
        this.homeowners = homeowners;
        this.multiChatType = multiChatType;
    }

    public void setUserSettingInterface(UserSettingInterface userSettingInterface) {
        this.userSettingInterface = userSettingInterface;
    }

    /**
     * Removes only the first item with this uuid. Its SurfaceTexture, if any, is released so the
     * video surface does not outlive the tile.
     */
    public void removeItem(int uuid) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getUuid() == uuid) {
                notifyItemRemoved(i);
                if (mList.get(i).getTextureView() != null && mList.get(i).getTextureView().getSurfaceTexture() != null) {
                    mList.get(i).getTextureView().getSurfaceTexture().release();
                }

                mList.remove(i);
                return;
            }
        }
    }

    /**
     * New participants always go to the end of the list.
     */
    public void addItem(VideoUserBO videoUserBO) {
        mList.add(videoUserBO);
        notifyItemInserted(mList.size() - 1);
    }

    public void updateItem(VideoConfigChange videoConfigChange) {
        for (int i = 0; i < mList.size(); i++) {
            VideoUserBO videoUserBO = mList.get(i);
            if (videoUserBO.getUuid() == videoConfigChange.getUid()) {
                videoUserBO.setOpenAudio(videoConfigChange.isAudio());
                videoUserBO.setOpenVideo(videoConfigChange.isVideo());
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Falls back to the first item when no uuid matches; on an empty list, get(0) throws
     * IndexOutOfBoundsException.
     */
    public VideoUserBO getItemConfig(int createUuid) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getUuid() == createUuid) {
                return mList.get(i);
            }
        }
        return mList.get(0);
    }

    @Override
    public VideoUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_video, parent, false);
        return new VideoUserHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoUserHolder holder, int position) {

        VideoUserBO videoUserBO = mList.get(position);
        // Only the room owner may adjust other users' video in this chat mode
        if (videoUserBO.getUuid() != localUid && homeowners && multiChatType == 0 && videoUserBO.isOpenVideo()) {
            holder.ivSettings.setVisibility(View.VISIBLE);
        } else {
            holder.ivSettings.setVisibility(View.GONE);
        }

        holder.ivState.setSelected(videoUserBO.isOpenAudio());

        TextureView textureView = mList.get(position).getTextureView();
        if (videoUserBO.isOpenVideo()) {
            // This item's video is already attached to this tile and showing, so nothing is
            // rebound. The return also skips the click binding at the end of the method, which the
            // bind that attached the video set for this item.
            if (holder.fl_view.getVisibility() == View.VISIBLE && textureView.getParent() == holder.fl_view) {
                return;
            }

            if (textureView.getParent() != holder.fl_view) {
                // A View can have only one parent, and addView throws if it still has one, so the
                // view is detached from the tile that showed it first. A recycled tile drops the
                // video of the user it showed before.
                if (textureView.getParent() != null) {
                    ((ViewGroup) textureView.getParent()).removeView(textureView);
                }
                holder.fl_view.removeAllViews();
                textureView.setOutlineProvider(new TextureVideoViewOutlineProvider(30f));
                textureView.setClipToOutline(false);

                // Marks the video as attached. A later bind checks only which tile holds the
                // view, so the tile that holds it invalidates it instead of adding it again.
                videoUserBO.setVideoIsAdd(true);
                holder.fl_view.addView(textureView);
            } else {
                textureView.invalidate();
            }


            holder.fl_view.setVisibility(View.VISIBLE);
            holder.fl_view_image.setVisibility(View.GONE);
            holder.fl_view.invalidate();

        } else {
            // With video off, the avatar image replaces the video frame.
            Glide.with(holder.fl_view.getContext()).load(videoUserBO.getUserImage()).into(holder.ivUser);
            holder.fl_view.setVisibility(View.GONE);
            holder.fl_view_image.setVisibility(View.VISIBLE);
        }

        // The listener is only assigned when the icon is shown. A hidden icon may keep a listener
        // from an earlier bind.
        if (holder.ivSettings.getVisibility() == View.VISIBLE) {
            holder.ivSettings.setOnClickListener(view -> userSettingInterface.setting(videoUserBO));
        }
    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class VideoUserHolder extends RecyclerView.ViewHolder {

        FrameLayout fl_view, fl_view_image;
        ImageView ivSettings, ivUser, ivState;

        public VideoUserHolder(View itemView) {
            super(itemView);
            fl_view = itemView.findViewById(R.id.fl_view);
            ivSettings = itemView.findViewById(R.id.iv_settings);
            fl_view_image = itemView.findViewById(R.id.fl_view_image);
            ivUser = itemView.findViewById(R.id.iv_user_icon);
            ivState = itemView.findViewById(R.id.iv_video_state);
        }
    }

    public interface UserSettingInterface {
        void setting(VideoUserBO videoUserBO);
    }


}
