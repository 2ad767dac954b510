/*
 * Draws a bitmap as a textured rectangle and lets the user drag it around with touch. The
 * constructor chains shader, material with the bitmap texture, and a mesh renderer over a
 * RectMesh; the render size sent to the shader is the texture size times sx, sy and is recomputed
 * whenever the bitmap changes. Touch-down records a start point per pointer id, moves push the
 * committed offset plus the current drag delta to the shader as a live position, and a
 * single-pointer up folds that delta into the committed offset and forgets all start points.
 * Two-finger moves pan by the midpoint but never scale or rotate.
 */
package com.iqiyi.lemon.ui.gifrecord.image;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.iqiyi.lemon.ui.gifrecord.glrenderer.material.Material;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.mesh.RectMesh;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.meshrenderer.MeshRenderer;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.DefaultShader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.texture.Texture;
import com.iqiyi.lemon.ui.gifrecord.view.TouchEventListener;

public class ImageLayer implements TouchEventListener {

    private final MeshRenderer meshRenderer;
    private final DefaultShader shader;
    /**
     * Start point per pointer id, used as the reference for drag deltas until cleared by a
     * single-pointer up.
     */
    private SparseArray<PointF> downPos = new SparseArray<>();
    /**
     * px, py hold the offset committed by finished drags; sx, sy are the fraction of the texture
     * size used as the render size.
     */
    private float sx, sy, px, py, angle = 0f;
    private final Texture texture;
    private int viewWidth;
    private int viewHeight;

    public ImageLayer(@NonNull Bitmap bitmap) {
        shader = new DefaultShader();
        texture = new Texture(bitmap);
        Material renderMaterial = new Material(shader);
        renderMaterial.setMainTexture(texture);
        meshRenderer = new MeshRenderer(renderMaterial, new RectMesh());
        px = py = 0;
        // Example: an 800x600 bitmap is rendered at 400x300.
        sx = sy = 0.5f;
        updateRenderSize();
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setBitmap(@NonNull Bitmap bitmap) {
        this.texture.setBitmap(bitmap);
        updateRenderSize();
    }

    public Bitmap getBitmap() {
        return texture.getBitmap();
    }

    private void updateRenderSize() {
        float pw = this.texture.getWidth() * sx;
        float ph = this.texture.getHeight() * sy;
        shader.setScale(pw, ph);
    }

    public void draw(float[] mvpMatrix, float[] mTexMatrix) {
        meshRenderer.draw(mvpMatrix, mTexMatrix);
    }

    public void release() {
        meshRenderer.release();
    }

    @Override
    public void onTouchDown(int[] pointerId, float[] x, float[] y) {
        int size = pointerId.length;
        for (int i = 0; i < size; i++) {
            // A repeated down for the same id replaces its earlier start point.
            downPos.append(pointerId[i], new PointF(x[i], y[i]));
        }
    }

    @Override
    public void onTouchMove(int[] pointerId, float[] x, float[] y) {
        int size = pointerId.length;
        for (int i = 0; i < size; i++) {
            // A pointer that moves without a recorded down gets its current position as start
            // point, so its first delta is zero.
            if (downPos.get(pointerId[i]) == null) {
                downPos.append(pointerId[i], new PointF(x[i], y[i]));
            }
        }
        if (pointerId.length == 1) {
            PointF down = downPos.get(pointerId[0]);
            float deltaX = x[0] - down.x;
            float deltaY = y[0] - down.y;
            // Preview only: px, py stay unchanged until onTouchUp. Example: px=10, down x=100,
            // current x=130 gives position x=40.
            shader.setPosition(px + deltaX, py + deltaY);
        } else if (pointerId.length >= 2) {
            PointF down0 = downPos.get(pointerId[0]);
            PointF down1 = downPos.get(pointerId[1]);
            float currentX0 = x[0];
            float currentY0 = y[0];
            float currentX1 = x[1];
            float currentY1 = y[1];
            // Only the first two pointers count. Example: downs at (0,0) and (100,0) give centre
            // 50; moving to (20,0) and (120,0) gives centre 70, a pan of 20.
            float downCenterX = (down0.x + down1.x) / 2;
            float downCenterY = (down0.y + down1.y) / 2;
            float currentCenterX = (currentX0 + currentX1) / 2;
            float currentCenterY = (currentY0 + currentY1) / 2;
            float centerDx = currentCenterX - downCenterX;
            float centerDy = currentCenterY - downCenterY;
            shader.setPosition(px + centerDx, py + centerDy);
        }
    }

    @Override
    public void onTouchUp(int[] pointerId, float[] x, float[] y) {
        // An up event carrying more than one pointer commits nothing and keeps the start points,
        // so a two-finger pan is shown but not added to px, py.
        if (pointerId.length == 1) {
            PointF down = downPos.get(pointerId[0]);
            float deltaX = x[0] - down.x;
            float deltaY = y[0] - down.y;
            px += deltaX;
            py += deltaY;
            downPos.clear();
        }
    }
}
