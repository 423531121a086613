/*
 * Builds a vertical icon browser with a search field, two tabs, a category chip row, a shared
 * status line and a frame holding two grids and a spinner. Every text change goes through
 * applySearch: on the local tab it filters the repository at once, and on the network tab it
 * schedules a debounced searchOnline. Network replies arrive through IconfontApi callbacks, and
 * each one is compared against searchSeq so that replies from an older query or tab are dropped. A
 * scroll listener pages in more network results, and taps in either grid are forwarded to the host
 * callback.
 */
package com.teldarel.designer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable icon-browsing panel: two equal tabs (Local / Network), an auto-debounced search and a
 * category chip bar, plus a result grid.
 *
 *  - Local tab: instant search/filter over the bundled offline icon library.
 *  - Network tab: live network search; scrolling near the bottom auto-fetches further pages.
 *
 * Tapping an icon reports it through {@link OnIconClicked}; the host decides what to do with it.
 */
public class IconBrowserPanel extends LinearLayout {

    /** Notified when the user taps an icon in either tab. */
    public interface OnIconClicked {
        /**
         * Receives the entry at the tapped position, read from the adapter of whichever grid was
         * tapped.
         */
        void onIconClicked(IconEntry icon);
    }

    /**
     * Tab ids double as indexes into tabButtons and tabIndicators, because the constructor adds
     * the local tab first and the network tab second.
     */
    public static final int TAB_LOCAL = 0;
    public static final int TAB_NET = 1;

    // ── theme palette + this-panel-only constants (colors read from the shared Theme) ──
    private final int primary, chipBg, textColor, textSecondary, surface, field, lineColor, hint, iconTint;
    /**
     * Passed through dp(), so the radius is 50dp, which is larger than half of any chip's height.
     */
    private static final int CHIP_RADIUS = 50;   // fully-round category chip corners
    private static final int TRANSPARENT = 0x00000000;
    /**
     * Sent to api.search as the page size; whether more pages exist is decided from the reported
     * total, not from this number.
     */
    private static final int NET_PAGE_SIZE = 60;   // results per network page
    /**
     * Each keystroke cancels the previous pending runnable, so only the last query typed within
     * this window is sent.
     */
    private static final long SEARCH_DEBOUNCE_MS = 250; // wait for typing to pause

    /**
     * May stay null, and taps are then ignored.
     */
    private OnIconClicked callback;

    private final Context ctx;
    private final IconRepository repo;
    private final IconfontApi api;
    /**
     * Used for the debounce. removeCallbacks needs the same Runnable instance, which is why
     * pendingSearch is kept.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    // drives the thin primary-color underline under the selected tab label
    private final List<TextView> tabButtons = new ArrayList<>();
    /**
     * Kept parallel to tabButtons, so index i of both lists belongs to the same tab.
     */
    private final List<View> tabIndicators = new ArrayList<>();

    private EditText search;

    private HorizontalScrollView catScroll;
    private LinearLayout catBar;

    // shared status line + spinner above the result switcher (used by both sources)
    private TextView statusView;
    private ProgressBar progressBar;

    // local source — offline bundled library, filtered instantly
    private final IconAdapter localAdapter;
    private GridView localGrid;
    /**
     * Changed only by chip clicks, and applied only while the keyword is empty.
     */
    private String currentCategory; // null = "全部"

    // network source — searched once, paged, auto-loaded on scroll
    private final IconAdapter netAdapter;
    private GridView netGrid;

    // tab switching + debounced network search state
    private int currentTab = TAB_LOCAL;
    /**
     * Every network callback and debounced runnable captures this value and returns early if it
     * has moved on. Local typing and switching to the local tab also increment it to invalidate
     * network work. loadMoreNet reuses the current value without incrementing it.
     */
    private int searchSeq = 0;          // bumps on every new search/tab to drop stale results
    /**
     * Only chooses which empty-query hint is shown.
     */
    private boolean netSearched = false; // a network query has been issued at least once
    private Runnable pendingSearch;

