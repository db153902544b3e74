/*
 * Lets the user pick one filter per image, preview it and write the results to files. onCreate
 * reads the entries from the intent, builds the filter list and its bar, then starts LoadTask on a
 * TaskRunner handle; LoadTask decodes previews into pending, which applyPendingItems moves into
 * items for the pager. A filter tap runs ApplyTask for the current page, and a save runs
 * SaveContext over every page, each on its own worker thread with its result sent to a callback on
 * the main thread. items and pending are shared between those threads and are mostly accessed
 * under LOCK. applyPendingItems relies on pending, so it has to follow a successful load.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.filter.FilterRegistry;
import com.brinotro.xdd.yuan.ui.filter.ImageFilter;
import com.brinotro.xdd.yuan.ui.filter.PixelBuffer;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the filters of ui.filter to one image ("image_path" or "uri") or to a list of images
 * ("com.brinotro.xdd.filter_image_list", opened at "com.brinotro.xdd.yuan.Int"), one page per
 * image. Saving writes each filtered image to a file and returns the entries as JSON, under
 * "com.brinotro.xdd.yuan.String" (the first) and "com.brinotro.xdd.filter_image_list" (all).
 * Back returns RESULT_CANCELED with "image_source", so the chooser can reopen that source.
 */
public class FilterImageActivity extends BaseActivity {

    /**
     * Guards items and pending, which the tasks read on their threads.
     */
    static final Object LOCK = new Object();

    /**
     * Longest side of the saved images; larger images are scaled down on decoding.
     */
    private static final int SAVE_MAX_SIZE = 1280;

    /**
     * One page: its entry, the preview of the original (onImage), the preview with the chosen
     * filter (offImage), and state, the index of that filter in filters (0 is the original).
     */
    static final class FilterItem {
        final ImageEntry entry;
        /**
         * Path that sourcePathOf chose while loading; saving decodes this file again at the save
         * size instead of reusing the preview.
         */
        final String sourcePath;
        int state;
        Bitmap onImage;
        Bitmap offImage;
        /**
         * The pager's view for this page while it is instantiated, null otherwise; setImage skips
         * a null view.
         */
        ImageView view;

        FilterItem(ImageEntry entry, String sourcePath) {
            this.entry = entry;
            this.sourcePath = sourcePath;
            // Starts from the entry's saved filter so a reopened image shows its earlier choice;
            // LoadTask resets out-of-range values to 0.
            this.state = entry.filterIndex;
        }
    }

