/*
 * Dialog that creates a new page in the current project from a chosen UI template. It reads the
 * project from the activity-scoped EditorViewModel in onCreate, then builds a ListDialog with a
 * name field and a template picker. On Create it checks for an existing page folder, lets
 * ProjectBuilder import the template into a new one, runs the optional callback and dismisses.
 */
package com.android.aluaide.editor.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.android.aluaide.R;
import com.android.aluaide.project.ProjectBuilder;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.editor.viewmodel.EditorViewModel;

import java.io.File;

public class NewPageDialogFragment extends TemplateChooserFragment {

    private EditText nameEdit;
    private TextView templateView;
    private Runnable callback;
    private ProjectInfo project;

    /**
     * The page lives at projectDir/pages/name, so the name home gives pages/home. An existing
     * folder is reported on the name field without dismissing. The name is used as typed, not
     * trimmed. An empty name resolves to the pages folder itself, so it is rejected whenever that
     * folder exists.
     */
    private void createPage(View view) {
        String name = getNameText();
        File projectDir = project.getProjectDir();

        File pageDir = new File(projectDir.getAbsolutePath() + File.separatorChar + "pages" + File.separatorChar + name);
        if (pageDir.exists()) {
            nameEdit.setError(requireActivity().getString(R.string.error_page_exists));
        } else {
            ProjectBuilder builder=new ProjectBuilder(projectDir);
            builder.importPage(name,getTemplateFile());
            if(callback!=null){
                callback.run();
            }
            dismiss();
        }
    }

    private void onSelectTemplate(View view) {
        openTemplateSelector();
    }

    @Override
    public void onTemplateSelected(String templateName) {
        templateView.setText(templateName);
    }

    public String getNameText() {
        return nameEdit.getText().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditorViewModel viewModel = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
        // Read once; the project must already be set in EditorViewModel, or createPage throws
        // NullPointerException on the null project.
        project = viewModel.getProject().getValue();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListDialog builder = new ListDialog(requireActivity());
        builder.setDialogTitle(R.string.page_new);
        builder.setBodyLayout(R.layout.dialog_new_page);
        builder.setHeaderIcon(R.drawable.ic_baseline_view_compact_24);
        // No listener is given here; the click handler is attached below through
        // getPositiveButton, and createPage calls dismiss only after a successful import.
        builder.setPositiveButton(R.string.create, null);
        templateView = builder.findViewById(R.id.template);
        // Shows the first template name to match selectedIndex starting at 0, which
        // getTemplateFile uses when no other template is picked.
        templateView.setText(getTemplateNames()[0]);
        builder.findViewById(R.id.ui_template_select).setOnClickListener(this::onSelectTemplate);
        builder.getPositiveButton().setOnClickListener(this::createPage);
        nameEdit = builder.findViewById(R.id.edit_text);
        builder.create();
        return builder;
    }

    /**
     * Optional; it runs after the page is imported and before the dialog is dismissed.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
