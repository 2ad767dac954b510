/*
 * GIF-capable image view that can clip its drawing to a rounded rectangle. The radius comes from
 * the roundRadius XML attribute or from setRadius calls. onLayout records the current size, and
 * onDraw uses it as the clip bounds before drawing the image. If no radius is set, it draws like a
 * plain GifImageView.
 */
package com.iqiyi.lemon.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.iqiyi.lemon.R;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends GifImageView {
    /**
     * Eight radii as x,y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects. null means no clipping.
     */
    float[] radiusArray;
    /**
     * Size from the latest layout, used as the clip rectangle in onDraw.
     */
    float width;
    float height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //关闭硬件加速，否则圆角 setRadius 无效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
                int cornerRadius = 0;
                // A zero or negative size leaves corners square.
                if (a.hasValue(R.styleable.RoundImageView_roundRadius)) {
                    cornerRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_roundRadius, 0);
                    if (cornerRadius > 0) {
                        setRadius(cornerRadius);
                    }
                }
            // The TypedArray is recycled as soon as the radius has been read.
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.width = getWidth();
        this.height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radiusArray != null) {
            // The path is rebuilt on every draw from the latest layout size, so a resize is picked
            // up. Clipping before super.onDraw makes the image itself draw inside the rounded
            // shape.
            Path myPath = new Path();
            RectF rect = new RectF(0f, 0f, width, height);
            myPath.addRoundRect(rect, radiusArray, Path.Direction.CW);
            canvas.clipPath(myPath);
        }
        super.onDraw(canvas);
    }

    /**
     * 设置圆角大小
     *
     * @param radius 圆角半径
     */
    public void setRadius(float radius) {
        // Equal values in all eight slots give the same circular corner everywhere. The new radius
        // is used from the next onDraw.
        this.radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    /**
     * 设置圆角大小
     *
     * @param leftRadius        左上角圆角半径
     * @param rightRadius       右上角圆角半径
     * @param bottomLeftRadius  左下角圆角半径
     * @param bottomRightRadius 右下角圆角半径
     */
    public void setRadius(float leftRadius, float rightRadius, float bottomLeftRadius, float
            bottomRightRadius) {
        // The parameters are reordered into clockwise corner order: leftRadius and rightRadius are
        // the top corners, and bottom-right comes before bottom-left.
        this.radiusArray = new float[]{leftRadius, leftRadius, rightRadius, rightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
    }
}
