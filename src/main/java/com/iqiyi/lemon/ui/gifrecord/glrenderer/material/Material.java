/*
 * Pairs a Shader with an optional main Texture for one renderer. The shader can be swapped at
 * runtime, and the per-frame view and projection matrices are forwarded to it. release frees both
 * GL objects and clears the references, so a second release call does nothing.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.material;

import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.Shader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.texture.Texture;

/**
 * 材质类，包括一个Shader的实例和一个Texture的实例，表示一个按照此Shader实例进行渲染的
 * 材质。需要参数进行Shader的传递时，需要让继续此类
 */
public class Material {

    private Shader shader;
    private Texture texture;

    public Material(Shader shader) {
        this.shader = shader;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public Shader getShader() {
        return shader;
    }

    /**
     * Calls straight into the shader, so this throws if the shader is null, for example after
     * release.
     */
    public void onSetShaderParam(float[] view, float[] projection) {
        shader.onSetParam(view, projection);
    }

    public void setMainTexture(Texture texture) {
        this.texture = texture;
    }

    public Texture getMainTexture() {
        return texture;
    }

    public void release() {
        if (shader != null) {
            shader.release();
            shader = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
