/*
 * Activity base that, while applyStatusBar is true, sets dark status-bar icons and then runs the
 * inherited translucent-bar step, and skips both when a subclass clears the flag before
 * super.onCreate.
 */
package com.torvivik.base;

import com.torvivik.util.StatusBarUtil;

/**
 * Base of the activities that host fragments. Unless applyStatusBar is turned off before
 * super.onCreate (a page without UI), the status bar gets dark icons on the light title bars.
 */
public class BaseFragmentActivity extends BaseActivity {

    protected boolean applyStatusBar = true;

    @Override
    protected void setupStatusBar() {
        if (!applyStatusBar) {
            return;
        }
        StatusBarUtil.setStatusBarDarkIcon(this);
        super.setupStatusBar();
    }
}
