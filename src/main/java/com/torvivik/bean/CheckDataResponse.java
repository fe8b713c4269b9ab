/*
 * Holds the single yes-or-no result of either check; status reads false when the reply leaves it
 * out.
 */
package com.torvivik.bean;

/**
 * Reply of /user/checkUser (whether the phone has an account) and /user/inviteCodeCheck (whether
 * the invite code belongs to an account).
 */
public class CheckDataResponse {
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
