/*
 * Turns an HTTP response into a file on disk. parseNetworkResponse hands the response to saveFile,
 * which streams the body into destFileDir/destFileName. After every chunk it posts progress to
 * inProgress through the OkHttpUtils delivery executor. The directory and name are fixed at
 * construction, so each instance always writes to the same path.
 */
package com.jaltetor.commonlib.okhttplib.callback;

import com.jaltetor.commonlib.okhttplib.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    /**
     * 目标文件存储的文件夹路径
     */
    private String destFileDir;
    /**
     * 目标文件存储的文件名
     */
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        return saveFile(response, id);
    }

    /**
     * Reads the body in chunks of up to 2048 bytes and writes each one before reporting it; with
     * total 10000 and sum 4096 the posted progress is 0.4096. An existing file with the same name
     * is overwritten.
     */
    public File saveFile(Response response, final int id) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            final long total = response.body().contentLength();

            long sum = 0;

            File dir = new File(destFileDir);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory cannot be made, opening the
                // output stream throws instead.
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // Copied into a final local because the Runnable runs later on the delivery
                // executor, when sum may already have grown.
                final long finalSum = sum;
                OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(finalSum * 1.0f / total, total, id);
                    }
                });
            }
            fos.flush();
            return file;

        }finally {
            // Close errors are swallowed, so they never replace the returned file or an exception
            // thrown by the copy. The output stream is closed in its own try, so a failure on the
            // input side does not skip it.
            try {
                response.body().close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }

        }
    }
}
