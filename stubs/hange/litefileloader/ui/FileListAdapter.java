/*
 * Stand-in for hange.litefileloader: the rows of the file list. A long press starts selecting
 * rows; exitSelectionMode ends it.
 */
package hange.litefileloader.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hange.litefileloader.FileItem;
import hange.litefileloader.util.FileNameUtil;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<FileItem> data = new ArrayList<>();
    private final Set<FileItem> selected = new HashSet<>();
    private final FileListFragment fragment;

    FileListAdapter(FileListFragment fragment) {
        this.fragment = fragment;
    }

    public List<FileItem> getData() {
        return data;
    }

    void setData(List<FileItem> items) {
        data.clear();
        data.addAll(items);
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return !selected.isEmpty();
    }

    public void exitSelectionMode() {
        selected.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileItem item = data.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.getFile().getName());
        int icon = item.getFile().isDirectory() ? R.drawable.ic_folder_24
                : FileIcons.getInstance().getIcon(FileNameUtil.getExtension(item.getFile().getName()));
        ((ImageView) holder.itemView.findViewById(R.id.icon))
                .setImageResource(icon != 0 ? icon : R.drawable.ic_file_24);
        holder.itemView.setBackgroundColor(selected.contains(item) ? 0x3300897B : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> fragment.onItemClick(this, v, item, holder.getBindingAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            if (!selected.remove(item)) selected.add(item);
            notifyItemChanged(holder.getBindingAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
