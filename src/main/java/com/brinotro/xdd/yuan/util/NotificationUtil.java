/*
 * Posts and cancels the app's status-bar notifications and spreads incoming push messages inside
 * the app. Upload progress and push messages each reuse one fixed notification id, so a new post
 * replaces the last one with that id. A push goes through showPushNotification, which stores it,
 * counts unread pushes for the title and opens the notification center through RootActivity when
 * tapped, while broadcastPushNotification hands the same message to in-app receivers ranked by the
 * priority given to createPriorityFilter. The static fields read resources and the notification
 * service when the class loads, so XddApp.appContext must already be set.
 */
package com.brinotro.xdd.yuan.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.PushNotificationStore;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.RootActivity;
import com.brinotro.xdd.yuan.ui.activity.NotificationCenterActivity;

public class NotificationUtil {
    
    public static final String ACTION_NOTIFICATION_RECEIVED = AppInfo.getPackageName()
            + ".util.NotificationUtil.INTENT_ACTION_NOTIFICATION_RECEIVED";
    
    public static final String ACTION_NOTIFICATION_ALARM = AppInfo.getPackageName() +
        ".util.NotificationUtil.INTENT_ACTION_NOTIFICATION_ALARM";
    
    public static final String EXTRA_PUSH_NOTIFICATION = AppInfo.getPackageName()
            + ".extra.push_notification";
    
    /**
     * Priority value read from resources, for receivers registered through createPriorityFilter.
     */
    public static final int PUSH_RECEIVER_PRIORITY = XddApp.appContext.getResources().getInteger(
            R.integer.push_receiver_priority_ui);
    
    private static final String tickerFormat = XddApp.appContext.getString(R.string.push_notification_ticker_format);
    
    private static final String tickersFormat = XddApp.appContext.getString(R.string.push_notification_tickers_format);
    
    private static final NotificationManager notificationManager = (NotificationManager) XddApp.appContext
            .getSystemService(Context.NOTIFICATION_SERVICE);
    
    private static final String unknownTypeText = XddApp.appContext.getString(R.string.push_unknown_type);
    
    private static final String unknownTitle = XddApp.appContext.getString(R.string.push_unknown_notification_title);

    /**
     * Time in milliseconds of the last push that played a sound; it throttles sounds to at most
     * one per five seconds.
     */
    private static long lastSoundTime = 0;
    
    /**
     * Status 1 to 4 picks the ticker text; any other value returns without touching the
     * notification.
     */
    public static void showUploadNotification(int uploadstatus) {
    	final String tickerText;
        switch (uploadstatus) {
            case 1:
                tickerText = XddApp.appContext.getResources().getString(R.string.uploading_moment);
                break;

            case 2:
                tickerText = XddApp.appContext.getResources().getString(R.string.uploading_moment_success);
                break;

            case 3:
                tickerText = XddApp.appContext.getResources().getString(R.string.uploading_moment_fail);
                break;
                
            case 4:
                tickerText = XddApp.appContext.getResources().getString(R.string.uploading_moment_pause);
                break;

            default:
                return;
        }
        final Notification notification = new Notification(R.drawable.ic_notify, tickerText, System.currentTimeMillis());
        // Status 1 posts an ongoing notice the user cannot swipe away; statuses 2 to 4 first clear
        // that notice, then post their result and cancel it straight after.
        if(uploadstatus == 1) {
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        } else {
            notificationManager.cancel(R.id.noti_sharing_notes);
        }
        final Intent intent = new Intent();
        final PendingIntent pendingIntent = PendingIntent.getActivity(XddApp.appContext, 0, intent, 0);
        notification.setLatestEventInfo(XddApp.appContext, XddApp.appContext.getString(R.string.app_name),
                tickerText, pendingIntent);
        notificationManager.notify(R.id.noti_sharing_notes, notification);
        if (uploadstatus != 1) {
            notificationManager.cancel(R.id.noti_sharing_notes);
        }
    }
    
