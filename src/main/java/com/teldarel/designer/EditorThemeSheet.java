/*
 * The code editor's colour sheet: the 24 slots of the light or dark scheme with a live preview.
 * Tapping a slot asks for its colour (#AARRGGBB or #RRGGBB); every change is stored at once and
 * applied to the editor. "恢复默认" resets the shown scheme.
 */
package com.teldarel.designer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Builds a bottom sheet that edits the stored editor colour scheme, where the night flag picks
 * which scheme's slots are shown and changed. open builds the fixed layout once, and refresh
 * rebuilds the preview and slot rows from theme and night. A row tap goes through pickColor. Both
 * a colour edit and a reset go through changed, which saves, reapplies the editor and refreshes.
 * theme is loaded once in the constructor and changed in place, so every step works on the same
 * object.
 */
public final class EditorThemeSheet {
    private final Activity activity;
    private final LuaEditor editor;
    private final EditorTheme theme;
    private final CodePreviewView preview;
    private final LinearLayout slots;
    /**
     * Which scheme is being edited. It starts from the app's current night mode, and the switch
     * flips it without changing that mode.
     */
    private boolean night;

    private EditorThemeSheet(Activity activity, LuaEditor editor) {
        this.activity = activity;
        this.editor = editor;
        this.theme = EditorThemeStore.load(activity);
        this.night = Theme.isNight(activity);
        this.preview = new CodePreviewView(activity);
        this.slots = new LinearLayout(activity);
        slots.setOrientation(LinearLayout.VERTICAL);
    }

    public static void show(Activity activity, LuaEditor editor) {
        new EditorThemeSheet(activity, editor).open();
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel, e.g. 16 at density 2.75 gives 44.
     */
    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private void open() {
        Theme palette = Theme.of(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.setBackgroundColor(palette.surface);
        Switch mode = new Switch(activity);
        mode.setText("深色方案");
        mode.setTextColor(palette.text);
        mode.setChecked(night);
        // Switching schemes only redraws the sheet; nothing is saved until a colour is set or
        // reset.
        mode.setOnCheckedChangeListener((button, checked) -> {
            night = checked;
            refresh();
        });
        TextView reset = new TextView(activity);
        reset.setText("恢复默认");
        reset.setTextColor(palette.accent);
        reset.setPadding(0, dp(8), 0, dp(8));
        // Resets only the scheme currently shown, then saves and redraws through changed.
        reset.setOnClickListener(v -> {
            theme.reset(night);
            changed();
        });
        root.addView(mode);
        root.addView(reset);
        root.addView(preview, new LinearLayout.LayoutParams(-1, dp(160)));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(slots);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, dp(280)));
        // Fills the preview and rows before the sheet appears, since nothing else populates them.
        refresh();
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(root);
        dialog.show();
    }

    private void refresh() {
        preview.setTheme(theme, night);
        // Rows are rebuilt from scratch on every refresh; without clearing first, each change
        // would append a second copy of every slot.
        slots.removeAllViews();
        Theme palette = Theme.of(activity);
        for (EditorTheme.Slot slot : EditorTheme.SLOTS) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(6), 0, dp(6));
            View swatch = new View(activity);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(theme.color(night, slot.index));
            shape.setStroke(dp(1), palette.divider);
            swatch.setBackground(shape);
            TextView label = new TextView(activity);
            label.setText(slot.group + " · " + slot.label + "  " + EditorTheme.hexShort(theme.color(night, slot.index)));
            label.setTextColor(palette.text);
            label.setPadding(dp(12), 0, 0, 0);
            row.addView(swatch, new LinearLayout.LayoutParams(dp(28), dp(28)));
            row.addView(label);
            // Each row's listener captures its own slot, so the picker edits the matching index.
            row.setOnClickListener(v -> pickColor(slot));
            slots.addView(row);
        }
    }

    private void pickColor(EditorTheme.Slot slot) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(EditorTheme.hex(theme.color(night, slot.index)));
        new MaterialAlertDialogBuilder(activity).setTitle(slot.label).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    try {
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // read. The catch then closes the dialog with the colour unchanged, and
                        // changed is skipped.
                        theme.setColor(night, slot.index, Color.parseColor(input.getText().toString().trim()));
                        changed();
                    } catch (IllegalArgumentException ignored) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void changed() {
        EditorThemeStore.save(activity, theme);
        // The editor is set from the app's current night mode, whichever scheme the sheet is
        // showing.
        editor.setDark(Theme.isNight(activity));
        refresh();
    }
}
