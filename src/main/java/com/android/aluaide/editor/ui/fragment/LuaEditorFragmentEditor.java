/*
 * Hosts a Lua code editor in a fragment that tracks open file tabs, reads and writes files, and
 * offers editing tools through the options menu and a horizontal symbol bar. Files come in through
 * openFile, which saves the previous file and reads the new one. In editable mode the text goes
 * through the text view model, and syncEditorText copies it into the editor; in read-only mode it
 * is set on the editor directly. openFile then registers or selects a tab through openTab. The
 * shared state in openTabs, currentTab and currentFile is changed by the tab indicator callbacks,
 * the file browser callbacks and the lifecycle hooks, and refreshTabs rebuilds the tab navigator
 * after the list changes. saveFile runs from pause, stop, view destruction, detach and destroy,
 * and before a different file is opened. Lua-backed tools such as import analysis, grammar check
 * and the structure list use a LuaSupport that onCreate sets up only when the fragment is editable
 * and not in debug mode.
 */
package com.android.aluaide.editor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.aluaide.R;
import com.android.aluaide.helper.ClassResolver;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.util.WindowUtils;
import com.android.aluaide.core.LuaErrorLog;
import com.android.aluaide.core.LuaSupport;
import com.android.aluaide.core.ui.indicator.IndicatorController;
import com.android.aluaide.core.util.AppUtil;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.data.ModelStore;
import com.android.aluaide.devutil.apireader.ClassDetailsActivity;
import com.android.aluaide.editor.progress.ProgressHost;
import com.android.aluaide.editor.adapter.TextListAdapter;
import com.android.aluaide.editor.storage.EditorPositionStore;
import com.android.aluaide.editor.storage.ExampleListLoader;
import com.android.aluaide.editor.storage.FileSizeLimit;
import com.android.aluaide.editor.viewmodel.EditorViewModel;
import com.android.aluaide.editor.viewmodel.TextViewModel;
import com.android.aluaide.editor.bean.FileBean;
import com.android.aluaide.editor.bean.ModuleConfigBean;
import com.android.aluaide.editor.ui.fragment.module.CreateModuleFragment;
import com.android.aluaide.picker.files.FileBrowserDialog;
import com.android.aluaide.project.PageLauncher;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.ui.GeneralActivity;
import com.android.aluaide.ui.dialog.CheckListDialog;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.ui.view.luaeditor.LuaEditor;
import com.android.aluaide.ui.view.luaeditor.myopicmobile.textwarrior.common.LanguageLua;
import com.android.aluaide.ui.view.luaeditor.selection.SelectionListener;
import com.androlua.LuaDexLoader;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.teldarel.designer.EditorThemeSheet;

import hange.litefileloader.FileItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;

/**
 * Editor fragment with one visible LuaEditor whose content follows currentFile. Tab switching goes
 * through the host's indicator rather than a pager.
 */
public class LuaEditorFragmentEditor extends BaseEditorFragment {
   
    /**
     * Entry of openTabs for the file now shown. Tabs are matched by absolute path string, and
     * renames change this same object in place.
     */
    private FileBean currentTab;
    /**
     * File whose text is in the editor. It stays null until a file is opened, and saveFile writes
     * nothing while it is null.
     */
    private File currentFile;
    private LuaEditor editor;
    /**
     * Activity-scoped model holding tab titles and the shared tab list. It is fetched only in
     * editable mode, so it is null for read-only instances.
     */
    private EditorViewModel fileListModel;
    /**
     * Fragment-scoped model whose text value the editor observes in editable mode. It is both
     * written by saveFile and openFile and read back by syncEditorText.
     */
    private TextViewModel contentModel;
    private RecyclerView symbolList;
    /**
     * Backing list of the symbol bar adapter. The selection listener adds and removes class names
     * at its front, and initSymbolList may put the action title at index 0.
     */
    private List<String> symbols;
    private LuaSupport luaSupport;
    /**
     * Starts true and is overwritten from the arguments in onCreate. The view-model lookup at the
     * top of onCreate sees this default, not the argument.
     */
    private boolean editable = true;
    private boolean debugMode = false;
    /**
     * List of open tabs. onViewCreated may swap it for the activity model's list when that list
     * holds more than one entry.
     */
    private List<FileBean> openTabs = new ArrayList<>();
    /**
     * Filled lazily by getImportableClasses and then reused for every import analysis.
     */
    List<Class<?>> importableClasses;
    /**
     * Menu of example snippets grouped by module. It is built only when examples exist, and then
     * the action title entry is added to the symbol bar.
     */
    private MenuBuilder contextMenu;

    /**
     * Created by refreshTabs. openTab treats null as "navigator not built yet" and rebuilds the
     * tabs first.
     */
    private net.lucode.hackware.magicindicator.FragmentContainerHelper pageNavigator;
    private IndicatorController tabIndicator;
    /**
     * Stores cursor positions per absolute path. saveFile writes to it and openFile reads from it.
     */
    private EditorPositionStore cursorCache;


