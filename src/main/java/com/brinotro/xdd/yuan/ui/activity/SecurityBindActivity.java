/*
 * Lets the user bind an e-mail address or a mobile number, chosen by the integer extra
 * "com.brinotro.xdd.yuan.Type": 1 (also the default) shows a single e-mail field, and any other
 * value shows the mobile flow. The static helpers read the editors into inputText and codeText,
 * run the matching request through TaskRunner under a processing dialog, and hand the result to a
 * callback object. In the mobile flow, startCountdown swaps the number field for the code field
 * and posts message 1 to timerHandler, and tickCountdown lowers countdown once per second and
 * reposts until it reaches 0. countdown is shared between the ticks and onBackPressed under the
 * static lock, while smsSent and smsSentTime survive recreation through the saved-state bundle so
 * onResume can rebuild the code screen and the remaining wait.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.api.MobileVerifyRequest;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * 绑定手机/邮箱
 */
public class SecurityBindActivity extends BaseActivity {

    /**
     * Static, so a single monitor guards countdown for every instance; tickCountdown and
     * onBackPressed both take it before reading or changing countdown.
     */
    static final Object lock = new Object();

    /**
     * 1 selects e-mail binding; the mobile flow is checked as 2 in onBackPressed and onResume.
     */
    int type;
    private TextView hintText;
    EditText inputEditor;
    AutoCompleteTextView emailEditor;
    private View codeContainer;
    EditText codeEditor;
    Button getCodeButton;
    private TextView okButton;
    
    /**
     * Last number or address read from the editors; startCountdown builds its hint text from it.
     */
    String inputText;
    String codeText;

    /**
     * True once the code screen has been shown; a back press clears it, and onResume uses it to
     * choose between the code screen and number entry.
     */
    boolean smsSent;

    /**
     * Milliseconds since the epoch, compared against System.currentTimeMillis() in onResume.
     */
    long smsSentTime;

    /**
     * Seconds left before another code may be requested; -1 or 0 means no wait is running.
     */
    long countdown = -1;
    final Handler timerHandler = new SecurityBindHandler(this);

    /** Counts the resend countdown down by one second, or re-enables the button once it has run out. */
    static void tickCountdown(SecurityBindActivity activity) {
        boolean finished;
        // The test and the decrement happen under the lock, so a reset to -1 from onBackPressed is
        // seen as finished. Example: countdown 5 becomes 4, the button shows 4, and the next tick
        // is posted; at 0 the button is re-enabled and no tick is posted, which ends the chain.
        synchronized (lock) {
            if (activity.countdown <= 0) {
                finished = true;
            } else {
                activity.countdown -= 1;
                finished = false;
            }
        }
        if (!finished) {
            activity.getCodeButton.setEnabled(false);
            activity.getCodeButton.setText(activity.getString(R.string.security_bind_button_get_code_again_format,
                    activity.countdown));
            activity.timerHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            activity.getCodeButton.setEnabled(true);
            activity.getCodeButton.setText(R.string.security_bind_button_get_code);
        }
    }

    /**
     * Reads the typed number into inputText and runs the code request, passing its result to
     * SecurityBindMobileCallback while the processing dialog is shown.
     */
    static void requestMobileCode(SecurityBindActivity activity) {
        activity.inputText = activity.inputEditor.getText().toString();
        activity.showTaskDialog(R.string.security_bind_processing,
                TaskRunner.run(MobileVerifyRequest.requestVcode(activity.inputText),
                        new SecurityBindMobileCallback(activity)), true);
    }

    /**
     * E-mail mode has no code step: the address is sent straight to ProfileRequest.forEmailUpdate
     * and the result goes to SecurityBindDoneCallback.
     */
    static void submitEmail(SecurityBindActivity activity) {
        activity.inputText = activity.emailEditor.getText().toString();
        activity.showTaskDialog(R.string.security_bind_processing,
                TaskRunner.run(ProfileRequest.forEmailUpdate(activity.inputText), new SecurityBindDoneCallback(activity)), true);
    }

