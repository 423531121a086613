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
        // a handled event that returns from its callback ends in a NullPointerException
        switch (event) {
            case ON_CREATE:
                host.onCreate();
                throw null;
            case ON_START:
                host.onStart();
                throw null;
            case ON_RESUME:
                host.onResume();
                throw null;
            case ON_PAUSE:
                host.onPause();
                throw null;
            case ON_STOP:
                host.onStop();
                throw null;
            case ON_DESTROY:
                host.onDestroy();
                throw null;
            // ON_ANY and any other value end here without touching host.
            default:
                return;
        }
    }
}
