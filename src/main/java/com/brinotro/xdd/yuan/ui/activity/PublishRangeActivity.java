/*
 * Lets the user pick the audience for a publication, either from a list of classes or from the
 * students of one class, and returns the choice to the caller. The starting intent's extras decide
 * the mode. Type 1, or type 3 without student-only selection, uses a ClassRangeAdapter keyed by
 * one class id; every other case uses a StudentRangeAdapter holding a map of selections. Type 1
 * shows cached students of the class, refreshes them over the network and can show a strip of the
 * images being published. Other types list classes via refreshRange. From the class list,
 * openRangeForClass starts a nested type 1 instance of this activity, and onActivityResult merges
 * that class's result back into the selection.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.BaseRangeAdapter;
import com.brinotro.xdd.yuan.ui.adapter.BaseRangeAdapter.RangeItem;
import com.brinotro.xdd.yuan.ui.adapter.ClassRangeAdapter;
import com.brinotro.xdd.yuan.ui.adapter.StudentRangeAdapter;
import com.brinotro.xdd.yuan.views.HorizontalListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishRangeActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    
    /**
     * Never null after onCreate: a missing or empty extra is replaced with "dummy_class_id".
     */
    String classId;
    
    /** 根据不同的场景需要选择班级或者小组或者学生，在这里记录下来当前处于哪一种场景 */
    private int rangeType;
    
    /** 班级或者学生选择框 */
    BaseRangeAdapter rangeAdapter;

    HorizontalListView photoGallery;
    
    View dividerLine;

    private Profile profile;

    ListView rangeList;

    TextView emptyText;

    TitleActionBar titleBar;
    

    private boolean selectStudentOnly; // 用来控制在能够选择班级的情况下过滤到只能选择学生.
    
    /**
     * When true, setOkEnabled always enables OK; openRangeForClass sets it for the nested picker
     * so a class can be confirmed with nothing selected.
     */
    private boolean canPressOkWithoutSelection = false;
    
    /**传入的图片的列表*/
    private ArrayList<String> imageList;
    
    private int mode = 0;

    /** 强制刷新班级列表 */
    static void refreshRangeForced(PublishRangeActivity activity) {
        // force=true skips the network load when no classes are cached and shows the empty state
        // instead.
        activity.refreshRange(true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_range_activity);
        if (contentViewFailed) {
            return;
        }
        Bundle bd = getIntent().getExtras();
        // Without extras there is no mode or class to work with, so the screen closes at once.
        if (bd == null) {
            finish();
            return;
        }

        profile = ProfileStore.getCurrentProfile();
        Map<String, List<String>> idMap = null;
        if (bd.containsKey("publish.range_id_map")) {
            // The map holds selected ids per class id, the same shape onButtonClicked returns
            // under this key.
            idMap = (Map<String, List<String>>) bd.getSerializable("publish.range_id_map");
        }
        ArrayList<String> idList = bd.getStringArrayList("publish.range_id_list");
        imageList = bd.getStringArrayList("publish.range_image_list");
        rangeType = bd.getInt("com.brinotro.xdd.yuan.Type");
        classId = bd.getString("com.brinotro.xdd.yuan.String");
        canPressOkWithoutSelection = bd.getBoolean("publish.range.can_press_ok_without_selection", false);
        if (classId == null || classId.length() <= 0) {
            classId = "dummy_class_id";
        }
        mode = bd.getInt("com.brinotro.xdd.yuan.Int");
        selectStudentOnly = bd.getBoolean("com.brinotro.xdd.select.student");
        
        String rightTitle = getString(R.string.common_ok) ;
        pendingTitle = getString(R.string.publish_choose_range_title);
            
        titleBar = (TitleActionBar) findViewById(R.id.publish_range_title);
        titleBar.setTitle(1, title, titlePicId, pendingTitle, rightTitle);
        titleBar.setActionListener(this);

        photoGallery = (HorizontalListView) this.findViewById(R.id.publish_range_photo_gallery);
        dividerLine = this.findViewById(R.id.view_line);
        
        if (isSingleClassMode()) {
            // The third argument is true in type 1 or when the profile may publish whole-scope
            // notes, and the incoming idList is preselected under classId.
            rangeAdapter = new ClassRangeAdapter(this, classId, rangeType == 1 || profile.canPublishWholeScopeNote());
            rangeAdapter.setItemSelection(classId, idList);
        } else {
            rangeAdapter = new StudentRangeAdapter(this);
            rangeAdapter.setSelection(idMap);
        }
        rangeList = (ListView) findViewById(R.id.range_list);
        rangeList.setAdapter(rangeAdapter);
        // The adapter handles its own row clicks, toggling selection and calling setOkEnabled as
        // needed.
        rangeList.setOnItemClickListener(rangeAdapter);
        emptyText = (TextView) findViewById(R.id.publish_range_empty_text);
        emptyText.setVisibility(View.GONE);
        if (rangeType == 1) {
            emptyText.setText(R.string.publish_range_no_students);
            // Students cached for the class are shown straight away, then StudentRequest reloads
            // them while a cancellable loading dialog is shown.
            rangeAdapter.setItems(BaseRangeAdapter.buildStudentItems(this, StudentDao.findByClass(classId)));
            TaskHandle th = TaskRunner.run(StudentRequest.createClassList(classId), new PublishRangeLoadCallback(this));
            showTaskDialog(R.string.student_select_loading, th, true);
            addTask(th);
            // The photo strip and its divider appear only in type 1 and only when image paths were
            // passed in.
            if (null != imageList && 0 < imageList.size()) {
                PhotoAdapter pa = new PhotoAdapter(imageList);
                photoGallery.setAdapter(pa);
                // 点击缩略图
                photoGallery.setOnItemClickListener(new PhotoViewItemClickListener(this, pa));
                photoGallery.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                photoGallery.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        } else {
            emptyText.setText(R.string.publish_range_no_classes);
            refreshRange(false);
        }
    }
    
    /**
     * 班组选择是否可以针对单个班级的某个小组进行. 
     */
    private boolean isSingleClassMode() {
        // Type 1 gives true; type 3 gives true unless selectStudentOnly is set; any other type
        // gives false.
        boolean singleClazz = rangeType == 1 || (rangeType == 3 && !selectStudentOnly);
        return singleClazz;
    }
    
    
    /**
     * 可选择的班级范围
     */
    public final void openRangeForClass(String clazzId, ArrayList<String> groups) {
        Intent picker = new Intent(this, PublishRangeActivity.class);
        // The nested picker gets type 1 for this class, may confirm with no selection, starts with
        // the given groups selected, and receives the image list so it can show the photo strip.
        picker.putExtra("com.brinotro.xdd.yuan.String", clazzId);
        picker.putExtra("com.brinotro.xdd.yuan.Type", 1);
        picker.putExtra("publish.range.can_press_ok_without_selection", true);
        picker.putStringArrayListExtra("publish.range_id_list", groups);
        if (null != imageList && 0 < imageList.size()) {
            picker.putStringArrayListExtra("publish.range_image_list", imageList);
        }
        // Request code 64 is the one onActivityResult matches to merge the returned selection.
        startActivityForResult(picker, 64);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 64:
                    if (null != data) {
                        String clsId = data.getStringExtra("com.brinotro.xdd.class_id");
                        ArrayList<String> allGroups = new ArrayList<String>();
                        // When the nested picker reports every item selected, the class's
                        // selection becomes an empty list; otherwise it is the returned list,
                        // which is null when that picker had no selection, because it puts the
                        // list only when hasSelection is true.
                        if (!data.getBooleanExtra("com.brinotro.xdd.yuan.flag", false)) {
                            allGroups = data.getStringArrayListExtra("publish.range_id_list");
                        }
                        rangeAdapter.setItemSelection(clsId, allGroups);
                        rangeAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
    

    /**
     * 刷新一下班级列表. 根据用户是否教授某些班级以及班级在本地缓存的存在与否来决定是否进行刷新.
     */
    private void refreshRange(boolean force) {
        List<ClassEntity> classes;
        // Managers and doctors use ClassDao.getMyClasses. Other users get one cached class per id
        // in chargeOf, and ids with no cached class are skipped.
        if (profile.isManagingSchool() || profile.isDoctor()) {
            classes = ClassDao.getMyClasses();
        } else {
            classes = new ArrayList<ClassEntity>();
            if (profile.hasChargeOf()) {
                // 若用户是老师, 则从班级缓存中获取其所教授的班级信息.
                for (String id : profile.chargeOf) {
                    ClassEntity clazz = ClassDao.findClassByUserId(id, false);
                    if (clazz != null) {
                        classes.add(clazz);
                    }
                }
            }
        }
        
        // if the classes are empty on which we'll have to load them
        if (!force && (null == classes || 0 >= classes.size())) {
            TaskHandle th = TaskRunner.run(profile.isManagingSchool() ? ClassRequest.forSchool(profile.getCurrentSchoolId())
                                                                    : ClassRequest.forMyClasses(), new PublishRangeClearCallback(this));
            showTaskDialog(R.string.common_processing, th, true);
        } else {
            // An empty class list hides the list, disables OK and shows the "no classes" text.
            if (classes.size() <= 0) {
                // 此时应该告知用户的确没有班级
                rangeList.setVisibility(View.GONE);
                // 确定按钮置灰
                titleBar.setRightEnabled(false);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                rangeList.setVisibility(View.VISIBLE);
                // 确定按钮可用
                titleBar.setRightEnabled(true);
                emptyText.setVisibility(View.GONE);
                List<RangeItem> items = null;
                // Profiles that may publish school notes always get grade and whole-scope entries
                // and never see the photo strip. Other profiles get those entries only when their
                // own permissions allow. In both cases the last argument is false when only
                // students may be chosen.
                if (profile.canPublishSchoolNote()) {
                    items = BaseRangeAdapter.buildClassItems(this, classes, true, true, !selectStudentOnly);
                    photoGallery.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                } else {
                    items = BaseRangeAdapter.buildClassItems(this, classes,
                            profile.canPublishGradeNote(),
                            profile.canPublishWholeScopeNote(),
                            selectStudentOnly ? false : true);
                }
                rangeAdapter.setItems(items);
                rangeAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * 用于确定按钮状态
     */
    public final void setOkEnabled(boolean enabled) {
        // For example, the nested picker, with canPressOkWithoutSelection true, keeps OK enabled
        // even when enabled is false.
        titleBar.setRightEnabled(canPressOkWithoutSelection || enabled);
    }


    @Override
    public final void onButtonClicked(int buttonIndex) {
        switch (buttonIndex) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                Intent data = new Intent();
                Map<String, List<String>> selMap = rangeAdapter.getSelection();
                // Single-class mode returns the class id plus that class's selected list, which is
                // omitted when nothing is selected; other modes return the whole selection map.
                if (isSingleClassMode()) {
                    data.putExtra("com.brinotro.xdd.class_id", classId);
                    if (rangeAdapter.hasSelection()) {
                        data.putStringArrayListExtra("publish.range_id_list", (ArrayList<String>) selMap.get(classId));
                    }
                } else {
                    data.putExtra("publish.range_id_map", (Serializable) rangeAdapter.getSelection());
                }
                // The all-selected flag and the range type are always included, and
                // onActivityResult reads the flag to tell "whole class" apart from a group list.
                data.putExtra("com.brinotro.xdd.yuan.flag", rangeAdapter.isAllSelected());
                data.putExtra("com.brinotro.xdd.yuan.Type", rangeType);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }
    
    /**
     * Parses each JSON path into an ImageEntry once, in the constructor, and serves them as
     * thumbnail views for the horizontal strip.
     */
    final class PhotoAdapter extends BaseAdapter {

        private List<ImageEntry> entries = new ArrayList<ImageEntry>();
        
        @Override
        public final Object getItem(int position) {
            return getEntry(position);
        }

        public PhotoAdapter(List<String> paths) {
            for (String p : paths) {
                entries.add(ImageEntry.fromJson(p));
            }
        }
        
        @Override
        public final int getCount() {
            return entries.size();
        }

        public final ImageEntry getEntry(int position) {
            int len = entries.size();
            // Out-of-range positions give null instead of throwing.
            if (position < 0 || position >= len) {
                return null;
            }
            return entries.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled views keep their ImageView in the tag, so findViewById runs only when a
            // view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(PublishRangeActivity.this).inflate(R.layout.range_photo_gallery_item, null);
                imageView = (ImageView) convertView.findViewById(R.id.image_gallery_item);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }
            ImageEntry entry = getEntry(position);
            final long id = entry.id;
            // A positive id is treated as a MediaStore image id and its micro thumbnail is read
            // from the content resolver. Any other entry is loaded from actualPath at thumbnail
            // size through ImageLoader and the image file cache.
            if (id > 0) {
                imageView.setBackgroundDrawable(null);

                // thumbnail
                BitmapFactory.Options options = new BitmapFactory.Options();
                imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, options));
            } else {
                imageView.setBackgroundDrawable(null);
                ImageLoader.displayImage(ImageFileCache.getInstance(), entry.actualPath, ImageRequest.ImageSize.THUMBNAIL, imageView, PublishRangeActivity.this);
            }
            return convertView;
        }
    }
    
}
