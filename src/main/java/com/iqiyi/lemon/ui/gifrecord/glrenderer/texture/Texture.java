/*
 * Owns one GL texture name. The constructor generates and sets it up through init, and setBitmap
 * uploads pixels and records their size. Subclasses change the kind of texture by overriding init.
 * init runs from this constructor before any subclass field initialisers, so an override cannot
 * rely on them.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 二维贴图：构造时生成纹理名（需要当前线程持有GL上下文），setBitmap 将位图上传到该纹理。
 * 子类可以重写 init 改变纹理的类型，如 ExternalTexture。
 */
public class Texture {

    /**
     * Protected so an overriding init can fill it; 0 after release.
     */
    protected int[] texture = new int[1];
    private Bitmap bitmap;
    private int width;
    private int height;

    public Texture() {
        init();
    }

    public Texture(Bitmap bitmap) {
        this();
        setBitmap(bitmap);
    }

    /**
     * Clamping with a linear, non-mipmap filter is what OpenGL ES 2.0 needs for textures whose
     * sides are not powers of two.
     */
    protected void init() {
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    public int getTextureName() {
        return texture[0];
    }

    /**
     * Uploads the pixels now; the bitmap is kept (not copied, not recycled) for getBitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap zeroes the size but leaves the texture's last pixels in GL.
        if (bitmap == null) {
            width = height = 0;
            return;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // The upload goes to whichever texture is bound, so this one is bound first; a 640x480
        // bitmap then gives getWidth 640 and getHeight 480.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        if (texture[0] != 0) {
            GLES20.glDeleteTextures(1, texture, 0);
            // Zeroing the name prevents a second delete, and getTextureName then returns 0.
            texture[0] = 0;
        }
    }
}
