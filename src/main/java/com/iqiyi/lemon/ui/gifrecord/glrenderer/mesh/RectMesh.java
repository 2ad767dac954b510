/*
 * Builds the unit quad that layers draw with, as four corner vertices indexed into two triangles.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh;

/**
 * 矩形网格：覆盖 -1..1 的四边形，两个三角面片；uv 的 (0,0) 在左上角，与位图的第一行对应。
 */
public class RectMesh extends Mesh {

    public RectMesh() {
        setVertices(new float[]{
                -1f, -1f,
                1f, -1f,
                1f, 1f,
                -1f, 1f,
        });
        setUV(new float[]{
                0f, 1f,
                1f, 1f,
                1f, 0f,
                0f, 0f,
        });
        // Both triangles, 0-1-2 and 0-2-3, wind counter-clockwise and share the bottom-left to
        // top-right diagonal.
        setTriangles(new short[]{0, 1, 2, 0, 2, 3});
    }
}
