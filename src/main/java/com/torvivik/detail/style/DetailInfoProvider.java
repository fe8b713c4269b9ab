/*
 * A pure contract of eight getters with no defaults, so every implementer must supply values for
 * both labels, even when one of them is hidden.
 */
package com.torvivik.detail.style;

/**
 * How a goods row shows its two rebate labels (util.GoodsPriceSpans reads it): the proxy rebate
 * (visibility, background, text colour, text) and the VIP rebate (the same four).
 */
public interface DetailInfoProvider {

    int getProxyRebateVisible();

    int getProxyRebateBackground();

    int getProxyRebateTextColor();

    String getProxyRebateText();

    int getVipRebateVisible();

    int getVipRebateBackground();

    int getVipRebateTextColor();

    String getVipRebateText();
}
