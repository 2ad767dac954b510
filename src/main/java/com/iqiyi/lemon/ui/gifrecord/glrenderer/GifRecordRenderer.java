/*
 * Runs the GIF screen on the GL thread. Each frame advances the camera texture and template
 * player, then draws the background (the picked image if any, else the camera) and the template.
 * The drawing uses a centred, pixel-unit orthographic projection. startRecord builds a GifRecorder
 * whose longer side is capped at 480. It hooks a RecordListener onto the player and restarts it;
 * template frames then feed the recorder, and the template's end stops it. onRecordEnd follows at
 * once, and onFinish later receives the file path. The template and image live in fields, so
 * onSurfaceChanged rebuilds their GL objects after stop frees them. A width of 0 marks a surface
 * not yet sized.
 */
package com.iqiyi.lemon.ui.gifrecord.glrenderer;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.gifrecord.camera.CameraController;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.meshrenderer.CameraSurfaceTextureRenderer;
import com.iqiyi.lemon.ui.gifrecord.image.ImageLayer;
import com.iqiyi.lemon.ui.gifrecord.recorder.GifRecorder;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;
import com.iqiyi.lemon.ui.gifrecord.template.TemplatePlayer;
import com.iqiyi.lemon.ui.gifrecord.view.GifRecordView;
import com.iqiyi.lemon.ui.gifrecord.view.TouchEventListener;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GIF录制的渲染器，只在GL线程上运行。每帧先画背景（相机预览，或选择的图片），再画前景模板；
 * 录制时模板每播放一帧，GifRecorder 就把同样的画面画进离屏帧缓冲、读回并编码。
 * 模板播完即结束录制：onRecordEnd，然后编码完成后 onFinish(gif路径)。
 * <p>
 * 投影是以视图像素为单位、原点在中心的正交投影，与 DefaultShader 的缩放、位移一致。
 * GL 对象随 EGL 上下文在 onSurfaceCreated 中创建，在 stop 中释放；模板和图片的设置会保留，
 * 上下文重建后再用。
 */
public class GifRecordRenderer implements GLSurfaceView.Renderer, DrawSceneListener {

    private static final String TAG = "GifRecordRenderer";
    /**
     * The longer side of the GIF; the view's shape is kept.
     */
    private static final int MAX_GIF_SIZE = 480;

    private final GifRecordView gifRecordView;
    private final CameraController cameraController = new CameraController();
    /**
     * Set to identity once in the constructor and passed with the projection to every layer.
     */
    private final float[] view = new float[16];
    private final float[] projection = new float[16];

    private CameraSurfaceTextureRenderer cameraRenderer;
    private TemplatePlayer templatePlayer;
    private ImageLayer imageLayer;
    private GifRecorder gifRecorder;
    private GifRecordView.OnRecordProgressListener onRecordProgressListener;

    private TemplateItem templateItem;
    private Bitmap image;
    private boolean beautyFaceEnable = true;
    /**
     * Null means never set: applyBeauty then leaves the camera renderer's own value in place.
     */
    private Float beautyBrightLevel;
    private float[] beautyAndTone;
    /**
     * Zero until onSurfaceChanged and again after stop; while zero, setTemplateItem and setImage
     * only store their argument.
     */
    private int width;
    private int height;

