/*
 * An off-screen render target whose pixels can be read back. bindFBO saves the current framebuffer
 * and viewport, then creates the texture-backed framebuffer on first use. It binds the framebuffer
 * and sets a viewport of the framebuffer's own size. restoreFBO puts back exactly what bindFBO
 * saved. Calls must pair one bind with one restore: a second bind before the restore would
 * overwrite the saved state.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.framebuffer;

import android.opengl.GLES20;

/**
 * 离屏帧缓冲：bindFBO 之后的绘制画到一张 width x height 的 RGBA 纹理上，视口同其大小，
 * 此时可用 glReadPixels 读回像素；restoreFBO 恢复之前的帧缓冲和视口。
 * 首次 bindFBO 时创建，须在持有GL上下文的线程上调用。
 */
public class FrameBuffer {

    private final int width;
    private final int height;
    private final int[] frameBuffer = new int[1];
    private final int[] colorTexture = new int[1];
    /**
     * Saved by bindFBO so restoreFBO can return to whatever was bound before, not simply to the
     * screen.
     */
    private final int[] savedFrameBuffer = new int[1];
    private final int[] savedViewport = new int[4];

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void create() {
        GLES20.glGenTextures(1, colorTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data only allocates width*height RGBA storage; the drawing fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, colorTexture[0], 0);
    }

    public void bindFBO() {
        // Both values are read before anything is bound here, so the saved state is the caller's.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFrameBuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        // glGenFramebuffers never returns 0, so 0 marks a framebuffer not yet created.
        if (frameBuffer[0] == 0) {
            create();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
    }

    public void restoreFBO() {
        // The whole viewport rectangle is restored, including its x,y offset.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFrameBuffer[0]);
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }
}
