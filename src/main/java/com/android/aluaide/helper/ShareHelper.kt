/*
 * Shares text with another app through the system chooser.
 */
package com.android.aluaide.helper

import android.app.Activity
import android.content.Intent

class ShareHelper(private val activity: Activity) {
    private var text: String = ""

    fun setText(text: String) {
        this.text = text
    }

    /**
     * Sends the text last given to setText as plain text through the system chooser; if setText
     * was never called, the text sent is empty.
     */
    fun share() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, null))
    }
}
