/*
 * The login screen: name and password checked as they are typed, then sent to the account server;
 * a new user goes on to SignUpActivity. Started with createIntent's credentials they are filled in.
 */
package com.android.aluaide.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.android.aluaide.BaseActivity;
import com.android.aluaide.R;
import com.android.aluaide.user.signup.SignUpActivity;
import com.android.aluaide.util.ToastUtil;

public class LoginActivity extends BaseActivity {
    private static final String EXTRA_USER = "user_name";
    private static final String EXTRA_PASSWORD = "user_password";

    /**
     * The intent carries only the two extras and no target, so the caller supplies the component.
     */
    public static Intent createIntent(String user, String password) {
        return new Intent().putExtra(EXTRA_USER, user).putExtra(EXTRA_PASSWORD, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        EditText username = findViewById(R.id.user_name);
        EditText password = findViewById(R.id.user_password);
        Button login = findViewById(R.id.login);
        ProgressBar progress = findViewById(R.id.progress_horizontal);
        // Without extras getStringExtra returns null, which leaves the field empty.
        username.setText(getIntent().getStringExtra(EXTRA_USER));
        password.setText(getIntent().getStringExtra(EXTRA_PASSWORD));
        // The factory builds the view model, which is tied to this activity and outlives
        // configuration changes.
        LoginViewModel viewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        // The login button is enabled only for valid input. Error resource ids become text, and a
        // null id clears that field's error.
        viewModel.getLoginFormState().observe(this, state -> {
            login.setEnabled(state.isDataValid());
            username.setError(state.getUsernameError() == null ? null : getString(state.getUsernameError()));
            password.setError(state.getPasswordError() == null ? null : getString(state.getPasswordError()));
        });
        // Every result hides the progress bar. On success RESULT_OK is set before finishing, so a
        // caller waiting for a result learns that the login succeeded.
        viewModel.getLoginResult().observe(this, result -> {
            progress.setVisibility(View.GONE);
            if (result.getError() != null) {
                ToastUtil.showToast(this, result.getError());
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
        // One watcher serves both fields, and any edit revalidates both current texts together.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.loginDataChanged(username.getText().toString(), password.getText().toString());
            }
        };
        username.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        // Validates once at start so prefilled or empty fields set the button state before any
        // typing.
        viewModel.loginDataChanged(username.getText().toString(), password.getText().toString());
        login.setOnClickListener(v -> {
            // Progress is shown before the request; only the result observer hides it again.
            progress.setVisibility(View.VISIBLE);
            viewModel.login(Looper.getMainLooper(), username.getText().toString(), password.getText().toString());
        });
        // Sign-up opens on top of this screen, which stays open beneath it.
        findViewById(R.id.signup).setOnClickListener(v -> startActivity(new Intent(this, SignUpActivity.class)));
    }
}
