package com.brinotro.xdd.yuan.task;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest;
import com.brinotro.xdd.yuan.error.GenericException;

/**
 * A unit of background work. TaskRunner.run calls execute() on a worker thread; a task may also
 * call another task's execute() directly, on its own thread.
 */
public abstract class BackgroundTask {

    private volatile boolean closed = false;

    private ApiRequest.ProgressListener progressListener;

    /**
     * The work. A thrown AppException gives its code to the callback; any other exception gives
     * 30000.
     */
    public abstract void execute() throws Exception;

    /**
     * Called when the handle running this task is interrupted. Subclasses abort their own work
     * (open connections, inner requests) and call super.
     */
    public void close() {
        this.closed = true;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    /**
     * Throws a GenericException (50000) once the task is closed or its thread interrupted.
     */
    protected final void checkCancelled() {
        if (this.closed || Thread.currentThread().isInterrupted()) {
            throw new GenericException();
        }
    }

    public final void setProgressListener(ApiRequest.ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Hands percent to the progress listener, if any, on the main thread.
     */
    protected final void reportProgress(final int percent) {
        final ApiRequest.ProgressListener listener = this.progressListener;
        if (listener != null) {
            XddApp.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(percent);
                }
            });
        }
    }
}
