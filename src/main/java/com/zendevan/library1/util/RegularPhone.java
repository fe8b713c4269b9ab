/*
 * Checks a string against the mainland mobile-number pattern.
 */
package com.zendevan.library1.util;

import android.text.TextUtils;

public class RegularPhone {
    /** A mainland mobile number: 11 digits starting with 1 and a second digit from 3 to 9. */
    public static boolean isMobile(String phone) {
        // matches needs the whole string to fit, so "13800138000" passes while "+8613800138000"
        // fails. Null and empty give false.
        return !TextUtils.isEmpty(phone) && phone.matches("1[3-9]\\d{9}");
    }
}