    /**
     * Decodes the previews of every image into pending; FilterImageLoadCallback applies them.
     */
    final class LoadTask extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            // Previews use the screen width in pixels as decodeBitmap's size limit.
            int previewSize = getResources().getDisplayMetrics().widthPixels;
            List<FilterItem> loaded = new ArrayList<FilterItem>();
            // imageList is read without LOCK; the shown code adds to it only in onCreate, before
            // this task starts.
            for (ImageEntry entry : imageList) {
                // Cancelling the handle stops the loop before the next image with a
                // GenericException.
                checkCancelled();
                String path = sourcePathOf(entry);
                Bitmap preview = decodeBitmap(path, previewSize, entry.rotation);
                if (preview == null) {
                    // One undecodable image fails the whole load with 40000, and pending is then
                    // not assigned.
                    throw new AppException(40000);
                }
                FilterItem item = new FilterItem(entry, path);
                item.onImage = preview;
                // A saved index outside the filter list, such as 7 with five filters, falls back
                // to the original.
                if (item.state < 0 || item.state >= filters.size()) {
                    item.state = 0;
                }
                if (item.state != 0) {
                    // Only a filtered state needs offImage; state 0 leaves it null and pages show
                    // onImage.
                    item.offImage = filterPreview(preview, filters.get(item.state).getFilter());
                }
                loaded.add(item);
            }
            // The list is built locally and published in one assignment, so the main thread never
            // sees it half filled.
            synchronized (LOCK) {
                pending = loaded;
            }
        }
    }

    /**
     * Makes the preview of one page with one filter.
     */
    final class ApplyTask extends BackgroundTask {
        private final int index;
        private final int value;

        /**
         * index is the page position at tap time and value the filter index, both fixed for the
         * whole run.
         */
        ApplyTask(int index, int value) {
            this.index = index;
            this.value = value;
        }

        @Override
        public final void execute() throws Exception {
            FilterItem item;
            // Only the lookup is locked; the slow filtering below runs outside LOCK and only its
            // result is stored under it.
            synchronized (LOCK) {
                item = items.get(index);
            }
            // The original needs no work: state 0 shows onImage.
            if (value != 0) {
                Bitmap filtered = filterPreview(item.onImage, filters.get(value).getFilter());
                synchronized (LOCK) {
                    item.offImage = filtered;
                }
            }
        }
    }

    /**
     * Writes every page with its filter to a new file and updates its entry.
     */
    final class SaveContext extends BackgroundTask {
        /**
         * Holders of this task, such as the save callback built from the task alone, reach the
         * activity through this field.
         */
        final FilterImageActivity activity = FilterImageActivity.this;

        @Override
        public final void execute() throws Exception {
            List<FilterItem> saving;
            synchronized (LOCK) {
                // A snapshot keeps LOCK free during the slow decode and write loop; the FilterItem
                // objects themselves are shared, not copied.
                saving = new ArrayList<FilterItem>(items);
            }
            String dir = ImageCache.getTempDir();
            // One timestamp per save, so its files differ only by page: filter_<now>_0.jpg,
            // filter_<now>_1.jpg, and so on.
            long now = System.currentTimeMillis();
            for (int i = 0; i < saving.size(); i++) {
                // Cancelling stops before the next page; entries already handled keep their new
                // paths.
                checkCancelled();
                FilterItem item = saving.get(i);
                ImageEntry entry = item.entry;
                // A page with no filter and no rotation is not rewritten.
                if (item.state == 0 && entry.rotation == 0) {
                    // Unchanged: the original file is used as it is.
                    entry.actualPath = item.sourcePath;
                } else {
                    // The source is decoded again with the 1280 limit, so the saved size does not
                    // depend on the screen-width preview.
                    Bitmap bitmap = decodeBitmap(item.sourcePath, SAVE_MAX_SIZE, entry.rotation);
                    if (bitmap == null) {
                        throw new AppException(40000);
                    }
                    // A rotation-only change passes a null filter to saveBitmapToFile.
                    ImageFilter filter = item.state == 0 ? null : filters.get(item.state).getFilter();
                    String fileName = new File(dir, "filter_" + now + "_" + i + ".jpg").getAbsolutePath();
                    try {
                        // Any Throwable from writing, errors included, becomes code 90001 with the
                        // original as cause.
                        entry.actualPath = ImageUtils.saveBitmapToFile(bitmap, filter, fileName);
                    } catch (Throwable e) {
                        throw new AppException(90001, e);
                    }
                }
                // Stored so that reopening these entries starts each page at this filter, through
                // the FilterItem constructor.
                entry.filterIndex = item.state;
            }
        }
    }

    final class ImagePagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            // items stays empty until applyPendingItems, so the pager shows no pages while
            // loading.
            synchronized (LOCK) {
                return items.size();
            }
        }

        /**
         * Each page's object is its ImageView itself, hence the identity comparison.
         */
        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page, fit inside the pager, whose click listener gets this
            // activity.
            ImageView view = new ImageView(FilterImageActivity.this);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(new FilterImageToolbarToggleListener(FilterImageActivity.this));
            synchronized (LOCK) {
                FilterItem item = items.get(position);
                item.view = view;
                // State 0 shows the original preview, any other state the filtered one.
                setImage(view, item.state == 0 ? item.onImage : item.offImage);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            synchronized (LOCK) {
                // The view is cleared only if this item still holds the removed view; the size
                // check covers items emptied by onDestroy.
                if (position < items.size() && items.get(position).view == object) {
                    items.get(position).view = null;
                }
            }
        }
    }

    /**
     * The entries being edited, in page order. They are changed in place when saving.
     */
    ArrayList<ImageEntry> imageList = new ArrayList<ImageEntry>();

    /**
     * Pages shown by the pager, filled on the main thread by applyPendingItems and read by the
     * tasks on their threads.
     */
    List<FilterItem> items = new ArrayList<FilterItem>();

    /**
     * Set by LoadTask and reset to null by applyPendingItems once moved into items.
     */
    List<FilterItem> pending;

    /**
     * Filled from FilterRegistry in registry order, so that order fixes what each state and
     * filterIndex value means.
     */
    List<com.brinotro.xdd.yuan.ui.filter.FilterItem> filters =
            new ArrayList<com.brinotro.xdd.yuan.ui.filter.FilterItem>();

    ImagePagerAdapter adapter;

    TextView titleView;

    View toolbar;

    /**
     * Set while saving, so a second tap on save does nothing.
     */
    boolean busy = false;

    private TextView pageView;

    private ViewPager pager;

    /**
     * Page to open first, reset to 0 when outside imageList.
     */
    private int initialPosition;

    /**
     * The caller's image_source, -1 when absent, sent back on both cancel and save.
     */
    private int imageSource = -1;

    /**
     * Set only when opened without a list; sourcePathOf copies its stream to a file when no path
     * exists.
     */
    private Uri sourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_image_activity);
        if (contentViewFailed) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to edit, so the screen closes at once.
        if (extras == null) {
            finish();
            return;
        }
        imageSource = extras.getInt("image_source", -1);
        List<String> jsonList = extras.getStringArrayList("com.brinotro.xdd.filter_image_list");
        // A non-empty list wins over image_path and uri, which are then not read.
        if (jsonList != null && jsonList.size() > 0) {
            for (ImageEntry entry : ImageEntry.parseFilterStringList(jsonList)) {
                // Entries that fail to parse are dropped, so positions count only kept entries:
                // with three strings, the second unparsed, and position 2, only two entries remain
                // and the position is later reset to 0.
                if (entry != null) {
                    imageList.add(entry);
                }
            }
            initialPosition = extras.getInt("com.brinotro.xdd.yuan.Int", 0);
        } else {
            String path = extras.getString("image_path");
            sourceUri = (Uri) extras.getParcelable("uri");
            // Either a path or a uri is enough; with only a uri the paths stay null and
            // sourcePathOf later copies the stream.
            if (path != null || sourceUri != null) {
                ImageEntry entry = new ImageEntry();
                entry.id = ImageEntry.ID_INVALID;
                entry.originalPath = path;
                entry.actualPath = path;
                imageList.add(entry);
            }
        }
        // Nothing usable: the screen closes without calling setResult, so the caller gets
        // RESULT_CANCELED and no data.
        if (imageList.size() == 0) {
            finish();
            return;
        }
        // A position past the end, such as 5 with three images, opens the first page.
        if (initialPosition < 0 || initialPosition >= imageList.size()) {
            initialPosition = 0;
        }

        FilterRegistry registry = new FilterRegistry();
        for (int i = 0; i < registry.getCount(); i++) {
            filters.add(registry.getFilter(i));
        }

        titleView = (TextView) findViewById(R.id.filter_image_title);
        pageView = (TextView) findViewById(R.id.filter_image_page);
        toolbar = findViewById(R.id.filter_image_toolbar);
        // Back and save share one listener class, which tells them apart by view id.
        findViewById(R.id.filter_image_back).setOnClickListener(new BarClickListener());
        findViewById(R.id.filter_image_save).setOnClickListener(new BarClickListener());
        // Until the load finishes the title names filter 0.
        titleView.setText(filters.get(0).getName());

        LinearLayout filterBar = (LinearLayout) findViewById(R.id.filter_image_filters);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < filters.size(); i++) {
            View view = inflater.inflate(R.layout.filter_image_filter_item, filterBar, false);
            ((ImageView) view.findViewById(R.id.filter_image_filter_sample))
                    .setImageResource(filters.get(i).getSampleId());
            ((TextView) view.findViewById(R.id.filter_image_filter_name)).setText(filters.get(i).getName());
            // Each bar item keeps its filter index i, which applyFilter receives.
            view.setOnClickListener(new FilterClickListener(i));
            filterBar.addView(view);
        }

        pager = (ViewPager) findViewById(R.id.filter_image_pager);
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new FilterImagePageChangeListener(this));

        // The load starts only after the pager and its adapter exist; its handle goes both to the
        // progress dialog and to addTask.
        TaskRunner.TaskHandle handle = TaskRunner.run(new LoadTask(), new FilterImageLoadCallback(this));
        showTaskDialog(R.string.filter_image_tip, handle, true);
        addTask(handle);
    }

    /**
     * Moves the decoded pages into the pager and opens it at the requested image.
     */
    final void applyPendingItems() {
        // Needs pending from a successful LoadTask; it is copied into items and dropped in one
        // locked step.
        synchronized (LOCK) {
            items.clear();
            items.addAll(pending);
            pending = null;
        }
        // The pager is notified outside the lock, since its getCount and instantiateItem take LOCK
        // themselves.
        adapter.notifyDataSetChanged();
        hideProgressDialog();
        pager.setCurrentItem(initialPosition, false);
        FilterItem item;
        synchronized (LOCK) {
            // initialPosition is in range here, since a successful load makes one item per entry
            // in imageList and the position was clamped to that size.
            item = items.get(initialPosition);
        }
        titleView.setText(filters.get(item.state).getName());
        // initialPosition counts from 0 and showPageNumber from 1.
        showPageNumber(initialPosition + 1);
    }

    /**
     * number counts from 1, e.g. "2/3" on the second of three pages.
     */
    final void showPageNumber(int number) {
        pageView.setText(number + "/" + items.size());
    }

    /**
     * A page that is not on screen has no view, and is drawn when it comes back.
     */
    static void setImage(ImageView view, Bitmap bitmap) {
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Ends the screen. A cancel keeps the entries as they came and names the source, so the
     * caller can reopen it.
     */
    final void finishWithImages(List<ImageEntry> images, boolean canceled) {
        Intent data = new Intent();
        // image_source goes back whether the screen was cancelled or saved.
        data.putExtra("image_source", imageSource);
        if (!canceled) {
            ArrayList<String> jsonList = new ArrayList<String>();
            for (ImageEntry entry : images) {
                jsonList.add(entry.toJson());
            }
            // images must hold at least one entry; onCreate finishes early when imageList is
            // empty.
            data.putExtra("com.brinotro.xdd.yuan.String", jsonList.get(0));
            data.putStringArrayListExtra("com.brinotro.xdd.filter_image_list", jsonList);
            data.putExtra("com.brinotro.xdd.yuan.Type", 1);
        }
        // A cancel still returns data, carrying only image_source.
        setResult(canceled ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back passes the entries as canceled, so no JSON is built.
        finishWithImages(imageList, true);
    }

    private void applyFilter(int value) {
        // Ignored while saving and before any page has loaded.
        if (busy || items.size() == 0) {
            return;
        }
        // The page is fixed at tap time, so a swipe during the work still updates the page that
        // was tapped.
        int index = pager.getCurrentItem();
        // The title changes at once, before the filtered preview exists.
        titleView.setText(filters.get(value).getName());
        TaskRunner.TaskHandle handle = TaskRunner.run(new ApplyTask(index, value),
                new FilterImageApplyCallback(this, index, value));
        showTaskDialog(R.string.filter_image_tip, handle, true);
        addTask(handle);
    }

    private void save() {
        if (busy || items.size() == 0) {
            return;
        }
        // busy is set before the task starts and is not cleared in this class, which blocks
        // further filter taps and saves.
        busy = true;
        SaveContext context = new SaveContext();
        TaskRunner.TaskHandle handle = TaskRunner.run(context, new FilterImageSaveCallback(context));
        showTaskDialog(R.string.filter_image_tip, handle, true);
        addTask(handle);
    }

    /**
     * The original when it is a readable file; otherwise the current file, or the copy of the
     * stream this screen was opened with.
     */
    final String sourcePathOf(ImageEntry entry) throws Exception {
        // Order of preference: an existing originalPath, then an existing actualPath, then a copy
        // of the uri stream; an empty string counts as missing.
        if (entry.originalPath != null && entry.originalPath.length() > 0
                && new File(entry.originalPath).exists()) {
            return entry.originalPath;
        }
        if (entry.actualPath != null && entry.actualPath.length() > 0
                && new File(entry.actualPath).exists()) {
            return entry.actualPath;
        }
        if (sourceUri != null) {
            File copy = new File(ImageCache.getTempDir(), "filter_source_" + System.currentTimeMillis() + ".jpg");
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = getContentResolver().openInputStream(sourceUri);
                out = FileUtil.openOutput(copy);
                StreamUtil.copyStream(in, out);
            } finally {
                // Both streams are closed whether the copy succeeds or throws.
                StreamUtil.closeQuietly(in);
                StreamUtil.closeQuietly(out);
            }
            // Both paths point at the copy afterwards, so later calls find an existing file and do
            // not copy again, and the returned JSON names the copy.
            entry.originalPath = copy.getAbsolutePath();
            entry.actualPath = entry.originalPath;
            return entry.originalPath;
        }
        // No path exists and no uri was given: code 40000.
        throw new AppException(40000);
    }

    /**
     * Decodes a mutable bitmap whose longer side is at most about maxSize, turned by rotation
     * degrees. Null when the file cannot be decoded.
     */
    static Bitmap decodeBitmap(String path, int maxSize, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file BitmapFactory cannot read leaves the dimensions unset, giving null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Power-of-two sampling that stops once halving again would drop the longer side below
        // maxSize: with maxSize 1280 and a 4000x3000 photo, 2000 >= 1280 gives sample 2, then 1000
        // < 1280 stops, so the result is 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Any multiple of 360 skips rotation; -90 and 450 both turn the image.
        if (bitmap != null && rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same object, so the old bitmap is recycled only when a
            // new one came back.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            // An immutable rotated result is copied to a mutable ARGB_8888 bitmap.
            bitmap = rotated.isMutable() ? rotated : rotated.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    /**
     * Filters a mutable copy, so the source bitmap stays as it is.
     */
    static Bitmap filterPreview(Bitmap source, ImageFilter filter) {
        // The copy is made even without a filter, so the caller always gets a distinct mutable
        // bitmap.
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        if (filter == null) {
            return copy;
        }
        // The result is the bitmap of the buffer the filter returns.
        return filter.applyFilter(new PixelBuffer(copy)).getBitmap();
    }

    private final class FilterClickListener implements View.OnClickListener {
        private final int value;

        FilterClickListener(int value) {
            this.value = value;
        }

        @Override
        public final void onClick(View v) {
            applyFilter(value);
        }
    }

    private final class BarClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // Any other view, which here is the back button, cancels like the system back key.
            if (v.getId() == R.id.filter_image_save) {
                save();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Under LOCK, visible pages drop their bitmaps and items empties before the base class is
        // destroyed.
        synchronized (LOCK) {
            for (FilterItem item : items) {
                if (item.view != null) {
                    item.view.setImageBitmap(null);
                }
            }
            items.clear();
        }
        super.onDestroy();
    }
}
