/*
 * Additions to the app's dialogs.
 */
package com.android.aluaide.utils;

import android.app.Activity;
import android.view.View;

import com.android.aluaide.R;
import com.android.aluaide.ui.dialog.ListDialog;

public final class DialogHelper {
    private DialogHelper() {
    }

    /** Shows the dialog's delete button; the caller sets what it does. */
    public static View addDeleteButton(Activity activity, ListDialog dialog) {
        dialog.setNeutralButton(R.string.delete, null);
        return dialog.getNeutralButton();
    }
}
