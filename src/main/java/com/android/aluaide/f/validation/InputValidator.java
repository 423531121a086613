/*
 * Static checks for account form fields; the error methods return a string resource id when the
 * input fails, or 0 when it passes.
 */
package com.android.aluaide.f.validation;

import android.text.TextUtils;

import com.android.aluaide.R;
import org.apache.commons.validator.routines.EmailValidator;

public class InputValidator {

    public enum AccountKind {
        EMAIL,
        USER_NAME
    }

    public static int usernameError(String username) {
        if (!isValidUsername(username)) {
            return R.string.error_signup_username_format;
        }
        return 0;
    }

    public static boolean isValidUsername(String username) {
        if (TextUtils.isEmpty(username)) return false;
        // Accepts 4 to 15 ASCII letters and digits, while the lookahead rejects names made only of
        // digits: "ab12" passes, "1234" fails.
        return username.matches("^(?![0-9]+$)[a-zA-Z0-9]{4,15}$");
    }

    public static int emailError(String email) {
        if (!isValidEmail(email)) {
            return R.string.invaild_email;
        }
        return 0;
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        return EmailValidator.getInstance().isValid(email);
    }

    public static boolean isValidPassword(String password) {
        // The trimmed length must be 6 to 15, so "  abcde  " fails because it trims to 5
        // characters.
        return password != null
                && password.trim().length() > 5
                && password.trim().length() < 16;
    }

    public static boolean isAtLeastThreeChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.length() >= 3;
    }

    public static AccountKind getAccountKind(String account) {
        // Any "@" makes the account count as an email, without checking the rest of its format.
        if (account.contains("@")) {
            return AccountKind.EMAIL;
        }
        return AccountKind.USER_NAME;
    }
}
