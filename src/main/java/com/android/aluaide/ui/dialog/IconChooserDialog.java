/*
 * Asks where an icon comes from: the icon library (answered with the icon request code) or the
 * gallery (answered with the image request code).
 */
package com.android.aluaide.ui.dialog;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.aluaide.R;
import com.android.aluaide.picker.IconPicker;
import com.android.aluaide.util.FileChooser;

import java.util.Arrays;

public class IconChooserDialog extends ListDialog {
    private final Fragment fragment;
    private final Activity activity;
    /**
     * These are the defaults. The listener reads the fields when a row is tapped, so the setters
     * below take effect even after construction.
     */
    private int iconRequestCode = 2;
    private int imageRequestCode = 3;

    public IconChooserDialog(Fragment fragment) {
        this(fragment, fragment.requireActivity());
    }

    public IconChooserDialog(Activity activity) {
        this(null, activity);
    }

    /**
     * When a fragment is given, it launches the picker or the gallery, so the result returns to
     * that fragment; otherwise the activity launches them.
     */
    private IconChooserDialog(Fragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
        this.activity = activity;
        setListItems(Arrays.asList(activity.getString(R.string.icon_library), activity.getString(R.string.gallery)),
                (adapter, view, position) -> {
                    // The dialog closes before either choice launches anything.
                    dismiss();
                    // Position 0 is the icon library row and any other position is the gallery
                    // row, following the order of the list above.
                    if (position == 0) {
                        IconPicker picker = fragment != null ? IconPicker.fromFragment(fragment) : IconPicker.fromActivity(activity);
                        picker.setRequestCode(iconRequestCode).launch();
                    } else if (fragment != null) {
                        FileChooser.pickImage(fragment, imageRequestCode, 1);
                    } else {
                        FileChooser.pickImage(activity, imageRequestCode, 1);
                    }
                });
    }

    public void setIconRequestCode(int requestCode) {
        iconRequestCode = requestCode;
    }

    public void setImageRequestCode(int requestCode) {
        imageRequestCode = requestCode;
    }

    /** Lays the choices out in this many columns. */
    public void setSpanCount(int spanCount) {
        // This replaces the linear layout manager that ListDialog set up; for example, a span
        // count of 2 puts both choices side by side.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    /** Keeps the choices to this many rows of height. */
    public void setRowCount(int rowCount) {
        // This sets only a minimum height. For example, 2 rows give twice list_item_height pixels,
        // and more content can still make the list taller.
        getRecyclerView().setMinimumHeight(rowCount * getContext().getResources().getDimensionPixelSize(R.dimen.list_item_height));
    }
}
