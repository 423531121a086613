/*
 * The account state: the logged-in user, kept in the default preferences across starts, and
 * posted on the MessageBus whenever it is logged in or refreshed.
 */
package com.android.aluaide.user.data;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.aluaide.common.MessageBus;
import com.android.aluaide.user.data.model.LoggedInUser;
import com.androlua.LuaApplication;

public class LoginRepository {
    private static LoginRepository instance;
    private final LoginDataSource dataSource;

    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static synchronized LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) instance = new LoginRepository(dataSource);
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(LuaApplication.getInstance());
    }

    /** The stored user, or null when nobody is logged in. */
    public static LoggedInUser getLoggedInUser() {
        String name = prefs().getString("user_name", null);
        String token = prefs().getString("user_token", null);
        return name == null || token == null ? null : new LoggedInUser(name, token);
    }

    public Result<LoggedInUser> login(String username, String password) {
        Result<LoggedInUser> result = dataSource.login(username, password);
        if (result instanceof Result.Success) setLoggedInUser(((Result.Success<LoggedInUser>) result).getData());
        return result;
    }

    /** Checks the stored token with the server; a refused one logs the user out. */
    public void refreshLogin() {
        LoggedInUser user = getLoggedInUser();
        if (user == null) return;
        Result<LoggedInUser> result = dataSource.refresh(user.getToken());
        if (result instanceof Result.Success) {
            setLoggedInUser(((Result.Success<LoggedInUser>) result).getData());
        } else if (!(((Result.Error<LoggedInUser>) result).getError() instanceof java.io.IOException)) {
            prefs().edit().remove("user_name").remove("user_token").apply();
        }
    }

    private void setLoggedInUser(LoggedInUser user) {
        prefs().edit().putString("user_name", user.profile().displayName()).putString("user_token", user.getToken()).apply();
        MessageBus.get().with(LoggedInUser.class).post(user);
    }
}
