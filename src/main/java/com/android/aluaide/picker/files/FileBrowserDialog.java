/*
 * Shows a bottom sheet that browses a folder tree and lets the user create, rename and delete
 * files, reporting each change to an optional FileOperationListener. newInstance stores the root
 * and start folders as arguments, onCreate turns them into File objects, and onViewCreated embeds
 * the list fragment, then posts setupFileList to apply the filter and folders. Creation acts on
 * the loader's directory, while rename and delete act on the clicked item and then update the
 * adapter. Deletion runs through FileDeleter off the main thread, with the progress bar shown
 * until its callback returns. Back key-ups go to onDialogKey first.
 */
package com.android.aluaide.picker.files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.core.util.StorageDirs;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.util.WindowUtils;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.dialog.MessageDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomUtils;

public class FileBrowserDialog extends BottomSheetDialogFragment {

    /**
     * Both stay null when no arguments were supplied, and setupFileList passes them on unchanged.
     */
    private File rootDir, targetDir;

    private TextView titleView;

    private ProgressBar progressBar;

    private FileOperationListener listener;
    private FileFilter fileFilter;

    /**
     * Assigned in onViewCreated; the menus, key handler and accessors all reach through it, so
     * they need the view to have been created.
     */
    private hange.litefileloader.ui.FileListFragment fileListFragment;

    /**
     * Supplies starting content for new files whose extension has a template.
     */
    private FileNamer fileNamer = new FileNamer();

    /**
     * Kept as a field and attached to the dialog in onViewCreated, so the dialog's key events
     * reach onDialogKey.
     */
    DialogInterface.OnKeyListener keyListener = (dialogInterface, i, keyEvent) -> onDialogKey(dialogInterface,i,keyEvent);

    /**
     * Used when setFileFilter was never called, so every entry passes.
     */
    private final FileFilter acceptAllFilter = pathname -> true;

