package com.brinotro.xdd.yuan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.util.NotificationUtil;
import com.brinotro.xdd.yuan.util.push.BaiduPushManager;

/**
 * The manifest's push receiver. PushServiceAlarm's alarm (ACTION_NOTIFICATION_ALARM) keeps the
 * push service bound while someone is signed in. As the last receiver of the ordered
 * ACTION_NOTIFICATION_RECEIVED broadcast, it shows as a system notification each push that no
 * resumed screen took.
 */
public class DefaultPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (NotificationUtil.ACTION_NOTIFICATION_ALARM.equals(action)) {
            if (AccountDao.getCurrentAccount() != null) {
                BaiduPushManager.startWork();
            }
        } else if (NotificationUtil.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            PushNotification notification = (PushNotification) intent
                    .getSerializableExtra(NotificationUtil.EXTRA_PUSH_NOTIFICATION);
            NotificationUtil.showPushNotification(notification);
        }
    }
}
