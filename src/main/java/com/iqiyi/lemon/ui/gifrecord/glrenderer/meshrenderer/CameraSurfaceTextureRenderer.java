/*
 * Draws the live camera preview from an external-OES SurfaceTexture onto a full rect mesh. The
 * renderer owns two shaders and switches between a beauty-filter shader and a plain one.
 * onSizeChanged computes the aspect-correction ratio. Each frame, update latches the newest camera
 * frame and its texture transform. MeshRenderer.draw then calls onSetShaderParams, which pushes
 * orientation, transform, ratio and the beauty settings into whichever shader is active.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.meshrenderer;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.material.Material;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh.RectMesh;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.BeautyFaceShader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.SurfaceTextureShader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.texture.ExternalTexture;

/**
 * 用于相机预览绘制，结合其他具备唯一性的Shader对SurfaceTexture进行重绘。完整绘制过程如下：
 *
 * 构造SurfaceTexture对象，并传递给相机sdk，使其将相机数据绘制在SurfaceTexture对象上；
 * 按照一定的条件及频率，调用updateTexImage方法，读取相机数据，并获取transform值，该过程有硬件（
 * 系统）实现；
 * 使用SurfaceTexture对象的Texture id，对该texture进行绘制。由于该id绑定的是一个
 * GL_TEXTURE_EXTERNAL_OES，该纹理类型与GL_TEXTURE_2D不同，所以需要更改绘制该类纹理的Shader。
 * <p>
 * 另外，对应分辨率的摄像头，其采集到的图像的长宽比是固定使用具备特定长宽比的屏幕材料时，由于
 * 屏幕材料（surface）的大小是固定的，所以对采集到的数据（texture）的长宽比会出现拉伸或变形的问题。
 * <p>
 * 在此解决该问题，传入surface的长宽，ratio(0)设置为1，ratio(1)设置为
 * cameraWidth * surfaceWidth / (cameraHeight * surfaceHeight)。
 * <p>
 * 另外，orientation用于提前对顶点进行旋转，当前旋转角度为0。
 */
public class CameraSurfaceTextureRenderer extends MeshRenderer {

    private static final String TAG = "CameraSurfaceTextureRenderer";
    private final SurfaceTexture surfaceTexture;
    private final ExternalTexture externalTexture;
    private final SurfaceTextureShader shader;
    private final BeautyFaceShader beautyFaceShader;

    /**
     * Texture-coordinate transform read from the SurfaceTexture on every successful update. If
     * updateTexImage throws, the previous value stays in use.
     */
    private final float[] transform = new float[16];
    private final float[] orientation = new float[16];
    /**
     * Scale factors for clip-space x and y, applied in the vertex shader after the texcoords are
     * derived, so they resize the quad without cropping the sampled image.
     */
    private final float[] ratio = new float[2];

    private int cameraWidth;
    private int cameraHeight;
    /**
     * Beauty defaults, used until the setters are called; they only take effect while the beauty
     * shader is active.
     */
    private float beautyBright = 0.47f;
    private float beautyBeauty = 0.2f;
    private float beautyTone = -0.5f;

    /**
     * Both shaders compile here, so a GL context must be current. The beauty shader is active at
     * first, and the plain shader is kept ready so switching needs no recompile.
     */
    public CameraSurfaceTextureRenderer() {
        setMesh(new RectMesh());
        shader = new SurfaceTextureShader();
        beautyFaceShader = new BeautyFaceShader();
        Material material = new Material(beautyFaceShader);
        externalTexture = new ExternalTexture();
        surfaceTexture = externalTexture.getSurfaceTexture();
        material.setMainTexture(externalTexture);
        setMaterial(material);
    }

    /**
     * Swaps the shader only when it differs from the current one; repeated calls with the same
     * flag change nothing.
     */
    public void setBeautyFaceEnable(boolean enable) {
        if (enable && getMaterial().getShader() != beautyFaceShader) {
            getMaterial().setShader(beautyFaceShader);
        }
        if (!enable && getMaterial().getShader() != shader) {
            getMaterial().setShader(shader);
        }
    }

    public void setBeautyBrightLevel(float beautyBrightLevel) {
        this.beautyBright = beautyBrightLevel;
    }

    public void setBeautyAndTone(float beauty, float tone) {
        this.beautyBeauty = beauty;
        this.beautyTone = tone;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Must run before the first draw, or ratio stays (0, 0) and the quad collapses. The final
     * ratio[1] equals cameraW·w / (cameraH·h). For a 1280x720 camera on a 1080x2160 surface, that
     * gives 1382400 / 1555200 ≈ 0.889, so the quad is shrunk vertically to keep the camera's
     * aspect.
     */
    public void onSizeChanged(int cameraW, int cameraH, int w, int h) {
        cameraWidth = cameraW;
        cameraHeight = cameraH;
        // A 0-degree rotation about z, which yields the identity matrix.
        Matrix.setRotateM(orientation, 0, 0, 0, 0, 1);
        ratio[0] = cameraW * 1f / w;
        ratio[1] = cameraH * 1f / h;
        ratio[0] = 1;
        ratio[1] = (cameraW * 1f) / (((cameraH * 1f) / w) * h);
    }

    /**
     * updateTexImage must run on the thread whose GL context owns the external texture. Errors are
     * logged and swallowed, so a missed frame redraws the previous image.
     */
    @Override
    public void update() {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
        } catch (Exception e) {
            QiyiLog.e(TAG, "updateTexImage error");
            e.printStackTrace();
        }
    }

    /**
     * Only the active shader receives uniforms, because glUniform writes to the program in use,
     * which draw has just selected with useProgram. The view and projection matrices are ignored,
     * because positions go straight to clip space.
     */
    @Override
    protected void onSetShaderParams(float[] view, float[] projection) {
        if (getMaterial().getShader() == shader) {
            shader.setOrientation(orientation);
            shader.setTransform(transform);
            shader.setRatio(ratio);
        } else if (getMaterial().getShader() == beautyFaceShader) {
            beautyFaceShader.setOrientation(orientation);
            beautyFaceShader.setTransform(transform);
            beautyFaceShader.setRatio(ratio);
            beautyFaceShader.setBrightLevel(beautyBright);
            beautyFaceShader.setParams(beautyBeauty, beautyTone);
            beautyFaceShader.setTexelSize(cameraWidth, cameraHeight);
        }
    }
}
