/*
 * Result of the find-password lookup that CheckPwdInputTypeCallback builds: phone and email are
 * fixed at construction, while code and msg are copied in afterwards from the reply envelope.
 */
package com.zendevan.library1.model;

/** The phone and email bound to an account (either may be empty), from the find-password lookup. */
public class PhoneEmailData {
    public int code;
    public String msg;
    private String phone;
    private String email;

    public PhoneEmailData(String phone, String email) {
        this.phone = phone;
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
