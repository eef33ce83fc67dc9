/*
 * Shows comments in a RecyclerView, each with an avatar, nickname, a time text from getToTime()
 * and or_text. Tapping the avatar passes that row's Comment to the QueryInterface set through
 * setQueryInterface. The caller's list is kept by reference, and addItems and clear change it.
 * refresh only redraws the rows, for when the caller has changed the list or its comments
 * directly.
 */
package com.obverel.welike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obverel.welike.R;
import com.obverel.welike.model.posts.Comment;

import java.util.List;

/**
 * 评论列表数据适配器
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;   //上下文
    private List<Comment> mItems;   //适配器使用的集合

    //构造函数
    public CommentAdapter(Context _context, List<Comment> _items) {
        this.context = _context;
        this.mItems = _items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final Comment mItem = mItems.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;   //将参数viewHolder 转型成自定义的MyViewHolder

        // Glide does not load a null or empty photo URL. In that case the ImageView shows the
        // default avatar, so no earlier commenter's photo remains.
        if(mItem.headphoto != null && !mItem.headphoto.isEmpty()){
            Glide.with(context).load(mItem.headphoto).into(holder.ivHead); //加载头像
        } else {
            // Clearing first cancels any Glide load still pending for this reused ImageView.
            // Without it, a late request for an earlier comment could overwrite the default avatar
            // set on the next line.
            Glide.with(context).clear(holder.ivHead);
            holder.ivHead.setImageResource(R.drawable.avatar_define);
        }
        holder.tvName.setText(mItem.nickname);
        holder.tvTime.setText(mItem.getToTime());
        holder.tvText.setText(mItem.or_text);
        //点击头像
        ((MyViewHolder) viewHolder).ivHead.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no listener set, avatar taps do nothing.
                if(doInterface != null){
                    doInterface.doQuery(mItem);
                }
            }
        });
    }

    /**
     * 返回适配器将要显示的数据数量   [RecyclerView特有函数]
     * @return
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public void addItems(List<Comment> items){
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws every row without touching the list. This is needed after comments were changed in
     * place, because the adapter is not told about such changes.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException when pos is outside the current list.
     */
    public Comment getItem(int pos){
        return mItems.get(pos);
    }

    //viewHolder 的预定义
    public static class MyViewHolder extends RecyclerView.ViewHolder  {
        View container;
        ImageView ivHead;
        TextView tvName;  //名称
        TextView tvTime;      //时间
        TextView tvText;
        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView;

            ivHead = (ImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView)container.findViewById(R.id.tvName);
            tvTime = (TextView)container.findViewById(R.id.tvTime);
            tvText = (TextView) itemView.findViewById(R.id.tvText);
        }
    }

    //接口定义
    private QueryInterface doInterface;
    public interface QueryInterface {
        public void doQuery(Comment comment);
    }


    //设置接口实体
    public void setQueryInterface(QueryInterface doInterface) {
        this.doInterface = doInterface;
    }
}
