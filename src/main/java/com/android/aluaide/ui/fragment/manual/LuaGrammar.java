/*
 * The Lua grammar for prism4j, used to colour Lua code blocks in Markdown.
 */
package com.android.aluaide.ui.fragment.manual;

import static io.noties.prism4j.Prism4j.grammar;
import static io.noties.prism4j.Prism4j.pattern;
import static io.noties.prism4j.Prism4j.token;
import static java.util.regex.Pattern.compile;

import io.noties.prism4j.Prism4j;

public final class LuaGrammar {
    private LuaGrammar() {
    }

    public static Prism4j.Grammar create(Prism4j prism4j) {
        // Tokens are listed in priority order, so comments claim "--" text before operators and
        // keywords claim words such as "if" before the function rule sees "if (". Long comments
        // and long strings use a back-reference to the opening run of '=' signs, so "--[=[ a ]] b
        // ]=]" ends only at "]=]". The string token is greedy. Numbers are case-insensitive, which
        // covers hex with a binary exponent (0x1p4), decimal exponents (1e5) and leading-dot
        // numbers (.5). A function is a word not starting with a digit that is followed by "(" or
        // "{".
        return grammar("lua",
                token("comment", pattern(compile("--\\[(=*)\\[[\\s\\S]*?\\]\\1\\]|--.*"))),
                token("string", pattern(compile("([\"'])(?:(?!\\1)[^\\\\\\r\\n]|\\\\z(?:\\r\\n|\\s)|\\\\(?:\\r\\n|[\\s\\S]))*\\1|\\[(=*)\\[[\\s\\S]*?\\]\\2\\]"), false, true)),
                token("number", pattern(compile("\\b0x[a-f\\d]+\\.?[a-f\\d]*(?:p[+-]?\\d+)?\\b|\\b\\d+(?:\\.\\B|\\.?\\d*(?:e[+-]?\\d+)?\\b)|\\B\\.\\d+(?:e[+-]?\\d+)?\\b", java.util.regex.Pattern.CASE_INSENSITIVE))),
                token("keyword", pattern(compile("\\b(?:and|break|do|else|elseif|end|false|for|function|goto|if|in|local|nil|not|or|repeat|return|then|true|until|while)\\b"))),
                token("function", pattern(compile("(?!\\d)\\w+(?=\\s*(?:[({]))"))),
                token("operator", pattern(compile("[-+*%^&|#]|//?|<[<=]?|>[>=]?|[=~]=?"))),
                token("punctuation", pattern(compile("[\\[\\](){},;]|\\.+|:+"))));
    }
}
