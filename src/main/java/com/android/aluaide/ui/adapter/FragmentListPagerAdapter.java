/*
 * Backs a ViewPager with a list of fragments shared with the caller. clearFragments detaches every
 * listed fragment from the FragmentManager in one transaction and empties the list. setFragments
 * does that and then swaps in a new list. instantiateItem writes back whichever fragment the
 * manager actually attached, which can be a restored one rather than the one in the list.
 */
package com.android.aluaide.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public FragmentListPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void clearFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment f : fragments) {
            ft.remove(f);
        }
        fragments.clear();
        // Allowing state loss keeps this from throwing when it is called after the host has saved
        // its state.
        ft.commitAllowingStateLoss();
        notifyDataSetChanged();
    }

    public void setFragments(List<Fragment> fragments) {
        clearFragments();
        // Pass a different list object: the current one was just emptied, so passing the same
        // instance leaves the pager with nothing.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Keep the list in sync with the instance actually attached
        ((List) fragments).set(position, object);
        return object;
    }
}
