package com.jaltetor.upgradecore.listener;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * Supplies empty bodies for every callback, so subclasses override only the ones they need. A
 * finished download reaches onFileResult.
 */
public abstract class AbstractFileCallback<T extends File> extends DownloadListener {

    public AbstractFileCallback() {
        // Defaults to a null tag.
        this(null);
    }

    public AbstractFileCallback(Object tag) {
        super(tag);
    }

    @Override
    public void onProgress(Progress progress) {
    }

    @Override
    public void onRemove(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
    }

    @Override
    public void onStart(Progress progress) {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFinish(File file, Progress progress) {
        onFileResult((T) file, progress);
    }

    public void onFileResult(T file, Progress progress) {

    }

}
