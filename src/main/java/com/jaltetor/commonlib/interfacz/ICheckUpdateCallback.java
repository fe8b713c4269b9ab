/*
 * Callback contract for an update check: an implementation receives either a visit id on success
 * or a status code with a message on failure.
 */
package com.jaltetor.commonlib.interfacz;

public interface ICheckUpdateCallback {
    /**
     * Callback function during check update success.
     * @param visitId user visit id.
     */
    public void onSuccess(int visitId);

    /**
     * Callback function during check update fail.
     * @param statusCode fail & error code.
     * @param message fail message.
     */
    public void onError(int statusCode, String message);
}
