/*
 * Robolectric tests of the Lua code editor on the sample project's pages/main/main.lua: saving on
 * leaving, opening failures and closing tabs, syntax highlighting, replace with a regex, going to
 * a line, formatting, theme colours and the grammar check. Every test opens the sample through
 * ProjectEditorTest.openSample and reaches the editor with the local openCode, which waits until
 * main.lua's text is showing. Edits are made with LuaEditor.setText, and effects are checked on
 * disk, in the editor's spans, cursor and colour scheme, or in the latest toast.
 */
package com.android.aluaide.editor;

import static com.android.aluaide.TestSupport.findText;
import static com.android.aluaide.TestSupport.read;
import static com.android.aluaide.TestSupport.waitFor;
import static com.android.aluaide.editor.ProjectEditorTest.drawer;
import static com.android.aluaide.editor.ProjectEditorTest.openSample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.android.aluaide.R;
import com.android.aluaide.TestSupport;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.editor.ui.fragment.LuaEditorFragmentEditor;
import com.android.aluaide.project.ProjectPaths;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import com.teldarel.designer.EditorThemeStore;
import io.github.rosemoe.sora.lang.styling.Span;
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Lua code editor, on the sample project's main.lua. */
@RunWith(RobolectricTestRunner.class)
public class LuaCodeEditorTest {

    /**
     * Unlike EditorToolsTest.openCode, this waits for a string known to be in the sample main.lua,
     * so the editor is showing that file and not just any text.
     */
    private static LuaEditor openCode(EditorActivity editor) {
        drawer(editor, R.id.nav_code);
        View root = editor.getWindow().getDecorView();
        waitFor(() -> !TestSupport.all(root, LuaEditor.class).isEmpty()
                && TestSupport.all(root, LuaEditor.class).get(0).getText().toString().contains("示例页面"));
        return TestSupport.all(root, LuaEditor.class).get(0);
    }

    @Test
    public void anEditIsSavedWhenLeavingTheEditor() throws Exception {
        EditorActivity editor = openSample();
        LuaEditor code = openCode(editor);
        // The new line is prepended to the loaded text, so the check can use startsWith and the
        // rest of the file is kept.
        code.setText("-- edited\n" + code.getText());
        drawer(editor, R.id.nav_view);
        // Switching to the pages screen is the only step between the edit and the read, so that
        // switch has to write the file.
        assertTrue(read(ProjectPaths.getProjectFile("sample/pages/main/main.lua")).startsWith("-- edited\n"));
    }

