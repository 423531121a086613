/*
 * Drives the screens of the project editor on the bundled sample project and checks the JSON files
 * they write: page settings (pager pages, web view, toolbar, drawer, fab), the theme editor and
 * the module list. Each test acts as a user, then reads view.json, control.json, app.json or a
 * theme file back. The helpers openSample, screen and drawer come from ProjectEditorTest. Dialogs
 * are found with ShadowDialog.getLatestDialog, so each lookup must come after the click that opens
 * that dialog.
 */
package com.android.aluaide.editor;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.read;
import static com.android.aluaide.TestSupport.waitFor;
import static com.android.aluaide.editor.ProjectEditorTest.drawer;
import static com.android.aluaide.editor.ProjectEditorTest.openSample;
import static com.android.aluaide.editor.ProjectEditorTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.dialog.ListDialog;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page settings, theme and module screens of the project editor, checked by the files they write. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {

    @Test
    public void aToolbarMenuItemIsAddedToViewJsonAndKeptBySettings() throws Exception {
        EditorActivity editor = openSample();
        ViewPager pager = screen(editor).requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(2); // the toolbar settings
        TestSupport.idle();
        // Finds the toolbar settings fragment among the screen's child fragments by simple class
        // name, since clicks must go to its own view.
        View toolbarPage = screen(editor).getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("ToolbarEditFragment")).findFirst().get().requireView();
        toolbarPage.findViewById(R.id.add).performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.input_edit_text);
        // The dialog checks the title before saving, so an empty field only sets an error.
        dialog.getPositiveButton().performClick(); // empty: refused
        assertNotNull(title.getError());
        assertTrue(dialog.isShowing());
        title.setText("Share");
        dialog.getPositiveButton().performClick();
        File viewJson = ProjectPaths.getProjectFile("sample/pages/main/view.json");
        // The current autoHide value is read first so that the toggle can be checked whatever the
        // sample starts with.
        boolean autoHide = new JSONObject(read(viewJson)).getJSONObject("toolbar").getBoolean("autoHide");
        // This second save rewrites view.json. The asserts check that it keeps the menu just added
        // rather than writing older toolbar state.
        TestSupport.clickRow(findText(toolbarPage, "滚动时隐藏")); // a setting saved next keeps the menus
        JSONObject toolbar = new JSONObject(read(viewJson)).getJSONObject("toolbar");
        assertEquals(!autoHide, toolbar.getBoolean("autoHide"));
        JSONArray menus = toolbar.getJSONArray("menus");
        assertEquals("Share", menus.getJSONObject(menus.length() - 1).getString("title"));
        // A menu added this way is stored with type 1.
        assertEquals(1, menus.getJSONObject(menus.length() - 1).getInt("type"));
    }

    @Test
    public void theToolbarStyleIsPickedInItsDialog() throws Exception {
        EditorActivity editor = openSample();
        ViewPager pager = screen(editor).requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(2); // the toolbar settings
        TestSupport.idle();
        File viewJson = ProjectPaths.getProjectFile("sample/pages/main/view.json");
        // The array is indexed by the stored style value, 0 or 1.
        String[] styles = {"标准", "搜索栏"};
        // Picks 1 and then 0, so each pass changes the value. On each pass the radio checked
        // before the click must be the other style, styles[1 - pick].
        for (int pick : new int[] {1, 0}) {
            TestSupport.clickRow(findText(pager, "样式"));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The text's parent is the row that holds the radio button.
            View current = (View) findText(dialog.getWindow().getDecorView(), styles[1 - pick]).getParent();
            assertTrue(((CompoundButton) current.findViewById(R.id.radio)).isChecked());
            ((View) findText(dialog.getWindow().getDecorView(), styles[pick]).getParent()).performClick();
            TestSupport.idle();
            assertTrue(!dialog.isShowing());
            assertNotNull(findText(pager, styles[pick]));
            // The style is stored as its integer index, not as its name.
            assertEquals(pick, new JSONObject(read(viewJson)).getJSONObject("toolbar").getInt("style"));
        }
    }

    @Test
    public void webViewAndFabSwitchesAreSavedToViewJson() throws Exception {
        EditorActivity editor = openSample();
        ViewPager pager = screen(editor).requireView().findViewById(R.id.view_pager);
        File viewJson = ProjectPaths.getProjectFile("sample/pages/main/view.json");
        pager.setCurrentItem(1); // web view settings
        TestSupport.idle();
        // A click on the row toggles the switch; pcMode true afterwards means it started off
        // false.
        TestSupport.clickRow(findText(pager, "电脑模式"));
        assertTrue(new JSONObject(read(viewJson)).getJSONObject("webView").getBoolean("pcMode"));
        pager.setCurrentItem(4); // floating button and fixed icons
        TestSupport.idle();
        TestSupport.clickRow(findText(pager, "悬浮按钮"));
        assertTrue(new JSONObject(read(viewJson)).getJSONObject("fab").getBoolean("enabled"));
    }

    @Test
    public void aNewWebControlGetsItsScriptFromTheTextEditor() throws Exception {
        // Waits for the bundled content to be unpacked, so the sample project exists before the
        // editor opens it.
        TestSupport.startMain();
        org.robolectric.android.controller.ActivityController<EditorActivity> controller = org.robolectric.Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                        ProjectPaths.getProjectFile("sample").getAbsolutePath())).setup();
        openWebControlDialog(controller.get());
        controller.recreate(); // the screen comes back while the dialog is open
        EditorActivity editor = controller.get();
        TestSupport.idle();
        // After the recreate, the old dialog is no longer showing, so a new one has to be opened
        // on the new activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // without its list it closes: add again
        androidx.appcompat.app.AlertDialog dialog = openWebControlDialog(editor);
        // The text editor is started for a result with the path of a script file in the file_path
        // extra; that file starts empty.
        dialog.findViewById(R.id.js_inject).performClick(); // no script yet: the editor opens on an empty one
        android.content.Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        File script = new File(edit.getStringExtra("file_path"));
        assertEquals("", read(script));
        // Writing the file and then delivering RESULT_OK does what an edit would: the dialog takes
        // the script from the file.
        java.nio.file.Files.write(script.toPath(), "document.title = 'x';".getBytes());
        shadowOf(editor).receiveResult(edit, android.app.Activity.RESULT_OK, new android.content.Intent());
        ((EditText) dialog.findViewById(R.id.domain_name_edttxt)).setText("example.org");
        // Saving appends the control, so the asserts read the last entry of control.json.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JSONArray controls = new JSONArray(read(ProjectPaths.getProjectFile("sample/pages/main/control.json")));
        assertEquals("example.org", controls.getJSONObject(controls.length() - 1).getString("host"));
        assertEquals("document.title = 'x';", controls.getJSONObject(controls.length() - 1).getString("script"));
    }

    /**
     * Moves to page 1, clicks the add button and returns the dialog it opens; it is used both
     * before and after the recreate.
     */
    private static androidx.appcompat.app.AlertDialog openWebControlDialog(EditorActivity editor) {
        ViewPager pager = screen(editor).requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1); // web view settings and controls
        TestSupport.idle();
        pager.findViewById(R.id.add_web_control).performClick();
        TestSupport.idle();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pagerPagesAndDrawerEntriesAreSavedToViewJson() throws Exception {
        EditorActivity editor = openSample();
        ViewPager pager = screen(editor).requireView().findViewById(R.id.view_pager);
        File viewJson = ProjectPaths.getProjectFile("sample/pages/main/view.json");
        // pager pages: a title is required
        View pagerPage = pager.getChildAt(0);
        // The first pager child holds the pager-pages list and its add button.
        pagerPage.findViewById(R.id.add).performClick();
        ListDialog page = (ListDialog) ShadowDialog.getLatestDialog();
        ((EditText) page.findViewById(R.id.url_edit_text)).setText("https://www.example.com/news");
        // With only a URL filled in, the dialog stays open because a title is required.
        page.getPositiveButton().performClick();
        assertTrue(page.isShowing());
        ((EditText) page.findViewById(R.id.name_edit_text)).setText("News");
        page.getPositiveButton().performClick();
        JSONObject pageJson = new JSONObject(read(viewJson)).getJSONObject("viewPager").getJSONArray("pages").getJSONObject(0);
        assertEquals("News", pageJson.getString("title"));
        assertEquals("https://www.example.com/news", pageJson.getString("url"));

        // drawer: a new group entry needs a title and an icon from the icon library
        pager.setCurrentItem(3);
        TestSupport.idle();
        // Page 3 holds the drawer settings; its fragment is also found by simple class name.
        androidx.fragment.app.Fragment drawerPage = screen(editor).getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("ProjectDrawerFragment")).findFirst().get();
        drawerPage.requireView().findViewById(R.id.add).performClick();
        ListDialog entry = (ListDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.input_edit_text)).setText("Inbox");
        // Without an icon the entry is not saved; a toast says so, and the dialog stays usable for
        // the next steps.
        entry.getPositiveButton().performClick();
        TestSupport.idle();
        assertEquals("未选择图标", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The icon area opens a second list dialog that offers icon sources.
        entry.findViewById(R.id.icon_parent).performClick();
        ListDialog source = (ListDialog) ShadowDialog.getLatestDialog();
        TestSupport.idle();
        RecyclerView sources = source.getRecyclerView();
        // measure(0, 0) means an unspecified size; the layout that follows gives the list 600 by
        // 600, so its rows exist to be clicked.
        sources.measure(0, 0);
        sources.layout(0, 0, 600, 600);
        sources.getChildAt(0).performClick(); // the icon library
        android.content.Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        File star = new File(editor.getFilesDir(), "star.svg");
        // A minimal SVG file is returned through IconPicker.createResultIntent as the picked icon.
        java.nio.file.Files.write(star.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes());
        shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK,
                com.android.aluaide.picker.IconPicker.createResultIntent(star));
        // The entry now has both a title and an icon, so saving adds it as the first entry of the
        // last group.
        entry.getPositiveButton().performClick();
        JSONArray groups = new JSONObject(read(viewJson)).getJSONObject("drawer").getJSONArray("list");
        JSONObject inbox = groups.getJSONArray(groups.length() - 1).getJSONObject(0);
        assertEquals("Inbox", inbox.getString("title"));
        assertEquals("star.svg", inbox.getString("icon"));
        // The icon is copied into the project's images folder and stored by file name only.
        assertTrue(ProjectPaths.getProjectFile("sample/images/star.svg").exists());
    }

    @Test
    public void theThemeEditorSavesASwitchAndCreatesATheme() throws Exception {
        EditorActivity editor = openSample();
        drawer(editor, R.id.nav_theme);
        View root = screen(editor).requireView();
        waitFor(() -> findText(root, "暗色主题") != null);
        // The switch list is found by climbing from the row's text, and its adapter is kept as a
        // reference for the wait below.
        View row = findText(root, "暗色主题");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView switches = (RecyclerView) row.getParent();
        RecyclerView.Adapter<?> before = switches.getAdapter();
        // Toggles nightMode in the loaded theme, Default_Light.
        TestSupport.clickRow(findText(root, "暗色主题"));
        shadowOf(editor).clickMenuItem(R.id.action_new);
        InputDialog name = (InputDialog) ShadowDialog.getLatestDialog();
        name.getEditText().setText("Night");
        // Creating Night saves Default_Light's change first, but the new theme gets nightMode
        // false, not the toggled value.
        name.getPositiveButton().performClick();
        File themes = ProjectPaths.getProjectFile("sample/theme");
        assertTrue(new JSONObject(read(new File(themes, "Default_Light.json"))).getBoolean("nightMode"));
        assertTrue(new File(themes, "Night.json").exists());
        assertEquals(false, new JSONObject(read(new File(themes, "Night.json"))).getBoolean("nightMode"));
        // A new adapter on the switch list shows that the editor has moved to the Night theme.
        waitFor(() -> switches.getAdapter() != before && findText(root, "暗色主题") != null); // Night is loaded
        TestSupport.clickRow(findText(root, "暗色主题")); // Night's own change, then the same name again
        shadowOf(editor).clickMenuItem(R.id.action_new);
        name = (InputDialog) ShadowDialog.getLatestDialog();
        name.getEditText().setText("Night");
        // Creating a theme whose name already exists saves Night's pending change instead of
        // resetting it, so Night.json ends with nightMode true.
        name.getPositiveButton().performClick();
        assertTrue(new JSONObject(read(new File(themes, "Night.json"))).getBoolean("nightMode"));
    }

    @Test
    public void aThemeColourIsPickedAndAnInvalidOneIgnored() throws Exception {
        EditorActivity editor = openSample();
        drawer(editor, R.id.nav_theme);
        View root = screen(editor).requireView();
        waitFor(() -> findText(root, "主色") != null);
        pickColour(root, "主色", "#FF112233"); // colorPrimary
        // The invalid text is refused, so colorAccent keeps the colour that was already in the
        // picker.
        pickColour(root, "强调色", "not a colour"); // colorAccent: the wheel's colour stays
        // Changes are written only when the theme screen is left, so another screen is opened
        // before the file is read.
        drawer(editor, R.id.nav_view); // saved when the screen is left
        JSONObject colors = new JSONObject(read(ProjectPaths.getProjectFile("sample/theme/Default_Light.json"))).getJSONObject("colors");
        assertEquals("#FF112233", colors.getString("colorPrimary"));
        // The value is compared after Color.parseColor, so the check holds for any hex spelling of
        // the same colour.
        assertEquals(0xFFFF4081, android.graphics.Color.parseColor(colors.getString("colorAccent")));
    }

    /**
     * Opens the colour row, switches the picker to hex input, types the value and confirms; the
     * first EditText in the dialog is taken as the hex field.
     */
    private static void pickColour(View root, String key, String typed) {
        TestSupport.clickRow(findText(root, key));
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick(); // "custom": the hex field
        EditText hex = TestSupport.all(picker.getWindow().getDecorView(), EditText.class).get(0);
        hex.setText(typed);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Opens the module screen and lays its list out so that its rows exist. */
    private static RecyclerView moduleList(EditorActivity editor) {
        // Opens the module screen, waits until its adapter has items and lays the list out at 600
        // by 2000, so getChildAt returns real rows.
        drawer(editor, R.id.nav_module);
        RecyclerView list = screen(editor).requireView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list;
    }

    @Test
    public void aModuleShowsItsReadmeAndIsDeletedEverywhere() throws Exception {
        EditorActivity editor = openSample();
        RecyclerView list = moduleList(editor);
        View row = list.getChildAt(0);
        ((CompoundButton) row.findViewById(R.id.check_view)).performClick(); // used by the project
        // The module is checked first so that the delete below must also remove it from app.json.
        // The help button starts GeneralActivity with the readme.
        row.findViewById(R.id.help).performClick();
        android.content.Intent readme = shadowOf(editor).getNextStartedActivity();
        com.android.aluaide.ui.GeneralActivity reader =
                org.robolectric.Robolectric.buildActivity(com.android.aluaide.ui.GeneralActivity.class, readme).setup().recreate().get();
        assertEquals(1, reader.getSupportFragmentManager().getFragments().size()); // a turned screen keeps one page
        waitFor(() -> TestSupport.all(reader.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(t -> t.getText().toString().contains("strutil.trim")));

        row.findViewById(R.id.menu).performClick();
        TestSupport.clickPopupItem("删除");
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes in the background; a read that fails while app.json is being rewritten
        // counts as not done yet, and polling goes on.
        waitFor(() -> {
            try {
                return new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json"))).getJSONArray("modules").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        // The module's folder under the IDE module directory is removed too.
        assertTrue(!new File(com.android.aluaide.core.config.AppProjectConfig.getIDEModuleDir(editor), "strutil").exists());
    }

    @Test
    public void aModuleCheckboxAddsItToAppJson() throws Exception {
        EditorActivity editor = openSample();
        RecyclerView list = moduleList(editor);
        waitFor(() -> findText(list, "strutil") != null || list.getChildCount() > 0);
        CompoundButton box = list.getChildAt(0).findViewById(R.id.check_view);
        // The first click adds "strutil" as modules[0], and the second removes it, leaving an
        // empty array; this depends on the first row being strutil and starting unchecked.
        box.performClick();
        JSONArray modules = new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json"))).getJSONArray("modules");
        assertEquals("strutil", modules.getString(0));
        box.performClick();
        assertEquals(0, new JSONObject(read(ProjectPaths.getProjectFile("sample/app.json"))).getJSONArray("modules").length());
    }
}
