/*
 * Plain holder that ResponeLoginCallBack fills from the reply envelope; data is null when the
 * reply carries none.
 */
package com.zendevan.library1.model;

/** The union-login reply: code, and data (the encrypted login cookie). */
public class LoginDataModel {
    public int code;
    public String msg;
    public String data;
}
