/*
 * Dialog for adding or editing one web control: its host domain, the elements to remove and an
 * injected script. Its views are wired only once the dialog is shown, and Complete stays disabled
 * while the domain is empty. The script is edited in TextEditorActivity through a temp file in the
 * external cache, started with request code 5. On RESULT_OK the file is read back into the pending
 * script for a new control, or into the edited control. On Complete, a new control is appended to
 * the shared list and the callback is asked to save and refresh; an existing one goes to
 * onControlSaved.
 */
package com.android.aluaide.editor.ui.fragment.viewedit.webco;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.aluaide.R;
import com.android.aluaide.core.config.WebControlBean;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.util.ToastUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class WebControlDialog extends AppCompatDialogFragment {

    /**
     * Static, so every dialog instance reuses one path, resolved the first time getTempFile runs.
     */
    private static File tempFile;
    WebControlBean control;
    WebControlCallback callback;
    List<WebControlBean> controls;
    /**
     * Holds the edited script only while creating a new control; an existing control keeps its
     * script on itself.
     */
    String script;

    /**
     * The callback is used without null checks, and setControls must be called before a new
     * control can be saved.
     */
    public WebControlDialog(WebControlBean control, WebControlCallback callback) {
        this.control = control;
        this.callback = callback;
    }

    /**
     * Used by the fragment manager when it restores the dialog. The control, list and callback
     * are not restored, so such a dialog closes in onCreate.
     */
    public WebControlDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            dismiss();
        }
    }

    /**
     * Runs from the show listener because the inflated views and the dialog buttons can be found
     * only once the dialog is shown.
     */
    private void setupDialogViews(AlertDialog dialog) {
        EditText elementsEditText = dialog.findViewById(R.id.elements_edttxt);
        EditText domainEditText = dialog.findViewById(R.id.domain_name_edttxt);
        if (control != null) {
            domainEditText.setText(control.getHost());
            elementsEditText.setText(control.getRemoves());
        }
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // Replaces the builder's null listener, so a click runs saveControl, which does its own
        // dismissing.
        positiveButton.setOnClickListener(v -> saveControl(elementsEditText, domainEditText, dialog, v));
        domainEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    positiveButton.setEnabled(false);
                    positiveButton.setAlpha(0.5f);
                } else {
                    positiveButton.setEnabled(true);
                    positiveButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher fires only on edits, so the initial state is set here; a new control starts
        // with an empty domain and a disabled button.
        if (domainEditText.getText().length() == 0) {
            positiveButton.setEnabled(false);
            positiveButton.setAlpha(0.5f);
        }
        View jsInject = dialog.findViewById(R.id.js_inject);
        jsInject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.write(getTempFile(), control == null ? script : control.getScript());
                // Started for a result, so TextEditorActivity offers its Complete action; request
                // code 5 is matched in onActivityResult.
                startActivityForResult(TextEditorActivity.createIntent(requireActivity(), getTempFile()), 5);
            }
        });
    }


    private void saveControl(EditText elementsEditText, EditText domainEditText, AlertDialog dialog, View v) {
        String elements = elementsEditText.getText().toString();
        String domain = domainEditText.getText().toString();
        if (control == null) {
            // 新的控制项，保存到控制项列表里
            WebControlBean webControl = new WebControlBean();
            webControl.setScript(script);
            webControl.setRemoves(elements);
            webControl.setHost(domainEditText.getText().toString());
            // Appends to the fragment's own list, then asks it to write the file and refresh the
            // list view.
            getControls().add(webControl);
            callback.onControlsChanged();
            callback.onDataChanged();
            getDialog().dismiss();
            ToastUtil.show(requireActivity(), R.string.save_success);
        } else {
            // The control's current script is passed on because onActivityResult has already
            // stored any new script on the control.
            callback.onControlSaved(control, domain, elements, control.getScript());
            ToastUtil.show(requireActivity(), R.string.save_success);
        }
        dialog.dismiss();
    }

    private void onDialogShow(AlertDialog dialog, DialogInterface dialogInterface) {
        setupDialogViews(dialog);
    }

    public List<WebControlBean> getControls() {
        return controls;
    }


    public WebControlDialog setControls(List<WebControlBean> controls) {
        this.controls = controls;
        return this;
    }


    public File getTempFile() {
        if (tempFile == null) {
            tempFile = new File(Objects.requireNonNull(requireActivity().getExternalCacheDir()).getAbsolutePath()
                    + File.separatorChar + "temp_js");
        }
        return tempFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                String script = FileUtil.read(getTempFile());
                if (control == null) {
                    this.script = script;
                } else {
                    // Changes the shared control object at once, so the list holds the new script
                    // even before Complete. It reaches control.json only on the next save.
                    control.setScript(script);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The positive button gets no listener here; the real one is attached in setupDialogViews
        // after show.
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireActivity())
                .setView(R.layout.dialog_web_control)
                .setTitle(R.string.web_control)
                .setPositiveButton(getString(R.string.complete), null)
                .create();
        dialog.setOnShowListener(dialogInterface -> onDialogShow(dialog, dialogInterface));
        return dialog;
    }
}
