/*
 * Fills every fragment of a mesh with one RGBA colour. Positions pass through unchanged, so mesh
 * coordinates are used directly as clip coordinates, and the view and projection matrices are
 * ignored. The colour is uploaded on every draw, so setColor takes effect on the next frame.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.shader;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * 用于进行一个单一纹理的绘制，所有片元颜色均为一个定值
 */
public class PureColorShader extends Shader {
    final static String vs = "precision mediump float;" +
            "attribute vec4 position;" +
            "attribute vec2 texcoord;" +
            "varying vec2 v_texcoord;" +
            "void main(){" +
            "gl_Position = position;" +
            "v_texcoord = texcoord;" +
            "}";

    final static String fs = "precision mediump float;" +
            "varying vec2 v_texcoord;" +
            "uniform sampler2D texture0;" +
            "uniform vec4 uColor;" +
            "void main() {" +
            "gl_FragColor = uColor;" +
            "}";

    private float[] uColor = new float[4];

    public PureColorShader(int color) {
        super(vs, fs);
        setColor(color);
    }

    /**
     * Splits an ARGB int into 0..1 floats; for example, 0x80FF0000 gives (1, 0, 0, 128/255 ≈
     * 0.502).
     */
    public void setColor(int color) {
        uColor[0] = (float) Color.red(color) / 255;
        uColor[1] = (float) Color.green(color) / 255;
        uColor[2] = (float) Color.blue(color) / 255;
        uColor[3] = (float) Color.alpha(color) / 255;
    }

    @Override
    public void onSetParam(float[] view, float[] projection) {
        int location = GLES20.glGetUniformLocation(program, "uColor");
        GLES20.glUniform4fv(location, 1, uColor, 0);
    }
}