    /**
     * Called from the input dialog's file button; on a validation error the message goes on the
     * input field and the dialog stays open for correction.
     */
    private void createFile(InputDialog dialog, View view) {
        String name = dialog.getInputText();

        int errCode = validateName(name);
        if (errCode != -1) {
            dialog.getInputLayout().setError(requireActivity().getString(errCode));
            return;
        }

        try {
            // For example "init.lua" gives "lua"; a name with no extension, or one without a
            // template, produces an empty file.
            String extension = FilenameUtils.getExtension(name);
            String template = fileNamer.hasTemplate(extension)
                    ? fileNamer.getTemplateContent(name, extension)
                    : "";

            File dest = new File(getFileLoader().getCurrentDir().getAbsolutePath() + File.separatorChar + name);

            // Creates the file and writes the template using the platform default encoding; an
            // IOException leaves the dialog open and shows the exception text.
            FileUtils.writeStringToFile(dest,template);

            if (listener != null) {
                listener.onFileCreated(dest);
            }
            ToastUtil.showMessage(requireActivity(), R.string.message_create_success);
            dialog.dismiss();
            getFileLoader().refresh();
        } catch (IOException e) {
            ToastUtil.showMessage(requireActivity(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Uses mkdir, so a single folder is created in the loader's directory; validateName has
     * already rejected separators. A false result keeps the dialog open with a failure toast.
     */
    private void createFolder(InputDialog dialog, View view) {
        String name = dialog.getInputText();

        int errCode = validateName(name);
        if (errCode != -1) {
            dialog.getInputLayout().setError(requireActivity().getString(errCode));
            return;
        }

        if (new File(getFileLoader().getCurrentDir().getAbsolutePath() + File.separatorChar + name).mkdir()) {
            ToastUtil.showMessage(requireActivity(), R.string.message_create_success);
            dialog.dismiss();
            getFileLoader().refresh();
        }else{
            ToastUtil.showMessage(requireActivity(), R.string.message_create_failed);
        }
    }


    /**
     * Both strings should be non-null, because onCreate wraps them with new File, which throws
     * NullPointerException for a null path.
     */
    public static FileBrowserDialog newInstance(String rootDir, String target) {
        FileBrowserDialog dialog = new FileBrowserDialog();
        Bundle args = new Bundle();
        args.putString("root_dir", rootDir);
        args.putString("target_dir", target);
        dialog.setArguments(args);
        return dialog;
    }

    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The progress bar is shown here and hidden only by the callback, so every callback passed in
     * must call hideProgress on both outcomes.
     */
    private void deleteFiles(List<File> files, FileDeleter.DeleteCallback callback) {
        showProgress();
        FileDeleter deleter = new FileDeleter(requireActivity());
        deleter.setCallback(callback);
        deleter.deleteAsync(files);
    }

    /**
     * The positive and negative buttons are given null listeners and then overridden after show,
     * because a listener set through the builder would dismiss the dialog before validation could
     * reject the name.
     */
    private void showCreateDialog(){
        InputDialog dialog = new InputDialog(requireActivity());
        dialog.setTitle(R.string.title_create_new);
        dialog.setPositiveButton(R.string.action_file, null);
        dialog.setNegativeButton(R.string.action_folder, null);
        dialog.show();
        dialog.getPositiveButton().setOnClickListener(v -> createFile(dialog, v));
        dialog.getNegativeButton().setOnClickListener(v -> createFolder(dialog, v));
    }

    /**
     * Entries come from a string array resource and are matched back by title, so the order of
     * that array decides which branch each entry runs.
     */
    @SuppressLint("RestrictedApi")
    private void showMenu(View anchor) {
        androidx.appcompat.view.menu.MenuBuilder builder = new androidx.appcompat.view.menu.MenuBuilder(requireActivity());
        String[] items = requireActivity().getResources().getStringArray(R.array.file_browser_menu);
        for (String s : items) {
            builder.add(s);
        }
        builder.setCallback(new androidx.appcompat.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull androidx.appcompat.view.menu.MenuBuilder menu, @NonNull MenuItem item) {
                String title = item.getTitle().toString();
                if (title.equals(items[0])) {
                    getFileListFragment().getFileLoader().refresh();
                }else if (title.equals(items[1])) {
                    showCreateDialog();
                }else if (title.equals(items[2])) {
                    if (getAdapter().isSelectionMode()) {
                        getAdapter().exitSelectionMode();
                    }
                }
                return false;
            }

            @Override
            public void onMenuModeChange(@NonNull androidx.appcompat.view.menu.MenuBuilder menu) {

            }
        });
        androidx.appcompat.view.menu.MenuPopupHelper popupHelper = new androidx.appcompat.view.menu.MenuPopupHelper(requireActivity(), builder, anchor);
        popupHelper.show();
    }

    /**
     * Returns the string resource id of the first problem found, or -1 when the name can be used.
     * The order is empty, contains a path separator, then already exists in the loader's
     * directory; for example "a/b" fails on the separator before any disk check.
     */
    private int validateName(String name) {
        if (name.length() == 0) {
            return R.string.message_input_is_empty;
        }

        if (name.contains(File.separatorChar + "")) {
            return R.string.message_contains_unsupported_symbols;
        }

        if (new File(getFileLoader().getCurrentDir().getAbsolutePath() + File.separatorChar + name).exists()) {
            return R.string.error_file_already_exists;
        }

        return -1;
    }

    /**
     * Runs later on the main thread through view.post rather than directly inside onViewCreated.
     */
    private void setupFileList() {
        fileListFragment.getFileLoader().setFileFilter(fileFilter == null ? acceptAllFilter : fileFilter);
        fileListFragment.getFileLoader().setRootDir(rootDir);
        fileListFragment.getFileLoader().setCurrentDir(targetDir);
        fileListFragment.setLoadListener(new hange.litefileloader.FileLoadListener() {

            // Read once when the callback object is built and reused for every title update.
            String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoaded(File file, List<hange.litefileloader.FileItem> fileList) {
                // For example, with a storage root of /storage/emulated/0, the folder
                // /storage/emulated/0/Download is titled /Download, and the root itself gets the
                // external storage label; paths outside it are shown in full.
                String title = file.getAbsolutePath();
                if (title.contains(storageRoot)) {
                    title = title.replace(storageRoot, "");
                    if (title.isEmpty()) {
                        title = requireActivity().getString(R.string.external_storage);
                    }
                }
                titleView.setText(title);
            }

            @Override
            public void onLoadFailed(File file) {

            }
        });
        fileListFragment.setOnFileClickListener((adapter,v,item,pos) -> onItemClick(adapter,v,item,pos));
    }

    /**
     * main.lua, control.json and view.json never get the file menu, yet the click is still
     * consumed by returning true.
     */
    private boolean onItemClick(RecyclerView.Adapter adapter, View v, hange.litefileloader.FileItem item, int pos) {
        View nameView = v.findViewById(R.id.name);

        String name = item.getFile().getName();
        if (!(name.equals("main.lua") ||
                name.equals("control.json") ||
                name.equals("view.json"))) {
            showFileMenu(nameView,item);
        }
        return true;
    }

    /**
     * Only key-up is acted on, so one press triggers one step. When the two paths differ, back() is
     * called and the key is consumed; when they match, false lets the dialog's own back handling
     * run.
     */
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            File currentFile = fileListFragment.getFileLoader().getCurrentDir();
            File rootFile = fileListFragment.getFileLoader().getRootDir();
            if (!currentFile.getAbsolutePath().equals(rootFile.getAbsolutePath())) {
                fileListFragment.getFileLoader().back();
                return true;
            }
        }
        return false;
    }

