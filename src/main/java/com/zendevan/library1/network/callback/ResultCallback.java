/*
 * Abstract callback protocol driven by UserCenterRequest.execute. Every hook except
 * parseNetworkResponse has an empty default. isSuccess defaults to true, so a subclass that does
 * not override it always gets onResponse.
 */
package com.zendevan.library1.network.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * What a user-centre request reports: onBeforeRequest, then (on the main thread) onResponse for a
 * successful reply or onResultFailed for another, or onError when the call or the parsing fails,
 * and onAfterRequest in every case. parseNetworkResponse runs on the network thread.
 */
public abstract class ResultCallback<T> {
    /**
     * Called on the thread that calls execute, with the built request, before the call is
     * enqueued.
     */
    public void onBeforeRequest(Request request) {
    }

    public void onAfterRequest() {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public void onResponse(T response) {
    }

    public void onResultFailed(T response) {
    }

    public void onError(Exception e) {
    }

    /** Whether a parsed reply counts as success. */
    public boolean isSuccess(T response) {
        return true;
    }
}
