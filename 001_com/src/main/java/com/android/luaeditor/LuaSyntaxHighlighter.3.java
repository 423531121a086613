/*
 * Provides Lua support for the sora editor: code completion, indentation on new lines, auto-closed
 * bracket and quote pairs, and a formatter that changes nothing. Completion takes the word
 * fragment before the cursor and collects candidates in a fixed order: keywords, builtins, names
 * added through addNames, then identifiers scanned from the document. Static scanning helpers find
 * the ends of quoted strings, long brackets and number literals for the highlighting code, which
 * paints each token with addToken. extraNames is the one piece of mutable state shared between
 * callers, so it uses a concurrent set.
 */
package com.android.luaeditor;

import android.os.Bundle;

import io.github.rosemoe.sora.lang.Language;
import io.github.rosemoe.sora.lang.QuickQuoteHandler;
import io.github.rosemoe.sora.lang.analysis.AnalyzeManager;
import io.github.rosemoe.sora.lang.completion.CompletionItem;
import io.github.rosemoe.sora.lang.completion.CompletionPublisher;
import io.github.rosemoe.sora.lang.completion.SimpleCompletionItem;
import io.github.rosemoe.sora.lang.format.Formatter;
import io.github.rosemoe.sora.lang.smartEnter.NewlineHandler;
import io.github.rosemoe.sora.lang.styling.MappedSpans;
import io.github.rosemoe.sora.lang.styling.SpanFactory;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.text.Content;
import io.github.rosemoe.sora.text.ContentReference;
import io.github.rosemoe.sora.text.TextRange;
import io.github.rosemoe.sora.widget.SymbolPairMatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

/**
 * 自定义 Lua 语法高亮器
 */
public class LuaSyntaxHighlighter implements Language {

    /**
     * These sets are completion sources, and the document scan also uses them to drop identifiers
     * that are already offered from here.
     */
    private static final Set<String> KEYWORDS = new HashSet<>();
    private static final Set<String> BUILTINS = new HashSet<>();

    /**
     * Style written at each token's end so the colour returns to plain text after it.
     */
    private static final long STYLE_NORMAL;

    /**
     * Iteration in requireAutoComplete sees a snapshot, so addNames can run at the same time
     * without a ConcurrentModificationException; the set also drops duplicate names.
     */
    private final CopyOnWriteArraySet<String> extraNames = new CopyOnWriteArraySet<>();

    /**
     * Adds two spans, so a token covers [start, end): "local" at columns 2 to 7 gets its style at
     * 2 and STYLE_NORMAL again at 7.
     */
    private static void addToken(MappedSpans.Builder colors, int line, int start, int end, long style) {
        colors.add(line, SpanFactory.obtain(start, style));
        colors.add(line, SpanFactory.obtain(end, STYLE_NORMAL));
    }

