/*
 * Account model built from the data text of a userInfo reply; UserCallback then adds the
 * envelope's code and msg.
 */
package com.zendevan.library1.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A user-centre account as userInfo gives it. */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String msg;
    private long id;
    private String phone;
    private String email;
    private boolean bindPhone;

    /** The user of a userInfo data object, or null when the text is no such object. */
    public static User getUserInfo(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.id = o.optLong("id");
            user.phone = o.optString("phone");
            user.email = o.optString("email");
            user.bindPhone = o.optInt("bindPhone") == 1;
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }
}
