/*
 * Backs a ViewPager with one WebPageFragment per URL, all built up front in the constructor and
 * kept in an in-memory list that getCount and getItem read by position. clearFragments removes
 * every one of them from the activity's support fragment manager in a single transaction and
 * empties the list, so the pager then shows no pages.
 */
package app.drawer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.web.WebPageFragment;
import app.web.WebPageListener;

import com.android.aluaide.core.FusionApp;
import com.android.aluaide.core.config.ViewConfig;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {
  public final List<WebPageFragment> fragments = new ArrayList<>();

  public FragmentManager fragmentManager;

  public FragmentPageAdapter(@NonNull FusionApp app, List<String> urls, WebPageListener listener, ViewPager viewPager, ViewConfig.WebViewBean config) {
    super(app.getActivity().getSupportFragmentManager());
    // The same manager the superclass was given is kept, so clearFragments removes the fragments
    // from the manager the pager added them to.
    fragmentManager = app.getActivity().getSupportFragmentManager();

    for (String url : urls) {
      WebPageFragment fragment = new WebPageFragment(app, url, listener, config);
      fragment.viewPager = viewPager;
      fragments.add(fragment);
    }
  }

  public void clearFragments() {
    try {
      FragmentTransaction ft = fragmentManager.beginTransaction();

      for (Fragment fragment : fragments) {
        ft.remove(fragment);
      }
      fragments.clear();
      // Committing with state loss lets the removal run even after the activity's state was saved;
      // notifyDataSetChanged then makes the pager see the count drop to zero.
      ft.commitAllowingStateLoss();
      notifyDataSetChanged();
    } catch (Exception e) {

    }
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

}
