/*
 * Lists the stored accounts as rows in a LinearLayout and lets the user switch to an account,
 * remove one, or add another. The rows are rebuilt from AccountDao on every resume and every time
 * the title bar's right button toggles edit mode. In edit mode each row shows a delete button and
 * rows stop taking clicks; otherwise the row whose status is 1 shows the current-account marker.
 * The static helpers take the activity as a parameter so listener objects can call them. Each
 * helper deactivates the active account before starting HomeActivity or SignInActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.List;

public class AccountManageActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    private TitleActionBar titleBar;

    LinearLayout accountList;
    
    /**
     * Flipped by the title bar's right button; refreshAccounts reads it to choose which buttons
     * each row shows and whether rows respond to clicks.
     */
    private boolean editing = false;

    // 注销该账号并跳转到登录页
    static void relogin(AccountManageActivity activity, Account account) {
        Account.deactivate();
        AccountDao.deleteAccount(account.userid);
        Intent intent = new Intent(activity, SignInActivity.class);
        if (account.accountString != null && account.accountString.length() > 0) {
            intent.putExtra("com.brinotro.xdd.yuan.String", account.accountString);
        } else {
            User user = UserDao.findUser(account.userid, false);
            if (user != null) {
                intent.putExtra("com.brinotro.xdd.yuan.String", user.doudouNo);
            }
        }
        activity.startActivity(intent);
    }

    // 确认后注销当前账号
    static void confirmRemoveAccount(AccountManageActivity activity, Account account) {
        // Only the neutral button acts, by handing the activity and account to
        // AccountRemoveConfirmListener; cancel just closes the dialog.
        new SafeAlertDialog.SafeAlertDialogBuilder(activity).setTitle(R.string.menu_alert_sign_out_title)
                .setMessage(R.string.menu_alert_sign_out_content)
                .setNeutralButton(R.string.main_menu_item_sign_out, new AccountRemoveConfirmListener(activity, account))
                .setNegativeButton(R.string.common_cancel, null).show();
    }

    // 切换到该账号，没有登录凭证时跳转到登录页
    static void switchAccount(AccountManageActivity activity, Account account) {
        // A null account does nothing. Otherwise the current account is always deactivated before
        // either path is taken.
        if (account != null) {
            Account.deactivate();
            Intent intent;
            // A non-empty token means the account can be reused directly, so it is activated and
            // HomeActivity opens with CLEAR_TOP. Without a token, sign-in opens with the same
            // prefill rule as relogin.
            if (account.token != null && account.token.length() > 0) {
                account.activate();
                intent = new Intent(activity, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(activity, SignInActivity.class);
                if (account.accountString != null && account.accountString.length() > 0) {
                    intent.putExtra("com.brinotro.xdd.yuan.String", account.accountString);
                } else {
                    User user = UserDao.findUser(account.userid, false);
                    if (user != null) {
                        intent.putExtra("com.brinotro.xdd.yuan.String", user.doudouNo);
                    }
                }
            }
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manage_activity);
        // Setup stops here when the layout could not be set, before any view is looked up.
        if (contentViewFailed) {
            return;
        }
        
        titleBar = (TitleActionBar) findViewById(R.id.account_manage_title);
        titleBar.setActionListener(this);
        titleBar.setTitle(1, title, titlePicId, getResources().getString(R.string.account_manage_account), getResources().getString(R.string.set_manage_edit));
        accountList = (LinearLayout) findViewById(R.id.ll_accounts);
        View mBtnLogout = findViewById(R.id.account_manage_logout);
        mBtnLogout.setOnClickListener(new AccountNoClickListener(this));

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up accounts that were added or removed while this screen
        // was in the background.
        refreshAccounts();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onButtonClicked(int buttonTarget) {
        switch (buttonTarget) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                // The button label is swapped first, then the rows are rebuilt so they match the
                // new mode.
                editing = !editing;
                if (editing) {
                    titleBar.setRightText(getResources().getString(R.string.common_done));
                } else {
                    titleBar.setRightText(getResources().getString(R.string.set_manage_edit));
                }
                refreshAccounts();
                break;
        }
    }
    
    private void refreshAccounts(){
        if(accountList != null){
            // The old rows are cleared so a rebuild never shows duplicates.
            accountList.removeAllViews();
        } 
        List<Account> accounts = AccountDao.getAllAccounts();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) { 
            for(Account item : accounts){
                View view = inflater.inflate(R.layout.account_item, null);
                
                User user = UserDao.getUser(item.userid);
                // An account with no matching user record gets no row at all.
                if(user == null){
                    continue;
                }
                ImageView icon = (ImageView) view.findViewById(R.id.account_icon);
                ImageLoader.displayUserAvatar(icon, this, user);
                TextView name = (TextView) view.findViewById(R.id.account_name);
                EmotionHelper.setEmoticonText(name, user.getFullName());
                // The name is black when a token is stored and gray when there is none. This is
                // the same test switchAccount uses to choose between HomeActivity and sign-in.
                if(item.token != null && item.token.length() > 0){
                    name.setTextColor(getResources().getColor(R.color.black));
                }else {
                    name.setTextColor(getResources().getColor(R.color.med_gray));
                }
                
                ImageView btn_delete = (ImageView) view.findViewById(R.id.btn_delete);
                ImageView btn_current = (ImageView) view.findViewById(R.id.btn_current);
                // The delete button's tag is its row view, and the row's tag is its Account. This
                // lets a click on the button be traced back to the account.
                btn_delete.setTag(view);
                if(editing){
                    btn_current.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_delete.setOnClickListener(new AccountRemoveClickListener(this));
                }else {
                    btn_delete.setVisibility(View.GONE);
                    // Outside edit mode, only an account with status 1 shows the current marker.
                    if(item.status == 1){
                        btn_current.setVisibility(View.VISIBLE);
                    }else {
                        btn_current.setVisibility(View.GONE);
                    }
                }            
                accountList.addView(view);
                view.setTag(item);
                view.setOnClickListener(new AccountEditClickListener(this));
                // setOnClickListener makes a view clickable, so this step has to come after it.
                // Otherwise edit mode could not turn row clicks off.
                if(editing){
                    view.setClickable(false);
                }else {
                    view.setClickable(true);
                }
            }
            
            // The add-account entry reuses the row layout with the icon and divider hidden, and is
            // always appended after the account rows.
            View addAccount = inflater.inflate(R.layout.account_item, null);
            ImageView account_icon = ((ImageView) addAccount.findViewById(R.id.account_icon));
            account_icon.setVisibility(View.GONE);
            TextView account_name = ((TextView) addAccount.findViewById(R.id.account_name));
            account_name.setText(R.string.account_add_account);
            addAccount.findViewById(R.id.line).setVisibility(View.GONE);            
            accountList.addView(addAccount);
            addAccount.setOnClickListener(new AccountManageLogoutListener(this));
            // This follows the same rule as the account rows: there is no add-account click while
            // editing.
            if(editing){
                addAccount.setClickable(false);
            }else {
                addAccount.setClickable(true);
            }
        }
    }
    
}
