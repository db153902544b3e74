/*
 * Shows a note's photos full screen, with a row of page dots and a floating top bar added straight
 * to the window manager. The extras supply the paths, starting index, whether to hide save, and
 * the note id that enables deletion. Deletion runs in two steps: deleteCurrentPhoto captures the
 * current path and index and starts a background task, and removeDeletedPhoto drops that photo
 * from the note store and the list and rebuilds the pager and dots. The float bar is removed on
 * pause and on destroy. On back, reportDeletion announces the changed note and sets a result when
 * photoDeleted is set.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.widget.galleryWidget.FilePagerAdapter;
import com.brinotro.xdd.yuan.ui.widget.galleryWidget.GalleryViewPager;
import com.brinotro.xdd.yuan.ui.widget.galleryWidget.ImageCache;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.views.CircularImage;
import com.brinotro.xdd.yuan.views.SaveMediaClickListener;

import java.util.List;

/***
 * 类说明：   查看大图片
 */
public class GalleryImageActivity extends BaseActivity {

    ImageButton backButton;
    ImageButton saveButton;
    ImageButton deleteButton;
    
    GalleryViewPager viewPager;
    FilePagerAdapter pagerAdapter;
    List<String> photoPaths;
    int currentIndex = 0;
    /**
     * Kept equal to the list size at start and decremented in removeDeletedPhoto; it stays 0 when
     * no list is passed. The dot count and the delete button's visibility both depend on it.
     */
    int photoCount = 0;
    boolean photoDeleted;
	private LinearLayout indicatorLayout;
    
    /**
     * Captured when deletion starts, so the photo removed afterwards is the one that was on screen
     * then, even if the page changes while the task runs.
     */
    String currentPhotoPath;
    String noteId = null;
    boolean hideSave = false;//是否隐藏保存按钮
    
