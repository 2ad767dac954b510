/*
 * A GLSurfaceView that owns the GIF recording renderer and acts as its UI-thread front end. Each
 * setter and command is wrapped in a Runnable and passed to queueEvent, so the renderer and its
 * camera controller are touched on the GL thread in the order the calls were made. The queries
 * read a value on the GL thread and post the answer back to the UI thread before calling the
 * callback. Touches go to a ZoomCameraOnTouchListener, and the package-level touch runnables read
 * the renderer field directly.
 */
package com.iqiyi.lemon.ui.gifrecord.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.gifrecord.camera.CameraController;
import com.iqiyi.lemon.ui.gifrecord.glrenderer.GifRecordRenderer;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;

public class GifRecordView extends GLSurfaceView {
    private static final String TAG = "CameraView";
    /**
     * Package-visible so that the touch runnables in this package can reach the renderer's touch
     * listener.
     */
    GifRecordRenderer renderer;
    float cameraZoomPercent = 0f;
    
    public GifRecordView(Context context) {
        super(context);
        init();
    }

    public GifRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    void init() {
        renderer = new GifRecordRenderer(this);
        // GLSurfaceView requires the client version to be set before setRenderer; version 2
        // requests an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // With false, the EGL context is released on pause and the renderer gets a fresh one on
        // resume.
        setPreserveEGLContextOnPause(false);
        setOnTouchListener(new ZoomCameraOnTouchListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    @Override
    public void onPause() {
        // Queued while the GL thread is still running, ahead of the pause request.
        stop();
        super.onPause();
        QiyiLog.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        QiyiLog.i(TAG, "onResume");
    }

    public void setBeautyFaceEnable(final boolean enable) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setBeautyFaceEnable(enable);
            }
        });
    }

    public void setBeautyBrightLevel(final float level) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setBeautyBrightLevel(level);
            }
        });
    }
    
    public void setBeautyAndTone(final float beauty, final float tone) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setBeautyAndTone(beauty, tone);
            }
        });
    }

    public void setTemplateItem(final TemplateItem templateItem) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setTemplateItem(templateItem);
            }
        });
    }

    public void setImage(final Bitmap image) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setImage(image);
            }
        });
    }
    
    public void startRecord() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.startRecord();
            }
        });
    }
    
    public void stopRecord() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.stopRecord();
            }
        });   
    }

    /**
     * The percent goes straight to the camera controller; nothing happens if the renderer has no
     * controller yet.
     */
    public void setCameraRoom(final float percent) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                CameraController cameraController = renderer.getCameraController();
                if (cameraController != null) {
                    cameraController.setCameraZoom(percent);
                }
            }
        });
    }
    
    public void toggleCamera() {
        // Zoom tracking restarts at 0 for the newly selected camera.
        cameraZoomPercent = 0f;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.toggleCamera();
            }
        });
    }

    public void toggleFlashlight() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.getCameraController().toggleFlashlight();
            }
        });
    }

    /**
     * The flag is read on the GL thread and delivered on the UI thread through post; a null
     * callback still runs the read but drops the answer.
     */
    public void getIsFlashlightOn(final Callback<Boolean> callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                final boolean on = renderer.getCameraController().isFlashlightOn();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(on);
                        }
                    }
                });
            }
        });
    }

    public void getIsFrontCamera(final Callback<Boolean> callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                final boolean on = renderer.getCameraController().isFrontCamera();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(on);
                        }
                    }
                });
            }
        });
    }

    /**
     * Set on the GL thread like the other commands, so the renderer sees it in order with
     * startRecord.
     */
    public void setOnRecordProgressListener(final OnRecordProgressListener listener) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setOnRecordProgressListener(listener);
            }
        });
    }
    
    public void stop() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.stop();
            }
        });
    }

    public interface Callback<TResult> {
        void onResult(TResult result);
    }

    /**
     * Recording callbacks handed to the renderer; this view never calls them itself.
     */
    public interface OnRecordProgressListener {
        void onRecordProgress(float percent);
        void onRecordEnd();
        void onFinish(String gifPath);
    }
}
