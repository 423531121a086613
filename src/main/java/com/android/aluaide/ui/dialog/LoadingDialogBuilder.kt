/*
 * Builds a Material alert dialog whose body is a custom loading layout with a progress bar and a
 * message line.
 */
package com.android.aluaide.ui.dialog

import android.app.Activity
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import com.android.aluaide.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class LoadingDialogBuilder(ctx: Activity) : MaterialAlertDialogBuilder(ctx) {
    private val messageView: TextView

    init {
        val view = ctx.layoutInflater.inflate(R.layout.dialog_load,null)
        setView(view)
        messageView = view.findViewById(R.id.message)
        val progressBar = view.findViewById<ContentLoadingProgressBar>(R.id.progressbar)
    }

    /**
     * Both setMessage overloads write into the layout's own message view instead of the dialog's
     * standard message area, and return this builder for chaining.
     */
    override fun setMessage(message: CharSequence?): MaterialAlertDialogBuilder = apply {
        messageView.text = message
    }

    override fun setMessage(messageId: Int): MaterialAlertDialogBuilder = apply {
        messageView.setText(messageId)
    }
}
