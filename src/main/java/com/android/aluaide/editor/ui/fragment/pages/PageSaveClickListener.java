/*
 * Holds everything the page-edit dialog's confirm button needs, fixed at construction, and passes
 * it on a click to PagerEditFragment.onPageEditConfirm together with the clicked view. The input
 * fields are read by the owner only when the click happens, not when the listener is built.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.view.View;
import android.widget.EditText;

import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.ui.dialog.ListDialog;

public final class PageSaveClickListener implements View.OnClickListener {
    public final PagerEditFragment owner;
    public final ViewConfig.ViewPagerBean.PagesBean page;
    public final EditText nameInput;
    public final ViewConfig.ViewPagerBean viewPagerBean;
    public final EditText contentInput;
    public final ViewConfig viewConfig;
    public final ListDialog dialog;

    public PageSaveClickListener(PagerEditFragment owner, ViewConfig.ViewPagerBean.PagesBean page,
            EditText nameInput, ViewConfig.ViewPagerBean viewPagerBean, EditText contentInput,
            ViewConfig viewConfig, ListDialog dialog) {
        this.owner = owner;
        this.page = page;
        this.nameInput = nameInput;
        this.viewPagerBean = viewPagerBean;
        this.contentInput = contentInput;
        this.viewConfig = viewConfig;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // All the handling, including reading the inputs and any dismissal of the dialog, is left
        // to the owner fragment.
        owner.onPageEditConfirm(page, nameInput, viewPagerBean,
                contentInput, viewConfig,
                dialog, v);
    }
}
