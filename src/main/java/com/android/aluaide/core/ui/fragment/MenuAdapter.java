/*
 * The rows of the web view's long-press menu: one text each.
 */
package com.android.aluaide.core.ui.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.core.R;

import java.util.List;

/**
 * Each row binds one string from items. Taps go to the optional listener with this adapter, the
 * tapped view and the row's current position.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, android.view.View view, int position);
    }

    /**
     * The list is kept as given, and getItems returns that same list, so rows only change after a
     * notify call on this adapter.
     */
    private final List<String> items;
    private final LayoutInflater inflater;
    private OnItemClickListener listener;

    public MenuAdapter(List<String> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public List<String> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The text
        // view is then looked up again on each bind.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_simple_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.text)).setText(items.get(position));
        // The position is read when the tap happens rather than captured at bind time, so a row
        // moved after binding reports where it is now. It can be NO_POSITION (-1) while the row is
        // being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(this, v, holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
