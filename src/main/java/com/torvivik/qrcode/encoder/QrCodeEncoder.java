/*
 * Checks its input, asks ZXing's QRCodeWriter for a module matrix of the requested size, copies it
 * into a black and white pixel array, and builds an ARGB_8888 bitmap from that. Any logo is then
 * drawn over the centre on a Canvas bound to the same bitmap. Every failure comes back as null
 * rather than an exception, so callers test only for null.
 */
package com.torvivik.qrcode.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code bitmap of a text, with an optional logo in its middle (a fifth of the side; the high
 * error-correction level keeps the code readable under it).
 */
public class QrCodeEncoder {

    /** Null for an empty text or a text the QR writer cannot take. */
    public static Bitmap encode(String text, int width, int height, Bitmap logo) {
        // A zero or negative size also gives null.
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A one-module quiet zone instead of ZXing's default four leaves more of the bitmap for
        // the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer returns a matrix at least as large as width by height, so get(x, y) below
            // stays in range.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 100, x 3 and y 2 land at 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because each row of pixels is exactly width long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int w = width / 5;
            int h = height / 5;
            // For 500 by 500, w and h are 100 and dst is (200, 200, 300, 300). For width 501, w is
            // still 100, and the left and right edges are 200 and 300. The whole logo is scaled
            // into dst.
            Rect dst = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, dst, null);
        }
        return bitmap;
    }
}
