/*
 * Colours Lua source for the sora editor by lexing the whole text again on every analysis pass,
 * one line at a time. A line is scanned left to right, and each comment, string, number, keyword,
 * builtin or call name becomes a styled span. The lexer mode, the open quote character and the
 * long-bracket level live outside the line loop. An unclosed string or comment therefore carries
 * over and styles the following lines until its closing delimiter appears.
 */
package com.android.luaeditor;

import io.github.rosemoe.sora.lang.Language;
import io.github.rosemoe.sora.lang.analysis.SimpleAnalyzeManager;
import io.github.rosemoe.sora.lang.styling.MappedSpans;
import io.github.rosemoe.sora.lang.styling.SpanFactory;
import io.github.rosemoe.sora.lang.styling.Styles;
import io.github.rosemoe.sora.widget.SymbolPairMatch;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

/**
 * Langage Lua pour l'éditeur. Fournit la coloration syntaxique (mots‑clés,
 * fonctions natives, nombres, chaînes, commentaires).
 */
public class LuaSyntaxHighlighter implements Language {

    // Types de style supplémentaires
    public static final int COLOR_NUMBER = 100;
    public static final int COLOR_BUILTIN = 101;
    public static final int COLOR_FUNCTION = 102;

    // États du lexeur, persistants d'une ligne à l'autre
    private enum Mode {
        /**
         * No construct is left open, so the next line is scanned from its first column.
         */
        NORMAL,
        SHORT_STRING,   // chaîne délimitée par " ou '
        LONG_STRING,    // [[ ... ]]
        LONG_COMMENT    // --[[ ... ]]
    }

    /**
     * Words are checked against this set before BUILTINS, so a word present in both sets gets the
     * keyword style.
     */
    private static final Set<String> KEYWORDS = new HashSet<>();
    private static final Set<String> BUILTINS = new HashSet<>();

    private static final Pattern LINE_END_OPEN;
    private static final Pattern LINE_START_CLOSE;

    // Styles de syntaxe
    private static final long STYLE_NORMAL;
    private static final long STYLE_COMMENT;
    private static final long STYLE_LITERAL;
    private static final long STYLE_KEYWORD;
    private static final long STYLE_NUMBER;
    private static final long STYLE_BUILTIN;
    private static final long STYLE_FUNCTION;

    private final CopyOnWriteArraySet<String> extraNames = new CopyOnWriteArraySet<>();
    private final SymbolPairMatch symbolPairs = new SymbolPairMatch();

