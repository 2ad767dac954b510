/*
 * Forwards each touch to the record view as a queued down, move or up object, and on moves also
 * runs pinch, which changes the view's cameraZoomPercent. lastPinchDistance is the only state kept
 * here: -1 means there is no baseline, and each down or up resets it, so a new set of fingers
 * starts fresh instead of making the zoom jump.
 */
package com.iqiyi.lemon.ui.gifrecord.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the record view: every pointer event goes to the renderer's touch listener on the GL
 * thread, and pinching two fingers zooms the camera (the distance change over the view's width is
 * added to the zoom percent, kept in 0..1).
 */
class ZoomCameraOnTouchListener implements View.OnTouchListener {

    private final GifRecordView gifRecordView;
    /**
     * Distance in pixels between the first two pointers at the last move, or -1 when the next move
     * should only record a baseline.
     */
    private float lastPinchDistance = -1f;

    ZoomCameraOnTouchListener(GifRecordView gifRecordView) {
        this.gifRecordView = gifRecordView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the pointer that went down is sent, as one-element arrays, because
                // getActionIndex picks that one pointer out of the event.
                int index = event.getActionIndex();
                gifRecordView.queueEvent(new GifRecordViewTouchDown(gifRecordView,
                        new int[]{event.getPointerId(index)}, new float[]{event.getX(index)}, new float[]{event.getY(index)}));
                lastPinchDistance = -1f;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                gifRecordView.queueEvent(new GifRecordViewTouchMove(gifRecordView, ids(event), xs(event), ys(event)));
                pinch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                gifRecordView.queueEvent(new GifRecordViewTouchUp(gifRecordView, ids(event), xs(event), ys(event)));
                lastPinchDistance = -1f;
                break;
            default:
                break;
        }
        // Returning true consumes the down event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    private void pinch(MotionEvent event) {
        // Needs two pointers and a nonzero width, because the distance change is divided by the
        // width; only pointer indexes 0 and 1 are measured.
        if (event.getPointerCount() < 2 || gifRecordView.getWidth() == 0) {
            return;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (lastPinchDistance >= 0) {
            // Example: with a width of 1080, a distance going from 200 to 308 adds 0.1, so 0.5
            // becomes 0.6; from 0.95 the sum 1.05 is clamped to 1.
            float percent = gifRecordView.cameraZoomPercent + (distance - lastPinchDistance) / gifRecordView.getWidth();
            gifRecordView.cameraZoomPercent = Math.max(0f, Math.min(1f, percent));
            gifRecordView.setCameraRoom(gifRecordView.cameraZoomPercent);
        }
        lastPinchDistance = distance;
    }

    private static int[] ids(MotionEvent event) {
        int[] ids = new int[event.getPointerCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = event.getPointerId(i);
        }
        return ids;
    }

    private static float[] xs(MotionEvent event) {
        float[] xs = new float[event.getPointerCount()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = event.getX(i);
        }
        return xs;
    }

    private static float[] ys(MotionEvent event) {
        float[] ys = new float[event.getPointerCount()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = event.getY(i);
        }
        return ys;
    }
}
