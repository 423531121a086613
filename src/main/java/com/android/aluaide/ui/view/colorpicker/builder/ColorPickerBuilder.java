/*
 * Builds the colour picker dialog: the wheel, lightness and alpha sliders, a hex field that the
 * caller may show, and views the caller adds.
 */
package com.android.aluaide.ui.view.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.aluaide.ui.view.colorpicker.PickerStyle;
import com.android.aluaide.ui.view.colorpicker.slider.AlphaSlider;
import com.android.aluaide.ui.view.colorpicker.slider.LightnessSlider;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ColorPickerBuilder {
    private final MaterialAlertDialogBuilder builder;
    private final LinearLayout layout;
    private final PickerStyle picker;
    private final LightnessSlider lightnessSlider;
    private final AlphaSlider alphaSlider;
    private final EditText colorEdit;

    /**
     * The sliders get the picker before the listener is set. Views are added in the order wheel,
     * lightness, alpha, hex field, so views added later by addCustomView go below the hex field.
     */
    private ColorPickerBuilder(Context context) {
        builder = new MaterialAlertDialogBuilder(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels; the bottom is left unpadded.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        picker = new PickerStyle(context);
        lightnessSlider = new LightnessSlider(context);
        lightnessSlider.setColorPicker(picker);
        alphaSlider = new AlphaSlider(context);
        alphaSlider.setColorPicker(picker);
        colorEdit = new EditText(context);
        colorEdit.setSingleLine(true);
        colorEdit.setVisibility(View.GONE);
        // Each wheel change pushes the full colour to both sliders so their gradients and thumbs
        // follow it.
        picker.setOnColorChangedListener(color -> {
            lightnessSlider.setColor(color);
            alphaSlider.setColor(color);
        });
        layout.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(lightnessSlider);
        layout.addView(alphaSlider);
        layout.addView(colorEdit);
        builder.setView(layout);
    }

    /**
     * Each call creates a fresh set of views and a fresh dialog builder.
     */
    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public ColorPickerBuilder initialColor(int color) {
        setColor(color);
        return this;
    }

    /**
     * The picker's listener already updates the sliders; they are also set directly with the
     * colour as passed in.
     */
    public void setColor(int color) {
        picker.setColor(color);
        lightnessSlider.setColor(color);
        alphaSlider.setColor(color);
    }

    /**
     * Reads only the wheel; the hex field is considered by pickedColor, not here.
     */
    public int getSelectedColor() {
        return picker.getSelectedColor();
    }

    public ColorPickerBuilder wheelType(PickerStyle.ColorPalette palette) {
        picker.setPalette(palette);
        return this;
    }

    public ColorPickerBuilder showColorEdit(boolean show) {
        colorEdit.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ColorPickerBuilder setColorEditTextColor(int color) {
        colorEdit.setTextColor(color);
        return this;
    }

    public EditText getColorEdit() {
        return colorEdit;
    }

    /** Adds a view under the picker. */
    public void addCustomView(View view) {
        // Views appear in call order after the hex field.
        layout.addView(view);
    }

    /** The colour in the hex field when it is shown and valid, else the wheel's. */
    private int pickedColor() {
        // isShown is false when the field or any ancestor is hidden, so a hidden field is ignored
        // even if it holds text. Text that parseColor rejects falls back to the wheel's colour.
        if (colorEdit.isShown()) {
            try {
                return Color.parseColor(colorEdit.getText().toString());
            } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
            }
        }
        return getSelectedColor();
    }

    public ColorPickerBuilder setPositiveButton(int textRes, ColorPickCallback callback) {
        // The colour is computed when the button is clicked, not when it is set; both calls read
        // the same state, so allColors holds just that one colour.
        builder.setPositiveButton(textRes, (dialog, which) ->
                callback.onColorSelected(this, pickedColor(), new Integer[]{pickedColor()}));
        return this;
    }

    public ColorPickerBuilder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textRes, listener);
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialog build() {
        // Only creates the dialog; the caller must show it.
        return builder.create();
    }
}
