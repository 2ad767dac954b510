/*
 * Plays a template's frames on a GL quad at 24 fps, advanced by the caller polling update(). Each
 * advance pulls the next bitmap from TemplateLoader, which may block until it is decoded, and
 * makes it the quad's texture. When the item has a rect, the shader's scale and position are set
 * so that region fills the view. After reset(true), frames outside the skip range are consumed and
 * reported through onSkippedFrame instead of being shown. At the end onEnd fires once, and the
 * loader is rewound if loop is set.
 */
package com.iqiyi.lemon.ui.gifrecord.template;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.meshrenderer.RectRenderer;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.shader.DefaultShader;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.texture.Texture;

public class TemplatePlayer {
    private static final String TAG = "TemplatePlayer";
    public interface OnPlayerUpdateListener {
        void onTemplateFrameUpdate(Rect rect, Bitmap currentBitmap, int current, int total);
        void onSkippedFrame(Bitmap skippedBitmap, int current);
        void onEnd();
    }
    private static final int TEMPLATE_FPS = 24;

    private final TemplateLoader templateLoader;
    private final RectRenderer rectRenderer;
    private final DefaultShader shader;
    private Rect tempRect = new Rect();
    /**
     * Half the view size; the scale and offset of every frame are measured from these, and they
     * stay 0 until setViewSize is called.
     */
    private float originSx;
    private float originSy;
    private OnPlayerUpdateListener onPlayerUpdateListener;
    private boolean skipFrame = false; // 是否需要跳帧
    private long lastFrameTime;
    /**
     * Integer division: 1000 / 24 = 41 ms.
     */
    private long frame_duration = 1000 / TEMPLATE_FPS;
    private boolean loop = true;

    public TemplatePlayer(TemplateItem templateItem) {
        this.templateLoader = new TemplateLoader(templateItem);
        this.rectRenderer = new RectRenderer(new Texture());
        this.shader = (DefaultShader) rectRenderer.getMaterial().getShader();

        // Shows the first frame at once, blocking until it is decoded. In the three-argument
        // constructor this runs before setViewSize, so that frame gets scale 0 until the next
        // advance.
        updateNextTemplateFrame();
    }

    public TemplatePlayer(TemplateItem templateItem, int viewWidth, int viewHeight) {
        this(templateItem);
        setViewSize(viewWidth, viewHeight);
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        originSx = viewWidth / 2f;
        originSy = viewHeight / 2f;
    }

    public void reset() {
        reset(false);
    }

    /**
     * lastFrameTime is set to now, so the frame after the reset shows a full period later.
     */
    public void reset(boolean skipFrame) {
        // 重置时按需处理跳帧
        this.skipFrame = skipFrame;
        templateLoader.reset();
        updateNextTemplateFrame();
        // 重置播放速度
        frame_duration = 1000 / TEMPLATE_FPS;
        lastFrameTime = SystemClock.elapsedRealtime();
    }

    /**
     * Speed 2 gives 1000 / 48 = 20 ms per frame, and a negative speed plays at normal speed. Speed
     * 0 divides to infinity, which the cast turns into Long.MAX_VALUE, so update never advances.
     */
    public void setSpeed(float speed) {
        if (speed < 0) {
            speed = 1f;
        }
        frame_duration = (long) (1000 / (TEMPLATE_FPS * speed));
    }

