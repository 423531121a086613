/*
 * Checks the Lua runtime under Robolectric in three ways. LuaSupport evaluates code directly.
 * FusionActivity renders a project page from its JSON and Lua files, and shows a Lua error in
 * place of the page. LuaDebugActivity saves an edited snippet and then runs it. Before each test,
 * writeProject lays out a small project; a test that needs another page rewrites one file with
 * write before building the activity, since the activity reads the files during setup.
 */
package com.android.aluaide.core;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import app.web.WebPageFragment;
import com.android.aluaide.ui.fragment.manual.LuaDebugActivity;
import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import com.luajava.LuaTable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Lua runtime: LuaSupport, running a project page, running a single file. */
@RunWith(RobolectricTestRunner.class)
public class LuaRuntimeTest {
    /**
     * Root of the demo project, written again before every test by writeProject.
     */
    private File project;

    @Before
    public void writeProject() throws Exception {
        project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "demo");
        // app.json names Default_Light.json as its theme, so that file has to exist under theme/
        // with the same name.
        write("app.json", "{\"name\":\"Demo\",\"packageName\":\"com.example.demo\",\"versionName\":\"1.0\","
                + "\"versionCode\":1,\"theme\":\"Default_Light.json\",\"userPermission\":[]}");
        // The relative path resolves against the test's working directory, so the real theme is
        // read from the module's assets.
        write("theme/Default_Light.json", new String(Files.readAllBytes(
                new File("src/main/assets/project/Default_Light.json").toPath()), StandardCharsets.UTF_8));
        write("pages/main/control.json", "[]");
        // Toolbar with subtitle "sub" and one menu, a drawer with one group of two entries, a web
        // view, no pager pages and no fab; aPageShowsItsToolbarDrawerWebPageAndLuaView checks
        // these values.
        write("pages/main/view.json", "{\"toolbar\":{\"enabled\":true,\"title\":\"Home\",\"subTitle\":\"sub\","
                + "\"menus\":[{\"title\":\"Reload\",\"type\":1}]},"
                + "\"drawer\":{\"enabled\":true,\"headerMainText\":\"Head\",\"headerSecondaryText\":\"\","
                + "\"list\":[[{\"title\":\"Inbox\"},{\"title\":\"Sent\"}]]},"
                + "\"webView\":{\"url\":\"https://www.example.com/\",\"javaScriptEnabled\":true,\"userAgent\":\"\"},"
                + "\"viewPager\":{\"pages\":[]},\"fab\":{\"enabled\":false}}");
        // The script adds a label to content and sets the activity title. It defines the
        // onMenuItemClick and onDrawerItemClick callbacks, which rewrite that label so the test
        // can see which callback ran and with what argument.
        write("pages/main/main.lua", "require \"import\"\nimport \"android.widget.*\"\n"
                + "local label = TextView(activity)\nlabel.setText(\"built by lua\")\ncontent.addView(label)\n"
                + "activity.setTitle(\"Lua title\")\n"
                + "function onMenuItemClick(title) label.setText(\"menu \" .. title) end\n"
                + "function onDrawerItemClick(group, position) label.setText(\"drawer \" .. position) end\n");
    }

    /**
     * Creates missing parent directories and replaces any existing file, which the tests that
     * rewrite view.json or main.lua rely on.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(project, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void luaSupportRunsCodeAndRecordsErrors() {
        // none.lua is never written; the activity only serves as the context that LuaSupport
        // needs.
        FusionActivity activity = Robolectric.buildActivity(FusionActivity.class,
                FusionActivity.getLuaIntent(RuntimeEnvironment.getApplication(), new File(project, "none.lua"))).setup().get();
        LuaSupport lua = new LuaSupport(activity);
        lua.init();
        // The script reads its argument with File(...), so the path passed here becomes "b.lua"
        // once getName strips the directories.
        Object table = lua.runScript("require \"import\"\nimport \"java.io.File\"\n"
                + "local t = {n = File(...).getName(), pkg = activity.getPackageName()}\nreturn t", "/a/b.lua");
        assertEquals("b.lua", ((LuaTable<?, ?>) table).get("n"));
        assertEquals("com.android.aluaide", ((LuaTable<?, ?>) table).get("pkg"));
        // Defines a global function, then calls it by name: twice(3) gives 6. The result goes
        // through Number because the Lua side may return any numeric type.
        lua.doString("function twice(x) return x * 2 end");
        assertEquals(6, ((Number) lua.runFunction("twice", 3)).intValue());

        // Cleared first so that index 0 below is this call's error.
        LuaErrorLog.getInstance().clear();
        // A failing chunk yields null instead of throwing, and its message is logged.
        assertNull(lua.doString("error('bad thing')"));
        assertTrue(LuaErrorLog.getInstance().getErrors().get(0).message.toString().contains("bad thing"));
    }

    @Test
    public void aPageShowsItsToolbarDrawerWebPageAndLuaView() {
        // The plain Activity exists only to supply a context for building the launch intent.
        FusionActivity activity = Robolectric.buildActivity(FusionActivity.class,
                FusionActivity.getIntent(Robolectric.buildActivity(android.app.Activity.class).create().get(), project.getAbsolutePath(), "main")).setup().get();
        TestSupport.idle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "built by lua"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title set by main.lua replaces the "Home" title from view.json, while the subtitle
        // still comes from the JSON.
        assertEquals("Lua title", String.valueOf(toolbar.getTitle()));
        assertEquals("sub", String.valueOf(toolbar.getSubtitle()));

        // The options menu is built by hand and passed to the activity, so item 0 is the single
        // "Reload" entry from view.json.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0)); // the "Reload" menu runs onMenuItemClick
        assertNotNull(findText(root, "menu Reload"));
        RecyclerView drawer = activity.findViewById(R.id.drawer_recycler);
        // Until it has a size the drawer list binds no rows. Measuring it exactly at 600 by 2000
        // and laying it out, in two passes, makes the rows exist.
        for (int pass = 0; pass < 2; pass++) {
            drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            drawer.layout(0, 0, 600, 2000);
        }
        // the drawer is closed: its rows are looked up without asking whether they are on screen
        View sent = null;
        // "Sent" is the second entry of the group, so a click on its row reaches onDrawerItemClick
        // with position 1.
        for (android.widget.TextView text : TestSupport.all(drawer, android.widget.TextView.class)) {
            if ("Sent".contentEquals(text.getText())) sent = text;
        }
        assertEquals("Head", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
        // clickRow climbs from the text up to the direct child of the RecyclerView and clicks that
        // row; the script then writes "drawer 1".
        TestSupport.clickRow(sent);
        assertNotNull(findText(root, "drawer 1"));

        // The OR collects over every fragment, so the assert passes if any of them is a
        // WebPageFragment.
        boolean web = false;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            web |= f instanceof WebPageFragment;
        }
        assertTrue(web);
    }

    @Test
    public void pagerPagesGetTabs() throws Exception {
        // Rewritten before the activity is built: two pager pages, the drawer off and the fab
        // enabled.
        write("pages/main/view.json", "{\"toolbar\":{\"enabled\":true,\"title\":\"Tabs\",\"subTitle\":\"\",\"menus\":[]},"
                + "\"drawer\":{\"enabled\":false,\"list\":[]},\"webView\":{\"url\":\"\",\"userAgent\":\"\"},"
                + "\"viewPager\":{\"transformer\":1,\"pages\":[{\"title\":\"One\",\"url\":\"https://www.example.com/1\"},"
                + "{\"title\":\"Two\",\"url\":\"https://www.example.com/2\"}]},\"fab\":{\"enabled\":true}}");
        FusionActivity activity = Robolectric.buildActivity(FusionActivity.class,
                FusionActivity.getIntent(Robolectric.buildActivity(android.app.Activity.class).create().get(),
                        project.getAbsolutePath(), "main")).setup().get();
        TestSupport.idle();
        View root = activity.getWindow().getDecorView();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        View two = findText(root, "Two");
        // Clicking the tab labelled "Two" must select page index 1.
        two.performClick(); // the tab selects its page
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_action_button).getVisibility());
    }

    @Test
    public void aLuaErrorIsShownInPlaceOfThePage() throws Exception {
        // Indexing nil on the second line raises an error whose text names main.lua:2.
        write("pages/main/main.lua", "local x = nil\nx.call()\n");
        LuaErrorLog.getInstance().clear();
        FusionActivity activity = Robolectric.buildActivity(FusionActivity.class,
                FusionActivity.getIntent(Robolectric.buildActivity(android.app.Activity.class).create().get(), project.getAbsolutePath(), "main")).setup().get();
        // The error does not close the activity; the next lines expect the message shown inside
        // it.
        assertFalse(activity.isFinishing());
        String error = LuaErrorLog.getInstance().getErrors().get(0).message.toString();
        assertTrue(error, error.contains("main.lua:2"));
        assertNotNull(findText(activity.getWindow().getDecorView(), error));
    }

    @Test
    public void luaDebugActivitySavesAndRunsTheSnippet() throws Exception {
        // The snippet file starts as "x = 1", which tells the wait below when the editor has
        // loaded it.
        File snippet = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snippet.lua");
        Files.write(snippet.toPath(), "x = 1".getBytes(StandardCharsets.UTF_8));
        ActivityController<LuaDebugActivity> controller = Robolectric.buildActivity(LuaDebugActivity.class,
                LuaDebugActivity.newEditIntent(RuntimeEnvironment.getApplication(), snippet)).setup();
        LuaDebugActivity debug = controller.get();
        TestSupport.idle();
        View root = debug.getWindow().getDecorView();
        // The editor fills in its text later, so this polls until the first LuaEditor shows the
        // file's content.
        waitFor(() -> !TestSupport.all(root, LuaEditor.class).isEmpty()
                && "x = 1".equals(TestSupport.all(root, LuaEditor.class).get(0).getText().toString()));
        LuaEditor editor = TestSupport.all(root, LuaEditor.class).get(0);
        editor.setText("require \"import\"\nimport \"android.widget.*\"\n"
                + "local t = TextView(activity)\nt.setText(\"snippet ran\")\ncontent.addView(t)\n");
        // The done action writes the editor text to the file and starts FusionActivity; both
        // effects are checked below.
        shadowOf(debug).clickMenuItem(R.id.action_done);
        Intent run = shadowOf(debug).getNextStartedActivity();
        assertTrue(TestSupport.read(snippet).contains("snippet ran"));
        // Launching the recorded intent shows that the saved snippet is the code that runs.
        FusionActivity page = Robolectric.buildActivity(FusionActivity.class, run).setup().get();
        assertNotNull(findText(page.getWindow().getDecorView(), "snippet ran"));
        // Destroying the debug screen must delete the snippet file.
        controller.destroy();
        assertFalse(snippet.exists());
    }
}
