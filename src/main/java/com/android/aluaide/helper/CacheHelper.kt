/*
 * Clears Glide's caches after a project image file was replaced under the same name.
 */
package com.android.aluaide.helper

import android.content.Context
import com.bumptech.glide.Glide

object CacheHelper {
    @JvmStatic
    fun clear(context: Context) {
        Glide.get(context).clearMemory()
        Thread { Glide.get(context).clearDiskCache() }.start()
    }

    @JvmStatic
    fun invalidate(context: Context) = clear(context)
}
