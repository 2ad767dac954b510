/*
 * Samples the camera's external-OES texture. The vertex shader maps each clip-space position,
 * after the orientation matrix, from [-1, 1] to [0, 1], and runs the result through the
 * SurfaceTexture transform to get the texcoord. It then scales the output position by ratios. The
 * setters upload uniforms into the current program, so they must be called after useProgram.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.shader;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * 用于相机预览绘制的SurfaceTexture的绘制，详细绘制原理见CameraSurfaceTextureRenderer注释。
 * 由于此类的存在，所以也可以提供自定义添加美颜的逻辑
 */
public class SurfaceTextureShader extends Shader {

    /**
     * The texcoord attribute is declared but not used, since UVs come from the position. With an
     * identity orientation, vertex (-1, -1) maps to (0, 0) before the transform, and ratios scale
     * the quad only after the texcoord is fixed.
     */
    final static String vs =
            "precision mediump float;" +
                    "uniform mat4 transform;" +
                    "uniform mat4 orientation;" +
                    "uniform vec2 ratios;" +
                    "attribute vec4 position;" +
                    "attribute vec2 texcoord;" +
                    "varying vec2 v_texcoord;" +
                    "void main(){" +
                    "gl_Position = vec4(position.xy, 0.0, 1.0);" +
                    "v_texcoord = (transform * ((orientation * gl_Position + 1.0)*0.5)).xy;" +
                    "gl_Position.xy *= ratios;" +
                    "}";

    /**
     * The extension directive needs its own line, hence the newline, because the other pieces are
     * joined without breaks. samplerExternalOES only works with that extension.
     */
    final static String fs =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;" +
                    "varying vec2 v_texcoord;" +
                    "uniform samplerExternalOES texture0;" +
                    "void main() {" +
                    "gl_FragColor = texture2D(texture0, v_texcoord);" +
                    "}";

    public SurfaceTextureShader() {
        super(vs, fs);
    }

    /**
     * Lets subclasses supply their own GLSL while keeping the same uniforms and external texture
     * target.
     */
    public SurfaceTextureShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    void bindAttribLocation() {
        super.bindAttribLocation();
    }

    /**
     * Each setter looks up the uniform location by name on every call, and the upload goes to
     * whichever program is current.
     */
    public void setOrientation(float[] orientation) {
        int location = GLES20.glGetUniformLocation(program, "orientation");
        GLES20.glUniformMatrix4fv(location, 1, false, orientation, 0); // orientation matrix
    }

    public void setTransform(float[] transform) {
        int location = GLES20.glGetUniformLocation(program, "transform");
        GLES20.glUniformMatrix4fv(location, 1, false, transform, 0); // transform array
    }


    public void setRatio(float[] ratio) {
        int location = GLES20.glGetUniformLocation(program, "ratios");
        // 长宽比
        GLES20.glUniform2fv(location, 1, ratio, 0);
    }

    /**
     * The camera texture is external OES, so MeshRenderer must bind to this target rather than
     * GL_TEXTURE_2D.
     */
    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
