/*
 * Runs BackgroundTasks through TaskRunner.run and checks what reaches the TaskCallback and the
 * progress listener. Recorder logs each call and clears onMain if any call came on a thread other
 * than the main looper's. runToEnd waits on the handle for the worker, then idles the main looper
 * so the deliveries run. The tests cover success with progress, error results (an AppException
 * passed through as is, anything else wrapped with code 30000), and an interrupted handle whose
 * task is closed with no result delivered.
 */
package com.brinotro.xdd.yuan.task.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinotro.xdd.yuan.api.ApiRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskRunner runs a BackgroundTask off the main thread and hands its outcome back on it. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /** Records each delivery with the thread it came on. */
    static final class Recorder implements TaskRunner.TaskCallback, ApiRequest.ProgressListener {
        final List<String> events = new ArrayList<String>();
        AppException error;
        /**
         * Starts true and is only ANDed, so a single call off the main thread leaves it false for
         * good.
         */
        boolean onMain = true;

        @Override
        public void onResult(int result, AppException e) {
            events.add("result " + result);
            error = e;
            // Looper.myLooper() is null on a thread without a looper, so such a call also counts
            // as off the main thread.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onProgress(int percent) {
            events.add("progress " + percent);
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /** Reports progress, then throws what it was given (or nothing). */
    static final class WorkTask extends BackgroundTask {
        final Exception failure;
        /**
         * Set inside execute, so the test can check the work ran on a thread other than the main
         * one.
         */
        Thread thread;

        WorkTask(Exception failure) {
            this.failure = failure;
        }

        @Override
        public void execute() throws Exception {
            thread = Thread.currentThread();
            // These go to the listener set with setProgressListener; the test expects them on the
            // main thread, in order, before the result.
            reportProgress(40);
            reportProgress(100);
            if (failure != null) {
                // Thrown as given; TaskRunner turns it into the result code and error that
                // onResult receives.
                throw failure;
            }
        }
    }

    private static Recorder runToEnd(BackgroundTask task, Recorder recorder) throws Exception {
        TaskRunner.TaskHandle handle = TaskRunner.run(task, recorder);
        // join only waits up to 5 seconds, so isFinished tells a finished task from a timed-out
        // wait.
        handle.join(5000);
        assertTrue(handle.isFinished());
        // Callbacks are run on the main thread, so under Robolectric they run only when its looper
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void successAndProgressReachTheCallbackOnTheMainThread() throws Exception {
        WorkTask task = new WorkTask(null);
        Recorder recorder = new Recorder();
        // Progress goes to the listener set on the task, not to the callback given to run; the
        // recorder serves as both.
        task.setProgressListener(recorder);
        runToEnd(task, recorder);

        assertFalse(task.thread == Looper.getMainLooper().getThread());
        assertEquals("[progress 40, progress 100, result 0]", recorder.events.toString());
        assertNull(recorder.error);
        assertTrue(recorder.onMain);
    }

    @Test
    public void errorsReachTheCallbackWithTheirCode() throws Exception {
        // The code given to the AppException comes back as onResult's result, and the same object
        // as its error.
        AppException serverError = new AppException(20004, "name taken");
        Recorder recorder = runToEnd(new WorkTask(serverError), new Recorder());
        assertEquals("[result 20004]", recorder.events.toString());
        assertSame(serverError, recorder.error);
        assertTrue(recorder.onMain);

        // Anything that is not an AppException is reported as 30000, with the cause kept.
        IllegalStateException bug = new IllegalStateException("bug");
        recorder = runToEnd(new WorkTask(bug), new Recorder());
        assertEquals("[result 30000]", recorder.events.toString());
        // The wrapper keeps the original exception as its cause.
        assertSame(bug, recorder.error.getCause());
    }

    @Test
    public void anInterruptedHandleClosesItsTaskAndDeliversNoResult() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        // Loops until checkCancelled throws; the latch makes sure the interrupt comes only after
        // execute is running.
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void execute() throws Exception {
                started.countDown();
                // Works in steps, as CacheCleaner does, until the interrupt stops it.
                while (true) {
                    checkCancelled();
                    Thread.yield();
                }
            }
        };
        Recorder recorder = new Recorder();
        TaskRunner.TaskHandle handle = TaskRunner.run(task, recorder);
        assertTrue(started.await(5, TimeUnit.SECONDS));

        // The interrupt stops the loop at its next checkCancelled; the handle keeps the error with
        // code 50000, the task ends closed, and onResult is never called.
        handle.interrupt();
        handle.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isClosed());
        assertEquals(50000, handle.getError().getErrorCode());
        assertTrue(recorder.events.isEmpty());
    }
}