    /**
     * Called by the manager with the full text; the result replaces all previous styling, so
     * nothing persists between passes.
     */
    private final SimpleAnalyzeManager<Object> analyzeManager = new SimpleAnalyzeManager<Object>() {
        @Override
        protected Styles analyze(StringBuilder text, Delegate<Object> delegate) {
            MappedSpans.Builder spans = new MappedSpans.Builder();
            if (!(text.length() > 0)) {
                spans.determine(0);
            } else {
                String content = text.toString();
                // The -1 limit keeps trailing empty strings: "a\n" gives ["a", ""], two lines
                // matching the editor's two lines, where the default split would give only ["a"].
                String[] lines = content.split("\n", -1);

                Mode mode = Mode.NORMAL;
                // Holds the quote that opened a carried-over short string, so that only the same
                // quote character closes it.
                char stringChar = 0;
                // Level returned by longBracketLevel for the bracket that opened a carried-over
                // long string or comment; the closing bracket is searched for with this same
                // level.
                int longLevel = 0;

                // Cancellation is checked once per line; if cancelled, the remaining lines get no
                // spans but determine still runs below.
                for (int line = 0; line < lines.length && !delegate.isCancelled(); line++) {
                    String lineText = lines[line];
                    // Every line opens with a normal span at column 0, before any token of that
                    // line.
                    spans.add(line, SpanFactory.obtain(0, STYLE_NORMAL));
                    int len = lineText.length();
                    int i = 0;

                    // A negative end means the string does not close on this line: the whole line
                    // is literal and SHORT_STRING stays set for the next one.
                    if (mode == Mode.SHORT_STRING) {
                        int end = findStringEnd(lineText, i, stringChar);
                        if (end < 0) {
                            addToken(spans, line, 0, len, STYLE_LITERAL);
                            continue;
                        }
                        addToken(spans, line, 0, end, STYLE_LITERAL);
                        i = end;
                        mode = Mode.NORMAL;
                        stringChar = 0;
                    } else if (mode == Mode.LONG_STRING || mode == Mode.LONG_COMMENT) {
                        // Long strings and long comments share the same bracket search; only the
                        // style applied to the covered text differs.
                        long base = (mode == Mode.LONG_STRING) ? STYLE_LITERAL : STYLE_COMMENT;
                        int end = findLongBracketEnd(lineText, i, longLevel);
                        if (end < 0) {
                            addToken(spans, line, 0, len, base);
                            continue;
                        }
                        addToken(spans, line, 0, end, base);
                        i = end;
                        mode = Mode.NORMAL;
                    }

                    while (i < len) {
                        char c = lineText.charAt(i);

                        // Commentaire -- ou --[[ ]]
                        if (c == '-' && i + 1 < len && lineText.charAt(i + 1) == '-') {
                            // A long comment needs '[' right after the dashes and a non-negative
                            // level; any other "--" is a plain comment to the end of the line.
                            int lvl = (i + 2 < len && lineText.charAt(i + 2) == '[') ? longBracketLevel(lineText, i + 2) : -1;
                            if (lvl >= 0) {
                                // The search starts at the dashes, and the returned end becomes
                                // the next scan position when the comment closes on this line.
                                int end = findLongBracketEnd(lineText, i, lvl);
                                if (end >= 0) { // fermé sur la même ligne
                                    addToken(spans, line, i, end, STYLE_COMMENT);
                                    i = end;
                                    continue;
                                }
                                addToken(spans, line, i, len, STYLE_COMMENT);
                                mode = Mode.LONG_COMMENT;
                                longLevel = lvl;
                                // Leaving the loop ends this line; the saved mode and level make
                                // the next line continue the comment.
                                break;
                            }
                            addToken(spans, line, i, len, STYLE_COMMENT);
                            break; // le reste de la ligne est en commentaire
                        }

                        // Chaîne [[ ]]
                        if (c == '[') {
                            // A negative level means this '[' does not open a long bracket, so it
                            // is skipped as a single character.
                            int lvl = longBracketLevel(lineText, i);
                            if (lvl >= 0) {
                                int end = findLongBracketEnd(lineText, i, lvl);
                                if (end < 0) {
                                    addToken(spans, line, i, len, STYLE_LITERAL);
                                    mode = Mode.LONG_STRING;
                                    longLevel = lvl;
                                    break;
                                }
                                addToken(spans, line, i, end, STYLE_LITERAL);
                                i = end;
                                continue;
                            }
                            // sinon, c'est simplement un '[' (index de table)
                            i++;
                            continue;
                        }

                        // Chaîne courte " ou '
                        if (c == '"' || c == '\'') {
                            // The opening quote is passed in, so in "it's" the single quote does
                            // not end the double-quoted string.
                            int end = findStringEnd(lineText, i, c);
                            if (end < 0) {
                                addToken(spans, line, i, len, STYLE_LITERAL);
                                mode = Mode.SHORT_STRING;
                                stringChar = c;
                                break;
                            }
                            addToken(spans, line, i, end, STYLE_LITERAL);
                            i = end;
                            continue;
                        }

                        // Nombre
                        if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(lineText.charAt(i + 1)))) {
                            int end = scanNumber(lineText, i);
                            addToken(spans, line, i, end, STYLE_NUMBER);
                            i = end;
                            continue;
                        }

                        // Mot (identifiant, mot‑clé, fonction native, appel)
                        if (Character.isLetter(c) || c == '_') {
                            int end = i + 1;
                            // Letters, digits and '_' extend the word, so "x1_y" is read as one
                            // identifier.
                            while (end < len && (Character.isLetterOrDigit(lineText.charAt(end)) || lineText.charAt(end) == '_')) {
                                end++;
                            }
                            String word = lineText.substring(i, end);
                            if (KEYWORDS.contains(word)) {
                                addToken(spans, line, i, end, STYLE_KEYWORD);
                            } else if (BUILTINS.contains(word)) {
                                addToken(spans, line, i, end, STYLE_BUILTIN);
                            } else if (end < len && lineText.charAt(end) == '(') {
                                addToken(spans, line, i, end, STYLE_FUNCTION);
                            }
                            i = end;
                            continue;
                        }

                        // Operators, spaces and other characters only advance the scan and receive
                        // no span of their own.
                        i++; // autre caractère (opérateur, espace…)
                    }
                }
                // Marks spans as determined up to the last line index; for "a\n" that is 1.
                spans.determine(lines.length - 1);
            }
            // Supplies a normal span wherever none was set, so every line still has a style when
            // the spans are built.
            spans.addNormalIfNull();
            return new Styles(spans.build());
        }
    };
}
