package com.iqiyi.lemon.ui.gifrecord.view;

/**
 * Touches handed to the renderer's layer on the GL thread: the pointer ids and their positions in
 * view pixels.
 */
public interface TouchEventListener {
    void onTouchDown(int[] ids, float[] xs, float[] ys);

    void onTouchMove(int[] ids, float[] xs, float[] ys);

    void onTouchUp(int[] ids, float[] xs, float[] ys);
}