    /**
     * Both the number and the code are read fresh from the editors at call time, so edits made
     * after the code request are what gets verified.
     */
    static void submitMobileBind(SecurityBindActivity activity) {
        activity.inputText = activity.inputEditor.getText().toString();
        activity.codeText = activity.codeEditor.getText().toString();
        activity.showTaskDialog(R.string.security_bind_processing,
                TaskRunner.run(MobileVerifyRequest.verifyMobile(activity.inputText, activity.codeText),
                        new SecurityBindCodeCallback(activity)), true);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.security_bind_activity);

        // A missing extra gives 1, which means e-mail mode.
        this.type = getIntent().getIntExtra("com.brinotro.xdd.yuan.Type", 1);

        this.hintText = (TextView) this.findViewById(R.id.bind_hint_text);
        this.inputEditor = (EditText) this.findViewById(R.id.bind_editor);
        this.emailEditor = (AutoCompleteTextView) this.findViewById(R.id.bind_email_editor);
        this.codeContainer = this.findViewById(R.id.bind_code_container);
        this.codeEditor = (EditText) this.findViewById(R.id.bind_code_editor);
        this.getCodeButton = (Button) this.findViewById(R.id.bind_code_button);
        this.okButton = (TextView) this.findViewById(R.id.bind_button_ok);

        this.hintText.setVisibility(View.VISIBLE);
        this.okButton.setVisibility(View.VISIBLE);
        // E-mail mode hides the hint, the number field, the ok button and the code area; the bind
        // action is given to the title bar by the configure call below.
        if (this.type == 1) {
            pendingTitle = getString(R.string.security_bind_title_email);

            this.hintText.setVisibility(View.GONE);
            this.inputEditor.setVisibility(View.GONE);
            this.okButton.setVisibility(View.GONE);
            this.emailEditor.setVisibility(View.VISIBLE);
            this.emailEditor.setHint(R.string.security_bind_hint_email);
            this.emailEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            this.codeContainer.setVisibility(View.GONE);
        } else {
            pendingTitle = getString(R.string.security_bind_title_mobile);

            pendingTitle = getString(R.string.security_bind_title_mobile);
            this.hintText.setText(R.string.security_bind_text_hint_mobile);
            this.inputEditor.setHint(R.string.security_bind_hint_mobile);
            this.inputEditor.setInputType(InputType.TYPE_CLASS_PHONE);
            this.codeContainer.setVisibility(View.GONE);
            this.okButton.setText(R.string.security_bind_button_get_code);
            this.getCodeButton.setText(R.string.security_bind_button_get_code);
            getCodeButton.setOnClickListener(new SecurityBindSubmitListener(this));
        }
        okButton.setOnClickListener(new SecurityBindNextListener(this));

