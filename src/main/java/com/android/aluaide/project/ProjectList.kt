/*
 * Builds the project list by sorting the directory entries newest first with
 * ModifiedTimeComparator, then wrapping each in ProjectInfo and keeping only those it reports
 * valid.
 */
@file:JvmName("ProjectList")
package com.android.aluaide.project

import java.util.Arrays

/**
 * Lists the valid projects in the projects directory, most recently modified first.
 * Returns null if the directory cannot be listed.
 */
fun listProjects(): List<ProjectInfo>? {
    val projectsDir = ProjectPaths.getProjectsDir()
    val files = projectsDir.listFiles() ?: return null

    Arrays.sort(files, ModifiedTimeComparator)
    val list = mutableListOf<ProjectInfo>()
    for (f in files) {
        val info = ProjectInfo(f)
        if (info.isValid()) {
            list.add(info)
        }
    }
    return list
}
