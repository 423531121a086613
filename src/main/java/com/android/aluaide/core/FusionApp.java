/*
 * What a running page offers the parts it hosts: its activity.
 */
package com.android.aluaide.core;

import androidx.fragment.app.FragmentActivity;

public interface FusionApp {
    FragmentActivity getActivity();
}