    public GifRecordRenderer(GifRecordView gifRecordView) {
        this.gifRecordView = gifRecordView;
        Matrix.setIdentityM(view, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The old GL objects went with the previous context, so each context gets a new camera
        // renderer, with the stored beauty settings applied before the camera opens.
        cameraRenderer = new CameraSurfaceTextureRenderer();
        applyBeauty();
        // The preview size is known only after open; onSurfaceChanged, which GLSurfaceView calls
        // next, passes it on to the camera renderer.
        cameraController.open(cameraRenderer.getSurfaceTexture());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        // For a 1080x1920 view, x runs from -540 to 540 and y from -960 to 960, with 0,0 at the
        // centre.
        Matrix.orthoM(projection, 0, -width / 2f, width / 2f, -height / 2f, height / 2f, -1f, 1f);
        if (cameraRenderer != null) {
            cameraRenderer.onSizeChanged(cameraController.getPreviewWidth(), cameraController.getPreviewHeight(), width, height);
        }
        if (templateItem != null) {
            // Rebuilds the player for the new size. This also restores the template after stop,
            // and since setTemplateItem cancels a recording, a size change during a recording ends
            // it.
            setTemplateItem(templateItem);
        }
        if (image != null) {
            setImage(image);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before onSurfaceCreated or after stop.
        if (cameraRenderer == null) {
            return;
        }
        // A picture template keeps the frame that was there when the shutter was pressed.
        boolean freezeCamera = isRecording() && templateItem.templateType != TemplateItem.TemplateType.Normal;
        if (!freezeCamera) {
            // Skipping update leaves the camera texture holding its last frame.
            cameraRenderer.update();
        }
        if (templatePlayer != null) {
            // While recording, each template frame also goes to the recorder (see recordListener).
            templatePlayer.update();
        }
        // The background clears the target, so it must come before the template; GifRecorder calls
        // the same pair into its framebuffer.
        onDrawBackground();
        onDrawTemplate();
    }

    @Override
    public void onDrawBackground() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Each frame starts opaque black, so parts the background does not cover are black in the
        // view and in the GIF.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // A picked image hides the camera even though the camera texture keeps updating.
        if (imageLayer != null) {
            imageLayer.draw(view, projection);
        } else if (cameraRenderer != null) {
            cameraRenderer.draw(view, projection);
        }
    }

    @Override
    public void onDrawTemplate() {
        if (templatePlayer != null) {
            templatePlayer.draw(view, projection);
        }
    }

    public void setBeautyFaceEnable(boolean enable) {
        beautyFaceEnable = enable;
        applyBeauty();
    }

    public void setBeautyBrightLevel(float level) {
        beautyBrightLevel = level;
        applyBeauty();
    }

    public void setBeautyAndTone(float beauty, float tone) {
        beautyAndTone = new float[]{beauty, tone};
        applyBeauty();
    }

    /**
     * Pushes every stored setting at once. Without a camera renderer the settings wait for
     * onSurfaceCreated to call this again.
     */
    private void applyBeauty() {
        if (cameraRenderer == null) {
            return;
        }
        cameraRenderer.setBeautyFaceEnable(beautyFaceEnable);
        if (beautyBrightLevel != null) {
            cameraRenderer.setBeautyBrightLevel(beautyBrightLevel);
        }
        if (beautyAndTone != null) {
            cameraRenderer.setBeautyAndTone(beautyAndTone[0], beautyAndTone[1]);
        }
    }

    /**
     * Plays the template over the background; a recording in progress is cancelled first.
     */
    public void setTemplateItem(TemplateItem item) {
        // A recording is bound to the current player's frames, so it is cancelled before the
        // player is replaced.
        if (isRecording()) {
            stopRecord();
        }
        templateItem = item;
        if (width == 0 || item == null) {
            return;
        }
        if (templatePlayer != null) {
            // The old player's GL objects are freed before it is dropped.
            templatePlayer.release();
        }
        templatePlayer = new TemplatePlayer(item, width, height);
    }

    /**
     * Shows the picked picture as the background instead of the camera (null goes back to the camera).
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        if (width == 0) {
            return;
        }
        if (imageLayer != null) {
            // Every call builds a fresh layer, including onSurfaceChanged's call with the same
            // bitmap.
            imageLayer.release();
            imageLayer = null;
        }
        if (bitmap != null) {
            imageLayer = new ImageLayer(bitmap);
            imageLayer.setViewSize(width, height);
        }
    }

    /**
     * Plays the template once from its start, recording each frame; ignored without a template, a
     * surface, or while the last GIF is still being written.
     */
    public void startRecord() {
        // Only one recorder at a time: a new start waits until the previous GIF has finished
        // encoding.
        if (templatePlayer == null || isRecording() || (gifRecorder != null && gifRecorder.isCompositing())) {
            QiyiLog.w(TAG, "can not start record");
            return;
        }
        // For a 1080x1920 view the scale is 480/1920 = 0.25, giving 270x480. A 400x300 view gives
        // min(1, 1.2) = 1 and stays 400x300, so a GIF is never scaled up.
        float scale = Math.min(1f, MAX_GIF_SIZE / (float) Math.max(width, height));
        int gifWidth = Math.max(1, Math.round(width * scale));
        int gifHeight = Math.max(1, Math.round(height * scale));
        // A millisecond timestamp in the name keeps successive recordings in the temp folder from
        // sharing a file.
        String gifPath = new File(LemonApplication.getInstance().getTempDirPath(),
                "record_" + System.currentTimeMillis() + ".gif").getAbsolutePath();
        // Passing this as the DrawSceneListener lets the recorder redraw the same two layers into
        // its own framebuffer.
        gifRecorder = new GifRecorder(gifWidth, gifHeight, gifPath, this, false);
        gifRecorder.start();
        // The listener holds this recorder and item, so its callbacks reach this recording even if
        // the fields change later.
        templatePlayer.setOnPlayerUpdateListener(new RecordListener(gifRecorder, templateItem));
        templatePlayer.reset(true);
    }

    private class RecordListener implements TemplatePlayer.OnPlayerUpdateListener {
        private final GifRecorder recorder;
        private final TemplateItem item;

        RecordListener(GifRecorder recorder, TemplateItem item) {
            this.recorder = recorder;
            this.item = item;
        }

        @Override
        public void onTemplateFrameUpdate(Rect rect, Bitmap currentBitmap, int current, int total) {
            recorder.updateFrame(rect, item.templateType, item.originImagePath, currentBitmap, current);
            if (onRecordProgressListener != null) {
                // Frame 15 of 60 gives 0.25; a total of 0 reports 0 instead of dividing by zero.
                onRecordProgressListener.onRecordProgress(total > 0 ? current / (float) total : 0f);
            }
        }

        @Override
        public void onSkippedFrame(Bitmap skippedBitmap, int current) {
            // Frames the player skips are still passed on with their index.
            recorder.updateSkippedFrame(skippedBitmap, current);
        }

        @Override
        public void onEnd() {
            finishRecord(recorder);
        }
    }

    private void finishRecord(final GifRecorder recorder) {
        // Captured now, so a listener set later does not receive this recording's onFinish.
        final GifRecordView.OnRecordProgressListener listener = onRecordProgressListener;
        recorder.stop(new Runnable() {
            @Override
            public void run() {
                // On the recorder's worker, once every frame is written and the file is closed.
                if (listener != null) {
                    listener.onFinish(recorder.getGifPath());
                }
                recorder.release();
            }
        });
        if (listener != null) {
            // Called on the GL thread as soon as stop is requested, while encoding may still be
            // running on the worker.
            listener.onRecordEnd();
        }
    }

    /**
     * Cancels the recording in progress: its file is deleted and the template plays on from its start.
     */
    public void stopRecord() {
        if (!isRecording()) {
            return;
        }
        // A local copy is needed because the field is cleared below, before the worker runs the
        // runnable.
        final GifRecorder recorder = gifRecorder;
        recorder.cancel();
        // Released on the worker once the cancel has ended and deleted the file: release drops
        // what is still queued.
        recorder.stop(new Runnable() {
            @Override
            public void run() {
                recorder.release();
            }
        });
        // Clearing the field makes isRecording false at once, so a new recording can start.
        gifRecorder = null;
        if (templatePlayer != null) {
            // Detaching the listener keeps later template frames away from the cancelled recorder.
            templatePlayer.setOnPlayerUpdateListener(null);
            templatePlayer.reset();
        }
        if (onRecordProgressListener != null) {
            // Resets the progress shown to the user.
            onRecordProgressListener.onRecordProgress(0f);
        }
    }

    private boolean isRecording() {
        return gifRecorder != null && gifRecorder.isRecording();
    }

    /**
     * Before the GL context goes (the view pauses): cancels a recording, closes the camera and frees
     * the GL objects; the template and picture are set again when the surface comes back.
     */
    public void stop() {
        // The recording is cancelled while the player still exists, and the camera closes before
        // its renderer's texture is freed.
        stopRecord();
        cameraController.release();
        if (cameraRenderer != null) {
            cameraRenderer.release();
            cameraRenderer = null;
        }
        if (templatePlayer != null) {
            templatePlayer.release();
            templatePlayer = null;
        }
        if (imageLayer != null) {
            imageLayer.release();
            imageLayer = null;
        }
        // Zero size makes the setters store only until the next onSurfaceChanged.
        width = height = 0;
    }

    public void toggleCamera() {
        cameraController.toggleCamera();
        // The other camera may use a different preview size, so the camera image is fitted again;
        // before the surface is sized there is nothing to fit.
        if (cameraRenderer != null && width > 0) {
            cameraRenderer.onSizeChanged(cameraController.getPreviewWidth(), cameraController.getPreviewHeight(), width, height);
        }
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public void setOnRecordProgressListener(GifRecordView.OnRecordProgressListener listener) {
        onRecordProgressListener = listener;
    }

    public TouchEventListener getTouchEventListener() {
        // Null while the camera is the background, so touches then have no layer to move.
        return imageLayer;
    }
}
