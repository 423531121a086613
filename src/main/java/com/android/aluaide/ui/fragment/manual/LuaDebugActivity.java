/*
 * Hosts a Lua editor fragment for one debug file passed by path in an ACTION_EDIT intent, lets the
 * user run the edited code, and deletes the file when the screen is destroyed. newEditIntent
 * builds the launching intent; onCreate reads the path, installs the editor and loads the file
 * after the fragment transaction is posted; the toolbar play action saves the text back to the
 * file and starts FusionActivity on it.
 */
package com.android.aluaide.ui.fragment.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.aluaide.BaseActivity;
import com.android.aluaide.R;
import com.android.aluaide.core.FusionActivity;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.editor.ui.fragment.LuaEditorFragmentEditor;
import com.android.aluaide.util.ToastUtil;

import java.io.File;

public class LuaDebugActivity extends BaseActivity {
    /**
     * Debug file owned by this screen: written before each run and deleted in onDestroy.
     */
    private File file;
    private LuaEditorFragmentEditor editor;

    /**
     * 创建以 ACTION_EDIT 打开调试文件的 Intent
     *
     * @param ctx  上下文
     * @param file 调试用的文件
     * @return  Intent
     */
    public static Intent newEditIntent(Context ctx, File file) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // This extra key must match the one read back in onCreate.
        intent.putExtra("file_path", file.getAbsolutePath());
        intent.setClass(ctx, LuaDebugActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_code_debug);

        file = null;
        Intent intent = getIntent();
        // With no action the layout and toolbar are shown but no editor fragment is installed.
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_EDIT)) {
            String filePath = intent.getStringExtra("file_path");
            if (filePath != null) {
                file = new File(filePath);
            }
        }

        editor = LuaEditorFragmentEditor.newInstanceWithDebug(file.getAbsolutePath(), true, true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container_view, editor).commit();
        // commit() only schedules the transaction, so loading is posted to run later instead of
        // touching the fragment right away.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                editor.openFile(file);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_action_play_24);
        if (icon != null) {
            icon.setTint(ContextCompat.getColor(this, R.color.toolbarIconTint));
        }
        // The run button reuses the action_done id, which onOptionsItemSelected checks for.
        menu.add(0, R.id.action_done, 0, R.string.complete).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the debug file so it does not outlive this screen.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            try {
                // Saves the current editor text into the same file before launching, so
                // FusionActivity runs exactly what the user sees.
                String content = editor.getEditor().getText().toString();
                FileUtil.write(file, content);
                startActivity(FusionActivity.getLuaIntent(this, file));
            } catch (Exception e) {
                // Any failure in writing or launching is reported as a toast carrying the
                // exception text.
                hideLoading();
                ToastUtil.showError(this, e.toString());
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
