/*
 * Contract for accepting an IScrollTopCallback through setScrollTopCallback.
 */
package com.torvivik.base.list

import com.torvivik.home.iview.IScrollTopCallback

public interface IBackToTop {

    fun setScrollTopCallback(callback: IScrollTopCallback)
}
