/*
 * Pure string checks that recognise account texts and mask them for display. maskAccount tries the
 * phone pattern before the email pattern and returns anything else unchanged.
 */
package com.zendevan;

import android.text.TextUtils;

/** Checks and masks the account texts the screens show: phone numbers and emails. */
public class EmailUtils {
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Eleven digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && text.matches("1\\d{10}");
    }

    /** "138****5678" for a phone, "abc****@example.com" for an email; anything else as given. */
    public static String maskAccount(String account) {
        if (isPhoneNumber(account)) {
            // Keeps the first three and the last four digits: for 13812345678, substring(0, 3) is
            // "138" and substring(7) is "5678".
            return account.substring(0, 3) + "****" + account.substring(7);
        }
        if (isEmail(account)) {
            int at = account.indexOf('@');
            return account.substring(0, Math.min(3, at)) + "****" + account.substring(at);
        }
        return account;
    }
}
