/*
 * Builds a map from each module's display name to its example list, reading the config from the
 * module's folder under the IDE module directory.
 */
package com.android.aluaide.editor.storage

import android.content.Context
import android.util.Log
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.core.config.AppProjectConfig
import com.android.aluaide.editor.bean.ModuleConfigBean
import com.android.aluaide.editor.ui.fragment.module.ModuleInfo
import java.util.LinkedHashMap

object ExampleListLoader {

    // 按模块显示名收集非空的示例列表
    @JvmStatic
    fun loadExampleLists(context: Context, modules: List<String>): LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> {
        // LinkedHashMap keeps the modules in the order given, so the caller sees their examples in
        // that order.
        val exampleListsMap = LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>>()
        Log.d("fa2","mlist:"+modules.size)
        modules.forEach { module ->
            val path=FileUtil2.childFile(AppProjectConfig.getIDEModuleDir(context),module)
            val moduleInfo =  ModuleInfo.fromDirectory(path)
            Log.d("fa2","config:"+moduleInfo.moduleConfig)
            Log.d("fa2","exampleList:"+moduleInfo.moduleConfig?.exampleList?.size.toString())
            val exampleList = moduleInfo.moduleConfig?.exampleList
            if (exampleList!=null) {
                Log.d("fa2","exampleList:"+exampleList.size)
                // Modules with no config, no examples or an empty list are left out. If two
                // modules share a display name, only the later list is kept.
                if(exampleList.size>0)
                exampleListsMap[moduleInfo.moduleConfig?.displayName.toString()] = exampleList
            }

        }

        return exampleListsMap
    }
}
