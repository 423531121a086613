/*
 * Exercises the rows on the main screen's third pager page. Each row is found by its title from
 * the mine_item_titles array and tapped, and the intent that tap recorded is used to build the
 * next screen by hand. The tests then follow each screen: the icon designer and icon library
 * saving PNG files, the library's picker mode, the API browser's filter and class page, the
 * dark-mode row, a settings switch and a project-manager tool.
 */
package com.android.aluaide.ui;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.android.aluaide.MainActivity;
import com.android.aluaide.ProjectManagerActivity;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import com.android.aluaide.devutil.apireader.ClassDetailsActivity;
import com.android.aluaide.devutil.design.IconDesignerActivity;
import com.android.aluaide.devutil.library.IconsLibraryActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The mine page's rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    /** Taps the row of the mine page with the given title and returns the screen it starts. */
    private static Intent tapRow(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Lets the page switch settle so the mine page's views exist before they are searched.
        TestSupport.idle();
        View header = main.findViewById(R.id.account_header_cly);
        // Finds the list through the header's parent rather than the activity, so the search stays
        // inside the mine page instead of taking the first recycler_view in the whole activity.
        RecyclerView rows = ((View) header.getParent()).findViewById(R.id.recycler_view);
        // RecyclerView only creates views for positions on screen, so the row is scrolled in and
        // the queue is run again before its text is searched.
        rows.scrollToPosition(index);
        TestSupport.idle();
        View row = findText(main.getWindow().getDecorView(), rows()[index]);
        TestSupport.clickRow(row);
        // Null if the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String[] rows() {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.mine_item_titles);
    }

    /**
     * Sets a calling activity before setup runs onCreate, so the screen sees itself as started for
     * a result from its first callback and its result code can be read later.
     */
    private static <T extends Activity> ActivityController<T> forResult(Class<T> type, Intent intent) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        return controller.setup();
    }

    @Test
    public void theDesignerSavesAnIconSetAndReturnsAPng() {
        MainActivity main = TestSupport.startMain();
        Intent open = tapRow(main, 0);
        assertEquals(IconDesignerActivity.class.getName(), open.getComponent().getClassName());
        IconDesignerActivity designer = forResult(IconDesignerActivity.class, open).get();
        assertIconSetSaved(designer);
        // The floating button returns the drawn icon to the caller as a PNG file, checked through
        // the result intent's path.
        designer.findViewById(R.id.floating_action_button).performClick();
        waitFor(designer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(designer).getResultCode());
        assertTrue(new File(shadowOf(designer).getResultIntent().getData().getPath()).length() > 0);
    }

    /** Saves from the menu and waits for the snackbar that reports it: one folder of PNG sizes. */
    private static void assertIconSetSaved(IconDesignerActivity designer) {
        shadowOf(designer).clickMenuItem(R.id.save);
        // The save is confirmed by a shown TextView whose text starts with the success label, the
        // snackbar's message.
        waitFor(() -> TestSupport.all(designer.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(v -> v.isShown() && v.getText().toString().startsWith("保存成功")));
        File[] sets = designer.getExternalFilesDir("myicon").listFiles();
        // Expects exactly one folder, so the myicon folder has to start empty; that folder holds
        // at least six files, one of them icon.png.
        assertEquals(1, sets.length);
        assertTrue(sets[0].list().length >= 6);
        assertNotNull(BitmapFactory.decodeFile(new File(sets[0], "icon.png").getPath()));
    }

    @Test
    public void anIconFromTheLibraryOpensInTheDesignerAndIsSaved() {
        MainActivity main = TestSupport.startMain();
        IconsLibraryActivity library = Robolectric.buildActivity(IconsLibraryActivity.class, tapRow(main, 1)).setup().get();
        View root = library.getWindow().getDecorView();
        // The icon list fills asynchronously, so the star row is polled for before it is tapped.
        waitFor(() -> findText(root, "star") != null);
        TestSupport.clickRow(findText(root, "star"));
        androidx.appcompat.app.AlertDialog actions =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(actions.getListView()).performItemClick(3); // open in the designer
        TestSupport.idle();
        // The designer is built from the intent the library recorded, so it receives the icon the
        // library passed.
        IconDesignerActivity designer = Robolectric.buildActivity(IconDesignerActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        android.widget.ImageView icon = designer.findViewById(R.id.icon);
        // Waits until the passed icon is drawn before saving, so the saved set comes from it.
        waitFor(() -> icon.isShown() && icon.getDrawable() != null);
        assertIconSetSaved(designer);
    }

    @Test
    public void theIconLibraryReturnsAPickedIconAndSavesAPng() throws Exception {
        MainActivity main = TestSupport.startMain();
        Intent open = tapRow(main, 1);
        IconsLibraryActivity library = Robolectric.buildActivity(IconsLibraryActivity.class, open).setup().get();
        View root = library.getWindow().getDecorView();
        waitFor(() -> findText(root, "star") != null);
        View star = findText(root, "star");
        TestSupport.clickRow(star);
        androidx.appcompat.app.AlertDialog actions =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(actions.getListView()).performItemClick(0); // save as PNG
        TestSupport.idle();
        // Saving as PNG starts a document picker for a result; the suggested title keeps the svg
        // name and adds .png.
        Intent save = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals("star.svg.png", save.getStringExtra(Intent.EXTRA_TITLE));
        File png = new File(library.getCacheDir(), "star.png");
        // Answers that picker with a file URI in the cache folder, so the PNG lands where the test
        // can decode it.
        shadowOf(library).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("保存成功"));
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));

        // In the mode createIntent gives with true, tapping an icon ends the screen with
        // RESULT_OK, as the asserts below show; forResult gives it a caller to return to.
        IconsLibraryActivity picker = forResult(IconsLibraryActivity.class,
                IconsLibraryActivity.createIntent(main, true)).get();
        View pickerRoot = picker.getWindow().getDecorView();
        waitFor(() -> findText(pickerRoot, "heart") != null);
        View heart = findText(pickerRoot, "heart");
        TestSupport.clickRow(heart);
        // Checked without waiting, so the tap finishes the picker at once.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void theApiBrowserFiltersAndOpensAClass() {
        MainActivity main = TestSupport.startMain();
        Intent open = tapRow(main, 3);
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class, open).setup().get();
        RecyclerView list = general.findViewById(R.id.recycler_view);
        // The class list loads in the background; more than 100 entries is taken to mean it is
        // filled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 100);
        int all = list.getAdapter().getItemCount();
        // Creates the options menu directly through onCreatePanelMenu, so the interface filter
        // item can be found and selected without any toolbar.
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(general);
        general.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        general.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.item_interface));
        TestSupport.idle();
        int interfaces = list.getAdapter().getItemCount();
        assertTrue(interfaces > 0 && interfaces < all);
        // A manual measure and a 600 by 2000 layout make the RecyclerView create child views, so
        // getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        list.getChildAt(0).performClick();
        Intent details = shadowOf(general).getNextStartedActivity();
        assertEquals(ClassDetailsActivity.class.getName(), details.getComponent().getClassName());
        ClassDetailsActivity classPage = Robolectric.buildActivity(ClassDetailsActivity.class, details).setup().get();
        TestSupport.idle();
        // Reads the first extra as the class name; its part after the last dot, such as Runnable
        // from java.lang.Runnable, must appear on the class page.
        String name = details.getStringExtra(details.getExtras().keySet().iterator().next());
        assertNotNull(findText(classPage.getWindow().getDecorView(), name.substring(name.lastIndexOf('.') + 1)));
    }

    @Test
    public void darkModeIsStoredAndTheScreenRecreated() {
        MainActivity main = TestSupport.startMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestSupport.idle();
        View row = findText(main.getWindow().getDecorView(), rows()[4]);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        try {
            row.performClick(); // the recreation it asks for is left queued: activities of earlier tests live on
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("nightmode", 0));
            assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES,
                    androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        } finally {
            // The default night mode is static, process-wide state, so it is reset for the tests
            // that follow.
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void aSettingChangesTheStoredValue() {
        GeneralActivity settings = Robolectric.buildActivity(GeneralActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GeneralActivity.class)
                        .putExtra(ExtraKeys.fragmentCodeKey, 1)).setup().get();
        View row = findText(settings.getWindow().getDecorView(), "打包后自动安装");
        TestSupport.clickRow(row);
        // Clicking the switch row turns auto_install from its default false to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("auto_install", false));
    }

    @Test
    public void theProjectManagerOpensATool() {
        MainActivity main = TestSupport.startMain();
        Intent open = tapRow(main, 6);
        ProjectManagerActivity manager = Robolectric.buildActivity(ProjectManagerActivity.class, open).setup().get();
        View tool = findText(manager.getWindow().getDecorView(), "文档手册");
        while (!tool.hasOnClickListeners()) tool = (View) tool.getParent();
        tool.performClick();
        Intent started = shadowOf(manager).getNextStartedActivity();
        // The tool opens an activity in another package, checked by class name only.
        assertEquals("com.android.fatool.DocumentBrowserActivity", started.getComponent().getClassName());
    }
}
