/*
 * Draws an image span so that its drawable is centred vertically on the text line instead of
 * sitting on the baseline. draw moves the canvas to the midpoint between the font's ascent and
 * descent, and getSize rewrites the line's font metrics so the line is tall enough to hold the
 * drawable around that centre. The constructors only pass through to ImageSpan.
 */
package com.torvivik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

      public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
            super(context, resourceId, verticalAlignment);
      }

      public CenteredImageSpan(Context context, int resourceId) {
            super(context, resourceId);
      }

      public CenteredImageSpan(Context context, Uri uri, int verticalAlignment) {
            super(context, uri, verticalAlignment);
      }

      public CenteredImageSpan(Context context, Uri uri) {
            super(context, uri);
      }

      public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
      }

      public CenteredImageSpan(Drawable drawable, String source, int verticalAlignment) {
            super(drawable, source, verticalAlignment);
      }

      public CenteredImageSpan(Drawable drawable, String source) {
            super(drawable, source);
      }

      public CenteredImageSpan(Drawable b) {
            super(b);
      }

      @Override
      public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                       float x, int top, int y, int bottom, @NonNull Paint paint) {
            if (paint != null) {
                  Drawable b = getDrawable();
                  Paint.FontMetricsInt fm = paint.getFontMetricsInt();

                  // Midpoint of ascent and descent relative to baseline y, minus half of
                  // bounds.bottom: with y=100, ascent=-40, descent=10 and bounds.bottom=30,
                  // (110+60)/2 - 15 = 70.
                  int transY = (y + fm.descent + y + fm.ascent)
                          / 2 - b.getBounds().bottom / 2;
                  // save and restore keep the translation from affecting later drawing on the same
                  // canvas.
                  canvas.save();
                  canvas.translate(x, transY);
                  b.draw(canvas);
                  canvas.restore();
            }
      }

      @Override
      public int getSize(@NonNull Paint paint, CharSequence text,
                         int start, int end, @Nullable Paint.FontMetricsInt fm) {
            int size = 0;
            try {
                  Drawable db = getDrawable();
                  Rect ba = db.getBounds();
                  if (fm != null) {
                        Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                        // 获取文本的行高
                        int fontHeight = pfm.bottom - pfm.top;
                        int drHeight = ba.bottom - ba.top;

                        // These values centre the line's ascent and descent on the drawable: a
                        // 40px drawable with a 20px font height gives top 15 and bottom 25, so
                        // ascent becomes -25 and descent 15, a 40px line.
                        int top = drHeight / 2 - fontHeight / 4;
                        int bottom = drHeight / 2 + fontHeight / 4;

                        fm.ascent = -bottom;
                        fm.top = -bottom;
                        fm.bottom = top;
                        fm.descent = top;

                  }
                  // The advance width is the drawable's right bound; if anything here throws, for
                  // example on a null drawable, ImageSpan's own measurement is used instead.
                  size = ba.right;
            } catch (Exception e) {
                  size = super.getSize(paint, text, start, end, fm);
            }
            return size;
      }


}
