/*
 * Draws a loading indicator as a stroked arc whose look follows mState: loading spins a 270-degree
 * arc, done draws a full ring, and 0 draws nothing. start sets loading and records the start time,
 * each draw while loading asks for the next frame, and loadSuccess switches to done and calls the
 * listener with progress 100.
 */
package org.velreren.basecore.widget.tips;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The turning arc of a loading bar. When the loading ends it becomes a full circle and tells the
 * listener, with state STATE_DONE, whether the success tip is shown.
 */
public class ProgressLoadingDrawable extends Drawable implements Animatable {

    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public interface LoadListener {
        void onLoad(int progress, int state, boolean isShowSuccessTips);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private LoadListener mListener;
    /**
     * Holds 0 before start and after stop, otherwise STATE_LOADING or STATE_DONE; with 0, draw
     * paints nothing.
     */
    private int mState;
    private long mStartTime;

    public ProgressLoadingDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFF0BBE06);
    }

    public void setLoadListener(LoadListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        mState = STATE_LOADING;
        mStartTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        mState = 0;
    }

    @Override
    public boolean isRunning() {
        return mState == STATE_LOADING;
    }

    /**
     * Ends the loading: the arc closes and the listener hears of it.
     */
    public void loadSuccess(boolean isShowSuccessTips) {
        mState = STATE_DONE;
        invalidateSelf();
        if (mListener != null) {
            mListener.onLoad(100, STATE_DONE, isShowSuccessTips);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The stroke is a twelfth of the shorter side but at least 2 px, and the oval is inset by
        // one full stroke; e.g. 48x48 bounds give a 4 px stroke and an oval from 4 to 44.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 12f);
        mPaint.setStrokeWidth(stroke);
        mOval.set(bounds.left + stroke, bounds.top + stroke, bounds.right - stroke, bounds.bottom - stroke);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mState == STATE_DONE) {
            canvas.drawArc(mOval, 0, 360, false, mPaint);
        } else if (mState == STATE_LOADING) {
            // One turn per second at 0.36 degrees per millisecond: 250 ms after start the arc
            // begins at 90 degrees, and at 1000 ms it is back at 0.
            float start = ((SystemClock.uptimeMillis() - mStartTime) % 1000) * 0.36f;
            canvas.drawArc(mOval, start, 270, false, mPaint);
            // Asking for a redraw from inside draw keeps the spin going until the state leaves
            // loading.
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
