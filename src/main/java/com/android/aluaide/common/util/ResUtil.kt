/*
 * Resource helpers: density conversion and theme colours.
 */
package com.android.aluaide.common.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.TypedValue
import com.android.aluaide.R

/**
 * Converts dp to screen pixels with the system display density, and reads the primary or accent
 * colour of a context's theme through attrColor.
 */
object ResUtil {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5,
     * plus 0.5 is 28.0, so the result is 28.
     */
    @JvmStatic
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun colorList(color: Int): ColorStateList = ColorStateList.valueOf(color)

    @JvmStatic
    fun primaryColor(context: Context): Int = attrColor(context, R.attr.colorPrimary)

    @JvmStatic
    fun getThemeColor(context: Context): Int = attrColor(context, R.attr.colorAccent)

    private fun attrColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
