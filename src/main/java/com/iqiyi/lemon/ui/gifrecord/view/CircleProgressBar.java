/*
 * Draws a circular progress ring: a full background circle, plus a foreground arc that runs
 * clockwise from the top and covers progress/100 of a turn. setProgress animates from the current
 * value to the new one, and each animation frame stores the value and invalidates so that onDraw
 * redraws. The paints and inset bounds are built in onLayout, so drawing depends on a layout pass
 * having run first.
 */
package com.iqiyi.lemon.ui.gifrecord.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircleProgressBar extends View {

    /**
     * Drawing bounds, inset by half the stroke width on each side so the centered stroke stays
     * inside the view.
     */
    private RectF rectF;
    private Paint progressPaint;
    private Paint bgPaint;
    private float strokeWidth;
    /**
     * Progress on a 0 to 100 scale; onDraw turns it into degrees, so 25 gives a 90 degree arc.
     */
    private float progress;
    private ValueAnimator valueAnimator;
    
    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        init();
    }

    private void init() {
        // Stroke width is 6 dp converted to pixels, for example 18 px at density 3.
        strokeWidth = 6 * getResources().getDisplayMetrics().density;
        bgPaint = new Paint();
        bgPaint.setColor(0xFF262D3F);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(0xFF00F5DB);

        rectF = new RectF();
        rectF.left = strokeWidth / 2;
        rectF.top = strokeWidth / 2;
        rectF.right = getWidth() - strokeWidth / 2;
        rectF.bottom = getHeight() - strokeWidth / 2;
    }

    public synchronized void setProgress(float progress) {
        // A value whose tenth-scaled integer part is zero (strictly between -0.1 and 0.1) resets
        // the ring at once without animating; 0.05 gives 0 and clears the arc.
        int pint = (int) (progress * 10);
        if (pint == 0) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            this.progress = 0;
            invalidate();
            return;
        }
        if (this.progress == progress) {
            return;
        }
        if (valueAnimator == null) {
            valueAnimator = new ValueAnimator();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    CircleProgressBar.this.progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            // 1000 / 12 is integer division, so each change animates over 83 ms.
            valueAnimator.setDuration(1000 / 12);
        }
        // Cancelling first makes the new animation start from the value the previous one had
        // reached, not from its old target.
        valueAnimator.cancel();
        valueAnimator.setFloatValues(this.progress, progress);
        valueAnimator.start();
    }

    public synchronized float getProgress() {
        return progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2, bgPaint);
        float angle = getProgress() * 360 / 100;
        if (angle > 0) {
            canvas.drawArc(rectF, -90, angle, false, progressPaint);
            //计算绘制线帽的圆圈位置
            canvas.drawCircle(getWidth() / 2, strokeWidth / 2, 0.001f, progressPaint);
            float radius = rectF.width() / 2;
            // Converts the arc's end to a math angle: a 90 degree sweep gives 0 radians, which
            // puts the end cap at the ring's rightmost point.
            double startAngle = (90 - angle) * Math.PI / 180;
            canvas.drawCircle(
                rectF.centerX() + radius * (float)Math.cos(startAngle),
                rectF.centerY() - radius * (float)Math.sin(startAngle),
                0.001f, progressPaint);
        }
    }
}
