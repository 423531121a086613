/*
 * Base for editor pages: subclasses supply their ViewPager and key handling, and may override
 * setupIndicator, which does nothing here.
 */
package com.android.aluaide.editor.ui.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.aluaide.core.ui.indicator.IndicatorController;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.editor.progress.ProgressHost;

public abstract class BaseEditorFragment extends Fragment {


    public abstract ViewPager getViewPager();

    /**
     * Returns the activity as a ProgressHost only when it is an EditorActivity; when detached or
     * hosted elsewhere it returns null, so callers must check.
     */
    public ProgressHost getEditorHost() {
        if (getActivity() instanceof EditorActivity) {
            return (ProgressHost) getActivity();
        }
        return null;
    }

    public void setupIndicator(IndicatorController controller, String[] tabs) {
    }

    public abstract boolean onKeyEvent(int keyCode, KeyEvent event);
}