        final TitleActionBar titleBar = (TitleActionBar) this.findViewById(R.id.title_bar);
        // In e-mail mode the title bar gets a bind label as its second button text, while mobile
        // mode passes null there.
        if (this.type == 1) {
            titleBar.configure(1, getString(R.string.common_back), 0, pendingTitle, 0,
                    getString(R.string.security_bind_button_bind), 0);
        } else {
            titleBar.configure(3, getString(R.string.common_back), 0, pendingTitle, 0, null, 0);
        }
        titleBar.setActionListener(new SecurityBindTitleListener(this));

    }

    @Override
    public void onBackPressed() {
        // After a code was sent, back returns to number entry instead of closing: countdown is
        // reset under the lock and the pending tick is removed, so no later tick relabels the
        // button.
        if (this.type == 2 && this.smsSent) {
            synchronized (lock) {
                countdown = -1;
            }
            timerHandler.removeMessages(1);

            this.smsSent = false;

            this.codeContainer.setVisibility(View.GONE);
            this.inputEditor.setVisibility(View.VISIBLE);
            this.okButton.setText(R.string.security_bind_button_get_code);
            this.hintText.setText(R.string.security_bind_text_hint_mobile);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Profile p = ProfileStore.getCurrentProfile();

        if (this.type == 2) {
            if (this.smsSent) {
                this.codeContainer.setVisibility(View.VISIBLE);
                this.inputEditor.setVisibility(View.GONE);
                // The remaining wait is recomputed from the send time, because the screen may have
                // been paused or recreated. Example: 12.5 s elapsed gives 59 - 12 = 47. From 59 s
                // on the formula would give 0, so the wait is treated as over.
                long l = System.currentTimeMillis() - smsSentTime;
                if (l >= 59 * 1000) {
                    this.countdown = -1;
                    this.getCodeButton.setText(R.string.security_bind_button_get_code);
                    this.getCodeButton.setEnabled(true);
                } else {
                    this.countdown = 59 - l / 1000;
                    startCountdown();
                }
            } else {
                this.codeContainer.setVisibility(View.GONE);
                this.inputEditor.setVisibility(View.VISIBLE);

                // The stored mobile number is prefilled only into an empty field, so text typed
                // before a pause is kept; selectAll lets new typing replace it.
                if (inputEditor.getText().length() == 0 && p.mobile != null && p.mobile.length() > 0) {
                    this.inputEditor.setText(p.mobile);
                    this.inputEditor.selectAll();
                }
            }
        } else {
            if (emailEditor.getText().length() == 0 && p.email != null && p.email.length() > 0) {
                this.emailEditor.setText(p.email);
                this.emailEditor.selectAll();
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the e-mail suggestion drop-down before the screen goes to the background.
        emailEditor.dismissDropDown();
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.brinotro.jjgdev.security_bind.type", this.type);
        outState.putBoolean("com.brinotro.jjgdev.security_bind.is_sms_sent", this.smsSent);
        outState.putLong("com.brinotro.jjgdev.security_bind.saved_sms_timestamp", this.smsSentTime);

        // A null editor text is saved as an empty string.
        this.inputText = (this.inputEditor.getText() == null) ? "" : this.inputEditor.getText().toString();
        outState.putString("com.brinotro.jjgdev.security_bind.text_editor", this.inputText);

        this.codeText = (this.codeEditor.getText() == null) ? "" : this.codeEditor.getText().toString();
        outState.putString("com.brinotro.jjgdev.security_bind.code_editor", this.codeText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs before onResume, so the restored smsSent and smsSentTime decide there whether
        // the code screen and a remaining countdown are rebuilt.
        super.onRestoreInstanceState(savedInstanceState);
        this.inputText = savedInstanceState.getString("com.brinotro.jjgdev.security_bind.text_editor");
        this.codeText = savedInstanceState.getString("com.brinotro.jjgdev.security_bind.code_editor");
        this.type = savedInstanceState.getInt("com.brinotro.jjgdev.security_bind.type");
        this.smsSent = savedInstanceState.getBoolean("com.brinotro.jjgdev.security_bind.is_sms_sent");
        this.smsSentTime = savedInstanceState.getLong("com.brinotro.jjgdev.security_bind.saved_sms_timestamp");
    }

    final void startCountdown() {
        this.smsSent = true;

        // A countdown that is still running (set by onResume) is kept; otherwise a fresh 60-second
        // wait starts and the old code text is cleared. Example: onResume with 47 seconds left
        // keeps 47 and the typed code.
        boolean fresh = countdown <= 0;
        long c = fresh ? 60 : countdown;

        this.getCodeButton.setEnabled(false);
        this.countdown = c;
        // Removing message 1 first leaves a single tick chain, so the countdown never drops by two
        // per second.
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(1, 1000);

        this.codeContainer.setVisibility(View.VISIBLE);
        this.okButton.setText(R.string.security_bind_button_bind);
        if (fresh) {
            this.codeEditor.setText("");
        }
        // The hint shows inputText after it has passed through StringUtils.replacePrefix with
        // "****".
        final String inputText = StringUtils.replacePrefix(this.inputText, "****");
        this.hintText.setText(getString(R.string.security_bind_text_hint_code_get_format, inputText));
        this.inputEditor.setVisibility(View.GONE);
    }

}
