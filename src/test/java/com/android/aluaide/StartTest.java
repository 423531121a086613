/*
 * Drives MainActivity and CrashActivity under Robolectric to check what a user meets on first
 * start: the three-page main screen, the files unpacked from bundled content, the agreement dialog
 * and its refusal path, and the crash screen. Each test builds its own activity. Work done by the
 * set-up thread is awaited with TestSupport.waitFor, which pumps the main looper between polls,
 * because setup() returns before that work ends.
 */
package com.android.aluaide;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.android.aluaide.common.config.AppFusionConfig;
import com.android.aluaide.core.config.AppProjectConfig;
import com.android.aluaide.editor.ui.activity.uiselector.TemplateLibrary;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.dialog.ListDialog;
import com.androlua.LuaApplication;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The program's start: pages, bundled content, the agreement, the crash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsThePagesAndUnpacksTheBundledContent() {
        // setup() takes the activity through create, start and resume. Unpacking goes on in the
        // background after it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File projects = ProjectPaths.getProjectsDir();
        // Polls for up to ten seconds. It needs both the module file and the progress bar no
        // longer visible, because the asserts below read other unpacked files that are only safe
        // to check once the progress bar is gone.
        waitFor(() -> new File(AppProjectConfig.getIDEModuleDir(activity), "strutil/strutil.lua").exists()
                && activity.findViewById(R.id.progress_horizontal).getVisibility() != View.VISIBLE);
        assertTrue(new File(projects, "sample/pages/main/main.lua").exists());
        assertTrue(new File(TemplateLibrary.getInstance().getDirectory(), "basic/view.json").exists());
        // Checks the length rather than exists(), so an empty core APK also fails.
        assertTrue(AppFusionConfig.getCoreApkFile(activity).length() > 0);
        assertTrue(new File(LuaApplication.getInstance().getMdDir(), "import.lua").exists());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Three pages; selecting the navigation_mine item must move the pager to index 2, the last
        // one.
        assertEquals(3, pager.getAdapter().getCount());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_mine);
        // The page change is posted to the main looper, so it is drained before getCurrentItem is
        // read.
        TestSupport.idle();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(findText(pager, "未登录"));
        assertEquals(View.GONE, activity.findViewById(R.id.floating_action_button).getVisibility());
    }

    @Test
    public void agreeingAsksForStorageAccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the agreement is the newest dialog, so getLatestDialog returns it.
        ListDialog agreement = (ListDialog) ShadowDialog.getLatestDialog();
        // The negative button does not refuse at once: it opens a second confirmation dialog.
        agreement.getNegativeButton().performClick();
        ListDialog refuse = (ListDialog) ShadowDialog.getLatestDialog();
        // The identity check proves a new dialog was shown, not the agreement again.
        assertTrue(refuse != agreement && refuse.isShowing());
        refuse.getPositiveButton().performClick(); // "I see": back to the agreement
        assertTrue(agreement.isShowing());
        // Accepting stores agreement_confirm_key and starts the storage-permission request checked
        // below.
        agreement.getPositiveButton().performClick();
        assertTrue(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("agreement_confirm_key", false));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.getAction());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        // Two negative clicks: the first opens the confirmation dialog, the second confirms the
        // refusal and must finish the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWithItsLog() {
        // Calls the process-wide default handler directly instead of throwing, so the test thread
        // survives. The asserts expect that handler to start CrashActivity.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // No activity is running here, so the start is recorded on the application's shadow.
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(crash.getStringExtra("short_error").contains("boom"));
        // Built from the very intent that was started, so the screen reads the same extras the
        // handler put in.
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        View root = screen.getWindow().getDecorView();
        // The log text can appear after setup, so this polls until some TextView shows the
        // exception class together with its message.
        waitFor(() -> TestSupport.all(root, TextView.class).stream()
                .anyMatch(v -> v.getText().toString().contains("IllegalStateException: boom")));
    }
}
