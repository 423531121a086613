/*
 * The code history cache: one JSON file per source file in the code cache folder. open/write/close
 * add a snapshot when the text changed since the last one.
 */
package com.android.aluaide.data

import com.android.aluaide.common.config.AppFusionConfig
import com.androlua.LuaApplication
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest

class ModelStore {
    private val gson = Gson()
    private val dir: File = AppFusionConfig.getCodeCacheDir(LuaApplication.getInstance())
    private var opened: Model? = null

    fun getCacheFile(source: File): File = File(dir, DataUtil.toHistoryName(source.absolutePath))

    fun findModel(historyName: String?): Model? = read(File(dir, historyName.orEmpty()))

    fun loadModels(): List<Model> = dir.listFiles()?.mapNotNull { read(it) } ?: emptyList()

    fun save(model: Model?) {
        val file = model?.file ?: return
        dir.mkdirs()
        getCacheFile(File(file)).writeText(gson.toJson(model))
    }

    fun saveModels(models: List<Model>) = models.forEach { save(it) }

    /** Loads (or starts) the history of the file for write. */
    fun open(source: File): Boolean {
        opened = read(getCacheFile(source)) ?: Model().apply { file = source.absolutePath }
        return true
    }

    fun write(source: File, text: String) {
        val model = opened ?: return
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (model.list.lastOrNull()?.md5 == md5) return
        model.list.add(Model.Item().apply {
            timestamp = System.currentTimeMillis()
            data = text
            this.md5 = md5
        })
    }

    fun close() {
        save(opened)
        opened = null
    }

    private fun read(file: File): Model? =
        if (file.isFile) runCatching { gson.fromJson(file.readText(), Model::class.java) }.getOrNull() else null
}
