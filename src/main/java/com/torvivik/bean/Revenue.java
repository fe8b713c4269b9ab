/*
 * Serializable bean holding a rebate's label and its float amount.
 */
package com.torvivik.bean;

/**
 * The rebate a goods earns at the user's level: its label and amount.
 */
public class Revenue implements java.io.Serializable {
    private String revenueText;
    private float revenueAmount;

    public String getRevenueText() {
        return revenueText;
    }

    public void setRevenueText(String revenueText) {
        this.revenueText = revenueText;
    }

    public float getRevenueAmount() {
        return revenueAmount;
    }

    public void setRevenueAmount(float revenueAmount) {
        this.revenueAmount = revenueAmount;
    }

    /**
     * Only a positive amount counts as valid; 0, a missing value or a negative amount all give
     * false.
     */
    public boolean isValid() {
        return revenueAmount > 0;
    }
}
