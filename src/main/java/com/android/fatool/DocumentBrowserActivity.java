/*
 * Shows a searchable list of documents parsed from a bundled text asset and opens each one in a
 * bottom sheet as syntax-coloured Lua code with line numbers. onCreate sets the palette first,
 * then builds the views in code, then reads and parses the asset on a worker thread. The result is
 * posted back through mainHandler, which fills the adapter and only then attaches the search
 * watcher. Opening an item highlights its content on another worker thread and keeps the latest
 * result in a single-entry cache so reopening it is instant. All view and field writes happen on
 * the main thread.
 */
package com.android.fatool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentBrowserActivity extends AppCompatActivity {
    // ==================== Паттерны ====================
    private static final Pattern DOCUMENT_PATTERN = Pattern.compile(
        "《《(.*?)》》", Pattern.DOTALL
    );
    /**
     * The block form is tried before the line form so that "--[[" opens a block comment rather
     * than ending at the line break. Without DOTALL, ".*" stops at the end of the line.
     */
    private static final Pattern COMMENT_PATTERN = Pattern.compile(
        "--\\[\\[[\\s\\S]*?\\]\\]|--.*"
    );
    /**
     * Covers double- and single-quoted strings with backslash escapes, plus long-bracket [[...]]
     * strings that may span lines.
     */
    private static final Pattern STRING_PATTERN = Pattern.compile(
        "\"(\\\\.|[^\"\\n])*\"|'(\\\\.|[^'\\n])*'|\\[\\[[\\s\\S]*?\\]\\]"
    );
    private static final Pattern KEYWORD_PATTERN = Pattern.compile(
        "\\b(and|break|do|else|elseif|end|false|for|function|goto|if|in|local|" +
        "nil|not|or|repeat|return|then|true|until|while)\\b"
    );
    private static final Pattern BUILTIN_PATTERN = Pattern.compile(
        "\\b(print|require|type|tostring|tonumber|pairs|ipairs|next|select|" +
        "unpack|pcall|xpcall|assert|error|rawget|rawset|setmetatable|getmetatable|" +
        "string|math|table|io|os|coroutine)\\b"
    );
    /**
     * The \b anchors keep digits inside identifiers uncoloured: in "x1" there is no word boundary
     * between x and 1, so nothing matches.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(
        "\\b0x[0-9a-fA-F]+\\b|\\b\\d+(\\.\\d+)?\\b"
    );
    private static final Pattern OPERATOR_PATTERN = Pattern.compile(
        "[+\\-*/%^#=<>~]+|\\.\\.|\\band\\b|\\bor\\b|\\bnot\\b"
    );

    // ==================== Поля данных ====================
    private List<DocumentItem> allItems;
    /**
     * Holds a copy of allItems so filtering can swap its list without losing the full set.
     */
    private DocumentAdapter adapter;
    /**
     * Set once the sheet is shown and cleared when it hides; dismissBottomSheet uses it to animate
     * the sheet away.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Single-entry cache of the last highlighted document, keyed by its content string. Reopening
     * the same document reuses cachedHighlighted and cachedLineNumbers instead of highlighting
     * again.
     */
    private String cachedHighlightSource;
    private CharSequence cachedHighlighted;
    private String cachedLineNumbers;
    private String cachedLineNumbersSource;

    private RecyclerView recyclerView;
    private EditText searchEditText;
    private TextView emptyView;
    private ProgressBar loadingIndicator;

    /**
     * The light-theme defaults below are overwritten by applyThemeColors before any view reads
     * them.
     */
    private boolean isDark = false;
    private int accentColor = 0xFF009688;
    private int surfaceColor = 0xFFFFFFFF;
    private int backgroundColor = 0xFFF8F9FA;
    private int textPrimary = 0xFF212529;
    private int textMuted = 0xFF868E96;
    private int borderColor = 0xFFE9ECEF;
    private int codeBgColor = 0xFFFAFAFA;
    private int codeTextColor = 0xFF24292E;
    private int lineNumberColor = 0xFFADB5BD;

    /**
     * These have no defaults and are assigned only in applyThemeColors, so highlighting relies on
     * that having run in onCreate.
     */
    private int colorKeyword;
    private int colorBuiltin;
    private int colorString;
    private int colorComment;
    private int colorNumber;
    private int colorOperator;

    /**
     * Worker threads use this to hand results back to the UI thread, because views may only be
     * touched there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ==================== Lifecycle ====================

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: both setupImmersiveStatusBar (via isDark) and buildDynamicLayout read
        // the colour fields when they run.
        applyThemeColors();
        setupImmersiveStatusBar();
        buildDynamicLayout();
        loadDocumentDataAsync();
    }

    // ==================== Theme ====================

    private void applyThemeColors() {
        // Night mode is read from the current configuration's uiMode bits, so the palette reflects
        // the theme at creation time only.
        isDark = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        if (isDark) {
            accentColor = 0xFF4DB6AC;
            surfaceColor = 0xFF1E1E1E;
            backgroundColor = 0xFF121212;
            textPrimary = 0xFFE5E7EB;
            textMuted = 0xFF9CA3AF;
            borderColor = 0xFF333333;
            codeBgColor = 0xFF1E1E1E;
            codeTextColor = 0xFFD1D5DB;
            lineNumberColor = 0xFF6B7280;

            colorKeyword = Color.parseColor("#FF7B72");
            colorBuiltin = Color.parseColor("#D2A8FF");
            colorString = Color.parseColor("#A5D6FF");
            colorComment = Color.parseColor("#8B949E");
            colorNumber = Color.parseColor("#79C0FF");
            colorOperator = Color.parseColor("#FFA657");
        } else {
            accentColor = 0xFF009688;
            surfaceColor = 0xFFFFFFFF;
            backgroundColor = 0xFFF8F9FA;
            textPrimary = 0xFF212529;
            textMuted = 0xFF868E96;
            borderColor = 0xFFE9ECEF;
            codeBgColor = 0xFFFAFAFA;
            codeTextColor = 0xFF24292E;
            lineNumberColor = 0xFFADB5BD;

            colorKeyword = Color.parseColor("#D73A49");
            colorBuiltin = Color.parseColor("#6F42C1");
            colorString = Color.parseColor("#032F62");
            colorComment = Color.parseColor("#6A737D");
            colorNumber = Color.parseColor("#005CC5");
            colorOperator = Color.parseColor("#D97706");
        }
    }

    private void setupImmersiveStatusBar() {
        Window window = getWindow();
        // The status bar is drawn by the window in the transparent colour set below, so content
        // laid out full-screen shows behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Dark status-bar icons exist only from API 23 and are requested only for the light
        // palette, where light icons would be hard to see.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isDark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Immutable entry; preview is computed once at construction so list binding does no text work.
     */
    private static class DocumentItem {
        final String title;
        final String content;
        final String preview;

        DocumentItem(String title, String content) {
            this.title = title;
            this.content = content;
            this.preview = buildPreview(content);
        }

        /**
         * Collapses every run of spaces, tabs and line breaks into a single space and trims the
         * ends. For example "a\n\n  b " becomes "a b"; null or empty input yields "".
         */
        private static String buildPreview(String content) {
            if (content == null || content.isEmpty()) return "";
            StringBuilder sb = new StringBuilder(content.length());
            boolean lastWasSpace = false;
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                if (c == '\n' || c == '\r' || c == '\t' || c == ' ') {
                    if (!lastWasSpace) {
                        sb.append(' ');
                        lastWasSpace = true;
                    }
                } else {
                    sb.append(c);
                    lastWasSpace = false;
                }
            }
            return sb.toString().trim();
        }
    }

    // ==================== Dynamic Layout ====================

    private void buildDynamicLayout() {
        // Built entirely in code, so every colour and size is applied here rather than from
        // resources.
        CoordinatorLayout coordinator = new CoordinatorLayout(this);
        coordinator.setBackgroundColor(backgroundColor);
        coordinator.setFitsSystemWindows(true);
        // Top padding is recomputed from the status-bar inset plus 20dp each time insets are
        // delivered, keeping the header below the transparent status bar.
        coordinator.setOnApplyWindowInsetsListener((v, insets) -> {
            int statusBarHeight = insets.getSystemWindowInsetTop();
            coordinator.setPadding(0, statusBarHeight + dp2px(20), 0, 0);
            return insets;
        });

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setPadding(dp2px(20), 0, dp2px(20), 0);
        headerLayout.setBackgroundColor(backgroundColor);
        CoordinatorLayout.LayoutParams headerParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        headerLayout.setLayoutParams(headerParams);

        TextView tvTitle = new TextView(this);
        tvTitle.setText("文档浏览器");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        tvTitle.setTextColor(textPrimary);
        tvTitle.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mlp.setMargins(dp2px(4), 0, 0, dp2px(16));
        tvTitle.setLayoutParams(mlp);
        headerLayout.addView(tvTitle);

        GradientDrawable etBg = new GradientDrawable();
        etBg.setColor(surfaceColor);
        etBg.setCornerRadius(dp2px(16));
        etBg.setStroke(dp2px(1), borderColor);

        searchEditText = new EditText(this);
        searchEditText.setHint("搜索标题或内容...");
        searchEditText.setHintTextColor(textMuted);
        searchEditText.setTextColor(textPrimary);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchEditText.setBackground(etBg);
        searchEditText.setPadding(dp2px(20), dp2px(14), dp2px(20), dp2px(14));
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        etParams.setMargins(0, dp2px(8), 0, dp2px(12));
        headerLayout.addView(searchEditText, etParams);

        loadingIndicator = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        loadingIndicator.setIndeterminate(true);
        loadingIndicator.setVisibility(View.GONE);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp2px(3)
        );
        pbParams.setMargins(dp2px(88), 0, dp2px(87), 0);
        headerLayout.addView(loadingIndicator, pbParams);

        // CoordinatorLayout does not stack its children, so the list and the empty view are pushed
        // down with fixed top margins to clear this header.
        coordinator.addView(headerLayout);

        recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The large bottom padding with clipToPadding off lets the last cards scroll up past the
        // bottom edge while padding is still drawn through.
        recyclerView.setPadding(0, 0, 0, dp2px(170));
        recyclerView.setClipToPadding(false);
        // Fixed size and no item animator keep notifyDataSetChanged during filtering from
        // triggering relayout of the parent or change animations.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        CoordinatorLayout.LayoutParams rvParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
        );
        rvParams.setMargins(0, dp2px(120) , 0, 0);
        recyclerView.setLayoutParams(rvParams);
        coordinator.addView(recyclerView);

        emptyView = new TextView(this);
        emptyView.setText("暂无文档内容");
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyView.setTextColor(textMuted);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams evParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
        );
        evParams.setMargins(0, dp2px(280), 0, 0);
        emptyView.setLayoutParams(evParams);
        coordinator.addView(emptyView);

        setContentView(coordinator);
    }

    // ==================== Data Loading (后台线程) ====================

    private void loadDocumentDataAsync() {
        // The progress bar is shown before the worker starts and hidden in the posted callback.
        loadingIndicator.setVisibility(View.VISIBLE);

        new Thread(() -> {
            // Runs off the UI thread because it does blocking asset I/O and a regex pass over the
            // whole file.
            final List<DocumentItem> items = loadDocumentData();

            mainHandler.post(() -> {
                // Skips UI work if the activity is already closing by the time the worker
                // finishes.
                if (isFinishing()) return;

                allItems = items;
                loadingIndicator.setVisibility(View.GONE);

                // Treats the placeholder entry that loadDocumentData adds when nothing parsed as
                // empty; a single load-failure entry still shows in the list.
                if (items.isEmpty() ||
                        (items.size() == 1 && items.get(0).title.contains("暂无数据"))) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter receives its own copy, so later updateData calls never alter
                    // allItems.
                    adapter = new DocumentAdapter(new ArrayList<>(items),
                            this::showDocumentDialog);
                    recyclerView.setAdapter(adapter);
                    // The watcher is attached only when documents exist, so typing before loading
                    // or with no data does nothing.
                    setupSearchListener();
                }
            });
        }).start();
    }

    /**
     * Returns at least one item in every case: parsed pairs, a single error entry on I/O failure,
     * or a single placeholder when no pairs were found.
     */
    private List<DocumentItem> loadDocumentData() {
        List<DocumentItem> items = new ArrayList<>();
        StringBuilder contentBuilder = new StringBuilder();

        try (InputStream inputStream = getAssets().open("document/foundation.txt");
             BufferedReader reader = new BufferedReader(
                 new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips terminators, so "\n" is re-added to keep multi-line blocks
                // intact for the pattern.
                contentBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            items.add(new DocumentItem("加载失败",
                    "无法读取文档文件: " + e.getMessage()));
            return items;
        }

        Matcher matcher = DOCUMENT_PATTERN.matcher(contentBuilder.toString());
        List<String> matches = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group(1);
            matches.add(group.trim());
        }

        // Matches are consumed two at a time as title then content; an odd trailing match is
        // dropped. With three matches, only one item is created.
        for (int i = 0; i + 1 < matches.size(); i += 2) {
            String title = matches.get(i);
            String content = matches.get(i + 1);
            items.add(new DocumentItem(title, content));
        }

        if (items.isEmpty()) {
            items.add(new DocumentItem("暂无数据", "文档中没有找到有效内容"));
        }

        return items;
    }

    // ==================== Search ====================

    private void setupSearchListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterDocuments(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Case-insensitive substring match on title or full content, lowercased with the default
     * locale. An empty query restores the whole list.
     */
    private void filterDocuments(String query) {
        if (allItems == null) return;

        List<DocumentItem> filteredList = new ArrayList<>();
        if (query.isEmpty()) {
            filteredList.addAll(allItems);
        } else {
            String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
            for (DocumentItem item : allItems) {
                if (item.title.toLowerCase(Locale.getDefault()).contains(lowerCaseQuery) ||
                        item.content.toLowerCase(Locale.getDefault()).contains(lowerCaseQuery)) {
                    filteredList.add(item);
                }
            }
        }

        // adapter is null when the empty view was shown at load time, in which case only the empty
        // view is updated.
        if (adapter != null) {
            adapter.updateData(filteredList);
        }

        boolean isEmpty = filteredList.isEmpty();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyView.setText(isEmpty ? "未找到匹配的内容" : "");
    }

    // ==================== BottomSheet Dialog ====================

    private void showDocumentDialog(DocumentItem item) {
        // Closes any sheet still open so only one dialog and one behavior callback are live at a
        // time.
        dismissBottomSheet();

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(surfaceColor);

        TextView dragHandle = new TextView(this);
        GradientDrawable gdHandle = new GradientDrawable();
        gdHandle.setColor(0xFFD0D0D0);
        gdHandle.setCornerRadius(dp2px(2));
        dragHandle.setBackground(gdHandle);
        LinearLayout.LayoutParams lpHandle = new LinearLayout.LayoutParams(
                dp2px(40),
                dp2px(4)
        );
        lpHandle.gravity = Gravity.CENTER_HORIZONTAL;
        lpHandle.setMargins(0, dp2px(12), 0, dp2px(4));
        dragHandle.setLayoutParams(lpHandle);
        rootLayout.addView(dragHandle);

        LinearLayout headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setPadding(dp2px(20), dp2px(8), dp2px(20), dp2px(8));
        rootLayout.addView(headerRow);

        TextView dialogTitle = new TextView(this);
        dialogTitle.setText(item.title);
        dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dialogTitle.setTextColor(textPrimary);
        dialogTitle.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        dialogTitle.setLayoutParams(tvLp);
        headerRow.addView(dialogTitle);

        TextView copyBtn = new TextView(this);
        copyBtn.setText("复制");
        copyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        copyBtn.setTextColor(accentColor);
        copyBtn.setTypeface(null, Typeface.BOLD);
        copyBtn.setGravity(Gravity.CENTER);
        copyBtn.setPadding(dp2px(16), dp2px(8), dp2px(16), dp2px(8));
        GradientDrawable gdBtn = new GradientDrawable();
        gdBtn.setColor(isDark ? 0xFF1F3A37 : 0xFFE0F2F1);
        gdBtn.setCornerRadius(dp2px(8));
        copyBtn.setBackground(gdBtn);
        copyBtn.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("LuaCode", item.content));
                android.widget.Toast.makeText(this, "内容已复制到剪贴板",
                        android.widget.Toast.LENGTH_SHORT).show();
            }
        });
        headerRow.addView(copyBtn);

        View divider = new View(this);
        divider.setBackgroundColor(borderColor);
        LinearLayout.LayoutParams lpDiv = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1)
        );
        rootLayout.addView(divider, lpDiv);

        LinearLayout codeContainer = new LinearLayout(this);
        codeContainer.setOrientation(LinearLayout.HORIZONTAL);
        codeContainer.setBackgroundColor(codeBgColor);
        codeContainer.setPadding(dp2px(8), dp2px(8), dp2px(8), dp2px(8));
        LinearLayout.LayoutParams lpScroll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        );
        lpScroll.setMargins(dp2px(12), dp2px(8), dp2px(12), dp2px(16));
        codeContainer.setLayoutParams(lpScroll);
        rootLayout.addView(codeContainer);

        // Uses the same text size, monospace face and line spacing as the code view so each number
        // lines up with its code line.
        TextView lineNumberView = new TextView(this);
        lineNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        lineNumberView.setTypeface(Typeface.MONOSPACE);
        lineNumberView.setTextColor(lineNumberColor);
        lineNumberView.setGravity(Gravity.END | Gravity.TOP);
        lineNumberView.setPadding(dp2px(4), 0, dp2px(10), 0);
        lineNumberView.setLineSpacing(dp2px(3), 1.2f);
        lineNumberView.setBackgroundColor(Color.TRANSPARENT);
        codeContainer.addView(lineNumberView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // The horizontal scroller wraps the vertical one, so long unwrapped lines scroll sideways
        // while the whole text scrolls vertically inside.
        HorizontalScrollView hScroller = new HorizontalScrollView(this);
        hScroller.setBackgroundColor(codeBgColor);
        hScroller.setFillViewport(true);
        hScroller.setHorizontalScrollBarEnabled(true);
        hScroller.setNestedScrollingEnabled(true);
        codeContainer.addView(hScroller, new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        ));

        ScrollView vScroller = new ScrollView(this);
        vScroller.setBackgroundColor(codeBgColor);
        vScroller.setFillViewport(true);
        vScroller.setVerticalScrollBarEnabled(true);
        vScroller.setNestedScrollingEnabled(true);
        vScroller.getViewTreeObserver().addOnScrollChangedListener(
                () -> lineNumberView.scrollTo(0, vScroller.getScrollY()));
        hScroller.addView(vScroller, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        TextView codeTextView = new TextView(this);
        codeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        codeTextView.setTypeface(Typeface.MONOSPACE);
        codeTextView.setTextColor(codeTextColor);
        codeTextView.setLineSpacing(dp2px(3), 1.2f);
        codeTextView.setTextIsSelectable(true);
        // Turns off wrapping so each source line stays on one visual line and matches one line
        // number.
        codeTextView.setHorizontallyScrolling(true);
        vScroller.addView(codeTextView, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        final TextView fLineNumberView = lineNumberView;
        final TextView fCodeView = codeTextView;
        final String content = item.content;

        // Cache hit only when the exact same content was the last one highlighted and the
        // highlight finished.
        if (content.equals(cachedHighlightSource) && cachedHighlighted != null) {
            fLineNumberView.setText(cachedLineNumbers);
            fCodeView.setText(cachedHighlighted);
        } else {
            // Plain text is shown at once so the sheet is not empty while highlighting runs on the
            // worker thread.
            fCodeView.setText(content);

            new Thread(() -> {
                CharSequence highlighted = highlightLuaSyntax(content);
                String lineNumbers = buildLineNumbers(content);
                mainHandler.post(() -> {
                    if (isFinishing()) return;
                    // Cache fields are written here on the main thread, never from the worker, so
                    // reads in this method see a finished pair.
                    cachedHighlighted = highlighted;
                    cachedHighlightSource = content;
                    cachedLineNumbers = lineNumbers;
                    cachedLineNumbersSource = content;
                    fLineNumberView.setText(lineNumbers);
                    fCodeView.setText(highlighted);
                });
            }).start();
        }

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(rootLayout);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        bottomSheetDialog.setOnShowListener(d -> {
            BottomSheetDialog dlg = (BottomSheetDialog) d;
            FrameLayout bottomSheet =
                    dlg.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior = behavior;

                // Opens fully expanded instead of the default peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Hiding by drag or by dismissBottomSheet ends here; fields are cleared so
                        // onBackPressed and the next open see no sheet.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehavior = null;
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                                bottomSheetDialog.dismiss();
                            }
                            bottomSheetDialog = null;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // Once the sheet is dragged below full expansion, the code view jumps back
                        // to its top.
                        if (slideOffset < 1.0f && vScroller.getScrollY() > 0) {
                            vScroller.scrollTo(0, 0);
                        }
                    }
                });
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Hiding through the behavior comes first so its callback can run; the later null checks cover
     * fields that callback already cleared.
     */
    private void dismissBottomSheet() {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetBehavior = null;
        bottomSheetDialog = null;
    }

    // ==================== Line Numbers ====================

    private String buildLineNumbers(String content) {
        // Empty content still gets a single "1". Otherwise the count is newlines plus one: "a\nb"
        // gives "1\n2\n".
        if (content == null || content.isEmpty()) return "1";
        int lines = 1;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == '\n') lines++;
        }
        StringBuilder sb = new StringBuilder(lines * 3);
        for (int i = 1; i <= lines; i++) {
            sb.append(i).append('\n');
        }
        return sb.toString();
    }

    // ==================== Lua Syntax Highlighting (后台线程) ====================

    private CharSequence highlightLuaSyntax(String code) {
        // Passes run in priority order: each claims character ranges in occupied, and a later
        // match overlapping any claimed range is skipped whole. Comments therefore win over
        // strings, strings over keywords, and so on down to operators.
        if (code == null || code.isEmpty()) return "";

        SpannableStringBuilder ssb = new SpannableStringBuilder(code);
        List<int[]> occupied = new ArrayList<>();

        applyHighlight(ssb, COMMENT_PATTERN, colorComment, occupied);
        applyHighlight(ssb, STRING_PATTERN, colorString, occupied);
        applyHighlight(ssb, KEYWORD_PATTERN, colorKeyword, occupied);
        applyHighlight(ssb, BUILTIN_PATTERN, colorBuiltin, occupied);
        applyHighlight(ssb, NUMBER_PATTERN, colorNumber, occupied);
        applyHighlight(ssb, OPERATOR_PATTERN, colorOperator, occupied);

        return ssb;
    }

    private void applyHighlight(SpannableStringBuilder ssb, Pattern pattern,
                                int color, List<int[]> occupied) {
        // Matching directly over the builder is possible because spans change no characters, so
        // offsets stay valid while spans are added.
        Matcher m = pattern.matcher(ssb);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (isRangeOccupied(occupied, start, end)) continue;
            ssb.setSpan(new ForegroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            insertOccupied(occupied, start, end);
        }
    }

    /**
     * Binary search over occupied, which is kept sorted and non-overlapping with half-open [start,
     * end) ranges. With [[0,5],[10,14]], the query (5,8) moves right past [0,5] because 5 <= 5,
     * then left of [10,14] because 10 is not < 8, and returns false.
     */
    private static boolean isRangeOccupied(List<int[]> occupied, int start, int end) {
        int lo = 0, hi = occupied.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int[] r = occupied.get(mid);
            if (r[1] <= start) {
                lo = mid + 1;
            } else if (r[0] < end) {
                return true;
            } else {
                hi = mid - 1;
            }
        }
        return false;
    }

    /**
     * Finds the first range ending at or after start, then absorbs every following range that
     * begins at or before end, so touching ranges merge. With [[0,5],[10,14]], inserting (5,8)
     * replaces [0,5] with [0,8] and leaves [10,14], keeping the list sorted for isRangeOccupied.
     */
    private static void insertOccupied(List<int[]> occupied, int start, int end) {
        int i = 0;
        while (i < occupied.size() && occupied.get(i)[1] < start) i++;
        int newStart = start, newEnd = end;
        int j = i;
        while (j < occupied.size() && occupied.get(j)[0] <= end) {
            newStart = Math.min(newStart, (int) occupied.get(j)[0]);
            newEnd = Math.max(newEnd, (int) occupied.get(j)[1]);
            j++;
        }
        if (j > i) {
            occupied.subList(i, j).clear();
        }
        occupied.add(i, new int[]{newStart, newEnd});
    }

    // ==================== Utility ====================

    private int dp2px(float dp) {
        // The pixel value is truncated toward zero by the int cast.
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // ==================== Activity Lifecycle ====================

    @Override
    public void onBackPressed() {
        // Back closes an open sheet first, and leaves the activity only when none is showing.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            dismissBottomSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        dismissBottomSheet();
        super.onDestroy();
    }

    // ==================== Inner Classes ====================

    private static class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {
        private List<DocumentItem> items;
        private final OnItemClickListener listener;

        interface OnItemClickListener {
            void onItemClick(DocumentItem item);
        }

        DocumentAdapter(List<DocumentItem> items, OnItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /**
         * Replaces the list reference and redraws everything; no diff is computed.
         */
        void updateData(@NonNull List<DocumentItem> newItems) {
            this.items = newItems;
            notifyDataSetChanged();
        }

        private static int dp2px(Context ctx, float dp) {
            return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
        }

        /**
         * Being static, the adapter cannot reach the activity's palette, so it reads night mode
         * from the context again and repeats the matching colour values.
         */
        private static boolean isDarkMode(Context ctx) {
            return (ctx.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            boolean dark = isDarkMode(ctx);
            int rowSurface = dark ? 0xFF1E1E1E : 0xFFFFFFFF;
            int rowBorder = dark ? 0xFF333333 : 0xFFE9ECEF;
            int rowTitle = dark ? 0xFFE5E7EB : 0xFF212529;
            int rowPreview = dark ? 0xFF9CA3AF : 0xFF868E96;

            CardView cardView = new CardView(ctx);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            cardParams.setMargins(dp2px(ctx, 20), dp2px(ctx, 4),
                    dp2px(ctx, 20), dp2px(ctx, 8));
            cardView.setLayoutParams(cardParams);
            cardView.setRadius(dp2px(ctx, 16));
            // Zero elevation leaves no shadow; the visible outline comes from the stroked
            // background on innerLayout instead.
            cardView.setCardElevation(0f);
            cardView.setMaxCardElevation(0f);
            cardView.setCardBackgroundColor(rowSurface);
            cardView.setClickable(true);
            cardView.setFocusable(true);
            TypedValue outValue = new TypedValue();
            ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            // The theme's selectable background is applied as a foreground so the touch feedback
            // draws over the card's content.
            cardView.setForeground(ctx.getDrawable(outValue.resourceId));

            LinearLayout innerLayout = new LinearLayout(ctx);
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            innerLayout.setPadding(
                    dp2px(ctx, 16), dp2px(ctx, 16),
                    dp2px(ctx, 16), dp2px(ctx, 16)
            );
            GradientDrawable gdCard = new GradientDrawable();
            gdCard.setColor(rowSurface);
            gdCard.setCornerRadius(dp2px(ctx, 16));
            gdCard.setStroke(dp2px(ctx, 1), rowBorder);
            innerLayout.setBackground(gdCard);

            TextView tvTitle = new TextView(ctx);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvTitle.setTextColor(rowTitle);
            tvTitle.setTypeface(null, Typeface.BOLD);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            tvTitle.setMaxLines(1);

            TextView tvSubTitle = new TextView(ctx);
            tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvSubTitle.setTextColor(rowPreview);
            tvSubTitle.setSingleLine(true);
            tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
            tvSubTitle.setPadding(0, dp2px(ctx, 6), 0, 0);

            innerLayout.addView(tvTitle);
            innerLayout.addView(tvSubTitle);
            cardView.addView(innerLayout);

            return new ViewHolder(cardView, tvTitle, tvSubTitle);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DocumentItem item = items.get(position);
            holder.tvTitle.setText(item.title);
            holder.tvSubTitle.setText(item.preview);
            // The listener is reset on every bind so a recycled card always opens the item now at
            // its position.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(item);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps direct references to the two text views so binding does no view lookups.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvSubTitle;

            ViewHolder(@NonNull CardView itemView, TextView tvTitle, TextView tvSubTitle) {
                super(itemView);
                this.tvTitle = tvTitle;
                this.tvSubTitle = tvSubTitle;
            }
        }
    }
}
