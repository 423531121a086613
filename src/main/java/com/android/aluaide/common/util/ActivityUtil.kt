/*
 * Small activity and context helpers shared by the screens.
 */
package com.android.aluaide.common.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.text.Spanned
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.android.aluaide.ui.dialog.ListDialog
import java.util.concurrent.Executors

object ActivityUtil {
    /**
     * A cached pool makes a thread whenever none is idle and reuses idle ones, so tasks never wait
     * behind each other and the number of threads has no bound.
     */
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun runAsync(task: Runnable) {
        // The task runs on a pool thread, so it must not touch views directly.
        executor.execute(task)
    }

    @JvmStatic
    fun getDefaultPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** Gives the dialog's negative button the text and the action. */
    @JvmStatic
    fun setNegativeAction(dialog: ListDialog, textRes: Int, listener: DialogInterface.OnClickListener?) {
        dialog.setNegativeButton(textRes, listener)
    }

    @JvmStatic
    fun getString(resId: Int, context: Context): String = context.getString(resId)

    @JvmStatic
    fun getColor(resId: Int, context: Context): Int = ContextCompat.getColor(context, resId)

    @JvmStatic
    fun getActivity(fragment: Fragment): AppCompatActivity = fragment.requireActivity() as AppCompatActivity

    @JvmStatic
    fun requireAppCompatActivity(fragment: Fragment): AppCompatActivity = getActivity(fragment)
}
