/*
 * Runs the app's main screen: a three-page ViewPager of project, market and mine fragments linked
 * to a bottom navigation bar, with a floating action button that passes clicks to the page on
 * screen. onCreate turns on analytics and crash reporting, records the install state and binds the
 * views. It then starts a background thread that unpacks bundled assets and prunes aged code cache
 * entries while a progress bar shows, and it also runs the agreement and storage permission flow,
 * temp cleanup and Lua name loading. Importing runs from the options menu to a file browser that
 * lists only .fap files, then to a coroutine that unzips the chosen file into a fresh temp
 * directory, checks that it holds a valid project and hands a copy to the project page.
 */
package com.android.aluaide

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.aluaide.common.GuideModule
import com.android.aluaide.common.config.AppFusionConfig
import com.android.aluaide.common.util.ActivityLauncher
import com.android.aluaide.common.util.ActivityUtil
import com.android.aluaide.helper.ClassResolver
import com.android.aluaide.common.util.CoroutineUtils
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.common.util.LoadingUtil
import com.android.aluaide.common.util.ResUtil
import com.android.aluaide.core.FusionActivity
import com.android.aluaide.core.config.AppProjectConfig
import com.android.aluaide.core.util.PermUtil
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.core.util.ZipExtractor
import com.android.aluaide.data.Model
import com.android.aluaide.data.ModelStore
import com.android.aluaide.picker.files.FileBrowserDialog
import com.android.aluaide.editor.ui.activity.EditorActivity
import com.android.aluaide.editor.ui.activity.uiselector.TemplateLibrary
import com.android.aluaide.helper.source.ClassNameProvider
import com.android.aluaide.helper.AssetUnzipper
import com.android.aluaide.helper.InstallChecker
import com.android.aluaide.helper.NavigationBinder
import com.android.aluaide.helper.PreferenceProvider
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.project.ProjectInfo
import com.android.aluaide.project.ProjectPaths
import com.android.aluaide.ui.adapter.FragmentListPagerAdapter
import com.android.aluaide.ui.base.BaseFragment
import com.android.aluaide.ui.base.market.MarketFragment
import com.android.aluaide.ui.base.mine.MineFragment
import com.android.aluaide.ui.base.project.ProjectFragment
import com.android.aluaide.ui.dialog.ListDialog
import com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common.LanguageLua
import com.androlua.LuaApplication
import com.androlua.LuaRecyclerAdapter
import com.androlua.LuaUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import hange.litefileloader.FileItem
import hange.litefileloader.ui.listener.ItemClickListener
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onCreate assigns the lateinit views before initFloatingActionButton and initViewPager use them;
 * reading one of them before that throws.
 */
class MainActivity : BaseActivity() {
    lateinit var viewPager: ViewPager
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Held so that onDestroy can interrupt the setup thread; it is null before startInitThread
     * runs and again after destruction.
     */
    private var initThread: Thread? = null
    private lateinit var progressBar: ProgressBar
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var projectFragment: ProjectFragment
    lateinit var floatingActionButton: FloatingActionButton
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set by InstallChecker.check in onCreate before startInitThread starts, so the thread reads a
     * value that is already filled in when it decides whether to copy the core files again.
     */
    private var installState: InstallChecker.State? = null
    /**
     * createFragments gives this same list to the pager adapter, so a pager position indexes
     * straight into it: 0 is the project page, 1 the market page and 2 the mine page.
     */
    private var fragments: ArrayList<BaseFragment> = ArrayList()

    /**
     * The loader runs off the main thread because it loads every API class that ClassNameProvider lists.
     */
    private fun loadLuaNames() {
        ActivityUtil.runAsync(LuaNameLoader)
    }

    // Adds the simple names of the API classes to the Lua editor's names.
    internal object LuaNameLoader : Runnable {
        override fun run() {
            // Registers the member names of FusionActivity and LuaRecyclerAdapter as the base
            // packages "activity" and "adapter".
            LanguageLua.addBasePackage("activity", ClassResolver.getMemberNames(FusionActivity::class.java))
            LanguageLua.addBasePackage("adapter", ClassResolver.getMemberNames(LuaRecyclerAdapter::class.java))
            val classes = ClassResolver.getInstance().loadClasses(ClassNameProvider.getInstance().getClassNames())
            val apis = java.util.ArrayList<String>()
            // A class whose simpleName throws is skipped, so one bad entry does not stop the rest
            // of the list.
            for (klass in classes) {
                try {
                    apis.add(klass.simpleName)
                } catch (ignore: Exception) {
                }
            }
            val instance = LanguageLua.getInstance()
            val extra = instance.names
            // The API names are appended to the names the editor already holds rather than
            // replacing them.
            val arr = extra + apis
            LanguageLua.getInstance().names = arr
        }
    }

