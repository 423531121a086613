/*
 * Robolectric tests of three editor tools on the bundled sample project: the local history of
 * saved versions, exporting a module built from the open file, and the permission editor that
 * writes the project's app.json. Each test opens the sample with ProjectEditorTest.openSample and
 * moves between screens with its drawer helper. Activities that the code under test starts are not
 * launched by Robolectric, so each test takes the started Intent from the shadow and builds that
 * activity itself with Robolectric.buildActivity. Results are checked on real files: history
 * snapshots, the exported .fam zip and sample/app.json.
 */
package com.android.aluaide.editor;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.read;
import static com.android.aluaide.TestSupport.waitFor;
import static com.android.aluaide.editor.ProjectEditorTest.drawer;
import static com.android.aluaide.editor.ProjectEditorTest.openSample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.permpanel.PermEditorActivity;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.GeneralActivity;
import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import java.io.File;
import java.util.zip.ZipFile;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's tools: local history, creating a module from a file, the permission editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /** Opens the code editor from the drawer and waits for the open file's text. */
    public static LuaEditor openCode(EditorActivity editor) {
        // Selecting the code entry in the drawer swaps the code editor into the fragment
        // container.
        drawer(editor, R.id.nav_code);
        View root = editor.getWindow().getDecorView();
        // The condition needs both an editor in the window and text in it; stopping at the first
        // part alone could return an editor whose file has not loaded yet.
        waitFor(() -> !TestSupport.all(root, LuaEditor.class).isEmpty()
                && TestSupport.all(root, LuaEditor.class).get(0).getText().length() > 0);
        // The first LuaEditor found under the decor view is the one returned.
        return TestSupport.all(root, LuaEditor.class).get(0);
    }

    /**
     * Saves three versions, opens the history list, checks it is newest first and read-only, then
     * swipes the newest entry away and checks the order after reopening.
     */
    @Test
    public void savedVersionsAreListedInTheLocalHistory() throws Exception {
        EditorActivity editor = openSample();
        // The auto-cache flag is committed synchronously, so it is already set when the saves
        // below happen.
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("code_auto_cache", true).commit();
        // The editor is looked up again after every screen switch, because returning to the code
        // screen can give a different LuaEditor from the one held before.
        LuaEditor code = openCode(editor);
        code.setText("-- version one\n");
        drawer(editor, R.id.nav_view); // saves
        code = openCode(editor);
        code.setText("-- version two\n");
        drawer(editor, R.id.nav_view);
        code = openCode(editor);
        code.setText("-- version three\n");
        shadowOf(editor).clickMenuItem(R.id.action_run); // saves too
        shadowOf(editor).clickMenuItem(R.id.action_code_cache);
        // Earlier actions such as run can also start activities, so started intents are drained
        // until one targets GeneralActivity; if none does, history ends up null.
        Intent history = shadowOf(editor).getNextStartedActivity();
        while (history != null && !GeneralActivity.class.getName().equals(history.getComponent().getClassName())) {
            history = shadowOf(editor).getNextStartedActivity();
        }
        RecyclerView list = openHistory(history);
        assertEquals("-- version three\n", openRow(list, 0)); // newest first
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // The default of true makes a missing extra fail the check, so the snapshot must be opened
        // explicitly as not editable.
        assertEquals(false, open.getBooleanExtra("editable_key", true));

        // swipe the newest away and let the snackbar go: the next opening still lists newest first
        View row = list.getChildAt(0);
        // A hand-made horizontal swipe: DOWN at x=10, ten MOVEs at x=40,100,…,580 timed start+4 to
        // start+58 ms, then UP at 580 at start+60. The list is laid out 600 px wide, so the drag
        // crosses almost the whole row.
        long start = android.os.SystemClock.uptimeMillis();
        // y is the vertical middle of the first row, so every event lands inside that row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 580; x += 60) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + x / 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 60, android.view.MotionEvent.ACTION_UP, 580, y, 0));
        View decor = ((Activity) list.getContext()).getWindow().getDecorView();
        // Waiting for the confirmation text to appear and then disappear keeps the reopening below
        // until after the snackbar has closed.
        waitFor(() -> findText(decor, "删除成功") != null);
        waitFor(() -> findText(decor, "删除成功") == null);
        // A fresh history page built from the same intent must now show version two at the top.
        assertEquals("-- version two\n", openRow(openHistory(history), 0));
    }

    /**
     * Builds the history page from the intent, waits for at least two rows, and lays the list out
     * so its children have real bounds for clicks and touch events.
     */
    private static RecyclerView openHistory(Intent history) {
        GeneralActivity page = Robolectric.buildActivity(GeneralActivity.class, history).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Two rows is the floor after one of the three saved versions is removed, so the same wait
        // serves both openings.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Exactly 600 px wide with a height spec of 0, which is UNSPECIFIED; the layout then gives
        // 2000 px of height so several rows get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 600, 2000);
        return list;
    }

    /** Taps the row and reads the snapshot that it opens. */
    private static String openRow(RecyclerView list, int position) throws Exception {
        // getChildAt indexes the bound child views, which match adapter positions only while the
        // list is not scrolled.
        list.getChildAt(position).performClick();
        // peek leaves the intent queued, so the caller can still take it with
        // getNextStartedActivity and check its extras.
        Intent open = shadowOf((Activity) list.getContext()).peekNextStartedActivity();
        return read(new File(open.getStringExtra("file_path")));
    }

    /**
     * Creates a module from the open main.lua, checks that an empty description is refused, then
     * exports it and inspects the zip's contents.
     */
    @Test
    public void aModuleIsCreatedFromTheOpenFileAndExported() throws Exception {
        EditorActivity editor = openSample();
        openCode(editor);
        shadowOf(editor).clickMenuItem(R.id.item_create_module);
        Intent create = shadowOf(editor).getNextStartedActivity();
        GeneralActivity page = Robolectric.buildActivity(GeneralActivity.class, create).setup().get();
        View root = page.getWindow().getDecorView();
        // The module name field starts out as "main", the same as the open file's name without its
        // extension.
        assertEquals("main", ((EditText) root.findViewById(R.id.module_name)).getText().toString());
        ((EditText) root.findViewById(R.id.module_display_name)).setText("Main kit");
        ((EditText) root.findViewById(R.id.author)).setText("me");
        ((EditText) root.findViewById(R.id.version)).setText("1");
        ((EditText) root.findViewById(R.id.description)).setText("");
        root.findViewById(R.id.create).performClick(); // the empty description is refused
        // The error is set on the enclosing TextInputLayout, not on the EditText, so the loop
        // climbs parents until it reaches one; without such a parent it would fail with a
        // ClassCastException at the root.
        View field = root.findViewById(R.id.description);
        while (!(field instanceof com.google.android.material.textfield.TextInputLayout)) field = (View) field.getParent();
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) field).getError());
        ((EditText) root.findViewById(R.id.description)).setText("a kit");
        ((android.widget.CompoundButton) root.findViewById(R.id.autoload)).setChecked(true);
        root.findViewById(R.id.create).performClick();
        // The save dialog is launched for a result; other for-result intents are skipped until one
        // carries ACTION_CREATE_DOCUMENT.
        Intent save = shadowOf(page).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_CREATE_DOCUMENT.equals(save.getAction())) save = shadowOf(page).getNextStartedActivityForResult().intent;
        // The suggested name is display name, underscore, version and .fam; the entered version
        // "1" comes back as "1.0".
        assertEquals("Main kit_1.0.fam", save.getStringExtra(Intent.EXTRA_TITLE));
        File fam = new File(page.getCacheDir(), "kit.fam");
        // Returning RESULT_OK with a file Uri in the cache dir makes the exporter write the module
        // into fam, which the zip checks read afterwards.
        shadowOf(page).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fam)));
        waitFor(() -> ShadowToast.showedToast("导出成功"));
        try (ZipFile zip = new ZipFile(fam)) {
            JSONObject config = new JSONObject(new String(zip.getInputStream(zip.getEntry("config.json")).readAllBytes(), "UTF-8"));
            assertEquals("main", config.getString("name"));
            assertNotNull(zip.getEntry("main.lua"));
            // This entry's content follows from checking autoload; it imports the module's
            // main.lua by module name.
            assertEquals("import\"main.main\"", new String(zip.getInputStream(zip.getEntry("_autoload.lua")).readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Opens the permission editor from the manifest screen, checks CAMERA in the list of all
     * permissions, and verifies that closing the sheet writes userPermission to app.json.
     */
    @Test
    public void thePermissionEditorWritesTheCheckedPermissions() throws Exception {
        EditorActivity editor = openSample();
        drawer(editor, R.id.nav_manifest);
        ProjectEditorTest.screen(editor).requireView().findViewById(R.id.permission).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(PermEditorActivity.class.getName(), open.getComponent().getClassName());
        PermEditorActivity perms = Robolectric.buildActivity(PermEditorActivity.class, open).setup().get();
        // The permission picker is shown as a dialog; the latest dialog shown is taken as that
        // sheet.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((View) findText(sheet.getWindow().getDecorView(), "全部权限").getParent()).performClick(); // the "all" tab
        TestSupport.idle();
        // RecyclerView only creates views for visible rows, so the list is scrolled to position 7
        // to bind the CAMERA row before it is searched for by text.
        TestSupport.all(sheet.getWindow().getDecorView(), RecyclerView.class).get(0).scrollToPosition(7);
        TestSupport.idle();
        View camera = findText(sheet.getWindow().getDecorView(), "CAMERA");
        TestSupport.clickRow(camera);
        // Dismissing the sheet is what ends the editor: the activity must be finishing and
        // app.json already written.
        sheet.dismiss();
        TestSupport.idle();
        assertTrue(perms.isFinishing());
        String permissions = new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json"))).getJSONArray("userPermission").toString();
        assertTrue(permissions, permissions.contains("CAMERA"));
        // INTERNET must still be there, so checking CAMERA adds to the stored list and does not
        // replace it.
        assertTrue(permissions, permissions.contains("INTERNET"));
        drawer(editor, R.id.nav_view); // the manifest screen writes the editor's config as it goes
        // After leaving the manifest screen the stored list must be unchanged, so that screen's
        // own save does not write back an older permission list.
        assertEquals(permissions, new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json"))).getJSONArray("userPermission").toString());
    }
}
