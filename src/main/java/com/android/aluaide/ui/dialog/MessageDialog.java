/*
 * A plain message with an OK button.
 */
package com.android.aluaide.ui.dialog;

import android.app.Activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class MessageDialog {
    private MessageDialog() {
    }

    public static void show(Activity activity, CharSequence title, CharSequence message) {
        // The OK button has no listener, so a tap only closes the dialog; the builder creates the
        // dialog and shows it in one call.
        new MaterialAlertDialogBuilder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
