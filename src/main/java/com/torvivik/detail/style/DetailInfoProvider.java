package com.torvivik.detail.style;

/**
 * How a goods row shows its two rebate labels (util.GoodsPriceSpans reads it): the proxy rebate
 * (visibility, background, text colour, text) and the VIP rebate (the same four).
 */
public interface DetailInfoProvider {

    int getDetailCountA();

    int getDetailCountB();

    int getDetailCountC();

    String getDetailText();

    int getDetailFlagA();

    int getDetailFlagB();

    int getDetailFlagC();

    String getDetailShopTitle();
}
