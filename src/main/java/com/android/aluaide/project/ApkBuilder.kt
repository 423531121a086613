/*
 * Turns a project into an installable APK by unpacking a prebuilt core APK into a temporary
 * directory, rewriting its manifest, copying the project into assets, optionally pruning native
 * libraries and Lua modules, compiling Lua sources, then zipping and signing the result.
 * startBuild runs the whole build on a background thread, and build walks the steps in order,
 * stopping at the first hard error. Progress and completion are posted to the main looper for the
 * listener, while errors are reported directly from the worker thread. Two preferences, read once
 * when the builder is created, switch the pruning and Lua compilation steps.
 */
package com.android.aluaide.project

import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.core.os.HandlerCompat
import androidx.preference.PreferenceManager
import apk.manifest.editor.ManifestEditor
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.core.LuaSupport
import com.android.aluaide.core.config.AppProjectConfig
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.core.util.ThreadSupport
import com.android.aluaide.pack.SignV2
import com.android.aluaide.permpanel.PermStore
import com.androlua.LuaUtil
import com.luajava.LuaTable
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileFilter
import java.io.FileOutputStream

class ApkBuilder(
    private val context: Context,
    private val info: ProjectInfo,
    private val coreApkFile: File,
    val outputApkFile: File,
    private val luaSupport: LuaSupport
) {

    /**
     * Receives build events; onError may fire more than once, and may come before onFinished,
     * since some steps report an error and let the build continue.
     */
    interface BuildListener {
        fun onProgress(message: String)
        fun onFinished(apk: File)
        fun onError(message: String)
    }

    /**
     * Read at construction, so changing the setting later does not affect a builder already
     * created; Lua is compiled when the setting is unset.
     */
    private val encryptLua = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("encryption_lua", true)

    /**
     * Enables pruning of unused native libraries and Lua modules; off unless the setting was
     * turned on.
     */
    private val optimizeApk = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("optimize_apk", false)

    /**
     * Formatted with a numeric code, e.g. 10001 gives "Error:10001".
     */
    private val errorFormat = "Error:%d"

    /**
     * Read each time a callback runs; while it is null, events are dropped.
     */
    var listener: BuildListener? = null

    /**
     * Resolved through StorageDirs on every access; build clears and recreates it before use.
     */
    private val buildTempDir: File
        get() = StorageDirs.ensureSubDir(context, "build_temp")

    /**
     * Edits the unpacked manifest in place with the project's name, package, version, permissions
     * and provider authorities. Any exception is logged and rethrown, so the build stops.
     */
    private fun writeManifest(manifestFile: File) {
        try {
            val me = ManifestEditor(manifestFile)
            val config = info.appConfig
            me.appName = config.name
            val packageName = config.packageName
            me.setPackageName(packageName)
            me.versionCode = config.versionCode
            me.versionName = config.versionName

            // Process permissions; entries starting with "<" are raw tags patched in afterwards
            val permissions = mutableListOf<String>()
            val tags = mutableListOf<String>()
            // Plain names get the android.permission prefix, e.g. CAMERA becomes
            // android.permission.CAMERA, while names with a dot such as com.example.PERM are kept
            // as they are.
            for (perm in PermStore.get(config)) {
                if (perm.startsWith("<")) {
                    tags.add(perm)
                    continue
                }
                permissions.add(if (perm.contains(".")) perm else "android.permission.$perm")
            }

            if (permissions.isNotEmpty()) {
                me.addPermissions(permissions.toTypedArray())
            }

            // Move the core's provider authorities to the new package name
            me.setProviderAuthorities(
                arrayOf("authorities", "authorities", "authorities"),
                arrayOf(
                    "com.android.aluaide.core.lifecycle-process",
                    "com.android.aluaide.core.DownloadFileProvider",
                    "com.android.aluaide.core.FileProvider"
                ),
                arrayOf(
                    "$packageName.lifecycle-process",
                    "$packageName.DownloadFileProvider",
                    "$packageName.FileProvider"
                )
            )

            me.save()
            // The edited manifest overwrites the same file it was read from, which stays in the
            // build directory for zipping.
            val out = FileOutputStream(manifestFile)
            me.write(out)
            out.close()

            // Raw tags are applied only after the editor output is on disk, so they patch the
            // rewritten file.
            ManifestPatch.apply(manifestFile, tags)
        } catch (e: Throwable) {
            Log.d("fa2", e.toString())
            throw e
        }
    }

    /**
     * Runs every step on the calling thread; an early return leaves the build directory behind,
     * which the next run clears before unpacking.
     */
    private fun build() {
        // Step 1: Extract core.apk
        if (!coreApkFile.exists()) {
            listener?.onError(errorFormat.format(10001))
            return
        }

        // Remove old output if exists
        if (outputApkFile.exists()) {
            outputApkFile.delete()
            // A delete can fail without throwing, so existence is checked again before continuing.
            if (outputApkFile.exists()) {
                listener?.onError("Error:10005 Cannot remove previous output APK, aborted")
                return
            }
        }

        postProgress("Extracting resources..")

        val buildDir = buildTempDir
        // Clearing first keeps files from an earlier build out of this package.
        LuaUtil.rmDir(buildDir)
        buildDir.mkdirs()
        LuaUtil.unZip(coreApkFile.absolutePath, buildDir.absolutePath)

        // Step 2: Build manifest
        postProgress("Building manifest..")
        val manifest = FileUtil2.toFile(buildTempDir.toString() + File.separatorChar + "AndroidManifest.xml")
        writeManifest(manifest)

        // Step 3: Copy project to assets
        val assetsDir = FileUtil2.toFile(buildDir.absolutePath + File.separatorChar + "assets")
        // Commons IO copyDirectory overwrites same-named files, so project files take precedence
        // over the core's bundled assets.
        FileUtils.copyDirectory(info.getProjectDir(), assetsDir)

        val luaDir = FileUtil2.child(buildDir, "lua")

        // Step 4: Optimize APK (if enabled)
        if (optimizeApk) {
            postProgress("Optimizing the Build..")
            val libDir = FileUtil2.child(buildDir, "lib")

            val luaFile = FileUtil2.listFilesRecursively(assetsDir, LuaSourceFilter)
            try {
                // The script scans each source for require and import calls and records the first
                // segment of each module name, e.g. require "socket.core" adds socket, into the so
                // and lua lists, which start with fixed names so those files always survive
                // pruning.
                val result = luaSupport.runScript(
                    "require \"import\"\n" +
                    "countnames={\n" +
                    "[\"so\"]={\"luajava\"},\n" +
                    "[\"lua\"]={\"import\",\"loadlayout\",\"loadbitmap\"}\n" +
                    "}\n" +
                    "local function checklib(path)\n" +
                    "local f = io.open(path)\n" +
                    "local s = f:read(\"*a\")\n" +
                    "f:close()\n" +
                    "for m, n in s:gmatch(\"require *%(? *\\\"([%w_]+)%.?([%w_]*)\") do\n" +
                    "if(table.find(countnames[\"so\"],m)==nil)then\n" +
                    "table.insert(countnames[\"so\"],m)\n" +
                    "end\n" +
                    "end\n" +
                    "for m, n in s:gmatch(\"import *%(? *\\\"([%w_]+)%.?([%w_]*)\") do\n" +
                    "if(table.find(countnames[\"so\"],m)==nil)then\n" +
                    "table.insert(countnames[\"so\"],m)\n" +
                    "end\n" +
                    "end\n" +
                    "for m, n in s:gmatch(\"import *%(? *\\\"([%w_]+)%.?([%w_]*)\") do\n" +
                    "if(table.find(countnames[\"lua\"],m)==nil)then\n" +
                    "table.insert(countnames[\"lua\"],m)\n" +
                    "end\n" +
                    "end\n" +
                    "end\n" +
                    "local t=luajava.astable(...)\n" +
                    "for i,f in ipairs(t) do\n" +
                    "local path=f.absolutePath\n" +
                    "checklib(path)\n" +
                    "end\n" +
                    "return countnames",
                    luaFile
                ) as LuaTable<*, *>

                val countSo = result["so"] as LuaTable<*, *>
                val countLua = result["lua"] as LuaTable<*, *>

                // Clean unused native libs
                for (soFile in FileUtil2.listAllFiles(libDir)) {
                    var flag = 1
                    for (entry in countSo.entries) {
                        if (soFile.getName().contains(entry.value.toString())) {
                            flag = 0
                        }
                    }
                    if (flag != 0) {
                        soFile.delete()
                    }
                }

                // Clean unused lua modules
                for (luaModule in FileUtil2.listAllFiles(luaDir)) {
                    var flag = 1
                    for (entry in countLua.entries) {
                        if (luaModule.getName().contains(entry.value.toString())) {
                            flag = 0
                        }
                    }
                    if (flag != 0) {
                        luaModule.delete()
                    }
                }
            } catch (e: Exception) {
                Log.d("fa2", e.toString())
                listener?.onError(e.toString())
            }
        }

        // Step 5: Copy IDE module libs
        val modules = info.appConfig?.modules
        if (modules != null) {
            for (name in modules) {
                if (name == null || name.isEmpty()) continue
                val moduleDir = AppProjectConfig.getIDEModuleDir(context)
                val sourceDir = FileUtil2.child(moduleDir, name)
                val extractDir = FileUtil2.child(luaDir, name)
                // A failed copy is only logged, and the remaining modules are still copied.
                try {
                    FileUtils.copyDirectory(sourceDir, extractDir)
                    // Module metadata files are dropped from optimized builds.
                    if (optimizeApk) {
                        FileUtil2.child(extractDir, "config.json").delete()
                        FileUtil2.child(extractDir, "README.md").delete()
                    }
                } catch (e: Exception) {
                    Log.d("fa2", e.toString())
                }
            }
        }

        // Step 6: Compile Lua files
        if (encryptLua) {
            postProgress("Compiling lua..")
            // Covers every .lua file under the build directory, including assets and copied
            // modules; the script skips entries that are not files.
            val buildFile = FileUtil2.listFilesRecursively(buildDir, BuildLuaFilter)
            try {
                // console.build returns the compiled file's path on success; the source is deleted
                // and the output renamed onto its name, so the APK keeps the same file names. On
                // failure the error is printed and the source stays.
                luaSupport.runScript(
                    "require \"import\"\n" +
                    "import \"console\"\n" +
                    "import \"java.io.File\"\n" +
                    "local t=luajava.astable(...)\n" +
                    "for i,f in ipairs(t) do\n" +
                    "if(f.isFile)then\n" +
                    "local path,err=console.build(f.absolutePath)\n" +
                    "if(path)then\n" +
                    "f.delete()\n" +
                    "File(path).renameTo(File(f.absolutePath))\n" +
                    "elseif err~=nil then\n" +
                    "print(err)\n" +
                    "end\n" +
                    "end\n" +
                    "end",
                    buildFile
                )
            } catch (e: Exception) {
                listener?.onError(e.toString())
            }
        }

        // Step 7: Copy icon
        val iconFile = info.getIconFile()
        // Without a project icon, the core's drawable icon is kept.
        if (iconFile.exists()) {
            val iconPath = buildDir.absolutePath + "/res/drawable/icon.png"
            val iconDestFile = FileUtil2.toFile(iconPath)
            iconDestFile.delete()
            FileUtils.copyFile(iconFile, iconDestFile)
        }

        // Step 8: Zip to APK
        val outFile = StorageDirs.cacheFile(context, "temp_${System.currentTimeMillis()}.apk")
        postProgress("Building APK..")
        val srcPath = buildDir.absolutePath
        val dstParent = outFile.parent
        val dstName = outFile.name
        outFile.delete()
        val zipResult = LuaUtil.zip(srcPath, dstParent, dstName)

        if (!zipResult) {
            listener?.onError("Error:10002 APK packaging failed (zip returned false), aborted")
            return
        }
        // Besides the boolean result, an empty archive also aborts before signing.
        if (outFile.length() <= 0) {
            listener?.onError("Error:10003 APK packaging produced an empty file, aborted")
            return
        }

        // Step 9: Sign APK
        postProgress("Debug signing for APK..")
        // Signing reads the temporary archive and writes the final APK; success is judged only by
        // the output's size.
        SignV2.signApk(outFile.absolutePath, outputApkFile.absolutePath)
        if (outputApkFile.length() <= 0) {
            listener?.onError("Error:10004 Signed APK is empty, aborted")
            return
        }

        // Cleanup happens only on success; failed runs leave these files for the next build to
        // clear.
        LuaUtil.rmDir(buildDir)
        outFile.delete()

        // Posted only after cleanup, so the listener receives the APK with no temporary files
        // pending.
        HandlerCompat.createAsync(Looper.getMainLooper()).post {
            listener?.onFinished(outputApkFile)
        }
    }

    /**
     * Each call creates an async handler on the main looper, so listener updates run on the UI
     * thread in the order posted.
     */
    private fun postProgress(message: String) {
        HandlerCompat.createAsync(Looper.getMainLooper()).post {
            listener?.onProgress(message)
        }
    }

    /**
     * Returns at once; any throwable escaping build, including errors, is printed and reported to
     * the listener as a crash message.
     */
    fun startBuild() {
        ThreadSupport()
            .setRunnable(object : ThreadSupport.Task {
                override fun execute(support: ThreadSupport, vararg parameter: Any?) {
                    try {
                        build()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        val message = "Build crashed: $e"
                        listener?.onError(message)
                    }
                }
            })
            .start()
    }

    // Accepts .lua files and directories, so the recursive listing descends into folders
    private object BuildLuaFilter : FileFilter {
        override fun accept(file: File): Boolean {
            val name = file.name
            return name.endsWith(".lua") && file.isFile || file.isDirectory
        }
    }

    /**
     * Same acceptance rule as BuildLuaFilter, used for the source scan of assets.
     */
    private object LuaSourceFilter : FileFilter {
        override fun accept(file: File): Boolean {
            val name = file.name
            return name.endsWith(".lua") && file.isFile || file.isDirectory
        }
    }
}
