/*
 * When run, casts the fragment's host activity to BaseActivity and shows its offline dialog; the
 * host must be a BaseActivity or the cast fails.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.ui.BaseActivity;

final class TimelineCloseActivityRunnable implements Runnable {

    TimelineCloseActivityRunnable(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((BaseActivity) fragment.getActivity()).showOfflineDialog();
    }

    private final TimelineFragment fragment;
}
