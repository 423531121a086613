/*
 * Stand-in for hange.litefileloader: a tap on a file row.
 */
package hange.litefileloader.ui.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import hange.litefileloader.FileItem;

public interface ItemClickListener {
    void onItemClick(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, View view, FileItem item, int position);
}
