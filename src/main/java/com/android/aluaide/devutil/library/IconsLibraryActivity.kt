/*
 * Shows a list of icon files in a fragment and, depending on a boolean extra, either returns the
 * tapped file to the caller or offers actions on it. The actions save the file through a document
 * picker, either as is or rendered to a 256x256 PNG, share that PNG, or open the file in a
 * designer screen. The picker answers later in onActivityResult, so pendingFile holds the chosen
 * file between the dialog tap and the result. The request code, 1 or 2, then decides whether the
 * raw bytes or the PNG rendering go into the returned document. Coroutines start on the main scope
 * and move rendering and writing to the IO dispatcher.
 */
package com.android.aluaide.devutil.library

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.android.aluaide.BaseActivity
import com.android.aluaide.R
import com.android.aluaide.common.util.ActivityLauncher
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.core.MyFileProvider
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.core.util.IntentFactory
import com.android.aluaide.picker.IconPicker
import com.android.aluaide.utils.BitmapUtil
import com.android.aluaide.utils.SvgUtil
import com.android.aluaide.util.ToastUtil
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.android.aluaide.devutil.design.IconDesignerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.CoroutineContext

class IconsLibraryActivity : BaseActivity(), CoroutineScope {
    /**
     * The activity is its own CoroutineScope through this scope, so every bare launch in the
     * class, including those in the inner listeners, starts on the main dispatcher.
     */
    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    /**
     * Save actions 0 and 1 overwrite this just before starting the picker, and onActivityResult
     * reads it when the picker returns.
     */
    private var pendingFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or a result without data writes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return
        }

        // 1: write the SVG file as it is, 2: render it to PNG first
        when (requestCode) {
            1 -> launch { createDocumentFile(pendingFile, data.data) }
            2 -> launch { writeSvgImageFileToDocument(data.data) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_general)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // use fragment
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val iconsFragment = IconsFragment.newInstance()
        ft.add(R.id.fragment_container_view, iconsFragment)
        ft.show(iconsFragment)
        ft.commit()

        // This key must match the extra that createIntent puts.
        val isChoiceMode = intent.getBooleanExtra("choice_mode_enabled", false)
        if (isChoiceMode) {
            toolbar.setSubtitle(R.string.select_icon)
        }
        // The flag is fixed when the listener is built, so every tap in this screen takes the same
        // branch.
        iconsFragment.setItemClickListener(ItemClickListener(isChoiceMode))
    }

    /**
     * Renders the file into a fixed 256x256 bitmap and writes it to a new cache path made by
     * adding ".png" to a time-based temporary file. The bitmap is recycled once it is saved, and
     * each call returns a new file.
     */
    private fun renderToPng(svgFile: File): File {
        val bitmap = SvgUtil.render(svgFile, 256, 256)

        val cacheFile = StorageDirs.uniqueCacheFile(self)
        val pngFile = FileUtil2.createFile("${cacheFile.absolutePath}.png")
        BitmapUtil.save(bitmap, pngFile)
        bitmap.recycle()

        return pngFile
    }

    /**
     * Copies the whole file into memory and writes it to the picked document on the IO dispatcher.
     * A null URI throws at the !! and lands in the catch, where deletion is skipped because there
     * is nothing to delete.
     */
    private suspend fun createDocumentFile(file: File?, documentUri: Uri?) {
        withContext(Dispatchers.IO) {
            try {
                val contentResolver = self.contentResolver
                val outputStream = contentResolver.openOutputStream(documentUri!!)
                if (outputStream == null) {
                    ToastUtil.show(
                        self,
                        "OutputStream is Null"
                    )
                    // The picker has already created an empty document, so it is removed when no
                    // stream can be opened.
                    DocumentsContract.deleteDocument(self.contentResolver, documentUri)
                } else {
                    outputStream.use { stream ->
                        stream.write(FileUtils.readFileToByteArray(file))
                        stream.flush()
                    }
                    ToastUtil.show(
                        self,
                        self.getString(R.string.toast_save_success)
                    )
                }
            } catch (exception: Exception) {
                ToastUtil.show(
                    self,
                    String.format("Save File : %s", exception.toString())
                )
                exception.printStackTrace()
                // A failed cleanup is kept inside the catch, so a FileNotFoundException from
                // deleteDocument does not escape the coroutine.
                try {
                    // remove the incomplete documentFile
                    if (documentUri != null) {
                        DocumentsContract.deleteDocument(self.contentResolver, documentUri)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun shareSvg(svgFile: File) {
        withContext(Dispatchers.IO) {
            val pngFile = renderToPng(svgFile)
            // A content URI from the FileProvider authority lets the receiving app read the cached
            // PNG.
            val uri = FileProvider.getUriForFile(self, MyFileProvider.getAuthor(self), pngFile)
            ShareCompat.IntentBuilder.from(self)
                .setStream(uri)
                .setType("image/png")
                .startChooser()
        }
    }

    private suspend fun writeSvgImageFileToDocument(documentUri: Uri?) {
        withContext(Dispatchers.IO) {
            // With no pending file the result is ignored. Otherwise the PNG rendering, not the
            // original file, is copied into the document.
            val file = pendingFile ?: return@withContext
            val pngFile = renderToPng(file)
            createDocumentFile(pngFile, documentUri)
        }
    }

    inner class ItemClickListener(private val isChoiceMode: Boolean) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            @Suppress("UNCHECKED_CAST")
            val list = adapter.data as List<File>
            // This assumes the adapter holds Files, in the same order as the positions it reports.
            val file = list[position]

            if (isChoiceMode) {
                // In choice mode the tapped file goes back to the caller through the picker's
                // result intent, and the screen closes.
                setResult(RESULT_OK, IconPicker.createResultIntent(file))
                finish()
            } else {
                val builder = MaterialAlertDialogBuilder(this@IconsLibraryActivity)
                // The order of the string array must match the which cases 0 to 3 in
                // ActionDialogClickListener.
                builder.setItems(
                    resources.getStringArray(R.array.icons_library_action_items),
                    ActionDialogClickListener(file)
                ).show()
            }
        }

        private inner class ActionDialogClickListener(private val file: File) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                // Case 0 saves as PNG with request 2, case 1 saves the raw file with request 1,
                // case 2 shares a PNG, and case 3 opens the designer.
                when (which) {
                    0 -> {
                        pendingFile = file
                        // The suggested name appends an extension to the full file name, so
                        // "star.svg" becomes "star.svg.png".
                        val i = IntentFactory.createSaveIntent(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                "png"
                            ), file.name + ".png"
                        )
                        // Request code 2 sends the picked URI to writeSvgImageFileToDocument.
                        self.startActivityForResult(i, 2)
                    }
                    1 -> {
                        pendingFile = file
                        val i = IntentFactory.createSaveIntent(
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                "svg"
                            ), if (file.name.endsWith(".svg")) file.name else file.name + ".svg"
                        )
                        // Request code 1 sends the picked URI to createDocumentFile, which writes
                        // the file's bytes unchanged.
                        self.startActivityForResult(i, 1)
                    }
                    2 -> launch { shareSvg(file) }
                    3 -> {
                        val i = IntentFactory.intentTo(self, IconDesignerActivity::class.java)
                        i.action = Intent.ACTION_SEND
                        // The designer gets the icon as a file URI in the data of an ACTION_SEND
                        // intent.
                        i.data = Uri.fromFile(file)
                        ActivityLauncher.start(i, self)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context?, isChoiceMode: Boolean): Intent {
            val intent = Intent()
            intent.putExtra("choice_mode_enabled", isChoiceMode)
            intent.setClass(context!!, IconsLibraryActivity::class.java)
            return intent
        }
    }
}
