/*
 * Lets a recorder redraw a frame's two layers in order, background first, then template.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer;

/**
 * 绘制一帧画面的两层：背景（相机预览或选择的图片）和前景模板。录制时 GifRecorder 在离屏帧缓冲中调用。
 */
public interface DrawSceneListener {
    void onDrawBackground();

    void onDrawTemplate();
}
