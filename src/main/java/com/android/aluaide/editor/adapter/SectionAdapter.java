package com.android.aluaide.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.editor.bean.HeaderItemBean;
import com.android.aluaide.editor.ui.fragment.theme.ConfigEntry;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Shows a list of sections, each row holding a vertical RecyclerView with its own ThemeItemAdapter
 * over that section's items. Each nested adapter takes display names from getNameMap and value
 * formats from findFormat, and gets a header view built from headers at the row's position. Clicks
 * on a nested child reach the listener together with the section row position. Both hooks throw
 * unless a subclass overrides them, and setHeaders and setChildClickListener must be called before
 * rows bind or are clicked.
 */
public class SectionAdapter extends BaseQuickAdapter<List<HeaderItemBean>, BaseViewHolder> {
    /**
     * Indexed by adapter position, so it needs at least one entry per section.
     */
    public String[] headers;
    private OnChildClickListener listener;

    public SectionAdapter(@Nullable List<List<HeaderItemBean>> data) {
        super(R.layout.recycler_view, data);
    }

    private View createHeaderView(String title) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_header_text, null, false);
        TextView text = (TextView) view;
        text.setText(title);

        return view;
    }

    /**
     * Needs the listener to be set. The child adapter is always the ThemeItemAdapter built in
     * convert, which makes the cast hold.
     */
    private void dispatchChildClick(BaseViewHolder holder, BaseQuickAdapter adapter, View view, int pos) {
        listener.onItemChildClick((ThemeItemAdapter) adapter, view, pos, holder.getAdapterPosition());
    }

    @Override
    protected void convert(BaseViewHolder holder, List<HeaderItemBean> item) {
        RecyclerView recyclerView = holder.findView(R.id.recycler_view);

        // A new nested adapter is built on every bind, so it holds no state between binds of the
        // same row.
        ThemeItemAdapter adapter = new ThemeItemAdapter(item) {
            HashMap<String, String> nameMap;
            {
                // Runs once per bind, after the ThemeItemAdapter constructor has registered the
                // item types.
                nameMap = getNameMap();
            }

            @Override
            public ConfigEntry findFormat(String title) {
                return SectionAdapter.this.findFormat(title);
            }

            @Override
            public void bindName(BaseViewHolder holder, String title) {
                // While the map is null, no name is set and a recycled row keeps its old text. A
                // title missing from the map passes null as the name.
                if (nameMap != null) {
                    super.bindName(holder, nameMap.get(title));
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The title is taken from headers at this row's adapter position.
        adapter.addHeaderView(createHeaderView(headers[holder.getAdapterPosition()]));

        // Captures this holder so that dispatchChildClick can report the section position at click
        // time.
        adapter.setOnItemClickListener((childAdapter, v, pos) -> dispatchChildClick(holder, childAdapter, v, pos));
    }


    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    // 由子类提供
    public HashMap<String, String> getNameMap() {
        // convert calls this for every section it binds, so a subclass must override it.
        throw new NullPointerException();
    }

    public void setChildClickListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    // 由子类提供
    public ConfigEntry findFormat(String title) {
        // Every nested adapter delegates its findFormat here, so type 2 rows reach this on each
        // bind.
        throw new NullPointerException();
    }

}
