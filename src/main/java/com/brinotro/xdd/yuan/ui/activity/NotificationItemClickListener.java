/*
 * Opens a push notification picked from the list in NotificationCenterActivity: the adapter is
 * asked for the notification at the clicked position, and handleNotification takes it when one
 * exists; a null lookup is ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.PushNotification;

final class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    final NotificationCenterActivity activity;

    NotificationItemClickListener(NotificationCenterActivity notificationCenterActivity) {
        this.activity = notificationCenterActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        PushNotification notification = this.activity.adapter.getNotification(i);
        if (notification != null) {
            this.activity.handleNotification(notification);
        }
    }
}
