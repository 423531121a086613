package com.android.aluaide.editor.adapter;

import android.widget.ImageView;

import com.android.aluaide.R;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Shows menu rows of two types. Type 1 has a leading icon; type 4 is text only. Both show the
 * title as the name and the hint as the value.
 */
public class IconTextAdapter extends BaseMultiItemQuickAdapter<MenuItemBean, BaseViewHolder> {
    public IconTextAdapter(List<MenuItemBean> data) {
        super(data);

        addItemType(1, R.layout.list_item_hic_text_value);
        addItemType(4, R.layout.list_item_text_value);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItemBean item) {
        // For type 1, subtitle is the icon's load source for Glide.
        if (item.getItemType() == 1) {
            ImageView view = helper.findView(R.id.icon);
            // The null check lets a row without an icon view skip the load.
            if (view != null) {
                // Memory and disk caches are both skipped, so a source that changes in place shows
                // its new content on the next bind.
                Glide.with(getContext())
                        .load(item.getSubtitle())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
            }

        }
        helper.setText(R.id.name, item.getTitle())
                .setText(R.id.value, item.getHint());
    }
}
