/*
 * Runs a project page, or a single Lua file. A page is set up as the editor configured it in
 * pages/<page>/view.json: toolbar (title, subtitle, menus), drawer (header, grouped entries), web
 * pages (one address, or pager pages with tabs), floating button, all in the project theme's
 * colours; then the page's main.lua runs with "activity" set to this screen and "content" to its
 * content area. Clicks are handed to
 * the Lua functions onMenuItemClick(title), onDrawerItemClick(group, position) and onFabClick()
 * when the script defines them. A Lua error is shown in place of the content and recorded in
 * LuaErrorLog.
 */
package com.android.aluaide.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.core.config.ThemeConfig;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.config.WebControlBean;
import com.android.aluaide.core.loader.StorageLoader;
import com.android.aluaide.core.ui.ViewShader;
import com.android.aluaide.core.ui.adapter.DrawerListAdapter;
import com.android.aluaide.core.ui.fragment.IFusionPage;
import com.android.aluaide.core.ui.indicator.IndicatorController;
import com.android.aluaide.core.ui.transformer.PageTransformerFactory;
import com.android.aluaide.core.ui.view.ExtendViewPager;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.project.ProjectInfo;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.luajava.JavaBridge;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawer.DividerDecoration;
import app.drawer.FragmentPageAdapter;
import app.web.WebPageFragment;

/**
 * onCreate starts Lua and binds the content area first, then takes one of two paths. Given a Lua
 * file, it titles the screen with the file name, locks the drawer and runs the file under the
 * default ViewConfig. Otherwise it reads the page's view.json and the project theme, colours the
 * bars, builds the views, widens package.path and runs main.lua last. Callbacks are looked up by
 * name in the shared globals only when an event arrives. Errors from runs and callbacks all go
 * through showError.
 */
public class FusionActivity extends AppCompatActivity implements FusionApp {
    /**
     * Each launch form sets its own extras: getIntent sets project_dir and page, getLuaIntent sets
     * only lua_file, which onCreate checks first.
     */
    private static final String EXTRA_PROJECT_DIR = "project_dir";
    private static final String EXTRA_PAGE = "page";
    private static final String EXTRA_LUA_FILE = "lua_file";

    /**
     * Built with the activity at construction, but its globals exist only after init() in
     * onCreate, so nothing may call getGlobals() before that.
     */
    private final LuaSupport luaSupport = new LuaSupport(this);
    /**
     * Stays at its defaults when view.json parses to null and in single-file mode. There the
     * defaults keep the drawer and floating button off and the menu empty.
     */
    private ViewConfig viewConfig = new ViewConfig();
    /**
     * Set only on the page path and left null in single-file mode. Its readers are setupToolbar,
     * setupFab and the icon branch of onCreateOptionsMenu.
     */
    private ProjectInfo project;

    public static Intent getIntent(Activity activity, String projectDir, String page) {
        return new Intent(activity, FusionActivity.class).putExtra(EXTRA_PROJECT_DIR, projectDir).putExtra(EXTRA_PAGE, page);
    }

