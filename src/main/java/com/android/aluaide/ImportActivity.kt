/*
 * Handles an opened archive: the URI from the launching intent is unzipped on a background thread
 * into a new storage subdirectory. Back on the UI thread, the presence of app.json or config.json
 * decides whether the archive is shown as a project or as a module. Each dialog lists the
 * archive's metadata, and its import button runs a coroutine that copies the unpacked tree into
 * the project directory or the IDE module directory. Dismissing or cancelling the dialog,
 * finishing an import or failing one all end the activity.
 */
package com.android.aluaide

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.aluaide.common.util.ActivityUtil
import com.android.aluaide.common.util.ContentValidator
import com.android.aluaide.common.util.CoroutineUtils
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.core.config.AppConfig
import com.android.aluaide.core.config.AppProjectConfig
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.editor.bean.ModuleConfigBean
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.project.ProjectPaths
import com.android.aluaide.project.ProjectInfo
import com.androlua.LuaUtil
import com.androlua.util.ZipUtil
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImportActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val intent = getIntent()
		// Without a data URI there is nothing to import, so the activity closes at once.
		val uri = if ((intent != null)) intent.getData() else null
		if ((uri != null)) object : Thread() {
			override fun run() {
				super.run()
				try {
				val inputStream = if ((contentResolver != null)) contentResolver.openInputStream(
					uri
				) else null
				// The current time in milliseconds names the directory, so separate imports unpack
				// into separate folders.
				val tmpDir = StorageDirs.ensureSubDir(activity, System.currentTimeMillis().toString() + "")
				ZipUtil.unzip(inputStream, tmpDir.getAbsolutePath())
				activity.runOnUiThread(object : Runnable {
					override fun run() {
						// app.json is checked first, so an archive holding both files is treated
						// as a project; if neither file exists, no dialog appears.
						if (FileUtil2.resolve(tmpDir, "app.json").exists()) openProjectDialog(
							this@ImportActivity, tmpDir
						)
						else if (FileUtil2.resolve(tmpDir, "config.json").exists())
							openModuleDialog(this@ImportActivity, tmpDir)
						else {
							ToastUtil.show(this@ImportActivity, R.string.prompt_project_bad)
							finish()
						}
					}
				})
				} catch (e: Exception) {
					activity.runOnUiThread { ToastUtil.showText(activity, e.toString()); finish() }
				}
			}
		}.start()
		else finish()
	}

	private fun formatInfoItem(stringResId: Int, value: String): String {
		return ActivityUtil.getString(stringResId, activity) + ": " + value
	}

	private fun showModuleDialog(packDir: File) {
		try {
			val module = ContentValidator.parseJson(
				FileUtil2.resolve(packDir, "config.json")
					.readText(), ModuleConfigBean::class.java
			)
			val builder = MaterialAlertDialogBuilder(activity)
				.setTitle(module.displayName)
			val infoItems = arrayOf<String?>(
				formatInfoItem(R.string.title_author, module.author),
				formatInfoItem(R.string.title_version, module.version.toDouble()
					.toString() + ""),
				formatInfoItem(R.string.title_description, module.description.toString())
			)
			val dialog: AlertDialog = builder.setItems(infoItems, null).setPositiveButton(
				R.string.label_import, null
			)
				.setNegativeButton(android.R.string.cancel, null).show()
			dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
				override fun onDismiss(di: DialogInterface?) {
					if (!isFinishing()) finish()
				}
			})
			dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
				override fun onCancel(di: DialogInterface?) {
					if (!isFinishing()) finish()
				}
			})
			// Replacing the button's listener after show() stops the dialog from closing itself on
			// click, so it stays up while the import runs.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				ImportModuleClickListener(
					packDir, module
				)
			)
		} catch (e: Exception) {
			// If config.json cannot be read or parsed, the error is logged and shown, no dialog is
			// shown, and the activity closes.
			Log.d("fa2", e.toString() + "")
			ToastUtil.showText(activity, e.toString())
			finish()
		}
	}

	private fun showProjectDialog(packDir: File) {
		val projectInfo = ProjectInfo(packDir)
		// An invalid project shows the bad-project toast and closes instead of showing a dialog.
		if (projectInfo.isValid) {
			val config = projectInfo.appConfig
			val builder = MaterialAlertDialogBuilder(activity)
				.setTitle(config.name)
			val infoItems = arrayOf(
				ActivityUtil.getString(R.string.hint_app_package, activity) + ": " + config.packageName,
				getString(R.string.hint_ver_name) + ": " + config.versionName,
				getString(R.string.hint_ver_code) + ": " + config.versionCode,
				"Permissions: " + config.userPermission.size
			) //TODO:格式化权限内容

			val dialog: AlertDialog = builder
				.setItems(infoItems, null)
				.setPositiveButton(R.string.label_import, null)
				.setNegativeButton(android.R.string.cancel, null)
				.show()
			dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
				override fun onDismiss(dialog: DialogInterface?) {
					if (!isFinishing()) finish()
				}
			})
			dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
				override fun onCancel(dialog: DialogInterface?) {
					if (!isFinishing()) finish()
				}
			})
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				ImportProjectClickListener(
					packDir, config
				)
			)
		} else {
			ToastUtil.show(this, R.string.prompt_project_bad)
			finish()
		}
	}

	val activity: AppCompatActivity
		get() = this

	/**
	 * Runs the copy on the dispatcher from Dispatchers.IO. The name check throws inside the try, so a bad
	 * name ends in the same finish and error toast as a failed copy.
	 */
	suspend fun importModule(sourceDir: File, moduleName: String) {
		kotlinx.coroutines.withContext(Dispatchers.IO) {

			try {
				require(isPlainName(moduleName)) { "Invalid module name: $moduleName" }
				val targetDir = AppProjectConfig.getIDEModuleDir(activity)
				LuaUtil.copyDir(sourceDir, FileUtil2.resolve(targetDir, moduleName))
				ToastUtil.show(activity, R.string.prompt_import_success)
				finish()
			} catch (e: Exception) {
				finish()
				ToastUtil.showText(activity, e.toString())
			}

		}
	}

	suspend fun importProject(sourceDir: File, targetDir: File) {
		kotlinx.coroutines.withContext(Dispatchers.IO) {
			try {
				Log.d("fa2", sourceDir.getAbsolutePath() + "\n" + targetDir)
				LuaUtil.copyDir(sourceDir, targetDir)
				// 尝试获取主页面实例，如果存在则调用其导入方法
				val mainActivity =
					ActivityStackManager.getInstance().findActivity(MainActivity::class.java)
				// With no MainActivity registered, only a success toast is shown; otherwise the
				// copied project is handed to MainActivity.importProject.
				if ((mainActivity == null)) ToastUtil.show(
					this@ImportActivity, R.string.prompt_import_success
				)
				else mainActivity.importProject(targetDir)

				finish()
			} catch (e: Exception) {
				// Any exception from the copy or the handoff closes the activity and shows the
				// exception text.
				finish()
				ToastUtil.showText(this@ImportActivity, e.toString())
			}
		}
	}

	/**
	 * True only for a non-empty name that is neither "." nor ".." and contains no '/' or '\', so
	 * the resolved path stays one level inside the target directory: "demo" passes, while
	 * "../demo" fails on the slash.
	 */
	private fun isPlainName(name: String?): Boolean {
		return name != null && name.isNotEmpty() && name != "." && name != ".." &&
			!name.contains('/') && !name.contains('\\')
	}

	inner class ImportProjectClickListener(
		private val mPackDir: File,
		private val mConfig: AppConfig
	) : View.OnClickListener {
		override fun onClick(v: View) {
			// Project names get the same plain-name check before anything is copied, because the
			// name becomes the target folder under the project directory.
			if (!isPlainName(mConfig.name)) {
				ToastUtil.show(this@ImportActivity, R.string.prompt_project_bad)
				finish()
				return
			}
			CoroutineUtils.launchIn(v, Dispatchers.IO,
				ImportProjectAction()
			)
		}

		/**
		 * Receives the scope from CoroutineUtils.launchIn and starts importProject into the
		 * project directory's subfolder named after the app.
		 */
		private inner class ImportProjectAction : Function1<CoroutineScope, Unit> {
			override fun invoke(scope: CoroutineScope) {
				scope.launch {
					importProject(
						mPackDir, FileUtil2.resolve(
							ProjectPaths.getProjectsDir(), mConfig.name
						)
					)
				}
			}
		}
	}

	inner class ImportModuleClickListener(
		private val mPackDir: File,
		private val mModuleConfig: ModuleConfigBean
	) : View.OnClickListener {
		/**
		 * Module names are checked inside importModule rather than here.
		 */
		override fun onClick(v: View) {
			CoroutineUtils.launchIn(
				v,
				Dispatchers.IO,
				ImportModuleAction()
			)
		}

		private inner class ImportModuleAction : Function1<CoroutineScope, Unit> {
			override fun invoke(scope: CoroutineScope) {
				scope.launch {
					importModule(mPackDir, mModuleConfig.name)
				}
			}
		}
	}

	companion object {
		/**
		 * Entry points used from the unzip thread's UI callback to reach the private dialog
		 * builders.
		 */
		fun openModuleDialog(activity: ImportActivity, packDir: File) {
			activity.showModuleDialog(packDir)
		}

		fun openProjectDialog(activity: ImportActivity, packDir: File) {
			activity.showProjectDialog(packDir)
		}
	}
}
