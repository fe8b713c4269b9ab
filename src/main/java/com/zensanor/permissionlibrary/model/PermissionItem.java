/*
 * Serializable record for one permission entry: its permission name or group, the text and icon to
 * display, and flags for necessity, grant state and badge visibility.
 */
package com.zensanor.permissionlibrary.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class PermissionItem implements Serializable {

    public String[] permissions;
    public String permission;
    public boolean necessary;
    public boolean granted;
    public String title;
    public Drawable icon;
    public String summary;
    public String cornerText;
    public boolean enabled;
    public boolean roundTextVisible;

}
