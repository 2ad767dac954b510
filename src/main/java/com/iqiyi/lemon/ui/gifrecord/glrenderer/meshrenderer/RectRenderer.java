/*
 * Draws a rect mesh with the given texture through a new DefaultShader. The shader is compiled in
 * the constructor, so a GL context must be current, and releasing the renderer also releases the
 * texture.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.meshrenderer;

import com.iqiyi.lemon.ui.gifrecord.glrenderer.material.Material;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh.RectMesh;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.DefaultShader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.texture.Texture;

/**
 * 用于渲染矩形，绘制内容是矩形本身或贴图
 */
public class RectRenderer extends MeshRenderer {

    public RectRenderer(Texture texture) {
        setMesh(new RectMesh());
        Material material = new Material(new DefaultShader());
        material.setMainTexture(texture);
        setMaterial(material);
    }
}
