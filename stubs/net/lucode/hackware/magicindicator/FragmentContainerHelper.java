/*
 * Stand-in for MagicIndicator (served only from JitPack): drives an indicator from a container
 * that switches fragments instead of paging.
 */
package net.lucode.hackware.magicindicator;

public class FragmentContainerHelper {
    private final MagicIndicator indicator;

    public FragmentContainerHelper(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /** Selects the tab; the stand-in moves at once whether or not smooth is asked for. */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (indicator == null) return;
        indicator.onPageSelected(selectedIndex);
        indicator.onPageScrolled(selectedIndex, 0f, 0);
    }
}
