/*
 * Drives FileBrowserDialog through one whole session on the sample project that
 * TestSupport.startMain sets up, checking both the rows on screen and the files on disk. The rows
 * may change after an action returns, so every check of them goes through waitFor. The steps
 * depend on one another and must stay in order: create util.lua, refuse a second util.lua, create
 * lib, rename util.lua to tool.lua, then delete tool.lua.
 */
package com.android.aluaide;

import static com.android.aluaide.TestSupport.clickPopupItem;
import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.android.aluaide.picker.files.FileBrowserDialog;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.dialog.InputDialog;
import com.google.android.material.textfield.TextInputLayout;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The file browser (used by the import and by the Lua editor): browse, create, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Test
    public void browseCreateRenameAndDeleteInAProject() throws Exception {
        MainActivity activity = TestSupport.startMain();
        File project = ProjectPaths.getProjectFile("sample");
        FileBrowserDialog browser = FileBrowserDialog.newInstance(project.getAbsolutePath(), project.getAbsolutePath());
        browser.show(activity.getSupportFragmentManager(), "files");
        TestSupport.idle();
        // Rows are looked up by their text in the dialog's decor view.
        View root = browser.requireDialog().getWindow().getDecorView();
        waitFor(() -> findText(root, "app.json") != null);

        TestSupport.clickRow(findText(root, "pages")); // into a folder, and back with the back key
        // app.json vanishing shows that the rows now list the folder's contents rather than the
        // project root.
        waitFor(() -> findText(root, "main") != null && findText(root, "app.json") == null);
        // An ACTION_UP back key returns to the parent folder instead of closing the dialog, as
        // app.json coming back shows.
        browser.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> findText(root, "app.json") != null);

        // new file from its template, then a folder; an existing name is refused
        InputDialog create = openCreateDialog(browser, root);
        create.getEditText().setText("util.lua");
        create.getPositiveButton().performClick();
        assertTrue(TestSupport.read(new File(project, "util.lua")).contains("-- util"));
        create = openCreateDialog(browser, root);
        create.getEditText().setText("util.lua");
        // The same dialog makes a folder on its negative button, and the existing-name check runs
        // there too: util.lua is a file, yet the folder is refused.
        create.getNegativeButton().performClick();
        assertEquals("文件已存在", String.valueOf(create.getInputLayout().getError()));
        create.getEditText().setText("lib");
        create.getNegativeButton().performClick();
        assertTrue(new File(project, "lib").isDirectory());
        waitFor(() -> findText(root, "util.lua") != null && findText(root, "lib") != null);

        // rename
        TestSupport.clickRow(findText(root, "util.lua"));
        clickPopupItem("重命名");
        InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
        rename.getEditText().setText("tool.lua");
        rename.getPositiveButton().performClick();
        assertTrue(new File(project, "tool.lua").exists());
        waitFor(() -> findText(root, "tool.lua") != null);

        // delete a project's .lua file: the sum must be answered
        TestSupport.clickRow(findText(root, "tool.lua"));
        clickPopupItem("删除");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout question = confirm.findViewById(R.id.text_input_layout);
        // With a prefix such as "3 + 4 =", dropping = and trimming gives "3 + 4", which splits on
        // " + " into 3 and 4, so the answer is 7. The wrong answer 0 must set an error and keep
        // the file.
        String[] terms = question.getPrefixText().toString().replace("=", "").trim().split(" \\+ ");
        question.getEditText().setText("0");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(question.getError());
        assertTrue(new File(project, "tool.lua").exists());
        question.getEditText().setText(String.valueOf(Integer.parseInt(terms[0]) + Integer.parseInt(terms[1])));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText(root, "tool.lua") == null); // the row goes once the delete's callback has run
        assertFalse(new File(project, "tool.lua").exists());
        assertNotNull(findText(root, "lib"));
        // lib is still listed, so removing one row left the others in place.
        assertFalse(browser.getAdapter().getData().isEmpty());
    }

    /**
     * dialog_menu opens the popup that holds 新建. The InputDialog it shows is then the latest
     * dialog.
     */
    private static InputDialog openCreateDialog(FileBrowserDialog browser, View root) {
        root.findViewById(R.id.dialog_menu).performClick();
        clickPopupItem("新建");
        return (InputDialog) ShadowDialog.getLatestDialog();
    }
}
