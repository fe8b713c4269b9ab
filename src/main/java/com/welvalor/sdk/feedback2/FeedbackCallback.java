/*
 * No-op callback base; subclasses override onResult or onError as needed.
 */
package com.welvalor.sdk.feedback2;

public class FeedbackCallback {
    public void onResult(long taskId, String json) {}
    public void onError(long taskId, Throwable throwable) {}
}
