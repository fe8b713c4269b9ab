/*
 * Holds two int tables indexed by enum ordinal that turn a SharePopupWindow.ShareAction or a
 * Status into a case number from 1 up, filled once in the static initializer. A constant that is
 * never assigned keeps the array default of 0. Here TAO_CODE maps to 0 while the other four
 * actions map to 1 through 4.
 */
package com.torvivik.share.material.ui;

import com.torvivik.share.money.ui.SharePopupWindow;
import com.torvivik.share.money.vo.Status;

/**
 * Switch lookup tables for {@link SharePopupWindow.ShareAction} and {@link Status}.
 */
public final class ShareSwitchMaps {
    public static final int[] $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction = new int[SharePopupWindow.ShareAction.values().length];
    /**
     * Assigned inside the static block rather than at declaration, and sized from Status.values()
     * so every current constant has a slot.
     */
    public static final int[] $SwitchMap$com$torvivik$share$money$vo$Status;

    static {
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.COPY_TEXT.ordinal()] = 1;
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.SAVE_IMG.ordinal()] = 2;
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.WINXIN_FRIEND.ordinal()] = 3;
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.WINXIN_MOMENTS.ordinal()] = 4;
        $SwitchMap$com$torvivik$share$money$vo$Status = new int[Status.values().length];
        $SwitchMap$com$torvivik$share$money$vo$Status[Status.ERROR.ordinal()] = 1;
        $SwitchMap$com$torvivik$share$money$vo$Status[Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$torvivik$share$money$vo$Status[Status.SUCCESS.ordinal()] = 3;
    }
}