    /**
     * Bound to the close button in onViewCreated.
     */
    private void onCloseClicked(View v){
        dismiss();
    }

    public void setListener(FileOperationListener listener) {
        this.listener = listener;
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * Entries come from a string array and are matched by title: the first runs the delete flow,
     * the second the rename flow, and any others do nothing.
     */
    @SuppressLint("RestrictedApi")
    public void showFileMenu(View anchor,hange.litefileloader.FileItem item) {
        MenuBuilder builder = new MenuBuilder(requireActivity());
        String[] items = requireActivity().getResources().getStringArray(R.array.file_browser_file_menu);
        for (String s : items) {
            builder.add(s);
        }
        builder.setCallback(new MenuBuilder.Callback() {
            // Fields of the callback rather than locals, because they are assigned inside a branch
            // and read later from lambdas, which can only capture effectively final locals.
            TextInputLayout inputLayout;
            EditText inputText = null;

            // Installed as the show listener only when the verification layout is used, so
            // inputText has been set by the time it runs.
            private void adjustInput(AlertDialog dialog,DialogInterface d){
                WindowUtils.adjustForKeyboard(requireContext(),dialog.getWindow(),inputText);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem itemx) {
                String title = itemx.getTitle().toString();
                File itemFileObject = item.getFile();
                // Looked up once when the entry is picked and reused by the rename callback;
                // indexOf gives -1 if the item is not in the adapter's list.
                int index = getAdapter().getData().indexOf(item);
                if (title.equals(items[0])) {
                    // 工程目录下的目录及源码文件删除前需输入算式结果确认
                    boolean needConsciousnessVerification = itemFileObject.getAbsolutePath().startsWith(
                            StorageDirs.
                                    externalFilesDir(FileBrowserDialog.this.requireActivity(),
                                            "projects").
                                    getAbsolutePath()) && (
                            itemFileObject.isDirectory() ||
                            itemFileObject.getAbsolutePath().endsWith(".lua") ||
                                    itemFileObject.getAbsolutePath().endsWith(".aly"));
                    int num1,num2,sum;
                    // RandomUtils.nextInt excludes its upper bound, so each operand is 10 to 99
                    // and the sum 20 to 198; for example 37 + 58 expects the answer 95.
                    num1 = RandomUtils.nextInt(10,100);
                    num2 = RandomUtils.nextInt(10,100);
                    sum = num1 + num2;
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
                    builder.setTitle(R.string.title_confirm_delete);
                    // Without verification the full path is the message; with it, the custom
                    // layout replaces the message and the equation is shown as the input's prefix.
                    if (!needConsciousnessVerification) {
                        builder.setMessage(itemFileObject.getAbsolutePath());
                    }else{
                        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_consciousness_verification,null,false);
                        builder.setView(v);
                        inputLayout = v.findViewById(R.id.text_input_layout);
                        inputLayout.setPrefixText(num1 + " + " + num2 + " =  ");
                        inputText = v.findViewById(R.id.edit_text);
                    }
                    // Null listeners here, with a listener set on the shown button below, keep the
                    // dialog open when the answer is wrong.
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    if (needConsciousnessVerification) {
                        dialog.setOnShowListener(d -> adjustInput(dialog,d));
                    }
                    dialog.show();
                    // An AlertDialog's buttons exist only after show, which is why this lookup
                    // follows dialog.show().
                    Button positiveB = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveB.setOnClickListener(v -> {
                        boolean allowDeleteFileFlag;
                        if (needConsciousnessVerification && inputText != null) {
                            // Compared as exact text, so " 95" or "095" does not match 95.
                            allowDeleteFileFlag = inputText.getText().toString()
                                    .equals(String.valueOf(sum));
                            if (!allowDeleteFileFlag) {
                                inputLayout.setError(
                                        requireActivity()
                                                .getString(R.string.prompt_error_result)
                                );
                            }
                        }else{
                            allowDeleteFileFlag = true;
                        }
                        if (allowDeleteFileFlag) {
                            dialog.dismiss();
                            deleteFiles(
                                    DataUtil.getFileList(itemFileObject),
                                    new FileDeleter.DeleteCallback() {
                                        @Override
                                        public void onDeleteSucceeded() {
                                            hideProgress();
                                            // Looks the item up again, since the list may have
                                            // changed while the delete was running.
                                            int current = getAdapter().getData().indexOf(item);
                                            if (current != -1) {
                                                getAdapter().getData().remove(current);
                                                getAdapter().notifyItemRangeRemoved(current, 1);
                                            }
                                            ToastUtil
                                                    .showMessage(requireActivity(),
                                                            R.string.message_remove_success);
                                            if (listener != null) {
                                                listener.onFilesDeleted(DataUtil.getFileList(itemFileObject));
                                            }
                                        }

                                        @Override
                                        public void onDeleteFailed(List<File> failedList) {

                                            // On failure the list is left as it was, and a message
                                            // dialog lists the names of the entries that were not
                                            // deleted.
                                            hideProgress();
                                            MessageDialog.show(
                                                    requireActivity(),
                                                    null,
                                                    DataUtil.getFileNames(failedList)
                                            );
                                        }
                                    }
                            );
                        }
                    });
                } else if (title.equals(items[1])) {
                    // Only an existing target name is checked before renameTo; a failed rename
                    // shows a toast and leaves the item untouched.
                    InputDialog dialog = new InputDialog(requireActivity());
                    dialog.setTitle(title);
                    dialog.setInputText(itemFileObject.getName());
                    dialog.setPositiveButton(R.string.complete, (d, text) -> {
                        // The new name stays in the same parent folder, for example renaming
                        // /p/a.lua to b.lua targets /p/b.lua.
                        File file = new File(itemFileObject.getParent() + File.separatorChar + text);
                        if (file.exists()) {
                            dialog.getInputLayout().setError(requireActivity().getString(R.string.error_file_already_exists));
                        } else if (itemFileObject.renameTo(file)) {
                            ToastUtil.showMessage(requireActivity(), R.string.message_rename_success);
                            item.setFile(file);
                            getAdapter().notifyItemRangeChanged(index, 1);
                            if (listener != null) {
                                // The listener gets the old File object, whose path still names
                                // the location before the rename.
                                listener.onFileRenamed(itemFileObject, file);
                            }
                        } else {
                            ToastUtil.showMessage(requireActivity(), R.string.message_exec_failed);
                        }
                    });
                    dialog.show();
                }
                return false;
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {

            }
        });
        MenuPopupHelper popupHelper = new MenuPopupHelper(requireActivity(), builder, anchor);
        popupHelper.show();
    }


    /**
     * Both accessors go through fileListFragment, so calling either before onViewCreated throws
     * NullPointerException.
     */
    public hange.litefileloader.FileLoader getFileLoader(){
        return fileListFragment.getFileLoader();
    }

    public hange.litefileloader.ui.FileListAdapter getAdapter() {
        return getFileListFragment().getAdapter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the cast is guarded.
        if (dialog != null) {
            // clip the sheet's content to its outline
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setClipToOutline(true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rootDir = new File(getArguments().getString("root_dir"));
            targetDir = new File(getArguments().getString("target_dir"));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        fileListFragment = hange.litefileloader.ui.FileListFragment.newInstance();
        // Replacing instead of adding keeps a single list fragment in the container when the view
        // is created again.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_view,fileListFragment).commit();
        hange.litefileloader.ui.FileIcons.getInstance().registerIcon(R.drawable.ic_view_compact_32,new String[]{"aly"});
        hange.litefileloader.ui.FileIcons.getInstance().registerIcon(R.drawable.ic_package,new String[]{"fap"});
        hange.litefileloader.ui.FileIcons.getInstance().registerIcon(R.drawable.ic_archive_module_24dp,new String[]{"fam"});
        titleView = view.findViewById(R.id.title);
        view.findViewById(R.id.dialog_close).setOnClickListener(this::onCloseClicked);
        view.findViewById(R.id.dialog_menu).setOnClickListener(this::showMenu);
        // Posted so it runs after onViewCreated returns, by which point the progress bar and key
        // listener below are also in place.
        view.post(this::setupFileList);

        progressBar = view.findViewById(R.id.progress_horizontal);
        // requireNonNull makes a missing dialog fail here at setup instead of leaving back-key
        // handling unattached.
        Objects.requireNonNull(getDialog()).setOnKeyListener(keyListener);
    }


    public hange.litefileloader.ui.FileListFragment getFileListFragment() {
        return fileListFragment;
    }

    /**
     * Each method is called on the main thread after the change has already been made on disk.
     */
    public interface FileOperationListener {

        void onFileRenamed(File oldFile, File newFile);

        void onFilesDeleted(List<File> files);

        void onFileCreated(File file);
    }
}
