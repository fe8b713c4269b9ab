// Stand-in for OkGo 3 (com.lzy.okgo): writes the response body to a file, reporting the progress on the main thread.
package com.lzy.okgo.callback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    /** A null folder means the app's external download folder; a null name is taken from the URL. */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String url = response.request().url().toString();
        String dir = destFileDir;
        // OkGo itself falls back to a download folder on shared external storage; this stub uses
        // the app's own external, else internal, files folder.
        if (TextUtils.isEmpty(dir)) {
            File d = OkGo.getInstance().getContext().getExternalFilesDir("download");
            dir = d != null ? d.getAbsolutePath() : OkGo.getInstance().getContext().getFilesDir().getAbsolutePath();
        }
        String name = destFileName;
        if (TextUtils.isEmpty(name)) {
            // OkGo itself first takes the name from a Content-Disposition header; this stub reads
            // only the URL's last path segment.
            name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
            if (TextUtils.isEmpty(name)) {
                name = "nofilename";
            }
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        final Progress progress = new Progress();
        progress.url = url;
        progress.folder = dir;
        progress.fileName = name;
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = body.contentLength();
        progress.status = Progress.LOADING;
        long last = 0;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                progress.currentSize += n;
                if (progress.totalSize > 0) {
                    progress.fraction = progress.currentSize * 1f / progress.totalSize;
                }
                long now = SystemClock.elapsedRealtime();
                if (now - last >= 300) {
                    last = now;
                    post(progress);
                }
            }
            out.flush();
        }
        progress.status = Progress.FINISH;
        progress.fraction = 1f;
        post(progress);
        return file;
    }

    private void post(Progress progress) {
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
    }
}
