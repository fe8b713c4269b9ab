/*
 * A RelativeLayout that paints a filled speech-bubble shape behind its children: a rounded
 * rectangle inset by padding, plus a triangular arrow on one side. The size, colour, border and
 * corner values are static, so attributes read by any one instance overwrite them for every
 * instance drawn afterward. initAttributes prepares the paints and the arrow triangle once;
 * setArrow picks the side and position, and onDraw rebuilds the bubble from the canvas size on
 * every frame.
 */
package com.torvivik.view.popwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torvivik.R;

public class BubbleRelativeLayout extends RelativeLayout {

    public static int padding = 30;
    public static int arrowWidth = 30;
    public static float borderWidth = 0f;
    public static float cornerRadius = 8f;
    public static int fillColor = Color.argb(0, 0, 0, 0);
    /**
     * This starts at 30 + 30 = 60 and is recomputed whenever attributes change padding or
     * arrowWidth; it keeps the arrow at least that far along each side.
     */
    public static float edgeInset = padding + arrowWidth;

    public enum ArrowPosition {
        TOP,
        LEFT,
        RIGHT,
        BOTTOM,
        NONE
    }

    private Paint borderPaint = null;
    private final Path bubblePath = new Path();
    private final Path arrowPath = new Path();
    private final Paint fillPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * arrowMatrix treats this as a pixel position along the side, raised to at least edgeInset, so
     * with the default sizes 0.75 yields 60px.
     */
    private float arrowFraction = 0.75f;
    private ArrowPosition arrowPosition = ArrowPosition.LEFT;

    public BubbleRelativeLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bubble);
            try {
                // The styleable indexes are read by position; edgeInset is recomputed here because
                // padding or arrowWidth may have changed.
                padding = a.getDimensionPixelSize(2, padding);
                fillColor = a.getInt(3, fillColor);
                arrowWidth = a.getDimensionPixelSize(1, arrowWidth);
                edgeInset = padding + arrowWidth;
                borderWidth = a.getFloat(4, borderWidth);
                cornerRadius = a.getFloat(0, cornerRadius);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(borderWidth);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
        }
        borderPaint = new Paint(fillPaint);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShader(new LinearGradient(100, 0, 100, 200, 0xFFFFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
        }
        // The shadow uses fillColor, so with the default fully transparent fill the shadow is
        // transparent too.
        fillPaint.setShadowLayer(2, 2, 5, fillColor);

        buildArrowPath();
        this.setPadding(padding, padding, padding, padding);
        // A ViewGroup without a background skips onDraw, which paints the bubble.
        setWillNotDraw(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void buildArrowPath() {
        // A triangle with its tip at the origin, pointing left, whose base lies 1.5×padding to the
        // right and spans ±padding/1.5; with padding 30 that base runs from (45, -20) to (45, 20).
        // It is built once, so later padding changes do not resize it.
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(padding * 1.5f, -padding / 1.5f);
        arrowPath.lineTo(padding * 1.5f, padding / 1.5f);
        arrowPath.close();
    }

    public void setArrow(ArrowPosition position, float fraction) {
        arrowFraction = fraction;
        arrowPosition = position;
    }

    private Matrix arrowMatrix(float width, float height) {
        // LEFT and NONE keep x = 0 and no rotation. Each position is clamped to the side's length
        // minus edgeInset: height 100 with edgeInset 60 puts a left arrow at y = 40.
        float desired = Math.max(arrowFraction, edgeInset);
        float x = 0;
        float y = Math.min(desired, height - edgeInset);
        Matrix m = new Matrix();
        switch (arrowPosition) {
            case TOP:
                x = Math.min(desired, width - edgeInset);
                y = 0;
                m.postRotate(90);
                break;
            case RIGHT:
                x = width;
                y = Math.min(desired, height - edgeInset);
                m.postRotate(180);
                break;
            case BOTTOM:
                x = Math.min(desired, width - edgeInset);
                y = height;
                m.postRotate(270);
                break;
        }
        m.postTranslate(x, y);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        // rewind clears the previous frame's shape but keeps its storage, because the path is
        // rebuilt from the current canvas size on every draw.
        bubblePath.rewind();
        bubblePath.addRoundRect(new RectF(padding, padding, width - padding, height - padding),
                cornerRadius, cornerRadius, Path.Direction.CW);
        bubblePath.addPath(arrowPath, arrowMatrix(width, height));
        canvas.drawPath(bubblePath, fillPaint);
        canvas.scale((width - borderWidth) / width, (height - borderWidth) / height,
                width / 2, height / 2);
    }
}
