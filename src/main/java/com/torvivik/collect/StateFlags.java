/*
 * Process-wide holder for two mutable boolean flags, both false at start, reached through a lazily
 * created singleton. getInstance uses double-checked locking on the volatile field, with
 * TaskManager.class as the lock object.
 */
package com.torvivik.collect;

public class StateFlags {
    private static volatile StateFlags instance = null;
    private boolean showGuide = false;
    private boolean flagB = false;

    public boolean isShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public boolean isFlagB() {
        return flagB;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public static StateFlags getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new StateFlags();
                }
            }
        }
        return instance;
    }
}
