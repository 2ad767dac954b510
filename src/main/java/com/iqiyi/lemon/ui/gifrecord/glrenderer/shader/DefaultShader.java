/*
 * Draws a textured mesh through a model-view-projection matrix. The model matrix is rebuilt on
 * every draw from the stored scale, rotation and position. onSetParam multiplies projection, view
 * and model, then uploads the result as the mvp uniform of the program made current by the
 * renderer.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.shader;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * 默认的Shader，矩阵In、矩阵Out，模板渲染
 */
public class DefaultShader extends Shader {

    final static String vs = "precision mediump float;" +
            "attribute vec4 position;" +
            "attribute vec2 texcoord;" +
            "uniform mat4 mvp;" +
            "varying vec2 v_texcoord;" +
            "void main(){" +
            "gl_Position = mvp * position;" +
            "v_texcoord = texcoord;" +
            "}";

    final static String fs = "precision mediump float;" +
            "varying vec2 v_texcoord;" +
            "uniform sampler2D texture0;" +
            "void main() {" +
            "gl_FragColor = texture2D(texture0, v_texcoord);" +
            "}";

    /**
     * Scratch matrices are reused on every draw to avoid allocating per frame.
     */
    private final float[] model = new float[16];
    private final float[] temp = new float[16];
    private final float[] mvp = new float[16];

    private float sx = 1;
    private float sy = 1;
    private float px = 0;
    private float py = 0;
    private float angle = 0;

    public DefaultShader() {
        super(vs, fs);
    }

    /**
     * model = T·R·S, so vertices are scaled first, then rotated by angle degrees about z, then
     * translated. With sx = 2, angle = 90 and px = 1, the point (1, 0) goes to (2, 0), then (0,
     * 2), then (1, 2). mvp = projection·view·model.
     */
    @Override
    public void onSetParam(float[] view, float[] projection) {
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, px, py, 0);
        Matrix.rotateM(model, 0, angle, 0, 0, 1);
        Matrix.scaleM(model, 0, sx, sy, 1);
        Matrix.multiplyMM(temp, 0, projection, 0, view, 0);
        Matrix.multiplyMM(mvp, 0, temp, 0, model, 0);
        int location = GLES20.glGetUniformLocation(program, "mvp");
        GLES20.glUniformMatrix4fv(location, 1, false, mvp, 0);
    }

    public void setScale(float sx, float sy) {
        this.sx = sx;
        this.sy = sy;
    }

    public void setPosition(float x, float y) {
        this.px = x;
        // y is negated so that a positive y moves the mesh down, while GL's y axis points up.
        this.py = -y;
    }

    public void setRotate(float angle) {
        this.angle = angle;
    }
}
