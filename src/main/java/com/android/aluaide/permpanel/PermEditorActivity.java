/*
 * Edits the permission list of a project's app.json (path in the extra "app_json") in a PermPanel
 * bottom sheet; closing the sheet hands the list to the editor's config (PermStore), writes it back to
 * app.json and ends the screen.
 */
package com.android.aluaide.permpanel;

import android.os.Bundle;

import com.android.aluaide.BaseActivity;
import com.android.aluaide.core.config.AppConfig;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.project.ProjectPaths;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermEditorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File appJson = new File(getIntent().getStringExtra("app_json"));
        AppConfig config = new GsonBuilder().create().fromJson(FileUtil.read(appJson), AppConfig.class);
        if (config == null) {
            finish();
            return;
        }
        List<String> userList = new ArrayList<>(config.getUserPermission() == null
                ? new ArrayList<>() : config.getUserPermission());
        List<String> permissions = new ArrayList<>(Arrays.asList(ProjectPaths.loadPermissions()));
        PermPanel panel = new PermPanel(this, userList, permissions);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(panel.getView());
        dialog.show();
        PermPanel.lock(dialog, panel);
        dialog.setOnDismissListener(d -> {
            panel.onDismiss(d);
            PermStore.set(userList); // into the editor's config, which AppConfigEditorFragment bound
            config.setUserPermission(userList);
            FileUtil.write(appJson, new GsonBuilder().setPrettyPrinting().create().toJson(config));
            finish();
        });
    }
}