    // network paging state
    private String netQuery = "";
    /**
     * netPage is the last page that loaded successfully. netLoading stops the scroll listener from
     * starting a second request while one is still running.
     */
    private int netPage = 0;
    private int netTotal = 0;
    private boolean netHasMore = false;
    private boolean netLoading = false;

    /**
     * Order matters here: both adapters, both grids, the progress bar and the status view must
     * exist before the final switchTab call, which uses all of them.
     */
    public IconBrowserPanel(Context context) {
        super(context);
        ctx = context;
        repo = IconRepository.get(context);
        api = new IconfontApi();
        Theme theme = Theme.of(context);
        primary = theme.primary;
        chipBg = theme.chip;
        textColor = theme.text;
        textSecondary = theme.textSecondary;
        surface = theme.surface;
        field = theme.field;
        lineColor = theme.divider;
        hint = theme.hint;
        iconTint = theme.iconTint;

        // The horizontal padding is applied to the whole panel, so the search field, tabs and
        // grids all share the same side inset.
        setOrientation(VERTICAL);
        setBackgroundColor(surface);
        setPadding(dp(16), 0, dp(16), 0);

        // ── search field, then the Local | Network tabs ──
        search = new EditText(context);
        search.setHint("搜索图标名称…");
        search.setSingleLine(true);
        search.setTextSize(14);
        search.setTextColor(textColor);
        search.setHintTextColor(hint);
        search.setBackgroundDrawable(fieldBox());
        search.setPadding(dp(12), dp(10), dp(12), dp(10));
        addView(search, lpMatchWrap());

        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        // The order of these calls fixes the mapping from TAB_LOCAL and TAB_NET to list indexes.
        addResultTab(tabRow, "本地", TAB_LOCAL);
        addResultTab(tabRow, "网络", TAB_NET);
        addView(tabRow, lpMatchWrap());

        // category filter row — shown only on the local tab
        catScroll = new HorizontalScrollView(context);
        catScroll.setHorizontalScrollBarEnabled(false);
        catBar = new LinearLayout(context);
        catBar.setOrientation(HORIZONTAL);
        catBar.setPadding(0, dp(8), 0, dp(4));
        catScroll.addView(catBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(catScroll, lpMatchWrap());

        // ── shared status line (used by both tabs) ──
        statusView = new TextView(context);
        statusView.setTextSize(12);
        statusView.setTextColor(textSecondary);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(0, dp(6), 0, dp(2));
        addView(statusView, lpMatchWrap());

        // result area: only one grid is visible at a time, so they share the same spot; the spinner
        // overlays the area and only shows while a network request is in flight.
        FrameLayout resultFrame = new FrameLayout(context);
        resultFrame.setPadding(0, dp(2), 0, 0);

        // Both adapters start empty. The switchTab(TAB_LOCAL) call at the end of the constructor
        // fills the local one.
        localAdapter = new IconAdapter(context, new ArrayList<IconEntry>());
        localAdapter.setTint(iconTint);
        localAdapter.setLabelColor(textSecondary);
        localGrid = buildGrid(localAdapter);
        resultFrame.addView(localGrid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        netAdapter = new IconAdapter(context, new ArrayList<IconEntry>());
        netAdapter.setTint(iconTint);
        netAdapter.setLabelColor(textSecondary);
        netGrid = buildGrid(netAdapter);
        // Starts hidden because the panel opens on the local tab.
        netGrid.setVisibility(GONE);
        // scrolling near the bottom auto-fetches the next page of network results
        netGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Without this guard an empty grid would count as near the bottom, since 0 >= 0 -
                // 6 is true.
                if (totalItemCount == 0) return;
                // For example, with 60 items, the first visible at 40 and 15 visible, 55 >= 54, so
                // the next page is requested. The margin of 6 is a little over one row of 5
                // columns.
                boolean nearBottom = firstVisibleItem + visibleItemCount >= totalItemCount - 6;
                // onScroll fires many times per gesture. Duplicate requests are stopped by the
                // netLoading and netHasMore checks in loadMoreNet.
                if (nearBottom) loadMoreNet();
            }
        });
        resultFrame.addView(netGrid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // The indeterminate drawable is null-checked before being tinted with the primary color.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(primary, PorterDuff.Mode.SRC_IN);
        }
        FrameLayout.LayoutParams pgLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pgLp.gravity = Gravity.CENTER;
        resultFrame.addView(progressBar, pgLp);

