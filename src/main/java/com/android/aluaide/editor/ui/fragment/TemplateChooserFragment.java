/*
 * Base bottom sheet that lets a subclass pick a UI template by launching UISelectorActivity and
 * turning the result into a name and a template folder. onCreate loads ui_templates and
 * ui_templates_dir, and openTemplateSelector passes the current index. onActivityResult stores the
 * returned t_index and hands the matching name to onTemplateSelected. getTemplateFile then
 * resolves the dir at that index through TemplateLibrary.
 */
package com.android.aluaide.editor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.aluaide.R;
import com.android.aluaide.editor.ui.activity.uiselector.TemplateLibrary;
import com.android.aluaide.editor.ui.activity.uiselector.UISelectorActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

public abstract class TemplateChooserFragment extends BottomSheetDialogFragment {

    private String[] templateNames;
    private String[] templateDirs;
    /**
     * Starts at 0, so before any selection getTemplateFile returns the first template's folder.
     */
    private int selectedIndex;

    public File getTemplateFile() {
        return TemplateLibrary.getInstance().getTemplateFile(templateDirs[selectedIndex]);
    }

    public String[] getTemplateNames() {
        return templateNames;
    }

    public void openTemplateSelector() {
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(UISelectorActivity.createIntent(requireActivity(), selectedIndex),1);
    }

    public abstract void onTemplateSelected(String templateName);

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1 && resultCode==Activity.RESULT_OK && data!=null){
            // The index is stored before the subclass is notified, so calling getTemplateFile from
            // onTemplateSelected already gives the new folder.
            selectedIndex=data.getIntExtra("t_index",0);
            int i=selectedIndex;
            onTemplateSelected(templateNames[i]);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templateNames=getResources().getStringArray(R.array.ui_templates);
        templateDirs=getResources().getStringArray(R.array.ui_templates_dir);
    }
}
