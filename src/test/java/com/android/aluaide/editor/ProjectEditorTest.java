/*
 * Robolectric tests of EditorActivity and the screens its navigation drawer swaps into the
 * fragment container, together with the helpers openSample, screen and drawer that the other
 * editor tests in this package import. openSample starts the activity on the bundled sample
 * project, drawer taps a drawer row as a user would, and screen returns the fragment being shown
 * after pending work has run. The tests cover switching screens, adding and removing pages, saving
 * the app config, and TextEditorActivity writing a file and returning a result, checking files in
 * the project directory directly.
 */
package com.android.aluaide.editor;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.read;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.editor.ui.fragment.LuaEditorFragmentEditor;
import com.android.aluaide.editor.ui.fragment.module.ModuleFragment;
import com.android.aluaide.editor.ui.fragment.pages.PageManagerFragment;
import com.android.aluaide.editor.ui.fragment.theme.ThemeEditorFragment;
import com.android.aluaide.editor.ui.fragment.viewedit.webco.TextEditorActivity;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.dialog.CheckListDialog;
import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppConfigEditorFragment;

/** The project editor: EditorActivity and the screens its drawer swaps in. */
@RunWith(RobolectricTestRunner.class)
public class ProjectEditorTest {

    /** The bundled sample project, opened in the editor as the project list opens it. */
    static EditorActivity openSample() {
        // startMain runs before the sample path is resolved, and the editor is then opened with
        // the intent EditorActivity.Companion.createIntent builds from the project's absolute
        // path.
        TestSupport.startMain();
        File project = ProjectPaths.getProjectFile("sample");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), project.getAbsolutePath())).setup().get();
        // Idling lets the activity attach its first screen before callers inspect it.
        TestSupport.idle();
        return editor;
    }

    /**
     * Idling first commits pending fragment transactions, so the fragment returned is the one that
     * the last drawer tap selected.
     */
    static Fragment screen(EditorActivity editor) {
        TestSupport.idle();
        return editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    /** Taps the drawer entry as a user does (the entry then shows as the checked one). */
    public static void drawer(EditorActivity editor, int item) {
        // The menu item gives only the title; the clickable view is found by matching a TextView
        // in the NavigationView with exactly that text.
        NavigationView navigation = editor.findViewById(R.id.navigation_view);
        String title = String.valueOf(navigation.getMenu().findItem(item).getTitle());
        View row = null;
        for (android.widget.TextView text : TestSupport.all(navigation, android.widget.TextView.class)) {
            // The last match is kept; with no match row stays null and clickRow receives null.
            if (title.contentEquals(text.getText())) row = text;
        }
        TestSupport.clickRow(row);
    }

    /**
     * The sample opens on the pages screen with page main as the subtitle, and each drawer entry
     * swaps in its own fragment type.
     */
    @Test
    public void theDrawerSwitchesBetweenTheEditorsScreens() {
        EditorActivity editor = openSample();
        assertTrue(screen(editor) instanceof PageManagerFragment);
        assertEquals("main", String.valueOf(editor.getSupportActionBar().getSubtitle()));
        drawer(editor, R.id.nav_code);
        assertTrue(screen(editor) instanceof LuaEditorFragmentEditor);
        View root = editor.getWindow().getDecorView();
        waitFor(() -> !TestSupport.all(root, LuaEditor.class).isEmpty()
                && TestSupport.all(root, LuaEditor.class).get(0).getText().toString().contains("示例页面"));
        drawer(editor, R.id.nav_manifest);
        assertTrue(screen(editor) instanceof AppConfigEditorFragment);
        drawer(editor, R.id.nav_theme);
        assertTrue(screen(editor) instanceof ThemeEditorFragment);
        drawer(editor, R.id.nav_module);
        assertTrue(screen(editor) instanceof ModuleFragment);
        drawer(editor, R.id.nav_view);
        assertTrue(screen(editor) instanceof PageManagerFragment);
    }

    @Test
    public void newPageFromATemplateAndRemovingPagesButNotMain() throws Exception {
        EditorActivity editor = openSample();
        File pages = ProjectPaths.getProjectFile("sample/pages");
        shadowOf(editor).clickMenuItem(R.id.action_page_new);
        TestSupport.idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                editor.getSupportFragmentManager().findFragmentByTag("newpagedialog");
        View root = dialog.requireDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.edit_text)).setText("second");
        root.findViewById(R.id.dialog_positive).performClick();
        TestSupport.idle();
        // A new page gets a main.lua and a control.json holding an empty JSON array, and becomes
        // the current page shown in the subtitle.
        assertTrue(new File(pages, "second/main.lua").exists());
        assertEquals("[]", read(new File(pages, "second/control.json")).trim());
        assertEquals("second", String.valueOf(editor.getSupportActionBar().getSubtitle()));

        shadowOf(editor).clickMenuItem(R.id.action_page_remove);
        CheckListDialog remove = (CheckListDialog) ShadowDialog.getLatestDialog();
        View mainRow = findText(remove.getWindow().getDecorView(), "main");
        // Climbs from the text to the row that is a direct child of the dialog's content layout,
        // which is the view that handles the click.
        while (!(mainRow.getParent() instanceof android.widget.LinearLayout) || mainRow.getParent() != remove.getContentLayout()) {
            mainRow = (View) mainRow.getParent();
        }
        mainRow.performClick();
        TestSupport.idle();
        // Selecting main is refused with a toast, because main cannot be removed.
        assertEquals("启动页不能删除", ShadowToast.getTextOfLatestToast());
        RecyclerView list = remove.getRecyclerView();
        // Both specs are 0, meaning UNSPECIFIED; the list is then laid out 600 by 600 so its rows
        // exist for findText.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        View second = findText(list, "second");
        while (second.getParent() != list) second = (View) second.getParent();
        second.performClick();
        remove.getPositiveButton().performClick();
        TestSupport.idle();
        // Only the selected page is deleted, and the subtitle falls back to main once the current
        // page is gone.
        assertFalse(new File(pages, "second").exists());
        assertTrue(new File(pages, "main").exists());
        assertEquals("main", String.valueOf(editor.getSupportActionBar().getSubtitle()));
    }

    /**
     * Saves edited app fields from the menu and checks app.json at once, including that an emptied
     * version code keeps the last value.
     */
    @Test
    public void appConfigIsSavedFromTheMenu() throws Exception {
        EditorActivity editor = openSample();
        drawer(editor, R.id.nav_manifest);
        View root = screen(editor).requireView();
        ((EditText) root.findViewById(R.id.app_name)).setText("Renamed");
        ((EditText) root.findViewById(R.id.app_version_code)).setText("7");
        shadowOf(editor).clickMenuItem(R.id.save); // written at once, so a build next packs it
        JSONObject app = new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json")));
        assertEquals("Renamed", app.getString("name"));
        assertEquals(7, app.getInt("versionCode"));
        // The package name was not edited and must be written back unchanged.
        assertEquals("com.example.lua.sample", app.getString("packageName"));
        ((EditText) root.findViewById(R.id.app_version_code)).setText(""); // an emptied field keeps the last code
        shadowOf(editor).clickMenuItem(R.id.save);
        assertEquals(7, new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json"))).getInt("versionCode"));
    }

    /**
     * Runs TextEditorActivity for a result on a cache file, edits the text, and checks that done
     * writes the file and finishes with RESULT_OK.
     */
    @Test
    public void textEditorWritesTheFileAndReturns() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.js");
        Files.write(file.toPath(), "var a = 1;".getBytes(StandardCharsets.UTF_8));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting for a result from a plain activity yields the exact intent the editor is opened
        // with; request code 5 has no other use here.
        caller.startActivityForResult(TextEditorActivity.createIntent(caller, file), 5);
        android.content.Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<TextEditorActivity> controller =
                Robolectric.buildActivity(TextEditorActivity.class, intent);
        // The calling activity is set before setup, so the result set on done has a caller to go
        // to.
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        TextEditorActivity text = controller.setup().get();
        View root = text.getWindow().getDecorView();
        // The file loads into the LuaEditor after the view appears, so the wait checks for the
        // exact file content.
        waitFor(() -> !TestSupport.all(root, LuaEditor.class).isEmpty()
                && "var a = 1;".equals(TestSupport.all(root, LuaEditor.class).get(0).getText().toString()));
        TestSupport.all(root, LuaEditor.class).get(0).setText("var a = 2;");
        shadowOf(text).clickMenuItem(R.id.action_done);
        assertEquals("var a = 2;", read(file));
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertTrue(text.isFinishing());
    }
}
