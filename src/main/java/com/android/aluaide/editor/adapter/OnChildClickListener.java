package com.android.aluaide.editor.adapter;

import android.view.View;

/**
 * Receives a click on a nested theme-list child, together with its section position.
 */
public interface OnChildClickListener {
    void onItemChildClick(ThemeItemAdapter adapter, View view, int position, int parentPos);
}
