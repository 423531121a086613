/*
 * Persists one integer per file path in a private SharedPreferences file, so each path maps to a
 * single saved editor position.
 */
package com.android.aluaide.editor.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * 编辑器位置存储类，用于按文件路径保存和获取位置
 */
class EditorPositionStore(private val context: Context) {

    // 使用 "EditorPositionData" 作为文件名
    private val prefs: SharedPreferences = context.getSharedPreferences("EditorPositionData", Context.MODE_PRIVATE)

    /**
     * 保存指定文件的位置
     * @param path 文件的路径
     * @param position 位置
     */
    fun savePosition(path: String, position: Int) {
        prefs.edit().putInt(path, position).apply()
    }

    /**
     * 获取指定文件的位置
     * @param path 文件的路径
     * @return 位置，如果没有找到则返回 -1
     */
    fun getPosition(path: String): Int {
        // Minus one means nothing was saved; a later save for the same path overwrites the earlier
        // one.
        return prefs.getInt(path, -1) // 如果没有保存位置，默认返回 -1
    }
}
