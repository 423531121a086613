/*
 * A list row with a check box (id check_view) inside its check layout (id check_layout).
 */
package com.android.aluaide.ui.adapter.viewholder;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.aluaide.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class GeneralCheckViewHolder extends BaseViewHolder {
    public GeneralCheckViewHolder(View view) {
        super(view);
    }

    public View getCheckLayout() {
        return getView(R.id.check_layout);
    }

    public CheckBox getCheckBox() {
        return getView(R.id.check_view);
    }

    /** Sets the row's name text size, in sp. */
    public void setAppearance(int textSizeSp) {
        TextView name = getViewOrNull(R.id.name);
        if (name != null) name.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }
}
