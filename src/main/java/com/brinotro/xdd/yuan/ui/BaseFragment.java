/*
 * Fragment base that hands errors, title-carrying starts, progress dialogs and transitions to the
 * host BaseActivity, but only while the host is attached and resumed; otherwise the call is
 * dropped without effect. It keeps its own task list and interrupts the live handles in onPause,
 * and onResume calls the onBecomeVisible hook.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment base class 
 * 
 */
public class BaseFragment extends Fragment {
    /**
     * Interrupted on each onPause; handles that have already ended are skipped by the isAlive
     * check.
     */
    private List<TaskHandle> activeTasks = new ArrayList<TaskHandle>();

    /**
     * The error is dropped when the host is missing or paused, so no dialog or toast appears on a
     * hidden screen.
     */
    public final void handleError(int code, AppException exception, int resId) {
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null && ba.isActivityResumed()) {
            ba.handleError(code, exception, resId);
        }
    }

    public final void addTask(final TaskHandle task) {
        this.activeTasks.add(task);
    }

    public final void startWithTitle(Intent startIntent) {
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null && ba.isActivityResumed()) {
            ba.startWithTitleOrPic(startIntent, ba.pendingTitle, ba.pendingTitlePicId);
        }
    }

    /**
     * Any non-null title is attached, even an empty one, matching the host's
     * startForResultWithTitleOrPic.
     */
    public final void startForResultWithTitle(Intent startIntent, int requestCode) {
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null && ba.isActivityResumed()) {
            // Started from this fragment, so that the result comes back to its onActivityResult.
            if (ba.pendingTitlePicId > 0) {
                startIntent.putExtra("com.brinotro.xdd.yuan.title.picid", ba.pendingTitlePicId);
            } else if (ba.pendingTitle != null) {
                startIntent.putExtra("com.brinotro.xdd.yuan.title", ba.pendingTitle);
            }
            startActivityForResult(startIntent, requestCode);
        }
    }

    public final void applyLeftSlideTransition() {
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null && ba.isActivityResumed()) {
            // Call this right after starting a screen so that the left-slide pair applies to that
            // transition.
            ba.overridePendingTransition(R.anim.pull_slide_left_in, R.anim.pull_slide_left_out);
        }
    }

    public final void showCoverUploadProgress(TaskHandle uploadCoverTask) {
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null && ba.isActivityResumed()) {
            // needTrace is passed as true.
            ba.showTaskDialog(R.string.photo_uploading_cover, uploadCoverTask, true);
        }
    }

    public final void hideProgressDialog() {
        BaseActivity ba = (BaseActivity)getActivity();
        if (ba != null && ba.isActivityResumed()) {
            ba.hideProgressDialog();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.onBecomeVisible();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        for (TaskHandle handle : this.activeTasks) {
            if (handle != null && handle.isAlive()) {
                handle.interrupt();
            }
        }
    }
    
    /**
     * Empty hook run on every onResume; a subclass can override it to refresh when it is shown.
     */
    public void onBecomeVisible() {
    }
}
