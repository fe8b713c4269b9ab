/*
 * A BaseBanner plus a long countdown, which reads 0 when the reply omits it.
 */
package com.torvivik.bean;

/**
 * A slot of the special banner; timeLimit is the milliseconds its countdown has left.
 */
public class SpecialBannerItem extends BaseBanner {
    public long timeLimit;

    public long getTimeLimit() {
        return timeLimit;
    }
}