    public static void showPushNotification(PushNotification notificationModel) {
    	
    	if (null == notificationModel) {
    		return;
    	}
    	
    		// Type 100 shows nothing: it only sends an empty profile request and ignores the
    		// result through NoopCallbackHandler.
    		if (notificationModel.type == 100) {
    			Logger.debug("Tag upgraded.");
    			//-- Notify server
    			TaskRunner.run(ProfileRequest.createEmpty(), new NoopCallbackHandler());
    		} else {
	            
	            // Types 12 and above, apart from 100 handled above, get placeholder text in place
	            // of the alert and trigger an update check within 3000 ms.
	            final boolean isUnknown = notificationModel.type >= 12;
	            //-- 标准类型消息，提取推送消息
	            String alert = notificationModel.alert;
	            
	            if (isUnknown) {
	                Logger.printDebug("Unknown type");
	                alert = " (" + unknownTypeText + ")";
	                UpdateChecker.checkUpdateWithin(XddApp.appContext, true,
	                		3000L);
	            }
	            
	            final Context context = XddApp.appContext;
	            //-- 在通知中心打开通知
	            final Intent contentIntent = new Intent(XddApp.appContext, NotificationCenterActivity.class);
	            contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
	                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	            
	            // Tapping the notification opens RootActivity, which carries the notification
	            // center intent as an extra along with a boolean extra set to true.
	            final Intent root = new Intent(XddApp.appContext, RootActivity.class);
	            root.putExtra("com.brinotro.xdd.yuan.activity", contentIntent);
	            root.putExtra("com.brinotro.xdd.yuan.notify", true);
	            root.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	
	            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
	            // its extras on each push.
	            final PendingIntent intent = PendingIntent.getActivity(context, 0, root,
	                    PendingIntent.FLAG_UPDATE_CURRENT);
	            
	            long now = System.currentTimeMillis();
	
	            final Context c = XddApp.appContext;
	            final NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
	
	            // A large icon is added only above SDK 10, scaled to 48 dp square; if decoding or
	            // scaling yields nothing usable, the notification simply has no large icon.
	            if (AppInfo.getSdkVersion() > 10) {
	            	final int px = DisplayUtil.dpToPx(c, 48.0F);
	                final Bitmap origin = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher);
	                if (null != origin && !origin.isRecycled()) {
	                    final Bitmap scaled = ImageUtils.scaleBitmap(origin, px, px).getBitmap();
	                    if (null != scaled && !scaled.isRecycled()) {
	                        builder.setLargeIcon(scaled);
	                    }
	                }
	            }
	            
	            NotificationCompat.Builder builther = builder.setSmallIcon(R.drawable.ic_notify);
	            // Sound plays only if the user setting allows it and more than 5000 ms have passed
	            // since the last sound. For example, pushes at 0 s, 3 s and 6 s sound at 0 s and 6
	            // s only, since the clock moves only when a sound plays. Lights are used either
	            // way.
	            if(now - lastSoundTime > 5000L && DictionaryDao.getNotifySound()){
	            	builther.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
	            	lastSoundTime = now;	
	            }else{
	            	builther.setDefaults(Notification.DEFAULT_LIGHTS);
	            }
	            
	            // The push is saved before counting, so the unread total includes it; exactly one
	            // unread uses the singular format, and 0 or two or more use the plural one.
	            PushNotificationStore.save(notificationModel);
	            final int count = PushNotificationStore.countUnread();
	            final String title;
	            if (count == 1) {
	            	title = String.format(tickerFormat, count);
	            } else {
	            	title = String.format(tickersFormat, count);
	            }
	            
	            final Notification noti = builther.setContentText(alert)
	            		.setOngoing(false)
	            		.setAutoCancel(true)
	            		.setContentIntent(intent)
	            		.setContentTitle(title)
	            		.setContentText(alert)
	            		.build();
	            
	            if (null != noti) {
	            	// The fixed id means each push replaces the previous one in the status bar
	            	// instead of stacking.
	            	notificationManager.notify(R.id.push_notification, noti);
	            }
        }
    }
    
    public static void cancelPushNotification() {
        notificationManager.cancel(R.id.push_notification);
    }
    
    public static void cancelSharingNotification() {
        notificationManager.cancel(R.id.noti_sharing_notes);
    }

    public static void clearPushNotification() {
    	cancelPushNotification();
    }
    
    public static void resetApp() {
        XddApp.startPushService();
    }
    
    /**
     * A null notification sends nothing. The broadcast is ordered, so receivers run one at a time
     * in order of IntentFilter priority.
     */
    public static void broadcastPushNotification(PushNotification notification) {
        if (notification != null) {
            Intent i = new Intent(ACTION_NOTIFICATION_RECEIVED);
            // Within the app, which also lets the manifest's DefaultPushReceiver have it last.
            i.setPackage(AppInfo.getPackageName());
            i.putExtra(EXTRA_PUSH_NOTIFICATION, notification);
            XddApp.appContext.sendOrderedBroadcast(i, null);
        }
    }
    
    /**
     * Filter for ACTION_NOTIFICATION_RECEIVED at the given priority; higher values receive the
     * ordered broadcast earlier.
     */
    public static IntentFilter createPriorityFilter(int priority) {
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_RECEIVED);
        filter.setPriority(priority);
        return filter;
    }

	public static void cancelStorageNotification() {
		notificationManager.cancel(R.id.noti_storage_running_low);
	}
}
