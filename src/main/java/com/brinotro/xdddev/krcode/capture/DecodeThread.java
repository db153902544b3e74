/*
 * Decodes preview frames on a thread of its own that runs a message loop. run() makes the loop and
 * its handler, and getHandler() blocks on a latch until that handler exists, so the capture
 * handler can ask for it right after start(). One reader serves every frame and is reset after
 * each try. Every DECODE gets exactly one reply, so only one frame is in flight at a time. QUIT
 * ends the loop, which ends the thread.
 */
package com.brinotro.xdddev.krcode.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdddev.krcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames. Each DECODE message (arg1 width, arg2 height, obj the
 * frame) is answered to the capture handler with R.id.decode_succeeded and the Result, or with
 * DECODE_FAILED.
 */
final class DecodeThread extends Thread {

    static final int DECODE = 1;
    static final int QUIT = 2;

    private final CaptureActivityHandler captureHandler;
    private final CameraManager cameraManager;
    private final Map<DecodeHintType, Object> hints;
    /**
     * Opened once, right after run() sets handler; getHandler() waits on it.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler captureHandler, CameraManager cameraManager,
            Map<DecodeHintType, Object> hints) {
        super("DecodeThread");
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        this.hints = hints;
    }

    /** The thread's handler, once its loop runs. */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and handler may still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // new Handler() below binds to the calling thread's looper, so one must be prepared here
        // first.
        Looper.prepare();
        // Made on this thread and only used from it.
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    // The loop ends and run() returns; any DECODE still queued is dropped
                    // unanswered.
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after handler is assigned, so a thread released from await() sees it
        // set.
        handlerReady.countDown();
        Looper.loop();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        // Null when the frame is shorter than width × height; that counts as a failure, so the
        // next frame is still asked for.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                // Clears what the last try left in the reader, so the next frame starts fresh.
                reader.reset();
            }
        }
        if (result != null) {
            Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
