/*
 * Drives the camera for the GIF screen through android.hardware.Camera. open picks the camera
 * facing the current side, falling back to the other side. It sets the preview size nearest
 * 1280x720 and continuous-video focus where offered, then streams preview frames into the given
 * SurfaceTexture. The texture is remembered so toggleCamera can reopen onto it. Every open first
 * calls release, so the previous camera is always freed before another is taken. Zoom and torch
 * read and rewrite the open camera's parameters and do nothing while no camera is open.
 */
package com.iqiyi.lemon.ui.gifrecord.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.iqiyi.lemon.common.QiyiLog;

import java.util.List;

/**
 * 相机控制：打开前置或后置摄像头，把预览输出到渲染器的SurfaceTexture，并控制缩放和闪光灯。
 * 只在GL线程上调用。
 */
public class CameraController {

    private static final String TAG = "CameraController";
    /**
     * The preview size asked for; the supported size nearest to it is used.
     */
    private static final int PREFERRED_WIDTH = 1280;
    private static final int PREFERRED_HEIGHT = 720;

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    /**
     * The side open tries first; toggleCamera flips it, and so does open's fallback.
     */
    private boolean frontCamera = true;
    private boolean flashlightOn = false;
    /**
     * Size last set on a camera; it keeps the preferred size until a camera reports its supported
     * sizes.
     */
    private int previewWidth = PREFERRED_WIDTH;
    private int previewHeight = PREFERRED_HEIGHT;

    /**
     * Opens the current camera (the front one first) onto the texture and starts the preview.
     * Returns false when the device has no such camera or it cannot be opened.
     */
    public boolean open(SurfaceTexture surfaceTexture) {
        // Frees any open camera and clears the torch flag, so a reopen always starts with the
        // torch off.
        release();
        this.surfaceTexture = surfaceTexture;
        int id = findCamera(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) {
            // A device with one camera only: use whichever it has.
            frontCamera = !frontCamera;
            // The flip is kept, so isFrontCamera and the torch check describe the camera actually
            // opened.
            id = findCamera(frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        if (id < 0) {
            QiyiLog.e(TAG, "no camera");
            return false;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // With no size list the camera's own size is left alone, and previewWidth and
            // previewHeight keep their last values.
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
                parameters.setPreviewSize(previewWidth, previewHeight);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Parameters go in before startPreview because the preview size cannot change while a
            // preview runs.
            camera.setParameters(parameters);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            return true;
        } catch (Exception e) {
            // Any failure, such as Camera.open throwing because another app holds the camera,
            // frees what was taken and reports false.
            QiyiLog.e(TAG, "open camera error " + e);
            release();
            return false;
        }
    }

    /**
     * Returns the lowest camera id with the given facing, or -1 when none has it.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scores each size by the sum of its width and height distances from 1280x720. For example,
     * 1280x960 scores 240 and 1920x1080 scores 1000, so 1280x960 wins. The strict comparison keeps
     * the earlier size on a tie, and a null or empty list gives null.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width - PREFERRED_WIDTH) + Math.abs(size.height - PREFERRED_HEIGHT)
                    < Math.abs(best.width - PREFERRED_WIDTH) + Math.abs(best.height - PREFERRED_HEIGHT)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Switches between the front and back camera, reopening onto the same texture.
     */
    public void toggleCamera() {
        // The side flips even before any texture exists, so the first open uses it.
        frontCamera = !frontCamera;
        if (surfaceTexture != null) {
            open(surfaceTexture);
        }
    }

    /**
     * @param percent 0 for no zoom up to 1 for the camera's largest zoom
     */
    public void setCameraZoom(float percent) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            float clamped = Math.max(0f, Math.min(1f, percent));
            // Zoom is an index from 0 to getMaxZoom; with a maximum of 30, a percent of 0.5 gives
            // 15.
            parameters.setZoom(Math.round(parameters.getMaxZoom() * clamped));
            camera.setParameters(parameters);
        } catch (Exception e) {
            QiyiLog.e(TAG, "zoom error " + e);
        }
    }

    /**
     * Turns the torch on or off; the front camera has none, and a camera without torch mode stays off.
     */
    public void toggleFlashlight() {
        // The front camera is treated as having no torch, whatever it reports.
        if (camera == null || frontCamera) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return;
            }
            // The flag flips only once torch mode is known to be supported, so a camera without
            // one keeps reporting off.
            flashlightOn = !flashlightOn;
            parameters.setFlashMode(flashlightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            QiyiLog.e(TAG, "flashlight error " + e);
        }
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * May be called repeatedly; the side and the texture are kept for the next open.
     */
    public void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                QiyiLog.e(TAG, "release camera error " + e);
            }
            // The field is cleared even if stopping threw, so later calls treat the camera as
            // closed.
            camera = null;
        }
        flashlightOn = false;
    }
}
