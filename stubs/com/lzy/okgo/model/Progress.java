// Stand-in for OkGo 3 (com.lzy.okgo): the state of a download.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** Bytes; -1 when the server gives no length. */
    public long totalSize;
    public long currentSize;
    /** Bytes per second. */
    public transient long speed;
    public int status;
    public int priority;
    public long date;
    public transient Throwable exception;
}
