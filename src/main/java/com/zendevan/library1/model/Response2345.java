/*
 * Mutable holder that Response2345Callback.parse fills; any field the reply lacks stays null, or 0
 * for code, for example cookie when no I= cookie was set.
 */
package com.zendevan.library1.model;

/**
 * A user-centre reply: code (200 is success), msg, data (a JSON text), the login cookie a login or
 * password call hands out, and the session cookie of the step (the reply's Set-Cookie).
 */
public class Response2345 {
    public int code;
    public String msg;
    public String data;
    public String cookie;
    public String Set_Cookie;
}
