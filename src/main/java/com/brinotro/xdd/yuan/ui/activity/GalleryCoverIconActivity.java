/*
 * Shows a student's full-size photos in a swipeable pager, built from the intent extras, and lets
 * the user save a photo or, when allowed, set it as icon or cover. A lone image URL with no list
 * becomes a list of one. The type extra picks the mode: 1 is icon, 5 is cover, and 6 hides the
 * bottom tools and switches the title bar to a home icon. The title bar's right button asks to
 * confirm deleting the photo on screen. photoPaths, photoIds and photoCreateTimes are read in
 * parallel through currentIndex, and the result codes are Type 1 with a list of deleted photos or
 * Type 2 after setting a photo.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.PhotosRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.ui.widget.galleryWidget.FilePagerAdapter;
import com.brinotro.xdd.yuan.ui.widget.galleryWidget.GalleryViewPager;
import com.brinotro.xdd.yuan.ui.widget.galleryWidget.ImageCache;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.views.SaveMediaClickListener;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：   查看大图片，可设置为头像(type=1)或封面(type=5)
 */
public class GalleryCoverIconActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    /**
     * The photo compared with the user's current icon or cover in getDialogContext and handed to
     * the save menu; refreshAfterDelete moves it to the photo shown after a deletion.
     */
    String imageUrl;
    GalleryViewPager viewPager;
    public TitleActionBar titleBar;

    FilePagerAdapter pagerAdapter;
    /**
     * Index-aligned with photoIds and photoCreateTimes: setCurrentPhoto, deleteCurrentPhoto and
     * onPhotoLongClick all read their entry at currentIndex.
     */
    List<String> photoPaths;
    int currentIndex = 0;
    /**
     * Returned by finish with Type 1 only when non-empty.
     */
    ArrayList<String> deletedPhotos = new ArrayList<String>();

    User user;
    String studentId;

    int type;//上个页面传过来的，1为头像，5为封面

    List<String> photoIds;//照片id
    List<String> photoCreateTimes;//照片创建时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_cover_icon_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            imageUrl = b.getString("com.brinotro.xdd.yuan.String");
            type = b.getInt("com.brinotro.xdd.yuan.Type");
            photoPaths = b.getStringArrayList("photos");

            photoIds = b.getStringArrayList("photoIds");
            photoCreateTimes = b.getStringArrayList("photoCreateAt");

            studentId = b.getString("com.brinotro.xdd.medal_grid.student_id");
            currentIndex = b.getInt("index", 0);

        }
        // With neither a single URL nor a list there is nothing to show, so the screen closes at
        // once.
        if (imageUrl == null && (photoPaths == null || photoPaths.size() == 0)) {
            finish();
            return;
        }
        // A single image without a photo list is shown as a list of one.
        if (photoPaths == null || photoPaths.size() == 0) {
            photoPaths = new ArrayList<String>();
            photoPaths.add(imageUrl);
        }
        
        // Mode 1 keeps the delete drawable on the right button; type 6 uses mode 3 with a home
        // icon and no right background.
        int titleMode = 1;
        int rBgId = R.drawable.delete_photo;
        if (type == 6) {
            titlePicId = R.drawable.ic_homepage;
            titleMode = 3;
            rBgId = 0;
        }

        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.configure(titleMode, title, titlePicId, pendingTitle,
                0, null, rBgId);
        titleBar.setActionListener(this);
        
        // Runs after the title bar is configured, because it shows or hides that bar's right
        // button.
        refreshUserAndActionBar();
        updateTitle();

        LinearLayout llTool = (LinearLayout) findViewById(R.id.bottom_tool);
        if (type == 6) {
            llTool.setVisibility(View.GONE);
        } else {
            llTool.setVisibility(View.VISIBLE);
            Button btnSetPhoto = (Button) findViewById(R.id.set_photo);
            Profile currentProfile = ProfileStore.getCurrentProfile();
            // The set button is offered only when the current profile is in charge of this student
            // or is the student.
            if (!currentProfile.isChargeOf(studentId) && !currentProfile.id.equals(studentId)) {
                btnSetPhoto.setVisibility(View.GONE);
            } else {
                btnSetPhoto.setOnClickListener(new GalleryClickListener(this));
            }
            Button btnSavePhoto = (Button) findViewById(R.id.save_photo);
            btnSavePhoto.setOnClickListener(new GalleryMenuClickListener(this));
        }

        pagerAdapter = new FilePagerAdapter(this, photoPaths);
        pagerAdapter.setListener(new GalleryPagerListener(this));
        
        refreshUserAndActionBar();

        viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new GalleryPageChangeListener(this));

    }

    /**
     * Looks the user up by studentId. When there is no such user and a studentId exists, a
     * background task runs and the title bar is left as it is. With no studentId the bar is also
     * left as it is. Otherwise the right button is enabled and shown exactly when getDialogContext
     * allows it.
     */
    final void refreshUserAndActionBar() {
        user = UserDao.getUser(studentId);
        if (null == user) {
            if (null != studentId) {
                TaskRunner.run(new GalleryMarkReadTask(this), new GalleryLoadCallback(this));
            }
        } else if (getDialogContext()) {
            titleBar.setRightEnabled(true);
            titleBar.setRightVisible(true);
        } else {
            titleBar.setRightEnabled(false);
            titleBar.setRightVisible(false);
        }

    }

    /**
     * Type 6 always allows the right button, and no loaded user forbids it. For type 1 it is
     * forbidden when the user's icon equals imageUrl, and for type 5 when the cover does; other
     * types allow it. Example: type 1, icon "a.jpg", imageUrl "a.jpg" gives false, so the button
     * is hidden for the photo in use.
     */
    final boolean getDialogContext() {
        boolean s = true;
        if (type == 6) {
            s = true;
        } else {
            if (user == null) {
                s = false;
            } else if (type == 1) {
                if (user.icon != null && user.icon.equals(imageUrl)) {
                    s = false;
                }
            } else if (type == 5) {
                if (user.cover != null && user.cover.equals(imageUrl)) {
                    s = false;
                }
            }
        }

        return s;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the ImageCache singleton so bitmaps loaded by the pager are not kept after the
        // screen closes.
        ImageCache.getInstance().clear();//置空图片缓存
    }

    @Override
    public void finish() {
        // Only a non-empty deletion list overrides the result. Otherwise any result set earlier,
        // such as Type 2 from finishWithSetResult, is kept.
        if (deletedPhotos != null && deletedPhotos.size() > 0) {
            Intent i = new Intent();
            i.putExtra("com.brinotro.xdd.yuan.Object", deletedPhotos);
            i.putExtra("com.brinotro.xdd.yuan.Type", 1);
            setResult(Activity.RESULT_OK, i);
        }
        super.finish();
        overridePendingTransition(0, R.anim.anim_photoview_zoom_exit);
    }

    final void updateTitle() {
        if (titleBar != null) {
            // Position is one-based: currentIndex 0 of 3 photos reads "1/3".
            titleBar.setTitleText(String.valueOf(currentIndex + 1) + "/" + photoPaths.size());
        }
    }

    /**
     * Reports Type 2 and closes. finish keeps this result unless photos were deleted.
     */
    final void finishWithSetResult() {
        Intent i = new Intent();
        i.putExtra("com.brinotro.xdd.yuan.Type", 2);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    // 长按图片时弹出保存菜单，文件名按类型加前缀
    void onPhotoLongClick(View view, String path) {
        if (path != null) {
            String prefix;
            if (type == 5) {
                prefix = "COVER_";
            } else if (type == 1) {
                prefix = "ICON_";
            } else {
                if (type != 0) {
                    throw new AppException(30000, "type is error");
                }
                prefix = FileUtil.getFileName(path);
            }
            // The saved file's name is the prefix plus the current photo's creation time, though
            // the image saved is always imageUrl. Type 0 uses the path's file name as prefix, and
            // any type other than 0, 1 or 5 throws AppException 30000.
            String fileName = prefix + photoCreateTimes.get(currentIndex);
            new SaveMediaClickListener(this, 2, imageUrl, fileName).onLongClick(view);
        }
    }

    void showSetPhotoConfirm() {
        // Any type other than 1 gets the cover title.
        int titleId = type == 1 ? R.string.photo_view_set_as_icon : R.string.photo_view_set_as_cover;
        SafeAlertDialog.Builder dialogBuilder = new SafeAlertDialog.Builder(this);
        dialogBuilder.setTitle(titleId)
                .setPositiveButton(R.string.common_ok, new GalleryCoverIconConfirmListener(this))
                .setNegativeButton(R.string.common_cancel, new GalleryDismissListener(this));
        dialogBuilder.show();
    }

    void setCurrentPhoto() {
        String kind;
        int progressTextId;
        if (type == 1) {
            kind = "icon";
            progressTextId = R.string.photo_setting_icon;
        } else {
            if (type != 5) {
                throw new AppException(30000, "bad type");
            }
            kind = "cover";
            progressTextId = R.string.photo_setting_cover;
        }
        // targetId is null when the signed-in user is the student, otherwise the student's id, so
        // the request names whose album it acts on.
        String targetId = !AccountDao.getCurrentUserId().equals(studentId) ? studentId : null;
        // With one photo or none, no request is sent and the screen just returns Type 2.
        if (photoPaths.size() <= 1) {
            finishWithSetResult();
        } else {
            showTaskDialog(progressTextId,
                    TaskRunner.run(PhotosRequest.useAsCoverOrIcon(kind, photoIds.get(currentIndex), targetId),
                            new GalleryUploadCallback(this)), true);
        }
    }

    void deleteCurrentPhoto() {
        String kind;
        if (type == 1) {
            kind = "icon";
        } else {
            if (type != 5) {
                // Types other than 1 and 5 leave silently.
                return;
            }
            kind = "cover";
        }
        String targetId = !AccountDao.getCurrentUserId().equals(studentId) ? studentId : null;
        // With only one photo left, deletion is refused with a toast and no request is made.
        if (photoPaths.size() <= 1) {
            Toast.makeText(this, R.string.photo_cannot_delete_current, Toast.LENGTH_SHORT).show();
        } else {
            TaskRunner.run(PhotosRequest.deletePhoto(kind, photoIds.get(currentIndex), targetId),
                    new PhotoDeleteCallback(this));
        }
    }

    // 删除后刷新列表，并停在前一张
    void refreshAfterDelete() {
        int currentItem = viewPager.getCurrentItem();
        // Detaching and re-attaching the adapter makes the pager rebuild its pages from the
        // replaced list.
        viewPager.setAdapter(null);
        pagerAdapter.replaceItems(photoPaths);
        viewPager.setAdapter(pagerAdapter);
        // Steps back one page: removing index 2 shows index 1, and removing index 0 stays at 0.
        if (currentItem > 0) {
            currentItem--;
        } else {
            currentItem = 0;
        }
        currentIndex = currentItem;
        viewPager.setCurrentItem(currentIndex);
        // The pager may report no page change here, so the photo shown now is taken up as
        // GalleryPageChangeListener does: the menu and delete act on it.
        imageUrl = photoPaths.get(currentIndex);
        refreshUserAndActionBar();
        updateTitle();
    }

    @Override
    public final void onButtonClicked(int id) {
        // Left goes back; right asks for confirmation before deleting from the album.
        if (id == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        } else if (id == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            final SafeAlertDialog.Builder dialogBuilder = new SafeAlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.photo_delete_from_album_confirm)
                    .setPositiveButton(R.string.common_ok, new GalleryDeleteConfirmListener(this))
                    .setNegativeButton(R.string.common_cancel, new GalleryCoverIconCancelListener(this));
            dialogBuilder.show();
        }

    }

}
