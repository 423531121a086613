/*
 * Gathers what a module directory holds: it looks up config.json, _autoload.lua and README.md
 * under the given directory, records whether the readme exists, and parses the config into a
 * ModuleConfigBean. A module counts as valid only when the parsed config carries a name, which
 * then also becomes moduleName; fromDirectory is the way to get a filled-in instance.
 */
package com.android.aluaide.editor.ui.fragment.module

import com.android.aluaide.common.util.ContentValidator
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.editor.bean.ModuleConfigBean
import java.io.File

class ModuleInfo {
    var moduleName: String = ""
    var configFile: File? = null
    var autoloadFile: File? = null
    var moduleConfig: ModuleConfigBean? = null
    var isConfigValid: Boolean = false
    var readmeFile: File? = null
    var readmeExists: Boolean = false

    /**
     * True only when the autoload path is set and names an existing regular file.
     */
    fun hasAutoloadFile(): Boolean {
        val file: File? = this.autoloadFile
        if (file == null || !file.isFile || !file.exists()) {
            return false
        }
        return true
    }

    // The module directory is not kept.
    fun setProjectDir(dir: File?) {
    }

    companion object {
        fun fromDirectory(dir: File): ModuleInfo {
            val info = ModuleInfo()
            info.configFile = FileUtil2.child(dir, "config.json")
            info.setProjectDir(dir)
            info.autoloadFile = FileUtil2.child(dir, "_autoload.lua")
            info.readmeFile = FileUtil2.child(dir, "README.md")
            // Falls back to false when the child lookup gave no file.
            info.readmeExists = info.readmeFile?.exists() ?: false
            
            info.configFile?.let {
                // A read or parse failure is swallowed, which leaves isConfigValid false and
                // moduleName empty.
                try {
                    info.moduleConfig = ContentValidator.fromJson(it.readText(), ModuleConfigBean::class.java)
                    if (info.moduleConfig?.name != null) {
                        info.isConfigValid = true
                        info.moduleName = info.moduleConfig?.name ?: ""
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
            return info
        }
    }
}
