/*
 * Attaches live validation to Material TextInputLayout fields by putting two listeners on each
 * layout's EditText, using InputValidator for the rules. Leaving the field checks its text and
 * either sets an error message or clears the error; an empty field is skipped, so an untouched
 * field shows nothing. While the user types, the watcher can only clear an error once the text
 * becomes valid, never raise a new one, so errors appear only when focus is lost.
 */
package com.android.aluaide.f.validation;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.aluaide.R;
import com.google.android.material.textfield.TextInputLayout;

public class ValidationBinder {

    /**
     * Validate username input field.
     */
    public static void bindUsernameValidation(TextInputLayout layout) {
        // setOnFocusChangeListener replaces any focus listener already on this EditText, so
        // binding a second validation to the same layout replaces this check.
        layout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus/*lost focus*/) {
                String username = layout.getEditText().getText().toString();

                // Returning here also leaves any earlier error message in place.
                if (username.isEmpty()) {
                    return;
                }
                int errorRes = InputValidator.usernameError(username.toString());
                if (errorRes != 0) {
                    layout.setError(layout.getContext().getString(errorRes));

                } else {
                    layout.setError(null);
                }
            }
        });

        layout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setError with a message turns the error display on, so this stays false and
                // skips checking until an error has been shown once.
                if (layout.isErrorEnabled()) {
                    int errorRes = InputValidator.usernameError(String.valueOf(s));
                    if (errorRes == 0) {
                        layout.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validate email address input field.
     */
    public static void bindEmailValidation(TextInputLayout layout) {
        // Same flow as the username binding, with the email rule and its error string.
        layout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus/*lost focus*/) {
                String email = layout.getEditText().getText().toString();

                if (email.isEmpty()) {
                    return;
                }
                int errorRes = InputValidator.emailError(email.toString());
                if (errorRes != 0) {
                    layout.setError(layout.getContext().getString(errorRes));

                } else {
                    layout.setError(null);
                }
            }

        });

        layout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only clears the error, for example once the text reaches a valid address; an
                // invalid edit keeps the old message rather than adding one.
                if (layout.isErrorEnabled()) {
                    int errorRes = InputValidator.emailError(String.valueOf(s));
                    if (errorRes == 0) {
                        layout.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validate password input field.
     */
    public static void bindPasswordValidation(TextInputLayout textInputLayout) {
        // Password failures have no per-rule resource id, so the fixed invalid_password message is
        // used.
        textInputLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus/*lost focus*/) {
                String password = textInputLayout.getEditText().getText().toString();

                if (password.isEmpty()) {
                    return;
                }

                if (!InputValidator.isValidPassword(password.toString())) {
                    textInputLayout.setError(textInputLayout.getContext().getString(R.string.invalid_password));

                } else {
                    textInputLayout.setError(null);
                }
            }
        });

        textInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textInputLayout.isErrorEnabled()) {
                    // Trimmed-length rule: typing past the 5th non-space character clears an error
                    // shown earlier, while going over 15 sets no new one until focus is lost.
                    if (InputValidator.isValidPassword(String.valueOf(s))) {
                        textInputLayout.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
