/*
 * Draws one mesh with one material. draw selects the shader program, lets onSetShaderParams upload
 * uniforms, binds the main texture to unit 0 using the shader's texture target, enables
 * premultiplied-alpha blending, feeds the position and optional UV attributes, then draws the
 * indexed triangles. Subclasses override onSetShaderParams for their own uniforms, and update for
 * per-frame work done before drawing.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.meshrenderer;

import android.opengl.GLES20;

import com.iqiyi.lemon.ui.gifrecord.glrenderer.material.Material;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh.Mesh;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.Shader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.texture.Texture;

/**
 * 用于渲染指定面片的渲染器，单个渲染器负责自己对应的面片渲染，一个渲染器由三部分组成：
 * (1) 渲染的Mesh面片，该面片负责保存面片的顶点、uv、索引数据；
 * (2) 对该Mesh的渲染材质，该材质中包括一个Shader和一个主贴图，Shader对该面片进行编码，
 * 主贴图表示需要对填色的贴图（可以为空）。
 * (3) 在主方法中，需要实现其他类需要传入的参数，诸如矩阵数据等，如果继承于当前类实现渲染，
 * 由于Material自身包含对应Shader的参数传入方法，故只需要将参数传入本MeshRenderer实例的
 * Material即可，其具体实现参照Material类的onSetShaderParam。
 *
 */
public class MeshRenderer {

    private Material material;
    private Mesh mesh;

    public MeshRenderer() {

    }

    public MeshRenderer(Material material, Mesh mesh) {
        this.material = material;
        this.mesh = mesh;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    public Mesh getMesh() {
        return mesh;
    }

    /**
     * Returns without drawing when the material or its shader is missing. A null mesh, however,
     * throws, so setMesh must be called before the first draw.
     */
    public void draw(float[] mView, float[] mProjection) {
        if (material == null) {
            return;
        }
        Shader shader = material.getShader();
        if (shader == null) {
            return;
        }
        // The program must be current before uniforms are set, so this comes before
        // onSetShaderParams.
        shader.useProgram();
        onSetShaderParams(mView, mProjection);

        Texture texture = material.getMainTexture();
        if (texture != null) {
            // Texture name 0 means no real texture, so binding is skipped. The target comes from
            // the shader: GL_TEXTURE_2D by default, or the external OES target for camera shaders.
            if (texture.getTextureName() != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(shader.getTextureTarget(), material.getMainTexture().getTextureName());
            }
        }

        //开启混合
        GLES20.glEnable(GLES20.GL_BLEND);
        //进行混合
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(Shader.ATTRIB_POSITION);
        // Two floats per vertex with a stride of 8 bytes; the attribute index matches the location
        // bound before link in Shader.
        GLES20.glVertexAttribPointer(Shader.ATTRIB_POSITION, Shader.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, Shader.vertexStride, mesh.getVertices());

        // The UV attribute is fed only when the mesh has UVs, such as PolygonMesh, which has none.
        if (mesh.getUV() != null) {
            GLES20.glEnableVertexAttribArray(Shader.ATTRIB_TEXCOORD);
            GLES20.glVertexAttribPointer(Shader.ATTRIB_TEXCOORD, 2, GLES20.GL_FLOAT, false, 8, mesh.getUV());
        }

        //draw
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getTriangles().remaining(), GLES20.GL_UNSIGNED_SHORT, mesh.getTriangles());
    }

    /**
     * The default forwards to the material's shader; subclasses can replace it to drive several
     * shaders.
     */
    protected void onSetShaderParams(float[] view, float[] projection) {
        getMaterial().onSetShaderParam(view, projection);
    }

    /**
     * Releases the material, which releases its shader and texture, so a texture passed in is
     * freed here too.
     */
    public void release() {
        if (material != null) {
            material.release();
            material = null;
        }
        if (mesh != null) {
            mesh.release();
            mesh = null;
        }
    }

    /**
     * Per-frame hook, empty by default; the camera renderer latches new frames in its override.
     */
    public void update() {

    }
}