    public void setOnPlayerUpdateListener(OnPlayerUpdateListener onPlayerUpdateListener) {
        this.onPlayerUpdateListener = onPlayerUpdateListener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public TemplateItem getTemplateItem() {
        return templateLoader.getTemplateItem();
    }

    public int getTotalTemplateFrame() {
        return templateLoader.getFrameCount();
    }

    public int getCurrentTemplateFrame() {
        return templateLoader.getCurrentFrame();
    }

    /**
     * At most one frame is shown per call however late it is, and lastFrameTime jumps to now, so
     * missed frames are dropped rather than caught up.
     */
    public void update() {
        long now = SystemClock.elapsedRealtime();
        long elapse = now - lastFrameTime;
        if (elapse >= frame_duration) {
            lastFrameTime = now;
            updateNextTemplateFrame();
        }
    }

    /**
     * Skipping runs first, so the frame shown is the first one inside the range. Clearing the
     * listener after onEnd means no later callback of any kind is sent.
     */
    private void updateNextTemplateFrame() {
        skipTemplateFrameIfNeed();

        if (templateLoader.hasMoreElements()) {
            setNextFrame();
        } else {
            if (onPlayerUpdateListener != null) {
                onPlayerUpdateListener.onEnd();
                onPlayerUpdateListener = null;
            }

            if (loop) {
                // 循环需要重新下一帧
                templateLoader.reset();
                updateNextTemplateFrame();
            }
        }
    }

    private void skipTemplateFrameIfNeed() {
        if (!skipFrame) {   // 不需要跳帧
            return;
        }

        if (!templateLoader.hasMoreElements()) {   // 没有更多的帧了
            return;
        }

        // With skip indices 10 and 57 and 100 frames, the first call consumes frames 0..9, then
        // frame 10 is shown. After frame 57, indices 58..99 are consumed and the index reaches
        // 100, which is no longer skipped, so playback ends.
        while (isSkippedFrame()) {
            if (!templateLoader.hasMoreElements()) {   // 没有更多的帧了
                QiyiLog.e(TAG, "no more bitmap " + templateLoader.getTemplateItem().uri);
                break;
            }

            Bitmap bitmap = templateLoader.nextElement();
            if (onPlayerUpdateListener != null) {
                // The index passed is already one past the consumed bitmap, so skipped frame 0 is
                // reported as 1.
                onPlayerUpdateListener.onSkippedFrame(bitmap, getCurrentTemplateFrame());
            }
        }
    }

    private boolean isSkippedFrame() {
        int index = templateLoader.getCurrentFrame();
        boolean isBeforeStart = index >= 0 && index < templateLoader.getSkipStartIndex();
        boolean isAfterEnd = index > templateLoader.getSkipEndIndex() && index < templateLoader.getFrameCount();
        return isBeforeStart || isAfterEnd;
    }

    private void setNextFrame() {
        Bitmap currentBitmap = templateLoader.nextElement();
        rectRenderer.getMaterial().getMainTexture().setBitmap(currentBitmap);

        // nextElement后索引已加一
        Rect rect = getTemplateItem().rect;
        if (rect != null) {
            // Example: a 400x400 bitmap with rect (100,50,300,250) gives tempRect
            // (100,350,300,150), so width 200 and height -200. That makes sx 2 and sy -2, and
            // offsets 0 and -50 pixels from the bitmap centre.
            tempRect.set(rect.left, (currentBitmap.getHeight() - rect.top), rect.right, (currentBitmap.getHeight() - rect.bottom));

            float sx = (float)currentBitmap.getWidth() / tempRect.width();
            float sy = (float)currentBitmap.getHeight() / tempRect.height();

            shader.setScale(originSx * sx, originSy * sy);
            float offsetX = currentBitmap.getWidth() / 2f - tempRect.centerX();
            float offsetY = currentBitmap.getHeight() / 2f - tempRect.centerY();
            // Pixel offsets are scaled by sx and sy and mapped into view units through originSx
            // and originSy. Continuing the example, the position becomes (0, 0.5 * originSy).
            shader.setPosition((offsetX * sx * 2 * originSx) / currentBitmap.getWidth(), (offsetY * sy * 2 * originSy) / currentBitmap.getHeight());
        } else {
            shader.setScale(originSx, originSy);
        }

        if (onPlayerUpdateListener != null) {
            // A copy of tempRect is passed, so the listener's rect does not change when later
            // frames reuse the field.
            onPlayerUpdateListener.onTemplateFrameUpdate(rect == null ? null : new Rect(tempRect), currentBitmap, getCurrentTemplateFrame(), getTotalTemplateFrame());
        }
    }

    public void draw(float[] mv, float[] mvp) {
        rectRenderer.draw(mv, mvp);
    }

    /**
     * Stops the loader's decoding thread, which recycles its frames, and releases the renderer.
     */
    public void release() {
        templateLoader.release();
        rectRenderer.release();
    }
}
