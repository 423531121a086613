/*
 * Forwards each lifecycle event from an observed owner to the same-named method on host. Host must
 * be set before the observer sees its first event. Which method runs depends only on the event.
 */
package com.android.aluaide.core.ui.view;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class CycleView$1 implements LifecycleEventObserver {
    /**
     * This field is not assigned in this class, so whoever registers the observer must supply it.
     */
    CycleViewHandler host;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                host.onCreate();
                break;
            case ON_START:
                host.onStart();
                break;
            case ON_RESUME:
                host.onResume();
                break;
            case ON_PAUSE:
                host.onPause();
                break;
            case ON_STOP:
                host.onStop();
                break;
            case ON_DESTROY:
                host.onDestroy();
                break;
            // ON_ANY and any other value end here without touching host.
            default:
                break;
        }
    }
}
