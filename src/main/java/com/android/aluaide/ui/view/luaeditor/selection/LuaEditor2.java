/*
 * Extends the sora CodeEditor with an edited flag, a best-effort formatter, text insertion at the
 * selection, and its own selection listeners. A content listener flags every insert and delete.
 * The next selection event consumes that flag and reports the word around the cursor instead of
 * the raw range. Listener registration, formatting and insertion swallow every Throwable, so their
 * failures are silent.
 */
package com.android.aluaide.ui.view.luaeditor.selection;

import android.content.Context;
import android.util.AttributeSet;

import com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common.LuaFormatter;

import io.github.rosemoe.sora.event.EventReceiver;
import io.github.rosemoe.sora.event.SelectionChangeEvent;
import io.github.rosemoe.sora.event.Unsubscribe;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.text.Content;
import io.github.rosemoe.sora.text.ContentListener;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * CodeEditor de sora con selección de palabra, marca de edición y formato de texto.
 */
public class LuaEditor2 extends CodeEditor {

    /**
     * Called in order by fireSelectionChanged; duplicates are kept and nulls are never stored.
     */
    private final List<SelectionListener> selectionListeners = new ArrayList<>();

    private String filePath;
    /**
     * Set by every insert or delete through the content listener, and cleared only by formatText
     * or setEdited.
     */
    private boolean edited;

    // ========= Word selection tap (simple approximation) =========
    private boolean pendingEdit = false;

    public LuaEditor2(Context context) {
        super(context);
        initHooks();
    }

    public LuaEditor2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHooks();
    }

    public LuaEditor2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHooks();
    }

    private void initHooks() {
        // Hook editado
        attachContentHook();
        // Hook selección
        try {
            // If subscription throws, the editor still works but no SelectionListener is ever
            // called.
            subscribeEvent(SelectionChangeEvent.class, new EventReceiver<SelectionChangeEvent>() {
                @Override
                public void onReceive(SelectionChangeEvent e, Unsubscribe unsubscribe) {
                    // Estado real del editor
                    if (e.getLeft() == null || e.getRight() == null) return;
                    int start = e.getLeft().index;
                    int end = e.getRight().index;

                    // Si la selección cambió por edición (inserción/borrado), tratamos de corregir a palabra
                    if (pendingEdit) {
                        // The flag is consumed here, so only the first selection event after an
                        // edit is word-adjusted. If the caret touches no word characters, the raw
                        // range goes out with wordSelect false.
                        pendingEdit = false;
                        int[] wr = wordBoundsAt(start);
                        if (wr[1] > wr[0]) {
                            // Notificar el rango de palabra bajo el cursor
                            fireSelectionChanged(true, wr[0], wr[1]);
                        } else {
                            fireSelectionChanged(false, start, end);
                        }
                    } else {
                        fireSelectionChanged(false, start, end);
                    }
                }
            });
        } catch (Throwable ignored) {}
    }

    private void attachContentHook() {
        try {
            Content c = getText();
            if (c == null) return;
            // Remover previo si existe
            if (contentHook != null) {
                // Removing the previous listener keeps one hook per Content, so repeated calls do
                // not stack duplicate listeners on the same object.
                c.removeContentListener(contentHook);
            }
            contentHook = new ContentListener() {
                @Override
                public void beforeReplace(Content content) {}
                @Override
                public void beforeModification(Content content) {}
                @Override
                public void afterInsert(Content content, int startLine, int startColumn, int endLine, int endColumn, CharSequence insertedContent) {
                    pendingEdit = true;
                    edited = true; // Marcar como editado en cada cambio
                }
                @Override
                public void afterDelete(Content content, int startLine, int startColumn, int endLine, int endColumn, CharSequence deletedContent) {
                    pendingEdit = true;
                    edited = true;
                }
            };
            c.addContentListener(contentHook);
        } catch (Throwable ignored) {}
    }

    /**
     * The listener currently registered by attachContentHook, kept so it can be removed later.
     */
    private ContentListener contentHook;

    /** Restablece el texto y vuelve a enganchar. */
    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        // Reset after super.setText so nothing flagged during loading turns the next selection
        // into a word report. The hook is then attached to the Content that getText now returns.
        pendingEdit = false;
        attachContentHook();
    }

    // ========= Formato best-effort =========
    public void formatText() {
        // edited is cleared both before and after, because the replace runs the content listener,
        // which would mark the text edited again. The replace is skipped when the output equals
        // the source, so unchanged text produces no edit.
        edited = false;
        try {
            Content c = getText();
            String src = c.toString();
            CharSequence formatted = LuaFormatter.format(src, 4);
            if (formatted != null) {
                String out = formatted.toString();
                if (!out.equals(src)) {
                    c.replace(0, src.length(), out);
                }
            }
        } catch (Throwable ignored) {}
        edited = false;
    }

    // ========= Word selection on tap (best-effort) =========
    private static boolean isWordChar(char c) {
        // Only ASCII letters, digits and underscore count, so any other Unicode letter ends a
        // word.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
    }

    /**
     * Clamps index into 0..length, then walks left while the previous char is a word char and
     * right while the current char is one. In "local foo_bar = 1", index 8 gives {6, 13}; index
     * 14, between the space and '=', gives the empty range {14, 14}.
     */
    private int[] wordBoundsAt(int index) {
        Content c = getText();
        int len = c.length();
        if (index < 0) index = 0;
        if (index > len) index = len;
        int a = index;
        while (a > 0 && isWordChar(c.charAt(a-1))) a--;
        int b = index;
        while (b < len && isWordChar(c.charAt(b))) b++;
        return new int[]{a, b};
    }

    private void fireSelectionChanged(boolean wordSelect, int start, int end) {
        for (int i=0;i<selectionListeners.size();i++){
            SelectionListener l = selectionListeners.get(i);
            if (l != null){
                // Each listener's exception is swallowed so the rest are still notified. The size
                // is reread on each pass, so listeners added during dispatch are also called.
                try{ l.onSelectionChanged(wordSelect, start, end);}catch (Throwable ignored){}
            }
        }
    }

    // ========= Selection listeners =========
    public void addSelectionListener(SelectionListener listener) {
        if (listener != null) selectionListeners.add(listener);
    }

    // ========= Text editing operations =========
    public void insertText(String text) {
        if(text == null) return;
        try {
            Content c = getText();
            int start = getCursor().getLeft();
            int end = getCursor().getRight();
            if (start < 0) start = 0;
            int len = c.length();
            if (end > len) end = len;
            if (start > end) { int t = start; start = end; end = t; }
            c.replace(start, end, text);
            // The cursor lands after the inserted text: replacing 3..7 with "ab" puts it at 5,
            // which is converted to line and column for setSelection.
            int cursor = start + text.length();
            if (cursor > c.length()) cursor = c.length();
            // Mover cursor: usar charPosition -> (line,col)
            CharPosition cp = c.getIndexer().getCharPosition(cursor);
            setSelection(cp.line, cp.column);
        } catch (Throwable ignored) {}
    }

    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFilePath() { return filePath; }
    public void setEdited(boolean edited) { this.edited = edited; }
    public boolean isEdited() { return edited; }

    /**
     * Raw character indices from the cursor, independent of the word ranges sent to listeners.
     */
    public int getSelectionStart() {
        return getCursor().getLeft();
    }
    public int getSelectionEnd() {
        return getCursor().getRight();
    }
}
