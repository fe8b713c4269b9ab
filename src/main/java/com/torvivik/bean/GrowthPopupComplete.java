/*
 * One public int filled from the reply; it reads 0 when absent.
 */
package com.torvivik.bean;

/**
 * Reply of /user/growthPopupComplete: the popup type the server marked as seen.
 */
public class GrowthPopupComplete {
    public int type;
}
