package com.brinotro.xdd.yuan;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.util.NotificationUtil;
import com.brinotro.xdd.yuan.util.push.BaiduPushManager;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
    /*
     * 绑定请求的结果回调。绑定成功且推送尚未开启时，开启推送并上传channel id和user id。
     * 
     * @param context BroadcastReceiver的执行Context
     * 
     * @param errorCode 绑定接口返回值，0 - 成功
     * 
     * @param appid 应用id
     * 
     * @param userId 应用user id
     * 
     * @param channelId 应用channel id
     * 
     * @param requestId 向服务端发起的请求id
     */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.printDebug(responseString);
        
        // Only a successful bind (errorCode 0) changes any state; failed binds are just logged.
        if (errorCode == 0)
        {
            // The flag is checked first so a repeated bind callback does not upload the channel
            // and user ids again. It is set before sign-in starts and is cleared only by a
            // successful onUnbind.
            if (!BaiduPushManager.isPushEnabled())
            {
                BaiduPushManager.setPushEnabled(true);
                BaiduPushManager.startSignIn(channelId, userId, AccountDao.getCurrentUserId(), null);
            }
        }
        
    }

    /*
     * 解绑请求的结果回调。解绑成功时关闭推送。
     * 
     * @param context BroadcastReceiver的执行Context
     * 
     * @param errorCode 解绑接口返回值，0 - 成功
     * 
     * @param requestId 向服务端发起的请求id
     */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        if (errorCode == 0)
        {
            // Clearing the flag lets the next successful onBind run sign-in again.
            BaiduPushManager.setPushEnabled(false);
        }
        Logger.printDebug(responseString);
    }

    /*
     * 接收透传消息的函数。
     * 
     * @param context 上下文
     * 
     * @param message 推送的消息
     * 
     * @param customContentString 自定义内容
     */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
        // Null or empty payloads are dropped without parsing.
        if (message != null && message.length() > 0) {
            try {
                // Any JSONException thrown inside this call only prints a stack trace, and the
                // message is then not broadcast.
                NotificationUtil.broadcastPushNotification(PushNotification.fromJSON(new JSONObject(message)));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * 接收PUSH通知点击的函数
     * 
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容
     */
	@Override
	public void onNotificationClicked(Context context, String title,String description, String customContentString) {
    }
	

    /*
     * setTags() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码，0表示成功
     * @param successTags 设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 请求的id
     */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.printDebug(responseString);

        // Only a zero error code passes successTags on; failTags are only logged.
        if (errorCode == 0)
        {
            BaiduPushManager.setTags(successTags);
        }
    }

    /*
     * delTags() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码，0表示成功
     * @param successTags 成功删除的tag
     * @param failTags 删除失败的tag
     * @param requestId 请求的id
     */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.printDebug(responseString);

        // After a delete, the local tags are resynced as a whole rather than edited from
        // successTags.
        if (errorCode == 0)
        {
            BaiduPushManager.syncTags();
        }
    }

    /*
     * listTags() 的回调函数。
     * 
     * @param context 上下文
     * @param errorCode 错误码，0表示成功
     * @param tags 当前应用设置的所有tag
     * @param requestId 请求的id
     */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        // The listed tags are only logged; nothing is stored.
        Logger.printDebug(responseString);        
    }

}
