/*
 * Builds the "me" tab: a cover header with cover image, avatar, name and an unread badge, above a
 * menu of label rows. onCreateView wires the header and rows to listener classes, sizes the cover
 * to half the screen width and fills it through refreshHeader. onResume starts a profile request
 * and recomputes the badge from DictionaryDao counts. Cover picks return to onActivityResult under
 * request code 20, which either refetches the profile or uploads the chosen file.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ImageUploadRequest;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.brinotro.xdd.yuan.ui.activity.ImageChooseActivity;
import com.brinotro.xdd.yuan.ui.widget.LabelView;
import com.brinotro.xdd.yuan.views.CircularImage;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class MeFragment extends BaseFragment {

    Profile profile;
    /**
     * Read from AccountDao once per created view. onResume reads the current user id again into a
     * local instead of using this field.
     */
    String userId;
    // 下面两个成员分别为用户两张照片
    private ImageView coverImage;// 上面封面图片

    private CircularImage userPhoto;// 头像照片

    private View coverContainer;

    private TextView secretaryText;

    private TextView secretaryUnread;

    private View secretaryContainer;

    private TextView userNameView;

    private TextView clockView;

    /**
     * One listener instance per menu row, created with the fragment and passed to addLabel in
     * onCreateView.
     */
    private View.OnClickListener profileClickListener = new MeProfileEditClickListener(this);

    private View.OnClickListener favoriteClickListener = new MeUserTimelineClickListener(this);

    private View.OnClickListener creditsClickListener = new MeCreditsClickListener(this);

    private View.OnClickListener accountClickListener = new MeAccountManageClickListener(this);

    /**
     * Request code 20 sends the picked result to the case 20 branch of onActivityResult.
     */
    void chooseCoverImage() {
        Intent intent = new Intent(getActivity(), ImageChooseActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 0);
        intent.putExtra("com.brinotro.xdd.yuan.flag", true);
        intent.putExtra("com.brinotro.xdd.imagechoose.cameraflag", 0);
        intent.putExtra("com.brinotro.xdddev.camera_activity.length_limitation", 1);
        startActivityForResult(intent, 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for layout params but not attached, as a fragment's
        // onCreateView requires.
        View rootView = inflater.inflate(R.layout.me_fragment, container, false);
        userId = AccountDao.getCurrentUserId();
        profile = ProfileStore.getCurrentProfile();
        TitleActionBar actionBar = (TitleActionBar) rootView.findViewById(R.id.title_bar);
        // The settings icon is the action button, and its clicks go to
        // MeFragmentActionBarListener.
        actionBar.configure(4, null,
                0, getString(R.string.tab_label_me),
                0, null,
                R.drawable.ic_setting);

        actionBar.setActionListener(new MeFragmentActionBarListener(this));

        // 封面view，包含封面图片、头像等等。
        coverContainer = rootView.findViewById(R.id.cover_container);

        coverContainer.setOnClickListener(new MeRefreshClickListener(this));

        // 封面占位图
        coverImage = (ImageView) rootView.findViewById(R.id.cover_image);
        coverImage.setOnClickListener(new MePhotoGridClickListener(this));

        CircularImage circleImage = (CircularImage) rootView
                .findViewById(R.id.cover_user_photo);
        userPhoto = circleImage;
        userPhoto.setOnLongClickListener(new MeIconLongClickListener(this));

        userPhoto.setOnClickListener(new MePhotoGridAltClickListener(this));
        userNameView = (TextView) rootView.findViewById(R.id.cover_user_name);
        userNameView.setVisibility(View.VISIBLE);
        // The name is set here only when a profile exists. refreshHeader sets it again a few lines
        // later.
        if (null != profile) {
            userNameView.setText(profile.getFullName());
        }
        ImageView refreshView = (ImageView) rootView.findViewById(R.id.cover_refresh);
        ImageView glowView = (ImageView) rootView.findViewById(R.id.cover_refresh_glow);
        clockView = (TextView) rootView.findViewById(R.id.cover_clock);
        // The cover's refresh icon, glow and clock stay hidden on this screen.
        refreshView.setVisibility(View.GONE);
        glowView.setVisibility(View.GONE);
        clockView.setVisibility(View.GONE);

        secretaryContainer = rootView.findViewById(R.id.cover_secretary_container);
        secretaryContainer.setVisibility(View.VISIBLE);
        secretaryText = (TextView) rootView.findViewById(R.id.cover_secretary_text);
        secretaryUnread = (TextView) rootView.findViewById(R.id.cover_secretary_unread);

        secretaryContainer.setOnClickListener(new MeLogoutClickListener(this));
        // Must run after coverImage, userPhoto and userNameView are assigned, because
        // refreshHeader writes to all three.
        refreshHeader();
        rootView.findViewById(R.id.search_view).setVisibility(View.GONE);

        // When no user record exists for AccountDao.defaultObjectId, a tag clearing task runs with no
        // callback.
        if (UserDao.findUser(AccountDao.defaultObjectId, false) == null) {
            TaskRunner.run(new MeFragmentClearTagsTask(this), null);
        }

        // 封面占位大图
        ViewGroup.LayoutParams params = coverContainer.getLayoutParams();
        // The cover is always twice as wide as it is tall. For example, a 1080-pixel-wide screen
        // gives a 540-pixel-high cover.
        int width = getResources().getDisplayMetrics().widthPixels;
        params.width = width;
        params.height = width / 2;
        coverContainer.setLayoutParams(params);

        LinearLayout menu = (LinearLayout) rootView.findViewById(R.id.cover_menu_container);
        // Only the first row gets the section top margin, and only the last row hides its divider.
        // The credits row is added only for teacher profiles.
        addLabel(menu, R.drawable.ic_me_profile, getString(R.string.me_label_profile),
                profileClickListener, true, false);
        addLabel(menu, R.drawable.ic_me_favorite, getString(R.string.me_label_favorites),
                favoriteClickListener, false, false);
        if (null != profile && profile.isTeacher()) {
            addLabel(menu, R.drawable.ic_me_credits, getString(R.string.me_label_credits),
                    creditsClickListener, false, false);
        }
        addLabel(menu, R.drawable.ic_me_account_manage, getString(R.string.me_label_account_manage),
                accountClickListener, false, true);
        menu.setVisibility(View.VISIBLE);

        return rootView;
    }

    /**
     * start adds a top margin of label_view_section_margin, and end hides the divider. Each row
     * fills the menu's width.
     */
    private void addLabel(LinearLayout menu, int img, CharSequence text,
            android.view.View.OnClickListener listener, boolean start, boolean end) {
        LabelView view = new LabelView(getActivity());
        view.setIconResource(img);
        view.setLabelText(text);
        view.setOnClickListener(listener);
        view.setArrowVisible(true);
        view.setDividerVisible(!end);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (start) {
            params.setMargins(0, getResources().getDimensionPixelSize(
                    R.dimen.label_view_section_margin), 0, 0);
        }
        menu.addView(view, params);
    }

    /**
     * Rereads the profile and replaces the field, so later code sees the newest one. When no
     * profile exists, the header is left unchanged.
     */
    final void refreshHeader() {
        profile = ProfileStore.getCurrentProfile();
        if (profile != null) {
            String path = profile.cover;

            // 加载封面
            ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), path,
                    ImageRequest.ImageSize.MEDIUM, coverImage, getActivity(), R.drawable.signup_cover_bg);

            // 加载头像
            ImageLoader.displayUserAvatar(userPhoto, getActivity(), profile);

            userNameView.setText(profile.getFullName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile is refetched each time the tab comes back.
        fetchUserInfo();
        String userId = AccountDao.getCurrentUserId();
        // The badge count is the per-user service-note count plus the chat unread count. For
        // example, 3 plus 120 gives 123 and shows "99+". A total of 0 or less hides the badge and
        // shows the plain text. INVISIBLE keeps the text's space while the badge is shown.
        int secretaryUnreadCount = userId != null ? DictionaryDao.getIntValue(
                "com.brinotro.dictionary.unread.service.note.count", userId)
                : 0;
        secretaryUnreadCount += DictionaryDao.getChatUnreadCount();
        if (secretaryUnreadCount <= 0) {
            secretaryUnread.setVisibility(View.GONE);
            secretaryText.setVisibility(View.VISIBLE);
        } else {
            secretaryUnread.setVisibility(View.VISIBLE);
            secretaryText.setVisibility(View.INVISIBLE);
            secretaryUnread.setText(secretaryUnreadCount > 99 ? "99+"
                    : String.valueOf(secretaryUnreadCount));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void fetchUserInfo() {
        // The handle of this request is not passed to addTask, unlike the cover upload.
        TaskRunner.run(ProfileRequest.createEmpty(), new MeLoadCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result code, for any request, is dropped without
        // reaching super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 14:
                    // This branch needs an intent carrying extras, because getExtras() is
                    // dereferenced without a check.
                    Bundle mapVal = data.getExtras();
                    if (mapVal.getBoolean("com.brinotro.xdd.yuan.flag")) {
                        XddApp.mainHandler.post(new MeNoteNotExistRunnable(this));
                    }
                    break;
                case 20:
                    if (data != null) {
                        String filePath = data.getStringExtra("com.brinotro.xdd.yuan.String");
                        // A missing Type reads as -1 and starts nothing. Type 10 refetches the
                        // profile whatever the path. Types 0 and 1 with a non-empty path start an
                        // upload, whose handle is shown as progress and added to the fragment's
                        // tasks.
                        int type = data.getIntExtra("com.brinotro.xdd.yuan.Type", -1);
                        if (type == 10) {
                            fetchUserInfo();
                        } else if (filePath != null && filePath.length() > 0) {
                            if (type == 0 || type == 1) {
                                TaskHandle task = TaskRunner.run(
                                        new ImageUploadRequest(type, filePath), new MeUploadCoverCallback(this));
                                showCoverUploadProgress(task);
                                addTask(task);
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

}
