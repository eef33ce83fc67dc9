/*
 * Binds user search results into RecyclerView rows with an avatar, name, job, sex icon, microphone
 * badge, signature, generous and charm scores, last-online text and a like icon. Paging uses a
 * placeholder. addLoading appends an empty UserLine and sets isLoaderVisible, which makes
 * getItemViewType report the last position as a progress row until removeLoading drops it. Avatar
 * and like-icon taps are passed to QueryInterface. Label strings are read from resources once in
 * the constructor and reused on every bind, and the list passed in is held and changed in place.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.UserLine;

import java.util.List;

public class SeekUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;

    private Context mContext;
    private List<UserLine> mList;
    private boolean isLoaderVisible = false;
    private boolean isActor = false;
    private QueryInterface doInterface;
    /**
     * These labels are cached in the constructor so that binding does not look up resources for
     * each row.
     */
    private String generous_label = "";
    private String charm_label = "";
    private String signature_null = "";

    public SeekUserAdapter(Context context, List<UserLine> list, boolean isactor) {
        this.mContext = context;
        this.mList = list;
        this.isActor = isactor;
        generous_label = context.getString(R.string.generous_label);
        charm_label = context.getString(R.string.charm_label);
        signature_null = context.getString(R.string.signature_null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seek_user, parent, false);
                return new MyViewHolder(view);
            case VIEW_TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressViewHolder(view);
            default:
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The placeholder added by addLoading is also fetched here, but only normal rows are
        // bound, so its empty fields are never read.
        final UserLine item = mList.get(position);
        //注意判断的方式
        if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            MyViewHolder myHolder = (MyViewHolder) holder;

            myHolder.tvNickname.setText(item.nickname);
            myHolder.tvJobname.setText(item.jobname);

            // A null or empty sex hides the view entirely.
            if (item.sex != null && !TextUtils.isEmpty(item.sex)) {
                myHolder.tvSex.setVisibility(View.VISIBLE);
                // The comparison ignores case, so "Male" matches. The Chinese values are accepted
                // as well. Any other non-empty value keeps the view visible with no drawable.
                if (item.sex.toLowerCase().equals("male") || item.sex.toLowerCase().equals("男")) {
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.male);/*setCompoundDrawables 需要先设置 bounds，否则显示不出来图片*/
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    myHolder.tvSex.setCompoundDrawables(drawable, null, null, null);
                } else if (item.sex.toLowerCase().equals("female") || item.sex.toLowerCase().equals("女")) {
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.female);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    myHolder.tvSex.setCompoundDrawables(drawable, null, null, null);
                } else {
                    // Clearing the drawables matters for recycled rows, which may still carry the
                    // previous user's icon.
                    myHolder.tvSex.setCompoundDrawables(null, null, null, null);
                }
            } else {
                myHolder.tvSex.setVisibility(View.GONE);
            }

            // The badge shows when the user is either an actor or a master.
            if (item.isActor() || item.isMaster()) {
                myHolder.ivMicrophone.setVisibility(View.VISIBLE);
            } else {
                myHolder.ivMicrophone.setVisibility(View.GONE);
            }

            // A null or empty signature shows the placeholder text loaded in the constructor.
            if (item.signature != null && !TextUtils.isEmpty(item.signature))
                myHolder.tvSignature.setText(item.signature);
            else
                myHolder.tvSignature.setText(signature_null);

            // The text is the label, a colon, then the value with no space. For a score of 12 it
            // ends in ":12". The charm line below is built the same way.
            myHolder.tvGenerous.setText(generous_label + ":" + item.generous);
            myHolder.tvGenerous.setVisibility(View.VISIBLE);
            myHolder.tvCharm.setText(charm_label + ":" + item.charm);

            myHolder.tvLine_ago_time.setText(item.line_ago_time);

            // iscare 0 selects the unliked icon, and every other value shows the liked icon.
            if (item.iscare == 0)
                myHolder.ivCare.setImageResource(R.mipmap.likeun);
            else
                myHolder.ivCare.setImageResource(R.mipmap.like);

            Glide.with(mContext).load(item.headphoto).into(myHolder.ivHeadphoto);

            myHolder.ivHeadphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (doInterface != null)
                        doInterface.doQuery(item);
                }
            });

            myHolder.ivCare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not change the icon itself. The icon only changes after the
                    // row is rebound, for example through replace or refresh.
                    if (doInterface != null)
                        doInterface.doLike(item);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 20 entries and the flag set, only position 19 is a progress row.
        return (isLoaderVisible && position == mList.size() - 1) ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public void addItems(List<UserLine> items) {
        // Appends to the held list. Call removeLoading first. Otherwise the placeholder ends up
        // inside the list, and while isLoaderVisible is set the new last user would be shown as a
        // progress row.
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        // The flag is set before the placeholder is added, so the inserted last position is
        // already reported as the loading type when it is bound.
        isLoaderVisible = true;
        mList.add(new UserLine());
        notifyItemInserted(mList.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;
        // This removes whatever entry is last, which is the placeholder only if nothing was
        // appended after addLoading. On an empty list, get(-1) throws IndexOutOfBoundsException.
        int position = mList.size() - 1;
        UserLine item = mList.get(position);
        if (item != null) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void replace(UserLine item) {
        for (int i = 0; i < mList.size(); i++) {
            // Entries are matched by id, every match is replaced with no early exit, and the whole
            // list is redrawn after each match.
            if (item.id == mList.get(i).id) {
                mList.set(i, item);
                notifyDataSetChanged();
            }
        }
    }

    public void refresh() {
        // Rebinds every row from the current list. This is the way to show changes made directly
        // to a UserLine, such as its iscare value.
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public UserLine getItem(int i) {
        return mList.get(i);
    }

    public void setQueryInterface(QueryInterface anInterface) {
        doInterface = anInterface;
    }

    public interface QueryInterface {
        void doQuery(UserLine space);

        void doLike(UserLine space);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHeadphoto;
        public TextView tvNickname;
        public TextView tvSex;
        public TextView tvJobname;
        public ImageView ivMicrophone;
        public TextView tvSignature;
        public TextView tvGenerous;
        public TextView tvCharm;
        public ImageView ivCare;
        public TextView tvLine_ago_time;

        public MyViewHolder(View view) {
            super(view);
            ivHeadphoto = (ImageView) view.findViewById(R.id.ivHeadphoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvSex = (TextView) view.findViewById(R.id.tvSex);
            tvJobname = (TextView) view.findViewById(R.id.tvJobname);
            ivMicrophone = (ImageView) view.findViewById(R.id.ivMicrophone);
            tvSignature = (TextView) view.findViewById(R.id.tvSignature);
            tvGenerous = (TextView) view.findViewById(R.id.tvGenerous);
            tvCharm = (TextView) view.findViewById(R.id.tvCharm);
            ivCare = (ImageView) view.findViewById(R.id.ivCare);
            tvLine_ago_time = (TextView) view.findViewById(R.id.tvLine_ago_time);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }
}
