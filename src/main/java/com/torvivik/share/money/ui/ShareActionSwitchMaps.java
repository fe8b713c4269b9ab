/*
 * Holds four int tables indexed by enum ordinal, one for ShareAction and three for Status, each
 * mapping a constant to a case number from 1 up, built once when the class loads. The three Status
 * tables hold the same constants in different orders, so one Status value gets a different number
 * in each. For example, SUCCESS is 3, 1 and 2 in the three tables.
 */
package com.torvivik.share.money.ui;

import com.torvivik.share.money.vo.Status;

/**
 * Switch lookup tables for {@link SharePopupWindow.ShareAction} and {@link Status}.
 */
public final class ShareActionSwitchMaps {
    /**
     * COPY_TEXT is never assigned, so its slot stays 0, and SAVE_IMG through TAO_CODE get 1 to 4
     * in declaration order.
     */
    public static final int[] $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction = new int[SharePopupWindow.ShareAction.values().length];
    public static final int[] $SwitchMap$com$torvivik$share$money$vo$Status;
    public static final int[] $SwitchMap$com$torvivik$share$money$vo$Status$;
    public static final int[] $SwitchMap$com$torvivik$share$money$vo$Status$$;

    static {
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.SAVE_IMG.ordinal()] = 1;
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.WINXIN_FRIEND.ordinal()] = 2;
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.WINXIN_MOMENTS.ordinal()] = 3;
        $SwitchMap$com$torvivik$share$money$ui$SharePopupWindow$ShareAction[SharePopupWindow.ShareAction.TAO_CODE.ordinal()] = 4;
        $SwitchMap$com$torvivik$share$money$vo$Status = new int[Status.values().length];
        $SwitchMap$com$torvivik$share$money$vo$Status[Status.ERROR.ordinal()] = 1;
        $SwitchMap$com$torvivik$share$money$vo$Status[Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$torvivik$share$money$vo$Status[Status.SUCCESS.ordinal()] = 3;
        // Ordered SUCCESS, ERROR, LOADING, unlike the ERROR, LOADING, SUCCESS order of the table
        // above.
        $SwitchMap$com$torvivik$share$money$vo$Status$ = new int[Status.values().length];
        $SwitchMap$com$torvivik$share$money$vo$Status$[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$torvivik$share$money$vo$Status$[Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$torvivik$share$money$vo$Status$[Status.LOADING.ordinal()] = 3;
        // Ordered LOADING, SUCCESS, ERROR, so a caller must read the table whose numbering matches
        // the case numbers it switches on.
        $SwitchMap$com$torvivik$share$money$vo$Status$$ = new int[Status.values().length];
        $SwitchMap$com$torvivik$share$money$vo$Status$$[Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$torvivik$share$money$vo$Status$$[Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$torvivik$share$money$vo$Status$$[Status.ERROR.ordinal()] = 3;
    }
}
