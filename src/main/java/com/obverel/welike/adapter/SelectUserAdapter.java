/*
 * Shows users with one checkbox each and records the choice in each UserLine's isSelect field. The
 * list arrives through updateList, and until then the adapter reports no rows. getAllSelect
 * gathers the marked users from that same list.
 */
package com.obverel.welike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.common.CircleImageView;
import com.obverel.welike.model.UserLine;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * 选择用户
 */
public class SelectUserAdapter extends RecyclerView.Adapter<SelectUserAdapter.UserViewHolder> {
    /**
     * This is null until updateList is called. The list is held, not copied, so isSelect changes
     * write into the caller's objects.
     */
    private List<UserLine> mList;

    /**
     * 更新数据
     */
    public void updateList(List<UserLine> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<UserLine> getAllSelect() {
        if (mList == null) {
            return null;
        }
        // Runs synchronously over the list through RxJava and returns a new list of the entries
        // whose isSelect is true, or an empty list if none are. It returns null only when the list
        // itself is null.
        return Observable.fromIterable(mList).filter(userLine -> userLine.isSelect).toList().blockingGet();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserLine userLine = mList.get(position);
        Glide.with(holder.itemView.getContext()).load(userLine.headphoto).into(holder.circleImageView);
        holder.tvName.setText(userLine.nickname);
        // For example, age 25 and job Designer display as "25,Designer".
        holder.tvAge.setText(userLine.age + "," + userLine.jobname);
        // Only an exact "male" or "男" gives the male tag. Any other value, including "Male", shows
        // the female tag.
        holder.ivSex.setImageResource(userLine.sex.equals("male") || userLine.sex.equals("男") ? R.mipmap.male_tag : R.mipmap.female_tag);


        // The old listener is removed first. Otherwise setChecked on a recycled holder would fire
        // the listener left from its previous row and overwrite that user's isSelect.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(userLine.isSelect);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mList.get(position).isSelect = isChecked);

        // Tapping the row toggles the checkbox, and the checkbox's listener then updates isSelect.
        holder.itemView.setOnClickListener(v -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView circleImageView;
        private TextView tvName, tvAge, tvState, tvOfflineTime;
        private ImageView ivSex;
        private CheckBox checkBox;

        public UserViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.ivHeadphoto);
            tvName = itemView.findViewById(R.id.tv_name);
            ivSex = itemView.findViewById(R.id.iv_sex);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvState = itemView.findViewById(R.id.tv_state);
            tvOfflineTime = itemView.findViewById(R.id.tv_offline_time);
            checkBox = itemView.findViewById(R.id.cb_select);
        }
    }
}
