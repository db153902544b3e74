/*
 * Runs the sign-in screen. It checks the login name and password locally, then starts an
 * asynchronous AuthRequest and turns server error tags into dialogs or toasts. Wrong-password
 * failures are counted per login name, and after three in a row a forgot-password dialog is
 * offered. The count survives instance-state recreation. Stored accounts appear as a horizontal
 * list of avatars that is refreshed on every resume. Picking an account with a token activates it
 * and opens HomeActivity; picking one with only an account string fills in the login name. In
 * onCreate, credentials found in the login.properties file fill both fields and start sign-in at
 * once.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.AuthRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.UpdateChecker;
import com.brinotro.xdd.yuan.views.HorizontalListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class SignInActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    /**
     * Read from the intent extras and set to HomeActivity when absent. The default is applied only
     * when extras exist, so without extras it stays null.
     */
    Class<?> targetActivity;
    /**
     * Holds the whole incoming extras bundle; it is set only when extras exist.
     */
    Bundle intentExtras;
    /// 存储flag bit
    boolean hasFlag;

    /**
     * The login name that wrongPwdCount applies to. A failure for a different name restarts the
     * count.
     */
    private String wrongPwdLoginName = null;
    int wrongPwdCount = 0;
    EditText loginNameEdit;
    EditText passwordEdit;

    View loginNameUnderline;
    View passwordUnderline;

    RelativeLayout cleanLoginNameButton;
    RelativeLayout cleanPasswordButton;

    private ImageView splashLogo;

    /**
     * Resets the wrong-password count. The trimmed login name is passed on only if it matches one
     * of the accepted forms: "13800000000" is passed, while "abc" or an empty field opens the
     * reset screen with no name.
     */
    void startPasswordReset() {
        wrongPwdCount = 0;
        Intent intent = new Intent(this, SecuritySelectActivity.class);
        String loginName = loginNameEdit.getText().toString().trim();
        if (loginName != null && loginName.length() != 0) {
            if (!loginName.matches("^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$")
                    && !loginName.matches("^[089]\\d{5,11}$")
                    && !loginName.matches("^1\\d{10}$")) {
                loginName = null;
            }
        } else {
            loginName = null;
        }
        if (loginName != null) {
            intent.putExtra("com.brinotro.xdd.yuan.String", loginName);
        }
        startActivity(intent);
    }

    // Shows the clear button only while focused with text; colors the underline by focus state.
    void updateEditorState(EditText edit, View underline, View clearButton, boolean focused) {
        clearButton.setVisibility(focused && edit.getText() != null && edit.getText().length() > 0
                ? View.VISIBLE : View.GONE);
        underline.setBackgroundColor(getResources()
                .getColor(focused ? R.color.sign_in_editor_line_focused : R.color.sign_in_editor_line_normal));
    }

    /**
     * An empty field is left alone. Otherwise the text is cleared and the keyboard is reopened on
     * it after the usual delay.
     */
    void clearText(EditText edit) {
        if (edit.getText() != null && edit.getText().length() != 0) {
            edit.setText("");
            showKeyboardDelayed(edit);
        }
    }

    boolean validateInput() {
        boolean valid = false;
        EditText focusEditText = null;
        int message;
        boolean loginNameWrong;
        if (loginNameEdit.getText() != null) {
            String loginName = loginNameEdit.getText().toString();
            if (loginName.length() != 0) {
                if (!loginName.matches("^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$")
                        && !loginName.matches("^[089]\\d{5,11}$")
                        && !loginName.matches("^1\\d{10}$")) {
                    message = R.string.signin_alert_invalid_login_name;
                    loginNameWrong = true;
                } else {
                    message = 0;
                    loginNameWrong = false;
                }
            } else {
                message = R.string.signin_alert_no_email;
                loginNameWrong = true;
            }
        } else {
            message = R.string.signin_alert_no_email;
            loginNameWrong = true;
        }

        if (loginNameWrong) {
            focusEditText = loginNameEdit;
        } else {
            boolean passwordWrong;
            if (passwordEdit.getText() != null) {
                String password = passwordEdit.getText().toString();
                if (password.length() > 0) {
                    // Only the length is checked: "12345" gives the invalid-password alert,
                    // "123456" passes.
                    if (password.length() < 6) {
                        message = R.string.signin_alert_invalid_pwd;
                        passwordWrong = true;
                    } else {
                        passwordWrong = false;
                    }
                } else {
                    message = R.string.signin_alert_no_pwd;
                    passwordWrong = true;
                }
            } else {
                message = R.string.signin_alert_no_pwd;
                passwordWrong = true;
            }
            if (passwordWrong) {
                focusEditText = passwordEdit;
            }
        }

        if (focusEditText != null) {
            new AlertDialog.Builder(this)
            .setTitle(R.string.signin_alert_title)
            .setMessage(message)
            .setNeutralButton(R.string.common_ok, new SignInEditDialogListener(this, focusEditText))
            .show();
        } else {
            // Valid only when neither field was flagged; in that case no dialog is shown.
            valid = true;
        }
        return valid;
    }

    void showKeyboard(EditText edit) {
        Logger.debug("showing keyboard:request focus..");
        // The soft keyboard is requested only when the field actually takes focus.
        if (edit.requestFocus()) {
            Logger.debug("showing keyboard: focus requested");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, 0);
        }
    }

    void startRegister() {
        startActivity(new Intent(this, EditKindgergartenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.signin_activity);
        if (contentViewFailed) return;

        if (AppInfo.isNotSamsungChannel()) {
            UpdateChecker.installPendingUpdate(this);
        }
        EditorActionListener eAListener=new EditorActionListener();
        splashLogo = (ImageView) findViewById(R.id.splash_logo);
        loginNameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.edit_passwd);
        loginNameUnderline = findViewById(R.id.editor_underline_login_name);
        passwordUnderline = findViewById(R.id.editor_underline_password);
        cleanLoginNameButton = (RelativeLayout) findViewById(R.id.clean_login_name);
        cleanPasswordButton = (RelativeLayout) findViewById(R.id.clean_login_pwd);
        // Each field gets its own watcher tied to its underline and clear button, so typing
        // updates only that field's look.
        loginNameEdit.addTextChangedListener(new FieldTextWatcher(loginNameEdit, loginNameUnderline, cleanLoginNameButton));
        passwordEdit.addTextChangedListener(new FieldTextWatcher(passwordEdit, passwordUnderline, cleanPasswordButton));
        passwordEdit.setOnEditorActionListener(eAListener);
        loginNameEdit.setOnFocusChangeListener(new SignInMobileFocusListener(this));
        passwordEdit.setOnFocusChangeListener(new SignInCodeFocusListener(this));
        cleanLoginNameButton.setOnClickListener(new SignInSendCodeListener(this));
        cleanPasswordButton.setOnClickListener(new SignInResendListener(this));
        hasFlag = false;
        Bundle extras = getIntent().getExtras();
        String name = null;
        boolean showIntro = false;
        // The targetActivity default is set inside this branch, so it depends on the intent
        // carrying extras.
        if (extras != null) {
            showIntro = extras.getBoolean("com.brinotro.xdd.show_intro", false);
            hasFlag = extras.getBoolean("com.brinotro.xdd.yuan.flag", false);
            name = extras.getString("com.brinotro.xdd.yuan.String");
            // 1、值为Class；2、为null代表属于未指定
            targetActivity = (Class<?>) extras.getSerializable("com.brinotro.xdd.yuan.activity");
            intentExtras = extras;
            if (targetActivity == null) {
                targetActivity = HomeActivity.class;
            }
        }
        TitleActionBar commonTitleButton = ((TitleActionBar) findViewById(R.id.common_title));
        RelativeLayout signinLayout = (RelativeLayout)findViewById(R.id.rl_signin);
        // The intro variant shows a title bar with a back button, hides the splash logo and uses
        // the window background color. Otherwise the logo shows on white.
        if (showIntro) {
            commonTitleButton.setVisibility(View.VISIBLE);
            commonTitleButton.configure(3,
                                        getString(R.string.common_back),
                                        0,
                                        getString(R.string.account_signin),
                                        0,
                                        null,
                                        0);
            commonTitleButton.setActionListener(this);
            splashLogo.setVisibility(View.GONE);
            signinLayout.setBackgroundResource(R.color.common_window_background);
        } else {
            commonTitleButton.setVisibility(View.GONE);
            splashLogo.setVisibility(View.VISIBLE);
            signinLayout.setBackgroundResource(R.color.white);
        }
        // When a name arrives in the extras, it is filled in and the keyboard opens on the
        // password field instead of the login name.
        if (name != null && name.length() > 0) {
            loginNameEdit.setText(name);
            showKeyboardDelayed(passwordEdit);
        } else {
            showKeyboardDelayed(loginNameEdit);
        }

        findViewById(R.id.reset_password).setOnClickListener(new SignInClickListener(this));

        pendingTitle = getResources().getString(R.string.account_signin);
        findViewById(R.id.btn_submit).setOnClickListener(new SignInSubmitListener(this));
        findViewById(R.id.btn_register).setOnClickListener(new SignInNextListener(this));
        // When stored credentials are found, sign-in starts here without validateInput. The
        // account list below is bound after this call.
        if (getDialogContext()) {
            signIn();
        }
        findViewById(R.id.keyboard_overlay).setOnTouchListener(new SignInTouchListener(this));

        // Views and adapter are bound once here; the data is loaded in onResume.
        accountListContainer = (LinearLayout) findViewById(R.id.horizontal_account_list_container);
        accountList = (HorizontalListView) findViewById(R.id.horizontal_account_list);
        accountAdapter = new AccountAdapter();
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AccountItemClickListener());
    }

    void hideKeyboard(final EditText edit) {
        Logger.debug("Hiding keyboard.");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private void showKeyboardDelayed(final EditText edit) {
        // The focus and keyboard work is posted 200 ms later on the app's main handler rather than
        // done at once.
        XddApp.mainHandler.postDelayed(new SignInFocusRunnable(this, edit), 200);
    }

    @Override
    public final void onButtonClicked(final int btnId) {
        switch (btnId) {
        case TitleActionBar.ClickTarget.TARGET_LEFT:
            // The title bar's back button finishes this activity, while the hardware back key
            // calls returnToRoot instead.
            finish();
            break;
        default:
            break;
        }
    }

    private HorizontalListView accountList;
    private AccountAdapter accountAdapter;
    private LinearLayout accountListContainer;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the list matches the accounts currently stored.
        accountAdapter.refreshAccounts();

        if (accountAdapter.getCount() == 0) {
            accountList.setVisibility(View.GONE);
        }
        else {
            accountList.setVisibility(View.VISIBLE);

            if (accountAdapter != null && accountAdapter.getCount() > 0) {
                int accountCount = accountAdapter.getCount();
                int itemWidth = getResources().getDimensionPixelSize(R.dimen.signin_account_item_width);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)accountListContainer.getLayoutParams();

                // Up to three accounts get the exact width. With more, the container shows three
                // items and a third of the next. Example: itemWidth 90 px and 5 accounts give 3*90
                // + 30 = 300 px.
                if (accountCount <= 3) {
                    params.width = accountCount * itemWidth;
                }
                else {
                    params.width = 3 * itemWidth + itemWidth / 3;
                }

                accountListContainer.setLayoutParams(params);
            }

            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the count and its login name are saved, so recreating the activity keeps the
        // wrong-password streak.
        outState.putInt("com.brinotro.xdddev.signin.wrong_pwd_count", wrongPwdCount);
        outState.putString("com.brinotro.xdddev.signin.wrong_pwd_login_name", wrongPwdLoginName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wrongPwdCount = savedInstanceState.getInt("com.brinotro.xdddev.signin.wrong_pwd_count", 3);
        wrongPwdLoginName = savedInstanceState.getString("com.brinotro.xdddev.signin.wrong_pwd_login_name");
    }

    @Override
    public void onBackPressed()
    {
        returnToRoot();
    }

    /**
     * The raw, untrimmed field text is sent. The progress dialog gets the task handle, and the
     * same handle is registered with addTask.
     */
    final void signIn() {
        hideKeyboard(loginNameEdit);
        TaskRunner.TaskHandle handle = TaskRunner.run(
                AuthRequest.signIn(loginNameEdit.getText().toString(), passwordEdit.getText().toString()),
                new SignInCallback(this));

        showTaskDialog(R.string.processing_signin, handle, true);

        this.addTask(handle);
    }

    void clearPassword(boolean focus) {
        passwordEdit.setText("");
        if (focus) {
            passwordEdit.requestFocus();
        }
    }

    @Override
    public final void handleError(int tag, AppException appError, int taskCode) {
        // Used in the messages below; becomes an empty string when the field has no text.
        String email = loginNameEdit.getText() != null ? loginNameEdit.getText().toString() : "";

        switch (tag) {
        // 20021 and 20022 share one message format and differ only in the label passed in, email
        // or mobile.
        case 20021:
            showAlert(getString(R.string.signin_alert_title),
                    getString(R.string.signin_authorization_failed_not_bind_format,
                            getString(R.string.str_email),
                            email),
                    true);
            break;
        case 20022:
            showAlert(getString(R.string.signin_alert_title),
                    getString(R.string.signin_authorization_failed_not_bind_format,
                            getString(R.string.str_mobile),
                            email),
                    true);
            break;
        // 20023 and 20025 show the same account-not-found message and differ only in the flag
        // passed to showAlert.
        case 20023:
        case 20025:
            showAlert(getString(R.string.signin_alert_title),
                    getString(R.string.signin_alert_account_not_exist_format, email),
                    tag == 20023);
            break;
        case 20024:
            if (wrongPwdLoginName == null || !email.equals(wrongPwdLoginName)) {
                wrongPwdCount = 0;
                wrongPwdLoginName = email;
            }
            wrongPwdCount++;
            if (wrongPwdCount < 3) {
                showAlert(getString(R.string.signin_alert_title),
                        getString(R.string.signin_authorization_failed_format, email), true);
            } else if (isActivityResumed()) {
                AlertDialog forgotDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.signin_alert_forget_password_title)
                .setMessage(R.string.signin_alert_forget_password_message)
                .setNegativeButton(R.string.common_cancel, new SignInDialogDismissListener(this))
                .setPositiveButton(R.string.signin_alert_forget_password, new SignInDialogOkListener(this))
                .create();
                forgotDialog.setCanceledOnTouchOutside(false);
                forgotDialog.show();
            }
            break;
        case 20026:
            // A wrong-client failure shows a toast and empties the password without moving focus.
            toaster.showResMessage(R.string.signin_alert_wrong_client, 1);
            clearPassword(false);
            break;
        case 20027:
            showAlert(getString(R.string.signin_alert_title),
                    getString(R.string.signin_alert_not_support),
                    false);
            break;
        default:
            super.handleError(tag, appError, taskCode);
            break;
        }
    }

    /**
     * Dialogs are shown only while the activity is resumed; otherwise the alert is dropped. The
     * indicate flag goes to the dismiss listener.
     */
    private void showAlert(String title, String msg, boolean indicate) {
        if (isActivityResumed()) {
            AlertDialog dialog = new AlertDialog.Builder(SignInActivity.this)
            .setTitle(title)
            .setMessage(msg)
            .setNeutralButton(R.string.common_ok, new SignInDialogCancelListener(this))
            .create();
            dialog.setOnDismissListener(new SignInDismissListener(this, indicate));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private final class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
            // Fires when the event is null or is not a key-down, so a hardware Enter signs in
            // once, on key-up. Returning true consumes every editor action on the password field.
            if ((event == null || event.getAction() != KeyEvent.ACTION_DOWN) && validateInput()) {
                signIn();
            }

            return true;
        }
    }

    private final class FieldTextWatcher implements TextWatcher {
        private EditText editText;
        private View underline;
        private View clearButton;

        public FieldTextWatcher(EditText paramEditText, View paramView, View clearButton) {
            this.editText = paramEditText;
            this.underline = paramView;
            this.clearButton = clearButton;
        }

        @Override
        public final void afterTextChanged(Editable paramEditable) {
        }

        @Override
        public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            // Refreshes the clear button and underline using the field's current focus, so text
            // set while unfocused keeps the clear button hidden.
            updateEditorState(this.editText, this.underline, this.clearButton, this.editText.isFocused());
        }

        @Override
        public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
                int paramInt3) {

        }
    }

    /**
     * Reads the app-private file login.properties. Both "email" and "pwd" must be present to fill
     * the fields and return true. Any exception, such as the file not existing, is swallowed and
     * yields false.
     */
    private boolean getDialogContext() {
        boolean login = false;
        try {
            Properties properties = new Properties();
            InputStream localInputStream = XddApp.appContext.openFileInput("login.properties");
            properties.load(localInputStream);
            localInputStream.close();
            String email = properties.getProperty("email", null);
            String password = properties.getProperty("pwd", null);
            if (email != null && password != null) {
                loginNameEdit.setText(email);
                passwordEdit.setText(password);
                login = true;
            }
        } catch (Exception localException) {
        }
        return login;
    }

    private final class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(SignInActivity.this);
        private List<Account> accounts;

        public AccountAdapter() {
        }

        /**
         * The previous list is cleared before the DAO's list replaces it. The new size is
         * returned, though onResume reads getCount instead.
         */
        public final int refreshAccounts() {
            if (accounts != null) {
                accounts.clear();
            }

            accounts = AccountDao.getAllAccounts();

            return accounts.size();
        }

        @Override
        public final int getCount() {
            return accounts != null ? accounts.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return accounts != null ? accounts.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder;

            // Views are reused through a holder kept in the tag. The avatar is set only when both
            // the account and its user are found.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.account_gridview_item, parent, false);
                holder = new AccountViewHolder();

                holder.avatar = (ImageView) convertView.findViewById(R.id.item_image);
                convertView.setTag(holder);
            }
            else {
                holder = (AccountViewHolder) convertView.getTag();
            }

            if (accounts != null) {
                Account account = accounts.get(position);

                if (account != null) {
                    User user = UserDao.getUser(account.userid);

                    if (user != null) {
                        ImageLoader.displayAvatar(holder.avatar, SignInActivity.this, user.icon, user.gender);
                    }
                }
            }

            return convertView;
        }

        private final class AccountViewHolder {
            ImageView avatar;
        }
    }

    private final class AccountItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adaptView, View view, int position, long id) {
            Account account = (Account) accountAdapter.getItem(position);

            // An account with a token is signed in directly: all accounts are deactivated, this
            // one is marked with status 1 and saved, then HomeActivity is opened with CLEAR_TOP.
            if (account != null && account.token != null && account.token.length() > 0) {
                AccountDao.deactivateAllAccounts();
                account.status = 1; // 当前选中账号
                AccountDao.saveAccount(account);

                Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
            else if (account != null && account.accountString != null && account.accountString.length() > 0) {
                String oldAccountString = loginNameEdit.getText() != null ? loginNameEdit.getText().toString() : "";

                // The login name is replaced only when it differs, so choosing the account already
                // entered leaves the field as it is. In both cases focus then moves to the
                // password.
                if (!(oldAccountString.length() > 0 && oldAccountString.equals(account.accountString))) {
                    loginNameEdit.setText(account.accountString);
                }

                showKeyboardDelayed(passwordEdit);
            }
        }
    }
}
