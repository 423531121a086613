/*
 * Re-indents Lua source by its blocks: function/then/do/repeat/else and open brackets indent the
 * lines after them; end/until/else/elseif and closing brackets dedent. Strings and comments are
 * skipped when counting.
 */
package com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LuaFormatter {
    /**
     * Comments and quoted strings (with backslash escapes) are matched as whole tokens, so any
     * block words or brackets inside them are consumed and never counted.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "--.*|\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*'|\\b(?:function|then|do|repeat|end|until|elseif|else)\\b|[{(\\[\\]})]");
    /**
     * "else" is in both lists: on its own line it dedents itself and then reopens, so the net
     * level change is zero.
     */
    private static final List<String> OPENERS = Arrays.asList("function", "then", "do", "repeat", "else", "(", "{", "[");
    private static final List<String> CLOSERS = Arrays.asList("end", "until", "else", "elseif", ")", "}", "]");

    private LuaFormatter() {
    }

    public static CharSequence format(String source, int indentWidth) {
        StringBuilder out = new StringBuilder();
        int level = 0;
        // Limit -1 keeps trailing empty lines, and the output rejoins them with '\n' without
        // adding one at the end.
        String[] lines = source.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // Existing indentation is discarded and rebuilt from the level.
            String line = lines[i].trim();
            int leading = 0;
            int delta = 0;
            boolean atStart = true;
            Matcher matcher = TOKEN.matcher(line);
            while (matcher.find()) {
                String token = matcher.group();
                if (token.startsWith("--") || token.startsWith("\"") || token.startsWith("'")) continue;
                boolean closer = CLOSERS.contains(token);
                if (closer) {
                    delta--;
                    // Closers that come before any other token dedent the line itself. For example
                    // ")end" at level 2 gives leading 2, so the line is written at indent 0.
                    if (atStart) leading++;
                }
                if (OPENERS.contains(token)) delta++;
                // An else counts once as leading and then ends the leading run, so tokens after it
                // do not dedent the line.
                if (!closer || token.equals("else")) atStart = false;
            }
            if (!line.isEmpty()) {
                // Empty lines get no spaces.
                for (int n = 0; n < Math.max(0, level - leading) * indentWidth; n++) out.append(' ');
            }
            out.append(line);
            if (i < lines.length - 1) out.append('\n');
            // The level changes only after the line is written, so openers indent the following
            // lines. Clamping at 0 keeps extra closers from going negative. "if x then" raises the
            // level from 0 to 1, and a following "f(a)" has a net change of 0.
            level = Math.max(0, level + delta);
        }
        return out;
    }
}
