/*
 * Single callback through which a host is handed a support-library Fragment.
 */
package com.torvivik.home.callback;

import android.support.v4.app.Fragment;

public interface FragmentHost {
    void attachFragment(Fragment fragment);
}
