/*
 * Lets a FragmentHost listener be registered and later cleared.
 */
package com.torvivik.home.callback;

public interface HomeCallback {

    void setFragmentListener(FragmentHost fragmentHost);

    void clearListener();
}
