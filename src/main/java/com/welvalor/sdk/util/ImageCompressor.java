/*
 * Shrinks an image file to fit a requested box and writes the result to external storage.
 * compressToFile reads the MIME type and calls decodeScaled, which uses calculateInSampleSize to
 * decode near the target size, draws onto a canvas of the exact fitted size and applies EXIF
 * rotation. It then names an output file with createImageFile and passes it to saveBitmap, which
 * lowers quality until the encoding is at most 200 KiB or the quality floor is reached.
 */
package com.welvalor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩模块
 *
 */
public class ImageCompressor {
    /**
     * Picks the BitmapFactory sample factor. The locals width and height hold outHeight and
     * outWidth, so image height is compared with reqHeight and image width with reqWidth; the
     * smaller rounded ratio is taken, then raised until the sampled pixel count is at most twice
     * reqWidth*reqHeight. Example: a 4000x3000 image with req 1080x810 gives ratios of 4 and 4,
     * and 12,000,000/16 = 750,000 is under the 1,749,600 cap, so it returns 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {

        int width = options.outHeight;
        int height = options.outWidth;
        int simpleSize = 1;
        if (width > reqHeight || height > reqWidth) {
            int widthRatio = Math.round((float) width / reqHeight);
            int heightRatio = Math.round((float) height / reqWidth);
            simpleSize = widthRatio >= heightRatio ? heightRatio : widthRatio;
        }
        float totalPixels = height * width;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Bounds memory even when the smaller ratio undershoots, for example a very narrow image
        // whose smaller ratio rounds to 1.
        while (totalPixels / (simpleSize * simpleSize) > totalReqPixelsCap) {
            simpleSize++;
        }
        return simpleSize;

    }

    /**
     * 获得缩放后的图片bitmap
     *
     * @param path  图片的路径
     * @param width 目标的宽
     * @param hight 目标的高
     * @return 返回缩放后的图片
     */
    public static Bitmap decodeScaled(Context context, final String path, final float width,
                                      final float hight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        //只获取图片的长宽 不获得图片src
        options.inJustDecodeBounds = true;
        // b stays null after this bounds-only pass, so if the full decode below fails it is still
        // null and the method returns null.
        Bitmap b = BitmapFactory.decodeFile(path, options);
        // As in calculateInSampleSize, oldWidth holds outHeight and oldHight holds outWidth.
        int oldWidth = options.outHeight;
        int oldHight = options.outWidth;
        // An unreadable or non-image path leaves non-positive bounds, and null is returned before
        // any pixel allocation.
        if (oldWidth <= 0 || oldHight <= 0) {
            return null;
        }
        float scale = 1;
        float oldRatio = ((float) oldHight) / oldWidth;
        float newRatio = width / hight;
        int newHight, newWidth;
        // Only images larger than the box are shrunk, with aspect ratio kept by fitting the
        // limiting side. Example: a 4000x3000 image into 1080x1920 has oldRatio 1.33, above
        // newRatio 0.56, so scale is 1080/4000 = 0.27 and the result is 1080x810. Smaller images
        // keep their size.
        if (oldWidth > hight || oldHight > width) {
            if (oldRatio < newRatio) {
                scale = hight / oldWidth;
                newHight = (int) hight;
                newWidth = (int) (oldHight * scale);
            } else if (oldRatio > newRatio) {
                scale = width / oldHight;
                newHight = (int) (oldWidth * scale);
                newWidth = (int) width;
            } else {
                newHight = (int) hight;
                newWidth = (int) width;
            }
        } else {
            newHight = oldWidth;
            newWidth = oldHight;
        }
        // The second pass decodes real pixels at the chosen sample size; an OutOfMemoryError is
        // logged and leaves b null.
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            b = BitmapFactory.decodeFile(path, options);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        Bitmap resizedBitmap = null;
        try {
            // The target canvas has the exact computed size; if either allocation failed, the
            // method returns null.
            resizedBitmap = Bitmap.createBitmap(newWidth, newHight,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (b == null || resizedBitmap == null) {
            return null;
        }

        // After a sampled decode, options.outWidth and outHeight hold the decoded bitmap's size,
        // so these factors stretch it to the target; in the example, the 1000x750 decode scales by
        // 1.08 on both axes.
        float scaleX = (float) newWidth / options.outWidth;
        float scaleY = (float) newHight / options.outHeight;
        float middleX = newWidth / 2.0f;
        float middleY = newHight / 2.0f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, middleX, middleY);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(matrix);
        // Drawing the bitmap centred on the canvas and scaling about that same centre makes the
        // scaled image cover the canvas.
        canvas.drawBitmap(b, middleX - b.getWidth() / 2, middleY - b.getHeight() / 2, new
                Paint(Paint.FILTER_BITMAP_FLAG));


        //一般拍摄时获得的照片需要对其进行旋转
        try {
            // Rotates by the EXIF orientation; any other orientation value leaves m as the
            // identity matrix. An unreadable EXIF block is logged and the unrotated bitmap is
            // returned.
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix m = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) { // 顺时针旋转90度
                m.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {// 顺时针旋转180度
                m.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {// 顺时针旋转270度
                m.postRotate(270);
            }
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(),
                    resizedBitmap.getHeight(), m, true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return resizedBitmap;

    }

    /**
     * Returns null for an empty path or an undecodable image, and also when saveBitmap deleted the
     * output after a failure; otherwise returns the new file. The MIME type read here picks both
     * the file extension and the encoding format.
     */
    public static File compressToFile(Context context, String fromFile, int reqWidth,
                                      int reqHeight) {
        if (TextUtils.isEmpty(fromFile)) {
            return null;
        }
        // 获得图片存储类型
        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fromFile, tempOptions);
        String pictureType = tempOptions.outMimeType;

        Bitmap bitmap = decodeScaled(context, fromFile, (float) reqWidth, (float) reqHeight);
        if (bitmap != null) {
            File distFile = createImageFile(pictureType);
            saveBitmap(distFile, bitmap, pictureType);
            // The bitmap was created here and is not returned, so it is recycled right after
            // encoding.
            bitmap.recycle();
            return distFile.exists() ? distFile : null;
        }
        return null;
    }

    /**
     * Names the file after AppUtils.nextId inside the pic directory of external storage, adding
     * .jpg or .png only for those two MIME types, so other types get no extension. The directory
     * and an empty file are created if missing, and failures are logged.
     */
    public static File createImageFile(String pictureType) {
        File dir = new File(Environment.getExternalStorageDirectory(), "pic");
        String fileName = String.valueOf(AppUtils.nextId());
        if (pictureType != null && pictureType.equals("image/jpeg")) {
            fileName += ".jpg";
        }
        if (pictureType != null && pictureType.equals("image/png")) {
            fileName += ".png";
        }
        File file = new File(dir, fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return file;
    }

    private static void saveBitmap(File distFile, Bitmap bitmap, String pictureType) {
        // JPEG is the default, so every type other than image/png, including null, is encoded as
        // JPEG.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (pictureType != null && pictureType.equals("image/jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        }
        if (pictureType != null && pictureType.equals("image/png")) {
            format = Bitmap.CompressFormat.PNG;
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fos = new FileOutputStream(distFile);
            byteArrayOutputStream = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(format, quality, byteArrayOutputStream);
            // Steps quality through 90, 80 and so on down to 10 while the output exceeds 200 KiB
            // (204,800 bytes); the quality > 15 check lets 20 still step to 10. If a step leaves
            // the size unchanged, as with PNG, which ignores quality, the loop stops.
            while (byteArrayOutputStream.size() > 200 * 1024 && quality > 15) {
                int oldSize = byteArrayOutputStream.size();
                quality -= 10;
                byteArrayOutputStream.reset();
                bitmap.compress(format, quality, byteArrayOutputStream);
                if (oldSize == byteArrayOutputStream.size()) {
                    break;
                }
            }
            // Only the final encoding reaches the file; on any exception the partly written file
            // is deleted, so compressToFile sees it missing and returns null.
            byteArrayOutputStream.writeTo(fos);
        } catch (Exception e) {
            e.printStackTrace();
            distFile.delete();
        } finally {
            AppUtils.closeQuietly(byteArrayOutputStream);
            AppUtils.closeQuietly(fos);
        }
    }


}
