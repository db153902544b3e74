package com.brinotro.xdd.yuan.task.async;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.InterruptibleThread;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;

/**
 * Runs a BackgroundTask on its own thread and reports the result on the main thread.
 */
public final class TaskRunner {

    /**
     * Receives a task's result on the main thread: 0 for success, otherwise the error's code (the
     * server's code or the HTTP status for requests, 30000 for an unexpected exception).
     */
    public interface TaskCallback {
        void onResult(int result, AppException e);
    }

    /**
     * A TaskCallback split into success and failure. task is the handle whose result is being
     * delivered.
     */
    public static abstract class Callback implements TaskCallback {
        protected TaskHandle task;

        @Override
        public final void onResult(int result, AppException e) {
            if (result == 0) {
                onTaskSuccess();
            } else {
                onTaskFailure(e);
            }
        }

        public abstract void onTaskSuccess();

        public void onTaskFailure(Throwable e) {
        }
    }

    /**
     * The thread of one run. Interrupting it closes the task, and an interrupted handle delivers
     * no result.
     */
    public static final class TaskHandle extends InterruptibleThread {
        private final BackgroundTask task;
        private final TaskCallback callback;
        private volatile boolean finished = false;
        private AppException error;

        TaskHandle(BackgroundTask task, TaskCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public void run() {
            int result = 0;
            AppException err = null;
            try {
                task.execute();
            } catch (AppException e) {
                err = e;
                result = e.getErrorCode();
            } catch (Exception e) {
                err = new AppException(30000, e);
                result = 30000;
            }
            this.error = err;
            this.finished = true;
            XddApp.mainHandler.post(new Delivery(result, err));
        }

        @Override
        public synchronized void interrupt() {
            super.interrupt();
            task.close();
        }

        /** True once the task has returned or thrown. */
        public final boolean isFinished() {
            return this.finished;
        }

        /** The error of a finished run, or null after a success. */
        public final AppException getError() {
            return this.error;
        }

        private final class Delivery implements Runnable {
            private final int result;
            private final AppException error;

            Delivery(int result, AppException error) {
                this.result = result;
                this.error = error;
            }

            @Override
            public void run() {
                if (callback == null || wasInterruptRequested()) {
                    return;
                }
                if (callback instanceof Callback) {
                    ((Callback) callback).task = TaskHandle.this;
                }
                callback.onResult(result, error);
            }
        }
    }

    private TaskRunner() {
    }

    /**
     * Starts task on a new handle; callback, if not null, gets the result on the main thread.
     */
    public static TaskHandle run(BackgroundTask task, TaskCallback callback) {
        TaskHandle handle = new TaskHandle(task, callback);
        handle.start();
        return handle;
    }
}
