/*
 * Wraps an OpenGL external (OES) texture together with a SurfaceTexture attached to its name, so
 * frames streamed into the SurfaceTexture can be sampled by shaders through the external target.
 * Callers reach the stream through getSurfaceTexture, and release tears down the SurfaceTexture
 * before the inherited texture cleanup.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.texture;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

public class ExternalTexture extends Texture {

    private final SurfaceTexture surfaceTexture;

    public ExternalTexture() {
        // The SurfaceTexture is attached to texture[0], so that name must already be generated by
        // the time super() returns.
        super();
        surfaceTexture = new SurfaceTexture(texture[0]);
    }

    @Override
    protected void init() {
        // Binds GL_TEXTURE_EXTERNAL_OES instead of GL_TEXTURE_2D because SurfaceTexture images can
        // only be sampled through that target, which allows clamp-to-edge wrapping and non-mipmap
        // filtering only.
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public int getTextureName() {
        return super.getTextureName();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void release() {
        // The SurfaceTexture is released first, before the superclass release runs on the texture
        // it is attached to.
        surfaceTexture.release();
        super.release();
    }
}
