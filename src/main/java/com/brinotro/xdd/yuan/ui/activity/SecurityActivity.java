/*
 * Drives an account-security screen whose single layout switches between a security home list,
 * password change, setting security questions, and resetting a forgotten password by security
 * questions, email or a phone verification code. The integer mode picks the branch, and every mode
 * change is followed by refreshView, which looks up the views again, toggles which layout sections
 * are visible and rebuilds the title bar. Title-bar presses check the inputs of the current mode
 * and pass a request to TaskRunner with a callback object, while showTaskDialog shows progress.
 * Question text moves between background tasks and the views through securityQuestions,
 * savedAnswers and dropdownItems. The phone flow runs a one-second countdown through handler,
 * guarded by the static lock.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.AuthRequest;
import com.brinotro.xdd.yuan.api.MobileVerifyRequest;
import com.brinotro.xdd.yuan.api.SecurityRequest;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also receives title-bar clicks through onButtonClicked: the left button steps back through the
 * modes and the right button submits the inputs of modes 0, 1, 3, 4 and 5.
 */
public class SecurityActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    /**
     * Message code posted to handler for each countdown tick; cancelCountdown removes pending
     * messages by this same code.
     */
    private static final int UPDATE_SECOND = 1;

    private String tag = SecurityActivity.class.getSimpleName();

    /**
     * the mode of this activity is set when this activity is started.
     * 也可不对此变量赋初值（值为0），在实际运行时通过getIntent获取。
     * 本变量主要用于区分各种activity模式。
     * 模式的改变通常伴随着调用refreshView（）从而更新页面元素。
     */
    int mode = 0;

    //      mode {
    private final static int MODE_PASSWORD = 0;
    private final static int MODE_FIRST_TIME = 1;
    private final static int MODE_RESET_PASSWORD = 3;
    /**
     * Answer-checking step of the question reset: fillQuestions leaves the answers blank and
     * attaches no dropdown in this mode.
     */
    private final static int MODE_SECURITY_QUESTION = 4;
    /**
     * Final step of a forgotten-password reset, where the new password is typed twice; the right
     * button sends it with the phone code or with the question answers, depending on codeSent.
     */
    private final static int MODE_RESET_PWD = 5;
    /**
     * Home list of the security settings, and the only mode whose title bar keeps left style 3.
     */
    private final static int MODE_HOME = 6;
    //      }

    List<String> securityQuestions = new ArrayList<String>();

    /**
     * Entries of the form question, newline, answer, the same shape collectAnswers builds;
     * fillQuestions uses them only when there are exactly three.
     */
    List<String> savedAnswers = new ArrayList<String>();

    /**
     * Default questions, each with a leading space, used as the first adapter contents of every
     * question row; FetchQuestionsTask appends to it.
     */
    List<String> dropdownItems = new ArrayList<String>();

    /**
     * One list per question row holding the entries last offered in that row's dropdown, so a
     * click position can be mapped back to text; onCreate fills it with three nulls so that
     * set(index) later works.
     */
    private List<List<String>> answerDropdownLists = new ArrayList<List<String>>(3);

    private TitleActionBar titleBar;

    /**
     * The title the screen was started with, kept as the left text of the title bar.
     */
    private String leftTitle;

    /**
     * The three question rows, built by refreshView in modes 1 and 4; mode 5 keeps whichever rows
     * were built last.
     */
    View[] answerViews;

    TextView getCodeButton;

    EditText bindCodeInput;

    EditText originPwdInput;

    EditText newPwdInput;

    EditText accountInput;

    LinearLayout selectionContainer;

    private LinearLayout changePwdLayout;

    private LinearLayout accountLayout;

    private LinearLayout resetOrModifyLayout;

    private TextView accountLabel;

    /**
     * Bundle keys: the origin-password key holds account and the email key holds inputAccount,
     * whatever the reset type.
     */
    private static String savedAccountKey = "bundle-saved-account";

    private static String savedOriginPasswordKey = "bundle-saved-origin-password";

    private static String savedEmailKey = "bundle-saved-email";

    private static String savedStatusKey = "bundle-saved-status";

    /**
     * Account text entered in the reset step, kept for the later question, reset and verify
     * requests.
     */
    private String inputAccount;

    /**
     * Account to prefill into the reset input; refreshView uses it once and sets it back to null.
     */
    private String pendingAccount;

    /**
     * Account used for password change and question saving; it comes from the Intent or from the
     * dialog opened by showResetDialog.
     */
    private String account;

    Boolean pendingSettings = false;

    Boolean pendingBinding = false;

    /**
     * 1 resets by questions, 2 by email, 3 by phone code; it is read from the Intent only in mode
     * 3.
     */
    private int resetType = 1;

    int lastMode = 0;

    /**
     * Phone number last entered in the reset step; refreshView shows it masked once a code has
     * been requested.
     */
    String phone;

    /**
     * Code typed in the phone step, kept so that mode 5 can send it with the new password.
     */
    private String verifyCode;

    AlertDialog dialog;

    private View dialogView;
    //各种秒数据
    long countdownSeconds = -1L;

    /**
     * Set once a phone code has been requested; it turns the reset step into code entry and makes
     * mode 5 send the code instead of question answers.
     */
    boolean codeSent = false;

    /**
     * Delivers the UPDATE_SECOND ticks; constructed with this activity.
     */
    Handler handler = new SecurityHandler(this);

    //储存共用一个锁
    static final Object lock = new Object();

    /**
     * 比较输入字段是否为空，以及输入长度/字符 是否合法
     * 有错时 invalid值不为-1
     */
    private static int checkPassword(final TextView v, int passwordType) {
        // Only a null text counts as empty; an empty string has length 0 and gets the length
        // message instead. Text shorter than 6 chars gets the length message, and longer text may
        // hold only ASCII letters, digits and underscore, so "abc_123" returns -1 and "abc-123"
        // gets the charset message.
        int invalid = -1;
        boolean empty = false;
        if (v.getText() == null) {
            empty = true;
        } else {
            String pwd = v.getText().toString();
            if (pwd.length() < 6) {
                invalid = R.string.change_passwd_invalid_length;
            } else if (!pwd.matches("^[0-9a-zA-Z_]{1,}$")) {
                // charset do not match (only 0-9A-Za-z_ is accepted)
                invalid = R.string.change_passwd_invalid_char;
            }
        }
        // invalid is still -1 whenever the text is null, so the empty message is chosen by
        // passwordType: 1 old, 2 new, 3 confirm, any other value the generic no-password text.
        if ((invalid == -1) && empty) {
            switch (passwordType) {
                case 1:
                    invalid = R.string.change_passwd_input_old;
                    break;
                case 2:
                    invalid = R.string.change_passwd_input_new;
                    break;
                case 3://confirm new passwd 输入新密码
                    invalid = R.string.change_pwd_input_login_confirm_new_pwd;
                    break;
                default:
                    invalid = R.string.password_alert_no_pwd;
                    break;
            }
        }
        return invalid;
    }

    /**
     * Opens the binding screen with the given type; its RESULT_OK under request code 32 makes
     * onActivityResult redraw this screen.
     */
    final void startBindActivity(int type) {
        Intent intent = new Intent(this, SecurityBindActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", type);
        startForResultWithTitle(intent, 32, title);
    }

    /**
     * Fills the three question rows either with the saved questions and answers
     * or with the default question list.
     */
    final void fillQuestions() {
        // Saved entries are used only when exactly three exist; otherwise the tip asks the user to
        // set questions and the first three defaults are shown, so securityQuestions must hold at
        // least three items. answerViews must already be built by refreshView.
        boolean hasSaved = savedAnswers != null && savedAnswers.size() == 3;
        TextView tip = (TextView) findViewById(R.id.modify_se_qu_tip);
        if (!hasSaved) {
            tip.setText(R.string.setting_security_question);
        }
        for (int i = 0; i < 3; i++) {
            View answerView = answerViews[i];
            TextView maskView = (TextView) answerView.findViewById(R.id.tv_mask);
            EditText answerInput = (EditText) answerView.findViewById(R.id.et_ans);
            // Dropdowns for picking another question are attached only while questions are being
            // chosen, not while answering them for a reset.
            if (mode != MODE_SECURITY_QUESTION) {
                AutoCompleteTextView ac = (AutoCompleteTextView) answerView.findViewById(R.id.auto_cmp);
                ac.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                        dropdownItems));
                ac.setOnItemClickListener(new DropdownItemListener(maskView, i));
            }
            String question;
            String answer;
            if (hasSaved) {
                // Splitting on the newline gives the question in part 0 and the stored answer in
                // part 1; in mode 4 the answer is blanked so the user must type it.
                String[] parts = savedAnswers.get(i).split("\n");
                question = parts[0];
                answer = mode != MODE_SECURITY_QUESTION ? parts[1] : "";
            } else {
                question = securityQuestions.get(i);
                answer = "";
            }
            maskView.setText(question);
            answerInput.setText(answer);
        }
        // Mask clicks open the question picker, so they are wired only in the same modes that got
        // adapters above.
        if (mode != MODE_SECURITY_QUESTION) {
            setMaskClickListeners();
        }
    }

    /**
     * Resumes a running countdown instead of restarting it: from -1 or 0 it starts at 60, while a
     * remaining 25 stays 25. refreshView then shows code entry because codeSent is now true.
     */
    final void startCountdown() {
        codeSent = true;
        countdownSeconds = countdownSeconds <= 0L ? 60L : countdownSeconds;
        handler.sendEmptyMessageDelayed(UPDATE_SECOND, 1000L);
        refreshView();
    }

    /**
     * The decrement happens under lock so cancelCountdown cannot interleave with it. Starting from
     * 2: the first tick shows 1 and reschedules, the next shows 0 and reschedules, and the one
     * after finds 0 and re-enables the button with its plain text.
     */
    final void updateCountdown() {
        boolean finished;
        synchronized (lock) {
            if (countdownSeconds <= 0L) {
                finished = true;
            } else {
                countdownSeconds -= 1L;
                finished = false;
            }
        }
        if (!finished) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.security_bind_button_get_code_again_format,
                    countdownSeconds));
            handler.sendEmptyMessageDelayed(UPDATE_SECOND, 1000L);
        } else {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.security_bind_button_get_code);
        }
    }

    /**
     * Only a successful return from the binding screen is handled; other results and request codes
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 32:
                    refreshView();
                    break;
            }
        }
    }

    /**
     * Must run after setContentView and after every mode change: it looks up views again, hides
     * the keyboard, shows the sections for mode and ends by rebuilding the title bar from the left
     * style, left text, title and right text chosen below.
     */
    final void refreshView() {
        selectionContainer = (LinearLayout) findViewById(R.id.se_selection_container);
        changePwdLayout = (LinearLayout) findViewById(R.id.change_pwd_ll);
        accountLayout = (LinearLayout) findViewById(R.id.account_ll);
        resetOrModifyLayout = (LinearLayout) findViewById(R.id.choose_reset_or_modify_se_action);
        getCodeButton = (TextView) findViewById(R.id.bind_code_button);
        // A new listener is attached on every refresh, replacing the one set before.
        getCodeButton.setOnClickListener(new VerifyClickListener(this));
        bindCodeInput = (EditText) findViewById(R.id.bind_code_editor);
        // initialize user interface
        int barTitleLeft = 0;
        int barTitleMiddle = 0;
        String barTitleRight = null;
        // The left text defaults to the title the screen was started with; several modes replace
        // it below.
        String barTitleText = leftTitle;
        //生成输入法类
        final InputMethodManager mgr = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(selectionContainer.getApplicationWindowToken(), 0);

        // Home shows only the settings list; a row's extra text is red when that setting is
        // missing.
        if (mode == MODE_HOME) {
            resetOrModifyLayout.setVisibility(View.VISIBLE);
            selectionContainer.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);

            title = getResources().getString(R.string.account_security);

            setupSettingItem(R.id.reset_pwd_item, R.string.modify_pwd, null, R.color.red,
                    new BindingClickListener(this));

            String modify_extra = null;
            // modify_extra stays null when questions are enabled, which hides that row's extra
            // text.
            if (ProfileStore.getCurrentProfile().questionsEnabled == 0) {
                modify_extra = getString(R.string.security_not_set_questions);
            }
            if (ProfileStore.getCurrentProfile().questionsEnabled == 0) {
                setupSettingItem(R.id.modify_se_item, R.string.modify_security_set_questions, modify_extra,
                        R.color.red, new SettingsClickListener(this));
            } else {
                setupSettingItem(R.id.modify_se_item, R.string.modify_security_modify_questions, modify_extra,
                        R.color.red, new SettingsEntryClickListener(this));
            }
            Profile profile = ProfileStore.getCurrentProfile();
            if (profile != null) {
                int extraColor;
                String extra;
                // A non-empty mobile or email is shown in gray; null or empty shows the not-bound
                // text in red.
                if (profile.mobile != null && profile.mobile.length() > 0) {
                    extraColor = R.color.gray_black;
                    extra = profile.mobile;
                } else {
                    extraColor = R.color.red;
                    extra = getString(R.string.common_not_binded);
                }

                setupSettingItem(R.id.settings_text_mobile, R.string.common_edit_mobile, extra, extraColor,
                        new ResendCodeClickListener(this));

                if (profile.email != null && profile.email.length() > 0) {
                    extraColor = R.color.gray_black;
                    extra = profile.email;
                } else {
                    extraColor = R.color.red;
                    extra = getString(R.string.common_not_binded);
                }

                setupSettingItem(R.id.settings_text_email, R.string.security_bind_title_email, extra, extraColor,
                        new SendCodeClickListener(this));
            }
        } else {
            resetOrModifyLayout.setVisibility(View.GONE);
        }

        // Reset step: only the account section is visible and the title follows resetType; any
        // other resetType leaves title unchanged.
        if (mode == MODE_RESET_PASSWORD) {
            selectionContainer.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountInput = (EditText) findViewById(R.id.account_se_qu_et);
            if (resetType == 1) {
                title = getResources().getString(R.string.reset_pwd_by_se_qu);
            } else if (resetType == 2) {
                title = getResources().getString(R.string.reset_pwd_by_email);
            } else if (resetType == 3) {
                title = getResources().getString(R.string.reset_pwd_by_phone);
            }
            barTitleRight = getResources().getString(R.string.emotion_delete_yes);
            barTitleText = getResources().getString(R.string.common_back);
            accountLabel = (TextView) findViewById(R.id.reset_pwd_get_account_label);
            if (resetType == 2) {
                accountLabel.setText(R.string.se_qu_account_et_label_text_email);
                accountInput.setHint(R.string.se_qu_account_et_hint_email);
            } else if (resetType == 3) {
                accountLabel.setText(R.string.se_qu_account_et_label_text_phone);
                accountInput.setHint(R.string.se_qu_account_et_hint_phone);
            }
            // After a code request the same section turns into code entry: the label shows phone
            // with its start masked, and the code input and resend button appear.
            if (codeSent) {
                title = getResources().getString(R.string.common_reset_pwd);
                String replacePrefix = StringUtils.replacePrefix(phone, "****");
                accountLabel.setText(getString(R.string.security_bind_text_hint_code_get_format, replacePrefix));
                accountInput.setVisibility(View.GONE);
                bindCodeInput.setVisibility(View.VISIBLE);
                bindCodeInput.setFocusable(true);
                getCodeButton.setVisibility(View.VISIBLE);
            }
            if (pendingAccount != null) {
                accountInput.setText(pendingAccount);
                pendingAccount = null;
            }
            // Left style 1 here; every other mode gets 3, which modes 0, 1, 4 and 5 change back to
            // 1 below, so only home keeps 3.
            barTitleLeft = 1;
        } else {
            accountLayout.setVisibility(View.GONE);
            barTitleRight = null;
            barTitleLeft = 3;
        }
        // Password change uses the origin field for the new password and the new field for its
        // confirmation, matching the checks in onButtonClicked.
        if (mode == MODE_PASSWORD) {
            // only required when modifying password
            barTitleText = getResources().getString(R.string.account_security);
            title = getResources().getString(R.string.modify_pwd);
            selectionContainer.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
            originPwdInput = (EditText) findViewById(R.id.pwd_input_et_origin);
            newPwdInput = (EditText) findViewById(R.id.pwd_input_et_new);

            final View view = findViewById(R.id.reset_pwd_auto_login_label);
            view.setVisibility(View.GONE);

            barTitleRight = getResources().getString(R.string.sure_modify);
            barTitleLeft = 1;
        } else if (mode == MODE_FIRST_TIME || mode == MODE_SECURITY_QUESTION || mode == MODE_RESET_PWD) {
            // The password section is shown only in mode 5, where the new password is typed next
            // to the reset step.
            if (mode != MODE_RESET_PWD) {
                changePwdLayout.setVisibility(View.GONE);
            } else {
                //用于输入修改登录密码
                changePwdLayout.setVisibility(View.VISIBLE);
            }
            if (mode == MODE_FIRST_TIME) {
                //设置安全选项
                barTitleText = getResources().getString(R.string.account_security);
                if (ProfileStore.getCurrentProfile().questionsEnabled == 0) {
                    title = getResources().getString(R.string.modify_security_set_questions);
                } else {
                    title = getResources().getString(R.string.modify_security_modify_questions);
                }
                barTitleRight = getResources().getString(R.string.common_save);
                barTitleLeft = 1;
            } else if (mode == MODE_SECURITY_QUESTION) {
                title = getResources().getString(R.string.common_reset_pwd);
                ((TextView) findViewById(R.id.modify_se_qu_tip))
                        .setText(R.string.common_reset_by_se_label_tx);
                barTitleRight = getResources().getString(R.string.emotion_delete_yes);
                selectionContainer.setVisibility(View.VISIBLE);
                barTitleLeft = 1;
            } else if (mode == MODE_RESET_PWD) {
                //忘记登录密码 重置登录密码
                selectionContainer.setVisibility(View.GONE);
                // Mode 5 reuses the same two fields with hints for the new and confirmed password
                // and shows the auto-login label.
                newPwdInput = (EditText) findViewById(R.id.pwd_input_et_new);
                originPwdInput = (EditText) findViewById(R.id.pwd_input_et_origin);
                originPwdInput.setHint(R.string.change_pwd_input_login_new_pwd);
                newPwdInput.setHint(R.string.change_pwd_input_login_confirm_new_pwd);
                final View view = findViewById(R.id.reset_pwd_auto_login_label);
                view.setVisibility(View.VISIBLE);
                barTitleRight = getResources().getString(R.string.common_save);

                findViewById(R.id.origin_pwd_root).setVisibility(View.VISIBLE);
                findViewById(R.id.reset_pwd_auto_login_label).setVisibility(View.VISIBLE);
                barTitleLeft = 1;
            }
            // Question rows are rebuilt for modes 1 and 4; each mask view carries its row's
            // AutoCompleteTextView as its tag, which MaskClickListener reads back.
            if (mode != MODE_RESET_PWD) {
                answerViews = new View[3];

                answerViews[0] = findViewById(R.id.se_qu_1);
                answerViews[1] = findViewById(R.id.se_qu_2);
                answerViews[2] = findViewById(R.id.se_qu_3);
                for (View av : answerViews) {
                    AutoCompleteTextView ac = (AutoCompleteTextView) av.findViewById(R.id.auto_cmp);
                    TextView tv = (TextView) av.findViewById(R.id.tv_mask);
                    tv.setTag(ac);
                }
                EditText ans[] = new EditText[3];
                ans[0] = (EditText) answerViews[0].findViewById(R.id.et_ans);
                ans[1] = (EditText) answerViews[1].findViewById(R.id.et_ans);
                ans[2] = (EditText) answerViews[2].findViewById(R.id.et_ans);
                // The IME action on answers 1 and 2 moves focus to the next answer; the last
                // answer's action hides the keyboard.
                for (int i = 0; i < 3 - 1; ++i) {
                    ans[i].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    ans[i].setOnEditorActionListener(new EditorActionListener(ans[i + 1]));
                }
                ans[2].setImeOptions(EditorInfo.IME_ACTION_DONE);
                ans[2].setOnEditorActionListener(new EditorActionListener(null));
            }
        }

        titleBar = (TitleActionBar) findViewById(R.id.pwd_confirm_qa_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(barTitleLeft, barTitleText, barTitleMiddle, title, barTitleRight);

    }

    /**
     * Fills one settings row: the label, the optional extra text in the given color (hidden when
     * extra is null), a hidden extra icon, a visible arrow and the click listener.
     */
    private void setupSettingItem(int id, int title, String extra, int extraColorId, View.OnClickListener l) {
        final View item = findViewById(id);
        item.setOnClickListener(l);
        TextView tv = (TextView) item.findViewById(R.id.select_tv);
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);

        ((ImageView) item.findViewById(R.id.extra_iv)).setVisibility(View.GONE);

        tv = (TextView) item.findViewById(R.id.extra_tv);
        tv.setTextColor(getResources().getColor(extraColorId));
        if (extra != null) {
            tv.setText(extra);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        ((ImageView) item.findViewById(R.id.item_arrow)).setVisibility(View.VISIBLE);
    }

    //错误对话框
    private final class ErrorDialogListener implements DialogInterface.OnClickListener {
        EditText editText;

        public ErrorDialogListener(EditText view) {
            editText = view;
        }

        @Override
        public final void onClick(DialogInterface dialog, int whichButton) {
            // The keyboard is reopened on the failed field 100 ms later through the app's main
            // handler, after the dialog has been dismissed.
            dialog.dismiss();
            XddApp.mainHandler.postDelayed(new ShowKeyboardRunnable(editText), 100L);
        }
    }

    /**
     * Outside touches do not close the dialog, so the user has to press OK, which returns focus to
     * the field.
     */
    private void showErrorDialog(EditText textView, int messageId) {
        AlertDialog invalid = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.common_ok, new ErrorDialogListener(textView)).create();
        invalid.setCanceledOnTouchOutside(false);
        invalid.show();
    }

    /** valid account format for reset password process */
    private void submitAccount() {
        // Empty input shows a prompt that matches resetType and stops here.
        inputAccount = accountInput.getText().toString();
        if (inputAccount == null || inputAccount.length() == 0) {
            if (resetType == 2) {
                toaster.showResMessage(R.string.se_qu_account_et_hint_email, 1);
            } else if (resetType == 3) {
                toaster.showResMessage(R.string.se_qu_account_et_hint_phone, 1);
            } else {
                toaster.showResMessage(R.string.se_qu_account_et_hint, 1);
            }
            return;
        }

        if (resetType == 2) {
            //匹配邮箱格式
            String regex = "^([a-zA-Z0-9_-])+((\\.([a-zA-Z0-9_-])+)){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(inputAccount);
            boolean isValidEmail = m.matches();
            if (isValidEmail) {
                final String email = inputAccount;
                showTaskDialog(R.string.processing_reset, null, false);
                // Email resets go straight to the request, and SecurityResetCallback receives the
                // result.
                TaskRunner.run(AuthRequest.forReset(email), new SecurityResetCallback(this));
            } else {
                Toast.makeText(this, R.string.email_error_tips, Toast.LENGTH_LONG).show();
            }
        } else if (resetType == 3) {
            //校验手机格式
            if (validateBindForm(accountInput, resetType, codeSent, bindCodeInput)) {
                if (codeSent) {
                    phone = accountInput.getText().toString();
                    verifyCode = bindCodeInput.getText().toString();
                    showTaskDialog(R.string.security_bind_processing,
                            TaskRunner.run(MobileVerifyRequest.verifyResetVcode(phone, verifyCode),
                                    new BindCodeCallback(this)), true);
                } else {
                    submitPhoneAccount();
                }
            }
        } else {// reset by security questions
            // Question resets, including any resetType other than 2 or 3, first load the account's
            // saved questions into savedAnswers.
            this.showTaskDialog(R.string.main_menu_processing_loading,
                    TaskRunner.run(new LoadQuestionsTask(inputAccount),
                            new SecurityVerifyCallback(this)), true);
        }
    }

    /**
     * Reuses the reset-password dialog layout with a changed hint and tip;
     * ResetDialogClickListener reads the input from dialogView, so that field must hold this
     * dialog's view.
     */
    final void showResetDialog(int titleResId) {
        dialogView = this.getLayoutInflater().inflate(R.layout.reset_password_dialog, null);
        ((EditText) dialogView.findViewById(R.id.reset_email))
                .setHint(R.string.modify_security_questions_dialog_hint);
        ((TextView) dialogView.findViewById(R.id.dialog_tip))
                .setText(R.string.modify_security_questions_dialog_tip);

        // 0 falls back to the enter-password title.
        if (titleResId == 0) {
            titleResId = R.string.enter_pwd;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setView(dialogView)
                .setPositiveButton(R.string.emotion_delete_yes, new ResetDialogClickListener())
                .setNegativeButton(R.string.common_cancel, new DialogDismissListener(this))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyListener(this));
        // The dialog is built in any case but shown only while the activity is resumed.
        if (this.isActivityResumed()) {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title at this point is kept as the left text that refreshView falls back to.
        leftTitle = title;
        setContentView(R.layout.security_activity);
        // If the layout could not be set, nothing else runs.
        if (contentViewFailed) {
            return;
        }
        Intent intent = getIntent();
        mode = intent.getIntExtra("com.brinotro.xdd.yuan.Type", -1);
        account = intent.getStringExtra("com.brinotro.xdd.yuan.String");
        pendingAccount = intent.getStringExtra("com.brinotro.xdd.yuan.Object");
        // A missing mode gives -1; any value other than 0, 1, 3 or 6 closes the screen.
        if (mode != MODE_PASSWORD && mode != MODE_FIRST_TIME && mode != MODE_RESET_PASSWORD
                && mode != MODE_HOME) {
            finish();
            return;
        }
        if (mode == MODE_RESET_PASSWORD) {
            // A missing flag gives -1, which matches none of the reset titles or hints, and
            // submitAccount then takes the question branch.
            resetType = intent.getIntExtra("com.brinotro.xdd.yuan.flag", -1);
        }
        // Three null slots let MaskClickListener call set(position) for each row before any
        // dropdown list exists.
        for (int i = 0; i < 3; ++i) {
            answerDropdownLists.add(null);
        }

        refreshView();// make this activity available
        // Setting questions first asks for the account in a dialog; its OK button fetches the
        // questions.
        if (mode == MODE_FIRST_TIME) {
            showResetDialog(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saves the same four fields that onRestoreInstanceState reads back.
            outState.putString(savedAccountKey, pendingAccount);
            outState.putString(savedEmailKey, inputAccount);
            outState.putString(savedOriginPasswordKey, account);
            outState.putInt(savedStatusKey, mode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingAccount = savedInstanceState.getString(savedAccountKey);
            inputAccount = savedInstanceState.getString(savedEmailKey);
            account = savedInstanceState.getString(savedOriginPasswordKey);
            mode = savedInstanceState.getInt(savedStatusKey);
            // Mode 1 fetches the questions again; modes 4 and 5 fall back to the reset step and
            // resubmit the saved account through submitAccount; any other unknown value returns
            // before refreshView and the superclass call.
            switch (mode) {
                case MODE_PASSWORD: {
                    break;
                }
                case MODE_FIRST_TIME: {
                    fetchSecurityQuestions();
                    break;
                }
                case MODE_RESET_PASSWORD: {
                    break;
                }
                case MODE_SECURITY_QUESTION:
                case MODE_RESET_PWD: {
                    mode = MODE_RESET_PASSWORD;
                    if (accountInput == null) {
                        accountInput = (EditText) findViewById(R.id.account_se_qu_et);
                    }
                    accountInput.setText(inputAccount);
                    submitAccount();
                    break;
                }
                case MODE_HOME: {
                    break;
                }
                default: {
                    return;
                }
            }
            refreshView();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The index passed to each listener selects that row's slot in answerDropdownLists.
     */
    final void setMaskClickListeners() {
        for (int i = 0; i < 3; i++) {
            final TextView maskView = (TextView) answerViews[i].findViewById(R.id.tv_mask);
            maskView.setOnClickListener(new MaskClickListener(i));
        }
    }

    private void fetchSecurityQuestions() {
        // The loading dialog stays up while both question requests in FetchQuestionsTask run;
        // SecuritySettingsCallback receives the result.
        showTaskDialog(
                R.string.note_detail_update_note,
                TaskRunner.run(new FetchQuestionsTask(), new SecuritySettingsCallback(this)), true);
    }

    /**
     * Returns true at the first row with an empty trimmed answer, leaving reply with only the rows
     * before it; otherwise reply gets three question-newline-answer entries in row order.
     */
    private boolean collectAnswers(List<String> reply) {
        boolean emptyExists = false;
        String question;
        String answer;
        for (View view : answerViews) {
            question = ((TextView) view.findViewById(R.id.tv_mask)).getText().toString().trim();
            answer = ((EditText) view.findViewById(R.id.et_ans)).getText().toString().trim();
            if (answer == null || answer.length() == 0) {
                emptyExists = true;
                break;
            }
            String q_a = question + "\n" + answer;
            reply.add(q_a);
            Logger.printVerbose(question);
        }
        return emptyExists;
    }

    private void clearPasswordInputs() {
        newPwdInput.setText("");
        originPwdInput.setText("");
    }

    @Override
    public void onBackPressed() {
        // Backing out of the phone code step stops the countdown and restores the phone entry,
        // staying in mode 3.
        if (mode == MODE_RESET_PASSWORD && resetType == 3
                && codeSent) {
            codeSent = false;
            cancelCountdown();
            codeSent = false;
            bindCodeInput.setVisibility(View.GONE);
            getCodeButton.setVisibility(View.GONE);
            accountLabel.setVisibility(View.VISIBLE);
            accountLabel.setText(R.string.se_qu_account_et_label_text_phone);
            accountInput.setVisibility(View.VISIBLE);
            accountInput.setHint(R.string.se_qu_account_et_hint_phone);
        } else if (mode == MODE_SECURITY_QUESTION
                || mode == MODE_RESET_PWD) {
            mode = MODE_RESET_PASSWORD;
            refreshView();
        } else if (mode == MODE_FIRST_TIME
                || mode == MODE_PASSWORD) {
            // Password change and question setup return to the home list; password fields are
            // cleared so typed passwords are not kept.
            if (mode == MODE_PASSWORD) {
                clearPasswordInputs();
            }
            mode = MODE_HOME;
            refreshView();
        } else {
            // Home and the reset step without a code fall through to the default back handling.
            super.onBackPressed();
        }
    }

    @Override
    public final void onButtonClicked(final int which) {
        // The left button repeats onBackPressed for modes 0, 1, 4 and 5; any other mode goes
        // through onBackPressed, so the phone code step is undone there or the screen closes.
        if (which == TitleActionBar.ClickTarget.TARGET_LEFT) {
            //当前activity的onBackPressed方法
            if (mode == MODE_SECURITY_QUESTION
                    || mode == MODE_RESET_PWD) {
                mode = MODE_RESET_PASSWORD;
                refreshView();
            } else if (mode == MODE_FIRST_TIME
                    || mode == MODE_PASSWORD) {
                if (mode == MODE_PASSWORD) {
                    clearPasswordInputs();
                }
                mode = MODE_HOME;
                refreshView();
            } else {
                onBackPressed();
            }
        } else if (which == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            // bar button clicked, if user is modifying question, compose
            // new settings.
            switch (mode) {
                // Both fields must pass checkPassword and be equal; only origin is then sent
                // together with account.
                case MODE_PASSWORD: {
                    // modifying password
                    String origin = originPwdInput.getText().toString().trim();
                    String in = newPwdInput.getText().toString().trim();

                    // do internal format check
                    int ret = checkPassword(originPwdInput, 2);//new passwd
                    if (ret != -1) {
                        this.showErrorDialog(originPwdInput, ret);
                        break;
                    }
                    ret = checkPassword(newPwdInput, 3);//confirm new passwd
                    if (ret != -1) {
                        this.showErrorDialog(newPwdInput, ret);
                        break;
                    }
                    if (!origin.equals(in)) {
                        showErrorDialog(newPwdInput, R.string.change_pwd_input_not_same);
                        break;
                    }

                    // sending request
                    showTaskDialog(R.string.processing_saving_settings,
                            TaskRunner.run(SecurityRequest.changePassword(account, origin),
                                    new PwdModifyCallback(this)), true);
                    break;
                }

                // All three answers are required before the questions are saved for account.
                case MODE_FIRST_TIME: {
                    // set security questions
                    ArrayList<String> postReqAnswers = new ArrayList<String>();
                    boolean emptyExists = this.collectAnswers(postReqAnswers);

                    if (emptyExists) {
                        toaster.showResMessage(R.string.modify_se_qu_empty_tip, 1);
                        break;
                    }

                    showTaskDialog(R.string.operating,
                            TaskRunner.run(SecurityRequest.saveMyQuestions(account, postReqAnswers),
                                    new FirstTimeCallback(this)), true);
                    break;
                }

                // The reset step's submit runs the email, phone or question branch by resetType.
                case MODE_RESET_PASSWORD:
                    this.submitAccount();
                    break;

                // Sends the typed answers for inputAccount to be checked against the stored ones.
                case MODE_SECURITY_QUESTION: {
                    // reset password via security question
                    ArrayList<String> postReqAnswers = new ArrayList<String>();
                    boolean emptyExists = this.collectAnswers(postReqAnswers);

                    if (emptyExists) {
                        toaster.showResMessage(R.string.modify_se_qu_empty_tip, 1);
                        break;
                    }

                    showTaskDialog(R.string.role_sending_verify_code,
                            TaskRunner.run(SecurityRequest.verifyQuestions(inputAccount, postReqAnswers),
                                    new SecurityQuestionVerifyCallback(this)), true);
                    break;
                }
                case MODE_RESET_PWD: {
                    // With a phone code, the new password is sent with inputAccount and the kept
                    // verifyCode, after the same two-field checks as password change.
                    if (codeSent) {
                        String origin = originPwdInput.getText().toString().trim();
                        String in = newPwdInput.getText().toString().trim();

                        // do internal format check
                        int ret = checkPassword(originPwdInput, 2);
                        if (ret != -1) {
                            this.showErrorDialog(originPwdInput, ret);
                            break;
                        }
                        ret = checkPassword(newPwdInput, 3);
                        if (ret != -1) {
                            this.showErrorDialog(newPwdInput, ret);
                            break;
                        }

                        if (!origin.equals(in)) {
                            showErrorDialog(newPwdInput, R.string.change_pwd_input_not_same);
                            break;
                        }

                        showTaskDialog(R.string.processing_saving_settings,
                                TaskRunner.run(SecurityRequest.resetMobilePassword(inputAccount, verifyCode,
                                        origin), new BindFinishCallback(this)), true);
                    } else {
                        String origin = originPwdInput.getText().toString().trim();
                        String in = newPwdInput.getText().toString().trim();

                        // do internal format check
                        int ret = checkPassword(originPwdInput, 2);
                        if (ret != -1) {
                            this.showErrorDialog(originPwdInput, ret);
                            break;
                        }
                        ret = checkPassword(newPwdInput, 3);
                        if (ret != -1) {
                            this.showErrorDialog(newPwdInput, ret);
                            break;
                        }

                        if (!origin.equals(in)) {
                            showErrorDialog(newPwdInput, R.string.change_pwd_input_not_same);
                            break;
                        }

                        // Without a code, the answers come from the rows still held in answerViews
                        // and are sent with the new password.
                        ArrayList<String> postReqAnswers = new ArrayList<String>();
                        boolean emptyExists = this.collectAnswers(postReqAnswers);

                        if (emptyExists) {
                            toaster.showResMessage(R.string.modify_se_qu_empty_tip, 1);
                            break;
                        }

                        showTaskDialog(R.string.processing_saving_settings,
                                TaskRunner.run(SecurityRequest.resetPasswordByQuestions(inputAccount, origin,
                                        postReqAnswers), new SecurityHomeCallback(this)), true);
                        break;
                    }
                    break;
                }

                default:
                    break;
            }
        }

    }

    /**
     * Requests a reset code for the entered phone; ResetPwdCallback handles the result.
     */
    final void submitPhoneAccount() {
        phone = accountInput.getText().toString();
        showTaskDialog(R.string.security_bind_processing,
                TaskRunner.run(MobileVerifyRequest.requestResetVcode(phone), new ResetPwdCallback(this)),
                true);
    }

    /**
     * Setting -1 under lock ends any tick in progress and removing pending messages stops further
     * ticks, so the next startCountdown begins again at 60.
     */
    final void cancelCountdown() {
        synchronized (lock) {
            countdownSeconds = -1L;
        }
        handler.removeMessages(UPDATE_SECOND);
    }

    private final class EditorActionListener implements TextView.OnEditorActionListener {
        private EditText nextField;

        public EditorActionListener(EditText nextField) {
            this.nextField = nextField;
        }

        @Override
        public final boolean onEditorAction(final TextView v, final int actionId,
                                            final KeyEvent event) {
            // Hardware keys send a down and an up event; the down event is consumed without action
            // so focus moves once per press, while a null event from the soft keyboard falls
            // through.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (this.nextField != null) {
                this.nextField.requestFocus();
            } else {
                final InputMethodManager mgr = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
    }

    private final class DropdownItemListener implements AdapterView.OnItemClickListener {
        private TextView maskView;

        private int answerIndex;

        public DropdownItemListener(TextView maskTextView, int index) {
            maskView = maskTextView;
            answerIndex = index;
        }

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View v, final int position,
                                      final long id) {
            // position indexes the list MaskClickListener saved for this row, which matches what
            // it put in the adapter; entries carry a leading space that collectAnswers trims away.
            final String qu = answerDropdownLists.get(answerIndex).get(position);
            maskView.setText(qu);
        }
    }

    private final class LoadQuestionsTask extends BackgroundTask {
        String accountValue;

        public LoadQuestionsTask(String account) {
            accountValue = account;
        }

        @Override
        public final void execute() throws Exception {
            // Replaces savedAnswers with the entries stored for the account, in the
            // question-newline-answer form fillQuestions splits.
            final SecurityRequest rqt = SecurityRequest.fetchUserQuestions(accountValue);
            rqt.execute();
            savedAnswers = rqt.getQuestionAnswers();
        }
    }

    private final class FetchQuestionsTask extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            // Two requests in sequence: the default question list, appended to dropdownItems with
            // a leading space, then the questions saved for account, which go into savedAnswers.
            final SecurityRequest rqt = SecurityRequest.fetchQuestions();
            rqt.execute();
            securityQuestions = rqt.getQuestionAnswers();
            for (String item : securityQuestions) {
                dropdownItems.add(" " + item);
            }

            final SecurityRequest fetchRqt = SecurityRequest.fetchMyQuestions(account);
            fetchRqt.execute();
            savedAnswers = fetchRqt.getQuestionAnswers();
        }
    }

    final class ShowKeyboardRunnable implements Runnable {
        private EditText editText;

        public ShowKeyboardRunnable(EditText view) {
            this.editText = view;
        }

        @Override
        public final void run() {
            // Puts the cursor at the end of the text before focusing, then asks for the keyboard
            // if the service exists.
            this.editText.setSelection(this.editText.length());
            this.editText.requestFocus();
            final InputMethodManager mgr = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private final class ResetDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            final EditText userName = (EditText) dialogView.findViewById(R.id.reset_email);
            // The dialog input is checked with the password rules and the generic empty message;
            // on failure the toast shows, the field is cleared and a new dialog replaces this one.
            int ret = checkPassword(userName, 0);
            if (ret != -1) {
                toaster.showResMessage(ret, 1);
                userName.setText("");
                showResetDialog(0);
            } else {
                // On success the trimmed input becomes account and the questions are fetched for
                // it.
                account = userName.getText().toString().trim();
                fetchSecurityQuestions();
            }
        }
    }

    private final class MaskClickListener implements View.OnClickListener {
        int position;

        public MaskClickListener(final int p) {
            position = p;
        }

        @Override
        public final void onClick(final View v) {

            // Hides the keyboard of whatever view has focus so the dropdown is not covered.
            final InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            if (imm != null) {
                final View rootView = getCurrentFocus();
                if (rootView != null) {
                    final IBinder windowToken = rootView.getWindowToken();
                    if (windowToken != null) {
                        imm.hideSoftInputFromWindow(windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
            // The tag set in refreshView links the clicked mask to its row's AutoCompleteTextView.
            AutoCompleteTextView ac = (AutoCompleteTextView) v.getTag();
            final ArrayAdapter<String> adapter = (ArrayAdapter<String>) ac.getAdapter();
            List<String> dropdownSrc = new ArrayList<String>();
            adapter.clear();

            // Offers only defaults not shown in any row: with defaults A, B, C, D and rows showing
            // A, B, C, only " D" is offered. Trimming both sides lets the space-prefixed mask text
            // match a default.
            List<String> qus = new ArrayList<String>();
            for (int i = 0; i < 3; ++i) {
                String qu = ((TextView) answerViews[i].findViewById(R.id.tv_mask))
                        .getText().toString().trim();
                qus.add(qu);
            }
            for (String item : securityQuestions) {
                boolean single = true;
                for (String qu : qus) {
                    if (qu.trim().equals(item.trim())) {
                        single = false;
                    }
                }
                if (single) {
                    dropdownSrc.add(" " + item.trim());
                    adapter.add(" " + item.trim());
                }
            }
            adapter.notifyDataSetChanged();
            // Puts a single space in the field, which every offered entry begins with, and focuses
            // it.
            ac.setText(" ");
            ac.requestFocus();

            Logger.printVerbose(answerDropdownLists.size() + "");
            Logger.printVerbose(position + "");
            // Saves what was offered in this row so DropdownItemListener can turn a click position
            // into text.
            answerDropdownLists.set(position, dropdownSrc);

        }
    }

}
