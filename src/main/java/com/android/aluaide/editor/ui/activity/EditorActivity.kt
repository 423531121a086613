/*
 * Hosts one editor screen at a time in a single fragment container and switches between the page
 * manager, Lua code editor, app config, theme and module screens from a navigation drawer.
 * onCreate reads the project directory from the intent, builds the project info and item store,
 * wires the toolbar's drawer toggle and the view model, and opens the "main" page on a fresh
 * start. The view model's paths list rebuilds a tab indicator tied to the current fragment's view
 * pager. Its files list is loaded from the item store at start and written back in onDestroy. As a
 * progress host it animates the indicator's height, and the build drawer item packages the project
 * into a release APK behind a loading dialog.
 */
package com.android.aluaide.editor.ui.activity

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.os.HandlerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.android.aluaide.BaseActivity
import com.android.aluaide.R
import com.android.aluaide.common.config.AppFusionConfig
import com.android.aluaide.core.util.FileUtil
import com.android.aluaide.core.FusionActivity
import com.android.aluaide.core.LuaSupport
import com.android.aluaide.core.ui.indicator.IndicatorController
import com.android.aluaide.core.util.ColorUtil
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.editor.storage.EditorItemStore
import com.android.aluaide.editor.progress.ProgressHost
import com.android.aluaide.editor.viewmodel.EditorViewModel
import com.android.aluaide.editor.ui.fragment.BaseEditorFragment
import com.android.aluaide.editor.ui.fragment.LuaEditorFragmentEditor
import com.android.aluaide.editor.ui.fragment.module.ModuleFragment
import com.android.aluaide.editor.ui.fragment.pages.PageManagerFragment
import com.android.aluaide.editor.ui.fragment.theme.ThemeEditorFragment
import com.android.aluaide.project.ApkBuilder
import com.android.aluaide.project.PageLauncher
import com.android.aluaide.project.ProjectInfo
import com.android.aluaide.project.ProjectPageInfo
import com.android.aluaide.ui.dialog.LoadingDialogBuilder
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.util.WindowUtils
import com.androlua.LuaDexLoader
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.yanzhenjie.permission.AndPermission
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import net.lucode.hackware.magicindicator.MagicIndicator
import unnamed.AppConfigEditorFragment

