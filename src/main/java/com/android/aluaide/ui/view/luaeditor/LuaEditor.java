/*
 * Extends LuaEditor2 into a Lua code editor. At construction it sets up syntax highlighting, line
 * numbers, undo and a day/night color scheme, and it adds helpers for cursor placement, line
 * jumps, file saving and keyboard shortcuts. A private SearchBar view is inserted into the
 * editor's parent layout on demand. Its query box drives the inherited searcher through a 300 ms
 * debounced task, while counterTask polls the searcher every 200 ms to refresh the match counter
 * for as long as the bar is attached. Theme state is shared through appliedNight, which
 * applyThemeByMode reads to skip rebuilding when the detected mode is unchanged and which setDark
 * overrides.
 */
package com.android.aluaide.ui.view.luaeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.aluaide.R;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.view.luaeditor.selection.LuaEditor2;
import com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common.Document;
import com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common.Language;
import com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common.TextBuffer;
import com.android.luaeditor.LuaColorScheme;
import com.android.luaeditor.LuaColorSchemeDark;
import com.android.luaeditor.LuaSyntaxHighlighter;
import com.teldarel.designer.EditorThemeStore;

import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.EditorSearcher;
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme;

import java.io.File;
import java.io.FileWriter;

/**
 * LuaEditor - Lua 代码编辑器（zh_CN 界面）。
 */
public class LuaEditor extends LuaEditor2 {

	private Context editorContext;
	private String filePath;

	private LuaSyntaxHighlighter highlighter;
	/**
	 * Starting at -1 matches neither computed value 0 or 1, so the first applyThemeByMode call
	 * always installs a scheme.
	 */
	private int appliedNight = -1; // -1=未设置, 0=浅色, 1=深色

	/**
	 * Created lazily by showSearchPanel and kept after hiding, so the same instance, with its
	 * query and replace text, is reattached on the next opening; null until the panel is first
	 * opened.
	 */
	private SearchBar searchBar;

	// 搜索栏周期性刷新计数任务（开/关面板时启动/停止）
	private final Runnable counterTask = new Runnable() {
		// Reschedules itself every 200 ms and ends on its own once the bar has no parent, so
		// detaching the bar also stops the loop.
		@Override public void run() {
			if (searchBar == null || searchBar.getParent() == null) return;
			searchBar.updateCounter();
			searchBar.postDelayed(this, 200);
		}
	};

	public LuaEditor(Context context) {
		super(context);
		initEditor(context);
	}

