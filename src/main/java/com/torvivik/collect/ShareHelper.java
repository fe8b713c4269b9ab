/*
 * Sends share requests through ShareParams and writes bitmaps to PNG files so they can be shared
 * by path. shareToPlatform and shareLink each fill one ShareParams, attach a listener and call
 * share. saveBitmapAndGetPath resolves a "mediaFiles" storage directory, saveBitmap writes the PNG
 * into it, and createShareFile picks the target file. deleteFileInDir removes a named file from a
 * directory and does not depend on the other methods.
 */
package com.torvivik.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.share.ShareCallback;
import com.share.ShareErrorCallback;
import com.share.ShareParams;
import com.torvivik.R;
import com.torvivik.common.Md5Utils;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.BitmapUtil;
import com.torvivik.util.StorageUtil;
import com.torvivik.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class ShareHelper {

    public static void shareToPlatform(String url, String imageUrl, String shareTitle, String desc, int shareType) {
        // An empty url, title or description drops the share silently; imageUrl is not checked and
        // may be empty.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(desc)) {
            return;
        }
        ShareParams shareParams = new ShareParams();
        // The share type is fixed at 4 here, and the shareType argument goes to setPlatform below
        // instead.
        shareParams.setShareType(4);
        shareParams.setUrl(url);
        shareParams.setImageUrl(imageUrl);
        shareParams.setTitle(shareTitle);
        shareParams.setContent(desc);
        shareParams.setListener(new ShareCallback() {
            @Override
            public void onComplete(int platform, int action, HashMap<String, Object> data) {

            }

            @Override
            public void onError(int platform, int errorCode, Throwable throwable) {
                // Only errors give feedback, as a short toast on the application context;
                // completion and cancel do nothing.
                ToastUtil.showShortToast(ActivityTracker.getApplication(), "分享失败");
            }

            @Override
            public void onCancel(int platform, int action) {

            }
        });
        shareParams.setPlatform(shareType);
        shareParams.share(ActivityTracker.getApplication());
    }

    public static void shareLink(final Context context, String link, int shareChannel, ShareCallback shareCallback) {
        try {
            if (context != null && !TextUtils.isEmpty(link)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setShareType(2);
                // The app name string is used as both the link title and the link content.
                String title = context.getResources().getString(R.string.app_name);
                shareParams.setLinkTitle(title);
                shareParams.setLinkContent(title);
                shareParams.setLinkUrl(link);
                // With no caller callback, a fallback that only toasts on error is installed; a
                // caller-supplied callback replaces it entirely.
                shareParams.setListener(shareCallback == null ? new ShareErrorCallback() {
                    @Override
                    public void onError(int channel, int errorCode, Throwable throwable) {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                } : shareCallback);
                shareParams.setPlatform(shareChannel);
                shareParams.share(context);
            }
        } catch (Exception ex) {
            // Any exception while building or starting the share is printed and swallowed, so
            // callers get no failure signal.
            ex.printStackTrace();
        }
    }

    /**
     * 删除文件夹下特定文件
     */
    public static void deleteFileInDir(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length > 0) {
                    // Only direct children are checked, with an exact case-sensitive name match;
                    // the result of delete is ignored.
                    for (File subFile : subFiles) {
                        if (subFile.getName().equals(fileName)) {
                            subFile.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 生成文件
     *
     * @param path     路径
     * @param mediaUrl 经 MD5 后作为文件名
     */
    private static File createShareFile(Context context, String path, String mediaUrl) {
        if (context == null) {
            return null;
        }
        File filePath = new File(path);
        // Creates the whole directory chain first so createNewFile below has a parent directory to
        // create in.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        String fileName;
        // Equal mediaUrl values give the same MD5 name, so saving the same URL again overwrites
        // one file; an empty URL gets a random UUID name, which is one new file per call.
        if (TextUtils.isEmpty(mediaUrl)) {
            fileName = "shareFile" + UUID.randomUUID() + ".png";
        } else {
            fileName = Md5Utils.md5(mediaUrl) + ".png";
        }
        File file = new File(path, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // 创建失败时改用应用内部文件目录
                File filesDir = context.getFilesDir();
                // The fallback name is fixed, so every fallback save shares this single file in
                // the app files directory.
                file = new File(filesDir, "shareFile.png");
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Returns null only for a null context; otherwise a File object comes back even if neither
        // create attempt succeeded.
        return file;
    }

    public static File saveBitmap(Context context, Bitmap bitmap, String path, String mediaUrl) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        // If createShareFile returns null, the FileOutputStream constructor throws, the catch
        // prints it and the method returns null.
        File file = createShareFile(context, path, mediaUrl);
        FileOutputStream out = null;// 声明文件输出流对象
        try {
            out = new FileOutputStream(file);// 实例化文件输出流
            // PNG is lossless, so Android ignores the quality value 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 压缩图片
            out.flush();// 刷新缓冲区
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {// 判断是否需要关闭文件输出流
                try {
                    out.close();// 关闭文件输出流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The file is returned even when writing failed, so callers cannot tell a failed write
        // from success.
        return file;
    }


    /**
     * 保存图片
     *
     * @param bitmap       图片
     * @param isRecycleImg bitmap 是否回收
     * @param mediaUrl     图片的地址
     */
    public static String saveBitmapAndGetPath(Context context, Bitmap bitmap, boolean isRecycleImg, String mediaUrl) {
        if (context == null && bitmap == null) {
            return null;
        }
        File file = null;
        try {
            // The target directory comes from StorageUtil under "mediaFiles"; createShareFile then
            // names the file inside it.
            String path = StorageUtil.getDirAbsolutePath(context, "mediaFiles");
            file = saveBitmap(context, bitmap, path, mediaUrl);
            // Recycling comes after saveBitmap, so the bitmap is still intact while it is
            // compressed; callers passing true must not use it afterwards.
            if (isRecycleImg) {
                BitmapUtil.recycleBitmap(bitmap);
            }
            // A null file from saveBitmap, as with a null bitmap or an empty path, falls through
            // to return null.
            if (file != null) {
                return file.getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
