/*
 * Starts activities from activities, fragments or any context.
 */
package com.android.aluaide.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

object ActivityLauncher {
    @JvmStatic
    fun start(intent: Intent, context: Context) {
        // A non-Activity context has no task to start into, so the new-task flag is required
        // there.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun launch(intent: Intent, context: Context) = start(intent, context)

    /**
     * requireContext throws when the fragment is not attached.
     */
    @JvmStatic
    fun launch(activity: Class<out Activity>, fragment: Fragment) =
        fragment.startActivity(Intent(fragment.requireContext(), activity))
}
