/*
 * A dialog asking for one line of text. The positive button hands the text to its listener and
 * closes the dialog.
 */
package com.android.aluaide.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.aluaide.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Uses the dialog_list layout but works only with its title, icon, buttons and custom area. The
 * text field goes into the custom area during construction.
 */
public class InputDialog extends AppCompatDialog {
    public interface InputListener {
        void onInput(Dialog dialog, String text);
    }

    private final TextInputLayout inputLayout;
    private final EditText editText;

    public InputDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        setContentView(R.layout.dialog_list);
        inputLayout = new TextInputLayout(getContext());
        editText = new TextInputEditText(inputLayout.getContext());
        editText.setSingleLine(true);
        // The field sits inside the TextInputLayout, so the hint and the error from setHint and
        // setError are shown on that layout.
        inputLayout.addView(editText);
        ((ViewGroup) findViewById(R.id.dialog_custom)).addView(inputLayout);
    }

    @Override
    public void show() {
        super.show();
        // Every time the dialog is shown, the window is widened to full width and its height
        // follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int titleRes) {
        // setTitleRes and setTitleText both end here, and only the title view in the layout is
        // written.
        setTitle(getContext().getString(titleRes));
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleText(int titleRes) {
        setTitle(titleRes);
    }

    public void setIcon(int iconRes) {
        ImageView icon = findViewById(R.id.dialog_icon);
        icon.setImageResource(iconRes);
        // A resource id of 0 clears the image and hides the icon view.
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
    }

    public void setIconRes(int iconRes) {
        setIcon(iconRes);
    }

    public void setInputText(String text) {
        editText.setText(text);
        // Puts the cursor after the given text. When the text is null, the field is cleared and
        // the selection is left alone.
        if (text != null) editText.setSelection(text.length());
    }

    public void setText(String text) {
        setInputText(text);
    }

    public void setHint(CharSequence hint) {
        inputLayout.setHint(hint);
    }

    public String getInputText() {
        // Returns the raw text without trimming; it is empty when nothing was typed.
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public EditText getInputView() {
        return editText;
    }

    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    public void setPositiveButton(int textRes, InputListener listener) {
        setButton(R.id.dialog_positive, textRes, listener);
    }

    public void setConfirmButton(int textRes, InputListener listener) {
        setPositiveButton(textRes, listener);
    }

    public void setNegativeButton(int textRes, InputListener listener) {
        setButton(R.id.dialog_negative, textRes, listener);
    }

    public Button getPositiveButton() {
        return findViewById(R.id.dialog_positive);
    }

    public Button getNegativeButton() {
        return findViewById(R.id.dialog_negative);
    }

    private void setButton(int id, int textRes, InputListener listener) {
        Button button = findViewById(id);
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // The old error is cleared first, so only an error set by this click's listener keeps
            // the dialog open. Without this step, an earlier error would stop every later click
            // from closing the dialog.
            getInputLayout().setError(null);
            // The listener gets this dialog and the current text; with no listener, the click just
            // closes the dialog.
            if (listener != null) listener.onInput(this, getInputText());
            // a listener that rejects the input marks the field, and the dialog stays for correction
            if (getInputLayout().getError() == null) dismiss();
        });
    }
}
