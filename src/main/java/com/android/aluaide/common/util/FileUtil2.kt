/*
 * File helpers: paths to files, children, unique names, recursive listings.
 */
package com.android.aluaide.common.util

import java.io.File
import java.io.FileFilter

object FileUtil2 {
    @JvmStatic
    fun toFile(path: String?): File = File(path.orEmpty())

    @JvmStatic
    fun fromPath(path: String?): File = toFile(path)

    @JvmStatic
    fun getFile(path: String?): File = toFile(path)

    @JvmStatic
    fun createFile(path: String): File = File(path)

    @JvmStatic
    fun pathOf(file: File): String = file.absolutePath

    @JvmStatic
    fun child(dir: File, name: String): File = File(dir, name)

    @JvmStatic
    fun childFile(dir: File, name: String): File = child(dir, name)

    @JvmStatic
    fun resolve(dir: File, name: String): File = child(dir, name)

    @JvmStatic
    fun ensureDir(dir: File): File {
        dir.mkdirs()
        return dir
    }

    /** True when the folder exists and holds at least one entry. */
    @JvmStatic
    fun hasFiles(dir: File): Boolean = dir.list()?.isNotEmpty() == true

    @JvmStatic
    fun deleteFiles(files: List<File>) {
        for (file in files) file.deleteRecursively()
    }

    /** dir/name if it is free, else dir/name(1), dir/name(2), ... */
    @JvmStatic
    fun getUniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var n = 1
        while (file.exists()) file = File(dir, "$name(${n++})")
        return file
    }

    /** Every file (not folder) under dir. */
    @JvmStatic
    fun listAllFiles(dir: File): List<File> = dir.walkTopDown().filter { it.isFile }.toList()

    /** Every file under dir that the filter accepts. */
    @JvmStatic
    fun listFilesRecursively(dir: File, filter: FileFilter): List<File> =
        dir.walkTopDown().filter { it.isFile && filter.accept(it) }.toList()
}
