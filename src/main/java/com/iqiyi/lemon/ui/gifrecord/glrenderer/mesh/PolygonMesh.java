/*
 * Builds a regular 100-sided polygon of radius 0.6 centred on the origin, with 2D vertices and
 * fan-triangulated indices. No UVs are set, so only shaders that ignore texcoord draw it
 * correctly.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh;

public class PolygonMesh extends Mesh {

    public PolygonMesh() {
        int n = 100;
        float r = 0.6f;

        int nV = n;
        int nT = n - 2;

        float[] vertices = new float[nV * 2];
        short[] triangles = new short[nT * 3];

        for (int i = 0; i < nV; i++) {
            // Vertex i sits at angle 2πi/100; for example, i = 25 gives (0, 0.6).
            double theta = Math.PI * 2 * i / nV;
            vertices[2 * i] = (float) (r * Math.cos(theta));
            vertices[2 * i + 1] = (float) (r * Math.sin(theta));
        }

        // 以第0个顶点为公共点，按扇形拼接三角形
        for (short i = 0; i < nT; i++) {
            // Triangle i is (0, i+1, i+2), so 98 triangles use 294 indices. Indices are shorts,
            // which caps n at 32767.
            triangles[3 * i] = 0;
            triangles[3 * i + 1] = (short) (i + 1);
            triangles[3 * i + 2] = (short) (i + 2);
        }
        setVertices(vertices);
        setTriangles(triangles);
    }

}
