/*
 * Collects a project name, package and template in a ListDialog and creates the project on
 * confirm. Typing a name rewrites the package field, the template row opens the inherited selector
 * and onTemplateSelected shows the choice, and the positive button runs createProject, which
 * validates the name, builds with ProjectBuilder and hands the new directory to the parent
 * ProjectFragment.
 */
package com.android.aluaide.ui.base.project

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.aluaide.R
import com.android.aluaide.editor.ui.fragment.TemplateChooserFragment
import com.android.aluaide.project.ProjectBuilder
import com.android.aluaide.project.ProjectPaths
import com.android.aluaide.ui.dialog.ListDialog
import com.android.aluaide.utils.TextUtils
import com.android.aluaide.util.ToastUtil
import java.util.Locale

class NewProjectDialog : TemplateChooserFragment() {
    private var nameEdit: EditText? = null
    private var packageEdit: EditText? = null
    private var templateView: TextView? = null
    private val packageWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Overwrites the package field on every name change, so a hand-typed package is lost on
        // the next name edit; e.g. if matchEnglish yields MyApp, the package becomes
        // com.example.myapp.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(s.toString(),
                net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat().apply {
                    toneType = net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE
                }, "", true)
            packageEdit!!.setText(String.format(packageFormat,
                TextUtils.matchEnglish(pinyin).lowercase(Locale.getDefault())))
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }
    /**
     * Zero means no error: validateProjectName returns it for a free name and createProject
     * compares against it.
     */
    private var fallbackErrorRes = 0
    private val packageFormat = "com.example.%s"
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            ListDialog(requireActivity())
        dialog.setDialogTitle(R.string.create_app)
        dialog.setDialogIcon(R.drawable.ic_baseline_add_circle_24)
        dialog.setDialogView(R.layout.dialog_new_project)
        dialog.setPositiveAction(R.string.create, null)
        templateView = dialog.findViewById(R.id.template)
        val tmplSelect = dialog.findViewById<View>(R.id.ui_template_select)
        tmplSelect?.setOnClickListener(
            object : View.OnClickListener { 
                override fun onClick(view: View?) {
                    openTemplateSelector()
                }
            })
        nameEdit = dialog.findViewById(R.id.edit_text)
        packageEdit = dialog.findViewById(R.id.package_edit_text)
        // dismiss() is called only from createProject after a successful build.
        dialog.positiveButton().setOnClickListener(
            object: View.OnClickListener{
                override fun onClick(view: View) {
                    onConfirmClicked(this@NewProjectDialog, view)
                }
            })
        nameEdit!!.addTextChangedListener(packageWatcher)

        return dialog
    }

    override fun onTemplateSelected(name: String) {
        templateView!!.text = name
    }

    private fun onConfirmClicked(self: NewProjectDialog, view: View) {
        self.createProject(view)
    }

    private fun createProject(view: View) {
        val name = nameEdit!!.text.toString()
        val `package` = packageEdit!!.text.toString()
        val template = getTemplateFile()

        val errorRes = validateProjectName(name)
        if (errorRes == fallbackErrorRes) {
            val projectDir = ProjectPaths.getProjectFile(name)
            val builder = ProjectBuilder(projectDir)
            // A false result skips the toast, the addProject call and dismiss.
            if (builder.createProject(requireActivity(),name, `package`, template)){
                ToastUtil.show(requireActivity(), R.string.create_success)
                (requireParentFragment() as ProjectFragment).addProject(projectDir)
                dismiss()
            }
        } else {
            nameEdit!!.error = requireActivity().getString(errorRes)
        }
    }

    /**
     * Checks only whether the project directory already exists; an empty name is not rejected
     * here.
     */
    private fun validateProjectName(name: String): Int {
        var res = fallbackErrorRes
        if (ProjectPaths.getProjectFile(name).exists()) {
            res = R.string.error_project_already_exists
        }
        return res
    }
}
