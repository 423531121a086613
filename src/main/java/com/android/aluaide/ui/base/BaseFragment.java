/*
 * Abstract fragment base: subclasses supply initView, and getMainActivity casts the host, so these
 * fragments must live in MainActivity.
 */
package com.android.aluaide.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.aluaide.MainActivity;

public abstract class BaseFragment extends Fragment {
    public abstract void initView(View view);

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
