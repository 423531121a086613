/*
 * Builds a module package from a single Lua file and exports it through the system document
 * picker. The create button checks the form, then writes config.json, a copy of the Lua file and
 * an optional _autoload.lua into a new temporary directory kept in moduleDir. It then asks the
 * user to create a .fam document. onActivityResult relies on that order: it reads moduleDir, opens
 * the chosen document for writing, and has export zip the directory into a temporary file and copy
 * that file into the stream. The source path comes in as a fragment argument built by
 * createArguments.
 */
package com.android.aluaide.editor.ui.fragment.module

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import com.android.aluaide.R
import com.android.aluaide.common.util.ActivityUtil
import com.android.aluaide.common.util.ContentValidator
import com.android.aluaide.common.util.CoroutineUtils
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.common.ext.textInputLayout
import com.android.aluaide.core.util.IntentFactory
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.editor.bean.ModuleConfigBean
import com.android.aluaide.project.ProjectPaths
import com.android.aluaide.ui.ToolbarFragment
import com.android.aluaide.util.ToastUtil
import com.androlua.LuaUtil
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateModuleFragment : ToolbarFragment() {
    /**
     * Request code passed to startActivityForResult for the create-document picker.
     */
    private val exportRequestCode = 5
    /**
     * Path of the source Lua file, taken from the arguments; the create button does nothing while
     * it is null.
     */
    private var moduleLuaFile: String? = null
    /**
     * Temporary directory staged by the latest create click, which onActivityResult later exports.
     */
    private var moduleDir: File? = null

    companion object {
        fun createArguments(filepath: String): Bundle {
            val args = Bundle()
            args.putString("module_lua_file_key", filepath)
            return args
        }
    }

    /**
     * Checks every field rather than stopping at the first one, so each empty or blank field shows
     * its own error; returns false if any field failed.
     */
    private fun validateFields(vararg fields: TextInputEditText): Boolean {
        var isValid = true
        for (field in fields) {
            if (field.text.isNullOrBlank()) {
                showFieldError(field, R.string.content_is_empty)
                isValid = false
            }
        }
        return isValid
    }

    private fun showFieldError(field: TextInputEditText, resId: Int) {
        val layout = field.textInputLayout()
        layout.error = ActivityUtil.getString(resId, ActivityUtil.requireAppCompatActivity(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        val view = requireView()
        CoroutineUtils.scopeWhileAttached(view, Dispatchers.IO) {
            val uri = data?.data
            if (uri != null) {
                val stream: OutputStream? = requireActivity().contentResolver.openOutputStream(uri)
                // Without a stream or a staged directory there is nothing to write, so the
                // document the picker just created is deleted.
                if (stream == null || moduleDir == null) {
                    stream?.close()
                    DocumentsContract.deleteDocument(requireActivity().contentResolver, uri)
                    return@scopeWhileAttached
                }
                // moduleDir is a mutable property, so it is read again into a local before the
                // child coroutine uses it.
                val folder = moduleDir ?: return@scopeWhileAttached
                launch {
                    val isOk = export(folder, stream)
                    if (isOk) {
                        ToastUtil.showSuccess(ActivityUtil.requireAppCompatActivity(this@CreateModuleFragment), R.string.message_export_success)
                    } else {
                        requireActivity().let { ToastUtil.showError(R.string.prompt_export_failed, it) }
                    }
                }
            } else {
                // A result that carries no uri is reported as a failed export.
                ToastUtil.showError(R.string.prompt_export_failed, ActivityUtil.requireAppCompatActivity(this@CreateModuleFragment))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_module, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var s = arguments
        if (s != null && s.containsKey("module_lua_file_key")) {
            moduleLuaFile = s.getString("module_lua_file_key")
            // The subtitle shows the path relative to the project directory; for example
            // <projectDir>/lib/util.lua becomes /lib/util.lua.
            ActivityUtil.requireAppCompatActivity(this).supportActionBar?.let { actionBar ->
                actionBar.subtitle = moduleLuaFile?.replace(ProjectPaths.getProjectsDir().absolutePath, "")
            }
        }
        ActivityUtil.requireAppCompatActivity(this).supportActionBar?.setTitle(R.string.title_create_module)
        
        val moduleName = view.findViewById<TextInputEditText>(R.id.module_name)
        val moduleDisplayName = view.findViewById<TextInputEditText>(R.id.module_display_name)
        val author = view.findViewById<TextInputEditText>(R.id.author)
        val version = view.findViewById<TextInputEditText>(R.id.version)
        val description = view.findViewById<TextInputEditText>(R.id.description)
        val autoload = view.findViewById<CompoundButton>(R.id.autoload)
        val create = view.findViewById<Button>(R.id.create)
        
        create.setOnClickListener {
            val isValid = validateFields(moduleName, moduleDisplayName, author, version, description)
            if (!isValid) return@setOnClickListener
            
            // Stops without a message when no source path was given or the file no longer exists.
            val luaFile = moduleLuaFile?.let { FileUtil2.toFile(it) } ?: return@setOnClickListener
            if (!luaFile.exists()) return@setOnClickListener

            val moduleConfig = ModuleConfigBean().apply {
                displayName = moduleDisplayName.text.toString()
                name = moduleName.text.toString()
                this.author = author.text.toString()
                this.description = description.text.toString()
                // The version text is parsed as a Double, so "1" becomes 1.0, and that form also
                // appears in the suggested file name. Text that is not a number stops the click
                // without a message.
                this.version = version.text.toString().toDoubleOrNull() ?: return@setOnClickListener
                exampleList = arrayListOf()
            }
            
            // Each click stages a fresh directory and replaces the previous moduleDir.
            moduleDir = StorageDirs.uniqueCacheFile(ActivityUtil.requireAppCompatActivity(this))
            moduleDir?.mkdirs()
            
            moduleDir?.let { FileUtil2.child(it, "config.json") }?.writeText(ContentValidator.toJson(moduleConfig))
            
            val subFile = moduleDir?.let { FileUtil2.child(it, luaFile.name) }
            org.apache.commons.io.FileUtils.copyFile(luaFile, subFile)
            
            if (autoload.isChecked) {
                val autoloadFile = moduleDir?.let { FileUtil2.child(it, "_autoload.lua") }
                // For module name mymod and file util.lua, the script reads import"mymod.util".
                autoloadFile?.writeText("import\"${moduleConfig.name}.${luaFile.name.replace(".lua", "")}\"")
            }
            
            // Suggests a name built from the display name and version, for example Demo_1.0.fam.
            val intent = IntentFactory.createSaveIntent("*/*", "${moduleConfig.displayName}_${moduleConfig.version}.fam")
            startActivityForResult(intent, exportRequestCode)
        }
        
        // Prefills the module name with the Lua file name without ".lua"; for example, util.lua
        // gives util.
        moduleLuaFile?.let {
            val luaFile = FileUtil2.toFile(it)
            moduleName.setText(luaFile.name.replace(".lua", ""))
        }
    }

    /**
     * Zips srcDir into a new temporary file and copies that file into dstOs. It returns false only
     * when the copy throws an IOException.
     */
    private suspend fun export(srcDir: File, dstOs: OutputStream): Boolean {
        return withContext(Dispatchers.IO) {
            val exportFile = StorageDirs.uniqueCacheFile(this@CreateModuleFragment.requireContext())
            // The archive is written into the temporary file's parent under that file's own name,
            // so exportFile then points at the zip.
            LuaUtil.zip(srcDir.absolutePath, exportFile.parent, exportFile.name)
            var isOk = true
            try {
                dstOs.use { org.apache.commons.io.FileUtils.copyFile(exportFile, it) }
            } catch (th: IOException) {
                isOk = false
            }
            isOk
        }
    }
}
