/*
 * A list row whose top margin can be set, to start a group of rows.
 */
package com.android.aluaide.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class MyBaseViewHolder extends BaseViewHolder {
    public MyBaseViewHolder(View view) {
        super(view);
    }

    public void setItemMarginTop(int topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.topMargin = topMargin;
        itemView.setLayoutParams(params);
    }
}
