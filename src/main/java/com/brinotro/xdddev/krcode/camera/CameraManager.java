package com.brinotro.xdddev.krcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for scanning, runs its preview on the surface it is given and hands single
 * preview frames to a decoder's handler. Frames are NV21, so their first width × height bytes are
 * the luminance that decoding needs.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    /** Larger previews cost decode time without helping to read a code. */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    /** Auto focus runs again at most this often while frames are requested. */
    private static final long FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private Camera camera;
    private int cameraOrientation;
    private int displayOrientation;
    private Point previewSize;
    private boolean previewing;
    private boolean autoFocus;
    private boolean focusing;
    private long lastFocusTime;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera if it is not open yet, shows its preview on holder and sets the preview
     * size, focus and orientation.
     *
     * @throws IOException when there is no camera or the surface can't take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int id = backCameraId();
            Camera opened = id >= 0 ? Camera.open(id) : Camera.open();
            if (opened == null) {
                throw new IOException("No camera to open");
            }
            camera = opened;
        }
        camera.setPreviewDisplay(holder);
        configure();
    }

    /** The back camera's id, or -1 when the cameras don't say (Camera.open() picks it then). */
    private int backCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraOrientation = info.orientation;
                return i;
            }
        }
        cameraOrientation = 0;
        return -1;
    }

    private void configure() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        displayOrientation = (cameraOrientation - degrees + 360) % 360;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen seen from the sensor: turned when the preview is shown turned.
        boolean turned = displayOrientation % 180 != 0;
        int screenWidth = turned ? metrics.heightPixels : metrics.widthPixels;
        int screenHeight = turned ? metrics.widthPixels : metrics.heightPixels;

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = bestPreviewSize(parameters.getSupportedPreviewSizes(), screenWidth, screenHeight);
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera refused the preview settings; keeping its own", e);
        }
        camera.setDisplayOrientation(displayOrientation);

        Camera.Parameters actual = camera.getParameters();
        Camera.Size size = actual.getPreviewSize();
        previewSize = new Point(size.width, size.height);
        autoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(actual.getFocusMode())
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(actual.getFocusMode());
    }

    /** The size whose shape is nearest the screen's, the larger one of equals, within the limit. */
    private static Camera.Size bestPreviewSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        if (sizes == null || screenWidth <= 0 || screenHeight <= 0) {
            return null;
        }
        double screenRatio = (double) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                continue;
            }
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - screenRatio);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            focusing = false;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewCallback.setHandler(null, 0);
    }

    /** Stops the preview and releases the camera. Closing a closed camera does nothing. */
    public synchronized void close() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            previewSize = null;
        }
    }

    /** Closes the camera when its screen pauses; see close(). */
    public void closeDriver() {
        close();
    }

    /**
     * The next preview frame goes to handler as message: arg1 width, arg2 height, obj the bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera == null || !previewing) {
            return;
        }
        previewCallback.setHandler(handler, message);
        camera.setOneShotPreviewCallback(previewCallback);
        if (autoFocus && !focusing && SystemClock.uptimeMillis() - lastFocusTime >= FOCUS_INTERVAL_MS) {
            focusing = true;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera focused) {
                        synchronized (CameraManager.this) {
                            focusing = false;
                            lastFocusTime = SystemClock.uptimeMillis();
                        }
                    }
                });
            } catch (RuntimeException e) {
                focusing = false;
                Log.w(TAG, "Auto focus failed", e);
            }
        }
    }

    /** Switches the torch, where the camera has one. */
    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** The preview frame's size as the sensor gives it, or null while closed. */
    public synchronized Point getPreviewSize() {
        return previewSize;
    }

    /** How far the preview is turned clockwise on the screen: 0, 90, 180 or 270. */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /** The luminance of a whole preview frame, or null when data is too short for the size. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private final class PreviewCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int message;

        synchronized void setHandler(Handler handler, int message) {
            this.handler = handler;
            this.message = message;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            Handler target;
            int what;
            synchronized (this) {
                target = handler;
                what = message;
                handler = null;
            }
            Point size = getPreviewSize();
            if (target != null && size != null) {
                target.obtainMessage(what, size.x, size.y, data).sendToTarget();
            } else {
                Log.d(TAG, "Preview frame with no one waiting for it");
            }
        }
    }
}
