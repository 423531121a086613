/*
 * Receives the colour picked in a ColorPickerBuilder dialog.
 */
package com.android.aluaide.ui.view.colorpicker.builder;

public interface ColorPickCallback {
    void onColorSelected(ColorPickerBuilder builder, int selectedColor, Integer[] allColors);
}
