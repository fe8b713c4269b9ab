/*
 * Only a gain of focus finishes it. A loss of focus goes to the base class and does nothing more,
 * so the first focus the window gets ends the activity.
 */
package com.torvivik.home;

import android.app.Activity;

/**
 * Started as the main screen finishes on exit (translucent, no content; see the manifest). As the
 * last window it takes the focus, and with it the input method's references to the finished
 * screen's views, then finishes too.
 */
public class CleanLeakActivity extends Activity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            finish();
        }
    }
}
