/*
 * Holds a mesh as three GL-ready buffers: 2D vertex positions, optional texture UVs and triangle
 * indices. Array setters copy their data into direct native-order buffers that
 * glVertexAttribPointer and glDrawElements can read. Getters hand back the same buffer objects, so
 * their position must stay at 0 for drawing to read from the first element.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 网格类，该类表示由一定数目的点组成的面网格。该面网格至少需要一个顶点信息，即有至少一个
 * 顶点坐标点；
 * 在绘制模板时，可选的顶点纹理UV值；
 * 三角面片的索引值，用于拼接顶点。
 *
 * 该类对外一般以FloatBuffer的形式表现，同时也可以实现该类的子类，扩展成其他类型的数据
 */
public class Mesh {

    private FloatBuffer vertices;
    private FloatBuffer uv;

    private ShortBuffer triangles;

    public Mesh() {

    }

    public void setVertices(FloatBuffer vertices) {
        this.vertices = vertices;
    }

    public void setVertices(float[] vertices) {
        this.vertices = toFloatBuffer(vertices);
    }

    public FloatBuffer getVertices() {
        return vertices;
    }

    public void setUV(FloatBuffer uv) {
        this.uv = uv;
    }

    public void setUV(float[] uv) {
        this.uv = toFloatBuffer(uv);
    }

    public FloatBuffer getUV() {
        return uv;
    }

    public void setTriangles(ShortBuffer triangles) {
        this.triangles = triangles;
    }

    public void setTriangles(short[] indices) {
        this.triangles = toShortBuffer(indices);
    }

    public ShortBuffer getTriangles() {
        return triangles;
    }

    /**
     * allocateDirect gives memory GL can read outside the Java heap, and nativeOrder matches the
     * byte order the GPU driver expects. Each float takes 4 bytes, so 8 floats need 32 bytes. The
     * position is reset because put leaves it at the end, and GL reads from the current position.
     */
    private FloatBuffer toFloatBuffer(float[] src) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(src.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        buffer.put(src);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Uses the same scheme as toFloatBuffer, but each short takes 2 bytes, so 6 indices need 12
     * bytes. The rewind lets the renderer use remaining() as the index count.
     */
    private ShortBuffer toShortBuffer(short[] src) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(src.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = byteBuffer.asShortBuffer();
        buffer.put(src);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * A mesh owns no GL objects, so there is nothing to free here; subclasses may override this.
     */
    public void release() {

    }
}
