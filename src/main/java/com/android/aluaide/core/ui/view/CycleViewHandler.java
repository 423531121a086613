/*
 * Receives the lifecycle of the activity that shows a CycleView.
 */
package com.android.aluaide.core.ui.view;

public interface CycleViewHandler {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
