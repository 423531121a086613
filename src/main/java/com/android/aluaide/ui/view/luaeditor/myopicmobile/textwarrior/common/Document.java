/*
 * A document's text, read as a CharSequence.
 */
package com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common;

/**
 * Reads go straight to the buffer's builder with no copy, so length and characters reflect later
 * edits to the buffer.
 */
public class Document implements CharSequence {
    private final TextBuffer buffer;

    public Document(TextBuffer buffer) {
        // A null buffer is replaced by an empty one, so reads give length 0 instead of failing.
        this.buffer = buffer == null ? new TextBuffer() : buffer;
    }

    @Override
    public int length() {
        return buffer.text.length();
    }

    @Override
    public char charAt(int index) {
        return buffer.text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // StringBuilder.subSequence returns a new String, so the result does not follow later
        // edits.
        return buffer.text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return buffer.text.toString();
    }
}
