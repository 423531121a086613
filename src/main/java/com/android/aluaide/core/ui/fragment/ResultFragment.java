/*
 * Fragment that forwards its next activity result to one callback set through setCallback. After
 * calling it, the fragment clears it, so each callback fires at most once and a later result never
 * reaches a stale handler.
 */
package com.android.aluaide.core.ui.fragment;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ResultFragment extends Fragment {
    private ResultCallback callback;

    /**
     * Only one callback is held; a second call made before a result arrives replaces the first.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback != null) {
            callback.onResult(requestCode, resultCode, data);
            callback = null;
        }
    }

    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, @Nullable Intent data);
    }
}
