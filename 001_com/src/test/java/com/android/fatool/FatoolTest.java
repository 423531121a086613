package com.android.fatool;

import static com.android.aluaide.TestSupport.all;
import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.aluaide.ProjectManagerActivity;
import com.android.aluaide.TestSupport;
import com.android.supercontrol.WebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FatoolTest {
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void homeCardsStartTheirScreens() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ((View) findText(root(home), "网页调试器").getParent()).performClick();
        assertEquals(ProjectManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ((View) findText(root(home), "文档手册").getParent()).performClick();
        assertEquals(DocumentBrowserActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentBrowserListsFiltersOpensAndCopies() {
        DocumentBrowserActivity browser = Robolectric.setupActivity(DocumentBrowserActivity.class);
        RecyclerView list = all(root(browser), RecyclerView.class).get(0);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getItemCount());

        all(root(browser), EditText.class).get(0).setText("table");
        TestSupport.idle();
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        findText(sheet.getWindow().getDecorView(), "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("table.insert(t, 3)"));
    }

    @Test
    public void webViewLoadsAnAddressAndRefusesAnEmptyOne() {
        Intent intent = WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "https://example.org/a");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = all(root(page), WebView.class).get(0);
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());

        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("没有可打开的地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void projectManagerToolGridStartsATool() {
        ProjectManagerActivity manager = Robolectric.setupActivity(ProjectManagerActivity.class);
        GridView grid = all(root(manager), GridView.class).get(0);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(DocumentBrowserActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent web = shadowOf(manager).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertNotNull(web.getStringExtra("url"));
    }
}
