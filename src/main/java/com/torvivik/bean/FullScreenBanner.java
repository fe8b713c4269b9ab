/*
 * A BaseBanner with one extra number, frequency, which reads 0 when the reply leaves it out.
 */
package com.torvivik.bean;

/**
 * The home page's full-screen popup banner; frequency tells how often it may show.
 */
public class FullScreenBanner extends BaseBanner {
    private int frequency;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
