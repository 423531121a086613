/*
 * Robolectric tests that start the app's screens and drive them the way a user would. The home
 * cards open the project manager and the document browser. The browser lists, filters, opens and
 * copies an entry. The web view screen loads its address or refuses an empty one. The project
 * manager's tool grid shows distinct icons and starts tools. Views are found by text or type
 * through TestSupport, starting from each activity's decor view, and started screens are read back
 * from the intents Robolectric records. The two tests that read drawn pixels run in native
 * graphics mode so that drawing produces real colours.
 */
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

    /** The card that holds the title: whole inside it, beside the accent strip that runs its full height. */
    private static View card(View title) {
        // Assumes the title sits exactly two levels below the card; any other nesting makes the
        // ViewGroup cast or the bounds checks below fail.
        View card = (View) title.getParent().getParent();
        // The box starts in the title's own coordinates and is shifted into the card's, so a title
        // 40 px high placed 16 px down gives top 16 and bottom 56, which must lie within the
        // card's height; both views must already be laid out, since a title of zero height fails
        // the check.
        android.graphics.Rect box = new android.graphics.Rect(0, 0, title.getWidth(), title.getHeight());
        ((android.view.ViewGroup) card).offsetDescendantRectToMyCoords(title, box);
        assertTrue(box.toShortString(), box.top >= 0 && box.bottom <= card.getHeight() && box.height() > 0);
        View strip = ((android.view.ViewGroup) card).getChildAt(0); // within dp()'s rounding of the -20dp margins
        // The strip must reach the card's left, top and bottom edges, with one pixel of slack at
        // each.
        assertTrue(strip.getLeft() <= 1 && strip.getTop() <= 1 && strip.getBottom() >= card.getHeight() - 1);
        // The strip's right edge must end before the title starts, so the strip stands beside the
        // title rather than under it.
        assertTrue(strip.getRight() < box.left);
        // Drawing into a bitmap gives readable pixels only under native graphics mode, which the
        // calling test sets.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(card.getWidth(), card.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        card.draw(new android.graphics.Canvas(drawn)); // the strip shows, not clipped by the card's padding
        // The pixel at the strip's horizontal middle must be the strip's own colour; reading the
        // colour list's default assumes the background is a GradientDrawable given a solid colour.
        assertEquals(((android.graphics.drawable.GradientDrawable) strip.getBackground()).getColor().getDefaultColor(),
                drawn.getPixel((strip.getLeft() + strip.getRight()) / 2, card.getHeight() / 2));
        return card;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the strip's pixels
    public void homeCardsShowTheirTitlesAndStartTheirScreens() {
        // setupActivity takes the activity through creation to a visible, laid-out window, which
        // card() needs for its measured sizes.
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The click goes to the card, not the title text, so the listener must sit on the card.
        card(findText(root(home), "网页调试器")).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later check sees
        // only the second card's screen.
        assertEquals(ProjectManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        card(findText(root(home), "文档手册")).performClick();
        assertEquals(DocumentBrowserActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentBrowserListsFiltersOpensAndCopies() {
        DocumentBrowserActivity browser = Robolectric.setupActivity(DocumentBrowserActivity.class);
        RecyclerView list = all(root(browser), RecyclerView.class).get(0);
        // The adapter may be set after setup, so the test waits for it before counting the five
        // unfiltered entries.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getItemCount());

        all(root(browser), EditText.class).get(0).setText("table");
        // Running the main looper's pending work lets the filter apply, leaving one matching
        // entry.
        TestSupport.idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // A RecyclerView makes no child views until it is measured and laid out; a measure spec of
        // 0 is unspecified, and the 1000 by 1000 box gives room for the single row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Clicking the row must open a dialog, fetched as the latest one Robolectric recorded.
        list.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        findText(sheet.getWindow().getDecorView(), "复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must contain the code sample of the filtered entry.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("table.insert(t, 3)"));
    }

    @Test
    public void webViewLoadsAnAddressAndRefusesAnEmptyOne() {
        Intent intent = WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "https://example.org/a");
        // setup() runs the activity up to resumed, by which time it must have asked its WebView to
        // load the intent's address.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = all(root(page), WebView.class).get(0);
        // The shadow records the address passed to loadUrl without fetching anything.
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());

        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        // With an empty address the activity must finish itself during setup and show a toast
        // instead of loading.
        assertTrue(empty.isFinishing());
        assertEquals("没有可打开的地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // icon pixels
    public void projectManagerToolGridStartsATool() {
        ProjectManagerActivity manager = Robolectric.setupActivity(ProjectManagerActivity.class);
        // The first GridView in the window is taken as the tool grid.
        GridView grid = all(root(manager), GridView.class).get(0);
        assertEquals(3, grid.getAdapter().getCount());
        // Only the centre pixel of each icon is collected, so three different colours prove that
        // the three icons differ at least there.
        java.util.Set<Integer> iconColours = new java.util.HashSet<>(); // each tool its own icon
        for (int i = 0; i < 3; i++) {
            // getView with no recycled view builds a fresh item outside the grid's layout; its
            // first ImageView holds the icon, which must be a BitmapDrawable for the cast below.
            android.widget.ImageView icon = all(grid.getAdapter().getView(i, null, grid), android.widget.ImageView.class).get(0);
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
            iconColours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        assertEquals(3, iconColours.size());
        // performClick on a standalone item view fires only a listener set on that view, not the
        // grid's item click listener, so the adapter must attach one; item 1 opens the document
        // browser.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(DocumentBrowserActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        // Item 0 opens the web view screen and must pass an address in the url extra.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent web = shadowOf(manager).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertNotNull(web.getStringExtra("url"));
    }
}
