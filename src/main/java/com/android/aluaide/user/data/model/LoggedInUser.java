/*
 * The logged-in account: its name and the token the server issued.
 */
package com.android.aluaide.user.data.model;

/**
 * Immutable once built.
 */
public class LoggedInUser {
    public static final class Profile {
        private final String displayName;

        /**
         * Package-private, so outside code gets a Profile only through profile().
         */
        Profile(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }

    private final String userName;
    private final String token;

    public LoggedInUser(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Builds a new Profile on each call; its display name is the user name, which LoginRepository
     * stores under "user_name".
     */
    public Profile profile() {
        return new Profile(userName);
    }
}