class EditorActivity : BaseActivity(), ProgressHost,
  NavigationView.OnNavigationItemSelectedListener {
  private var toolbar: Toolbar? = null
  private lateinit var drawerLayout: DrawerLayout
  private lateinit var drawerToggle: ActionBarDrawerToggle
  private var indicator: MagicIndicator? = null
  private lateinit var projectInfo: ProjectInfo
  private lateinit var progressBar: ProgressBar
  private var navigationView: NavigationView? = null
  private var luaSupport: LuaSupport? = null
  private var viewModel: EditorViewModel? = null
  /**
   * Persists the view model's files list: it is loaded once in onCreate and saved again in
   * onDestroy.
   */
  private lateinit var itemsDataHelper: EditorItemStore
  /**
   * Captured from the page manager when the drawer leaves it; used as the fallback path when
   * opening the code editor.
   */
  private var mainLuaFile: File? = null

  // 当前项目页面名称（默认 main）
  private var currentPageName: String = "main"

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // drawerToggle is lateinit and assigned in onCreate, so this relies on onCreate having run.
    drawerToggle.onConfigurationChanged(newConfig)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_editor)

    // The extra is required: if "project_dir_key" is missing, the !! throws. createIntent is what
    // sets this key.
    val projectDir = intent.getStringExtra("project_dir_key")!!
    itemsDataHelper = EditorItemStore(this)
    // The project dir must be set before loadItems is called further down.
    itemsDataHelper!!.key = projectDir
    projectInfo = ProjectInfo(File(projectDir))

    toolbar = findViewById<View>(R.id.toolbar) as Toolbar
    setSupportActionBar(toolbar)

    drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout

    // Needs toolbar and drawerLayout assigned first, because both are passed to the toggle.
    setupDrawerToggle()
    indicator = findViewById<View>(R.id.indicator) as MagicIndicator
    // Runs before openPage and before files is written below, so the paths observer and the
    // project are already in place.
    initViewModel()

    // On recreation the fragment manager restores the previous fragment, so opening main again
    // would replace it.
    if (savedInstanceState == null) {
      // 默认打开 main
      val info = ProjectPageInfo(projectInfo.projectDir, currentPageName)
      openPage(info)
    }

    navigationView = findViewById<View>(R.id.navigation_view) as NavigationView
    navigationView?.setNavigationItemSelectedListener(this)

    progressBar = findViewById(R.id.progress_horizontal)

    // Marks the view item as checked, so selecting it again while it stays checked is ignored by
    // onNavigationItemSelected.
    checkMenuItem(R.id.nav_view)

    val list = itemsDataHelper!!.loadItems()?.toMutableList()
    if (list != null) {
      // 移除文件已不存在的条目
      val old = list.filter { bean -> bean?.file?.let { FileUtil.toFile(it) }?.exists() == false }
      old.forEach { list.remove(it) }
      // When loadItems returns null, the view model's files are left untouched.
      viewModel?.files?.value = list
    }

  }

  private fun initViewModel() {
    viewModel = ViewModelProvider(this).get(EditorViewModel::class.java)
    viewModel!!.paths.observe(this) { ss -> setupIndicator(ss) }
    viewModel?.setProject(projectInfo)
  }

  private fun checkMenuItem(menuItemRes: Int) {
    val item = navigationView?.menu?.findItem(menuItemRes)
    // Toggles rather than sets, so calling it twice on the same item leaves it unchecked.
    item?.let { it.isChecked = !it.isChecked }
  }

  fun openProjectDir() {
    PageLauncher.start(this, projectInfo.projectDir.absolutePath)
  }

  fun openPage(pageInfo: ProjectPageInfo) {
    val j = PageManagerFragment.newInstance(pageInfo)
    showFragment(j)

    // Remembered so that a later nav_view selection reopens this page instead of main.
    currentPageName = pageInfo.pageName
  }

  fun setupDrawerToggle() {
    drawerToggle = ActionBarDrawerToggle(
      this,
      drawerLayout,
      toolbar,
      R.string.app_name,
      R.string.app_name
    )
    drawerLayout.addDrawerListener(drawerToggle)
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // Runs after state restore so the hamburger icon matches whether the drawer is open.
    drawerToggle.syncState()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // The current fragment sees the key first; default handling runs only when it returns false.
    if (!currentFragment!!.onKeyEvent(keyCode, event)) {
      return super.onKeyDown(keyCode, event)
    }
    return true
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    return super.onCreateOptionsMenu(menu)
  }

  /**
   * replace removes whatever was in the container, and there is no back stack entry, so Back does
   * not return to the previous screen. commit is asynchronous, so currentFragment reports the old
   * fragment until the transaction runs.
   */
  private fun showFragment(newFragment: Fragment) {
    supportFragmentManager
      .beginTransaction()
      .setCustomAnimations(
        R.anim.slide_right_in,
        R.anim.slide_right_out,
        R.anim.slide_right_in,
        R.anim.slide_right_out
      )
      .replace(R.id.fragment_container_view, newFragment)
      .show(newFragment)
      .commit()
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    // Re-selecting the screen already shown does nothing instead of rebuilding it.
    if (item.isChecked) {
      return true
    }

    // Runs before the switch, so the page's main.lua is remembered and editor changes are saved
    // before the fragment is replaced.
    if (currentFragment is PageManagerFragment) {
      val j = currentFragment as PageManagerFragment
      val pageInfo = j.pageInfo
      mainLuaFile = pageInfo.mainLuaFile
    } else if (currentFragment is LuaEditorFragmentEditor) {
      val editor = currentFragment as LuaEditorFragmentEditor
      editor.editor.saveFile()
    }

    if (item.itemId == R.id.nav_bin) {
      buildReleaseApk()
      // Returning false leaves the item unchecked, and the drawer stays open because the close
      // below is skipped.
      return false
    }

    if (item.itemId == R.id.nav_view) {
      // 使用当前页面名打开 PageManagerFragment
      openPage(ProjectPageInfo(projectInfo.projectDir, currentPageName))
    } else if (item.itemId == R.id.nav_code) {
      // 从 viewModel.pageName 或当前页面的 main.lua 确定路径
      val path =
        viewModel?.pageName?.value ?: mainLuaFile?.absolutePath
      val editor = LuaEditorFragmentEditor()
      showFragment(editor)
      // Posting to the main queue delays openFile until after the pending commit has run and the
      // editor is attached.
      toolbar?.post{
        editor.openFile(path?.let { FileUtil.toFile(it) })
      }
    } else if (item.itemId == R.id.nav_manifest) {
      if (currentFragment is AppConfigEditorFragment) {
        // Already showing, so it is not rebuilt and the item is not checked.
        return false
      }
      val d1 = AppConfigEditorFragment.create()
      d1.setJsonFile(projectInfo.appJsonFile)
      d1.setThemeDir(projectInfo.themeDir)
      showFragment(d1)
    } else if (item.itemId == R.id.nav_theme) {
      val ff = ThemeEditorFragment.newInstance(
        projectInfo.themeDir.absolutePath,
        projectInfo.appConfig.theme
      )
      showFragment(ff)
    } else if (item.itemId == R.id.nav_module) {
      val projectPath = projectInfo.projectDir.toString()
      val m1 = ModuleFragment.newInstance(projectPath)
      showFragment(m1)
    }
    WindowUtils.hideSoftInput(this)
    drawerLayout.close()
    return true
  }

  private fun buildReleaseApk() {
    val assetApk = AppFusionConfig.getCoreApkFile(self)
    val outDir = StorageDirs.externalFilesDir(this, "release")
    // For example, app "Demo" with version "1.2" gives "Demo_1.2_<MMdd_HHmmss_SSS>_release.apk";
    // the millisecond timestamp keeps repeated builds from overwriting each other.
    val outApk = File(
      outDir!!.absolutePath + File.separatorChar +
          projectInfo.appConfig.name + "_" +
          projectInfo.appConfig.versionName + "_" +
          SimpleDateFormat("MMdd_HHmmss_SSS").format(Date()) +
          "_release.apk"
    )

    val dlg = LoadingDialogBuilder(self)
    dlg.setTitle(R.string.message_packing_in_progress)
      .setMessage("Initializing..")
      .setPositiveButton(R.string.label_backstage, null as DialogInterface.OnClickListener?)

    val alertDialog = dlg.create()
    alertDialog.show()

    val builder = ApkBuilder(
      this,
      projectInfo,
      assetApk,
      outApk,
      getLuaSupport()
    )
    // The listener holds both the dialog and its builder, so progress text updates the visible
    // message and errors or completion can dismiss it.
    builder.listener = (BuildListener(alertDialog, outApk, dlg))
    builder.startBuild()
  }

  /**
   * Null when the container is empty; the cast is to the shared base type that every screen here
   * extends.
   */
  val currentFragment: BaseEditorFragment?
    get() = supportFragmentManager.findFragmentById(R.id.fragment_container_view) as BaseEditorFragment?

  override fun getLuaSupport(): LuaSupport {
    if (luaSupport == null) {
      // Created lazily on first use, and init() runs only at that creation.
      luaSupport = LuaSupport(this).apply { init() }
    }
    return luaSupport!!
  }

  private fun setupIndicator(ss: Array<String>) {
    // An empty path list hides the indicator and detaches its navigator.
    if (ss.isEmpty()) {
      indicator?.let { ind ->
        ind.navigator = null
        ind.visibility = View.GONE
      }
      return
    }
    val fragment = currentFragment
    // Paths can arrive before any fragment is attached, and without one there is no pager to bind.
    if (fragment == null) {
      indicator?.visibility = View.GONE
      indicator?.navigator = null
      return
    }

    val controller = IndicatorController(this, fragment.viewPager, ss, 3)
    val themeColor = ContextCompat.getColor(
      this,
      R.color.colorAccent
    )
    controller.setSelectedColor(themeColor)
    // Unselected tabs use the accent color at half opacity.
    controller.setNormalColor(ColorUtil.withAlpha(themeColor, 0.5f))

    val list = ArrayList<Int>()
    // Alpha 20 out of 255 gives a faint tint of the accent behind the selected tab.
    list.add(ColorUtils.setAlphaComponent(themeColor, 20))
    controller.setIndicatorColors(list)
    controller.attach(indicator)

    fragment.setupIndicator(controller, ss)

    // Binding happens only when the fragment has a pager; otherwise the controller is attached
    // without page syncing.
    if (fragment.viewPager != null){
      IndicatorController.bind(fragment.viewPager, indicator)
    }
  }

  fun isIndicatorHidden(): Boolean {
    val layoutParams = indicator?.layoutParams
    // Hidden means height exactly 0, the end state of the collapse animation; null layout params
    // count as shown.
    return layoutParams != null && layoutParams.height == 0
  }

  override fun getProgressBar(): ProgressBar {
    return progressBar
  }

  // 供反射调用，需保留
  @Suppress("unused")
  @get:Keep
  val luaDexLoader: LuaDexLoader
    get() = getLuaSupport().luaDexLoader

  override fun showMessage(element: String) {
    val pages = projectInfo.listPages()
    var opened = false

    val select = FileUtil.toFile(element)

    // Any .lua other than main.lua runs directly; page main files fall through to page matching.
    if (select.name.endsWith(".lua") && select.name != "main.lua") {
      startActivity(
        FusionActivity.getLuaIntent(this, FileUtil.toFile(element))
      )
    } else {
      for (page in pages) {
        // Path containment, e.g. ".../pages/login/main.lua" matches the page dir
        // ".../pages/login"; opened limits this to the first match.
        if (!opened && element.contains(page.absolutePath)) {
          val dir = projectInfo.projectDir
          PageLauncher.startPage(this, dir.absolutePath, page.name)
          opened = true
        }
      }

      // Nothing matched a page directory, so the file is run on its own.
      if (!opened) {
        startActivity(
          FusionActivity.getLuaIntent(this, FileUtil.toFile(element))
        )
      }
    }
  }

  override fun setProgressVisible(visible: Boolean) {
    // Progress visibility maps straight onto showing or collapsing the indicator.
    updateIndicatorVisibility(visible)
  }

  @SuppressLint("ObjectAnimatorBinding")
  override fun setRunning(run: Boolean) {
    Log.d("fa2", "exec anim")
    // The indicator must sit in an AppBarLayout; the same params instance is changed on every
    // frame.
    val ip = indicator?.getLayoutParams() as AppBarLayout.LayoutParams
    val maxHeightPx = resources.getDimensionPixelOffset(R.dimen.indicator_height)

    // run true grows the height from 0 to indicator_height; false shrinks it back to 0.
    val animator = ValueAnimator.ofInt(
      if (run) {
        0
      } else {
        maxHeightPx
      },
      if (run) {
        maxHeightPx
      } else {
        0
      }
    ).apply {
      addUpdateListener { anim ->
        ip.height = anim.animatedValue as Int
        // Reassigning the params makes the view lay out again with the new height on each frame.
        indicator?.setLayoutParams(ip)
      }
    }

    val set = AnimatorSet()
    set.playTogether(animator)
    // Both directions take 600 ms.
    set.duration = 600
    set.start()
  }

  private fun updateIndicatorVisibility(show: Boolean) {
    // Skips if already in the requested state, e.g. show=true with a non-zero height returns
    // early, while show=true at height 0 animates open.
    if (show && !isIndicatorHidden() || !show && isIndicatorHidden()) return
    if (indicator == null) return
    setRunning(show)
  }

  companion object {
    fun createIntent(context: Context?, projectDir: String?): Intent {
      val intent = Intent()
      // context must be non-null or the !! throws; the extra key matches the one read in onCreate.
      intent.setClass(context!!, EditorActivity::class.java)
      intent.putExtra("project_dir_key", projectDir)
      return intent
    }
  }

  private inner class BuildListener(
    private val dialog: AlertDialog,
    private val file: File,
    private val dialogBuilder: LoadingDialogBuilder
  ) :
    ApkBuilder.BuildListener {
    override fun onError(str: String) {
      // The toast and dismiss are posted to the main looper, so errors can be reported from any
      // thread.
      HandlerCompat.createAsync(Looper.getMainLooper()).post {
        ToastUtil.show(
          this@EditorActivity,
          str
        )
        dialog.dismiss()
      }
    }

    override fun onFinished(file: File) {
      dialog.dismiss()
      val install = {
        AndPermission.with(self).install().file(file).start()
      }
      val preferences = PreferenceManager.getDefaultSharedPreferences(self)
      // auto_install defaults to false, so without the preference the user confirms before
      // install.
      if (preferences.getBoolean("auto_install", false)) {
        install()
      } else {
        MaterialAlertDialogBuilder(self)
          .setTitle(R.string.title_build_success)
          .setMessage(
            self.getString(
              R.string.prompt_install_package_output_path,
              this.file.absolutePath
            )
          )
          .setPositiveButton(R.string.label_install) { dialog: DialogInterface?, which: Int ->
            install()
          }.show()
      }
    }

    override fun onProgress(str: String) {
      // Changing the builder's message is how build steps show up in the dialog created from it.
      this.dialogBuilder.setMessage(str)
    }
  }

  override fun onDestroy() {
    // The fragment is removed before super.onDestroy; failures, such as committing after state is
    // saved, are swallowed so destruction still completes.
    if (currentFragment != null) {
      try {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(currentFragment!!).commit()
      } catch (e: Exception) {
        // 移除失败时忽略，继续销毁
      }
    }

    super.onDestroy()
    Log.d("fa2", viewModel?.files?.value.toString())
    // This is the counterpart of the load in onCreate, so the files list survives to the next
    // session.
    if (viewModel?.files?.value != null) {
      viewModel?.files?.value?.let {
        Log.d("fa2", "push")
        itemsDataHelper!!.saveItems(it)
      }
    }
  }
}
