/*
 * Downloads one file from a fixed URL to a matching external-storage path on a background task,
 * with the start and stop buttons enabled opposite each other. startDownload deletes any earlier
 * file at the target path and launches a DownloadTask only when no task handle is held.
 * stopDownload interrupts the task and drops the handle, so the next start begins from scratch.
 * currentIndex picks the same position in the URL and path arrays, and the task records the
 * downloaded byte count once the request returns.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ResumableDownloadRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;

import java.io.File;

public class DownloadDemoActivity extends BaseActivity {

    /**
     * Parallel to downloadPaths: the file from entry i is saved to downloadPaths[i].
     */
    private static final String[] downloadUrls = new String[] {
            "http://files.example/2/app_2.3.1.apk",
            "http://dev.example/2/v/51e656cb0d238674720008f4",
            "http://dev.example/2/ali/v/07b844ea3bbe44649d52a8a67c49dd61"
    };

    static final String[] downloadPaths = new String[] {
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/app.apk",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/1.mp4",
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/2.mp4"
    };
    
    TextView resultText;
    Button startButton;
    Button stopButton;
    /**
     * Bytes reported by the downloader after execute returns; reset to 0 at each fresh start.
     */
    long downloadedSize;
    int currentIndex = 0;
    TaskRunner.TaskHandle downloadTask = null;

    static void startDownload(DownloadDemoActivity activity) {
        activity.startButton.setEnabled(false);
        activity.stopButton.setEnabled(true);
        // A held handle means a download is already running, so pressing start again only toggles
        // the buttons.
        if (activity.downloadTask == null) {
            // restart from scratch: drop any partially downloaded file
            activity.downloadedSize = 0L;
            new File(downloadPaths[activity.currentIndex]).delete();
            activity.downloadTask = TaskRunner.run(activity.new DownloadTask(),
                    new DownloadDemoCallback(activity));
        }
    }

    static void stopDownload(DownloadDemoActivity activity) {
        activity.startButton.setEnabled(true);
        activity.stopButton.setEnabled(false);
        if (activity.downloadTask != null) {
            activity.downloadTask.interrupt();
            // Dropping the handle after interrupting lets the next start launch a new task.
            activity.downloadTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.download_demo_activity);
        this.resultText = (TextView)this.findViewById(R.id.txt_result);
        this.startButton = (Button)this.findViewById(R.id.btn_start);
        this.startButton.setOnClickListener(new DownloadDemoStartClickListener(this));
        this.stopButton = (Button)this.findViewById(R.id.btn_stop);
        this.stopButton.setOnClickListener(new DownloadDemoStopClickListener(this));
    }

    final class DownloadTask extends BackgroundTask {

        final DownloadDemoActivity activity = DownloadDemoActivity.this;

        private ResumableDownloadRequest downloader;

        @Override
        public final void execute() throws Exception {
            // URL and path are read when the task runs, so the value of currentIndex at that
            // moment decides which file is fetched.
            this.downloader = new ResumableDownloadRequest(downloadUrls[currentIndex], downloadPaths[currentIndex], 
                    new DownloadDemoProgressListener(this));
            this.downloader.execute();
            downloadedSize = this.downloader.getDownloadedBytes();
        }

        @Override
        public final void close() {
            this.downloader.close();
            super.close();
        }
    }
}
