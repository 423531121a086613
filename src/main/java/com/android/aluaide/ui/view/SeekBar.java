/*
 * Seek bar whose reported value is the progress shifted by minValue, so progress 0 reads as
 * minValue.
 */
package com.android.aluaide.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBar extends AppCompatSeekBar {
    private int minValue = 0;

    public SeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return super.getProgress() + minValue;
    }

    /**
     * Stores only the span, so setMinValue must come first: min 10 then max 50 gives max 40, and
     * setValue(25) stores progress 15.
     */
    public void setMaxValue(int maxValue) {
        super.setMax(maxValue - minValue);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setValue(int value) {
        super.setProgress(value - minValue);
    }
}
