/*
 * Holds one int, display, which reads 0 when the config omits it.
 */
package com.torvivik.bean;

/**
 * Whether the growth module shows (ConfigInfo.growthModule); its display value becomes UserHelper.loginMode.
 */
public class GrowthModule {
    private int display;

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
