/*
 * Grid adapter that shows each UITemplate's preview and name and lets at most one be checked.
 */
package com.android.aluaide.editor.ui.activity.uiselector;

import com.android.aluaide.R;
import com.android.aluaide.ui.adapter.MultiChoiceAdapter;
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;

import java.util.List;

class TemplateAdapter extends MultiChoiceAdapter<UITemplate,GeneralCheckViewHolder> {

    public TemplateAdapter(List<UITemplate> data) {
        super(R.layout.list_item_ui_template,data);
        // Choice mode is entered at construction with a limit of one, so the preselection in
        // UISelectorActivity highlights a single template.
        enterChoiceMode();
        setMaxChoice(1);
    }

    @Override
    protected void convert(GeneralCheckViewHolder helper, UITemplate item) {
        // Base binding runs before the preview and title are set.
        super.onBindItem(helper, item);
        helper.setImageResource(R.id.preview_image,item.getPreViewImageResources());
        helper.setText(R.id.title,item.getName());
    }
}
