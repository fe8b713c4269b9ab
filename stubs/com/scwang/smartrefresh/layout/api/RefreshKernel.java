// Stand-in for SmartRefreshLayout's RefreshKernel: what a header may ask of its layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    /** false: the content stays put while the header is pulled (the header is drawn over it). */
    RefreshKernel requestDefaultHeaderTranslationContent(boolean translation);
}
