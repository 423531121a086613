package com.android.aluaide.editor.adapter;

import android.widget.CompoundButton;

import com.android.aluaide.R;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.android.aluaide.ui.adapter.viewholder.MyBaseViewHolder;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

/**
 * Shows settings-style menu rows whose layout depends on the item type. Each type number is paired
 * with a layout, and convert fills only the views that layout has, using MenuItemBean fields for
 * other purposes: hint is the value text, span the value icon resource, tag the description, and
 * count the leading icon resource. The type checks in convert and the helper predicates must stay
 * in step with the addItemType table. A type not listed here has no layout.
 */
public class ItemListAdapter extends BaseMultiItemQuickAdapter<MenuItemBean, MyBaseViewHolder> {
    public ItemListAdapter(List<MenuItemBean> data) {
        super(data);
        addItemType(4, R.layout.list_item_text_value);
        addItemType(3, R.layout.list_item_hic_icon_value);
        addItemType(7, R.layout.list_item_hic_boolean_description);
        addItemType(1, R.layout.list_item_hic_text_value);
        addItemType(5, R.layout.list_item_hic_boolean_value);
        addItemType(6, R.layout.list_item_vertical_text_vale);
        addItemType(8, R.layout.list_item_hic_value_description);
    }

    @Override
    protected void convert(MyBaseViewHolder holder, MenuItemBean item) {
        // Every row layout has a name view, so the title is always bound.
        holder.setText(R.id.name, item.getTitle());
        int type = holder.getItemViewType();
        // Only types 5 and 7 have a switch, and the checked state always comes from the item, so
        // recycled rows do not keep an old toggle state.
        if (isSwitchType(type)) {
            CompoundButton switchCompat = holder.findView(R.id.list_switch);
            switchCompat.setChecked(item.isChecked());
        }

        // Types with a text value view; type 3 shows its value as an icon instead.
        if (type == 8 || type == 4
            || type == 1 || type == 6) {
            holder.setText(R.id.value, item.getHint());
        }

        if (type == 3) {
            holder.setImageResource(R.id.icon_value, item.getSpan());
        }

        if (isDescriptionType(type)) {
            holder.setText(R.id.description, item.getTag());
        }

        // Every type except 4 and 6 has a leading icon. For example, a type 7 row gets its title,
        // switch state, description and an icon from getCount.
        if (isIconType(type)) {
            holder.setImageResource(R.id.icon, item.getCount());
        }

    }

    private boolean isIconType(int type) {
        return type == 1 || type == 3
                || type == 5
                || type == 7 || type == 8;
    }

    private boolean isDescriptionType(int type) {
        return type == 7 || type == 8;
    }

    private boolean isSwitchType(int type) {
        return type == 5 || type == 7;
    }
}
