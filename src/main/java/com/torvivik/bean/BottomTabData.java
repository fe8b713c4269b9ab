/*
 * Holds the two configurable bottom tabs of the main screen, the earn page and the task page;
 * either is null when the config leaves it out.
 */
package com.torvivik.bean;

/**
 * The configurable bottom tabs of the main screen.
 */
public class BottomTabData {
    private BottomTabItem earnPage;
    private BottomTabItem taskPage;

    public BottomTabItem getEarnPage() {
        return earnPage;
    }

    public void setEarnPage(BottomTabItem earnPage) {
        this.earnPage = earnPage;
    }

    public BottomTabItem getTaskPage() {
        return taskPage;
    }

    public void setTaskPage(BottomTabItem taskPage) {
        this.taskPage = taskPage;
    }
}
