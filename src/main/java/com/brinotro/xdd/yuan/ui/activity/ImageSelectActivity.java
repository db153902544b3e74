/*
 * Lets the user pick images from device albums, counting images handed in as already edited toward
 * a combined limit of nine that isSelectionFull checks. On the first resume, LoadAlbumsTask reads
 * every external image from the media store, groups the images into albums, rewrites the album
 * table, picks a default album and fills albumImages. Later resumes reload only the album named by
 * albumsName, which the albums list screen sets through onActivityResult. selectedImages and
 * editImages are shared by the grid adapter, the thumbnail strip and finishWithSelection, and both
 * are saved to and restored from the instance state as JSON strings. A single image returned by
 * the chooser or the filter screen ends the activity at once with the result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ImageAlbumStore;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.entity.ImageInfo;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ImageGridAdapter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.views.TitleActionBar;
import com.brinotro.xdddev.image.album.AlbumCursorParser;
import com.brinotro.xdddev.image.cache.ImageCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Picks images from device albums. Images passed in as already edited count toward the same total,
 * and the result holds both lists as JSON under "com.brinotro.xdd.filter_image_list", edited images
 * first.
 */
public class ImageSelectActivity extends BaseActivity implements
        TitleActionBar.ButtonClickListener {

    /**
     * Bundle key for the album name picked on the albums list screen, so a recreated activity
     * reopens that album.
     */
    private static final String BUNDLE_ALBUMS_NAME = "com.brinotro.xdd.imageselect_activity.bundles.albums_name";

    private static final String BUNDLE_SELECTED_IMAGES = "com.brinotro.xdd.imageselect_activity.bundles.selected_iamges";

    private static final String BUNDLE_EDIT_IMAGES = "com.brinotro.xdd.imageselect_activity.bundles.edit_iamges";

    /**
     * Set in onCreate and later used by the strip to inflate its thumbnail views.
     */
    private LayoutInflater inflater;

    /** 已选的图片 */
    List<ImageEntry> selectedImages = new ArrayList<ImageEntry>();

    /**
     * Built in onCreate after setContentView, because its constructor looks up its own views.
     */
    SelectedImageStrip selectedStrip;

    /** 传入的已编辑图片列表 */
    List<ImageEntry> editImages = new ArrayList<ImageEntry>();

    /** 选择相册后返回的相册名称，用于定位到此相册 */
    private String albumsName;

    /** 当前显示的相册 */
    private ImageInfo currentAlbum;

    /** 当前相册内的所有图片 */
    List<ImageEntry> albumImages = new ArrayList<ImageEntry>();

    ImageGridAdapter albumAdapter;

    /** 确定按钮 */
    Button sureButton;

    /** 表示是否已经加载过相册 */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);

        // 获取传入的已编辑项
        Intent intent = this.getIntent();
        // Each string is one ImageEntry in JSON form; a missing or empty extra leaves editImages
        // empty.
        ArrayList<String> filterImages = intent
                .getStringArrayListExtra("com.brinotro.xdd.filter_image_list");
        if (null != filterImages && filterImages.size() > 0) {
            editImages.clear();
            for (String json : filterImages) {
                ImageEntry entry = ImageEntry.fromJson(json);
                editImages.add(entry);
            }
        }

        TitleActionBar bar = (TitleActionBar) this.findViewById(R.id.title_bar);
        bar.setActionListener(this);
        bar.setTitle(1, this.getResources().getString(R.string.common_back), 0, this.getResources().getString(R.string.select_photo),this.getResources().getString(R.string.select_albums));

        inflater = LayoutInflater.from(this);

        // Must come after setContentView, since the constructor finds hsv_parent and ll_container.
        selectedStrip = new SelectedImageStrip();

        // 初始化确定按钮的事件跳转
        sureButton = (Button) this.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new ImageSelectConfirmListener(this));

        albumAdapter = new ImageGridAdapter(this);
        // The adapter is handed this activity's own selectedImages list.
        albumAdapter.setSelectedImages(this.selectedImages);

        GridView albumGridView = (GridView) this.findViewById(R.id.gv_camera_albums);
        albumGridView.setAdapter(albumAdapter);
        albumGridView.setOnItemClickListener(new ImageSelectItemClickListener(this));
        albumGridView.setOnScrollListener(new ImageSelectScrollListener(this));

        // Only the album name is read here; the two image lists come back in
        // onRestoreInstanceState, which runs after onCreate and before onResume.
        if (null != savedInstanceState) {
            albumsName = savedInstanceState.getString(BUNDLE_ALBUMS_NAME);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // First resume does a full load with LoadAlbumsTask(true), which rebuilds the album table;
        // dataLoaded is set only at the end of the task's execute.
        if (!dataLoaded) {
            // 进入相片选择界面时开线程加载相册列表，同时也加载当前相册
            TaskRunner.TaskHandle handle = TaskRunner.run(new LoadAlbumsTask(true),
                    new ImageSelectRefreshCallback(this));
            addTask(handle);
            showTaskDialog(R.string.processing_setting_info, handle, true);
        } else {
            // Later resumes reload only when an album name is set and the store still has that
            // album, for example after the albums list returns under request code 31.
            if (null != albumsName) {
                ImageInfo info = ImageAlbumStore.findByAlbumName(albumsName);
                if (null != info) {
                    // 当前的相册已经修改，需要重新加载数据
                    currentAlbum = info;
                    // Empty the grid before the background reload refills albumImages.
                    albumAdapter.clearImages();

                    // 开线程加载当前相片列表
                    TaskRunner.TaskHandle handle = TaskRunner.run(new LoadAlbumsTask(false),
                            new ImageSelectAllCallback(this));
                    addTask(handle);
                    showTaskDialog(R.string.processing_setting_info, handle, true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending image loads are paused and cached bitmaps dropped while the screen is hidden.
        ImageCacheManager.getInstance().pauseLoading();
        ImageCacheManager.getInstance().clearCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != outState) {

            outState.putString(BUNDLE_ALBUMS_NAME, albumsName);

            // One scratch list serves both image lists; each put stores a fresh copy, so the clear
            // below does not empty what was already saved.
            ArrayList<String> images = new ArrayList<String>();
            if (null != selectedImages && selectedImages.size() > 0) {
                for (ImageEntry entry : selectedImages) {
                    images.add(entry.toJson());
                }
                // The key is left out when the list is empty, and restore treats a missing key as
                // an empty list.
                outState.putStringArrayList(BUNDLE_SELECTED_IMAGES, new ArrayList<String>(images));
            }

            images.clear();
            if (null != editImages && editImages.size() > 0) {
                for (ImageEntry entry : editImages) {
                    images.add(entry.toJson());
                }
                outState.putStringArrayList(BUNDLE_EDIT_IMAGES, new ArrayList<String>(images));
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {

            // Clearing first makes the saved entries replace, rather than add to, the edited
            // images that onCreate read from the intent.
            selectedImages.clear();
            editImages.clear();

            albumsName = savedInstanceState.getString(BUNDLE_ALBUMS_NAME);

            List<String> images = savedInstanceState.getStringArrayList(BUNDLE_SELECTED_IMAGES);

            if (null != images && images.size() > 0) {
                for (String json : images) {
                    ImageEntry entry = ImageEntry.fromJson(json);
                    selectedImages.add(entry);
                }
            }

            images = savedInstanceState.getStringArrayList(BUNDLE_EDIT_IMAGES);
            if (null != images && images.size() > 0) {
                for (String json : images) {
                    ImageEntry entry = ImageEntry.fromJson(json);
                    editImages.add(entry);
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results leave all state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Albums list: only the name is stored here; onResume runs after this method and
                // reloads that album.
                case 31:
                    if (null != data) {
                        albumsName = data
                                .getStringExtra("com.brinotro.xdd.yuan.Object");
                    }
                    break;
                // Chooser: a non-empty entry with type 40 is added to the selection and the result
                // is returned at once.
                case 21:

                    if (null != data) {

                        String object = data.getStringExtra("com.brinotro.xdd.yuan.String");
                        int type = data.getIntExtra("com.brinotro.xdd.yuan.Type",
                                -1);

                        // 图片选择界面返回已选的图像时，马上返回结果
                        if (null != object && object.length() > 0
                                && type == 40) {

                            // 此时类型一定是从ImageEntry转化而来的
                            ImageEntry imageEntry = ImageEntry.fromJson(object);
                            // Appended, so earlier picks and all edited images are returned along
                            // with it.
                            selectedImages.add(imageEntry);

                            finishWithSelection();
                        }

                    }
                    break;

                // Filter screen: the selection is replaced by the single filtered image, and
                // edited images still come first in the result.
                case 25:
                    if (null != data) {
                        String object = data.getStringExtra("com.brinotro.xdd.yuan.String");

                        if (null != object && object.length() > 0) {
                            ImageEntry imageEntry = ImageEntry.fromJson(object);
                            selectedImages.clear();
                            selectedImages.add(imageEntry);

                            finishWithSelection();
                        }
                    }

                default:
            }
        }
    }

    /** 图片文件存在时打开滤镜界面，否则通知媒体库扫描并从数据库中删除该路径 */
    void openFilter(String path) {
        // A null path is ignored.
        if (null != path) {
            if (!new File(path).exists()) {
                // The file is gone: the media scanner is asked to rescan the path, and any album
                // row whose stored path (its first image's path) equals it is deleted.
                Uri uri = Uri.fromFile(new File(path));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                XddApp.database.execSQL("delete from " + TableMapper.getTableName(ImageInfo.class)
                        + " where path=?", new String[]{path});
            } else {
                Intent intent = new Intent(this, FilterImageActivity.class);
                intent.putExtra("image_path", path);
                // The filtered image comes back in onActivityResult under request code 25.
                startActivityForResult(intent, 25);
            }
        }
    }

    /** 已选图像达到9张时提示并返回true */
    boolean isSelectionFull() {
        boolean full = false;
        // Edited images count as well, e.g. 3 edited + 6 selected = 9, which shows the toast and
        // returns true; 8 in total returns false with no toast.
        if (selectedImages.size() + editImages.size() >= 9) {
            toaster.showResMessage(R.string.select_image_more_9, 0);
            full = true;
        }
        return full;
    }

    /** 打开图片选择界面 */
    void openImageChooser() {
        Intent intent = new Intent(this, ImageChooseActivity.class);
        // Type 40 is the value onActivityResult checks under request code 21.
        intent.putExtra("com.brinotro.xdd.yuan.Type", 40);
        intent.putExtra("com.brinotro.xdd.yuan.flag", false);
        intent.putExtra("com.brinotro.xdd.imagechoose.cameraflag", 2);
        startForResultWithTitleOrPic(intent, 21, pendingTitle, pendingTitlePicId);
    }

    /** 根据已选图像数量更新确定按钮的文字 */
    void updateSureButton() {
        // E.g. 2 edited + 1 selected shows the count 3; a total of zero shows the plain OK text.
        int size = selectedImages.size() + editImages.size();
        if (size > 0) {
            sureButton.setText(getString(R.string.select_btn_count, size));
        } else {
            sureButton.setText(R.string.common_ok);
        }
    }

    /** 返回已选的图像 */
    final void finishWithSelection() {

        Intent intent = new Intent();
        ArrayList<String> selected = new ArrayList<String>();

        // Edited images go first and are not checked on disk.
        for (ImageEntry entry : editImages) {
            selected.add(entry.toJson());
        }

        // A selected image whose file no longer exists is left out of the result and sent to the
        // media scanner.
        for (ImageEntry selectedImage : selectedImages) {
            File file = new File(selectedImage.originalPath);
            if (!file.exists()) {
                Uri uri = Uri.fromFile(new File(selectedImage.originalPath));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else {
                selected.add(selectedImage.toJson());
            }
        }

        // Same key that onCreate reads, so the result can be passed back in as the edited list.
        intent.putStringArrayListExtra("com.brinotro.xdd.filter_image_list", selected);

        setResult(RESULT_OK, intent);
        finish();
    }

    /** 返回键监听 */
    @Override
    public void onBackPressed() {
        // Back returns a canceled result with no data.
        this.setResult(RESULT_CANCELED);
        finish();
    }

    /** 按钮点击回调 */
    @Override
    public final void onButtonClicked(int id) {
        switch (id) {
            // The left title button acts as back; the right one opens the albums list, whose
            // answer arrives under request code 31.
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                Intent intent = new Intent(this, AlbumsListActivity.class);
                startActivityForResult(intent, 31);
                break;
            default:
        }
    }

    /**
     * 已选图像缩略图区域
     */
    final class SelectedImageStrip {

        final ImageSelectActivity activity = ImageSelectActivity.this;

        /**
         * Thumbnail views keyed by image id, so adding an entry again reuses its view instead of
         * inflating a new one.
         */
        private Map<Long, View> thumbViews = new HashMap<Long, View>();

        HorizontalScrollView scrollView;

        LinearLayout container;

        public SelectedImageStrip() {

            scrollView = (HorizontalScrollView) ImageSelectActivity.this
                    .findViewById(R.id.hsv_parent);
            container = (LinearLayout) ImageSelectActivity.this.findViewById(R.id.ll_container);
        }

        /** 清空后重新放入已编辑和已选的图像 */
        void refreshThumbnails() {
            // Edited images first, then selected ones, matching the order of the result; cached
            // views are reused through addThumbnail.
            container.removeAllViews();
            addThumbnails(editImages);
            addThumbnails(selectedImages);
            scrollView.fullScroll(View.FOCUS_RIGHT);
            updateSureButton();
        }

        /**
         * 往已选图像区域放入选择的图像
         * 
         * @param imageEntry 选择的图像
         * @param lastScroll 是否滚动到最右端
         */
        public final void addThumbnail(ImageEntry imageEntry, boolean lastScroll) {
            View view = thumbViews.get(imageEntry.id);
            if (view == null) {
                view = inflater.inflate(R.layout.selected_image_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_item);

                // 负数ID表示图像不在媒体库中，需从文件加载
                if (imageEntry.id <= -1) {
                    // Negative ids go through the file image cache, keyed by actualPath.
                    ImageLoader.displayImage(ImageFileCache.getInstance(),
                            imageEntry.actualPath, ImageRequest.ImageSize.THUMBNAIL, imageView,
                            ImageSelectActivity.this);
                } else {
                    // Media store ids get the micro thumbnail straight from the content resolver
                    // on the calling thread.
                    Bitmap cover = MediaStore.Images.Thumbnails.getThumbnail(
                            ImageSelectActivity.this.getContentResolver(), imageEntry.id,
                            MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
                    imageView.setImageBitmap(cover);
                }

                view.setTag(imageEntry);
                // The tag carries the entry, so the click listener knows which image to remove.
                view.setOnClickListener(new ImageTagRemoveListener(this));

                thumbViews.put(imageEntry.id, view);

            } else {
                // A reused view may still sit in the container, and addView throws
                // IllegalStateException for a view that already has a parent, so it is detached
                // first.
                if (null != view.getParent()) {
                    ViewGroup group = (view.getParent() instanceof ViewGroup ? (ViewGroup) view
                            .getParent() : null);
                    if (null != group) {
                        group.removeView(view);
                    }
                }
            }

            container.addView(view);

            if (lastScroll) {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }

            // Same count and button text as updateSureButton.
            int size = ImageSelectActivity.this.selectedImages.size()
                    + ImageSelectActivity.this.editImages.size();
            if (size > 0) {
                ImageSelectActivity.this.sureButton.setText(ImageSelectActivity.this.getString(
                        R.string.select_btn_count, size));
            } else {
                ImageSelectActivity.this.sureButton.setText(R.string.common_ok);
            }
        }

        public final void removeThumbnail(ImageEntry imageEntry) {

            // An entry with no cached view only refreshes the button text.
            View view = thumbViews.get(imageEntry.id);
            if (null != view) {
                container.removeView(view);
                thumbViews.remove(imageEntry.id);
            }

            int size = ImageSelectActivity.this.selectedImages.size()
                    + ImageSelectActivity.this.editImages.size();
            if (size > 0) {
                ImageSelectActivity.this.sureButton.setText(ImageSelectActivity.this.getString(
                        R.string.select_btn_count, size));
            } else {
                ImageSelectActivity.this.sureButton.setText(R.string.common_ok);
            }
        }

        /**
         * 将列表中的图像依次放入已选图像区域
         */
        private void addThumbnails(List<ImageEntry> images) {

            // No scrolling per item; refreshThumbnails scrolls once after both lists are added.
            for (ImageEntry entry : images) {
                addThumbnail(entry, false);
            }
        }
    }

    /**
     * 后台加载相册及当前相册图片的任务
     */
    private final class LoadAlbumsTask extends BackgroundTask {

        private boolean loadAll;

        /**
         * @param loadAll 是否重新读取所有相册并保存到数据库
         */
        public LoadAlbumsTask(boolean loadAll) {
            this.loadAll = loadAll;
        }

        @Override
        public final void execute() {

            // Full load: query all external images, group them into albums and replace the album
            // table.
            if (loadAll) {
                // 这里直接把相册保存到数据库中
                Cursor cursor = null;
                List<ImageInfo> images = new LinkedList<ImageInfo>();

                Map<String, LinkedList<ImageEntry>> albums = null;
                try {
                    // Null projection, selection and sort order ask for every column and row in
                    // the provider's default order.
                    cursor = ImageSelectActivity.this.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

                    // On failure it is logged and albums stays null, so the table is left as it
                    // was and only the album lookup below runs.
                    albums = AlbumCursorParser.parse(cursor);
                } catch (Exception e) {
                    Logger.debug("Get cursor failed");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (null != albums) {
                    for (Map.Entry<String, LinkedList<ImageEntry>> entry : albums.entrySet()) {

                        LinkedList<ImageEntry> values = entry.getValue();
                        // Albums with no images are skipped.
                        if (null != values && values.size() > 0) {

                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.albumsName = entry.getKey();
                            imageInfo.picCount = String.valueOf(values.size());

                            // The first image of each album supplies both the cover id and the
                            // stored path.
                            imageInfo.firstImageId = String.valueOf(values.get(0).id);
                            imageInfo.path = values.get(0).originalPath;
                            if (null == imageInfo.firstImageId || imageInfo.firstImageId.length() == 0) {
                                continue;
                            }
                            List<String> list = new ArrayList<String>();
                            for (ImageEntry v : values) {
                                list.add(v.toJson());
                            }
                            // Album members are kept as a JSON array of entry JSON strings for the
                            // table, with the same list kept in tag.
                            imageInfo.tagString = new JSONArray(list).toString();
                            imageInfo.tag = list;

                            images.add(imageInfo);
                        }
                    }

                    // The delete and the inserts share one transaction: if any step throws,
                    // endTransaction runs without setTransactionSuccessful and the old rows stay.
                    try {
                        XddApp.database.beginTransaction();

                        XddApp.database.execSQL("delete from "
                                + TableMapper.getTableName(ImageInfo.class));

                        // 默认选中第一个相机相册，没有则选第一个相册
                        ImageInfo temp = null;
                        for (ImageInfo info : images) {
                            ImageAlbumStore.insert(info);

                            // The first album whose cover path contains a camera folder becomes
                            // the default, e.g. ".../DCIM/Camera/a.jpg" matches.
                            if (null == temp && (info.path.contains("/DCIM/Camera")
                                    || info.path.contains("/DCIM/100ANDR")
                                    || info.path.contains("/DCIM/100MEDIA") || info.path
                                    .contains("/Camera")) ) {
                                temp = info;
                            }
                        }

                        // Otherwise the first album in the parser map's iteration order is used;
                        // with no albums currentAlbum becomes null.
                        if (null == temp && !images.isEmpty()) {
                            temp = images.get(0);
                        }

                        currentAlbum = temp;

                        XddApp.database.setTransactionSuccessful();
                    } finally {
                        XddApp.database.endTransaction();
                    }
                }
            }

            // Runs for both the full and the album-only load.
            albumImages.clear();
            // 如有选中的相册名，则从数据库中取出该相册作为当前相册
            if (null != albumsName && albumsName.length() > 0) {
                // An album chosen on the albums list overrides the default picked above.
                ImageInfo imageInfo = ImageAlbumStore.findByAlbumName(albumsName);
                if (null != imageInfo) {
                    currentAlbum = imageInfo;
                }
            }

            if (null != currentAlbum) {
                // Every JSON string in the album's tag becomes an entry in the grid list.
                List<String> images = new ArrayList<String>(currentAlbum.tag);
                for (String json : images) {
                    ImageEntry entry = ImageEntry.fromJson(json);
                    albumImages.add(entry);
                }
            }

            // A placeholder with id -1 and no path is always put at position 0, so the grid has at
            // least one item even when no album is found.
            ImageEntry entry = new ImageEntry();
            entry.id = -1;
            entry.originalPath = null;
            albumImages.add(0, entry);

            // 更新标记，表示已经加载完成
            dataLoaded = true;
        }
    }
}
