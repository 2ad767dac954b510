/*
 * Runnable that, when run, forwards a touch-down's pointer ids and coordinates to the renderer's
 * touch listener, and skips the event if the renderer has none.
 */
package com.iqiyi.lemon.ui.gifrecord.view;

class GifRecordViewTouchDown implements Runnable {
    final GifRecordView gifRecordView;
    final int[] ids;
    final float[] xs;
    final float[] ys;

    GifRecordViewTouchDown(GifRecordView gifRecordView, int[] ids, float[] xs, float[] ys) {
        this.gifRecordView = gifRecordView;
        this.ids = ids;
        this.xs = xs;
        this.ys = ys;
    }

    @Override
    public void run() {
        // The listener is fetched at run time, not at construction.
        TouchEventListener touchEventListener = gifRecordView.renderer.getTouchEventListener();
        if (touchEventListener != null) {
            touchEventListener.onTouchDown(ids, xs, ys);
        }
    }
}
