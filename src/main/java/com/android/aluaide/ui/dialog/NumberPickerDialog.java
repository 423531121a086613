/*
 * Picks a whole number between a minimum and a maximum.
 */
package com.android.aluaide.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

public class NumberPickerDialog extends ListDialog {
    public interface OnPickListener {
        void onPick(Dialog dialog, int value);
    }

    private final NumberPicker picker;

    public NumberPickerDialog(Context context) {
        super(context);
        picker = new NumberPicker(context);
        // The picker is the only view in the custom area, and picker keeps pointing at it.
        setView(picker);
    }

    public void setPickButton(int textRes, OnPickListener listener) {
        // The value is read at tap time, and then ListDialog closes the dialog. listener is called
        // without a null check, so it must be given.
        setPositiveButton(textRes, (dialog, which) -> listener.onPick(this, picker.getValue()));
    }

    public void setMinValue(int min) {
        // Set the minimum and maximum before setValue, because NumberPicker clamps the value into
        // its current range. For example, setValue(50) on the default range of 0 to 0 gives 0.
        picker.setMinValue(min);
    }

    public void setMaxValue(int max) {
        picker.setMaxValue(max);
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public void setLabelRes(int labelRes) {
        setTitle(labelRes);
    }
}
