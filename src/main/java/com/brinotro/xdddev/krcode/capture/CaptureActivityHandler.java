package com.brinotro.xdddev.krcode.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.activity.ScanCodeCaptureActivity;
import com.brinotro.xdddev.krcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs one scan session on the main thread: starts the preview, asks the camera for a frame at a
 * time for the decode thread until one decodes, then hands the Result to the activity's
 * handleDecode. Scanning stops there; quit ends the session.
 */
public final class CaptureActivityHandler extends Handler {

    static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanCodeCaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    /**
     * @param decodeFormats the formats to look for; null or empty for every format the reader knows
     * @param baseHints further hints for the reader, or null
     * @param characterSet the text encoding of the codes, or null to let the reader guess
     */
    public CaptureActivityHandler(ScanCodeCaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(decodeFormats));
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Points the reader finds on the way are shown in the viewfinder.
        final com.brinotro.xdddev.krcode.view.ViewfinderView viewfinder = activity.getViewfinderView();
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                viewfinder.addPossibleResultPoint(point);
            }
        });

        decodeThread = new DecodeThread(this, cameraManager, hints);
        decodeThread.start();

        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (state == State.DONE) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Result result = (Result) message.obj;
            activity.getViewfinderView().drawResultPoints(result.getResultPoints());
            activity.handleDecode(result);
        } else if (message.what == DECODE_FAILED) {
            // Try the next frame.
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
            }
        }
    }

    /** Ends the session: the preview stops and the decode thread is told to end. Once is enough. */
    public void quit() {
        if (state == State.DONE) {
            return;
        }
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), DecodeThread.QUIT).sendToTarget();
        removeMessages(R.id.decode_succeeded);
        removeMessages(DECODE_FAILED);
    }

    /** Like quit, and waits (half a second at most) for the decode thread to end. */
    public void quitSynchronously() {
        quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A result the decode thread sent meanwhile is not wanted either.
        removeMessages(R.id.decode_succeeded);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DecodeThread.DECODE);
            activity.drawViewfinder();
        }
    }
}
