package com.android.aluaide;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the Robolectric tests: wait for background work, find views as a user sees them. */
public final class TestSupport {
    private TestSupport() {
    }

    /** MainActivity once its set-up thread has unpacked the bundled content. */
    public static MainActivity startMain() {
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> new java.io.File(com.android.aluaide.core.config.AppProjectConfig.getIDEModuleDir(activity), "strutil/config.json").exists()
                && activity.findViewById(R.id.progress_horizontal).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** Runs the main looper until the condition holds (background threads get time too). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String read(java.io.File file) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView whose text equals the given one, or null. */
    public static TextView findText(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) return view;
        }
        return null;
    }

    /** Clicks the entry with the given text in the popup list on screen (a popup menu's list). */
    public static void clickPopupItem(String text) {
        idle();
        View content = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (android.widget.ListView list : all(content, android.widget.ListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findText(list.getChildAt(i), text) != null) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /** Taps the list row that holds the view (a text found on screen), as a user taps a row. */
    public static void clickRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        idle();
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }
}
