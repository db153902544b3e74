/*
 * Main screen hosting five tabs in a FragmentTabHost: timeline, communicate, a publish slot,
 * manage and me. The publish slot's tab view starts hidden, and a separate composer plus button
 * with a ComposerMenu sits alongside it. onCreate may show a first-time guide popup and, for a
 * first sign-in or first import, a second guide popup. It then builds the tabs, posts
 * HomeRefreshRunnable after 2000 ms and starts app services. Each resume starts an unread sync,
 * updates the publish controls from the stored profile and listens for local profile-updated
 * broadcasts until pause. The unread badge on the communicate tab is recomputed on every tab
 * change, and guideEntered survives recreation through saved state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.SyncUnreadRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ForumExtraStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.composer.ComposerMenu;
import com.brinotro.xdd.yuan.ui.composer.TabComposerButton;
import com.brinotro.xdd.yuan.ui.fragment.CommunicateFragment;
import com.brinotro.xdd.yuan.ui.fragment.ManageFragment;
import com.brinotro.xdd.yuan.ui.fragment.MeFragment;
import com.brinotro.xdd.yuan.ui.fragment.TimelineFragment;
import com.brinotro.xdd.yuan.ui.widget.TabIndicator;
import com.brinotro.xdd.yuan.views.GuidePopupView;

public class HomeActivity extends BaseActivity implements TabHost.OnTabChangeListener {

    /**
     * Saved-state key for guideEntered.
     */
    private static final String INSTANCE_STATE_GUIDE_ENTERED = "com.brinotro.xdd.home.guide_entered";

    /**
     * Any result for this request code clears the first-time flag.
     */
    private static final int REQ_END_XAPP = 30;

    FragmentTabHost tabHost;

    private TabIndicator tabIndicator;

    private ComposerMenu composerMenu;

    GuidePopupView guidePopup;

    private View plusButton;

    private View publishTabView;

    /**
     * True when there is no profile, or when the profile is a teacher or form master without a
     * charge; the plus button is disabled then.
     */
    boolean publishDisabled;

    private boolean firstSignIn;

    private boolean firstImport;

    /**
     * Once true, onCreate skips the first-time guide popup, including after recreation.
     */
    boolean guideEntered;

    /**
     * Registered with LocalBroadcastManager in onResume and removed in onPause.
     */
    private BroadcastReceiver profileUpdateReceiver = new ProfileUpdateReceiver(this);

    static void startScanCode(HomeActivity activity) {
        activity.startActivity(new Intent(activity, ScanCodeCaptureActivity.class));
    }

    /**
     * Records that the guide was entered and returns true in every case.
     */
    static boolean markGuideEntered(HomeActivity activity) {
        activity.guideEntered = true;
        return true;
    }

    /**
     * Turns the first-time flag off through DictionaryDao.
     */
    static void clearFirstTime() {
        DictionaryDao.setFirstTime(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.home_activity);
        // The title bar gets the home icon instead of title text.
        pendingTitle = null;
        pendingTitlePicId = R.drawable.ic_homepage;

        tabHost = (FragmentTabHost) this.findViewById(R.id.tab_host);
        tabHost.setup(this, getSupportFragmentManager(), R.id.tab_content);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            firstSignIn = bundle.getBoolean("com.brinotro.xdd.yuan.first.signin", false);
            firstImport = bundle.getBoolean("com.brinotro.xdd.yuan.first.import", false);
        }
        // Fresh starts begin with false; a recreated activity takes the saved value.
        guideEntered = savedInstanceState != null
                && savedInstanceState.getBoolean(INSTANCE_STATE_GUIDE_ENTERED, false);
        if (!guideEntered
                && !guideEntered) {
            // The first-time guide appears only when a user is signed in and the first-time flag
            // is set for that user; with no user id, no guide is shown.
            String userId = AccountDao.getCurrentUserId();
            boolean enabled = userId != null ? DictionaryDao.getBooleanValue("com.brinotro.dictionary.key.first_time",
                    userId, false) : false;
            if (enabled) {
                guidePopup = new GuidePopupView(this);
                guidePopup
                .show(getString(R.string.guide_init_text),
                        getString(R.string.common_ok),
                        new HomeSignInListener(this),
                        getString(R.string.common_skip),
                        new HomeMenuDismissListener(this));
            }
        }
        // When both flags are set, the first-sign-in popup is shown and the import popup is not.
        if (firstImport || firstSignIn) {
            guidePopup = new GuidePopupView(this);

            if (firstSignIn) {
                guidePopup
                .show(getString(R.string.edit_kindergarten_scan_code_text),
                        getString(R.string.edit_kindergarten_scan_code),
                        new HomeMenuListener(this));
            } else if (firstImport) {
                guidePopup
                .show(getString(R.string.edit_kindergarten_import_data_from_pc),
                        getString(R.string.edit_kindergarten_confirm_import_information),
                        new HomeTabCloseListener(this));
            }
        }
        // Indicator indexes 0, 1, 3 and 4 are used; index 2 is the publish slot, whose tab view is
        // the composer button.
        TabIndicator indicator;
        indicator = new TabIndicator(this);
        indicator.setTab(0, "brinotro.tab.home", getString(R.string.tab_label_home), R.drawable.tab_ic_home_selector);
        tabHost.addTab(tabHost.newTabSpec("brinotro.tab.home").setIndicator(indicator), TimelineFragment.class,
                null);

        indicator = new TabIndicator(this);
        indicator.setTab(1, "brinotro.tab.communicate", getString(R.string.tab_label_communicate), R.drawable.tab_ic_communicate_selector);
        // Only the communicate tab receives the launch extras as its fragment arguments.
        tabHost.addTab(tabHost.newTabSpec("brinotro.tab.communicate").setIndicator(indicator), CommunicateFragment.class,
                bundle);
        // The communicate indicator is kept because updateTabBadge sets the unread marker only on
        // it.
        tabIndicator = indicator;

        composerMenu = (ComposerMenu) findViewById(R.id.tab_composer_menu);
        plusButton = findViewById(R.id.tab_composer_ic_plus);
        TabComposerButton composerButton = new TabComposerButton(this, plusButton, composerMenu);
        // The publish tab has no fragment class; clicks and menu entries go to the composer
        // button's listeners.
        tabHost.addTab(tabHost.newTabSpec("brinotro.tab.publish").setIndicator(composerButton), null, null);
        composerButton.setOnClickListener(new HomeComposerClickListener(this, composerButton));
        composerButton.setItemListener(new HomeComposerEntryListener(this, composerButton));

        indicator = new TabIndicator(this);
        indicator.setTab(3, "brinotro.tab.manage", getString(R.string.tab_label_manage), R.drawable.tab_ic_manage_selector);
        tabHost.addTab(tabHost.newTabSpec("brinotro.tab.manage").setIndicator(indicator), ManageFragment.class,
                null);

        indicator = new TabIndicator(this);
        indicator.setTab(4, "brinotro.tab.me", getString(R.string.tab_label_me), R.drawable.tab_ic_me_selector);
        tabHost.addTab(tabHost.newTabSpec("brinotro.tab.me").setIndicator(indicator), MeFragment.class,
                null);

        tabHost.setOnTabChangedListener(this);

        // The publish tab is only a placeholder for the composer button
        publishTabView = tabHost.getTabWidget().getChildAt(2);
        // Hidden at creation; updatePublishVisibility decides its state on each resume.
        publishTabView.setVisibility(View.GONE);

        foregroundNotify = true;
        XddApp.mainHandler.postDelayed(new HomeRefreshRunnable(this), 2000L);
        XddApp.startServices();
    }

    /**
     * Admins have both the publish tab view and the plus button hidden. Every other profile, or no
     * profile at all, has them shown, and publishDisabled decides whether the button is enabled.
     * For example, a teacher whose hasChargeOf is false sees the button disabled.
     */
    final void updatePublishVisibility() {
        Profile profile = ProfileStore.getCurrentProfile();
        if (profile != null
                && profile.isAdmin()) {
            publishTabView.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
        } else {
            publishTabView.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);
            publishDisabled = profile == null
                    || ((profile.isTeacher() || profile.isFormMaster()) && !profile.hasChargeOf());
            plusButton.setEnabled(publishDisabled ? false : true);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open composer menu; only when no menu is shown does the activity
        // handle back normally.
        if (composerMenu != null
                && composerMenu.isMenuShown()) {
            composerMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updatePublishVisibility reads the profile already in ProfileStore; the request handed to
        // TaskRunner above is not awaited here.
        loadProfile();
        updatePublishVisibility();
        LocalBroadcastManager.getInstance(XddApp.appContext).registerReceiver(profileUpdateReceiver,
                new IntentFilter("com.brinotro.xdd.yuan.protocol.ProfileProtocol.INTENT_ACTION_PROFILE_UPDATED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(XddApp.appContext).unregisterReceiver(profileUpdateReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {

        if (bundle != null) {
            guideEntered = bundle.getBoolean(INSTANCE_STATE_GUIDE_ENTERED, false);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            outState.putBoolean(INSTANCE_STATE_GUIDE_ENTERED, guideEntered);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabChanged(String tabId) {
        updateTabBadge();
    }

    public final void updateTabBadge() {
        // The badge shows when the forum store or the chat store reports at least one unread item.
        tabIndicator.setUnreadVisible(ForumExtraStore.countUnread() > 0
                || ChatExtraDao.getUnreadCount() > 0);
    }

    /**
     * Starts an unread sync and hands the result to HomeFragmentRefreshCallback.
     */
    private void loadProfile() {
        SyncUnreadRequest request = new SyncUnreadRequest();
        TaskRunner.run(request, new HomeFragmentRefreshCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared whatever the result code, and this request code is not passed to the
        // base class.
        if(requestCode == REQ_END_XAPP) {
            DictionaryDao.setFirstTime(false);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final boolean onPushReceived(PushNotification notification) {
        if (notification != null) {
            loadProfile();
        }
        return true;
    }
}
