/*
 * Shows the user's projects in a list, where a tap opens the project in the editor and a long
 * press offers a menu to delete or export it. The list lives in a fragment-scoped view model, and
 * every change is posted back to it so the observer redraws the rows and shows or hides the empty
 * view. Exporting takes two steps: the chosen row index is kept in a field while a save picker
 * runs, and then onActivityResult zips that project's folder on the IO dispatcher and writes it to
 * the chosen document.
 */
package com.android.aluaide.ui.base.project

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.common.util.CoroutineUtils
import com.android.aluaide.core.util.IntentFactory
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.editor.ui.activity.EditorActivity
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.project.ProjectInfo
import com.android.aluaide.ui.adapter.AppListAdapter
import com.android.aluaide.ui.base.BaseFragment
import com.android.aluaide.ui.dialog.ListDialog
import com.androlua.LuaUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.io.OutputStream

class ProjectFragment : BaseFragment(), OnItemClickListener {
  private var viewModel: ProjectListViewModel? = null
  private lateinit var layout: FrameLayout
  private lateinit var adapter: AppListAdapter
  /**
   * Keeps the row picked for export between the save picker starting in showItemMenu and
   * onActivityResult reading it back.
   */
  private var position = 0
  private fun showDeleteConfirm(position: Int) {
    val dialog = ListDialog(requireActivity())
    dialog.setTitle(R.string.tips)
    dialog.setMessage(R.string.message_confirm_delete)
    // The captured position goes to deleteProject only when the user confirms; cancel just closes
    // the dialog.
    dialog.setPositiveButton(R.string.delete) { dlg: DialogInterface?, which: Int -> deleteProject(position) }
    dialog.setNegativeButton(R.string.cancel, null)
    dialog.show()
  }
  private fun openProject(info: ProjectInfo) {
    EditorActivity.createIntent(requireActivity(),
      info.projectDir.absolutePath).also { intent ->
      requireActivity().startActivity(intent)
    }
  }
  private fun setupRecycler() {
    val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
    recyclerView.layoutManager = LinearLayoutManager(requireActivity())
    adapter = AppListAdapter(R.layout.list_item_projects, viewModel!!.projects.value)
    // 以观察者模式刷新空项目视图
    viewModel!!.projects.observe(viewLifecycleOwner, Observer<List<ProjectInfo>> { projectInfos ->
      updateEmptyView(projectInfos.isEmpty())
      adapter.notifyDataSetChanged()
    })
    adapter.setOnItemClickListener(this)
    recyclerView.adapter = adapter
    // Returning true marks the long press as handled.
    adapter.setOnItemLongClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View, i: Int ->
      showItemMenu(view, i)
      true
    }
  }
  @SuppressLint("RestrictedApi")
  private fun showItemMenu(view: View, position: Int) {
    val menu = MenuBuilder(requireActivity())
    val items = requireActivity().resources.getStringArray(R.array.projects_menu)
    for (item in items) {
      menu.add(item)
    }
    menu.setCallback(object : MenuBuilder.Callback {
      override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val title = item.title.toString()
        // Titles are matched against the string array: the first entry asks to delete, the second
        // starts an export, and any other title does nothing.
        if (title == items[0]) showDeleteConfirm(position) else if (title == items[1]) {
          val projectInfo = viewModel?.projects?.value?.get(position)
          if (projectInfo != null) {
            val name = projectInfo.appConfig.name
            // For example, name "Demo" and versionName "1.0" suggest the file name "Demo_1.0.fap".
            // Request code 2 is the value onActivityResult checks.
            val intent = IntentFactory.createSaveIntent("*/*", name + "_" + projectInfo.appConfig.versionName + ".fap")
            startActivityForResult(intent, 2)
            this@ProjectFragment.position = position
          }
        }
        return false
      }
      override fun onMenuModeChange(menu: MenuBuilder) {}
    })
    val popup = MenuPopupHelper(requireActivity(), menu, view)
    popup.show()
  }
  private fun deleteProject(position: Int) {
    // The project folder is removed from disk before its entry is removed, and the same list is
    // posted again so the observer runs.
    val projects = viewModel!!.projects.value!! as MutableList<ProjectInfo>
    val info = projects[position]
    LuaUtil.rmDir(info.projectDir)
    // 从列表中删除项目
    projects.removeAt(position)
    viewModel!!.projects.postValue(projects)
  }
  @SuppressLint("InflateParams")
  private fun updateEmptyView(isEmpty: Boolean) {
    // The empty view is inflated only the first time the list is empty; after that it is only
    // shown or hidden.
    var view = requireView().findViewById<View>(R.id.empty_view)
    if (isEmpty) {
      // 如果发现状态为空并且没有空视图，开始扩充新布局并添加它
      if (view == null) {
        view = requireActivity().layoutInflater.inflate(R.layout.empty_view, null, false)
        layout.addView(view)
        val margin = requireActivity().resources
          .getDimensionPixelOffset(R.dimen.view_general_spacing)
        // It was inflated with no parent, so it gets its FrameLayout params only from addView; the
        // margins can only be set after that call.
        val params = view.getLayoutParams() as FrameLayout.LayoutParams
        params.setMargins(margin, margin, margin, margin)
      } else view!!.visibility = View.VISIBLE
    } else if (view != null) view.visibility = View.GONE
  }
  private fun showCreateDialog() {
    NewProjectDialog().show(childFragmentManager, null)
  }
  fun addProject(dir: File) {
    val info = ProjectInfo(dir)
    // 更新列表
    val projects = viewModel?.projects?.value as? MutableList<ProjectInfo>
    projects?.add(info)
    viewModel?.projects?.postValue(projects)
  }
  override fun initView(view: View) {
    showCreateDialog()
  }
  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    val info = viewModel!!.projects.value!![position]
    openProject(info)
  }
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a confirmed save picker result for request code 2 that returns an Intent is handled.
    if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2) {
      getMainActivity()?.showProgress()
      CoroutineUtils.launchOn(layout, Dispatchers.IO, {
        // Uses the index stored by showItemMenu when the picker was started.
        val dir: File? = viewModel?.projects?.value?.get(position)?.projectDir
        if (data.data != null) {
          val os = requireActivity().contentResolver.openOutputStream(data.data!!)
          // 无法写入或项目不存在时删除已创建的目标文档
          if (os == null || dir == null) {
            DocumentsContract.deleteDocument(requireActivity()
              .getContentResolver(), data.data!!)
            getMainActivity()?.hideProgress()
            return@launchOn
          }
          // exportProject moves to Dispatchers.IO itself, and its result decides between the
          // success snackbar and the failure toast.
          launch {
            if (exportProject(dir, os)) getMainActivity()?.makeSnackbar(
              R.string.message_export_success, Snackbar.LENGTH_INDEFINITE)
                ?.setAction(
                android.R.string.ok, null)?.show() else ToastUtil.showToast(
              R.string.prompt_export_failed, requireActivity())
            getMainActivity()?.hideProgress()
          }
        } else {
          getMainActivity()?.hideProgress()
        }
      })
    }
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoping the view model to this fragment lets the list outlive configuration changes.
    viewModel = ViewModelProvider(this).get(ProjectListViewModel::class.java)
    position = savedInstanceState?.getInt("export_position", 0) ?: 0
  }
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("export_position", position)
  }
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.fragment_project, container, false)
  }
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // This must be set before setupRecycler, because the observer can call updateEmptyView, which
    // adds views to this layout.
    layout = view.findViewById(R.id.layout)
    setupRecycler()
  }
  /**
   * Zips the folder into a new cache file and copies that file to the stream. It returns true only
   * when the copy finishes without an IOException.
   */
  private suspend fun exportProject(dir: File, out: OutputStream?): Boolean {
    return withContext(Dispatchers.IO) {
      val temp = StorageDirs.uniqueCacheFile(requireContext())
      LuaUtil.zip(dir.absolutePath, temp.parent, temp.name)
      try {
        out.use { FileUtils.copyFile(temp, it) }
        true
      } catch (e: IOException) {
        false
      } finally {
        temp.delete()
      }
    }
  }
}
