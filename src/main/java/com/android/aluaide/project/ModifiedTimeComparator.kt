/*
 * Orders files newest first: a file modified later sorts before an older one, and equal times
 * compare as zero.
 */
package com.android.aluaide.project

import java.io.File
import java.util.Comparator

object ModifiedTimeComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        val t1 = o2.lastModified()
        val t2 = o1.lastModified()
        if (t1 < t2) return -1
        if (t1 == t2) return 0
        return 1
    }
}
