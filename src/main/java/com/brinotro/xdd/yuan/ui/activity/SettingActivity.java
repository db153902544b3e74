/*
 * Builds the settings screen in code. onCreate inflates one row per entry into a vertical
 * LinearLayout through addItem, which returns a holder of that row's views. Most rows get their
 * own listener object. The clean-cache and sign-out rows share this activity as their listener, so
 * onClick tells them apart by comparing the tapped view with the held rows. The version row reuses
 * the row's value text to show the installed version name, and the title bar's left button goes
 * back.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.views.SignOutDialog;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * Settings list opened from the Me tab: notifications, security, help page, update check, version,
 * cache cleaning and sign out.
 */
public class SettingActivity extends BaseActivity implements TitleActionBar.ButtonClickListener,
        View.OnClickListener {

    /**
     * One row of the list. Its views are found once when the row is inflated.
     */
    static final class SettingItemHolder {
        /**
         * The inflated row itself; onClick compares a tapped view against it by identity, not by
         * id.
         */
        final View view;
        final TextView labelView;
        final TextView valueView;
        final ImageView arrowView;

        SettingItemHolder(View view) {
            this.view = view;
            labelView = (TextView) view.findViewById(R.id.setting_item_label);
            valueView = (TextView) view.findViewById(R.id.setting_item_value);
            arrowView = (ImageView) view.findViewById(R.id.setting_item_arrow);
        }
    }

    private TitleActionBar titleBar;

    private LinearLayout listView;

    private LayoutInflater inflater;

    /**
     * Kept so onClick can recognise this row and the sign-out row; both stay null when onCreate
     * returns early.
     */
    private SettingItemHolder cleanItem;

    private SettingItemHolder signOutItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // When the layout could not be set, nothing below runs, so the title bar, list and row
        // fields stay unset.
        if (contentViewFailed) {
            return;
        }
        pendingTitle = getString(R.string.setting_activity_title);
        titleBar = (TitleActionBar) findViewById(R.id.setting_title_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);

        inflater = LayoutInflater.from(this);
        listView = (LinearLayout) findViewById(R.id.setting_list);

        addItem(R.string.sys_notice_setting, new SettingNotifyListener(this), true);
        addItem(R.string.setting_activity_security, new SettingSecurityListener(this), false);
        addItem(R.string.setting_activity_help, new SettingWebViewListener(this), true);
        addItem(R.string.setting_activity_check_update, new SettingCacheListener(this), false);
        // The version row only shows the installed version, so its click does nothing.
        SettingItemHolder versionItem = addItem(R.string.setting_activity_version, null, false);
        versionItem.view.setOnClickListener(new SettingItemClickListener(versionItem));
        versionItem.valueView.setText(AppInfo.getVersionName());
        versionItem.valueView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the arrow's space in the row.
        versionItem.arrowView.setVisibility(View.INVISIBLE);
        cleanItem = addItem(R.string.setting_activity_clean_cache, this, true);
        signOutItem = addItem(R.string.main_menu_item_sign_out, this, true);
    }

    /**
     * Appends a row. A section start gets a top margin.
     */
    private SettingItemHolder addItem(int labelRes, View.OnClickListener listener, boolean sectionStart) {
        // Inflating against listView without attaching gives the row LinearLayout.LayoutParams,
        // which the cast below relies on; addView then attaches it with those params.
        View view = inflater.inflate(R.layout.setting_activity_item, listView, false);
        SettingItemHolder holder = new SettingItemHolder(view);
        holder.labelView.setText(labelRes);
        // The value text starts hidden on every row; a caller that needs it, like the version row,
        // makes it visible again.
        holder.valueView.setVisibility(View.GONE);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (sectionStart) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.label_view_section_margin);
        }
        listView.addView(view, params);
        return holder;
    }

    @Override
    public void onClick(View v) {
        // Both rows use this activity as their listener, so the tapped view is matched by
        // identity; any other view falls through and does nothing.
        if (cleanItem != null && v == cleanItem.view) {
            // The cleaner screen asks for confirmation and runs the clean itself.
            startActivity(new Intent(this, StorageCleanerDialogActivity.class));
        } else if (signOutItem != null && v == signOutItem.view) {
            // The account string is preferred, with the profile's number as fallback.
            String accountNo = null;
            Account account = AccountDao.getCurrentAccount();
            // An empty account string counts as absent, so an account with "" falls through to the
            // profile number. When both are missing or empty, the dialog is given null.
            if (account != null && account.accountString != null && account.accountString.length() > 0) {
                accountNo = account.accountString;
            } else {
                Profile profile = ProfileStore.getCurrentProfile();
                if (profile != null && profile.doudouNo != null && profile.doudouNo.length() > 0) {
                    accountNo = profile.doudouNo;
                }
            }
            new SignOutDialog(this, accountNo).show();
        }
    }

    @Override
    public final void onButtonClicked(int which) {
        // Only the left button is handled; any other target is ignored.
        if (which == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        }
    }
}
