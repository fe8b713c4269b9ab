/*
 * Subclasses override onData instead of onSuccessResult and must still implement onErrorResponse;
 * onData does nothing by default.
 */
package com.torvivik.network.callback;

/**
 * A BaseJsonCallback that hands the reply to onData.
 */
public abstract class DataCallback<T> extends BaseJsonCallback<T> {

    @Override
    public void onSuccessResult(T result) {
        onData(result);
    }

    public void onData(T data) {
    }
}
