/*
 * A page's drawer entries in groups: one DrawerAdapter list per group. A tap reports all groups,
 * the group's index and the entry's position in it.
 */
package com.android.aluaide.core.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.core.config.ThemeConfig;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.loader.Loader;
import com.android.aluaide.core.ui.ViewShader;

import java.util.List;

import app.drawer.DrawerAdapter;
import app.drawer.OnDrawerItemClickListener;
import app.drawer.RecyclerHolder;

/**
 * Each row of this outer list is one group holding its own nested RecyclerView, with a
 * DrawerAdapter over that group's entries.
 */
public class DrawerListAdapter extends RecyclerView.Adapter<RecyclerHolder> {
    private final Activity activity;
    /**
     * Not final, because setGroups swaps the whole list. A null list is allowed and shows no rows.
     */
    private List<List<ViewConfig.DrawerBean.ListBean>> groups;
    private final Loader loader;
    private final ThemeConfig.DrawerStyleBean style;
    private final ViewShader shader;
    private OnDrawerItemClickListener listener;

    public DrawerListAdapter(Activity activity, List<List<ViewConfig.DrawerBean.ListBean>> groups, Loader loader,
                             ThemeConfig.DrawerStyleBean style, ViewShader shader) {
        this.activity = activity;
        this.groups = groups;
        this.loader = loader;
        this.style = style;
        this.shader = shader;
    }

    public void setGroups(List<List<ViewConfig.DrawerBean.ListBean>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder's inner RecyclerView gets its vertical linear layout once here, when the
        // holder is created, not on every bind.
        RecyclerHolder holder = new RecyclerHolder(activity.getLayoutInflater().inflate(R.layout.list_item_drawer_group, parent, false));
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        // A new DrawerAdapter is made on every bind, so rebinding a recycled row replaces the
        // inner adapter rather than updating it.
        DrawerAdapter adapter = new DrawerAdapter(activity, groups.get(position), loader, style, shader);
        adapter.viewType = position;
        // The inner adapter's list argument is dropped, and the outer listener receives the full
        // groups list instead. That list is read from the field at tap time, so it reflects the
        // latest setGroups. A tap does nothing while no listener is set.
        adapter.listener = (list, group, item) -> {
            if (listener != null) listener.onDrawerItemClick(groups, group, item);
        };
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Null groups count as empty rather than throwing.
        return groups == null ? 0 : groups.size();
    }
}
