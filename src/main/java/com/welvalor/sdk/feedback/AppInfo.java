/*
 * Turns one JSON object into an application record with a numeric id, an app id and a name. parse
 * returns null for a null object or when reading any field throws, and FeedbackList drops such
 * entries rather than failing the whole list.
 */
package com.welvalor.sdk.feedback;

import java.io.Serializable;

import org.json.JSONObject;

import com.welvalor.sdk.util.AppUtils;

public class AppInfo implements Serializable {
    private int id;
    private String appId;
    private String name;

    public static AppInfo parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                AppInfo app = new AppInfo();
                // The third argument is the fallback passed to the helper for the id.
                app.setId(AppUtils.getInt(jsonObj, "id", 0));
                app.setAppId(AppUtils.optString(jsonObj, "appid"));
                app.setName(AppUtils.optString(jsonObj, "name"));
                return app;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public AppInfo() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setAppId(String value) {
        this.appId = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
