/*
 * The start-up guide: a dialog explaining why the app needs storage access, whose agree button
 * runs the given action. MainActivity turns the same dialog into the user agreement when that has
 * not been accepted yet.
 */
package com.android.aluaide.common

import android.app.Activity
import android.content.DialogInterface
import com.android.aluaide.R
import com.android.aluaide.ui.dialog.ListDialog

class GuideModule private constructor(activity: Activity, private val onAgree: DialogInterface.OnClickListener) {
    val dialog: ListDialog = ListDialog(activity)

    fun setup() {
        dialog.setTitle(R.string.tips)
        dialog.setMessage(R.string.message_storage_guide)
        dialog.setPositiveAction(R.string.label_agree, onAgree)
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, onAgree: DialogInterface.OnClickListener) = GuideModule(activity, onAgree)
    }
}
