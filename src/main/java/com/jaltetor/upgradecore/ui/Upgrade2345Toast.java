/*
 * Posts every toast to the main looper through a new Handler, so it can be called from worker
 * threads; the toast appears after the call has returned, not during it.
 */
package com.jaltetor.upgradecore.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltetor.commonlib.utils.CommonUtil;

/**
 * 升级 SDK 的提示 toast，可在任意线程调用
 */
public class Upgrade2345Toast {

    private static final Upgrade2345Toast INSTANCE = new Upgrade2345Toast();

    public static Upgrade2345Toast getInstance() {
        return INSTANCE;
    }

    public void showShort(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonUtil.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