    /**
     * Opens a missing file, then another file, and checks that the edit in main.lua survives; then
     * closes the main.lua tab and expects other.lua to be shown.
     */
    @Test
    public void aFailedOpenKeepsTheOpenFileAndClosingTheShownFirstTabShowsTheNext() throws Exception {
        EditorActivity editor = openSample();
        LuaEditor code = openCode(editor);
        LuaEditorFragmentEditor fragment = (LuaEditorFragmentEditor) ProjectEditorTest.screen(editor);
        File main = ProjectPaths.getProjectFile("sample/pages/main/main.lua");
        // gone.lua is never created, so opening it fails to read.
        File gone = new File(main.getParentFile(), "gone.lua");
        File other = new File(main.getParentFile(), "other.lua");
        java.nio.file.Files.write(other.toPath(), "-- other\n".getBytes());
        code.setText("-- edited\n" + code.getText());
        fragment.openFile(gone); // deleted meanwhile: the read fails
        // The failure is reported through the message_open_failed string resource.
        waitFor(() -> ShadowToast.showedToast(editor.getString(R.string.message_open_failed)));
        fragment.openFile(other);
        waitFor(() -> code.getText().toString().equals("-- other\n"));
        // The failed open must not leave an empty file behind.
        assertFalse(gone.exists());
        // main.lua already holds the edit on disk, which means switching files wrote it out.
        assertTrue(read(main).startsWith("-- edited\n"));

        View tabs = editor.findViewById(R.id.indicator);
        // Tapping the tab by its file name brings main.lua back with its edit in place.
        findText(tabs, "main.lua").performClick();
        waitFor(() -> code.getText().toString().startsWith("-- edited\n"));
        // A long press asks for confirmation, and the positive button closes that tab.
        findText(tabs, "main.lua").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> code.getText().toString().equals("-- other\n"));
        assertNull(findText(tabs, "main.lua"));
    }

    /**
     * Sets a one-line snippet and checks the span colours at three columns.
     */
    @Test
    public void keywordsAndStringsAreHighlighted() {
        LuaEditor code = openCode(openSample());
        code.setText("if x then print(\"hi\") end");
        waitFor(() -> {
            TestSupport.idle();
            return code.getStyles() != null && code.getStyles().spans != null
                    && code.getStyles().spans.read().getSpansOnLine(0).size() > 2;
        });
        List<Span> spans = code.getStyles().spans.read().getSpansOnLine(0);
        assertEquals(EditorColorScheme.KEYWORD, spanAt(spans, 0).getForegroundColorId()); // if
        // In if x then print("hi") end, column 0 is "if", column 3 is x and column 16 is the
        // opening quote of "hi".
        assertEquals(EditorColorScheme.LITERAL, spanAt(spans, 16).getForegroundColorId()); // "hi"
        assertNotEquals(EditorColorScheme.KEYWORD, spanAt(spans, 3).getForegroundColorId()); // x
    }

    /**
     * Returns the last span whose start is at or before the column, which is the span covering it
     * when spans are in column order; null if every span starts later.
     */
    private static Span spanAt(List<Span> spans, int column) {
        Span found = null;
        for (Span span : spans) if (span.getColumn() <= column) found = span;
        return found;
    }

    /**
     * Runs replace, go to line and format on a four-line snippet, one after the other on the same
     * text.
     */
    @Test
    public void replaceGoToLineAndFormat() {
        EditorActivity editor = openSample();
        LuaEditor code = openCode(editor);
        code.setText("if a then\nb(1)\nend\nb(2)\n");
        shadowOf(editor).clickMenuItem(R.id.action_replace);
        ListDialog replace = (ListDialog) ShadowDialog.getLatestDialog();
        ((EditText) replace.findViewById(R.id.original_edit_text)).setText("b\\((\\d)\\)");
        ((EditText) replace.findViewById(R.id.edit_text)).setText("c($1)");
        replace.getPositiveButton().performClick();
        assertEquals("if a then\nc(1)\nend\nc(2)\n", code.getText().toString());

        shadowOf(editor).clickMenuItem(R.id.edit_jump);
        InputDialog jump = (InputDialog) ShadowDialog.getLatestDialog();
        jump.getEditText().setText("4");
        jump.getPositiveButton().performClick();
        TestSupport.idle();
        assertEquals(3, code.getCursor().getLeftLine());

        shadowOf(editor).clickMenuItem(R.id.edit_format);
        TestSupport.idle();
        String[] lines = code.getText().toString().split("\n");
        // After formatting, the body of if…then is indented and the closing end stays at column 0.
        assertTrue(lines[1], lines[1].startsWith(" ") || lines[1].startsWith("\t"));
        assertEquals("end", lines[2]);
    }

    /**
     * Changes the background colour in the theme sheet and checks that it is both stored and
     * applied to the open editor.
     */
    @Test
    public void aThemeSlotChangeIsStoredAndApplied() {
        EditorActivity editor = openSample();
        LuaEditor code = openCode(editor);
        shadowOf(editor).clickMenuItem(R.id.editor_menu_themes);
        TestSupport.idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View background = null;
        // The row is found by the start of its label text, and its parent is the clickable row; if
        // no label matches, background stays null.
        for (android.widget.TextView text : TestSupport.all(sheet, android.widget.TextView.class)) {
            if (text.getText().toString().startsWith("基础 · 背景")) background = (View) text.getParent();
        }
        background.performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the colour picker takes the hex value #FF102030.
        TestSupport.all(pick.getWindow().getDecorView(), EditText.class).get(0).setText("#FF102030");
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // EditorThemeStore.load reads the stored colour back for the WHOLE_BACKGROUND slot.
        assertEquals(0xFF102030, EditorThemeStore.load(editor).color(false, EditorColorScheme.WHOLE_BACKGROUND));
        assertEquals(0xFF102030, code.getColorScheme().getColor(EditorColorScheme.WHOLE_BACKGROUND));
    }

    /**
     * The sample passes the check; a file with a bad second line must be reported with :2: in the
     * toast.
     */
    @Test
    public void theGrammarCheckReportsABrokenLine() {
        EditorActivity editor = openSample();
        LuaEditor code = openCode(editor);
        shadowOf(editor).clickMenuItem(R.id.edit_grammar_check);
        TestSupport.idle();
        assertEquals("没有语法错误", ShadowToast.getTextOfLatestToast());
        code.setText("local a = 1\nlocal = 2\n");
        shadowOf(editor).clickMenuItem(R.id.edit_grammar_check);
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(":2:"));
    }
}
