/*
 * Carries the outcome of one login attempt. Each constructor sets one field, so either the error
 * text or the user is set and the other stays null.
 */
package com.android.aluaide.user.login;

import androidx.annotation.Nullable;

import com.android.aluaide.user.data.model.LoggedInUser;

/**
 * Authentication result : success (user details) or error message.
 */
class LoginResult {
    @Nullable
    private String error;
    @Nullable
    private LoggedInUser user;

    LoginResult(@Nullable String error) {
        this.error = error;
    }

    LoginResult(@Nullable LoggedInUser user) {
        this.user = user;
    }

    @Nullable
    String getError() {
        return error;
    }

    @Nullable
    LoggedInUser getUser() {
        return user;
    }
}
