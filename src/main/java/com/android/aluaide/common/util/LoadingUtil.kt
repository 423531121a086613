/*
 * View helpers: visibility, padding, and a snapshot of a view as a bitmap.
 */
package com.android.aluaide.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object LoadingUtil {
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setPaddingTop(view: View, top: Int) =
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)

    @JvmStatic
    fun setPaddingBottom(view: View, bottom: Int) =
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)

    /** Draws the laid-out view into a new bitmap of its size. */
    @JvmStatic
    fun toBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
