/*
 * Shared base for the app's screens. onCreate reads the title, title picture and notification
 * flags from the launching intent, and the startWithTitle and startForResult helpers pass a
 * pending title or picture on to the next screen and apply slide animations. The resumed flag is
 * set in onResume and cleared in onPause, and it gates the push receiver, the offline and sign-in
 * dialogs and the field-error alerts. onPause also interrupts tasks registered through addTask and
 * unregisters the push receiver. Progress dialogs are requested through showDialog with ids 1 and
 * 13 and built in onCreateDialog from the message and task stored just before; updateProgress
 * moves them, and hideProgressDialog removes them.
 */
package com.brinotro.xdd.yuan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.QrCodeRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.cache.InterruptibleThread;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.activity.CameraActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatEntryActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.NoteDetailsActivity;
import com.brinotro.xdd.yuan.ui.activity.SplashActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;
import com.brinotro.xdd.yuan.ui.widget.RoundProgressBar;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.ui.widget.ShareHelper;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NetworkUtil;
import com.brinotro.xdd.yuan.util.NotificationUtil;
import com.umeng.socialize.bean.k;
import com.umeng.socialize.sso.s;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity的基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Read from the notify_foreground extra; when true, onBackPressed goes back to the root screen
     * instead of only finishing this one.
     */
    protected boolean foregroundNotify;

    // UI相关
    public String title;
    /**
     * Stays 0 when the intent has no extras; getInt also gives 0 when the key is absent.
     */
    protected int titlePicId = 0;
    /**
     * Title text and picture forwarded to screens opened by openCamera, openUserPage,
     * openNoteDetails and BaseFragment; the forwarding helpers send the picture instead of the
     * text only when its id is above 0, so the initial -1 means no picture.
     */
    public String pendingTitle;
    public int pendingTitlePicId = -1;
    /**
     * Set when setContentView throws, so a subclass can check it right after that call and stop
     * its setup; reset in onDestroy.
     */
    public boolean contentViewFailed = false;

    /**
     * Created in onCreateDialog for ids 1 and 2, set to null by hideProgressDialog, and read by
     * updateProgress.
     */
    public ProgressDialog progressDialog;
    public ToastHelper toaster;

    /** 当前Activity是否可见 **/
    private boolean resumed;

    /** 用于取消dialog任务 **/
    InterruptibleThread progressTask;
    /**
     * Id of the dialog last requested for display. It is set to -1 when showing the video dialog
     * or removing a dialog throws, and hideProgressDialog then skips removeDialog.
     */
    private int dialogId;
    /**
     * Read by onCreateDialog when it builds a dialog; 0 falls back to the processing_refresh text.
     */
    private int dialogMessageRes;
    /**
     * The round bar inside the id 13 video dialog; updateProgress clamps values to its max.
     */
    private RoundProgressBar progressBar;
    /**
     * Holds needTrace from showTaskDialog; showVideoProgressDialog sets it to true.
     */
    boolean dialogFlag;

    /**
     * Holds the unauthorized (401) dialog built in handleError, so a new one can replace a showing
     * one and onDestroy can dismiss it.
     */
    private Dialog offlineDialog;
    /**
     * Filled by addTask; onPause interrupts the live handles and onStop empties the list.
     */
    private final List<TaskRunner.TaskHandle> activeTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.title = data.getString("com.brinotro.xdd.yuan.title");
            this.titlePicId = data.getInt("com.brinotro.xdd.yuan.title.picid");
            // Opened from a notification: the title becomes the common back text and replaces any
            // title passed in.
            if (data.getBoolean("com.brinotro.xdd.yuan.notify", false)) {
                this.title = getString(R.string.common_back);
            }
            foregroundNotify = data.getBoolean("com.brinotro.xdd.yuan.notify_foreground", false);
        }
        // onPause cancels toaster.toast and handleError shows its messages through toaster, so it
        // must exist before either runs.
        toaster = new ToastHelper(this);
        // Treated as visible from creation on, before the first onResume.
        resumed = true;
        Logger.debug("BaseActivity onCreate: " + this.getClass().getSimpleName());
    }

    

    @Override
    protected void onStart() {
        Logger.debug("BaseActivity onStart: " + this.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Logger.debug("BaseActivity onReStart: " + this.getClass().getSimpleName());
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Logger.debug("BaseActivity onStop: " + this.getClass().getSimpleName());
        super.onStop();
        // onPause has already interrupted the live handles, so clearing here only drops them;
        // tasks added after the next resume start from an empty list.
        activeTasks.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentViewFailed = false;
        // A dialog still showing when the activity goes away would be left attached to a dead
        // window.
        if ((offlineDialog != null) && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
            Logger.debug("destroy the 401 dialog");
        }
        Logger.debug("BaseActivity onDestroy: " + this.getClass().getSimpleName());
    }

    @Override
    public void setContentView(int layoutResID) {
        // A layout that fails to inflate finishes the screen instead of crashing it, and the
        // failure is recorded in contentViewFailed.
        try{
            super.setContentView(layoutResID);
        } catch (Exception e){
            e.printStackTrace();
            contentViewFailed = true;
            finish();
        }
    }

    @Override
	protected void onPause() {
        Logger.debug("BaseActivity onPause: " + this.getClass().getSimpleName());
        super.onPause();
        // Cleared first, so the push receiver and the dialogs ignore this screen from here on.
        this.resumed = false;
        // cancel the toast when current activity is not visible
        toaster.toast.cancel();
        // Null handles and handles that have already ended are skipped.
        for (TaskHandle handle : activeTasks) {
            if (handle != null && handle.isAlive()) {
                handle.interrupt();
            }
        }
        // RootActivity skips both the calls below and the push receiver; onResume checks for it in
        // the same way, so the register and unregister calls stay paired.
        if (this.getClass() != RootActivity.class) {
            try {
                com.umeng.a.f.a(this);
            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }
            try {
                this.unregisterReceiver(this.pushReceiver);
            } catch (IllegalArgumentException ignore) {
                // the receiver may not be registered
            }
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("BaseActivity onResume: " + this.getClass().getSimpleName());
        this.resumed = true;
        if (this.getClass() != RootActivity.class) {
            try{
                com.umeng.a.f.b(this);
            }catch(Exception e){
                Logger.error(getClass().getSimpleName(), e.getMessage(), e);
            }
            // Registered on every resume and unregistered on every pause, so only the visible
            // screen receives pushes.
            this.registerReceiver(this.pushReceiver, this.pushFilter);
            // showOfflineDialog sets XddApp.resumed back to false when it shows the alert, so
            // later resumes skip the network check until the flag is set again; the splash and
            // home screens never run it.
            if (XddApp.resumed) {
                if (this.getClass() != SplashActivity.class && this.getClass() != HomeActivity.class
                        ) {
                    showOfflineDialog();
                }
            }
        }
    }
    
    /**
     * Overridable animation hooks: finish() uses the enter and exit pair, and
     * startActivityForResult uses the start pair.
     */
    protected int getEnterAnim() {
        return R.anim.pull_slide_right_in;
    }

    protected int getExitAnim() {
        return R.anim.pull_slide_right_out;
    }

    protected int getStartEnterAnim() {
        return R.anim.pull_slide_left_in;
    }

    protected int getStartExitAnim() {
        return R.anim.pull_slide_left_out;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to run right after finish or start to apply to that
        // transition.
        overridePendingTransition(getEnterAnim(), getExitAnim());
    }

    @Override
    public void onBackPressed() {
		if (foregroundNotify) {
			returnToRoot();
		} else {
			finish();
		}
    }

    private final PushReceiver pushReceiver = new PushReceiver();

    /**
     * Uses an ordered-broadcast priority, so this receiver runs before lower-priority receivers of
     * the notification action and can stop them with abortBroadcast.
     */
    private final IntentFilter pushFilter =
            NotificationUtil.createPriorityFilter(NotificationUtil.PUSH_RECEIVER_PRIORITY);

    private final class PushReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Logger.debug("PushReceiver received: " + intent);
            // Only the notification action is handled, and only while the activity is resumed and
            // no earlier receiver has aborted the broadcast.
            if (NotificationUtil.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())
                    && !this.getAbortBroadcast() && isActivityResumed()) {
                final PushNotification notification = (PushNotification) intent
                        .getSerializableExtra(NotificationUtil.EXTRA_PUSH_NOTIFICATION);
                if (notification != null && onPushReceived(notification)) {
                    this.abortBroadcast();
                }
            }
        }

    }

    /**
     * By default a push is not consumed, so the broadcast goes on; a subclass returns true to stop
     * it.
     */
    protected boolean onPushReceived(final PushNotification notification) {
        return false;
    }

    

    /**
     * With a null title the extra is left out and the next screen's title stays unset.
     */
    public final void startWithTitle(Intent startIntent, String pendingTitle) {
        if (pendingTitle != null)
            startIntent.putExtra("com.brinotro.xdd.yuan.title", pendingTitle);
        startActivity(startIntent);
    }

    /**
     * A picture id above 0 wins over the text, and an empty title is not sent. For example, picId
     * 0 with title "" adds no extras at all.
     */
    public final void startWithTitleOrPic(Intent startIntent, String pendingTitle, int picId) {
        if(picId > 0){
            startIntent.putExtra("com.brinotro.xdd.yuan.title.picid", picId);
        }else if(pendingTitle != null && pendingTitle.length() > 0){
            startIntent.putExtra("com.brinotro.xdd.yuan.title", pendingTitle);
        }
        startActivity(startIntent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(getStartEnterAnim(), getStartExitAnim());
        } catch (ActivityNotFoundException e) {
            if (requestCode == 22) {
                Toast.makeText(this, R.string.album_open_failed, Toast.LENGTH_LONG).show();
            } else if (requestCode == 21) {
                Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_LONG).show();
            }else if (requestCode == 40) {
                Toast.makeText(this, R.string.timeline_unable_to_start_map_app, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "can't find this activity!", Toast.LENGTH_LONG).show();
            }
            Logger.debug(String.valueOf(requestCode));
        } catch (RuntimeException e) {
            Logger.debug(String.valueOf(requestCode));
        }
    }

    public final void startForResultWithTitle(Intent startIntent, int requestCode, String pendingTitle) {
        if (pendingTitle != null)
            startIntent.putExtra("com.brinotro.xdd.yuan.title", pendingTitle);
        startActivityForResult(startIntent, requestCode);
    }

    /**
     * Unlike startWithTitleOrPic, any non-null title is attached here, even an empty one.
     */
    public final void startForResultWithTitleOrPic(Intent startIntent, int requestCode, String pendingTitle, int picId) {
        if(picId > 0){
            startIntent.putExtra("com.brinotro.xdd.yuan.title.picid", picId);
        }else if(pendingTitle != null){
            startIntent.putExtra("com.brinotro.xdd.yuan.title", pendingTitle);
        }
        startActivityForResult(startIntent, requestCode);
    }

    /**
     * Shows the offline alert when the network is not connected.
     */
    public final void showOfflineDialog() {
        // The alert shows only while resumed, with no network connection, and for a current
        // account that is not a demo account; any failure while building it is ignored.
        if (resumed && !NetworkUtil.isNetworkConnected() && AccountDao.getCurrentAccount() != null && !AccountDao.getCurrentAccount().isDemo()) {
            // 如果当前网络是离线
            XddApp.resumed = false;
            try {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert_offline_title)
                        .setMessage(R.string.alert_offline_message)
                        .setNeutralButton(R.string.common_ok, new DismissDialogListener(this)).show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * 统一处理异常
     * 
     * @param resId message resource to show; values <= 0 fall back to the default message.
     */
    public void handleError(int code, AppException exception, int resId) {
        // Without a dialog-showing case below, errorResId is only assigned in the default branch.
        int errorResId;
        switch (code) {
            // Only a resumed screen shows the dialog. It cannot be cancelled, so the OK button and
            // its sign-in listener are the only way out.
            case 401: {
                if (this.resumed) {
                    if(offlineDialog != null && offlineDialog.isShowing()){
                        offlineDialog.dismiss();
                    }
                    offlineDialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.alert_unauthorized_title)
                            .setMessage(R.string.alert_unauthorized_message)
                            .setNeutralButton(R.string.common_ok, new SignInClickListener(BaseActivity.this)).show();
                }
                break;
            }
            case 50000: {
                Logger.debug("Task Aborted");
                break;
            }
            case 90001: {
                toaster.showResMessage(R.string.err_save_file_failed, Toast.LENGTH_SHORT);
                break;
            }
            // Both codes show the generic message and report the exception; a failure while
            // reporting is only logged.
            case 10001:
            case 30000:
                toaster.showResMessage(R.string.err_generic_error_message, Toast.LENGTH_SHORT);

                try {
                    ErrorReporter.reportThrowable(exception);
                } catch (Exception e) {
                    Logger.debug("Umeng report failed.");
                }
                break;
            // Order of precedence: a resId above 0 wins, then a non-empty message from the
            // exception, then the network text for codes 10000–19999, else the generic text. For
            // example, code 12000 with an empty message and resId 0 shows
            // err_generic_network_exception, while the same code with the message "timeout" sets
            // errorResId to -1 and shows "timeout". The exception must be non-null on this path.
            default: {
                if (code >= 10000 && code <= 19999) {
                    errorResId = R.string.err_generic_network_exception;
                } else {
                    errorResId = R.string.err_generic_error_message;
                }
                String error_msg = exception.getErrorMessage();
                // use extra error message
                if (error_msg != null && error_msg.length() > 0) {
                    errorResId = -1;
                }
                // 使用传入resId
                if (resId > 0) {
                    errorResId = resId;
                }
                if (errorResId > 0) {
                    toaster.showResMessage(errorResId, Toast.LENGTH_SHORT);
                } else {
                    if (error_msg != null && error_msg.length() > 0) {
                        toaster.showMessage(error_msg, Toast.LENGTH_SHORT);
                    } else {
                        toaster.showResMessage(R.string.err_generic_error_message,
                                               Toast.LENGTH_SHORT);
                    }
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are looked at here; request code 1 is only logged, and other
        // codes go through the ShareHelper calls below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    Logger.info("Resign in success!");
                    break;
                }
                default: {
                    ShareHelper.controller.a();
                    s sso = k
                            .a(requestCode);
                    if (sso != null) {
                        sso.a(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        }
        // Called for every result, so FragmentActivity can still pass results on to the fragments
        // that started them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void returnToRoot() {
        final Intent intent = new Intent(XddApp.appContext, RootActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing RootActivity forward and closes the screens
        // above it, instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.brinotro.xdd.yuan.flag", true);
        startActivity(intent);
        finish();
        // Replaces the slide pair that the overridden finish() has just set, so the jump to the
        // root is not animated.
        overridePendingTransition(0, 0);
        XddApp.resume();
        ImageLoader.clearCache();
    }

    public final boolean isActivityResumed() {
        return this.resumed;
    }

    /**
     * Registered handles are interrupted on the next onPause if still alive; a null handle is
     * allowed and skipped there.
     */
    public final void addTask(final TaskHandle task) {
        this.activeTasks.add(task);
    }

    /**
     * Inside a parent activity the dialogs are attached to the parent's window.
     */
    private Activity getDialogContext() {
        return getParent() != null ? getParent() : this;
    }

    /**
     * The message, task and flag are stored before showDialog because onCreateDialog reads them.
     * showDialog reuses the cached dialog until removeDialog runs, so a new message only appears
     * after hideProgressDialog. It is synchronized together with hideProgressDialog.
     */
    public final synchronized void showTaskDialog(int dialog_message_res, InterruptibleThread task, boolean needTrace) {
        this.dialogMessageRes = dialog_message_res;
        progressTask = task;
        dialogFlag = needTrace;
        try {
            dialogId = 1;
            showDialog(1);
        }catch (Exception ignored){
            Logger.warn("aa","aaaaaaaaaaaaaaaaaaaaa");
        }
    }

    public final synchronized void hideProgressDialog() {
        try {
            if (dialogId != -1) {
                // removeDialog also drops the cached instance, so the next showDialog builds a
                // fresh one; clearing progressDialog stops updateProgress from touching the
                // removed dialog.
                removeDialog(dialogId);
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.printDebug("Dialog is not present");
            dialogId = -1;
        }
    }

    /**
     * The value is clamped to each widget's range. For example, with max 100 an input of 150
     * becomes 100 and -5 becomes 0; the value clamped for the dialog is carried on to the bar.
     */
    public final void updateProgress(int progress) {
        if (progressDialog != null) {
            int max = progressDialog.getMax();
            if (progress < 0) {
                progress = 0;
            } else if (progress > max) {
                progress = max;
            }
            progressDialog.setProgress(progress);
        }
        if(progressBar != null){
            int max = progressBar.getMax();
            if (progress < 0) {
                progress = 0;
            } else if (progress > max) {
                progress = max;
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Same contract as showTaskDialog, but it uses the round-bar video dialog (id 13); a failure
     * resets dialogId to -1.
     */
    public final synchronized void showVideoProgressDialog(int dialog_message_res, InterruptibleThread task) {
        this.dialogMessageRes = dialog_message_res;
        progressTask = task;
        dialogFlag = true;
        try {
            dialogId = 13;
            this.showDialog(13);
        }catch (Exception ignored){
            dialogId = -1;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 13) {
            LayoutInflater inflater = LayoutInflater.from(getDialogContext());
            View view = inflater.inflate(R.layout.timeline_down_video, null);
            progressBar = (RoundProgressBar)view.findViewById(R.id.roundProgressBar);
            TextView msg = (TextView)view.findViewById(R.id.video_message);
            msg.setText(getString(this.dialogMessageRes != 0 ? this.dialogMessageRes : R.string.processing_refresh));
            progressBar.resetMax();
            dialog = new SafeAlertDialog.SafeAlertDialogBuilder(getDialogContext()).
                    setView(view).
                    setOnKeyListener(new BackKeyCancelListener(this)).create();
            dialog.setCanceledOnTouchOutside(false);
        } else if ((id == 1)|| (id == 2)) {
            
                this.progressDialog = new ProgressDialog(getDialogContext());
                if (id == 1) {
                    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                } else {
                    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    this.progressDialog.setMax(100);
                }
                this.progressDialog.setMessage(getString(this.dialogMessageRes != 0 ? this.dialogMessageRes : R.string.processing_refresh));
                this.progressDialog.setCancelable(false);
                this.progressDialog.setOnKeyListener(new BackKeyTaskCancelListener(this));
                this.progressDialog.setCanceledOnTouchOutside(false);
                dialog = this.progressDialog;
            }
        else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public final void openCamera(int returnType, int videoLengthLimit) {
        Intent intent = new Intent(BaseActivity.this, CameraActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.flag", returnType);
        intent.putExtra("com.brinotro.xdddev.camera_activity.length_limitation", videoLengthLimit);
        // Request code 21 makes startActivityForResult show camera_open_failed when no camera
        // screen can be found.
        startForResultWithTitleOrPic(intent, 21, pendingTitle, pendingTitlePicId);
    }

    public final void sendSms(String tel){
        // A null or empty number does nothing; a failed start shows a toast instead of crashing.
        if (tel != null && tel.length() > 0) {
            try {
                Uri smsToUri = Uri.parse("smsto:" + tel);
                startActivity(new Intent(Intent.ACTION_SENDTO, smsToUri));
            }catch (Exception e) {
                toaster.showResMessage(R.string.send_sms_fail, Toast.LENGTH_LONG);
            }
        }
    }

    public final void dialNumber(String tel){
        if (tel != null && tel.length() > 0) {
            try {
                Uri telUri = Uri.parse("tel:" + tel);
                startActivity(new Intent(Intent.ACTION_DIAL, telUri));
            }catch (Exception e) {
                toaster.showResMessage(R.string.call_fail, Toast.LENGTH_LONG);
            }
        }
    }

    public final void openUserPage(String userId) {
        // The default object id opens a single-user chat entry; any other id is looked up with
        // UserDao, which must return a user, and type 2 opens the timeline while every other type
        // opens the profile.
        if(AccountDao.defaultObjectId.equals(userId)){
            Intent intent = new Intent(this, ChatEntryActivity.class);
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", true);
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", false);
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", true);
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_user_id", userId);
            startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
        }else{
            if(UserDao.getUser(userId).type == 2) {
                Intent intent = new Intent(this, UserTimelineActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", userId);
                startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
            }else {
                Intent intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", userId);
                startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
            }
        }
    }

    public final void openNoteDetails(String noteId, boolean showKeyboard, boolean jump_to_latest_comment) {
        Intent intent = new Intent(this, NoteDetailsActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.noteid", noteId);
        intent.putExtra("com.brinotro.xdddev.note_details.show_keyboard", showKeyboard);
        intent.putExtra("com.brinotro.xdddev.note_details.show_latest", jump_to_latest_comment);
        // Request code 14 is the result code this screen gets back from the details screen.
        startForResultWithTitleOrPic(intent, 14, pendingTitle, pendingTitlePicId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = true;
        try {
            res = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return res;
        
    }

    /**
     * An empty field opens a hint dialog (email text for type 1, mobile text otherwise). A filled
     * field must have exactly 11 characters whatever the type, so a 10-character entry gets the
     * invalid-length error.
     */
    public final boolean validateBindTarget(EditText editor, final int userinfoType) {
        boolean pass = true;
        Editable editable = editor.getText();
        if (editable == null || editable.length() <= 0) {
            int hint_res = R.string.security_bind_editor_hint_mobile;
            if (userinfoType == 1) {
                hint_res = R.string.security_bind_editor_hint_email;
            }
            new SafeAlertDialog.SafeAlertDialogBuilder(BaseActivity.this).
                    setMessage(hint_res).
                    setNeutralButton(R.string.common_ok, new EditTextSubmitListener(this, editor)).
                    show();
            pass = false;
        } else {
            String ele = editable.toString();
            int target_length = 11;
            if (ele.length() != target_length) {
                String msg = getString(R.string.security_bind_mobile_invalid_length);
                showFieldError(msg, editor);
                pass = false;
            }
        }
        return pass;
    }

    public final void focusAndSelectAll(EditText edittext) {
        edittext.requestFocus();
        edittext.selectAll();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard after focusing, so it opens on this field.
        imm.showSoftInput(edittext, 0);
    }

    public final void showFieldError(String alertMsg, EditText focusAt) {
        // Skipped while paused; the OK button's listener gets the field that failed.
        if(resumed){
            new SafeAlertDialog.SafeAlertDialogBuilder(BaseActivity.this).
                    setMessage(alertMsg).
                    setNeutralButton(R.string.common_ok, new EditTextCommitListener(this, focusAt)).
                    show();
        }
    }

    /**
     * @param containsCode true if the code editor must be filled in.
     */
    public final boolean validateBindForm(EditText editor, final int userinfoType, boolean containsCode, EditText codeEditor) {
        boolean pass = true;
        String alertMsg = null;
        Editable emailEditable = editor.getText();
        if (emailEditable == null || emailEditable.length() <= 0) {
            int hint_res = R.string.security_bind_editor_hint_mobile;
            if (userinfoType == 1) {
                hint_res = R.string.security_bind_editor_hint_email;
            }
            new SafeAlertDialog.SafeAlertDialogBuilder(BaseActivity.this).
                    setMessage(hint_res).
                    setNeutralButton(R.string.common_ok, new EditTextApplyListener(this, editor)).
                    show();
            pass = false;
        } else {
            String ele = emailEditable.toString();
            if (userinfoType == 1) {
                String email_pattern = "^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$";
                if (!ele.matches(email_pattern)) {
                    alertMsg = getString(R.string.common_email_invalid);
                    showFieldError(alertMsg, editor);
                    pass = false;
                }
            } else {
                if (containsCode) {
                    Editable codeEditable = codeEditor.getText();
                    if (codeEditable == null || codeEditable.length() <= 0) {
                        alertMsg = getString(R.string.security_bind_input_code);
                        showFieldError(alertMsg, codeEditor);
                        pass = false;
                    }
                } else {
                    int target_length = 11;
                    if (ele.length() != target_length) {
                        alertMsg = getString(R.string.security_bind_mobile_invalid_length);
                        showFieldError(alertMsg, editor);
                        pass = false;
                    } else {
                        String cellPhonePattern = "1[0-9]{10}";
                        if(!ele.matches(cellPhonePattern)){
                            alertMsg = getString(R.string.security_bind_mobile_invalid_number);
                            showFieldError(alertMsg, editor);
                            pass = false;
                        }
                    }
                }
            }
        }

        return pass;
    }

	public static void insertNewline(final EditText editor) {
		// Does nothing unless the editor has focus. All ImageSpans are removed from the whole text
		// before the selection is replaced, so selecting 3..5 replaces those two characters with a
		// newline and puts the cursor at 4.
		if (editor.isFocused()) {
			int sStart = editor.getSelectionStart();
			int sEnd = editor.getSelectionEnd();
			Logger.printDebug(String.format(
					"insertEndOfLine ENTER sStart = %d sEnd = %d", sStart, sEnd));
			// Get the edit text
			Editable editable = editor.getText();
			if (editable != null) {
				ImageSpan[] spans = editable.getSpans(0, editable.length(),
						android.text.style.ImageSpan.class);
				for (ImageSpan span : spans) {
					editable.removeSpan(span);
				}
				editable.replace(sStart, sEnd, "\n");
				editor.setText(editable);
				try {
					// If sStart + 1 falls outside the new text, the cursor falls back to sStart.
					editor.setSelection(sStart + 1);
				} catch (IndexOutOfBoundsException e) {
					editor.setSelection(sStart);
				}
			}
		}
	}

    public final void openForum(){
        // The forum list is a page of the home screen, which this brings back to the front.
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the screens above an existing HomeActivity and reuses
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void startRequest(String optionId) {
        // Registering the handle lets onPause interrupt the confirm request; its result goes to
        // ActivityResultCallback.
        this.addTask(TaskRunner.run(QrCodeRequest.createConfirm(optionId),
                new ActivityResultCallback(this)));
    }

}
