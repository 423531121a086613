/*
 * The tab bar above a pager: one ScaleTitleView per title on a MagicIndicator, the selected tab
 * coloured and underlaid with the indicator colour. A tap selects the page (or goes to the click
 * listener), and bind keeps pager and indicator in step.
 */
package com.android.aluaide.core.ui.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.aluaide.core.ui.indicator.title.ScaleTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip is built here by Navigator. Titles, text colours and the click listener are read
 * only when build runs, so those setters must come before attach or addTab to take effect.
 */
public class IndicatorController {
    /**
     * onClick replaces the default page switch entirely. The value onLongClick returns is what the
     * tab's long-click handler reports as consumed.
     */
    public interface OnClickListener {
        void onClick(View view, int index);

        boolean onLongClick(View view, int index);
    }

    /**
     * Null until attach, and the page-change listener and select skip it while it is null.
     */
    public MagicIndicator magicIndicator;
    private final Context context;
    private final ViewPager viewPager;
    private final ViewPager2 viewPager2;
    private final List<String> titles = new ArrayList<>();
    private final int visibleCount;
    private int selectedColor;
    private int normalColor;
    /**
     * Only the first colour is used, as the selected tab's background, and it is read on each
     * selection. An empty list gives colour 0, which is fully transparent.
     */
    private List<Integer> indicatorColors = new ArrayList<>();
    private OnClickListener onClickListener;
    /**
     * Holds the last position passed to onPageSelected. build clamps it to the current title
     * count, so a rebuild after addTab keeps the same tab selected.
     */
    private int selected;
    private final Navigator navigator;

    public IndicatorController(Context context, ViewPager viewPager, String[] titles, int visibleCount) {
        this(context, viewPager, null, titles, visibleCount);
    }

    public IndicatorController(Context context, ViewPager2 viewPager, String[] titles, int visibleCount) {
        this(context, null, viewPager, titles, visibleCount);
    }

    /**
     * Through the public constructors exactly one of pager and pager2 is non-null. A visibleCount
     * below 1 becomes 1 so that the width division in build never divides by zero.
     */
    private IndicatorController(Context context, ViewPager pager, ViewPager2 pager2, String[] titles, int visibleCount) {
        this.context = context;
        this.viewPager = pager;
        this.viewPager2 = pager2;
        this.visibleCount = Math.max(1, visibleCount);
        // The titles are copied into the controller's own list, so later changes to the array do
        // not show. A null array throws here.
        for (String title : titles) this.titles.add(title);
        navigator = new Navigator(context);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setIndicatorColors(List<Integer> colors) {
        indicatorColors = colors;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Rebuilds every tab view, not only the new one. Before attach this still builds the strip,
     * and attach then builds it again.
     */
    public void addTab(String title) {
        titles.add(title);
        navigator.build();
    }

    /** The listener that moves the selection when a page is selected elsewhere. */
    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (magicIndicator != null) magicIndicator.onPageSelected(position);
            }
        };
    }

    public void attach(MagicIndicator indicator) {
        magicIndicator = indicator;
        navigator.build();
        indicator.setVisibility(View.VISIBLE);
        indicator.setNavigator(navigator);
    }

    /** Keeps the indicator on the pager's page. */
    public static void bind(ViewPager pager, MagicIndicator indicator) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                indicator.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // The listener fires only on later changes, so the current page is pushed once now to
        // match the pager's initial state.
        indicator.onPageSelected(pager.getCurrentItem());
    }

    public static void bind(ViewPager2 pager, MagicIndicator indicator) {
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                indicator.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // Pushes the current page once, for the same reason as the ViewPager overload.
        indicator.onPageSelected(pager.getCurrentItem());
    }

    /**
     * A tab tap moves whichever pager is present. The indicator then follows only if bind or
     * getPageChangeListener was registered on that pager. With neither pager, the indicator is
     * told directly.
     */
    private void select(int index) {
        if (viewPager != null) viewPager.setCurrentItem(index);
        else if (viewPager2 != null) viewPager2.setCurrentItem(index);
        else if (magicIndicator != null) magicIndicator.onPageSelected(index);
    }

    /**
     * Each tab gets a fixed width, and the strip scrolls horizontally when there are more tabs
     * than fit.
     */
    private class Navigator extends HorizontalScrollView implements IPagerNavigator {
        private final LinearLayout tabs;

        Navigator(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            // Fill-viewport stretches the tab row to the strip's width when the tabs are narrower
            // than it.
            setFillViewport(true);
            tabs = new LinearLayout(context);
            addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void build() {
            tabs.removeAllViews();
            // The display width is split by visibleCount, capped by the title count. For example,
            // 1080 px with visibleCount 4 and 3 titles gives 1080 / 3 = 360 px each. With 6 titles
            // it gives 1080 / 4 = 270 px, and the rest scroll. An empty list divides by 1.
            int width = context.getResources().getDisplayMetrics().widthPixels / Math.min(visibleCount, Math.max(1, titles.size()));
            for (int i = 0; i < titles.size(); i++) {
                final int index = i;
                ScaleTitleView title = new ScaleTitleView(context);
                title.setText(titles.get(i));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                title.setSelectedColor(selectedColor);
                title.setNormalColor(normalColor);
                title.setOnClickListener(v -> {
                    if (onClickListener != null) onClickListener.onClick(v, index);
                    else select(index);
                });
                // Without a listener a long click is not consumed.
                title.setOnLongClickListener(v -> onClickListener != null && onClickListener.onLongClick(v, index));
                tabs.addView(title, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
            // Re-applies the stored selection to the fresh views. With no titles this selects
            // position 0 on an empty strip.
            onPageSelected(Math.min(selected, Math.max(0, titles.size() - 1)));
        }

        /**
         * Scroll offsets are ignored, so tabs change only when a selection arrives, with no
         * gradual transition while the pager is dragged.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before drawing so a later build restores it. A position beyond the tab count
            // leaves every tab deselected.
            selected = position;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                ScaleTitleView title = (ScaleTitleView) tabs.getChildAt(i);
                if (i == position) {
                    title.onSelected(i, titles.size());
                    // Called with a full fraction of 1, as if the transition had already finished.
                    title.onEnter(i, titles.size(), 1f, true);
                    // A fresh drawable is made on each selection. Deselected tabs drop theirs by
                    // setting their background to null.
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(indicatorColors.isEmpty() ? 0 : indicatorColors.get(0));
                    title.setBackground(background);
                    // Scrolls so the selected tab's left edge sits at the strip's start. Before
                    // layout getLeft is 0, so on the first build this scrolls to the start.
                    smoothScrollTo(title.getLeft(), 0);
                } else {
                    title.onDeselected(i, titles.size());
                    title.onLeave(i, titles.size(), 1f, true);
                    title.setBackground(null);
                }
            }
        }

        /**
         * Scroll state, attach and detach need no handling, because build creates all the tab
         * views.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onAttachToMagicIndicator() {
        }

        @Override
        public void onDetachFromMagicIndicator() {
        }
    }
}