    public static Intent getLuaIntent(Context context, File file) {
        return new Intent(context, FusionActivity.class).putExtra(EXTRA_LUA_FILE, file.getAbsolutePath());
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fusion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // init has to come before the next line, which reads the globals it creates.
        luaSupport.init();
        // Scripts reach the fragment container as the global content, the same view that showError
        // empties.
        luaSupport.getGlobals().set("content", JavaBridge.toLua(findViewById(R.id.fragment_container_view)));
        String luaFile = getIntent().getStringExtra(EXTRA_LUA_FILE);
        // Single-file mode skips view.json, the theme and the page setup, and adds no page or
        // project folder to package.path.
        if (luaFile != null) {
            setTitle(new File(luaFile).getName());
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            run(new File(luaFile));
            return;
        }
        File projectDir = new File(getIntent().getStringExtra(EXTRA_PROJECT_DIR));
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        project = new ProjectInfo(projectDir);
        File pageDir = new File(projectDir, "pages/" + page);
        // If Gson yields null, for instance from empty text, the default-built viewConfig is kept.
        ViewConfig config = new Gson().fromJson(FileUtil.read(new File(pageDir, "view.json")), ViewConfig.class);
        if (config != null) viewConfig = config;
        StorageLoader loader = new StorageLoader(this, projectDir.getAbsolutePath(), page);
        ThemeConfig theme = new Gson().fromJson(loader.getThemeString(), ThemeConfig.class);
        // The primary colour string goes through Color.parseColor, which throws on text it cannot
        // parse, so a bad value stops onCreate here.
        int primary = Color.parseColor(theme.getColors().getColorPrimary());
        toolbar.setBackgroundColor(primary);
        findViewById(R.id.indicator).setBackgroundColor(primary);
        findViewById(R.id.drawer_header).setBackgroundColor(primary);
        getWindow().setStatusBarColor(primary);
        // These run after viewConfig and project are set: all four read viewConfig, and the
        // toolbar and button also read project.
        setupToolbar(toolbar);
        setupDrawer(loader, theme);
        setupWebPages(pageDir);
        setupFab();
        LuaValue pkg = luaSupport.getGlobals().get("package");
        // New entries go in front. For require "util", the page folder's util.lua is tried first,
        // then the project folder's, then the entries already there, including the runtime folder
        // that LuaSupport added.
        pkg.set("path", pageDir + "/?.lua;" + projectDir + "/?.lua;" + pkg.get("path").tojstring());
        run(new File(pageDir, "main.lua"));
    }

    private void setupToolbar(Toolbar toolbar) {
        ViewConfig.ToolbarBean bar = viewConfig.getToolbar();
        toolbar.setVisibility(bar.isEnabled() ? View.VISIBLE : View.GONE);
        // An empty title falls back to the name in the project's app.json.
        setTitle(bar.getTitle().isEmpty() ? project.getAppConfig().getName() : bar.getTitle());
        toolbar.setSubtitle(bar.getSubTitle());
    }