	public LuaEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEditor(context);
	}

	/**
	 * Shared by both constructors; applyThemeByMode runs last, after the highlighter and editor
	 * options are in place.
	 */
	private void initEditor(Context context) {
		editorContext = context;
		setTypefaceText(Typeface.MONOSPACE);

		// 使用 Lua 语法高亮器
		highlighter = new LuaSyntaxHighlighter();
		setEditorLanguage(highlighter);

		// 行号
		setLineNumberEnabled(true);

		// 当前行高亮
		setHighlightCurrentLine(true);

		// 撤销/重做
		setUndoEnabled(true);

		// Tab 宽度 4 空格
		setTabWidth(4);

		// 输入法组合输入（中文输入法等）时也进行自动补全
		try {
			// The catch lets construction continue if getProps() or this field fails at runtime;
			// completion during composing is then simply left at its default.
			getProps().autoCompletionOnComposing = true;
		} catch (Throwable ignored) {}

		applyThemeByMode();
	}

	/** 把自定义词加入语法高亮命名集 */
	public void addNames(String[] names) {
		if (highlighter != null) highlighter.addNames(names);
	}

	@Override
	public void setText(CharSequence text) {
		super.setText(text);
	}

	/** 按字符偏移设置光标，越界时限制到文本范围内 */
	public void setSelection(int position) {
		// Example: with 10 characters, 15 becomes 10 and -3 becomes 0; the clamped offset is
		// converted to a line and column through the text's indexer because the selection call
		// below takes a line/column pair.
		int len = getText().length();
		if (position < 0) position = 0;
		else if (position > len) position = len;
		CharPosition pos = getText().getIndexer().getCharPosition(position);
		setSelection(pos.line, pos.column);
	}

	/** 在指定位置插入文本 */
	public void setTextAtPosition(int position, String text) {
		// A negative position skips moving the cursor, so the text is inserted wherever the cursor
		// already is.
		setEdited(false);
		if (position >= 0) setSelection(position);
		insertText(text);
	}

	/** 跳转到指定行（1-based） */
	public void moveToLine(int line) {
		int max = getLineCount();
		if (line > max) line = max;
		if (line < 1) line = 1;
		setSelection(getText().getCharIndex(line - 1, 0));
	}

	public void setLanguage(Language language) {
		addNames(language.getNames());
	}

	public void setHostContext(Context context) {
		editorContext = context;
	}

	public void bindProgressBar(ProgressBar pb) {
	}

	/** 打开跳转到指定行对话框 */
	public void openGoToLine() {
		showGoToLineDialog();
	}

	public void openSearchPanel() {
		showSearchPanel();
	}

	/** 关闭搜索面板 */
	public void closeSearchPanel() {
		hideSearchPanel();
	}

	// ===================================================================
	// 顶部搜索面板 SearchBar 视图
	// ===================================================================

	private void showSearchPanel() {
		// Adding at index -1 appends the bar after the parent's existing children; the cast
		// requires the editor's parent to be a ViewGroup.
		if (searchBar == null) searchBar = new SearchBar(getContext());
		// The initial query and the counter loop are set up only when the bar is newly attached,
		// so reopening an already visible panel just refocuses the input; with no parent, nothing
		// is attached but focusInput still runs.
		if (searchBar.getParent() == null) {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				parent.addView(searchBar, -1,
					new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// 选区文本（无选区时取光标处单词）作为初始查询
				String sel = getSelectedText();
				if (sel == null || sel.isEmpty()) sel = wordAtCursor();
				// 多行或过长的文本不填入搜索框
				if (sel != null && !sel.isEmpty() && sel.length() < 100 && sel.indexOf('\n') < 0) {
					searchBar.setQuery(sel);
				}
				// First counter refresh after 100 ms; counterTask keeps itself going from then on,
				// and setQuery has already queued the debounced search.
				searchBar.postDelayed(counterTask, 100);
			}
		}
		searchBar.focusInput();
	}

	private void hideSearchPanel() {
		// Returns at once if the panel was never opened. Both pending callbacks are removed before
		// detaching, so no debounced search or counter refresh runs against a hidden bar.
		if (searchBar == null) return;
		searchBar.removeCallbacks(counterTask);
		searchBar.removeCallbacks(searchBar.searchTask);
		ViewGroup parent = (ViewGroup) searchBar.getParent();
		if (parent != null) parent.removeView(searchBar);
		// 停止搜索
		try { getSearcher().stopSearch(); } catch (Throwable ignored) {}
		// 把软键盘一并收起
		try {
			InputMethodManager imm = (InputMethodManager)
				getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
		} catch (Throwable ignored) {}
	}

	/** 取光标所在处的单词（字母、数字、下划线），没有时返回 null */
	private String wordAtCursor() {
		try {
			// Scans left and right from the cursor's left offset over word characters. Example: in
			// local foo_1 = 2 with the cursor between fo and o_1, start walks back to f and end
			// forward past 1, giving foo_1; a cursor between two spaces leaves end equal to start,
			// so null is returned.
			int end = getCursor().getLeft();
			String s = getText().toString();
			int length = s.length();
			int start;
			for (start = end; start > 0 && isWordChar(s.charAt(start - 1)); start--) {}
			for (; end < length && isWordChar(s.charAt(end)); end++) {}
			if (end > start) {
				return s.substring(start, end);
			}
		} catch (Throwable ignored) {}
		return null;
	}

	private static boolean isWordChar(char c) {
		// ASCII letters, digits and underscore only; any other character, including non-ASCII
		// letters, ends a word.
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_';
	}

	/**
	 * 判断当前编辑器是否处于夜间模式。
	 */
	private boolean isNightMode(Context context) {
		try {
			// Resolves the mode in priority order: an explicit AppCompat default night mode, then
			// the night bits of the context's configuration, then a stored nightmode preference in
			// which only the value 2 means dark. Any other outcome, including every lookup
			// failing, means light.
			int mode = AppCompatDelegate.getDefaultNightMode();
			if (mode == AppCompatDelegate.MODE_NIGHT_YES) return true;
			if (mode == AppCompatDelegate.MODE_NIGHT_NO) return false;
		} catch (Throwable ignored) {}
		if (context != null) {
			try {
				int uiMode = context.getResources().getConfiguration().uiMode
					& Configuration.UI_MODE_NIGHT_MASK;
				// An undefined configuration night value matches neither branch and falls through
				// to the preference check.
				if (uiMode == Configuration.UI_MODE_NIGHT_YES) return true;
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) return false;
			} catch (Throwable ignored) {}
			try {
				SharedPreferences sp =
					PreferenceManager.getDefaultSharedPreferences(context);
				if (sp != null && sp.contains("nightmode")) {
					// The default 1 is never used here because contains() was checked first.
					return sp.getInt("nightmode", 1) == 2;
				}
			} catch (Throwable ignored) {}
		}
		return false;
	}

	public void applyThemeByMode() {
		// Runs at construction and on every configuration change. A fresh scheme is built only
		// when the mode changed, so repeated calls in the same mode keep colors set through
		// setTextColor and the other setters.
		int night = isNightMode(getContext()) ? 1 : 0;
		if (night == appliedNight) return;
		// Stored before applyCustomTheme because that method reads appliedNight to pick the dark
		// or light variant.
		appliedNight = night;
		EditorColorScheme scheme = (night != 0)
			? new LuaColorSchemeDark()
			: new LuaColorScheme();
		applyCustomTheme(scheme);
		setColorScheme(scheme);
		// An open search bar is recolored as well, since its colors are computed from the mode and
		// not taken from the scheme.
		if (searchBar != null) searchBar.applyTheme();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyThemeByMode();
	}

	/** 获取选中的文本 */
	public String getSelectedText() {
		// Left and right are character offsets; with no selection the result is an empty string,
		// never null.
		int start = getCursor().getLeft();
		int end = getCursor().getRight();
		if (end > start) {
			return getText().subSequence(start, end).toString();
		}
		return "";
	}

	/** 切换深色模式 */
	public void setDark(boolean dark) {
		// 手动指定深浅色覆盖 applyThemeByMode 的自动结果
		this.appliedNight = dark ? 1 : 0;
		// Unlike applyThemeByMode, this always builds a new scheme, even for an unchanged mode,
		// which discards earlier per-token color changes. A later configuration change replaces it
		// only if the detected mode differs from the value stored here.
		EditorColorScheme scheme = dark
			? new LuaColorSchemeDark()
			: new LuaColorScheme();
		applyCustomTheme(scheme);
		setColorScheme(scheme);
		if (searchBar != null) searchBar.applyTheme();
	}

	/** 开关自动换行 */
	public void setWordWrap(boolean wrap) {
		setWordwrap(wrap);
	}

	/** 获取文件路径 */
	@Override
	public String getFilePath() {
		// Prefers the locally held path and falls back to the base class's value when it is null.
		return filePath != null ? filePath : super.getFilePath();
	}

	/** 撤销 */
	public void undoEdit() {
		try {
			// Undo runs only when canUndo() allows it, and any failure is swallowed; redoEdit
			// below calls redo without such a check.
			if (canUndo()) {
				undo();
			}
		} catch (Throwable ignored) {
		}
		setEdited(false);
	}

	/** 重做 */
	public void redoEdit() {
		try { redo(); } catch (Throwable ignored) {}
		setEdited(false);
	}

	/** 保存文件 */
	public boolean saveFile() {
		// Writes to the path that setFilePath gave the base class.
		return writeTextToFile(getFilePath());
	}

	/** 将编辑器内容写入指定文件 */
	public boolean writeTextToFile(String path) {
		// A null path returns true without writing anything; any exception while opening or
		// writing returns false. The text is written with FileWriter's default charset and
		// replaces the whole file.
		if (path == null) return true;
		try {
			File file = new File(path);
			try (FileWriter writer = new FileWriter(file)) {
				writer.write(getText().toString());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// =======================================================================
	// 颜色相关
	// =======================================================================

	public void setTextColor(int v) { getColorScheme().setColor(EditorColorScheme.TEXT_NORMAL, v); }
	/**
	 * Each setter writes into the currently installed scheme, so a later scheme rebuild by
	 * applyThemeByMode or setDark replaces these values.
	 */
	public void setKeywordColor(int v) { getColorScheme().setColor(EditorColorScheme.KEYWORD, v); }
	public void setCommentColor(int v) { getColorScheme().setColor(EditorColorScheme.COMMENT, v); }
	public void setStringColor(int v) { getColorScheme().setColor(EditorColorScheme.LITERAL, v); }
	public void setTextHighlightColor(int v) { getColorScheme().setColor(30, v); }
	public void setBackgoudColor(int v) { getColorScheme().setColor(EditorColorScheme.WHOLE_BACKGROUND, v); }
	/**
	 * setBasewordColor and setUserwordColor write the same TEXT_NORMAL slot as setTextColor, so
	 * the last of the three calls wins.
	 */
	public void setBasewordColor(int v) { getColorScheme().setColor(EditorColorScheme.TEXT_NORMAL, v); }
	public void setUserwordColor(int v) { getColorScheme().setColor(EditorColorScheme.TEXT_NORMAL, v); }

	// 面板颜色：空实现
	public void setPanelBackgroundColor(int v) {}
	public void setPanelTextColor(int v) {}

	/**
	 * 快捷键（A 全选 / C 复制 / V 粘贴 / X 剪切 / Y 重做 / Z 撤销）。
	 */
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		// Handled keys return true so the base class does not also act on them; any other key, or
		// an event carrying modifiers other than control alone, goes to super.
		if (event != null && event.hasModifiers(KeyEvent.META_CTRL_ON)) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_C: copyText(); return true;
				case KeyEvent.KEYCODE_V: pasteText(); return true;
				case KeyEvent.KEYCODE_X: cutText(); return true;
				case KeyEvent.KEYCODE_Z: undo(); return true;
				case KeyEvent.KEYCODE_Y: redo(); return true;
				case KeyEvent.KEYCODE_A: selectAll(); return true;
				default: break;
			}
		}
		return super.onKeyShortcut(keyCode, event);
	}

	private void applyCustomTheme(EditorColorScheme scheme) {
		// Passes the stored appliedNight rather than detecting the mode again, so callers must
		// update appliedNight first.
		EditorThemeStore.apply(getContext(), scheme, appliedNight != 0);
	}

	/** 弹出跳转到指定行的输入对话框 */
	public void showGoToLineDialog() {
		// 沿 ContextWrapper 链找到所属 Activity，找不到则不弹出
		Context context = getContext();
		// Unwraps wrapper contexts until an Activity is found. Example: an Application context
		// unwraps to its base context, which is not a ContextWrapper, so the method returns
		// without showing a dialog.
		while (!(context instanceof Activity)) {
			if (!(context instanceof ContextWrapper)) {
				return;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		Activity activity = (Activity) context;
		InputDialog dialog = new InputDialog(activity);
		dialog.setTitleText(R.string.jump);
		// The keyboard offers digits only, yet onInput still parses defensively.
		dialog.getInputView().setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setPositiveButton(android.R.string.ok, new GoToLine(this));
		dialog.show();
	}

	/**
	 * Static listener that holds an explicit editor reference and turns the dialog text into a
	 * 0-based line for jumpToLine.
	 */
	private static final class GoToLine implements InputDialog.InputListener {
		private final LuaEditor editor;

		GoToLine(LuaEditor editor) {
			this.editor = editor;
		}

		@Override
		public void onInput(Dialog dialog, String input) {
			// Null, blank or non-numeric input, including numbers beyond int range, ends without
			// any jump.
			if (input == null) {
				return;
			}

			String text = input.trim();
			if (text.length() == 0) {
				return;
			}

			int line;
			try {
				line = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return;
			}

			// Example: input 12 in an 8-line file becomes 11, clamps to maxLines 7, and jumps to
			// the last line; input 0 or -4 clamps to 0.
			line -= 1;

			// 按编辑器实际行数限制到合法范围
			int maxLines = editor.getLineCount() - 1;
			if (line < 0) line = 0;
			if (line > maxLines) line = maxLines;

			// When getLineCount() returns 0, maxLines is -1 and the clamp above yields -1, so this
			// guard keeps the argument at 0.
			editor.jumpToLine(line < 0 ? 0 : line);
		}
	}

	/** 文档代理：直接返回 editor 的当前文本 */
	public static class TextDoc extends Document {
		/**
		 * Passes a null TextBuffer to Document and answers these four reads from the live editor
		 * text, so each call reflects the current content rather than a snapshot taken at
		 * construction.
		 */
		private final LuaEditor editor;
		public TextDoc(LuaEditor e) {
			super((TextBuffer) null);
			this.editor = e;
		}
		@Override public String toString() { return editor.getText().toString(); }
		@Override public int length() { return editor.getText().length(); }
		@Override public char charAt(int i) { return editor.getText().charAt(i); }
		@Override public CharSequence subSequence(int s, int e) { return editor.getText().subSequence(s, e); }
	}

	/** 返回文档代理 */
	public Document getDocument() {
		// Builds a new proxy on every call; each one holds only the editor reference.
		return new TextDoc(this);
	}

	// =======================================================================
	// 顶部搜索面板 SearchBar 视图
	// =======================================================================

	private class SearchBar extends LinearLayout {
		/**
		 * Four stacked rows: the counter with the case and close buttons, the query input, the
		 * replace input, and previous, next, replace and replace-all buttons; every action
		 * delegates to the enclosing editor's getSearcher().
		 */
		private final EditText      queryInput;
		private final EditText      replaceInput;
		private final TextView      counter;
		private final TextView      prevBtn;
		private final TextView      nextBtn;
		private final TextView      caseBtn;
		private final TextView      closeBtn;
		private final TextView      replaceBtn;
		private final TextView      replaceAllBtn;
		/**
		 * Passed as the second SearchOptions argument on every search; toggling it reruns the
		 * search and switches the Aa button between red and the accent color.
		 */
		private boolean caseInsensitive = false;

		// 搜索输入防抖
		private final Runnable searchTask = new Runnable() {
			// Posted from afterTextChanged with a 300 ms delay after any pending copy is removed.
			// Example: typing a, b, c within 300 ms of each other runs one search for abc.
			@Override public void run() {
				doSearch(queryInput.getText().toString());
			}
		};

		SearchBar(Context ctx) {
			super(ctx);
			// Children are built in the order the fields are declared, and colors are applied only
			// at the end, once every control exists.
			setOrientation(VERTICAL);
			setPadding(dp(8), dp(2), dp(8), dp(4));

			// ---- 第一行：结果计数 + Aa 开关 + 关闭按钮 ----
			{
				LinearLayout row = new LinearLayout(ctx);
				row.setOrientation(HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp(8), dp(3), dp(8), dp(3));

				counter = new TextView(ctx);
				counter.setTextSize(12);
				counter.setText("结果 0/0");
				counter.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				row.addView(counter, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				caseBtn = mkButton("Aa");
				caseBtn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						caseInsensitive = !caseInsensitive;
						caseBtn.setTextColor(caseInsensitive ? 0xFFE53935 : accentColor());
						doSearch(queryInput.getText().toString());
					}
				});
				row.addView(caseBtn);

				closeBtn = mkButton("关闭");
				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { hideSearchPanel(); }
				});
				row.addView(closeBtn);

				addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// ---- 第二行：查询输入框 ----
			{
				LinearLayout row = new LinearLayout(ctx);
				row.setOrientation(HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);

				queryInput = new EditText(ctx);
				queryInput.setSingleLine(true);
				queryInput.setTextSize(14);
				queryInput.setHint("请输入搜索内容");
				queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				queryInput.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
				queryInput.setMinHeight(dp(24));
				queryInput.setGravity(Gravity.CENTER_VERTICAL);
				queryInput.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
					public void onTextChanged(CharSequence s, int st, int b, int c) {}
					public void afterTextChanged(Editable s) {
						removeCallbacks(searchTask);
						postDelayed(searchTask, 300);
					}
				});
				queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The keyboard's search action moves to the next match instead of
						// searching again; the text watcher already keeps the search current.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) { gotoNext(); return true; }
						return false;
					}
				});
				queryInput.setOnFocusChangeListener(new OnFocusChangeListener() {
					// Any focus change reruns applyTheme, which resets the text colors of every
					// control in the bar.
					public void onFocusChange(View v, boolean h) { applyTheme(); }
				});
				row.addView(queryInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// ---- 第三行：替换输入框 ----
			{
				LinearLayout row = new LinearLayout(ctx);
				row.setOrientation(HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);

				replaceInput = new EditText(ctx);
				replaceInput.setSingleLine(true);
				replaceInput.setTextSize(14);
				replaceInput.setHint("请输入替换内容");
				replaceInput.setMinHeight(dp(24));
				replaceInput.setGravity(Gravity.CENTER_VERTICAL);
				replaceInput.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean h) { applyTheme(); }
				});
				row.addView(replaceInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// ---- 第四行：上个 / 下个 + 替换 / 全部 ----
			{
				LinearLayout row = new LinearLayout(ctx);
				row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp(4), dp(4), dp(4), dp(4));

				// 上一个
				prevBtn = mkButton("上个");
				prevBtn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { gotoPrevious(); }
				});
				row.addView(prevBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				// 下一个
				nextBtn = mkButton("下个");
				nextBtn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { gotoNext(); }
				});
				row.addView(nextBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				// 替换按钮
				replaceBtn = mkButton("替换");
				replaceBtn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { replaceCurrent(); }
				});
				row.addView(replaceBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				// 全部按钮
				replaceAllBtn = mkButton("全部");
				replaceAllBtn.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { replaceAll(); }
				});
				row.addView(replaceAllBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

				addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// 按当前 night mode 设置所有运行时颜色
			boolean night = isNightMode(getContext());
			setBackgroundColor(night ? 0xFF2B2B2B : 0xFFFFFFFF);
			int fg = night ? 0xFFD4D4D4 : 0xDE000000;
			int dim = night ? 0xFF757575 : 0x61000000;
			int accent = night ? accentColor() : 0xDE000000;
			queryInput.setTextColor(fg);
			queryInput.setHintTextColor(dim);
			replaceInput.setTextColor(fg);
			replaceInput.setHintTextColor(dim);
			counter.setTextColor(dim);
			prevBtn.setTextColor(accent);
			nextBtn.setTextColor(accent);
			caseBtn.setTextColor(caseInsensitive ? 0xFFE53935 : accent);
			closeBtn.setTextColor(dim);
			replaceBtn.setTextColor(accent);
			replaceAllBtn.setTextColor(accent);
		}

		// ===== 构造辅助 =====

		// 竖向分割线
		private View dividerV() {
			View v = new View(getContext());
			v.setLayoutParams(new LayoutParams(
					dp(1), dp(18)));
			return v;
		}

		/** 放大镜图标: 空心圆 + 手柄 */
		private Drawable searchIconDrawable() {
			return drawIcon(new int[]{19, 19}, new int[]{33, 33});
		}

		/** 替换图标: 两段空心圆弧构成循环 */
		private Drawable replaceIconDrawable() {
			int sz = 48;
			Bitmap bmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
			Canvas cvs = new Canvas(bmp);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3.5f);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setColor(iconColor());
			RectF outer = new RectF(9, 9, 39, 39);
			// 上半弧 + 下半弧构成循环
			cvs.drawArc(outer, 30, 240, false, p);
			cvs.drawArc(outer, 210, 240, false, p);
			return new BitmapDrawable(bmp);
		}

		/** 空心放大镜图标：圆心 cc，手柄末端 te */
		private Drawable drawIcon(int[] cc, int[] te) {
			int sz = 48;
			Bitmap bmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
			Canvas cvs = new Canvas(bmp);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3.5f);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setColor(iconColor());
			int cx = cc[0], cy = cc[1];
			int cr = 9;
			cvs.drawCircle(cx, cy, cr, p);
			cvs.drawLine(cx + cr - 2, cy + cr - 2, te[0], te[1], p);
			return new BitmapDrawable(bmp);
		}

		/** 图标着色：夜间灰、日间蓝灰 */
		private int iconColor() {
			return isNightMode(getContext()) ? 0xFF808080 : 0xFF9AA0A6;
		}

		/** 输入框背景：圆角 + 细边框，聚焦时边框换色 */
		private Drawable inputBg(boolean focused) {
			boolean night = isNightMode(getContext());
			float r = dp(8);
			int bg = night ? 0xFF4C4C4C : 0xFF17191C;
			int border = focused ? (night ? 0xFF75C100 : 0xFF1565C0) : (night ? 0xFF4F4F4F : 0xFFD8DADE);
			GradientDrawable d = new GradientDrawable();
			d.setColor(bg);
			d.setCornerRadius(r);
			d.setStroke(dp(1), border);
			return d;
		}

		private Drawable pressBg() {
			boolean night = isNightMode(getContext());
			float r = dp(6);
			int pressed = night ? 0x47FFFFFF : 0x2E1565C0;
			StateListDrawable s = new StateListDrawable();
			GradientDrawable pressedBg = new GradientDrawable();
			pressedBg.setColor(pressed);
			pressedBg.setCornerRadius(r);
			GradientDrawable normalBg = new GradientDrawable();
			normalBg.setColor(0);
			normalBg.setCornerRadius(r);
			s.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
			s.addState(new int[]{}, normalBg);
			return s;
		}

		private TextView mkButton(String label) {
			TextView btn = new TextView(getContext());
			btn.setText(label);
			btn.setTextSize(16);
			btn.setPadding(dp(8), dp(2), dp(8), dp(2));
			btn.setMinHeight(dp(34));
			btn.setClickable(true);
			btn.setGravity(Gravity.CENTER);
			return btn;
		}

		private int accentColor() {
			boolean night = isNightMode(getContext());
			return night ? 0xFFCC7832 : 0xFF1565C0;
		}

		/** 主题切换后重刷所有颜色 */
		public void applyTheme() {
			// Called from LuaEditor when the theme changes and from the input focus listeners; the
			// values must stay identical to the constructor's block, or controls change color on
			// first focus.
			boolean night = isNightMode(getContext());
			// 根节点背景
			setBackgroundColor(night ? 0xFF2B2B2B : 0xFFFFFFFF);
			// 输入框文字色
			int fg = night ? 0xFFD4D4D4 : 0xDE000000;       // 浅色/黑色正文
			int dim = night ? 0xFF757575 : 0x61000000;      // 灰色暗色
			int accent = night ? accentColor() : 0xDE000000; // 夜间 accent，日间同正文
			queryInput.setTextColor(fg);
			queryInput.setHintTextColor(dim);
			replaceInput.setTextColor(fg);
			replaceInput.setHintTextColor(dim);
			counter.setTextColor(dim);
			prevBtn.setTextColor(accent);
			nextBtn.setTextColor(accent);
			caseBtn.setTextColor(caseInsensitive ? 0xFFE53935 : accent);
			closeBtn.setTextColor(dim);
			replaceBtn.setTextColor(accent);
			replaceAllBtn.setTextColor(accent);
		}

		// ===== 查询逻辑（操作 getSearcher()） =====

		void setQuery(String text) {
			// Moving the cursor to the end lets typing extend the prefilled query; setting the
			// text also fires the TextWatcher, which queues the debounced search.
			queryInput.setText(text);
			queryInput.setSelection(text.length());
		}

		void focusInput() {
			// Focus is requested first so the keyboard attaches to the query box; SHOW_IMPLICIT
			// asks for the keyboard without forcing it.
			queryInput.requestFocus();
			try {
				InputMethodManager imm = (InputMethodManager)
					getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(queryInput, InputMethodManager.SHOW_IMPLICIT);
				}
			} catch (Throwable ignored) {}
		}

		void doSearch(String query) {
			// A non-empty query starts a normal search with the current case flag; a null or empty
			// query stops the searcher, redraws the editor and resets the counter to 0/0. Searcher
			// errors are swallowed, leaving the previous state.
			EditorSearcher searcher = getSearcher();
			if (searcher == null) return;
			if (query != null && !query.isEmpty()) try {
				searcher.search(query, new EditorSearcher.SearchOptions(
					EditorSearcher.SearchOptions.TYPE_NORMAL, caseInsensitive));
			} catch (Throwable ignored) {}
			else {
				try { searcher.stopSearch(); } catch (Throwable ignored) {}
				LuaEditor.this.invalidate(); counter.setText("结果 0/0");
			}
		}

		void gotoNext() {
			EditorSearcher searcher = getSearcher();
			// Navigation and the replace actions below refresh the counter at once instead of
			// waiting for the next 200 ms poll.
			if (searcher != null) try { searcher.gotoNext(); } catch (Throwable ignored) {}
			updateCounter();
		}

		void gotoPrevious() {
			EditorSearcher searcher = getSearcher();
			if (searcher != null) try { searcher.gotoPrevious(); } catch (Throwable ignored) {}
			updateCounter();
		}

		void replaceCurrent() {
			EditorSearcher searcher = getSearcher();
			if (searcher != null) try {
				// An empty replace box replaces the current match with nothing.
				searcher.replaceThis(replaceInput.getText().toString());
			} catch (Throwable ignored) {}
			updateCounter();
		}

		void replaceAll() {
			EditorSearcher searcher = getSearcher();
			if (searcher != null) try {
				searcher.replaceAll(replaceInput.getText().toString());
			} catch (Throwable ignored) {}
			updateCounter();
		}

		void updateCounter() {
			try {
				EditorSearcher searcher = getSearcher();
				if (searcher == null) return;
				// Example: 5 matches with index 2 shows 3/5, since the index is shifted by one for
				// display; zero matches shows 0/0 whatever the index.
				boolean has = searcher.hasQuery();
				if (!has) { counter.setText("结果 0/0"); return; }
				int total = searcher.getMatchedPositionCount();
				int idx = searcher.getCurrentMatchedPositionIndex();
				counter.setText("结果 " + (total == 0 ? 0 : idx + 1) + "/" + total);
			} catch (Throwable ignored) {}
		}

		private int dp(int v) {
			// Converts dp to pixels, rounding to the nearest pixel. Example: 3 dp at density 1.5
			// is 4.5, which Math.round turns into 5.
			return Math.round(v * getResources().getDisplayMetrics().density);
		}
	}
}
