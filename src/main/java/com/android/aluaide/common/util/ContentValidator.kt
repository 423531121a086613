/*
 * JSON reading and writing for the project's config files, and small text checks.
 */
package com.android.aluaide.common.util

import com.google.gson.GsonBuilder

object ContentValidator {
    private val gson = GsonBuilder().setPrettyPrinting().create()

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun <T> parseJson(json: String, type: Class<T>): T = fromJson(json, type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    /** True for text that holds something other than white space. */
    @JvmStatic
    fun isValid(content: String?): Boolean = !content.isNullOrBlank()

    /** A title with its summary on the next line, or the title alone. */
    @JvmStatic
    fun formatLabel(title: String?, summary: String?): String =
        if (summary.isNullOrEmpty()) title.orEmpty() else "${title.orEmpty()}\n$summary"
}
