/*
 * Receives one request's outcome: the parsed object, or an error code and message.
 */
package com.jaltetor.commonlib.http;

/**
 * HttpManager 的结果回调，在主线程调用
 */
public abstract class NormalJsonCallback {

    /** The parsed response object. */
    public abstract void onBaseSuccess(Object response);

    public abstract void onError(int errorcode, String errMsg);
}