    private fun initViewPager() {
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        // The adapter gets the list returned by createFragments, which also resets fragments and
        // projectFragment, so the pager and the click handlers work on the same instances.
        viewPager.setAdapter(FragmentListPagerAdapter(supportFragmentManager, createFragments()))
        // A limit of 3 with three pages keeps every page's fragment attached while the user swipes
        // between them.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Only the project page takes the button's clicks (a new project).
                floatingActionButton.visibility = if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }.also { it.onPageSelected(viewPager.currentItem) })
    }

    private fun startInitThread() {
        initThread = object : Thread() {
            override fun run() {
                // Views can only be touched on the UI thread, so the progress bar is shown and
                // later hidden through runOnUiThread.
                runOnUiThread { showProgress() }
                val needOverInstallFusionProjects: Boolean = AppFusionConfig.needsFusionProjectsUpdate()
                val templateLibrary = TemplateLibrary.getInstance()
                val needOverInstallOfficialTemplateLibrary = templateLibrary.needsDownload()
                // True on a first install or after an app update, and in either case it forces the
                // core apk, the Lua files and the modules below to be copied again.
                val isUpdated = (installState == InstallChecker.State.UPDATED
                        ) || installState == InstallChecker.State.FIRST_INSTALL
                if (needOverInstallFusionProjects) {
                    try {
                        val dest: File = AppFusionConfig.getFusionProjectsDir(LuaApplication.getInstance())
                        ZipExtractor.extractEntries("assets/fusionproject", dest.absolutePath)
                        // The version value is written only after extraction returns without an
                        // IOException; on failure the key is left unchanged and the stack trace is
                        // printed.
                        LuaApplication.getInstance().setSharedData("FUSION_PROJECTS_VERSION_KEY", 6)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                if (needOverInstallOfficialTemplateLibrary) {
                    runOnUiThread { showProgress() }
                    try {
                        val dest: File = TemplateLibrary.getInstance().getDirectory()
                        AssetUnzipper.unzip("templates.zip", dest.absolutePath)
                        // As with the fusion projects, version 5 is stored only once templates.zip
                        // has been unpacked without error.
                        LuaApplication.getInstance().setSharedData("template_library_version", 5)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // The copy runs when the app was just installed or updated, or when the core apk
                // is missing. For example, a normal restart with the core apk in place skips the
                // copy entirely.
                if (!isUpdated && AppFusionConfig.getCoreApkFile(this@MainActivity).exists()) {
                } else {
                    try {
                        // The core apk, the lua entries and modules.zip are handled in that order
                        // inside one try, so an IOException in an earlier step also skips the
                        // later ones.
                        LuaUtil.assetsToSD(
                            this@MainActivity,
                            "app.apk",
                            AppFusionConfig.getCoreApkFile(this@MainActivity).absolutePath
                        )
                        ZipExtractor.extractEntries("lua", LuaApplication.getInstance().getMdDir())
                        val dest: File = AppProjectConfig.getIDEModuleDir(this@MainActivity)
                        AssetUnzipper.unzip("modules.zip", dest.absolutePath)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                val tempDir: File = AppFusionConfig.getCodeCacheDir(this@MainActivity)
                // Pruning runs only when the code cache directory already holds files.
                if (FileUtil2.hasFiles(tempDir)) {
                    val store = ModelStore()
                    val models: List<Model> = store.loadModels()
                    val currentTimeMillis = System.currentTimeMillis()
                    var isClear = false
                    val isStrongCleanup =
                        ActivityUtil.getDefaultPreferences(this@MainActivity).getBoolean("strong_cleanup", false)
                    val clearTempDirs: MutableList<File> = ArrayList<File>()
                    for (model in models) {
                        // If a model's source file no longer exists and strong cleanup is enabled,
                        // its cache file is queued for deletion and its entries are not checked
                        // for age.
                        if (!FileUtil2.toFile(model.file).exists() && isStrongCleanup) {
                            clearTempDirs.add(store.getCacheFile(FileUtil2.toFile(model.file)))
                            continue
                        }
                        val iterator = model.list.iterator()
                        while (iterator.hasNext()) {
                            val flist = iterator.next()
                            // Entries with no timestamp are always kept.
                            val timestamp = flist.timestamp ?: continue
                            // Age in milliseconds. For example, a timestamp of 1000 read at a
                            // current time of 61000 gives 60000.
                            val cache_time = currentTimeMillis - timestamp.toLong()
                            val preferences: SharedPreferences = try {
                                ActivityUtil.getDefaultPreferences(this@MainActivity)
                            } catch (ignored: Exception) {
                                continue
                            }
                            try {
                                // The string "-114514" is the default that means the setting is
                                // absent. Any other value is parsed as a limit in milliseconds:
                                // with "30000" and an age of 60000 the entry is removed. A value
                                // that is not a number makes toLong throw, and the entry is kept.
                                val cacheTimeLimit = preferences.getString("code_cache_time", "-114514")
                                if (cacheTimeLimit != "-114514" && cacheTimeLimit != null
                                    && cache_time > cacheTimeLimit.toLong()
                                ) {
                                    // Removing through the iterator edits model.list in place, so
                                    // saveModels writes back the pruned lists.
                                    iterator.remove()
                                    isClear = true
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                    // The models are written back only when at least one entry was removed.
                    if (isClear) {
                        store.saveModels(models)
                    }
                    // Runs whether or not any entries were pruned; an empty list simply deletes
                    // nothing.
                    FileUtil2.deleteFiles(clearTempDirs)
                }
                // The thread waits 800 ms before hiding the progress bar whenever something was
                // unpacked or the app was installed or updated. An interrupt from onDestroy ends
                // the wait early and is only logged.
                if (needOverInstallFusionProjects || needOverInstallOfficialTemplateLibrary || isUpdated) {
                    try {
                        sleep(800)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                runOnUiThread { hideProgress() }
                super.run()
            }
        }
        initThread!!.start()
    }

    private fun requestStoragePermission() {
        // On API 30 and higher, the runtime STORAGE request is skipped if all-files access is
        // already held or openAllFilesAccess returns true. Otherwise, and on older versions, the
        // request goes through AndPermission.
        if (Build.VERSION.SDK_INT >= 30) {
            if (PermUtil.hasAllFilesAccess() || PermUtil.openAllFilesAccess(this)) {
                return
            }
        }
        AndPermission.with(this).runtime().permission(Permission.Group.STORAGE)
            .onDenied(object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    // When the user denies the request, a dialog offers to open the app's
                    // permission settings, using request code 0.
                    MaterialAlertDialogBuilder(this@MainActivity)
                        .setTitle(R.string.tips)
                        .setMessage(R.string.dialog_message_permission_denied_nerver)
                        .setPositiveButton(
                            android.R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    AndPermission.with(this@MainActivity)
                                        .runtime()
                                        .setting()
                                        .start(0)
                                }
                            }).setNegativeButton(android.R.string.cancel, null).show()
                }
            }).start()
    }

    private fun initFloatingActionButton() {
        adjustFabMargin()
        // The button starts hidden; the tint makes its icon white.
        floatingActionButton.visibility = View.GONE
        floatingActionButton.setSupportImageTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this, android.R.color.white
                )
            )
        )
        floatingActionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The pager position is used as an index into fragments, which relies on the list
                // order matching the pages.
                val pos = viewPager.currentItem
                val f = fragments.get(pos) ?: return
                android.util.Log.d(
                    "fa2",
                    "fab-click pos=" + pos + " added=" + f.isAdded + " tag=" + f.tag
                )
                // The clicked view goes to the page's initView; the new-project menu item calls
                // the same method on page 0.
                f.initView(v)
                android.util.Log.d("fa2", "fab-click g-done")
            }
        })
    }

    private fun adjustFabMargin() {
        // Posted so that it runs after layout, when the navigation bar has a real height; before
        // layout, getHeight returns 0.
        bottomNavigationView.post(object : Runnable {
            override fun run() {
                val lp = floatingActionButton.getLayoutParams() as CoordinatorLayout.LayoutParams
                //fab在整体移动时会向上移动
                //计算合适的bottomMargin
                lp.bottomMargin = bottomNavigationView.getHeight() + ResUtil.dp2px(16)
                floatingActionButton.setLayoutParams(lp)
            }
        })
    }

    private fun showAgreementDialog(agreementDialog: ListDialog) {
        agreementDialog.setCancelable(false)
        // The terms and privacy addresses are placed into the message format and rendered as HTML
        // links.
        agreementDialog.setMessage(
            ActivityUtil.fromHtml(
                getString(R.string.message_agreement_confirm).format(
                    "http://www.app.example/docs/terms.html",
                    "http://www.app.example/docs/privacy.html"
                )
            )
        )
        // Without LinkMovementMethod, the links would show but would not respond to taps.
        agreementDialog.messageView.setMovementMethod(LinkMovementMethod.getInstance())
        ActivityUtil.setNegativeAction(
            agreementDialog,
            R.string.label_refuse,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    agreementDialog.hide()
                    val refuseDialog = ListDialog(this@MainActivity)
                    refuseDialog.setTitleRes(R.string.title_warm_tips)
                    refuseDialog.setCancelable(false)
                    refuseDialog.setMessageRes(R.string.message_refuse_user_agreement)
                    ActivityUtil.setNegativeAction(
                        refuseDialog,
                        R.string.label_exit,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                refuseDialog.dismiss()
                                agreementDialog.dismiss()
                                finish()
                            }
                        })
                    refuseDialog.setPositiveAction(
                        R.string.label_i_see,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                refuseDialog.dismiss()
                                agreementDialog.show()
                            }
                        })
                    refuseDialog.show()
                }
            })
        agreementDialog.setTitle(R.string.title_warm_tips)
        // The title size is given in pixels, taken from a dimension resource, so the font scale is
        // applied only through that resource.
        agreementDialog.titleTextView
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.font_size_title2).toFloat()
            )
        // Padding in dp is converted to pixels before it is applied to the list, title and message
        // views.
        LoadingUtil.setPaddingTop(agreementDialog.recyclerView, ResUtil.dp2px(8))
        LoadingUtil.setPaddingTop(agreementDialog.titleTextView, ResUtil.dp2px(14))
        LoadingUtil.setPaddingBottom(agreementDialog.titleTextView, ResUtil.dp2px(10))
        LoadingUtil.setPaddingBottom(agreementDialog.messageView, ResUtil.dp2px(16))
    }

    private fun clearTempDir() {
        // The temp root is deleted on its own thread so that onCreate is not blocked; nothing
        // happens if the directory does not exist.
        object : Thread() {
            override fun run() {
                super.run()
                val tempDir = StorageDirs.ensureCacheDir(this@MainActivity)
                if (tempDir.exists()) {
                    LuaUtil.rmDir(tempDir)
                }
            }
        }.start()
    }

    /**
     * create fragments
     */
    private fun createFragments(): List<Fragment> {
        // The list is rebuilt on each call, so fragments and projectFragment always refer to the
        // instances given to the adapter; the add order sets the pager positions.
        fragments = ArrayList()
        projectFragment = ProjectFragment()
        fragments.add(projectFragment)
        fragments.add(MarketFragment())
        fragments.add(MineFragment())
        return fragments
    }

    fun importProject(dir: File) {
        // Assumes the first page is a ProjectFragment; the cast throws otherwise.
        val fragment = fragments[0] as ProjectFragment
        fragment.addProject(dir)
        // The snackbar's "open" action launches EditorActivity on the imported directory's
        // absolute path.
        makeSnackbar(R.string.prompt_import_success, Snackbar.LENGTH_LONG).setAction(
            R.string.label_open,
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent: Intent =
                        EditorActivity.Companion.createIntent(this@MainActivity, dir.absolutePath)
                    ActivityLauncher.start(intent, this@MainActivity)
                }
            }).show()
    }

    /**
     * Both progress methods touch a view, so callers off the UI thread must post them, as the
     * setup thread does.
     */
    fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher start that arrives when this activity is not the task root finishes at once,
        // and none of the setup below runs.
        if (!isTaskRoot && getIntent() != null) {
            val action = getIntent().action
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        // Analytics and crash reporting collection are turned on at every launch.
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        Firebase.crashlytics
            .setCrashlyticsCollectionEnabled(true)
        // This must run before startInitThread, which reads installState.
        installState = InstallChecker.check(this)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        coordinatorLayout = findViewById<View>(R.id.coordinator) as CoordinatorLayout
        floatingActionButton =
            findViewById<View>(R.id.floating_action_button) as FloatingActionButton
        bottomNavigationView = findViewById<View>(R.id.nav_view) as BottomNavigationView
        progressBar = findViewById<View>(R.id.progress_horizontal) as ProgressBar
        initFloatingActionButton()
        initViewPager()
        // Binds the pager pages to the three navigation items in page order.
        NavigationBinder.bind(
            viewPager, bottomNavigationView, R.id.navigation_project, R.id.navigation_market,
            R.id.navigation_mine
        )
        // Views and the pager are ready by this point, so background work and dialogs can safely
        // reference them.
        startInitThread()
        checkAgreement()
        clearTempDir()
        // Checks a remote JSON descriptor for an app update.
        AppUpdater.check(this, "https://cloud.app.example/fa.json");
        loadLuaNames()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A literal id that onOptionsItemSelected compares against to recognise the added
        // new-project item.
        val menu_id = 2131623937
        menu.add(0, menu_id, 0, "新建项目")
        (menu as MenuBuilder).setOptionalIconsVisible(true)
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (initThread != null) {
            // Interrupting wakes the thread from its final sleep, where the exception is logged,
            // and the reference is then dropped.
            initThread!!.interrupt()
            initThread = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == 2131623937) {
            // newProjectItem consumes the event only when at least one fragment exists; otherwise
            // handling falls through to the checks below.
            if (newProjectItem(this)) return true
        }
        if (id == R.id.action_import) {
            // Without STORAGE permission only a toast appears; with it, the browser opens at
            // external storage, and that is also its root.
            val hasStoragePermission = AndPermission.hasPermissions(this, Permission.Group.STORAGE)
            if (hasStoragePermission) {
                val importSourceDialog: FileBrowserDialog = FileBrowserDialog.newInstance(
                    Environment.getExternalStorageDirectory().absolutePath,
                    Environment.getExternalStorageDirectory().absolutePath
                )
                importSourceDialog.show(supportFragmentManager, "import")
                importSourceDialog.setFileFilter(FapFileFilter)
                // show commits the dialog fragment asynchronously, so the list's click listener is
                // installed in a later message posted to the button's queue.
                floatingActionButton.post(ImportDialogRunnable(this, importSourceDialog))
            } else {
                ToastUtil.show(R.string.message_not_storage_permission, this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("WrongConstant")
    fun checkAgreement() {
        // Returns a preference-backed boolean holder that the guide button sets to true.
        val isAgreed = PreferenceProvider.getPrefs().boolean("agreement_confirm_key")
        // Everything here runs only while STORAGE permission is missing. Agreeing marks the
        // agreement as accepted and then requests storage access.
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            val module: GuideModule = GuideModule.create(this, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    isAgreed.set(true)
                    requestStoragePermission()
                }
            })
            module.setup()
            // The agreement dialog is shown on top of the guide module's dialog only if it has not
            // been accepted yet.
            if (!isAgreed.get()) {
                showAgreementDialog(module.dialog)
            }
        }
    }

    fun makeSnackbar(charSequence: Int, duration: Int): Snackbar {
        // Records how far the button's margin was raised, so dismissal lowers it by exactly that
        // amount. If the snackbar is never shown, it stays 0 and nothing is undone.
        var shownLift = 0
        val snackbar = Snackbar.make(coordinatorLayout, charSequence, duration)
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onShown(sb: Snackbar) {
                super.onShown(sb)
                //bottomMargin+=snackBar Height
                val lp =
                    floatingActionButton.getLayoutParams() as CoordinatorLayout.LayoutParams
                // Example: a margin of 216 px and a snackbar 144 px tall give 360 px while the
                // snackbar is on screen, then 216 px again after it is dismissed.
                lp.bottomMargin = lp.bottomMargin + sb.view.height
                shownLift = sb.view.height
            }

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                if (shownLift == 0) return
                //bottomMargin-=snackBar Height
                val lp =
                    floatingActionButton.getLayoutParams() as CoordinatorLayout.LayoutParams
                lp.bottomMargin -= shownLift
            }
        })
        // Anchoring to the navigation bar places the snackbar above it instead of over it.
        snackbar.setAnchorView(bottomNavigationView)
        snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE)
        return snackbar
    }

    private fun newProjectItem(activity: MainActivity): Boolean {
        if (activity.fragments.size > 0) {
            (activity.fragments[0] as? BaseFragment)?.initView(activity.coordinatorLayout)
            return true
        }
        return false
    }

    object FapFileFilter : FileFilter {
        override fun accept(pathname: File?): Boolean {
            // Keeps directories so the user can browse into them, and keeps files whose name ends
            // in ".fap", which is case-sensitive; null is rejected. For example, "demo.fap"
            // passes, while "demo.FAP" and "demo.zip" do not.
            return (pathname != null
                    && (pathname.isDirectory
                    || pathname.isFile
                    && pathname.name
                    .endsWith(".fap")))
        }
    }

    internal class ImportDialogRunnable(val activity: MainActivity, val importSourceDialog: FileBrowserDialog) :
        Runnable {
        override fun run() {
            // Connects the browser's list clicks to a listener that keeps this runnable as its way
            // to reach the activity and the dialog.
            importSourceDialog.getFileListFragment()
                .setupFileList(ImportItemClickListener(this))
        }
    }

    internal class ImportItemClickListener(private val dialogRunnable: ImportDialogRunnable) :
        ItemClickListener {
        override fun onItemClick(
            adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?,
            view: View?,
            itemFileBean: FileItem,
            position: Int
        ) {
            // Each item click gets a new copier, started through CoroutineUtils.launchOnView with
            // the button and Dispatchers.IO.
            val copier = ImportTempCopier(
                dialogRunnable.activity,
                dialogRunnable.importSourceDialog,
                itemFileBean
            )
            CoroutineUtils.launchOnView(
                dialogRunnable.activity.floatingActionButton,
                Dispatchers.IO
            ) { scope: CoroutineScope -> copier.launchCopy(scope) }
        }
    }

    internal class ImportTempCopier(
        private val activity: MainActivity,
        private val dialog: FileBrowserDialog,
        private val itemFileBean: FileItem
    ) {
        fun launchCopy(scope: CoroutineScope) {
            // The temp folder is named after the current time in milliseconds, so separate imports
            // unzip into separate folders. For example, a click at 12345 uses a folder named
            // "12345".
            val tempDir =
                StorageDirs.ensureSubDir(
                    activity,
                    System.currentTimeMillis().toString()
                )
            android.util.Log.d("fa2", tempDir.toString())
            scope.launch() {
                var project: ProjectInfo? = null
                // The unzip and the validity check run on IO; any exception is logged and counts
                // as unavailable.
                val available = withContext(Dispatchers.IO) {
                    try {
                        LuaUtil.unZip(itemFileBean.file.absolutePath, tempDir.absolutePath)
                        project = ProjectInfo(tempDir)
                        // project stays assigned even when it is invalid, which is why the check
                        // below also needs available.
                        project!!.isValid
                    } catch (e: Exception) {
                        android.util.Log.d("fa2", e.toString()); false
                    }
                }

                // An import needs all three conditions: the project is valid, the temp path is a
                // directory, and the project was created.
                if (available && tempDir.isDirectory && project != null) {
                    val projectsDir = ProjectPaths.getProjectsDir()
                    val importProjectDir: File =
                        FileUtil2.getUniqueFile(projectsDir, project!!.appConfig.name)
                    org.apache.commons.io.FileUtils.copyDirectory(tempDir, importProjectDir)
                    // Adds the project to the project page and shows the snackbar offering to open
                    // it, then closes the file browser.
                    activity.importProject(importProjectDir)
                    dialog.dismiss()
                } else {
                    // Any failure, whether an unzip error, an invalid project or a missing
                    // directory, ends in this toast, and the browser stays open.
                    ToastUtil.show(R.string.prompt_the_project_is_not_available, activity)
                }
            }
        }
    }
}