    WindowManager windowManager; 
    RelativeLayout floatBar;
    WindowManager.LayoutParams floatBarParams;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gallery_image_activity);
        if (contentViewFailed) {
            return;
        }
        
        Bundle b = getIntent().getExtras();
        if (b != null) {
            photoPaths = b.getStringArrayList("photos");
            currentIndex = b.getInt("index", 0);
            hideSave = b.getBoolean("com.brinotro.xdd.yuan.flag", false);
            if (photoPaths != null && photoPaths.size() > 0) {
                photoCount = photoPaths.size();
            }
            if (b.containsKey("opNoteId")) {
            	noteId = b.getString("opNoteId");
            } else {
                noteId = null;
            }
        }
        
        photoDeleted = false;
        
        pagerAdapter = new FilePagerAdapter(this, photoPaths);
        pagerAdapter.setListener(new GalleryImagePagerListener(this));

        viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new GalleryImagePageChangeListener(this));
        
        indicatorLayout = (LinearLayout) findViewById(R.id.page_flag);
        getDialogContext();
    }

    // 长按图片时弹出保存菜单
    void onPhotoLongClick(View view, String path) {
        // Empty or null paths are ignored; the save menu names the file after the path.
        if (path != null && path.length() > 0) {
            String fileName = FileUtil.getFileName(path);
            new SaveMediaClickListener(this, 2, path, fileName).onLongClick(view);
        }
    }

    // 在窗口顶部加一个悬浮操作栏
    void showFloatBar() {
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        floatBarParams = new WindowManager.LayoutParams();
        floatBarParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so keys still go to the activity beneath. The bar is 44dp high, full
        // width and pinned to the top-left corner.
        floatBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatBarParams.format = PixelFormat.RGBA_8888;
        floatBarParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatBarParams.x = 0;
        floatBarParams.y = 0;
        floatBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        floatBarParams.height = DisplayUtil.dpToPx(this, 44.0F);
        floatBar = (RelativeLayout) LayoutInflater.from(getApplication())
                .inflate(R.layout.common_float_bar, null);
        windowManager.addView(floatBar, floatBarParams);
        backButton = (ImageButton) floatBar.findViewById(R.id.tv_back);
        backButton.setOnClickListener(new GalleryImageCloseListener(this));
        saveButton = (ImageButton) floatBar.findViewById(R.id.tv_save);
        if (hideSave) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new GalleryImageMenuListener(this));
        }
        deleteButton = (ImageButton) floatBar.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new GalleryImageActionListener(this));
        // Delete appears only for a note's photos and only while more than one is left, so a note
        // never loses its last photo here.
        if (noteId != null && noteId.length() > 0 && photoCount > 1) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    void deleteCurrentPhoto() {
        // Index and path are read from the pager now because removeDeletedPhoto uses them after
        // the task ends.
        currentPhotoPath = photoPaths.get(viewPager.getCurrentItem());
        currentIndex = viewPager.getCurrentItem();
        TaskRunner.TaskHandle handle = TaskRunner.run(new GalleryImageLoadTask(this),
                new GalleryImageUploadCallback(this));
        addTask(handle);
        showTaskDialog(R.string.photo_view_deleting, handle, false);
    }

    /**
     * Removes the first list entry equal to the path, then clamps the index. Example: with 3
     * photos, deleting index 2 leaves a count of 2 and index 1. Delete is hidden once one photo
     * remains, and re-setting the adapter rebuilds the pages.
     */
    void removeDeletedPhoto() {
        NoteStore.removeImage(noteId, currentPhotoPath);
        photoPaths.remove(currentPhotoPath);
        photoCount--;
        if (currentIndex >= photoCount) {
            currentIndex = photoCount - 1;
        }
        if (photoCount <= 1) {
            deleteButton.setVisibility(View.GONE);
        }
        pagerAdapter.replaceItems(photoPaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        getDialogContext();
    }
    
        
    @Override
    protected void onPause() {
        super.onPause();
        // Takes the overlay off the window whenever the activity leaves the foreground.
        removeFloatBar();
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageCache.getInstance().clear();//置空图片缓存
        removeFloatBar();
    }

    @Override
    public void onBackPressed() {
        // Runs before the back handling finishes, so the result is set in time.
        reportDeletion();//如果图片被删除回传消息
        super.onBackPressed();
    }
    
    
    /**
     * Looks up the note, sends an update notice keyed by its creation millis combined with its id,
     * and flags the deletion in the result.
     */
    final void reportDeletion() {
        if (photoDeleted) {
            Note note = NoteStore.findById(this.noteId);
            NotesUpdater.notifyNoteUpdated(NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id), XddApp.appContext);
            Intent i = new Intent();
            i.putExtra("com.brinotro.xdd.yuan.note_image_delete_flag", true);
            setResult(Activity.RESULT_OK, i);
        }
    }


	/**
	 * With one photo or none the dots are hidden. Otherwise they are cleared and photoCount dots
	 * are added, each 8dp with a 10dp left margin, then the one at currentIndex is lit.
	 */
	final void getDialogContext() {
        if (photoCount <= 1) {// 隐藏导航点
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
			indicatorLayout.removeAllViews();
			for (int i = 0; i < photoCount; i++) {// 放入导航点
				ImageView image = new CircularImage(this);
				LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(
						DisplayUtil.dpToPx(this, 8.0F),
						DisplayUtil.dpToPx(this, 8.0F));
				indicatorParam.leftMargin = DisplayUtil.dpToPx(this, 10.0F);
				image.setLayoutParams(indicatorParam);
				indicatorLayout.addView(image);
			}
			highlightPageDot(currentIndex);
		}
    }

    final void removeFloatBar() {
        if (floatBar != null) {
            // onPause and onDestroy both call this, so the parent check skips a view that is
            // already detached.
            if (floatBar.getParent() != null) {
                windowManager.removeView(floatBar);
            }
        }
    }

    
    /**
     * Lights the dot at position white and paints the rest with the default colour; a position
     * past the last dot lights none.
     */
    void highlightPageDot(int position) {
        int child = indicatorLayout.getChildCount();
        for (int i = 0; i < child; i++) {
            if (i == position) {
                ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.color.white);
            } else {
                ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.color.page_default);

            }
        }
    }

    
}
