/*
 * Feeds ViewPager2 from a caller-owned fragment list, returning the stored instance for each
 * position. The list is held by reference, so edits made through getFragments need their own
 * notify call.
 */
package com.android.aluaide.ui.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public FragmentListAdapter(AppCompatActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // The new fragment sits at the last index; for example, a size of 4 after adding means an
        // insertion at 3.
        this.notifyItemRangeInserted(fragments.size() - 1, 1);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