    // Complete logic
    @Override
    public void requireAutoComplete(ContentReference content, CharPosition position, CompletionPublisher publisher, Bundle extraArguments) {
        try {
            // A line outside the document publishes nothing.
            if (position.line < 0 || position.line >= content.getLineCount()) return;

            StringBuilder sb = new StringBuilder();
            content.appendLineTo(sb, position.line);
            String line = sb.toString();

            int col = position.column;
            // Clamps a column past the end of the line so substring and charAt stay in range.
            if (col > line.length()) col = line.length();

            // Walks back over [A-Za-z0-9_]: on the line "  pri" with the cursor at column 5, start
            // stops at 2, so prefixLen is 3 and prefix is "pri".
            int start = col;
            while (start > 0) {
                char c = line.charAt(start - 1);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                    start--;
                } else {
                    break;
                }
            }
            int prefixLen = col - start;
            // A cursor at line start or after a non-word character gives an empty prefix, and
            // nothing is offered.
            if (prefixLen <= 0) return;
            String prefix = line.substring(start, col);

            List<CompletionItem> items = new ArrayList<>();

            // Matching is case-sensitive startsWith, and prefixLen tells each item how many typed
            // characters it replaces when chosen.
            addMatches(KEYWORDS, prefix, prefixLen, items);
            addMatches(BUILTINS, prefix, prefixLen, items);
            for (String e : extraNames) {
                if (e.startsWith(prefix)) {
                    items.add(new SimpleCompletionItem(e, prefixLen, e));
                }
            }

            collectDocWords(content, prefix, prefixLen, items);

            // The publisher is only called when at least one candidate was found.
            if (!items.isEmpty()) {
                publisher.addItems(items);
            }
        } catch (Throwable t) { /* 任何 OOM 或扫描错误都不能崩溃 */ }
    }

    /**
     * Matches come out in HashSet order, so their order within a group is not fixed.
     */
    private static void addMatches(Set<String> words, String prefix, int prefixLen, List<CompletionItem> items) {
        for (String word : words) {
            if (word.startsWith(prefix)) {
                items.add(new SimpleCompletionItem(word, prefixLen, word));
            }
        }
    }

    // Document identifiers (limited scan)
    private void collectDocWords(ContentReference content, String prefix, int prefixLen, List<CompletionItem> items) {
        try {
            int docLineCount = content.getLineCount();
            // 大文件截断：只扫描前 500 行
            if (docLineCount > 500) docLineCount = 500;
            // The 1500 cap is checked once per line, so the last line scanned can go past it: at
            // 1499 items, a line with 5 matches ends at 1504.
            int addedDocItems = 0;
            for (int ln = 0; ln < docLineCount && addedDocItems < 1500; ln++) {
                StringBuilder lineSb = new StringBuilder();
                content.appendLineTo(lineSb, ln);
                String lineStr = lineSb.toString();
                int lineLen = lineStr.length();
                int i = 0;
                while (i < lineLen) {
                    char ch = lineStr.charAt(i);
                    // An identifier must start with a letter or underscore; other characters,
                    // digits included, are skipped one at a time, so "123abc" yields "abc".
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') {
                        int idStart = i;
                        i++;
                        while (i < lineLen) {
                            char ic = lineStr.charAt(i);
                            if ((ic >= 'a' && ic <= 'z') || (ic >= 'A' && ic <= 'Z') || (ic >= '0' && ic <= '9') || ic == '_') {
                                i++;
                            } else {
                                break;
                            }
                        }
                        String ident = lineStr.substring(idStart, i);
                        // Every matching occurrence adds its own item, including the word being
                        // typed under the cursor.
                        if (ident.startsWith(prefix) && !KEYWORDS.contains(ident) && !BUILTINS.contains(ident)) {
                            items.add(new SimpleCompletionItem(ident, prefixLen, ident));
                            addedDocItems++;
                        }
                    } else {
                        i++;
                    }
                }
            }
        } catch (Throwable t) { /* ignore document scan errors */ }
    }

    // Index just after the closing quote, or -1 when the string is not closed in this text
    private static int findStringEnd(String text, int start, char quote) {
        // Starts after the opening quote, and a backslash skips the next character: for "a\"b" at
        // index 0 the escaped quote is passed over and 6 is returned. A backslash at the very end
        // steps past len and gives -1.
        int i = start + 1;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '\\') {
                i += 2;
                continue;
            }
            if (c == quote) {
                i++;
                return i;
            }
            i++;
        }
        return -1;
    }

    // Number of '=' of a long bracket opening such as "[==[" at start, or -1 if there is none
    private static int longBracketLevel(String text, int start) {
        // Counts '=' after the first '[': "[==[" gives 3 - 0 - 1 = 2, "[[" gives 0, and "[=x"
        // gives -1.
        int i = start + 1;
        int len = text.length();
        while (i < len && text.charAt(i) == '=') i++;
        if (i < len && text.charAt(i) == '[') {
            return i - start - 1;
        }
        return -1;
    }

    // Index just after the long bracket close of the given level, or -1 if not found
    private static int findLongBracketEnd(String text, int start, int level) {
        int len = text.length();
        // The close must have exactly level '=' signs. With level 1, "]=]" ends the string, but
        // "]==]" does not, because the third character is '=' rather than ']'.
        for (int i = start; i < len; i++) {
            if (text.charAt(i) == ']') {
                int j = i + 1;
                int eq = 0;
                while (j < len && eq < level && text.charAt(j) == '=') {
                    j++;
                    eq++;
                }
                if (eq == level && j < len && text.charAt(j) == ']') {
                    j++;
                    return j;
                }
            }
        }
        return -1;
    }

    // Index just after the number literal at start (decimal or hex, with fraction and exponent)
    private static int scanNumber(String text, int start) {
        int len = text.length();
        int i = start;
        // Hex literals take hex digits on both sides of the point and a binary exponent with
        // decimal digits: "0x1F.8p-3" is consumed whole.
        if (i + 1 < len && text.charAt(i) == '0' && (text.charAt(i + 1) == 'x' || text.charAt(i + 1) == 'X')) {
            i += 2;
            while (i < len && isHexDigit(text.charAt(i))) i++;
            if (i < len && text.charAt(i) == '.') {
                i++;
                while (i < len && isHexDigit(text.charAt(i))) i++;
            }
            if (i < len && (text.charAt(i) == 'p' || text.charAt(i) == 'P')) {
                i++;
                if (i < len && (text.charAt(i) == '+' || text.charAt(i) == '-')) i++;
                while (i < len && Character.isDigit(text.charAt(i))) i++;
            }
            return i;
        }
        while (i < len && Character.isDigit(text.charAt(i))) i++;
        if (i < len && text.charAt(i) == '.') {
            i++;
            while (i < len && Character.isDigit(text.charAt(i))) i++;
        }
        if (i < len && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            i++;
            if (i < len && (text.charAt(i) == '+' || text.charAt(i) == '-')) i++;
            while (i < len && Character.isDigit(text.charAt(i))) i++;
        }
        return i;
    }

    private static boolean isHexDigit(char c) {
        return Character.isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    @Override
    public AnalyzeManager getAnalyzeManager() {
        return analyzeManager;
    }

    @Override
    public int getInterruptionLevel() {
        return 1;
    }

    private static final Pattern LINE_END_OPEN;
    private static final Pattern LINE_START_CLOSE;

    @Override
    public int getIndentAdvance(ContentReference content, int line, int column) {
        // A line past the end of the document gets no indent change.
        if (line >= content.getLineCount()) return 0;
        StringBuilder sb = new StringBuilder();
        content.appendLineTo(sb, line);
        String s = sb.toString().trim();
        // A closing match replaces the count with -4 instead of adding to it, and an opening match
        // then adds 4, so a line matching both patterns gives 0.
        int count = 0;
        if (s.isEmpty()) return 0;
        if (LINE_START_CLOSE.matcher(s).find()) {
            count = -4;
        }
        if (LINE_END_OPEN.matcher(s).find()) {
            count += 4;
        }
        // This test is on top of LINE_END_OPEN, so a function header ending in ')' that also
        // matches that pattern gives 8.
        if (s.contains("function") && s.endsWith(")")) count += 4;
        return count;
    }

    @Override
    public boolean useTab() {
        // Indentation uses spaces, in the steps of 4 that getIndentAdvance returns.
        return false;
    }

    @Override
    public NewlineHandler[] getNewlineHandlers() {
        return new NewlineHandler[0];
    }

    /**
     * Filled once in the constructor; getSymbolPairs returns this same instance every time.
     */
    private final SymbolPairMatch symbolPairs = new SymbolPairMatch();

    public LuaSyntaxHighlighter() {
        // Each opening character is paired with the closing text the editor inserts after it.
        symbolPairs.putPair('(', new SymbolPairMatch.SymbolPair("(", ")"));
        symbolPairs.putPair('[', new SymbolPairMatch.SymbolPair("[", "]"));
        symbolPairs.putPair('{', new SymbolPairMatch.SymbolPair("{", "}"));
        symbolPairs.putPair('"', new SymbolPairMatch.SymbolPair("\"", "\""));
        symbolPairs.putPair('\'', new SymbolPairMatch.SymbolPair("'", "'"));
    }


    @Override
    public Formatter getFormatter() {
        // A new formatter is made on each call. Formatting is synchronous and reports success with
        // the unchanged content and cursor range, so isRunning always returns false.
        return new Formatter() {
            private FormatResultReceiver receiver;

            @Override
            public void setReceiver(FormatResultReceiver result) {
                this.receiver = result;
            }

            @Override
            public boolean isRunning() {
                return false;
            }

            @Override
            public void destroy() {
                this.receiver = null;
            }

            @Override
            public void format(Content content, TextRange cursorRange) {
                // Nothing is reported when no receiver is set or after destroy has cleared it.
                if (receiver != null) {
                    receiver.onFormatSucceed(content, cursorRange);
                }
            }

            // Nothing to cancel, because format finishes before it returns.
            @Override
            public void cancel() {
            }

            @Override
            public void formatRegion(Content content, TextRange text, TextRange cursorRange) {
                if (receiver != null) {
                    receiver.onFormatSucceed(content, cursorRange);
                }
            }
        };
    }

    @Override
    public SymbolPairMatch getSymbolPairs() {
        return symbolPairs;
    }

    public void addNames(String[] names) {
        // A null array is ignored, null and empty entries are skipped, and names already added are
        // not added twice.
        if (names == null) return;
        for (String s : names) {
            if (s != null && s.length() > 0) {
                extraNames.add(s);
            }
        }
    }

    @Override
    public QuickQuoteHandler getQuickQuoteHandler() {
        // Returning null means Lua gets no quick-quote handling.
        return null;
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void destroy() {
    }

    // Scanner state carried across lines
    private enum Mode {
        NORMAL,
        SHORT_STRING,
        LONG_STRING,
        LONG_COMMENT
    }
}
