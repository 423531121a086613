/*
 * Drives MainActivity's project page end to end under Robolectric. It covers creating a project
 * through NewProjectDialog and the template picker, list order, delete, export to a .fap archive,
 * and import both from the storage browser and through ImportActivity for project and module
 * archives. Each test starts MainActivity with TestSupport.startMain, which leaves the sample
 * project in place. projectPage and projectList find the fragment and force its RecyclerView
 * through layout so rows can be read. writeProject and zip build projects and archives on disk.
 * typeALineInCode opens a listed project in EditorActivity and reads main.lua back, which checks
 * that the edit reached disk.
 */
package com.android.aluaide;

import static com.android.aluaide.TestSupport.clickPopupItem;
import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.read;
import static com.android.aluaide.TestSupport.startMain;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.aluaide.core.config.AppProjectConfig;
import com.android.aluaide.editor.EditorToolsTest;
import com.android.aluaide.editor.ProjectEditorTest;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.editor.ui.activity.uiselector.UISelectorActivity;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.base.project.NewProjectDialog;
import com.android.aluaide.ui.base.project.ProjectFragment;
import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The project page: new, list, open, delete, export, import. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPageTest {
    /**
     * Raw menu item id handed to clickMenuItem to open the new-project dialog.
     */
    private static final int NEW_PROJECT_ITEM = 2131623937;

    /**
     * Returns the first ProjectFragment among the activity's fragments; the test fails if none is
     * attached.
     */
    private static ProjectFragment projectPage(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectFragment) return (ProjectFragment) f;
        }
        throw new AssertionError("no project page");
    }

    private static RecyclerView projectList(MainActivity activity) {
        RecyclerView list = projectPage(activity).requireView().findViewById(R.id.recycler_view);
        // Idling first lets pending list updates land. The exact 720×1280 measure and layout then
        // make the RecyclerView bind its rows; without them, getChildAt and findText find nothing.
        TestSupport.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static NewProjectDialog openNewProjectDialog(MainActivity activity) {
        shadowOf(activity).clickMenuItem(NEW_PROJECT_ITEM);
        TestSupport.idle();
        // The dialog is taken as the page's first child fragment, so no other child fragment may
        // be attached at that point.
        return (NewProjectDialog) projectPage(activity).getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void newProjectFromTheMenuWritesTheProjectAndListsIt() throws Exception {
        MainActivity activity = startMain();
        NewProjectDialog dialog = openNewProjectDialog(activity);
        View root = dialog.requireDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.edit_text)).setText("我的应用");
        // Typing the name fills the package field from it; this name must become
        // com.example.wodeyingyong.
        assertEquals("com.example.wodeyingyong",
                ((EditText) root.findViewById(R.id.package_edit_text)).getText().toString());

        root.findViewById(R.id.ui_template_select).performClick(); // pick the drawer template
        // The template button starts the selector for a result. The test builds that activity from
        // the captured intent, taps row 3, and hands the result code and intent back to
        // MainActivity itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        UISelectorActivity selector = Robolectric.buildActivity(UISelectorActivity.class, pick).setup().get();
        RecyclerView templates = selector.findViewById(R.id.recycler_view);
        // measure(0, 0) leaves both directions unspecified. A 4000-pixel-tall layout gives row 3 a
        // view holder to click.
        templates.measure(0, 0);
        templates.layout(0, 0, 720, 4000);
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The dialog now shows 侧滑栏, and view.json later records that choice as drawer.enabled.
        assertNotNull(findText(root, "侧滑栏"));

        // Creating the project writes app.json, a theme file and the main page: control.json holds
        // an empty array and view.json keeps the picked template.
        dialog.requireDialog().findViewById(R.id.dialog_positive).performClick();
        TestSupport.idle();
        File dir = ProjectPaths.getProjectFile("我的应用");
        JSONObject app = new JSONObject(read(new File(dir, "app.json")));
        assertEquals("com.example.wodeyingyong", app.getString("packageName"));
        assertTrue(app.getJSONArray("userPermission").length() > 0);
        assertTrue(new File(dir, "theme/Default_Light.json").exists());
        assertEquals("[]", read(new File(dir, "pages/main/control.json")));
        assertTrue(new JSONObject(read(new File(dir, "pages/main/view.json"))).getJSONObject("drawer").getBoolean("enabled"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Each row reads name, space, versionName, so this project lists as 我的应用 1.0.0.
        assertNotNull(findText(projectList(activity), "我的应用 1.0.0"));
        // typeALineInCode returns main.lua as read from disk, so the typed line at its head shows
        // the editor saved it.
        assertTrue(typeALineInCode(activity, "我的应用 1.0.0").startsWith("-- typed\n"));

        // the same name again: the dialog stays with the code's message
        NewProjectDialog again = openNewProjectDialog(activity);
        View againRoot = again.requireDialog().getWindow().getDecorView();
        EditText name = againRoot.findViewById(R.id.edit_text);
        name.setText("我的应用");
        againRoot.findViewById(R.id.dialog_positive).performClick();
        // A name already in use sets this error on the field and keeps the dialog open.
        assertEquals("项目已存在", String.valueOf(name.getError()));
        name.setText("");
        againRoot.findViewById(R.id.dialog_positive).performClick();
        // After the name is cleared, a second press leaves the same error text set, and the dialog
        // is still showing.
        assertEquals("项目已存在", String.valueOf(name.getError()));
        assertTrue(again.requireDialog().isShowing());
    }

    @Test
    public void theListShowsNewestFirstAndOpensTheEditor() throws Exception {
        MainActivity activity = startMain();
        File older = ProjectPaths.getProjectFile("sample");
        // Ageing sample by 100 seconds puts the project written next at row 0. The sample project
        // lists as 示例项目 1.0.0, not under its folder name.
        older.setLastModified(System.currentTimeMillis() - 100000);
        MainActivity second = startSecond(activity, "newer");
        RecyclerView list = projectList(second);
        assertNotNull(findText(list.getChildAt(0), "newer 1.0"));
        assertNotNull(findText(list.getChildAt(1), "示例项目 1.0.0"));
        list.getChildAt(1).performClick();
        Intent editor = shadowOf(second).getNextStartedActivity();
        // Tapping a row starts the editor with the project folder's path in the extra
        // project_dir_key.
        assertEquals(older.getAbsolutePath(), editor.getStringExtra("project_dir_key"));
    }

    /** Writes a minimal project named name, then starts MainActivity again to list it. */
    private static MainActivity startSecond(MainActivity first, String name) throws Exception {
        // A fresh MainActivity reads the project list anew, so the project just written appears in
        // it.
        writeProject(ProjectPaths.getProjectFile(name), name);
        return startMain();
    }

    private static void writeProject(File dir, String name) throws Exception {
        // The name is spliced into the JSON unescaped, so it must hold no quote or backslash. The
        // project lists as name 1.0, and its main page runs print(1).
        new File(dir, "pages/main").mkdirs();
        Files.write(new File(dir, "app.json").toPath(), ("{\"name\":\"" + name + "\",\"packageName\":\"com.example."
                + name + "\",\"versionName\":\"1.0\",\"versionCode\":1,\"userPermission\":[]}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "pages/main/main.lua").toPath(), "print(1)".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void deleteAfterConfirmLeavesTheEmptyView() {
        MainActivity activity = startMain();
        File sample = ProjectPaths.getProjectFile("sample");
        assertTrue(sample.exists());
        // A long click opens the row's popup. Its delete waits for the ListDialog's positive
        // button.
        projectList(activity).getChildAt(0).performLongClick();
        clickPopupItem("删除");
        ((com.android.aluaide.ui.dialog.ListDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getPositiveButton().performClick();
        TestSupport.idle();
        assertFalse(sample.exists());
        // With the only project gone, the adapter holds no rows and the empty view shows.
        assertEquals(0, projectList(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void exportZipsTheProjectIntoThePickedDocument() throws Exception {
        MainActivity activity = startMain();
        projectList(activity).getChildAt(0).performLongClick();
        clickPopupItem("导出");
        ProjectFragment page = projectPage(activity);
        Intent save = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        // The suggested file name is the project name, an underscore and the version, followed by
        // .fap.
        assertEquals("示例项目_1.0.0.fap", save.getStringExtra(Intent.EXTRA_TITLE));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.fap");
        // The document picker is skipped: the page receives request code 2 and a file Uri in the
        // cache directory, as if that document had been chosen.
        page.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        waitFor(() -> findText(activity.getWindow().getDecorView(), "导出成功") != null);
        // Entries sit at paths relative to the project folder, with no leading folder name.
        try (ZipFile zip = new ZipFile(out)) {
            assertNotNull(zip.getEntry("app.json"));
            assertNotNull(zip.getEntry("pages/main/main.lua"));
        }
    }

    @Test
    public void importingAFapFromStorageAddsTheProject() throws Exception {
        // Storage permissions are granted so that the import browser can list external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startMain();
        File storage = Environment.getExternalStorageDirectory();
        File project = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src");
        writeProject(project, "imported");
        zip(project, new File(storage, "imported.fap"));
        // notes.txt checks that only .fap files are listed. junk holds just an empty folder, and
        // zip stores no directories, so junk.fap has no entries at all.
        Files.write(new File(storage, "notes.txt").toPath(), new byte[] {1});
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        new File(junk, "x").mkdirs();
        zip(junk, new File(storage, "junk.fap"));

        shadowOf(activity).clickMenuItem(R.id.action_import);
        TestSupport.idle();
        DialogFragment browser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("import");
        View root = browser.requireDialog().getWindow().getDecorView();
        waitFor(() -> findText(root, "imported.fap") != null);
        assertEquals(null, findText(root, "notes.txt"));

        TestSupport.clickRow(findText(root, "junk.fap"));
        // An archive that holds no project is refused with a toast.
        waitFor(() -> "该项目不可用".equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.clickRow(findText(root, "imported.fap"));
        File imported = ProjectPaths.getProjectFile("imported");
        // Waits until both the success text in the window and the new row are present, since
        // either may appear later than the other.
        waitFor(() -> findText(activity.getWindow().getDecorView(), "导入成功") != null
                && findText(projectList(activity), "imported 1.0") != null);
        assertTrue(new File(imported, "app.json").exists());
        assertEquals("-- typed\nprint(1)", typeALineInCode(activity, "imported 1.0")); // its app.json has no modules
    }

    /** Opens the listed project in the code editor as a user does, types a line and leaves; returns main.lua. */
    private static String typeALineInCode(MainActivity activity, String row) throws Exception {
        // The row click leaves the editor intent pending, and the EditorActivity is built from it
        // here. The typed line is put before the code already there, and main.lua is read only
        // after ProjectEditorTest.drawer has run.
        TestSupport.clickRow(findText(projectList(activity), row));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LuaEditor code = EditorToolsTest.openCode(editor);
        code.setText("-- typed\n" + code.getText());
        ProjectEditorTest.drawer(editor, R.id.nav_view);
        return read(new File(editor.getIntent().getStringExtra("project_dir_key"), "pages/main/main.lua"));
    }


    @Test
    public void importActivityCopiesAnOpenedProjectArchive() throws Exception {
        // startMain runs first so that a MainActivity is there to receive the imported project.
        startMain();
        File project = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared");
        writeProject(project, "shared");
        File fap = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.fap");
        zip(project, fap);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(fap))).setup().get();
        // The confirm dialog appears only after the archive is read, so the test waits until an
        // AlertDialog is the latest dialog and is showing.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File target = ProjectPaths.getProjectFile("shared");
        // Both the copied file and the importer finishing must hold before the list is checked.
        waitFor(() -> new File(target, "pages/main/main.lua").exists() && importer.isFinishing());
        // handed to the running MainActivity (the first one registered, as the app keeps them)
        MainActivity running = ActivityStackManager.Companion.getInstance().findActivity(MainActivity.class);
        waitFor(() -> findText(projectList(running), "shared 1.0") != null);
    }

    @Test
    public void importActivityCopiesAnOpenedModuleArchive() throws Exception {
        File module = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mod");
        module.mkdirs();
        // A config.json with a name makes the archive a module. displayName is the text the dialog
        // shows, and name is the folder under the IDE module directory that the files are copied
        // into.
        Files.write(new File(module, "config.json").toPath(), ("{\"name\":\"textkit\",\"displayName\":\"Text kit\","
                + "\"author\":\"me\",\"version\":1.0,\"description\":\"d\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(module, "textkit.lua").toPath(), "return {}".getBytes(StandardCharsets.UTF_8));
        File fam = new File(RuntimeEnvironment.getApplication().getCacheDir(), "textkit.fam");
        zip(module, fam);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(fam))).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Text kit"));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File target = new File(AppProjectConfig.getIDEModuleDir(importer), "textkit/textkit.lua");
        waitFor(() -> target.exists() && importer.isFinishing());

        new File(module, "config.json").delete(); // neither a project nor a module: told so, and closed
        // FileOutputStream truncates the old archive, so the rebuilt one holds only textkit.lua.
        zip(module, fam);
        ImportActivity other = Robolectric.buildActivity(ImportActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(fam))).setup().get();
        // No dialog is awaited here: the test waits for the importer to finish and only then reads
        // the latest toast.
        waitFor(other::isFinishing);
        assertEquals(other.getString(R.string.prompt_project_bad), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Files.walk visits the folder recursively, and only non-directory paths become entries, named
     * by their path relative to dir. An empty folder therefore adds nothing, and app.json lands at
     * the archive root.
     */
    static void zip(File dir, File out) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            java.nio.file.Path base = dir.toPath();
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) Files.walk(base)::iterator) {
                if (Files.isDirectory(p)) continue;
                zip.putNextEntry(new ZipEntry(base.relativize(p).toString()));
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
    }
}
