/*
 * A frame whose handler follows the lifecycle of the activity showing it.
 */
package com.android.aluaide.core.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

public class CycleView extends FrameLayout {
    private final CycleView$1 observer = new CycleView$1();

    public CycleView(Context context, CycleViewHandler handler) {
        super(context);
        observer.host = handler;
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(observer);
        }
    }
}
