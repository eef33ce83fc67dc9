/*
 * Shows a list of cloud storage files as rows holding a name, a note, and a size line with the
 * creation time, and reports row taps to a listener. updateList replaces the whole list, and the
 * tap listener must be set before any row is tapped.
 */
package com.solvonix.third.party.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvonix.third.party.R;
import com.solvonix.third.party.bo.CloudStorageFile;

import java.math.BigDecimal;
import java.util.List;

public class CloudStorageAdapter extends RecyclerView.Adapter<CloudStorageAdapter.CloudStoraViewHolder> {


    private CloudStorageClick cloudStorageClick;
    /**
     * Holds the caller's list itself, not a copy. It is null until updateList is first called, and
     * until then getItemCount reports zero rows.
     */
    private List<CloudStorageFile> list;

    public void setCloudStorageClick(CloudStorageClick cloudStorageClick) {
        this.cloudStorageClick = cloudStorageClick;
    }

    public void updateList(List<CloudStorageFile> list) {

        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public CloudStoraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_cloud_storage, parent, false);
        return new CloudStoraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CloudStoraViewHolder holder, int position) {
        CloudStorageFile cloudStorageFile = list.get(position);

        holder.filename.setText(cloudStorageFile.getFileName());
        holder.note.setText(cloudStorageFile.getNote());
        // If this quotient is above 1024, the size is divided again and shown in MB, otherwise it
        // is shown in KB; both are rounded half-up to two decimals. For example, 3145728 gives
        // 3072, then 3072 / 1024 = 3.0, shown as "3.0MB  " plus the creation time.
        double fileSize = cloudStorageFile.getFileSize() / 1024L;
        if (fileSize > 1024.0) {
            BigDecimal bigDecimal = new BigDecimal(fileSize / 1024.0);
            // doubleValue drops trailing zeros from the printed text, so 1.50 shows as 1.5.
            double s024 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.size.setText(s024 + "MB  " + cloudStorageFile.getCreateAt());
        } else {
            BigDecimal bigDecimal = new BigDecimal(fileSize);
            double s024 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.size.setText(s024 + "KB  " + cloudStorageFile.getCreateAt());
        }


        holder.itemView.setOnClickListener(view -> cloudStorageClick.itemClick(cloudStorageFile));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class CloudStoraViewHolder extends RecyclerView.ViewHolder {

        TextView filename, note, size;

        public CloudStoraViewHolder(View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.filename);
            note = itemView.findViewById(R.id.note);
            size = itemView.findViewById(R.id.size);
        }
    }

    public interface CloudStorageClick {
        void itemClick(CloudStorageFile cloudStorageFile);
    }
}
