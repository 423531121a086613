/*
 * Drives a full APK build in Robolectric by writing a project's app.json, opening the editor on
 * that project and selecting its build item directly. The first test waits for the finished-build
 * dialog and checks the single output file: its name, its signature, the values copied into its
 * binary manifest and the packed Lua files. It then checks that the dialog's positive button
 * starts a package install. The second test builds before the core apk exists and expects an error
 * toast instead.
 */
package com.android.aluaide.project;

import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import com.android.aluaide.MainActivity;
import com.android.aluaide.TestSupport;
import com.android.aluaide.R;
import com.android.aluaide.common.config.AppFusionConfig;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.apksig.ApkVerifier;
import com.google.android.material.navigation.NavigationView;
import com.rendatix.decode.AxmlDecoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Building, signing and installing an APK from a project through the editor's "build" item. */
@RunWith(RobolectricTestRunner.class)
public class ApkBuildTest {

    /**
     * Runs the editor through create, start and resume with an intent carrying the project's
     * absolute path, so the project is loaded before a test touches the editor.
     */
    private static EditorActivity openEditor(File project) {
        return Robolectric.buildActivity(EditorActivity.class,
                EditorActivity.Companion.createIntent(
                        org.robolectric.RuntimeEnvironment.getApplication(), project.getAbsolutePath())).setup().get();
    }

    private static void build(EditorActivity editor) {
        NavigationView drawer = editor.findViewById(R.id.navigation_view);
        // Hands the build item straight to the activity's listener, so the drawer never has to be
        // opened or clicked.
        editor.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_bin));
    }

    @Test
    public void buildWritesASignedApkWithTheProjectAndInstallsIt() throws Exception {
        MainActivity main = TestSupport.startMain(); // unpacks the core apk
        File project = ProjectPaths.getProjectFile("sample");
        // The bare INTERNET entry and the fully named custom permission are both looked for in the
        // decoded manifest below, the first under the android.permission prefix.
        Files.write(new File(project, "app.json").toPath(), ("{\"name\":\"Sample App\",\"packageName\":\"com.example.built\","
                + "\"versionName\":\"2.5\",\"versionCode\":25,\"theme\":\"Default_Light.json\","
                + "\"userPermission\":[\"INTERNET\",\"com.example.permission.OWN\"]}").getBytes(StandardCharsets.UTF_8));
        EditorActivity editor = openEditor(project);
        build(editor);
        File releaseDir = editor.getExternalFilesDir("release");
        // The build runs in the background. The test polls until the latest dialog is an
        // AlertDialog whose positive button carries the expected label, which marks a finished
        // build, and only then reads the release folder.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "安装".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        File[] built = releaseDir.listFiles();
        assertEquals(1, built.length);
        File apk = built[0];
        // The name joins the app name and versionName from app.json with digit groups of 4, 6 and
        // 3, for example Sample App_2.5_1234_123456_123_release.apk.
        assertTrue(apk.getName(), apk.getName().matches("Sample App_2\\.5_\\d{4}_\\d{6}_\\d{3}_release\\.apk"));

        // Verification covers platform versions 24 and up, and the asserts require the signature
        // to hold there and to include the v2 scheme; the errors are printed on failure.
        ApkVerifier.Result verified = new ApkVerifier.Builder(apk).setMinCheckedPlatformVersion(24).build().verify();
        assertTrue(String.valueOf(verified.getErrors()), verified.isVerified());
        assertTrue(verified.isVerifiedUsingV2Scheme());

        // Decodes the binary AndroidManifest.xml of the built apk to text, so plain substring
        // checks can confirm each value taken from app.json.
        String manifest = AxmlDecoder.decodeManifestFromApk(apk).result;
        assertTrue(manifest, manifest.contains("package=\"com.example.built\""));
        assertTrue(manifest.contains("android:versionCode=\"25\""));
        assertTrue(manifest.contains("android:versionName=\"2.5\""));
        assertTrue(manifest.contains("android:label=\"Sample App\""));
        assertTrue(manifest.contains("android.permission.INTERNET"));
        assertTrue(manifest.contains("com.example.permission.OWN"));
        assertTrue(manifest.contains("com.example.built.FileProvider"));
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry page = zip.getEntry("assets/pages/main/main.lua");
            assertNotNull(page);
            assertEquals(ZipEntry.DEFLATED, page.getMethod());
            // compiled to Lua bytecode (encryption_lua is on by default)
            assertEquals(0x1b, zip.getInputStream(page).read());
            assertNotNull(zip.getEntry("assets/app.json"));
            assertNotNull(zip.getEntry("lua/import.lua"));
        }

        shadowOf(editor.getPackageManager()).setCanRequestPackageInstalls(true); // the user allows installs
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda below store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
    }

    @Test
    public void aMissingCoreApkGivesError10001() {
        // No startMain call here, so the core apk is never unpacked; the assert below makes that
        // precondition explicit before building.
        File project = ProjectPaths.getProjectFile("demo");
        new File(project, "pages/main").mkdirs();
        com.android.aluaide.core.util.FileUtil.write(new File(project, "app.json"),
                "{\"name\":\"demo\",\"packageName\":\"com.example.demo\",\"versionName\":\"1\",\"versionCode\":1,\"userPermission\":[]}");
        EditorActivity editor = openEditor(project);
        assertTrue(!AppFusionConfig.getCoreApkFile(editor).exists());
        build(editor);
        waitFor(() -> ShadowToast.showedToast("Error:10001"));
    }
}
