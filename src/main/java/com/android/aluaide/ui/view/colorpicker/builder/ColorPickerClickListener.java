/*
 * The same callback as ColorPickCallback under the name the icon designer uses.
 */
package com.android.aluaide.ui.view.colorpicker.builder;

public interface ColorPickerClickListener extends ColorPickCallback {
    void onClick(ColorPickerBuilder builder, int selectedColor, Integer[] allColors);

    @Override
    default void onColorSelected(ColorPickerBuilder builder, int selectedColor, Integer[] allColors) {
        onClick(builder, selectedColor, allColors);
    }
}
