/*
 * Turns a list of VoiceService records into RecyclerView rows showing applicant name, creation
 * time, appraisal, score, review status and a recording bar whose width grows with recording
 * length. The constructor reads the screen width once to fix the bar's minimum and maximum widths.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder fills every field on each bind.
 * The item list is shared with the caller and changed in place by addItems and clear. Taps on the
 * bar and on the name go to an optional QueryInterface registered through setQueryInterface.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.model.serv.VoiceService;

import java.util.List;

public class VoiceCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as the caller's own list without a copy, so addItems and clear change the caller's
     * list too.
     */
    private List<VoiceService> mItems;
    private Context context;
    /**
     * Bar width bounds in pixels, fixed once in the constructor; a 1080 px wide screen gives 1080
     * and 10.
     */
    private int mMaxIItemWidth;
    private int mMinItemWidth;

    /**
     * Row tap callbacks: doPlay fires from the recording bar and doQuery from the applicant name,
     * and each receives the bound item.
     */
    public interface QueryInterface{
        public void doPlay(VoiceService item);
        public void doQuery(VoiceService item);
    }

    /**
     * May stay null; each click handler reads it at click time, so a listener set after binding
     * still receives taps.
     */
    private QueryInterface doInterface;

    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface=doInterface;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvApplyName;
        TextView tvCreated;
        TextView tvAppraisal;
        TextView tvScore;
        TextView tvStatus;
        View  container;
        TextView recorder_time;
        LinearLayout recorder_length;
        View recorder_anim_View;

        /**
         * view and itemView are the same object after super(view), so every lookup searches the
         * same inflated row.
         */
        public MyViewHolder(View view) {
            super(view);
            container = view;
            tvApplyName = (TextView) view.findViewById(R.id.tvApplyName);
            tvCreated = (TextView) view.findViewById(R.id.tvCreated);
            tvAppraisal = (TextView) view.findViewById(R.id.tvAppraisal);
            tvScore = (TextView) view.findViewById(R.id.tvScore);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            recorder_length = (LinearLayout)itemView.findViewById(R.id.recorder_length);
            recorder_time = (TextView)itemView.findViewById(R.id.recorder_time);
            recorder_anim_View = itemView.findViewById(R.id.recorder_anim);
        }
    }

    public VoiceCheckAdapter(Context context,List<VoiceService> items) {
        this.context = context;
        this.mItems = items;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The maximum is the full display width and the minimum is 1% of it, truncated: 1080 px
        // gives 1080 and 10 (from 10.8).
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 1f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.01f);

    }

    public void addItems(List<VoiceService> items){
        mItems.addAll(items);

        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();

        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException from the list.
     */
    public VoiceService getItem(int position){
        return  mItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every holder is a MyViewHolder and the cast in onBindViewHolder
        // always holds.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_check, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VoiceService mItem = mItems.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvApplyName.setText(mItem.apply_name);
        myViewHolder.tvCreated.setText(mItem.getCreated());

        String appraisal;
        // A null or empty appraisal falls back to the waiting text, so a recycled row never keeps
        // the previous item's appraisal.
        if (mItem.appraisal!=null && !mItem.appraisal.isEmpty()) {
            appraisal = String.format(context.getString(R.string.service_appraisal), mItem.appraisal);
        }
        else {
            appraisal = String.format(context.getString(R.string.service_appraisal), context.getString(R.string.service_waiting));
        }

        myViewHolder.tvAppraisal.setText(appraisal);

        //设置分数
        String score;
        // Only strictly positive scores are printed; 0 or a negative score shows the no-result
        // text.
        if (mItem.score>0) {
            score = String.format(context.getString(R.string.service_score), ""+mItem.score);
            myViewHolder.tvScore.setText(score);
        }
        else {
            score = String.format(context.getString(R.string.service_score), context.getString(R.string.service_noresult));
            myViewHolder.tvScore.setText(score);
        }

        //设置状态
        if (mItem.status==0){
            // Status 0 is under review, 1 is passed, and every other value, negatives included, is
            // shown as rejected.
            myViewHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            String status = String.format(context.getString(R.string.service_status), context.getString(R.string.service_review));
            myViewHolder.tvStatus.setText(status);
        }
        else if (mItem.status==1 ){
            // Only status 1 sets the left check icon with 4 px padding. The other branches clear
            // the compound drawables.
            Drawable check = context.getResources().getDrawable(R.mipmap.check);
            myViewHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(check, null, null, null);
            myViewHolder.tvStatus.setCompoundDrawablePadding(4);

            String status = String.format(context.getString(R.string.service_status), context.getString(R.string.service_passed));
            myViewHolder.tvStatus.setText(status);
        }
        else {
            // Rows are recycled, so this branch has to clear the icon that a holder last bound
            // with status 1 would still show.
            myViewHolder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            String status = String.format(context.getString(R.string.service_status), context.getString(R.string.service_reject));
            myViewHolder.tvStatus.setText(status);
        }

        // Duration text and bar width come from the item only when a media name is present;
        // otherwise they are cleared.
        if(mItem.media_name!=null && !mItem.media_name.isEmpty()) {
            if (!TextUtils.isEmpty(mItem.media_time)){
                // Only null or empty strings are filtered above; a non-numeric media_time throws
                // NumberFormatException out of this bind.
                int time = Integer.parseInt(mItem.media_time);
                myViewHolder.recorder_time.setText(Math.round(time) + "\"");
                // bar width grows with the recording length
                ViewGroup.LayoutParams lParams = myViewHolder.recorder_length.getLayoutParams();
                // On a 1080 px screen, time 30 gives 10 + 216*30/60 = 118 px, and the cap applies
                // from time 298 (10 + 216*298/60 = 1082, cut to 1080).
                lParams.width = Math.min(mMaxIItemWidth, (int) (mMinItemWidth + (mMaxIItemWidth / 5f) * time / 60));
            }
            else {
                myViewHolder.recorder_time.setText("");
                // Resetting to the minimum keeps a recycled row from showing the previous item's
                // bar length.
                myViewHolder.recorder_length.getLayoutParams().width = mMinItemWidth;
            }
        }
        else {
            myViewHolder.recorder_time.setText("");
            myViewHolder.recorder_length.getLayoutParams().width = mMinItemWidth;
        }

        // The listener is replaced on every bind, so a tap always passes the item now bound to
        // this row.
        myViewHolder.recorder_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceCheckAdapter.this.doInterface!=null)
                    VoiceCheckAdapter.this.doInterface.doPlay(mItem);
            }
        });

        myViewHolder.tvApplyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoiceCheckAdapter.this.doInterface!=null)
                    VoiceCheckAdapter.this.doInterface.doQuery(mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

}
