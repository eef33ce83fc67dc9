/*
 * Lists room members with avatar and nickname, and tags the local user and the room owner by
 * comparing each member's id with the two ids given to the constructor. updateList supplies the
 * backing list; addItem and remove then edit that same list in place and post per-item change
 * notifications.
 */
package com.solvonix.third.party.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvonix.third.party.R;
import com.solvonix.third.party.model.UserLineModel;
import com.solvonix.third.party.view.CircleImageView;

import java.util.List;

public class MembersListAdapter extends RecyclerView.Adapter<MembersListAdapter.MemberViewHolder> {


    private List<UserLineModel> lineModelList;
    private String localUUId;
    private String ownId;

    /**
     * Both ids stay strings and are parsed with Integer.valueOf on every bind, so each must be a
     * decimal integer string.
     */
    public MembersListAdapter(String ownId, String uuId) {
        this.ownId = ownId;
        this.localUUId = uuId;
    }

    /**
     * The list is kept, not copied, and addItem and remove mutate it. It must therefore be
     * modifiable, and it must be set before either method is called.
     */
    public void updateList(List<UserLineModel> lineModelList) {
        this.lineModelList = lineModelList;
        notifyDataSetChanged();
    }

    public void addItem(UserLineModel lineModel) {
        // A member whose id is already listed is ignored, so repeated joins do not create
        // duplicate rows.
        for (UserLineModel memberEntity : lineModelList) {
            if (memberEntity.id == lineModel.id) {
                return;
            }
        }
        int size = lineModelList.size();
        lineModelList.add(lineModel);
        // The row is appended, so its position is the size before the add; with 4 members, it is
        // inserted at position 4.
        notifyItemInserted(size);
    }

    public void remove(String userId) {
        for (int i = 0; i < lineModelList.size(); i++) {
            if (lineModelList.get(i).id == Integer.valueOf(userId)) {
                lineModelList.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_whilte_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        UserLineModel userModel = lineModelList.get(position);
        Glide.with(holder.itemView.getContext()).load(userModel.headphoto).into(holder.circleImageView);
        String nickName = userModel.nickname;
        // The owner check takes priority when a member is both the local user and the owner, so
        // only the owner suffix is shown.
        if (userModel.id == Integer.valueOf(localUUId) && userModel.id == Integer.valueOf(ownId)) {//自己是房主
            holder.userName.setText(nickName + "(房主)");
        } else if (userModel.id == Integer.valueOf(localUUId)) {//自己
            holder.userName.setText(nickName + "(自己)");
        } else if (userModel.id == Integer.valueOf(ownId)) {//房主
            holder.userName.setText(nickName + "(房主)");
        } else {
            holder.userName.setText(nickName);
        }
    }

    @Override
    public int getItemCount() {
        return lineModelList == null ? 0 : lineModelList.size();
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        CircleImageView circleImageView;
        TextView userName;

        public MemberViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.circleImageView);
            userName = itemView.findViewById(R.id.userName);
        }
    }
}
