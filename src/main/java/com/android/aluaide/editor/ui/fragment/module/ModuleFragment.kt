/*
 * Lists the modules stored as subdirectories of the IDE module directory and lets the user enable,
 * delete or read about each one for the current project. onViewCreated scans the directories,
 * keeps the entries whose config is valid and binds them through ModuleAdapter. When a project is
 * loaded, the adapter's enabled list is the same list object as the project's appConfig.modules,
 * so a checkbox edits the project config directly. saveProjectInfo then passes the project back to
 * EditorViewModel and rewrites app.json. model is only assigned in onViewCreated, so projectInfo and
 * saveProjectInfo must not be used before that.
 */
package com.android.aluaide.editor.ui.fragment.module

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.aluaide.R
import com.android.aluaide.common.util.ActivityUtil
import com.android.aluaide.core.util.ColorUtil
import com.android.aluaide.common.util.ContentValidator
import com.android.aluaide.common.util.CoroutineUtils
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.common.util.ResUtil
import com.android.aluaide.core.config.AppConfig
import com.android.aluaide.core.config.AppProjectConfig
import com.android.aluaide.editor.ui.fragment.BaseEditorFragment
import com.android.aluaide.editor.viewmodel.EditorViewModel
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.project.ProjectInfo
import com.android.aluaide.project.ProjectPaths
import com.android.aluaide.ui.GeneralActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import java.io.File
import java.io.FileFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModuleFragment : BaseEditorFragment() {
    /**
     * Taken from the fragment arguments set by newInstance; a saved instance state that holds the
     * key overrides it.
     */
    private var projectDir: String? = null
    private lateinit var adapter: BaseQuickAdapter<ModuleInfo, BaseViewHolder>
    /**
     * Reads the project held by the activity-scoped EditorViewModel on every access. It throws if read
     * before model is initialized, because model is lateinit.
     */
    private val projectInfo: ProjectInfo?
        get() {
            return model.project.value
        }

    private lateinit var model: EditorViewModel

    /**
     * The containsKey check leaves projectDir unchanged when the state has no entry, so a value
     * from the arguments survives.
     */
    private fun restoreProjectDir(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("project_dir")) {
            projectDir = savedInstanceState.getString("project_dir")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            projectDir = arguments.getString("project_dir")
        }
        restoreProjectDir(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_module, container, false)
    }

    /**
     * Returns no pager, since this screen has a single list.
     */
    override fun getViewPager(): ViewPager? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("project_dir", projectDir)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the host's progress indicator once the list view exists.
        editorHost?.setProgressVisible(false)
        restoreProjectDir(savedInstanceState)
        // The model is scoped to the activity, so this fragment shares its EditorViewModel, and the
        // loaded project, with the activity.
        model = ViewModelProvider(requireActivity()).get(EditorViewModel::class.java)
        val dir = AppProjectConfig.getIDEModuleDir(requireActivity())
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        val list = ArrayList<ModuleInfo>()
        // ModuleDirFilter accepts only directories, so loose files in the module directory are
        // ignored; listFiles returns null if the directory cannot be listed, which leaves the list
        // empty.
        val files = dir.listFiles(ModuleDirFilter)
        if (files != null) for (file in files) {
            val info = ModuleInfo.fromDirectory(file)
            // Directories whose config is not valid are skipped. For example, with three
            // subdirectories of which one has a broken config, the list and the subtitle count are
            // both 2.
            if (info.isConfigValid) list.add(info)
        }
        val actionBar = ActivityUtil.getActivity(this).supportActionBar
        if (actionBar != null) actionBar.subtitle = ActivityUtil.getActivity(this).getString(
            R.string.title_number_of_numbers,
            list.size
        )
        val projectInfo = this.projectInfo
        var enabledModules: MutableList<String>? = null
        if (projectInfo != null) {
            // Creating the list here means enabledModules refers to the very list that is
            // serialized into app.json. Without it, enabledModules would be null and checkbox
            // toggles would change nothing.
            if (projectInfo.appConfig.modules == null) projectInfo.appConfig.modules =
                ArrayList()
            enabledModules = projectInfo.appConfig.modules
        }

        adapter = ModuleAdapter(list, enabledModules,R.layout.list_item_module)
        adapter.setList(list)
        recyclerView.adapter = adapter
    }

    /**
     * Hands the current project back to setProject, then persists its config to disk; both the
     * checkbox handler and the delete callback go through here.
     */
    private fun saveProjectInfo() {
        model.project.let {
            model.setProject(it.value)
        }
        writeAppJson()
    }

     /**
      * Serializes the whole appConfig with Gson into the project's app.json file. When there is no
      * project, the write is skipped.
      */
     private fun writeAppJson(){
        val gson = Gson()
        val json = gson.toJson(projectInfo?.appConfig)
        projectInfo?.getAppJsonFile()?.writeText(json)
    }

    /**
     * deletedCallback runs only if the call on the module's directory name completes without
     * throwing. On an exception the error text is shown as a toast and the list is left as it was.
     */
    fun confirmDeleteModule(module: ModuleInfo, deletedCallback: Runnable) {
        val dialog = MaterialAlertDialogBuilder(requireActivity())
        dialog.setTitle(R.string.title_confirm_delete)
        val info = module.moduleConfig
        dialog.setMessage(ActivityUtil.getActivity(this).getString(R.string.message_module_remove, info?.displayName))
        dialog.setPositiveButton(R.string.delete) { _: DialogInterface?, _: Int ->
            val config = module.moduleConfig
            if (config != null) try {
                val dir = AppProjectConfig.getIDEModuleDir(context)
                org.apache.commons.io.FileUtils.deleteDirectory(FileUtil2.child(dir, config.name))
                deletedCallback.run()
            } catch (e: Exception) {
                ToastUtil.show(e.toString(), ActivityUtil.getActivity(this))
            }
        }
        dialog.setNegativeButton(android.R.string.cancel, null)
        val alertDialog = dialog.show()
        // The dialog button exists only after show(), so the delete button can be recolored only
        // at this point.
        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton?.setTextColor(ActivityUtil.getColor(R.color.lightRed, ActivityUtil.getActivity(this)))
    }

    /** Removes the module from the module list in the app.json of every project. */
    suspend fun removeProjectModuleDependency(targetModuleName: String?) {
        // Every project folder under the projects directory is scanned, and folders without an
        // app.json are skipped. A file is rewritten only when its modules list names the target. A
        // parse or write failure in one project shows a toast and the loop moves on to the next.
        withContext(Dispatchers.Main) {
            val projectsDir = ProjectPaths.getProjectsDir()
            val files = projectsDir.listFiles(ProjectDirFilter)
            if (files != null) for (file in files) {
                val configFile = FileUtil2.child(file, "app.json")
                if (!configFile.exists()) continue
                try {
                    val raw = configFile.readText()
                    val appConfig =
                        ContentValidator.fromJson(
                            raw,
                            AppConfig::class.java
                        )
                    val modules = appConfig.modules
                    if (modules != null && modules.size > 0 && modules.contains(targetModuleName)) {
                        modules.remove(targetModuleName)
                        configFile.writeText(ContentValidator.toJson(appConfig))
                    }
                } catch (e: Exception) {
                    ToastUtil.show(e.toString(), ActivityUtil.getActivity(this@ModuleFragment))
                }
            }
        }
    }

    /**
     * Always returns false, so key events are never consumed here.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * enabledModules is null when no project is loaded; the checkbox then only calls
     * saveProjectInfo, which writes nothing.
     */
    inner class ModuleAdapter(
        private val moduleList: ArrayList<ModuleInfo>,
        private val enabledModules: MutableList<String>?,
        layoutResId: Int
    ) : BaseQuickAdapter<ModuleInfo, BaseViewHolder>(layoutResId) {

        @SuppressLint("RestrictedApi")
        override fun convert(holder: BaseViewHolder, module: ModuleInfo) {
            val config = module.moduleConfig
            // An empty name is used when the module has no config. This name is what the checkbox
            // stores and what is later removed from other projects.
            val moduleName = config?.name ?: ""
            Log.d("fa2", "name:\"" + module.moduleConfig?.name + '"')
            holder.getView<View>(R.id.menu)
                .setOnClickListener { view ->
                    val menu = MenuBuilder(requireActivity())
                    val activity = requireActivity()
                    val menuTitles = activity.resources.getStringArray(R.array.module_menu)
                    // Menu items are added in the order of the module_menu array, so the entry at
                    // index 0 is the one matched below.
                    for (menuTitles1 in menuTitles) {
                        menu.add(menuTitles1)
                    }
                    menu.setCallback(object : MenuBuilder.Callback {
                        override fun onMenuItemSelected(
                            menu: MenuBuilder,
                            item: MenuItem
                        ): Boolean {
                            // The first menu entry deletes the module
                            if (item.title.toString() == menuTitles[0]) {
                                // Only the first entry has an action here; every other selection
                                // just returns false.
                                confirmDeleteModule(module) {
                                    // The module is dropped from the current project's config and
                                    // saved only if that project lists it. It is then removed from
                                    // the adapter's backing list.
                                    if (projectInfo?.appConfig?.modules?.contains(module.moduleName) == true) {
                                        projectInfo?.appConfig?.modules?.remove(module.moduleName)
                                        saveProjectInfo()
                                    }
                                    moduleList.remove(module)
                                    adapter.removeAt(holder.adapterPosition)
                                    CoroutineUtils.onAnimationEnd(
                                        view,
                                        Dispatchers.Main
                                    ) {
                                        // The cleanup of every other project's app.json is started
                                        // from the block given to CoroutineUtils.onAnimationEnd
                                        // for the menu anchor view. It uses the name captured when
                                        // the row was bound.
                                        launch {
                                            removeProjectModuleDependency(
                                                moduleName
                                            )
                                        }
                                    }
                                    // The subtitle is recounted from the adapter's data after the
                                    // removal, so it stays in step with the title set in
                                    // onViewCreated.
                                    val actionBar = ActivityUtil.getActivity(this@ModuleFragment).supportActionBar
                                    if (actionBar != null) {
                                        actionBar.subtitle = ActivityUtil.getActivity(this@ModuleFragment).getString(
                                            R.string.title_number_of_numbers,
                                            adapter.data.size
                                        )
                                    }
                                }
                            }
                            return false
                        }

                        override fun onMenuModeChange(menu: MenuBuilder) {
                        }
                    })
                    val menuHelper = MenuPopupHelper(requireActivity(), menu, view)
                    menuHelper.show()
                }
            val help = holder.getView<TextView>(R.id.help)
            // The help link is shown only when the module has a readme.
            help.visibility = if (module.readmeExists) View.VISIBLE else View.GONE
            help.setTextColor(
                ColorUtil.withAlpha(
                    ResUtil.getThemeColor(ActivityUtil.getActivity(this@ModuleFragment)),
                    0.5f
                )
            )
            help.setOnClickListener(View.OnClickListener { v: View? ->
                val args = Bundle()
                args.putString("arg_title", module.moduleConfig?.displayName)
                args.putString(
                    "arg_file",
                    module.readmeFile?.absolutePath
                )
                GeneralActivity.Companion.startWithExtras(
                    ActivityUtil.getActivity(this@ModuleFragment),
                    3,
                    args
                )
            })
            val checkBoxView = holder.getView<CompoundButton>(R.id.check_view)
            // The checked state comes from whether the enabled list holds this module's name. A
            // null list always shows the box unchecked.
            checkBoxView.setOnCheckedChangeListener(null)
            checkBoxView.isChecked = enabledModules?.contains(moduleName) == true
            // Each toggle mutates the shared list and saves at once, so app.json follows every
            // click.
            checkBoxView.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                enabledModules?.let {
                    if (isChecked) it.add(moduleName)
                    else it.remove(moduleName)
                }
                saveProjectInfo()
            }
            module.moduleConfig?.let { config ->
                val name = holder.getView<TextView>(R.id.name)
                // Only the display name carries the theme-color span; the version is appended
                // afterwards without it. For example, displayName "Foo" and version "1.0" show as
                // "Foo v1.0" with only "Foo" colored.
                val builder = SpannableStringBuilder(config.displayName)
                builder.setSpan(
                    ForegroundColorSpan(ResUtil.getThemeColor(ActivityUtil.getActivity(this@ModuleFragment))),
                    0, config.displayName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                name.text = builder
                name.append(" v" + config.version)
                holder.setText(R.id.description, config.description)
                holder.setText(R.id.author, config.author)
            }
            // The tag is shown only when the module has an autoload file.
            holder.setGone(R.id.tag, !module.hasAutoloadFile())
        }
    }

    private val ModuleDirFilter: FileFilter = object : FileFilter {
        override fun accept(dir: File): Boolean {
            return dir.isDirectory
        }
    }
    /**
     * Used when scanning the projects directory, so only project folders are visited for app.json.
     */
    private val ProjectDirFilter: FileFilter = object : FileFilter {
        override fun accept(file: File): Boolean {
            return file.isDirectory
        }
    }

    companion object {
        /**
         * Stores the directory under the same "project_dir" key that onCreate reads back.
         */
        fun newInstance(projectDir: String): ModuleFragment {
            val fragment = ModuleFragment()
            val args = Bundle()
            args.putString("project_dir", projectDir)
            fragment.arguments = args
            return fragment
        }
    }
}
