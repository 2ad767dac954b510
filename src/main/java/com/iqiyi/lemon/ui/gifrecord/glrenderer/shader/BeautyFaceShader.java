/*
 * Replaces the camera shader's fragment stage while keeping the parent's vertex shader. The new
 * stage smooths, brightens and saturates the external camera texture. The setters write uniforms,
 * so they need the GL context, and because glUniform targets the current program, this program
 * must be in use when they are called.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.shader;

import android.opengl.GLES20;

/**
 * 美颜Shader：在SurfaceTextureShader的相机绘制上做磨皮、美白和调色。
 * 磨皮是保边的平滑：周围 24 个采样点按与中心颜色的相近程度加权平均，再按 beauty 与原色混合；
 * 美白把颜色按 brightLevel 向屏幕混合的亮色靠拢；tone 调整饱和度（负值降低）。
 */
public class BeautyFaceShader extends SurfaceTextureShader {

    /**
     * Samples a 5x5 grid at a 2-texel step, reaching 4 texels each way. A neighbour at colour
     * distance 0.1 weighs 0.6, and one at 0.25 or more weighs 0. Brightening screens the colour
     * with itself: 0.5 becomes 0.75 at a brightLevel of 1. A tone of 1 pushes colour 1.5 times its
     * distance from grey, and -1 moves it halfway to grey.
     */
    final static String beautyFs =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;" +
                    "varying vec2 v_texcoord;" +
                    "uniform samplerExternalOES texture0;" +
                    "uniform vec2 texelSize;" +
                    "uniform float brightLevel;" +
                    "uniform vec2 params;" +
                    "void main() {" +
                    "vec3 centre = texture2D(texture0, v_texcoord).rgb;" +
                    "vec3 sum = centre;" +
                    "float weights = 1.0;" +
                    "for (int i = -2; i <= 2; i++) {" +
                    "for (int j = -2; j <= 2; j++) {" +
                    "vec2 offset = vec2(float(i), float(j)) * texelSize * 2.0;" +
                    "vec3 near = texture2D(texture0, v_texcoord + offset).rgb;" +
                    "float weight = 1.0 - clamp(distance(near, centre) * 4.0, 0.0, 1.0);" +
                    "sum += near * weight;" +
                    "weights += weight;" +
                    "}" +
                    "}" +
                    "vec3 colour = mix(centre, sum / weights, params.x);" +
                    "colour = mix(colour, 1.0 - (1.0 - colour) * (1.0 - colour), brightLevel);" +
                    "float grey = dot(colour, vec3(0.299, 0.587, 0.114));" +
                    "colour = mix(vec3(grey), colour, 1.0 + params.y * 0.5);" +
                    "gl_FragColor = vec4(clamp(colour, 0.0, 1.0), 1.0);" +
                    "}";

    public BeautyFaceShader() {
        super(vs, beautyFs);
    }

    public void setBrightLevel(float brightLevel) {
        // The uniform location is looked up on every call.
        int location = GLES20.glGetUniformLocation(program, "brightLevel");
        GLES20.glUniform1f(location, brightLevel);
    }

    /**
     * @param beauty 磨皮程度，0..1
     * @param tone   饱和度调整，-1..1
     */
    public void setParams(float beauty, float tone) {
        int location = GLES20.glGetUniformLocation(program, "params");
        GLES20.glUniform2f(location, beauty, tone);
    }

    /**
     * The size of the camera image in pixels; before it is known (0) the sampling step is zero.
     */
    public void setTexelSize(int width, int height) {
        int location = GLES20.glGetUniformLocation(program, "texelSize");
        // A 1280x720 image gives steps of 1/1280 and 1/720. A step of 0 makes every sample the
        // centre, so the smoothing leaves the colour unchanged.
        GLES20.glUniform2f(location, width > 0 ? 1f / width : 0f, height > 0 ? 1f / height : 0f);
    }
}
