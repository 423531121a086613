/*
 * Runs the app's network jobs against a StandInServer on loopback that is started for each test.
 * Before each test, the API client's server system property is pointed at that server; after each
 * test, the server is stopped and the property set back. The tests walk through sign-up with a
 * captcha followed by login, a refused login, the manual's categories and articles, the settings
 * about and groups pages, the update check and icon search.
 */
package com.android.aluaide.user;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.android.aluaide.AppUpdater;
import com.android.aluaide.MainActivity;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import com.android.aluaide.core.http.ApiClient;
import com.android.aluaide.ui.GeneralActivity;
import com.android.aluaide.ui.fragment.manual.ManualActivity;
import com.android.aluaide.user.login.LoginActivity;
import com.android.aluaide.user.signup.SignUpActivity;
import com.teldarel.designer.IconfontApi;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** The jobs that talk to a server, against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private StandInServer server;
    private String buildServer; // the build's closed loopback address, set back after each test

    private static StandInServer start(int latestVersionCode) throws Exception {
        // The version name is built from the code, so start(2) announces v2, which the update test
        // looks for in its dialog.
        return new StandInServer(0, new File("stubs/standin/data"), new File("src/main/assets/icons"),
                latestVersionCode, "v" + latestVersionCode);
    }

    @Before
    public void startServer() throws Exception {
        server = start(1);
        // Defaults to an empty string because System.setProperty throws on a null value, so the
        // restore in stopServer always has something to write.
        buildServer = System.getProperty(ApiClient.SERVER_PROPERTY, "");
        // From here on, ApiClient requests go to this test's server.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty(ApiClient.SERVER_PROPERTY, buildServer);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void signUpThenLogInShowsTheUserOnTheMinePage() {
        MainActivity main = TestSupport.startMain();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestSupport.idle();
        // Tapping the account header while logged out starts the login screen.
        main.findViewById(R.id.account_header_cly).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.signup).performClick();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ImageView captcha = signUp.findViewById(R.id.verification_image);
        // Waits for both the captcha image and the code the server issued, so the code read below
        // belongs to the image on screen.
        waitFor(() -> captcha.getDrawable() != null && server.getLatestCaptchaCode() != null);

        View root = signUp.getWindow().getDecorView();
        type(root, R.id.user_name, "tester1");
        type(root, R.id.user_password, "secret12");
        type(root, R.id.user_email, "tester1@example.com");
        String issued = server.getLatestCaptchaCode();
        android.graphics.drawable.Drawable firstImage = captcha.getDrawable();
        // Picks a code that always differs from the issued one: 1111 when the issued code is 0000,
        // otherwise 0000.
        type(root, R.id.verification, issued.equals("0000") ? "1111" : "0000"); // misread
        signUp.findViewById(R.id.signup).performClick();
        // A refused code must bring the error toast, a new server code and a different drawable
        // object, compared by reference.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) && !issued.equals(server.getLatestCaptchaCode())
                && captcha.getDrawable() != firstImage); // the new captcha is shown

        type(root, R.id.verification, server.getLatestCaptchaCode());
        signUp.findViewById(R.id.signup).performClick();
        waitFor(signUp::isFinishing);
        // Sign-up ends by starting login with the new user name filled in, which the next screen
        // checks.
        Intent filled = shadowOf(signUp).getNextStartedActivity();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, filled).setup().get();
        assertEquals("tester1", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
        again.findViewById(R.id.login).performClick();
        waitFor(again::isFinishing);
        // Login updates the header of the still-running main activity, shown by its account name.
        waitFor(() -> "tester1".contentEquals(((android.widget.TextView) main.findViewById(R.id.account_name)).getText()));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent("nobody1", "secret12")).setup().get();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("用户名或密码错误"));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void theManualShowsCategoriesAndOpensAnArticle() {
        org.robolectric.android.controller.ActivityController<ManualActivity> controller =
                Robolectric.buildActivity(ManualActivity.class).setup();
        // Waits for the article list before recreating, so the rotation happens after the data has
        // arrived and the test can check it is kept.
        waitFor(() -> findText(controller.get().getWindow().getDecorView(), "第一个页面") != null);
        controller.recreate(); // a rotation keeps the pages
        ManualActivity manual = controller.get();
        View root = manual.getWindow().getDecorView();
        waitFor(() -> findText(root, "入门") != null && findText(root, "参考") != null);
        waitFor(() -> findText(root, "第一个页面") != null);
        View row = findText(root, "第一个页面");
        TestSupport.clickRow(row);
        // Opening an article starts GeneralActivity, whose page shows the article's text including
        // its code sample.
        Intent article = shadowOf(manual).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), article.getComponent().getClassName());
        GeneralActivity detail = Robolectric.buildActivity(GeneralActivity.class, article).setup().get();
        waitFor(() -> TestSupport.all(detail.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(v -> v.getText().toString().contains("content.addView(text)")));
    }

    @Test
    public void settingsOpenTheAboutPageAndItsGroups() {
        GeneralActivity settings = Robolectric.buildActivity(GeneralActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GeneralActivity.class)
                        .putExtra(com.android.aluaide.ui.ExtraKeys.fragmentCodeKey, 1)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = TestSupport.all(settings.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class).get(0);
        // Scrolls to the last item so the about row at the bottom is bound before it is searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle();
        TestSupport.clickRow(findText(list, "关于"));
        GeneralActivity about = Robolectric.buildActivity(GeneralActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View aboutRoot = about.getWindow().getDecorView();
        waitFor(() -> findText(aboutRoot, "测试者") != null); // the contributors
        TestSupport.clickRow(findText(aboutRoot, "测试者")); // no address: nothing starts
        assertNull(shadowOf(about).getNextStartedActivity());
        TestSupport.clickRow(findText(aboutRoot, "Lua IDE"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        TestSupport.clickRow(findText(aboutRoot, "交流群"));
        GeneralActivity groups = Robolectric.buildActivity(GeneralActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        View groupsRoot = groups.getWindow().getDecorView();
        waitFor(() -> findText(groupsRoot, "线下小组") != null);
        // The groups page does not list its own entry.
        assertNull(findText(groupsRoot, "交流群"));
        TestSupport.clickRow(findText(groupsRoot, "线下小组"));
        assertNull(shadowOf(groups).getNextStartedActivity());
        TestSupport.clickRow(findText(groupsRoot, "Lua 官网"));
        assertEquals("https://www.lua.org/", shadowOf(groups).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenNewer() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AppUpdater.check(activity, "https://cloud.app.example/fa.json"); // the server's latest is this build's version
        // No dialog is the expected outcome, so there is nothing to poll for; a fixed sleep gives
        // the background check time to finish before the assert.
        Thread.sleep(500);
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A second server announcing version 2 makes the same check find a newer version.
        StandInServer newer = start(2);
        System.setProperty(ApiClient.SERVER_PROPERTY, newer.getAddress());
        try {
            AppUpdater.check(activity, "https://cloud.app.example/fa.json");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "v2"));
        } finally {
            // Only the extra server is stopped here; the property is set back by stopServer.
            newer.stop();
        }
    }

    @Test
    public void iconSearchReturnsTheMatchingIcons() {
        AtomicReference<IconfontApi.SearchResult> found = new AtomicReference<>();
        // The callback may arrive on another thread, so the result is kept in an AtomicReference
        // and polled.
        new IconfontApi().search("ar", 2, 2, new IconfontApi.Callback<IconfontApi.SearchResult>() {
            @Override
            public void onSuccess(IconfontApi.SearchResult result) {
                found.set(result);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> found.get() != null);
        // The total counts every match while only two icons come back; taking the five in the
        // listed order two at a time, the second pair starts with search, the first name checked.
        assertEquals(5, found.get().total); // arrow_back, heart, search, square, star
        assertEquals("search", found.get().icons.get(0).name);
        assertEquals(2, found.get().icons.size());
    }
}
