/*
 * Text helpers.
 */
package com.android.aluaide.utils

object TextUtils {
    /** Only the ASCII letters and digits of the text. */
    @JvmStatic
    fun matchEnglish(text: String): String = text.replace(Regex("[^A-Za-z0-9]"), "")
}
