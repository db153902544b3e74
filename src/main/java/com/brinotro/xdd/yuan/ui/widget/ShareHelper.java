/*
 * Shares one Note to a social platform through the Umeng social SDK. The constructor stores the
 * activity and note and chooses the WeChat app id from AppInfo.isOnDevServer(). On every call,
 * share(shareType) builds SDK handler objects from the stored ids and key, then creates the
 * platform's content object. shareContent fills that object from the note and posts it through the
 * shared static controller. shareType indexes shareTargets, so 0 to 4 pick WeChat, WeChat Moments,
 * Sina Weibo, QQ and QZone in that order, and any other value does nothing.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.app.Activity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public final class ShareHelper {

    private Note note;

    /**
     * Static, so every ShareHelper posts through the same controller, created once when the class
     * is initialised.
     */
    public static final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
    
    /**
     * Order matters: share() uses shareType as the index into this array when posting.
     */
    private SHARE_MEDIA[] shareTargets;

    Activity activity;

    private String weixinAppId;

    private String qqAppId;

    private String qqAppKey;

    public ShareHelper(Activity activity, Note note) {
        shareTargets = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};

        // 微信开发者ID，第三方开发者设置的AppID
        weixinAppId = "YOUR_WEIXIN_DEV_APP_ID";

        // qq开发者ID，第三方开发者设置的appId
        qqAppId = "YOUR_QQ_APP_ID";

        // qq开发者密钥，第三方开发者设置的appKey
        qqAppKey = "YOUR_QQ_APP_KEY";

        this.activity = activity;
        this.note = note;

        controller.a().g();
        // The WeChat id chosen here replaces the one assigned above; the QQ id and key keep their
        // earlier values.
        if (AppInfo.isOnDevServer())
            weixinAppId = "YOUR_WEIXIN_DEV_APP_ID";
        else
            weixinAppId = "YOUR_WEIXIN_APP_ID";
    }

    public void share(int shareType) {
        com.umeng.socialize.weixin.a.a_2 wxHandler = new com.umeng.socialize.weixin.a.a_2(activity, weixinAppId);
        wxHandler.f();

        // 添加微信朋友圈
        com.umeng.socialize.weixin.a.a_2 wxCircleHandler = new com.umeng.socialize.weixin.a.a_2(activity, weixinAppId);
        wxCircleHandler.i();
        wxCircleHandler.f();
        controller.a();
        com.umeng.socialize.sso.h sinaH = new com.umeng.socialize.sso.h();
        com.umeng.socialize.bean.k.a(sinaH);
        // 添加QQ平台
        com.umeng.socialize.sso.j qqShareHandler = new com.umeng.socialize.sso.j(activity, qqAppId, qqAppKey);
        qqShareHandler.f();

        com.umeng.socialize.sso.a_2 qZoneSsoHandler = new com.umeng.socialize.sso.a_2(activity, qqAppId, qqAppKey);
        qZoneSsoHandler.f();

        // Sina is the only platform whose content is built with needUrl true, so only its text has
        // the share URL appended.
        switch (shareType) {
        case 0:
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            shareContent(weixinContent,shareType,false);
            break;
        case 1:
            CircleShareContent circleMedia = new CircleShareContent();
            shareContent(circleMedia,shareType,false);
            break;
        case 2:
            SinaShareContent sinaContent = new SinaShareContent();
            shareContent(sinaContent,shareType,true);
            break;
        case 3:
            QQShareContent qqShareContent = new QQShareContent();
            shareContent(qqShareContent,shareType,false);
            break;
        case 4:
            QZoneShareContent qzoneShareContent = new QZoneShareContent();
            shareContent(qzoneShareContent,shareType,false);
            break;

        default:
            break;
        }
    }

    /**
     * The note type picks the text and image: types 1, 17, 2, 10 and 18 each have their own rule,
     * and any other type gets none here but still receives the default string, URL and post below.
     */
    private void shareContent(BaseShareContent content,int shareType,boolean needUrl) {
        /**
         * 设置分享内容
         */
        if (note.noteType == 1) {
            // Type 1 uses the note's own text when it is non-empty, else the share_message_text
            // string, and always a UMImage built from the activity alone.
            if (hasText()) {
                // With needUrl true the text is followed by " ：" and XddApp.noteShareUrl formatted
                // with the note id; with false the text is used unchanged.
                content.c(note.text + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            else {
                content.c(activity.getString(R.string.share_message_text)
                        + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            content.a(new UMImage(activity));
        }
        else if (note.noteType == 17) {
            content.a(new UMImage(activity));
            content.c(activity.getString(R.string.share_message_voice)
                    + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
        }
        else if (note.noteType == 2) {
            // The first image's URL supplies the picture; a note with no images gets a UMImage
            // from the activity alone.
            if (note.images.size() > 0) {
                content.a(new UMImage(activity, note.images.get(0).url));
            }
            else {
                content.a(new UMImage(activity));
            }

            // Own text is used only when the note has no voice and its text is non-empty;
            // otherwise the share_message_photo string is used.
            if (!note.hasVoice() && hasText()) {
                content.c(note.text + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            else {
                content.c(activity.getString(R.string.share_message_photo)
                        + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
        }
        else if (note.noteType == 10) {
            if (!note.hasVoice() && hasText()) {
                content.c(note.text + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            else {
                content.c(activity.getString(R.string.share_message_video)
                        + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }

            if (note.images.size() > 0) {
                // For video notes "/i" is appended to the first image URL before it is used.
                content.a(new UMImage(activity, note.images.get(0).url + "/i"));
            }
            else {
                content.a(new UMImage(activity));
            }
        }
        else if (note.noteType == 18) {
            // Repost notes prefer a non-empty repostText, then their own text when there is no
            // voice, then the share_message_repost string.
            if (note.repostText != null && note.repostText.length() > 0) {
                content.c(note.repostText
                        + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            else if (!note.hasVoice() && hasText()) {
                content.c(note.text + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            else {
                content.c(activity.getString(R.string.share_message_repost)
                        + (needUrl ? " ：" + String.format(XddApp.noteShareUrl, note.id) : ""));
            }
            if (note.images.size() > 0) {
                content.a(new UMImage(activity, note.images.get(0).url));
            }
            else {
                content.a(new UMImage(activity));
            }
        }

        // Every type, including ones matched above by no branch, gets the share_default_text
        // string and the formatted share URL before the content goes to the controller.
        content.a(activity.getString(R.string.share_default_text));
        content.b(String.format(XddApp.noteShareUrl, note.id));
        controller.a(content);

        /**
         * 执行直接分享
         * */
        controller.a(activity, shareTargets[shareType], new ShareListener(this));
    }

    /**
     * Null and empty text both count as no text.
     */
    private boolean hasText() {
        return note.text != null && note.text.length() > 0;
    }
}
