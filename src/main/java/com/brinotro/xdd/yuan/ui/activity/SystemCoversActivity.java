/*
 * Lets the user pick a cover picture from a system-provided set and upload it as a profile cover.
 * onCreate reads an optional flag and owner id from the extras. It sizes the gallery strip from
 * the screen height left after the title bar, the status bar and a height equal to the screen
 * width, then starts a load task whose callback receives the activity. CoverAdapter draws
 * thumbnails for the pictures list in the horizontal gallery. showCover puts the chosen picture in
 * the large view, and uploadCover sends the selected coverUrl. The static helpers take the
 * activity so the separate listener and callback classes can drive it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.cache.SysImageCache;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Picture;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.views.HorizontalListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.List;

public class SystemCoversActivity extends BaseActivity {

    List<Picture> pictures;
    HorizontalListView gallery;

    boolean extraFlag = false;
    ImageView coverView;
    /**
     * URL of the cover last shown by showCover; uploadCover sends this value.
     */
    String coverUrl;

    String ownerId;
    /**
     * Leftover height in pixels, set in onCreate; on short screens it can fall below the 80dp
     * floor used when sizing.
     */
    int coverMaxHeight = 0;

    static void prefetchCovers(SystemCoversActivity activity, int position) {
        TaskRunner.run(activity.new GalleryScrollTask(position), null);
    }

    // Shows the medium-size cover, falling back to the thumbnail and fetching the medium one
    static void showCover(SystemCoversActivity activity, String url) {
        activity.coverUrl = url;
        // When the leftover strip is shorter than 80dp, the cover is center-cropped.
        if (activity.coverMaxHeight < DisplayUtil.dpToPx(activity, 80f)) {
            activity.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Tries the medium size first. If that misses, it shows the thumbnail and starts a medium
        // download only when no medium file is cached; the download's callback receives the
        // activity and the URL.
        Bitmap bitmap = SysImageCache.getInstance().loadBitmapForView(url, ImageRequest.ImageSize.MEDIUM,
                activity.coverView);
        if (bitmap != null) {
            activity.coverView.setImageBitmap(bitmap);
        } else {
            Bitmap thumbnail = SysImageCache.getInstance().loadBitmapForView(url, ImageRequest.ImageSize.THUMBNAIL,
                    activity.coverView);
            if (thumbnail != null) {
                activity.coverView.setImageBitmap(thumbnail);
                if (SysImageCache.getInstance().findCachedPath(url, ImageRequest.ImageSize.MEDIUM) == null) {
                    TaskRunner.run(new ImageRequest(SysImageCache.getInstance(), url,
                            ImageRequest.ImageSize.MEDIUM), new SystemCoversImageCallback(activity, url));
                }
            } else {
                // Reached when neither size produced a bitmap, and the message shown is the
                // out-of-memory string.
                activity.toaster.showMessage(activity.getResources().getString(R.string.err_out_of_memory), 1);
            }
        }
    }

    static void uploadCover(SystemCoversActivity activity) {
        Profile profile = ProfileStore.getCurrentProfile();
        // A cover for another user, meaning a non-empty ownerId different from the current profile
        // id, uses the reply variant with that id. Otherwise the plain cover request for the
        // current profile is used. The task gets a dialog and is registered with addTask.
        TaskRunner.TaskHandle task = TaskRunner.run(activity.ownerId != null && activity.ownerId.length() > 0
                && !activity.ownerId.equals(profile.id)
                ? ProfileRequest.forCoverWithReply(activity.coverUrl, activity.ownerId)
                : ProfileRequest.forCover(activity.coverUrl), new SystemCoversUploadCallback(activity));
        activity.showTaskDialog(R.string.photo_uploading_cover, task, true);
        activity.addTask(task);
    }

    static void bindGalleryListeners(SystemCoversActivity activity) {
        activity.gallery.setOnItemClickListener(new SystemCoversItemClickListener(activity));
        activity.gallery.setScrollListener(new SystemCoversScrollListener(activity));
    }

    static void refreshCovers(SystemCoversActivity activity) {
        // Runs the thumbnail task and registers it through addTask, like the other tasks here.
        activity.addTask(TaskRunner.run(new SystemCoversThumbnailTask(activity),
                new SystemCoversNoopCallback(activity)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.system_cover_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            extraFlag = b.getBoolean("com.brinotro.xdd.yuan.flag");
            ownerId = b.getString("com.brinotro.xdd.yuan.String");
        }

        pendingTitle = getString(R.string.system_cover);
        TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.configure(1, title, titlePicId, pendingTitle,
                0, getString(R.string.common_done), 0);
        titleBar.setActionListener(new SystemCoversTitleBarListener(this));

        coverView = (ImageView) findViewById(R.id.cover);

        // Example: on a 1920x1080 portrait screen with a 132px bar (44dp at density 3) and a 72px
        // status bar, the leftover is 1920 - 132 - 72 - 1080 = 636px.
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        int barHeight = DisplayUtil.dpToPx(this, 44f);
        int statusBarHeight = DisplayUtil.getStatusBarHeight();

        coverMaxHeight = (height - barHeight - statusBarHeight - width);

        gallery = (HorizontalListView) findViewById(R.id.gallery);
        ViewGroup.LayoutParams glp = gallery.getLayoutParams();
        // Only when the leftover is below the gallery's layout height is the height replaced,
        // taking the leftover floored at 80dp. For example, 636px against a 700px layout gives
        // 636, while 150px at density 3 gives 240.
        if (glp != null && coverMaxHeight < glp.height) {
            int px80dip = DisplayUtil.dpToPx(this, 80f);
            glp.height = coverMaxHeight > px80dip ? coverMaxHeight : px80dip;
            gallery.setLayoutParams(glp);
        }

        // The initial load runs as a task whose result callback receives this activity; the dialog
        // shows its progress and addTask registers it.
        TaskRunner.TaskHandle task = TaskRunner.run(new SystemCoversLoadTask(this),
                new SystemCoversResultCallback(this));
        showTaskDialog(R.string.processing_get_system_cover, task, true);
        addTask(task);
    }

    /**
     * Adapter over the pictures list: each item is the picture's URL and each id is simply the
     * position.
     */
    final class CoverAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return pictures.size();
        }

        @Override
        public final Object getItem(int position) {
            return pictures.get(position).url;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView,
                ViewGroup parent) {
            // Reuses the recycled row when one is given and otherwise inflates one from the
            // application context.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(XddApp.appContext).inflate(
                        R.layout.system_cover_image_item, parent, false);
            }
            if (view != null) {
                ImageView image = (ImageView) view
                        .findViewById(R.id.image_item);

                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // Same sizing rule as the gallery in onCreate, but the width is set to the height
                // so the thumbnail stays square.
                if (lp != null && coverMaxHeight < lp.height) {
                    int px80dip = DisplayUtil.dpToPx(SystemCoversActivity.this, 80f);
                    lp.height = coverMaxHeight > px80dip ? coverMaxHeight : px80dip;
                    lp.width = lp.height;
                    image.setLayoutParams(lp);
                }

                // The strip always loads the thumbnail size; the medium size is only used by
                // showCover for the large view.
                ImageLoader.displayWithPlaceholder(SysImageCache.getInstance(),
                        (String) getItem(position),
                        ImageRequest.ImageSize.THUMBNAIL,
                        image, SystemCoversActivity.this, -2);
            }

            return view;
        }
    }

    private final class GalleryScrollTask extends BackgroundTask {
        private final int position;

        public GalleryScrollTask(int position) {
            this.position = position;
        }

        @Override
        public final void execute() throws Exception {
            for (int i = position - 10; i < position + 10
                    + gallery.getChildCount(); i++) {
                if (position >= gallery.getAdapter().getCount()) {
                    continue;
                }
                int index = position;
            }
        }
    }
}
