// Stand-in for SmartRefreshLayout's RefreshHeader: the view a refresh layout pulls down and animates.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshHeader extends OnStateChangedListener {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** While the finger pulls: offset is the pulled distance, percent offset / height. */
    void onPulling(float percent, int offset, int headerHeight, int extendHeight);

    /** While the header moves back on its own. */
    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);

    /** The pull went far enough: the refresh starts. */
    void onReleased(RefreshLayout layout, int headerHeight, int extendHeight);

    void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight);

    /** The refresh ended; returns how long (ms) the header still shows its end. */
    int onFinish(RefreshLayout layout, boolean success);
}
