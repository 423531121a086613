/*
 * Shows a file in an editor fragment and, when opened for a result, writes the edited text back to
 * that file. Callers build the intent with createIntent or createEditableIntent, which carry the
 * path and an editable flag. onCreate reads them back only for ACTION_EDIT intents. Here the flag
 * only picks the toolbar title, and the Complete action that saves is offered only when a calling
 * activity is waiting for a result.
 */
package com.android.aluaide.editor.ui.fragment.viewedit.webco;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.aluaide.BaseActivity;
import com.android.aluaide.R;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.editor.ui.fragment.LuaEditorFragmentEditor;
import com.android.aluaide.util.ToastUtil;

import java.io.File;

public class TextEditorActivity extends BaseActivity {

    private LuaEditorFragmentEditor editorFragment;
    private File editFile;
    boolean editable = true;

    /**
     * Same as createEditableIntent with editable set to true.
     */
    public static Intent createIntent(Context context, File file) {
        return createEditableIntent(context, file, true);
    }

    public static Intent createEditableIntent(Context context, File file, boolean editable){
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // These extra keys must match the ones onCreate reads; a renamed key would leave the path
        // null and editable at true.
        intent.putExtra("file_path", file.getAbsolutePath());
        intent.putExtra("editable_key", editable);
        intent.setClass(context, TextEditorActivity.class);
        return intent;
    }

    private void updateTitle(Toolbar toolbar){
        toolbar.setTitle(editable ? R.string.title_text_edit : R.string.title_code_read);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        editFile = null;
        Intent intent = getIntent();
        if (intent.getAction() != null){
            if (intent.getAction().equals(Intent.ACTION_EDIT)){
                String path = intent.getStringExtra("file_path");
                if (path != null){
                    editFile = new File(path);
                }
                // Falls back to true when the extra is absent, matching the field's initial value.
                editable = intent.getBooleanExtra("editable_key", true);
            }
        }
        editorFragment = LuaEditorFragmentEditor.newInstance(editFile.getAbsolutePath(), false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_view, editorFragment).commit();
        // Posted to the toolbar's queue, so the title is set after onCreate has returned rather
        // than during it.
        toolbar.post(() ->{
            updateTitle(toolbar);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getCallingActivity is non-null only for a launch through startActivityForResult, so a
        // plain launch gets no save action.
        if (getCallingActivity() != null) {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_done_white_24);
            if (icon != null){
                icon.setTint(ContextCompat.getColor(this, R.color.toolbarIconTint));
            }
            menu.add(0, R.id.action_done, 0, R.string.complete)
                    .setIcon(icon)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            try {
                String content = editorFragment.getEditor().getText().toString();
                // The whole editor text replaces the file. The result carries no data, so the
                // caller re-reads the file, as WebControlDialog does with its temp file.
                FileUtil.write(editFile, content);
                setResult(RESULT_OK);
                finish();
            } catch (Exception th) {
                hideLoading();
                ToastUtil.showError(this, th.toString());
                th.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