    /**
     * Joins the checked class names into import lines with no trailing newline. For example,
     * checked ["a.B", "c.D"] gives import "a.B", a newline, then import "c.D". No checked items
     * gives an empty string.
     */
    private String buildImportText(CheckListDialog dialog) {
        StringBuilder builder = new StringBuilder();
        List<String> imports = dialog.getListAdapter().getCheckedItems();
        for (int i = 0; i < imports.size(); i++) {
            builder.append(String.format("import \"%s\"", imports.get(i)));
            builder.append(i + 1 == imports.size() ? "" : "\n");
        }
        return builder.toString();
    }

    /**
     * Linear scan comparing each tab's stored path with the file's absolute path. The loop does
     * not break, so with duplicate paths the last match is returned. It returns null when nothing
     * matches.
     */
    private FileBean findOpenTab(File file) {
        FileBean match = null;
        for (FileBean tab : openTabs) {
            if (tab.file.equals(file.getAbsolutePath())) {
                match = tab;
            }
        }
        return match;
    }

    /**
     * Uses the bare file name unless an open tab already has that name, in which case the parent
     * directory name is prefixed. For example, opening /p/a/main.lua while a tab is named main.lua
     * gives "a" + separator + "main.lua". The existing tab keeps its plain name.
     */
    private String displayNameOf(File file) {
        boolean duplicate = false;
        for (FileBean tab : openTabs) {
            if (tab.name.equals(file.getName())) {
                duplicate = true;
            }
        }
        if (duplicate) {
            return file.getParentFile().getName() + File.separatorChar + file.getName();
        }
        return file.getName();
    }

    /**
     * Selects the tab for an already-open file, or appends a new tab. The new tab is built from
     * currentFile, which openFile sets to the same file before calling here.
     */
    private void openTab(File file) {
        FileBean existing = findOpenTab(file);
        if (existing != null) {
            // The navigator must exist before handlePageSelected below, so a missing one is built
            // first from the current list.
            if (pageNavigator == null) {
                refreshTabs();
            }
            currentTab = existing;
            pageNavigator.handlePageSelected(openTabs.indexOf(currentTab), true);
            Log.d("", "handlePageSelected:" + openTabs.indexOf(currentTab));
        } else {
            FileBean tab = new FileBean();
            tab.file = currentFile.getAbsolutePath();
            tab.name = displayNameOf(currentFile);
            openTabs.add(tab);
            currentTab = tab;
            // Without a navigator, refreshTabs publishes all titles and selects currentTab in one
            // step. Otherwise the single new title is added to the indicator and then selected.
            if (pageNavigator == null) {
                refreshTabs();
            } else {
                tabIndicator.addTab(tab.name);
                // When the new tab is the second or a later one, the host is asked to show its
                // progress indicator.
                if (openTabs.size() > 1) {
                    getEditorHost().setProgressVisible(true);
                }
                pageNavigator.handlePageSelected(openTabs.indexOf(currentTab), true);
            }
        }
    }

