/*
 * Event carrying one flag, set only in the constructor and read back through its getter.
 */
package com.torvivik.event;

/**
 * 显示web任务入口
 */

public class ShowWebTaskEntranceEvent {

    private boolean mShowBottomTaskWeb;

    public ShowWebTaskEntranceEvent(boolean show) {
        mShowBottomTaskWeb = show;
    }


    public boolean isShowBottomTaskWeb() {
        return mShowBottomTaskWeb;
    }
}
