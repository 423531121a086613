/*
 * Declares one callback that receives a slider's changed float value.
 */
package com.android.aluaide.ui.view.colorpicker.slider;

/**
 * Receives a changed slider value.
 */
public interface ValueListener {

    void onValueChanged(float value);

}
