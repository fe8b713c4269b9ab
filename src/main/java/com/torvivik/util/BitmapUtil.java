/*
 * Bitmap helpers for rotating, scaling, downsampled decoding, JPEG size reduction, drawing views
 * into bitmaps, stacking two bitmaps and saving to files or the gallery. rotateBitmap and the
 * resource decoding path recycle an input bitmap whenever they produce a new one, so callers must
 * switch to the returned bitmap. Both downsampled decoders read image bounds first and then decode
 * with a power-of-two sample size from calculateInSampleSize. saveImageToGallery writes into
 * StorageUtil's "mediaFiles" directory and then registers the file with the system media store.
 */
package com.torvivik.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;

import com.torvivik.os.ActivityTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

public class BitmapUtil {

    /**
     * 将图片旋转一定的度数，并缩放到目标宽度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation, int targetWidth) {
        // With rotation 0 or a null bitmap the input comes back unchanged, and targetWidth is
        // ignored.
        Bitmap resultBitmap = bitmap;
        if (rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            // The scale is taken against the unrotated width: a 1000x600 bitmap with targetWidth
            // 500 gets scale 0.5, so after a 90-degree turn the result is 300 wide, not 500.
            float scale = (float) targetWidth / bitmap.getWidth();
            matrix.postScale(scale, scale);

            try {
                Bitmap rotateBitmap = null;
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                // createBitmap can return the same instance; the input is recycled only when a new
                // bitmap exists, so the caller's old reference becomes unusable in that case.
                if (bitmap != rotateBitmap) {
                    bitmap.recycle();
                    resultBitmap = rotateBitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return resultBitmap;
    }

    /**
     * 加载bitmap资源
     */
    public static Bitmap loadBitmapResource(int resourceId, Context context) {
        if (context == null) {
            return null;
        }
        // decodeResource returns null when the resource is not a decodable image.
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * 将view绘制成Bitmap
     */
    public static Bitmap captureView(View view) {

        // A view that has not been laid out has zero size, which makes createBitmap throw; the
        // Throwable catch, which also covers OutOfMemoryError, then returns null. Call
        // measureAndLayout first for views never attached to a window. RGB_565 drops any
        // transparency.
        Bitmap viewBitmap = null;

        try {
            viewBitmap = Bitmap.createBitmap(
                    view.getWidth(), view.getHeight(), Config.RGB_565);
            Canvas canvas = new Canvas(viewBitmap);
            view.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return viewBitmap;

    }

    /**
     * 确定view的大小
     */
    public static void measureAndLayout(View view, int width, int height) {

        if (view == null) {
            return;
        }

        // EXACTLY forces the given size, and layout at the origin gives the view real bounds, so
        // it can be drawn off screen by captureView.
        view.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    }

    /**
     * 确定view的大小
     */
    public static void measureAndLayoutWidth(View view, int width) {

        if (view == null) {
            return;
        }

        // An UNSPECIFIED height lets the view take its natural height for the fixed width, such as
        // a text block wrapping to several lines.
        view.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    }

    /**
     * Compress bitmap to about 100KB as JPEG
     */
    public static Bitmap compressToSize(Bitmap bitmap) {
        // A null input returns null; the input itself is never recycled.
        Bitmap resultBitmap = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // Quality runs 100, 50, 25, 12, 6 and stops once quality is 10 or less, so the result
            // can still exceed 100 KB. Integer division lets up to 103,423 bytes pass as 100 KB.
            while (baos.toByteArray().length / 1024 > 100
                    && quality > 10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                quality = quality * 1 / 2; // 每次都减少当前值的一半
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
            }

            // The result is a newly decoded bitmap with the original pixel dimensions, carrying
            // the JPEG artifacts of the last quality used.
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
            resultBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        }

        return resultBitmap;
    }

    /**
     * 加载指定尺寸的图片
     *
     * @param res       资源
     */
    public static Bitmap decodeSampledResource(Resources res, int resId,
                                        int reqWidth, int reqHeight) {

        if (res == null) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
        // first decode costs almost no memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // A null decode here passes through scaleBitmap as null.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        // The final step stretches to exactly reqWidth by reqHeight, so the source aspect ratio is
        // not preserved.
        return scaleBitmap(bitmap, reqWidth, reqHeight);

    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }

        // 有可能使用inSampleSize导致大小有误差，直接调用createScaledBitmap产生新Bitmap
        Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth,
                reqHeight, false);
        // Only the intermediate sampled bitmap is recycled, never the one being returned.
        if (bitmap != tmpBitmap) {
            bitmap.recycle();
        }
        return tmpBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {

        if (options == null) {
            // BitmapFactory treats any sample size of 1 or less as 1, so the 0 returned for null
            // options means no downsampling.
            return 0;
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }

    /**
     * 从文件加载指定尺寸的图片
     */
    public static Bitmap decodeSampledFileDescriptor(FileDescriptor fd,
                                              int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Unlike decodeSampledResource, this result is not rescaled, so it keeps its aspect ratio
        // and is only within a power of two of the requested size.
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * 将两个Bitmap前后合并成一个
     *
     * @param isWidthMax    取最大宽度
     */
    public static Bitmap mergeBitmaps(Bitmap backgroundBmp, Bitmap foreroundBmp, boolean isWidthMax) {
        if (backgroundBmp == null || backgroundBmp.isRecycled() || foreroundBmp == null || foreroundBmp.isRecycled()) {
            return null;
        }

        //取最大或最小的宽度
        int width = isWidthMax ?
                (backgroundBmp.getWidth() > foreroundBmp.getWidth() ? backgroundBmp.getWidth() : foreroundBmp.getWidth()) :
                (backgroundBmp.getWidth() < foreroundBmp.getWidth() ? backgroundBmp.getWidth() : foreroundBmp.getWidth());
        //隔离的距离
        float dis = DisplayUtils.dipToPx(ActivityTracker.getApplication(), 15f);
        if (backgroundBmp.getWidth() != width || foreroundBmp.getWidth() == width) {
        }
        // The canvas height is the sum of both heights, but the foreground is drawn 15dp higher,
        // overlapping the background's bottom by that amount and leaving a white strip of the same
        // height at the bottom.
        Bitmap bmp = Bitmap.createBitmap(width, backgroundBmp.getHeight() + foreroundBmp.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The white fill keeps any area neither bitmap covers from being transparent.
        canvas.drawColor(Color.WHITE);
        Rect backRect = new Rect(0, 0, backgroundBmp.getWidth(), backgroundBmp.getHeight());
        // The background is drawn unscaled at the origin, so with the minimum width a wider
        // background is cut off at the right.
        canvas.drawBitmap(backgroundBmp, backRect, backRect, null);
        // The foreground is centred against the background's width: a 600-wide background and a
        // 400-wide foreground put it at x = 100, and a wider foreground gets a negative x and is
        // clipped on both sides.
        canvas.drawBitmap(foreroundBmp, (backgroundBmp.getWidth() - foreroundBmp.getWidth()) / 2, backgroundBmp.getHeight() - dis, null);
        return bmp;
    }

    /**
     * 保存Bitmap到本地
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            // A path with no parent makes getParentFile null; there is no directory to create.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect; a null bitmap throws
            // here and is swallowed by the catch.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收一组Bitmap
     */
    public static void recycleAll(Bitmap... bitmaps) {
        // A call with no arguments, or an explicit null array, does nothing.
        if (bitmaps == null || bitmaps.length <= 0) {
            return;
        }

        for (Bitmap bitmap : bitmaps) {
            recycleBitmap(bitmap);
        }
    }

    /**
     * 回收单个Bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            // Skipping bitmaps that are already recycled makes it harmless to pass the same bitmap
            // twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到本地
     * 并更新媒体数据库
     *
     * @param fileName 包含格式
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null || TextUtils.isEmpty(fileName))
            return false;

        boolean isSuccess = false;
        // The media directory comes from StorageUtil.getSubDirPath, which already creates its
        // parent, so a single-level mkdir is enough here.
        String dir = StorageUtil.getSubDirPath(context, "mediaFiles");
        File appDir = new File(dir);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // An existing file with the same name is never overwritten; the user sees a toast and the
        // method returns false.
        if (containsFileNamed(appDir, fileName)) {
            ToastUtil.showShortToast("图片已经存在！");
        } else {
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // The image is always encoded as JPEG at quality 60, whatever extension fileName
                // carries.
                isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();
                // 其次把文件插入到系统图库 Insert it into the gallery
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
                // 最后通知图库更新
                Uri uri = Uri.fromFile(file);
                // The scan broadcast asks the media scanner to index the file at this path so
                // gallery apps can see it.
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure after the file was written, including during the media store insert,
                // still reports false.
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    private static boolean containsFileNamed(File parentDir, String fileName) {
        if (parentDir == null || TextUtils.isEmpty(fileName) || !parentDir.exists()) {
            return false;
        }

        boolean isContains = false;
        File[] files = parentDir.listFiles();
        for (File file : files) {
            // The match is exact and case-sensitive on the file name alone.
            if (file.getName().equals(fileName)) {
                isContains = true;
                break;
            }
        }

        return isContains;
    }
}
