// Stand-in for OkServer 2 (com.lzy.okserver.download): one download (a GET through OkGo into a folder), its record
// and its listeners.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask {
    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private Request<File, ? extends Request> request;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.status = Progress.NONE;
        progress.date = System.currentTimeMillis();
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    /** Stores the task's record. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            listeners.put(listener.tag == null ? listener : listener.tag, listener);
        }
        return this;
    }

    /** Downloads the file anew; the listeners hear start, progress, then finish or error. */
    public void start() {
        // Here start() needs no earlier save() and always starts again from zero, whatever the
        // status. OkServer throws IllegalStateException for a task that was not saved, skips one
        // that is already waiting or loading, and resumes from currentSize with a Range header.
        if (request == null) {
            request = OkGo.<File>get(progress.url);
        }
        progress.status = Progress.WAITING;
        request.tag(progress.tag).execute(new FileCallback(progress.folder, progress.fileName) {
            @Override
            public void onStart(Request<File, ? extends Request> r) {
                progress.status = Progress.LOADING;
                for (DownloadListener l : listeners.values()) {
                    l.onStart(progress);
                }
            }

            @Override
            public void downloadProgress(Progress p) {
                // speed is never set here, so listeners always see 0, while OkServer updates it as
                // bytes arrive.
                progress.totalSize = p.totalSize;
                progress.currentSize = p.currentSize;
                progress.fraction = p.fraction;
                progress.filePath = p.filePath;
                progress.fileName = p.fileName;
                for (DownloadListener l : listeners.values()) {
                    l.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                progress.filePath = file.getAbsolutePath();
                progress.fileName = file.getName();
                progress.fraction = 1f;
                progress.status = Progress.FINISH;
                DownloadManager.getInstance().replace(progress);
                for (DownloadListener l : listeners.values()) {
                    l.onFinish(file, progress);
                }
            }

            @Override
            public void onError(Response<File> response) {
                progress.exception = response.getException();
                progress.status = Progress.ERROR;
                DownloadManager.getInstance().replace(progress);
                for (DownloadListener l : listeners.values()) {
                    l.onError(progress);
                }
            }
        });
    }

    /** Cancels the download, forgets its record and task, and deletes its file when isDeleteFile. */
    public DownloadTask remove(boolean isDeleteFile) {
        OkGo.getInstance().cancelTag(progress.tag);
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        DownloadManager.getInstance().delete(progress.tag);
        DownloadTask task = OkDownload.getInstance().removeTask(progress.tag);
        OkGo.getInstance().getDelivery().post(() -> {
            for (DownloadListener l : listeners.values()) {
                l.onRemove(progress);
            }
            listeners.clear();
        });
        return task;
    }
}
