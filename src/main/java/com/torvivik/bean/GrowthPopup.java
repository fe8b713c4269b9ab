/*
 * isValid is true for any positive type, so both 0 and negative values mean no popup.
 */
package com.torvivik.bean;

/**
 * A growth popup the server asks the app to show; type 0 means none.
 */
public class GrowthPopup {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isValid() {
        return type > 0;
    }
}
