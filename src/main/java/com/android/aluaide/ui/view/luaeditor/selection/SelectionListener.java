/*
 * Receives a selection range; isWordSelected marks the word around the cursor after an edit.
 */
package com.android.aluaide.ui.view.luaeditor.selection;

public interface SelectionListener {
    void onSelectionChanged(boolean isWordSelected, int start, int end);
}