    private void setupDrawer(StorageLoader loader, ThemeConfig theme) {
        ViewConfig.DrawerBean drawer = viewConfig.getDrawer();
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        if (!drawer.isEnabled()) {
            // Locking it closed stops swipes from opening it, and with no home button the toolbar
            // offers no way to open it either.
            layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        // This home-as-up button is the item that onOptionsItemSelected turns into opening the
        // drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.title)).setText(drawer.getHeaderMainText());
        ((TextView) findViewById(R.id.info)).setText(drawer.getHeaderSecondaryText());
        DrawerListAdapter adapter = new DrawerListAdapter(this, drawer.getList(), loader, theme.getDrawerStyle(),
                new ViewShader(Color.parseColor(theme.getColors().getColorPrimary()), Color.parseColor(theme.getColors().getColorAccent())));
        // The groups argument is dropped; Lua receives only the group and the position.
        adapter.setOnDrawerItemClickListener((groups, group, position) ->
                callLua("onDrawerItemClick", JavaBridge.toLua(group), JavaBridge.toLua(position)));
        RecyclerView list = findViewById(R.id.drawer_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerDecoration(this, 1, new ColorDrawable(0x1F000000), 1));
        list.setAdapter(adapter);
    }

    private void setupWebPages(File pageDir) {
        // Parsed once for all fragments; if parsing yields null, each fragment gets an empty list
        // instead.
        WebControlBean[] controls = new Gson().fromJson(FileUtil.read(new File(pageDir, "control.json")), WebControlBean[].class);
        List<String> urls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Pager pages win: the single webView url is used only when the pager list is empty, and
        // titles come only from pager pages.
        for (ViewConfig.ViewPagerBean.PagesBean page : viewConfig.getViewPager().getPages()) {
            urls.add(page.getUrl());
            titles.add(page.getTitle());
        }
        if (urls.isEmpty() && !viewConfig.getWebView().getUrl().isEmpty()) urls.add(viewConfig.getWebView().getUrl());
        // With no address at all, the pager is left as the layout set it and no fragments are
        // made.
        if (urls.isEmpty()) return;
        ExtendViewPager pager = findViewById(R.id.view_pager);
        pager.setVisibility(View.VISIBLE);
        FragmentPageAdapter adapter = new FragmentPageAdapter(this, urls, null, pager, viewConfig.getWebView());
        for (WebPageFragment fragment : adapter.fragments) {
            fragment.getControlState().setControls(controls == null ? new ArrayList<>() : Arrays.asList(controls));
        }
        pager.setAdapter(adapter);
        pager.setPageTransformer(false, PageTransformerFactory.getTransformer(viewConfig.getViewPager().getTransformer()));
        // Tabs appear only for two or more pager pages. One page, or a lone webView url with no
        // titles, shows no tabs.
        if (titles.size() > 1) {
            net.lucode.hackware.magicindicator.MagicIndicator indicator = findViewById(R.id.indicator);
            IndicatorController controller = new IndicatorController(this, pager, titles.toArray(new String[0]), 3);
            controller.setSelectedColor(Color.WHITE);
            controller.setNormalColor(0xB3FFFFFF);
            controller.attach(indicator);
            IndicatorController.bind(pager, indicator);
        }
    }

    private void setupFab() {
        ViewConfig.FabBean fab = viewConfig.getFab();
        FloatingActionButton button = findViewById(R.id.floating_action_button);
        if (!fab.isEnabled()) return;
        button.setVisibility(View.VISIBLE);
        if (fab.getSrc() != null) Glide.with(this).load(project.getImageFile(fab.getSrc())).into(button);
        button.setOnClickListener(v -> callLua("onFabClick"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added in view.json order. A type 0 item with an icon becomes an action button
        // when there is room; every other item stays in the overflow menu.
        for (ViewConfig.ToolbarBean.MenusBean item : viewConfig.getToolbar().getMenus()) {
            // Items get no id, so a click is told apart only by its title, and two items with the
            // same title reach Lua alike.
            MenuItem menuItem = menu.add(item.getTitle());
            if (item.getType() == 0 && item.getIcon() != null) {
                menuItem.setIcon(android.graphics.drawable.Drawable.createFromPath(project.getImageFile(item.getIcon()).getAbsolutePath()));
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the drawer's home button is handled here. Every other item goes to Lua and counts
        // as handled even when no function exists.
        if (item.getItemId() == android.R.id.home) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).open();
            return true;
        }
        callLua("onMenuItemClick", LuaValue.valueOf(String.valueOf(item.getTitle())));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first visible hosted page that consumes the key ends the search. If none does,
        // normal handling applies, such as closing the screen on back.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IFusionPage && fragment.isVisible()
                    && ((IFusionPage) fragment).onFragmentKeyDown(keyCode, event)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void callLua(String name, LuaValue... args) {
        // Looked up at call time, so a function the script defined or replaced later is the one
        // called. A missing name or a non-function value does nothing.
        LuaValue function = luaSupport.getGlobals().get(name);
        if (!function.isfunction()) return;
        try {
            function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            showError(e);
        }
    }

    private void run(File file) {
        if (!file.isFile()) return;
        try {
            luaSupport.getGlobals().loadfile(file.getAbsolutePath()).call();
        } catch (LuaError e) {
            showError(e);
        }
    }

    private void showError(LuaError error) {
        LuaErrorLog.getInstance().add(1, error.getMessage());
        TextView text = new TextView(this);
        text.setText(error.getMessage());
        text.setTextColor(0xFFD32F2F);
        text.setPadding(32, 32, 32, 32);
        text.setTextIsSelectable(true);
        ViewGroup content = findViewById(R.id.fragment_container_view);
        // Without the container the whole screen becomes the message. Otherwise only the content
        // area is replaced, and the toolbar and drawer stay.
        if (content == null) {
            setContentView(text);
        } else {
            content.removeAllViews();
            content.addView(text);
        }
    }
}
