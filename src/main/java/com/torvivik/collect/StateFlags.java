package com.torvivik.collect;

/**
 * Lazily created single instance holding two in-memory flags that start false and are never
 * persisted.
 */
public class StateFlags {
    private static volatile StateFlags instance = null;
    private boolean flagA = false;
    private boolean flagB = false;

    public boolean isFlagA() {
        return flagA;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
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
