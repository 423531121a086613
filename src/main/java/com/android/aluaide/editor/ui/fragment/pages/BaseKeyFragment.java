/*
 * Abstract base for editor page fragments, each of which must answer key events passed to
 * onKeyEvent.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public abstract class BaseKeyFragment extends Fragment {

    public abstract boolean onKeyEvent(int keyCode, KeyEvent event);
}