    /**
     * Resolves the name with Class.forName. Any Exception, including ClassNotFoundException,
     * counts as absent.
     */
    private boolean classExists(String className) {
        try {
            return Class.forName(className) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Compares the file name's extension against editableSuffixes.
     */
    private boolean isEditableFile(File file) {
        return hange.litefileloader.util.ArrayUtil.contains(editableSuffixes, hange.litefileloader.util.FileNameUtil.getExtension(file.getName()));
    }

    /**
     * Handles a tap in the symbol bar in one of three ways. The action title opens the example
     * menu. A name that loads as a class offers copying a bind line or opening its API page. Any
     * other entry is inserted at the cursor.
     */
    private void onSymbolSelected(String title, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        String selectedSymbol = symbols.get(position);
        // The title entry is added to symbols only right after contextMenu is built, so
        // contextMenu is set whenever this branch matches.
        if (selectedSymbol.equals(title)) {
            new MenuPopupHelper(requireActivity(), contextMenu, view).show();
        } else if (classExists(selectedSymbol)) {
            PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
            popupMenu.getMenu().add(R.string.copy_class_import_code).setOnMenuItemClickListener(item -> {
                editor.setEdited(false);
                try {
                    // For "java.util.List" this copies: local List = luajava.bindClass
                    // "java.util.List".
                    AppUtil.copyText(requireActivity(), "local " + Class.forName(selectedSymbol).getSimpleName() + " = luajava.bindClass \"" + selectedSymbol + "\"");
                    ToastUtil.showShort(requireActivity(), R.string.prompt_copy_classpath_success);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            });
            popupMenu.getMenu().add(R.string.view_api).setOnMenuItemClickListener(item -> {
                editor.setEdited(false);
                requireActivity().startActivity(ClassDetailsActivity.Companion.newIntent(requireActivity(), selectedSymbol));
                return true;
            });
            popupMenu.show();
        } else {
            editor.insertText(selectedSymbol);
        }
    }

    /**
     * Inserts the example's content at the cursor. Returning true marks the menu click as
     * consumed.
     */
    private boolean onExampleSelected(ModuleConfigBean.ExampleListBean listBean, MenuItem item) {
        editor.insertText(listBean.content);
        return true;
    }

    /**
     * Choosing the file already open does nothing. view.json and control.json are refused by name
     * whatever their extension. Other files must pass isEditableFile. The browser closes only
     * after a file is opened.
     */
    private void onFileItemSelected(FileBrowserDialog dialog, RecyclerView.Adapter adapter, View view, FileItem fileItem, int position) {
        File selectedFile = fileItem.getFile();
        if (selectedFile.equals(currentFile)) {
            return;
        }
        if (selectedFile.getName().equals("view.json") || selectedFile.getName().equals("control.json")) {
            ToastUtil.showWarning(requireActivity(), R.string.message_file_cannot_be_edited);
        } else if (isEditableFile(selectedFile)) {
            openFile(selectedFile);
            ToastUtil.showText(requireActivity(), requireActivity().getString(R.string.message_luaeditor_file_switch, selectedFile.getName()));
            dialog.dismiss();
        } else {
            ToastUtil.showShort(requireActivity(), R.string.message_file_type_cannot_be_edited);
        }
    }
   
    /**
     * Callers pass only a String[] result, so the cast is safe here. An empty array closes the
     * dialog with a toast. Otherwise the spinner is hidden and the same dialog is reused as the
     * checklist of suggested imports.
     */
    private void showAnalysisResult(Object obj, CheckListDialog checkListDialog, ProgressBar progressBar) {
        String[] results = (String[]) obj;
        if (results.length == 0) {
            checkListDialog.dismiss();
            ToastUtil.showShort(requireActivity(), R.string.message_no_result);
        } else {
            progressBar.setVisibility(View.GONE);
            checkListDialog.setHeaderTitle(R.string.title_analysis_result);
            showImportDialog(checkListDialog, results);
        }
    }

    /**
     * Calls the Lua function fiximport with the file path and the importable classes. It reads the
     * file from disk, which is why the menu handler saves first. A result that is not a String[]
     * leaves the dialog showing its progress bar.
     */
    private void analyzeImports(CheckListDialog dialog, ProgressBar progressBar) {
        Object result = luaSupport.runFunction("fiximport", currentFile.getAbsolutePath(), getImportableClasses());
        if (result instanceof String[]) {
            requireActivity().runOnUiThread(() -> showAnalysisResult(result, dialog, progressBar));
        }
    }

    /**
     * Invoked from the background thread started by the menu handler. It posts analyzeImports to
     * the UI thread, so the Lua call itself runs on the main thread.
     */
    private void startImportAnalysis(CheckListDialog dialog, ProgressBar progressBar) {
        requireActivity().runOnUiThread(() -> analyzeImports(dialog, progressBar));
    }

    /**
     * positions runs parallel to the names from getStructureList. Each entry goes through
     * String.valueOf and then parseInt, so an Integer or Long such as 120 becomes offset 120 for
     * setSelection.
     */
    private void onFunctionSelected(ArrayList positions, CheckListDialog dialog, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        int funPosition = Integer.parseInt(String.valueOf(positions.get(position)));
        getEditor().setSelection(funPosition);
        dialog.dismiss();
    }
    
    /**
     * Observer of the text model. Calling setText only when the text differs means the value
     * saveFile copies from the editor does not reset the editor again.
     */
    private void syncEditorText(String text) {
        if (!text.equals(editor.getText().toString())) {
            editor.setText(text);
        }
    }

    private void insertImports(CheckListDialog dialog, DialogInterface di, int i) {
        // The leading newline keeps the first import line separate from the text it is placed
        // after.
        getEditor().setTextAtPosition(-1, "\n" + buildImportText(dialog));
    }

    private void copyImports(CheckListDialog dialog, DialogInterface di, int i) {
        AppUtil.copyText(requireActivity(), buildImportText(dialog));
        ToastUtil.showShort(requireActivity(), R.string.message_copy_success);
    }

    private void bindFileListClicks(FileBrowserDialog dialog) {
        dialog.getFileListFragment().setOnFileClickListener((adapter, view, fileItem, position) -> onFileItemSelected(dialog, adapter, view, fileItem, position));
    }

    /**
     * Both fields are used as regular expression arguments, so the find text is a pattern and $ or
     * backslash in the replacement are special. For example, find a(\d) with replacement b$1 turns
     * "a1" into "b1". An invalid pattern is caught and shown as an error on the find field's
     * TextInputLayout, and the dialog stays open. On success the cursor goes back to the old
     * selection end.
     */
    private void replaceText(EditText originalEditText, TextInputEditText inputEditText, ListDialog dialog, View view) {
        String originalText = originalEditText.getText().toString();
        String replacement = inputEditText.getText().toString();
        String currentText = getEditor().getText().toString();
        try {
            String newText = currentText.replaceAll(originalText, replacement);
            int selectionEnd = getEditor().getSelectionEnd();
            getEditor().setText(newText);
            getEditor().setSelection(selectionEnd);
            dialog.dismiss();
            ToastUtil.showShort(requireActivity(), R.string.message_replace_success);
        } catch (Exception e) {
            ((TextInputLayout) originalEditText.getParent()).setError(e.toString());
        }
    }

    private void showKeyboard(ListDialog listDialog, EditText editText) {
        WindowUtils.showSoftInput(requireContext(), listDialog.getWindow(), editText);
    }

    /**
     * Builds the horizontal symbol bar from the default symbols. When a project is loaded and its
     * modules provide examples, it also builds contextMenu with one submenu per module and puts
     * the action title first in the bar.
     */
    @SuppressLint("RestrictedApi")
    private void initSymbolList() {
        String actionText = requireActivity().getString(R.string.title_action);
        symbolList = requireView().findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        symbolList.setLayoutManager(layoutManager);
        symbols = DataUtil.toList(FileSizeLimit.getDefaultSymbols());
        com.chad.library.adapter.base.BaseQuickAdapter adapter = new TextListAdapter(R.layout.list_item_code_symbol, symbols);
        symbolList.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> onSymbolSelected(actionText, adapter1, view, position));
        // Examples are loaded only when the activity model holds a project. Read-only instances
        // have no model, so they get only the default symbols.
        if (fileListModel != null && fileListModel.getProject() != null && fileListModel.getProject().getValue() != null) {
            ProjectInfo projectInfo = fileListModel.getProject().getValue();
            LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> allCodeList = ExampleListLoader.loadExampleLists(requireActivity(), projectInfo.getAppConfig().getModules());
            if (allCodeList.size() > 0) {
                contextMenu = new MenuBuilder(requireActivity());
                for (Map.Entry<String, List<ModuleConfigBean.ExampleListBean>> entry : allCodeList.entrySet()) {
                    String module = entry.getKey();
                    List<ModuleConfigBean.ExampleListBean> exampleListBeans = entry.getValue();
                    SubMenu subMenu = contextMenu.addSubMenu(module);
                    for (ModuleConfigBean.ExampleListBean exampleListBean : exampleListBeans) {
                        // Each menu item's lambda captures its own example object from this
                        // iteration.
                        subMenu.add(exampleListBean.name).setOnMenuItemClickListener(item -> onExampleSelected(exampleListBean, item));
                    }
                }
                adapter.addData(0, actionText);
            }
        }
    }
    
    /**
     * Publishes every tab name to the activity model and builds a fresh navigator on the indicator
     * set by setupIndicator, then selects currentTab. The index is -1 if currentTab is no longer
     * in the list.
     */
    private void refreshTabs() {
        String[] title = new String[openTabs.size()];
        for (int i = 0; i < openTabs.size(); i++) {
            Log.d("", openTabs.get(i).name);
            title[i] = openTabs.get(i).name;
        }
        fileListModel.setPaths(title);
        pageNavigator = new net.lucode.hackware.magicindicator.FragmentContainerHelper(tabIndicator.magicIndicator);
        pageNavigator.handlePageSelected(openTabs.indexOf(currentTab));
    }

    public LuaEditorFragmentEditor() {
    }
    
    public static LuaEditorFragmentEditor newInstance(String filepath, boolean editable) {
        return newInstanceWithDebug(filepath, editable, false);
    }
    
    /**
     * A null path returns a fragment without arguments, so onCreate keeps the defaults: editable
     * and not in debug mode.
     */
    public static LuaEditorFragmentEditor newInstanceWithDebug(String filepath, boolean editable, boolean debugMode) {
        LuaEditorFragmentEditor fragment = new LuaEditorFragmentEditor();
        if (filepath == null) return fragment;
        Bundle args = new Bundle();
        args.putString("content", filepath);
        args.putBoolean("", editable);
        args.putBoolean("lua_debug_mode", debugMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the current tab's file is gone from disk, switches to the first remaining tab.
     */
    private void ensureFileExists() {
        if (!new File(currentTab.file).exists()) {
            openTabAt(0);
        }
    }

    /**
     * Saves in this order: cursor position, text model, then an optional snapshot to ModelStore.
     * The snapshot needs the code_auto_cache preference and the path test, and it is written only
     * if the store opens and is closed after the write. The disk write below is outside the
     * editable check.
     */
    private void saveFile() {
        if (editable && currentFile != null) {
            cursorCache.savePosition(currentFile.getAbsolutePath(), editor.getSelectionStart());
            contentModel.getText().setValue(editor.getText().toString());
            boolean fileCache = currentFile.getAbsolutePath().endsWith("") || currentFile.getAbsolutePath().endsWith("");
            boolean shouldCache = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean("code_auto_cache", false);
            if (fileCache && shouldCache) {
                ModelStore dataModel = new ModelStore();
                if (dataModel.open(currentFile)) {
                    dataModel.write(currentFile, editor.getText().toString());
                    dataModel.close();
                }
            }
        }
        try {
            // writeStringToFile without a charset uses the platform default, which matches the
            // default-charset read in openFile.
            if (currentFile != null)
                org.apache.commons.io.FileUtils.writeStringToFile(currentFile, editor.getText().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the dialog with the suggested names. The positive action inserts the checked imports
     * into the editor, and the negative action copies them.
     */
    private void showImportDialog(CheckListDialog checkListDialog, String[] data) {
        List<String> strings = DataUtil.toList(data);
        checkListDialog.setChoiceMode(-1);
        checkListDialog.setItems(strings);
        checkListDialog.setPositiveAction(R.string.action_import, (dialog, which) -> insertImports(checkListDialog, dialog, which));
        checkListDialog.setNegativeAction(android.R.string.copy, (dialog, which) -> copyImports(checkListDialog, dialog, which));
        checkListDialog.show();
    }

    /**
     * Opens a file browser rooted at external storage and starting in the current file's folder.
     * The listener keeps the tab list consistent with files created, renamed or deleted from the
     * browser.
     */
    private void showFileListDialog() {
        FileBrowserDialog fileListDialog = FileBrowserDialog.newInstance(Environment.getExternalStorageDirectory().getAbsolutePath(), currentFile.getParent());
        fileListDialog.show(getParentFragmentManager(), "filelist");
        fileListDialog.setListener(new FileBrowserDialog.FileOperationListener() {

            @Override
            public void onFileCreated(File createdFile) {
                // Opens the new file first. If the browser is still attached, it closes 100 ms
                // later.
                openFile(createdFile);
                if (fileListDialog.isAdded()) {
                    requireView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fileListDialog.getDialog().dismiss();
                        }
                    }, 100);
                }
                // Puts the cursor three characters before the end of the loaded text. For example,
                // a text of length 20 gives selection 17.
                if (contentModel.getText().getValue() != null) {
                    editor.setSelection(contentModel.getText().getValue().length() - 3);
                }
            }

            @Override
            public void onFileRenamed(File filePath, File changedFile) {
                // currentFile follows the rename when it was the renamed file. The tab object,
                // which may be currentTab itself, gets the new path and display name before the
                // titles are rebuilt.
                if (currentFile.getAbsolutePath().equals(filePath.getAbsolutePath()))
                    currentFile = changedFile;
                FileBean tab = findOpenTab(filePath);
                if (tab != null) {
                    tab.file = changedFile.getAbsolutePath();
                    tab.name = displayNameOf(changedFile);
                }
                refreshTabs();
            }

            @Override
            public void onFilesDeleted(List<File> deletedFiles) {
                // Removes each tab whose file no longer exists on disk. If any tab was removed,
                // ensureFileExists moves away from a missing current file.
                int size = openTabs.size();
                for (Iterator<FileBean> iterator = openTabs.iterator(); iterator.hasNext(); ) {
                    FileBean openFilePage = iterator.next();
                    File file = new File(openFilePage.file);
                    if (!file.exists()) {
                        iterator.remove();
                    }
                }
                if (size != openTabs.size()) {
                    ensureFileExists();
                }
                refreshTabs();
                for (File file : deletedFiles) {
                    file.delete();
                }
            }
        });
        // Click handling on the browser list is attached in a post that runs after show was called
        // above.
        requireView().post(() -> bindFileListClicks(fileListDialog));
    }
  
    /**
     * Builds a find-and-replace dialog. The positive button's click listener is replaced after
     * show, and replaceText dismisses only on success, so errors stay visible. The keyboard opens
     * once the find field has been laid out.
     */
    private void showReplaceDialog() {
        ListDialog listDialog = new ListDialog(requireActivity());
        listDialog.setIconRes(R.drawable.ic_baseline_repeat_24);
        listDialog.setTitle(R.string.replace_text);
        listDialog.setContentLayout(R.layout.dialog_replace_text);
        listDialog.setPositiveAction(android.R.string.ok, null);
        listDialog.setNegativeAction(android.R.string.cancel, null);
        listDialog.show();
        EditText insertEditText = listDialog.findViewById(R.id.original_edit_text);
        TextInputEditText inputEditText = listDialog.findViewById(R.id.edit_text);
        View positiveButton = listDialog.getPositiveButton();
        positiveButton.setOnClickListener((v) -> {
            replaceText(insertEditText, inputEditText, listDialog, v);
        });
        insertEditText.post(() -> {
            showKeyboard(listDialog, insertEditText);
        });
    }
    
    /**
     * Setting currentTab before openFile lets openTab find the existing tab instead of appending a
     * duplicate.
     */
    private void openTabAt(int index) {
        currentTab = openTabs.get(index);
        openFile(new File(currentTab.file));
    }

    private final String[] editableSuffixes = new String[]{
            "", "", "", "", "", "", "", "", "", ""
    };
    
    /**
     * Asks ClassResolver for the filtered class list once and caches it in importableClasses for
     * later analyses.
     */
    public List<Class<?>> getImportableClasses() {
        if (importableClasses == null) {
            importableClasses = ClassResolver.getInstance().filterClasses(
                    (cls) -> !cls.getName().endsWith("") && !cls.getName().contains("")
            );
        }
        return importableClasses;
    }
    
    public LuaEditor getEditor() {
        return editor;
    }
    
     @Override
    public void setupIndicator(IndicatorController indicator,String[] titles) {
        tabIndicator = indicator;
        indicator.setOnClickListener(new IndicatorController.OnClickListener() {

            @Override
            public void onClick(View view, int index) {
                if (new File(openTabs.get(index).file).exists())
                    openTabAt(index);
                else
                    ToastUtil.showShort(requireActivity(), R.string.message_open_failed);
            }

            @Override
            public boolean onLongClick(View view, int index) {
                // Returning false for the last remaining tab means the long press is not handled
                // and no close dialog appears.
                if (openTabs.size() == 1) return false;
                FileBean tab = openTabs.get(index);
                new MaterialAlertDialogBuilder(requireActivity()).setTitle(requireActivity().getString(R.string.title_close_tab) + " " + tab.name)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> closeTab(tab, dialog, which))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return true;
            }

            // Saves first, then moves off a closing current tab to a neighbour. Closing index 0
            // moves to index 1, and any other index moves to index 0. For example, with tabs [A,
            // B, C], closing A selects B and closing C selects A. The tab is then removed and the
            // titles rebuilt.
            private void closeTab(FileBean tab, DialogInterface dialog, int which) {
                saveFile();
                if (currentTab == tab) {
                    currentTab = openTabs.get(openTabs.indexOf(tab) == 0 ? 1 : 0);
                    openFile(new File(currentTab.file));
                }
                openTabs.remove(tab);
                refreshTabs();
                ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(currentTab.name);
            }

        });
        // Brings the indicator's selection in line with currentTab once the handlers are attached.
        indicator.getPageChangeListener().onPageSelected(openTabs.indexOf(currentTab));
    }
    
    @Override
    public ViewPager getViewPager() {
        // Tabs are driven by the indicator and navigator, so no pager is returned.
        return null;
    }
    
    /**
     * Keep stops code shrinking from removing or renaming this accessor and the one below.
     */
    @Keep
    public LuaDexLoader getLuaDexLoader() {
        return luaSupport.getLuaDexLoader();
    }
    
    @Keep
    public LuaSupport getLuaSupport() {
        return luaSupport;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores text saved by onSaveInstanceState when the editor already exists. onViewCreated
        // does the same restore for the normal path.
        if (savedInstanceState != null && editor != null && savedInstanceState.containsKey("data_key")) {
            editor.setText(savedInstanceState.getString("data_key"));
        }
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (editable) {
            fileListModel = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
        }
        cursorCache = new EditorPositionStore(requireActivity());
        // A retained instance keeps fields such as openTabs, luaSupport and currentFile across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // A path is taken only if the file exists, so a missing file leaves currentFile null.
        if (getArguments() != null) {
            String filepath = getArguments().getString("content");
            if (filepath != null) {
                File file = new File(filepath);
                if (file.exists()) {
                    currentFile = file;
                }
            }
            editable = getArguments().getBoolean("", true);
            debugMode = getArguments().getBoolean("lua_debug_mode", false);
        }
        // Lua support is needed only for the editing tools. It reuses the host's instance when the
        // activity is a ProgressHost, and otherwise creates and initializes one.
        if (editable && !debugMode) {
            if (requireActivity() instanceof ProgressHost) {
                luaSupport = ((ProgressHost) requireActivity()).getLuaSupport();
            }
            if (luaSupport == null) {
                luaSupport = new LuaSupport((AppCompatActivity) requireActivity());
                luaSupport.init();
            }
            luaSupport.loadScript("");
        }
    }
    
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lua_editor_menu, menu);
        // Read-only and debug instances keep only the go group, done, undo and redo at the top
        // level, and drop the function entry from the go submenu.
        if (!editable || debugMode) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() != R.id.edit_group_go && item.getItemId() != R.id.action_done && item.getItemId() != R.id.edit_undo && item.getItemId() != R.id.edit_redo) {
                    item.setVisible(false);
                } else {
                    if (item.getItemId() == R.id.edit_group_go) {
                        item.getSubMenu().removeItem(R.id.edit_function);
                    }
                }
            }
        }
        // The theme item is added in every mode, at order 100.
        menu.add(
                0, R.id.editor_menu_themes, 100,
                ""
        );
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lua_editor, container, false);
    }
    
    @Override
    public void onDestroy() {
        // Saving in onDestroy, onDestroyView, onDetach, onPause and onStop means the file is
        // written whichever teardown step is reached.
        saveFile();
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        saveFile();
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        Log.d("", "onDetach save");
        saveFile();
        super.onDetach();
    }
    
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * Each branch except the theme item falls through to the superclass result after handling its
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.editor_menu_themes) {
            LuaEditor editor = getEditor();
            EditorThemeSheet.show(requireActivity(), editor);
            return true;
        } else if (itemId == R.id.action_code_cache) {
            Bundle data = new Bundle();
            data.putString("local_history_name_key", DataUtil.toHistoryName(currentFile.getAbsolutePath()));
            GeneralActivity.startWithExtras(requireActivity(), 7, data);
        } else if (itemId == R.id.action_run) {
            // Saves first so the host receives the path of a file whose disk contents match the
            // editor.
            saveFile();
            if (getEditorHost() != null) {
                getEditorHost().showMessage(currentTab.file);
            }
        } else if (itemId == R.id.edit_undo) {
            getEditor().undo();
        } else if (itemId == R.id.action_replace) {
            showReplaceDialog();
        } else if (itemId == R.id.edit_redo) {
            getEditor().redo();
        } else if (itemId == R.id.edit_format) {
            getEditor().formatText();
        } else if (itemId == R.id.edit_grammar_check) {
            // Lua loadstring returns nil and an error message on a syntax error. The script
            // returns that message, so null means the text compiled.
            Object result = luaSupport.doString(
                    "src=... _,data = loadstring(src.toString()) return data", getEditor().getText()
            );
            if (result == null) {
                ToastUtil.showShort(requireActivity(), R.string.prompt_no_grammatical_errors);
            } else {
                ToastUtil.showError(requireActivity(), String.valueOf(result));
            }
        } else if (itemId == R.id.edit_import_analysis) {
            // Saved first because fiximport reads the file from disk rather than from the editor.
            saveFile();
            CheckListDialog checkListDialog = new CheckListDialog(requireActivity());
            ProgressBar progressBar = new ProgressBar(requireActivity());
            checkListDialog.setView(progressBar);
            int padding3 = requireActivity().getResources().getDimensionPixelOffset(R.dimen.small_padding);
            // The cast relies on setView giving the progress bar LinearLayout parameters. Gravity
            // 1 is horizontal centering. With small_padding at 8 px, the top margin is 8 and the
            // bottom margin is 24.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.gravity = 1;
            layoutParams.bottomMargin = padding3 * 3;
            layoutParams.topMargin = padding3;
            checkListDialog.show();
            new Thread(() -> startImportAnalysis(checkListDialog, progressBar)).start();
        } else if (itemId == R.id.edit_search) {
            editor.openSearchPanel();
        } else if (itemId == R.id.edit_function) {
            // getStructureList returns a two-element list: the names, then their offsets in the
            // same order. Other results show nothing.
            Object obj = getLuaSupport().runFunction("getStructureList", getEditor().getText().toString());
            if (obj instanceof ArrayList) {
                ArrayList<Object> arrayList = (ArrayList<Object>) obj;
                ArrayList<String> symbols = (ArrayList<String>) arrayList.get(0);
                ArrayList<Object> positions = (ArrayList<Object>) arrayList.get(1);
                CheckListDialog listDialog = new CheckListDialog(requireActivity());
                listDialog.setHeaderTitle(R.string.edit_function);
                listDialog.setItems(symbols);
                listDialog.setOnItemClickListener((adapter, view, position) -> onFunctionSelected(positions, listDialog, adapter, view, position));
                listDialog.hideCheckBoxes();
                listDialog.show();
            }
        } else if (itemId == R.id.edit_jump) {
            getEditor().openGoToLine();
        } else if (itemId == R.id.menu_editor_file) {
            showFileListDialog();
        } else if (itemId == R.id.action_go_apireader) {
            GeneralActivity.start(requireActivity(), 9);
        } else if (itemId == R.id.edit_manual) {
            PageLauncher.startPage(requireActivity(), com.android.aluaide.config.paths.ResourcePaths.getToolsDir(requireActivity()).getAbsolutePath(), "luadoc");
        } else if (itemId == R.id.item_logcat) {
            PageLauncher.startPage(requireActivity(), com.android.aluaide.config.paths.ResourcePaths.getToolsDir(requireActivity()).getAbsolutePath(), "logcat");
        } else if (itemId == R.id.item_create_module) {
            // Module creation is offered only for paths passing the suffix check. Other paths get
            // a toast.
            if (currentFile.getAbsolutePath().endsWith("")) {
                GeneralActivity.startWithExtras(requireContext(), 8, CreateModuleFragment.Companion.createArguments(currentFile.getAbsolutePath()));
            } else {
                ToastUtil.showShort(requireContext(), R.string.message_only_lua_file);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        saveFile();
        super.onPause();
    }
    
    /**
     * Turns collected Lua errors into import suggestions. Each level-1 error matching attempt to
     * index a nil value (global 'X') has X looked up through ClassResolver, and all candidate
     * names go into one import dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<LuaErrorLog.Entry> errors = LuaErrorLog.getInstance().getErrors();
        if (!errors.isEmpty()) {
            ArrayList<String> importClasses = new ArrayList<>();
            for (LuaErrorLog.Entry error : errors) {
                if (error.level == 1 && new Regex("attempt to index a nil value \\(global '(.*)'\\)").containsMatchIn(error.message.toString())) {
                    Pattern pattern = Pattern.compile("attempt to index a nil value \\(global '(.*)'\\)");
                    Matcher matcher = pattern.matcher(error.message.toString());
                    while (matcher.find()) {
                        try {
                            // The greedy group captures up to the last "')" in the message and is
                            // then trimmed. Lookup failures are ignored so one bad entry does not
                            // stop the scan.
                            String className = matcher.group(1).trim();
                            if (!ClassResolver.getInstance().findClassNames(className).isEmpty()) {
                                importClasses.addAll(ClassResolver.getInstance().findClassNames(className));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            if (!importClasses.isEmpty()) {
                CheckListDialog checkListDialog = new CheckListDialog(requireActivity());
                checkListDialog.setTitle(R.string.title_import_tips);
                showImportDialog(
                        checkListDialog, importClasses.toArray(new String[0]));
            }
            // The log is cleared whenever it had entries, whether or not any suggestion was found,
            // so the same errors are not offered again.
            LuaErrorLog.getInstance().clear();
        }
    }
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty text is stored, under the same key the restore paths read.
        if (editor != null && !TextUtils.isEmpty(editor.getText().toString())) {
            outState.putString("data_key", editor.getText().toString());
        }
    }
    
    @Override
    public void onStop() {
        // The tab list and current path are shared with the activity model only when more than one
        // tab is open. This matches onViewCreated, which adopts only lists longer than one.
        if (fileListModel != null && getEditorHost() != null) {
            if (openTabs.size() > 1) {
                fileListModel.getFiles().setValue(openTabs);
                fileListModel.setPageName(currentTab.file);
            }
        }
        Log.d("", "onStop save");
        saveFile();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (editable) {
            // contentModel is scoped to this fragment, while fileListModel is scoped to the
            // activity.
            contentModel = new ViewModelProvider(this).get(TextViewModel.class);
        }
        editor = view.findViewById(R.id.editor);
        // The Lua language is set for editable non-debug instances and for debug instances, so
        // only read-only non-debug instances skip it.
        if (editable && !debugMode) {
            editor.setLanguage(LanguageLua.getInstance());
        } else if (debugMode) {
            editor.setLanguage(LanguageLua.getInstance());
        }
        if (getEditorHost() != null) {
            editor.setHostContext(requireActivity());
        }
        initSymbolList();
        if (savedInstanceState != null && savedInstanceState.containsKey("data_key")) {
            editor.setText(savedInstanceState.getString("data_key"));
        }
        // Editable instances adopt the shared tab list and then observe the text model. Read-only
        // instances open their file directly, since they have no model.
        if (editable) {
            List<FileBean> lastOpenedFiles = fileListModel.getFiles().getValue();
            if (lastOpenedFiles != null && lastOpenedFiles.size() > 1) {
                openTabs = lastOpenedFiles;
            }
            contentModel.getText().observe(this.getViewLifecycleOwner(), this::syncEditorText);
        } else {
            if (currentFile != null)
                openFile(currentFile);
        }
        editor.addSelectionListener(new SelectionListener() {

            // Class names from the last lookup, kept so they can be removed from the bar when the
            // selection clears.
            private List<String> classNames;

            @Override
            public void onSelectionChanged(boolean hasSelection, int start, int end) {
                // A selected text that names classes puts those names at the front of the symbol
                // bar. Clearing the selection removes them again.
                if (hasSelection) {
                    String selectedText = editor.getText().toString().substring(start, end);
                    classNames = ClassResolver.getInstance().findClassNames(selectedText);
                    if (!classNames.isEmpty()) {
                        symbols.addAll(0, classNames);
                        symbolList.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    if (classNames != null && !classNames.isEmpty()) {
                        for (String className : classNames) {
                            symbols.remove(className);
                        }
                    }
                    symbolList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Saves the old file only when switching to a different one. It then reads the new file with
     * the default charset and sets currentFile after the read succeeds. If the read throws
     * IOException, currentFile and the editor are left unchanged and a toast is shown.
     */
    public void openFile(File file) {
        final File oldOne = currentFile;
        if (oldOne != null && !file.equals(oldOne)) {
            saveFile();
        }
        try {
            String text = org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset());
            currentFile = file;
            if (editable) {
                // The observer copies this value into the editor. A stored cursor is restored
                // afterwards, and -1 means none was saved.
                contentModel.getText().setValue(text);
                int position = cursorCache.getPosition(file.getAbsolutePath());
                if (position != -1) {
                    editor.setSelection(position);
                }
            } else {
                editor.setText(text);
            }
            // Tabs and the action bar subtitle are updated only when there is an editor host.
            if (getEditorHost() != null) {
                openTab(currentFile);
                if (currentTab != null) {
                    ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(currentTab.name);
                }
            }
        } catch (IOException e) {
            Log.d("", e.toString());
            e.printStackTrace();
            ToastUtil.showShort(requireActivity(), R.string.message_open_failed);
        }
    }
    
}
