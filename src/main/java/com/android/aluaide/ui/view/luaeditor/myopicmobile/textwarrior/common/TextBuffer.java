/*
 * The text of a Document.
 */
package com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common;

public class TextBuffer {
    final StringBuilder text = new StringBuilder();
}
