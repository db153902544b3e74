package com.brinotro.xdd.yuan.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest;
import com.brinotro.xdd.yuan.api.NoteUploadTask;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.error.GenericException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishes the drafts waiting in NoteStore, oldest first and one at a time, each through a
 * NoteUploadTask. XddApp starts it when a draft is saved and stops it on sign-out. Every step goes
 * out as an ACTION_PROGRESS broadcast with the note's id, a status and, for status 5, the percent:
 * 1 started, 2 published, 3 failed, 4 stopped (the service was stopped while sending), 5 progress.
 * Statuses 1 to 4 also show in the status bar. A failed note keeps its error code and is skipped
 * until cancelTask clears it. The service stops itself when no draft is left to send.
 */
public class PublishService extends Service {

    public static final String ACTION_PROGRESS = "com.brinotro.xdd.yuan.services.PublishService.ACTION_PROGRESS";
    public static final String EXTRA_NOTE_ID = "com.brinotro.xdd.yuan.services.PublishService.NOTE_ID";
    public static final String EXTRA_STATUS = "com.brinotro.xdd.yuan.services.PublishService.STATUS";
    public static final String EXTRA_PROGRESS = "com.brinotro.xdd.yuan.services.PublishService.PROGRESS";

    private static volatile String publishingNoteId;

    /** Failed note id to the error code its upload ended with. */
    private static final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();

    /** The running queue, null when none runs. Touched on the main thread only. */
    private TaskRunner.TaskHandle queue;

    /** A start came while the queue ran: it runs again once it ends, for drafts saved meanwhile. */
    private boolean startAgain = false;

    /**
     * The id of the note being sent, null between notes and when nothing is sent.
     */
    public static String getPublishingNoteId() {
        return publishingNoteId;
    }

    public static boolean isFailed(String noteId) {
        return failures.containsKey(noteId);
    }

    /**
     * The error code the note's last upload failed with (an HTTP status such as 401, or the
     * app's code), 0 when it has not failed.
     */
    public static int getStatusCode(String noteId) {
        Integer code = failures.get(noteId);
        return code != null ? code.intValue() : 0;
    }

    /**
     * Drops the note's failure, so the next run of the service sends it again.
     */
    public static void cancelTask(String noteId) {
        failures.remove(noteId);
    }

    /**
     * Forgets every failure, as when the account signs off.
     */
    public static void reset() {
        failures.clear();
        publishingNoteId = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (queue == null) {
            startQueue();
        } else {
            startAgain = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // An interrupted handle delivers no result, so the callback does not run after this.
        if (queue != null) {
            queue.interrupt();
            queue = null;
        }
        super.onDestroy();
    }

    private void startQueue() {
        startAgain = false;
        queue = TaskRunner.run(new QueueTask(), new QueueCallback());
    }

    /**
     * Each draft is tried at most once a run: a note that failed waits for cancelTask, and one the
     * server took is no draft any more.
     */
    static Note nextDraft(Set<String> tried) {
        List<Note> drafts = NoteStore.findAllOfType();
        if (drafts == null) {
            return null;
        }
        List<Note> queued = new ArrayList<Note>(drafts);
        Collections.sort(queued, new Comparator<Note>() {
            @Override
            public int compare(Note lhs, Note rhs) {
                long l = lhs.createAt.getTimeInMillis(), r = rhs.createAt.getTimeInMillis();
                return l < r ? -1 : (l == r ? 0 : 1);
            }
        });
        for (Note note : queued) {
            if (!tried.contains(note.id) && !failures.containsKey(note.id)) {
                return note;
            }
        }
        return null;
    }

    /**
     * Broadcasts from the main thread, after the progress NoteUploadTask posts there, so the
     * statuses of a note arrive in the order they happen.
     */
    static void post(final String noteId, final int status, final int progress) {
        Runnable broadcast = new Runnable() {
            @Override
            public void run() {
                if (status == 5) {
                    DictionaryDao.setPublishProgress(noteId, progress);
                } else if (status == 2) {
                    DictionaryDao.removeDictionary(DictionaryDao.KEY_PUBLISH_PROGRESS, noteId);
                }
                if (status != 5) {
                    NotificationUtil.showUploadNotification(status);
                }
                Intent intent = new Intent(ACTION_PROGRESS);
                intent.setPackage(XddApp.appContext.getPackageName());
                intent.putExtra(EXTRA_NOTE_ID, noteId);
                intent.putExtra(EXTRA_STATUS, status);
                intent.putExtra(EXTRA_PROGRESS, progress);
                XddApp.appContext.sendBroadcast(intent);
            }
        };
        if (Looper.myLooper() == XddApp.mainHandler.getLooper()) {
            broadcast.run();
        } else {
            XddApp.mainHandler.post(broadcast);
        }
    }

    private static final class ProgressReporter implements ApiRequest.ProgressListener {
        private final String noteId;

        ProgressReporter(String noteId) {
            this.noteId = noteId;
        }

        @Override
        public void onProgress(int percent) {
            post(noteId, 5, percent);
        }
    }

    /**
     * Sends the drafts until none is left or the service stops.
     */
    private static final class QueueTask extends BackgroundTask {
        private volatile BackgroundTask upload;

        @Override
        public void execute() throws Exception {
            Set<String> tried = new HashSet<String>();
            for (Note note = nextDraft(tried); note != null; note = nextDraft(tried)) {
                checkCancelled();
                tried.add(note.id);
                publish(note);
            }
        }

        private void publish(Note note) {
            publishingNoteId = note.id;
            post(note.id, 1, 0);
            int code = 0;
            try {
                NoteUploadTask task = new NoteUploadTask(note);
                task.setProgressListener(new ProgressReporter(note.id));
                upload = task;
                task.execute();
            } catch (AppException e) {
                code = e.getErrorCode();
            } catch (Exception e) {
                code = 30000;
            } finally {
                upload = null;
                publishingNoteId = null;
            }
            if (code == 0) {
                post(note.id, 2, 100);
            } else if (isClosed()) {
                // Stopped while sending: the note stays queued for the next start.
                post(note.id, 4, 0);
                throw new GenericException();
            } else {
                Logger.warn("Publishing " + note.id + " failed: " + code);
                failures.put(note.id, code);
                post(note.id, 3, 0);
            }
        }

        @Override
        public void close() {
            BackgroundTask current = upload;
            if (current != null) {
                current.close();
            }
            super.close();
        }
    }

    private final class QueueCallback implements TaskRunner.TaskCallback {
        @Override
        public void onResult(int result, AppException e) {
            queue = null;
            if (startAgain) {
                startQueue();
            } else {
                stopSelf();
            }
        }
    }
}
