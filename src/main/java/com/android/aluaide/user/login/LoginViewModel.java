/*
 * Drives the login screen in two ways. loginDataChanged checks the typed fields and publishes a
 * LoginFormState. login runs the repository call on a new thread and posts a LoginResult back
 * through a handler bound to the given looper. Observers see both outcomes only through the
 * LiveData getters. setValue must run on the main thread, so the looper passed to login has to be
 * the main one.
 */
package com.android.aluaide.user.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.os.HandlerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.aluaide.R;
import com.android.aluaide.f.validation.InputValidator;
import com.android.aluaide.user.data.LoginRepository;
import com.android.aluaide.user.data.Result;
import com.android.aluaide.user.data.model.LoggedInUser;

public class LoginViewModel extends ViewModel {

    private LoginRepository loginRepository;
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();

    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void login(Looper looper, String username, String password) {
        // The handler is tied to the caller's looper, so the result is delivered there and not on
        // the worker thread.
        Handler handler = HandlerCompat.createAsync(looper);
        Thread loginThread = new Thread() {
            public Thread setHandler(Handler handler) {
                return this;
            }

            // A success with a user becomes a user result, and a success with null data becomes an
            // error message. Any other result becomes an error built from its toString text.
            private void handleResult(Result result) {
                if (result instanceof Result.Success) {
                    LoggedInUser data = ((Result.Success<LoggedInUser>) result).getData();
                    if (data != null) {
                        loginResult.setValue(new LoginResult(data));
                    } else {
                        loginResult.setValue(new LoginResult("not token."));
                    }
                } else {
                    loginResult.setValue(new LoginResult(result.toString()));
                }
            }

            @Override
            public void run() {
                // The blocking repository call runs here, off the caller's thread, and only its
                // result crosses back through the handler.
                Result<LoggedInUser> result = loginRepository.login(username, password);
                handler.post(() -> handleResult(result));
                super.run();
            }
        }.setHandler(handler);
        loginThread.start();
    }

    /**
     * Checks the username first, then the password, and reports only the first failure. Empty
     * fields are never flagged, so an empty username with a valid password gives a valid state.
     */
    public void loginDataChanged(String username, String password) {
        if (!TextUtils.isEmpty(username) && !isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!TextUtils.isEmpty(password) && !InputValidator.isValidPassword(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // Accepts either an email address or a plain user name
    private boolean isUserNameValid(String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }
        // Any '@' switches to the email rules, so "a@b" is judged only as an email, never as a
        // user name.
        if (username.contains("@")) {
            return InputValidator.isValidEmail(username);
        } else {
            return InputValidator.isValidUsername(username);
        }
    }
}
