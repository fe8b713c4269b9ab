/*
 * Collects items from any thread and hands them to a callback in batches on the worker looper,
 * once 300 ms pass with no new item. Each add cancels the pending flush message and posts a new
 * one, so adds at 0, 200 and 400 ms produce one flush at about 700 ms.
 */
package com.pelvivia.internal;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class DebounceBuffer<T> {

    public interface FlushCallback<T> {
        void onFlush(List<T> list);
    }

    private static final int THROTTLE_MILLISECONDS = 300;

    private static final int MESSAGE_FLUSH = 101;

    private final List<T> mList = new LinkedList<>();

    private final FlushCallback mCallback;

    private final Handler mHandler;

    public DebounceBuffer(FlushCallback callback) {
        mCallback = callback;

        mHandler = new Handler(WorkerHandler.getWorkerLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                flush();
                return true;
            }
        });
    }

    private void flush() {
        List<T> list = new LinkedList<>();
        // Items are moved out under the same lock the add methods use, and the callback runs after
        // the lock is released, so it can add items without blocking. The callback is called even
        // when the list is empty.
        synchronized (DebounceBuffer.this) {
            if (mList.size() > 0) {
                list.addAll(mList);
                mList.clear();
            }
        }
        mCallback.onFlush(list);
    }

    public void add(T t) {
        if (t != null) {
            synchronized (this) {
                mList.add(t);
                mHandler.removeMessages(MESSAGE_FLUSH);
                mHandler.sendEmptyMessageDelayed(MESSAGE_FLUSH,
                        THROTTLE_MILLISECONDS);
            }
        }
    }

    public void add(List<T> list) {
        if (list != null && list.size() != 0) {
            synchronized (this) {
                mList.addAll(list);
                mHandler.removeMessages(MESSAGE_FLUSH);
                mHandler.sendEmptyMessageDelayed(MESSAGE_FLUSH,
                        THROTTLE_MILLISECONDS);
            }
        }
    }

    public void flushAsync() {
        // Posts an immediate flush without removing a pending delayed message, which then fires
        // later with whatever has been added since.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }
}
