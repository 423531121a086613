package com.android.aluaide.editor.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.editor.bean.HeaderItemBean;
import com.android.aluaide.editor.ui.fragment.theme.ConfigEntry;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Binds theme settings of four kinds: a color swatch (3), a text value (2), a boolean switch (1)
 * and a color array (4). In every kind the raw value sits in the item's subtitle. bindName and
 * findFormat are hooks that a subclass overrides to map titles to display names and number
 * formats. With no override, titles are shown as they are and values are not formatted.
 */
public class ThemeItemAdapter extends BaseMultiItemQuickAdapter<HeaderItemBean, BaseViewHolder> {

    public ThemeItemAdapter(@Nullable List<HeaderItemBean> data) {
        super(data);
        registerTypes();
    }

    /**
     * data must be JSON array text of color strings. If parsing fails, the error is logged and the
     * nested list is left without a new adapter.
     */
    private void setupNestedList(RecyclerView recyclerView, String data) {
        try {
            JSONArray colors = new JSONArray(data);
            ColorListAdapter adapter = new ColorListAdapter(colors);
            // The colors are laid out in one horizontal line, and each bind builds a new adapter
            // for the new array.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerTypes() {
        addItemType(3, R.layout.list_item_theme_color);
        addItemType(2, R.layout.list_item_text_value);
        addItemType(1, R.layout.list_item_theme_item_boolean);
        addItemType(4, R.layout.list_item_theme_color_array);
    }

    @Override
    protected void convert(BaseViewHolder holder, HeaderItemBean item) {
        bindName(holder, item.getTitle());
        int type = item.getItemType();
        if (type == 3) {
            // Subtitle must be a color string that Color.parseColor accepts, such as "#FF0000".
            holder.setImageDrawable(R.id.value, new ColorDrawable(Color.parseColor(item.getSubtitle())));
        } else if (type == 1) {
            CompoundButton switchCompat = holder.findView(R.id.list_switch);
            // Any subtitle other than "true" (case ignored) leaves the switch unchecked.
            switchCompat.setChecked(Boolean.parseBoolean(item.getSubtitle()));
        } else if (type == 2) {
            String value;
            // The default findFormat returns null, so the raw subtitle is shown unless a subclass
            // supplies an entry.
            ConfigEntry entry = findFormat(item.getTitle());
            String text = item.getSubtitle();
            if (entry == null) {
                value = text;
            } else {
                // With an entry, the subtitle must be a decimal integer. For example, a format of
                // "%dpx" and a subtitle of "12" show "12px".
                value = String.format(entry.getFormat(), Integer.parseInt(text));
            }
            holder.setText(R.id.value, value);

        } else if (type == 4) {
            RecyclerView recyclerView = holder.findView(R.id.recycler_view);

            setupNestedList(recyclerView, item.getSubtitle());
        }
    }

    public void bindName(BaseViewHolder holder, String title) {
        holder.setText(R.id.name, title);
    }

    /**
     * Override point. A null return means the value is shown unformatted.
     */
    public ConfigEntry findFormat(String title) {
        return null;
    }
}
