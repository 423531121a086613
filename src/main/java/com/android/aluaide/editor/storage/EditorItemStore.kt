/*
 * Stores a FileBean list as JSON in private SharedPreferences under the current key. That key must
 * be set before loadItems or saveItems, since both read and write that one entry.
 */
package com.android.aluaide.editor.storage

import android.content.Context
import android.content.SharedPreferences
import com.android.aluaide.editor.bean.FileBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 按 key 存储文件条目列表
 */
class EditorItemStore(private val context: Context) {

    // 使用 EditorItemsData 作为 SharedPreferences 文件名
    private val prefs: SharedPreferences = context.getSharedPreferences("EditorItemsData", Context.MODE_PRIVATE)
    var key: String = ""

    fun loadItems(): List<FileBean>? {
        val value = prefs.getString(key, null)
        val items: Array<FileBean>
        // A missing or blanked entry returns null, so data that failed to parse once reads as
        // absent afterwards.
        if (value != null && !value.isEmpty()) {
            try {
                items = Gson().fromJson(value, Array<FileBean>::class.java)
                return items.toList()
            } catch (e: Exception) {
                // 数据无法解析时清空该 key 的内容
                prefs.edit().putString(key, "").apply()
            }
        }
        return null
    }

    fun saveItems(items: List<FileBean>) {
        // An empty list is stored as [] and loads back as an empty list, not as null.
        val json = Gson().toJson(items, object : TypeToken<List<FileBean>>() {}.type)
        prefs.edit().putString(key, json).apply()
    }
}