        // A height of 0 with weight 1 gives the result frame all the vertical space left after the
        // other rows.
        addView(resultFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)); // fills remaining space

        // live filter / debounced search as the user types
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Programmatic changes also trigger this, including the setText("") done when a chip
            // is clicked.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                applySearch(s.toString().trim());
            }
            @Override public void afterTextChanged(Editable e) { }
        });

        // Builds the chips, fills the local grid and sets the initial tab styling and status text.
        switchTab(TAB_LOCAL);
    }

    /** Registers the listener notified when an icon is tapped. */
    public void setOnIconClicked(OnIconClicked cb) {
        this.callback = cb;
    }

    /** Switch to the Network tab (runs a query if the search field is not blank). */
    public void switchToNet() {
        switchTab(TAB_NET);
    }

    /** Switch back to the offline Local tab. */
    public void switchToLocal() {
        switchTab(TAB_LOCAL);
    }

    /** Warms up the network API ahead of the first search. */
    public void warmUp() {
        api.warmUp();
    }

    // ===================== tab switching + network search =====================

    private void addResultTab(LinearLayout row, String label, final int tab) {
        // each tab = label with a thin underline (indicator) beneath it; the selected one shows the
        // primary-color underline, styleTabs() keeps all of them in sync.
        LinearLayout cell = new LinearLayout(ctx);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // Weight 1 with zero width gives each tab cell an equal share of the row.
        cell.setLayoutParams(weight());
        // The same listener is set on both the cell and its label, so a tap anywhere in the cell
        // switches tabs.
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) { switchTab(tab); }
        };
        cell.setOnClickListener(click);

        TextView tv = new TextView(ctx);
        tv.setText(label);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(10), 0, dp(8));
        tv.setOnClickListener(click);
        cell.addView(tv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabButtons.add(tv);

        View indicator = new View(ctx);
        // A 22×3dp underline. Its color is set only by styleTabs.
        indicator.setLayoutParams(new LinearLayout.LayoutParams(dp(22), dp(3)));
        cell.addView(indicator);
        tabIndicators.add(indicator);

        row.addView(cell);
    }

    /** Highlight the active result tab (primary label + underline) vs. the others (secondary). */
    private void styleTabs() {
        // Relies on tabButtons and tabIndicators having the same size and order.
        for (int i = 0; i < tabButtons.size(); i++) {
            boolean on = (i == currentTab);
            tabButtons.get(i).setTextColor(on ? primary : textSecondary);
            tabIndicators.get(i).setBackgroundColor(on ? primary : TRANSPARENT);
        }
    }

    /** Switch which source is shown. Switches the visible grid, the category bar and the status hint. */
    private void switchTab(int tab) {
        currentTab = tab;
        styleTabs();
        if (tab == TAB_LOCAL) {
            // invalidate any in-flight network work and clear its spinner
            searchSeq++;
            if (pendingSearch != null) { ui.removeCallbacks(pendingSearch); pendingSearch = null; }
            progressBar.setVisibility(GONE);
            localGrid.setVisibility(VISIBLE);
            netGrid.setVisibility(GONE);
            catScroll.setVisibility(VISIBLE);
            search.setHint("搜索图标名称…");
            // Rebuilt so the highlighted chip matches currentCategory.
            buildLocalCategories();
            // Reapplies whatever text is already in the field to the local library.
            applySearch(search.getText().toString().trim());
        } else {
            api.warmUp();
            localGrid.setVisibility(GONE);
            netGrid.setVisibility(VISIBLE);
            catScroll.setVisibility(GONE);
            search.setHint("搜索网络图标…");
            String q = search.getText().toString().trim();
            // A non-blank query resets paging and fetches page 1 again, even if the same query's
            // results are already in the grid.
            if (!q.isEmpty()) {
                searchOnline(q);
            } else {
                progressBar.setVisibility(GONE);
                // Unlike a blank query in searchOnline, this path leaves any earlier network
                // results in the grid.
                statusView.setText(netSearched ? "输入关键词搜索网络图标" : "输入关键词开始搜索网络图标");
            }
        }
    }

    /** Filter the local library by the current keyword + category, or hand the keyword to the network tab. */
    private void applySearch(String keyword) {
        if (currentTab == TAB_LOCAL) {
            searchSeq++; // any pending network search is now stale
            List<IconEntry> icons;
            if (keyword.isEmpty()) {
                // The category applies only when there is no keyword. A keyword searches the whole
                // library through repo.search.
                icons = currentCategory == null ? repo.getAll() : repo.getIcons(currentCategory);
            } else {
                icons = repo.search(keyword);
            }
            localAdapter.setData(icons);
            // With no keyword, the count shown is the size of the whole library even when a
            // category is selected. With a keyword, it is the number of matches now in the
            // adapter.
            statusView.setText(keyword.isEmpty()
                    ? "本地 " + repo.getAll().size() + " 个图标"
                    : "本地找到 " + localAdapter.getCount() + " 个图标");
        } else {
            // On the network tab every keystroke ends up here and is debounced by searchOnline.
            searchOnline(keyword);
        }
    }

    /** Search the network with a debounce; blank query clears the network results. */
    private void searchOnline(String query) {
        // Taking a new sequence number makes every earlier debounced runnable and in-flight reply
        // stale.
        final int seq = ++searchSeq;
        if (pendingSearch != null) { ui.removeCallbacks(pendingSearch); pendingSearch = null; }

        // a fresh query resets all paging state
        netQuery = query;
        netPage = 0;
        netTotal = 0;
        netHasMore = false;
        // Cleared so that a stale request still marked as loading cannot block loadMoreNet for the
        // new query.
        netLoading = false;

        // An empty query clears the network grid and returns without sending any request.
        if (query.isEmpty()) {
            progressBar.setVisibility(GONE);
            netAdapter.setData(new ArrayList<IconEntry>());
            statusView.setText(netSearched ? "输入关键词搜索网络图标" : "输入关键词开始搜索网络图标");
            return;
        }
        netSearched = true;
        progressBar.setVisibility(VISIBLE);
        statusView.setText("正在搜索网络…");

        pendingSearch = new Runnable() {
            public void run() {
                // Checked again when the delay ends, because a later keystroke or a switch to the
                // local tab may have bumped the sequence in the meantime.
                if (seq != searchSeq) return;
                // Requests page 1 and replaces the grid contents.
                requestNetPage(seq, query, 1, false);
            }
        };
        ui.postDelayed(pendingSearch, SEARCH_DEBOUNCE_MS);
    }

    /** Fetch the next network page when scrolling near the bottom (no-op if none / already loading). */
    private void loadMoreNet() {
        if (currentTab != TAB_NET) return;
        if (netLoading || !netHasMore) return;
        if (netQuery == null || netQuery.isEmpty()) return;
        // Keeps the current sequence number, so the reply is accepted unless a new search or a
        // switch to the local tab happens first.
        requestNetPage(searchSeq, netQuery, netPage + 1, true);
    }

    /** Issue a network search for one page; append=true extends the grid, otherwise replaces it. */
    private void requestNetPage(final int seq, final String query, final int page, final boolean append) {
        // Set before the call so that scroll events during the request do not start another one.
        netLoading = true;
        // Paging only updates the status text. The centered spinner appears only for a first-page
        // search.
        if (append) {
            statusView.setText("正在加载更多…");
        } else {
            progressBar.setVisibility(VISIBLE);
        }
        api.search(query, page, NET_PAGE_SIZE, new IconfontApi.Callback<IconfontApi.SearchResult>() {
            public void onSuccess(IconfontApi.SearchResult r) {
                // A stale reply leaves netLoading and the spinner alone, because the newer search
                // already reset them.
                if (seq != searchSeq) return; // a newer page / search was requested
                netLoading = false;
                progressBar.setVisibility(GONE);
                netPage = page;
                netTotal = r.total;

                // Comparing the counts before and after the update shows whether this page added
                // any rows.
                int before = append ? netAdapter.getCount() : 0;
                if (append) netAdapter.appendDataDistinct(r.icons);
                else netAdapter.setData(r.icons);
                int shown = netAdapter.getCount();

                // Reached when a first page comes back empty, or when an append leaves the grid
                // empty.
                if (shown == 0) {
                    netHasMore = false;
                    statusView.setText("没有找到相关图标");
                    return;
                }
                // keep loading while this page brought new items and we are below the reported total
                netHasMore = !r.icons.isEmpty() && (!append || shown > before) && shown < r.total;
                if (netHasMore) {
                    statusView.setText("已显示 " + shown + " / " + r.total + " 个，继续上滑加载更多");
                } else {
                    statusView.setText("已全部加载，共 " + shown + " 个图标");
                }
            }
            public void onError(String msg) {
                if (seq != searchSeq) return;
                netLoading = false;
                progressBar.setVisibility(GONE);
                // Paging stays off until a new search resets the state.
                netHasMore = false; // stop further auto-loading after a failure
                statusView.setText((append ? "加载更多失败：" : "搜索失败：") + msg);
            }
        });
    }

    // ===================== category filter =====================

    private void buildLocalCategories() {
        // Rebuilt from scratch on every chip click so that each chip's selected styling is
        // recomputed from currentCategory.
        catBar.removeAllViews();
        // The null category marks the chip that shows the whole library.
        addChip("全部", null);
        for (String cat : repo.getCategories()) addChip(cat, cat);
    }

    private void addChip(String label, final String category) {
        TextView chip = new TextView(ctx);
        chip.setText(label);
        chip.setTextSize(12);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(dp(14), dp(7), dp(14), dp(7));

        // Null means the all chip, which is selected when no category is set. Otherwise
        // category.equals is called on the non-null value, so a null currentCategory simply does
        // not match.
        boolean selected = (category == null) ? (currentCategory == null)
                : category.equals(currentCategory);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(dp(CHIP_RADIUS));
        bg.setColor(selected ? primary : chipBg);
        chip.setBackground(bg);
        chip.setTextColor(selected ? 0xFFFFFFFF : textSecondary);

        chip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The category is set before the text is cleared, so the TextWatcher's applySearch
                // already filters by the new category.
                currentCategory = category;
                search.setText(""); // reset keyword when switching category
                applySearch("");
                // Rebuilding afterwards moves the highlight to the chip that was just clicked.
                buildLocalCategories();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, dp(8), 0);
        catBar.addView(chip, lp);
    }

    // ===================== result grid =====================

    /** A 5-column icon grid wired to forward taps to the host callback; toggled between sources. */
    private GridView buildGrid(IconAdapter adapter) {
        GridView grid = new GridView(ctx);
        grid.setNumColumns(5);
        grid.setVerticalSpacing(dp(4));
        grid.setHorizontalSpacing(dp(4));
        grid.setNestedScrollingEnabled(true);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter is looked up from the parent at click time, so one listener body
                // serves both grids.
                IconAdapter a = (IconAdapter) parent.getAdapter(); // resolve current source at click time
                if (callback != null) callback.onIconClicked((IconEntry) a.getItem(pos));
            }
        });
        return grid;
    }

    // ===================== helpers =====================

    private LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private LinearLayout.LayoutParams lpMatchWrap() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rounds half up. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
     */
    private int dp(float v) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (v * density + 0.5f);
    }

    /**
     * The search field background: filled with the field color, 8dp corners and a 1dp
     * divider-colored stroke.
     */
    private GradientDrawable fieldBox() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(field);
        d.setCornerRadius(dp(8));
        d.setStroke(dp(1), lineColor);
        return d;
    }
}
