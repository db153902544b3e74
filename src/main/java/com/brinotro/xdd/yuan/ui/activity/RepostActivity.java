/*
 * Lets a user with class charge repost a note as a new type-18 note aimed at a chosen audience.
 * onCreate loads the note named by the String extra and works out repostId. It stops unless the
 * current profile has charge. The audience is held in rangeType, rangeClass, rangeStudentIds and
 * rangeIdMap. The pickers started with request code 15 change these fields, and results come back
 * through onActivityResult. After each change, refreshRangeDisplay redraws the labels, and
 * getDialogContext then enables the finish button. Finish runs SubmitTask in the background, which
 * saves the note as a draft in one database transaction, then broadcasts it and starts the publish
 * service.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.expression.ExpressionListener;
import com.brinotro.xdd.yuan.expression.ExpressionPanel;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 消息转发
public class RepostActivity extends BaseActivity implements ExpressionListener, TitleActionBar.ButtonClickListener {

    /**
     * Tag for the error log written when SubmitTask fails to save the draft.
     */
    public static final String LOG_TAG = PublishActivity.class.getSimpleName();

    /**
     * Parent of the editor and range rows; shown again when the expression panel gives way to the
     * rest of the screen.
     */
    RelativeLayout contentContainer;
    ExpressionPanel publishPanel;
    EditText noteEditText;
    /**
     * Current profile, fixed in onCreate; its permissions decide which range rows show and which
     * range types are allowed.
     */
    Profile profile;
    /**
     * Note being reposted; onCreate finishes the activity when it cannot be found, so later code
     * can rely on it.
     */
    Note note;

    /**
     * Id the new note reposts: a type-18 note passes on its own repostId, any other note its own
     * id.
     */
    private String repostId;
    private boolean forwardable;

    private TitleActionBar publish;

    private TextView rangeLabel;
    private TextView rangeName;
    private TextView targetLabel;
    private TextView targetName;
    private CheckBox commentCheckBox;
    private View commentSwitchContainer;

    /*
     * state related
     */
    private static final String BUNDLES_RANGE_TYPE = "com.brinotro.xdd.RepostActivity.bundles.range_type";
    /**
     * Keys under which onSaveInstanceState stores the range fields and onRestoreInstanceState
     * reads them back.
     */
    private static final String BUNDLES_RANGE_STUDENT_ID_LIST = "com.brinotro.xdd.RepostActivity.bundles.range_student_id_list";
    private static final String BUNDLES_RANGE_CLASS_ID = "com.brinotro.xdd.RepostActivity.bundles.range_class_id";
    private static final String BUNDLES_RANGE_MAP = "com.brinotro.xdd.RepostActivity.bundles.range_map";

    /*
     * 0: 未设置, 1: 全校, 2: 全部老师, 3: 全班, 4: 班内指定学生, 5: 指定班级
     */
    int rangeType = 0;
    /**
     * Class for class-scoped ranges (types 3, 4, 5); those display cases and SubmitTask read its
     * name or userId without a null check, so it must be set before they run.
     */
    ClassEntity rangeClass;
    /**
     * Chosen user ids; for types 1 and 2 an empty list stands for the whole school or grade, and
     * for type 4 it holds the chosen students.
     */
    ArrayList<String> rangeStudentIds = new ArrayList<String>();
    /**
     * Class id to selected ids, as returned by the range picker; null when the picker returned a
     * flat list, so openRangePicker then builds one from the other fields.
     */
    Map<String, List<String>> rangeIdMap;

    private View rangeContainer;
    private View targetContainer;

    private ImageView teacherStudentMarker;
    private TextView allTeacherStudentText;
    private ImageView teacherMarker;
    private TextView allTeacherText;

    /**
     * Passed unchanged as the send type of the Note built by SubmitTask.
     */
    private int sendType = 0;

    /**
     * Guards against a second submit while SubmitTask runs; set in onButtonClicked and cleared
     * through resetSubmitting.
     */
    boolean submitting = false;

    private boolean pendingFinish = false;

    /**
     * Receives the outcome of SubmitTask, created once per activity with a reference to it.
     */
    private TaskRunner.TaskCallback submitCallback = new RepostSaveCallback(this);

    /**
     * Static helpers that take the activity as an argument and act on its private state, so
     * objects outside this class can drive it.
     */
    static void selectMasterRange(RepostActivity activity, int type) {
        activity.updateRangeMarkers(type);
    }

    static void refreshRange(RepostActivity activity, int type) {
        activity.refreshRangeDisplay(type);
    }

    /**
     * Drops the picker map, so the next range picker launch sends a flat id list instead; returns
     * null.
     */
    static Map<String, List<String>> clearRangeIdMap(RepostActivity activity) {
        activity.rangeIdMap = null;
        return null;
    }

    /**
     * Marks the range as one specific class (type 5) and returns that type.
     */
    static int selectSpecClassRange(RepostActivity activity) {
        activity.rangeType = 5;
        return 5;
    }

    /**
     * Starts the range picker, pre-selecting what is chosen now. For example, type 2 with no
     * chosen ids sends the list ["item_id_all_in_school"], and type 5 sends the class id. Other
     * types send an empty list.
     */
    static void openRangePicker(RepostActivity activity) {
        Intent intent = new Intent(activity, PublishRangeActivity.class);
        // Lets the picker offer single students only to whole-scope publishers who currently have
        // whole school (type 1) selected.
        if (activity.profile.canPublishWholeScopeNote() && activity.rangeType == 1) {
            intent.putExtra("com.brinotro.xdd.select.student", true);
        } else {
            intent.putExtra("com.brinotro.xdd.select.student", false);
        }
        intent.putExtra("com.brinotro.xdd.yuan.Type", 3);
        intent.putExtra("com.brinotro.xdd.yuan.Int", activity.rangeType);
        // A saved map takes priority, as it keeps the per-class structure that a flat list would
        // lose.
        if (activity.rangeIdMap != null) {
            intent.putExtra("publish.range_id_map", (Serializable) activity.rangeIdMap);
        } else {
            ArrayList<String> ids = new ArrayList<String>();
            switch (activity.rangeType) {
                case 1:
                case 2:
                    if (activity.rangeStudentIds != null && activity.rangeStudentIds.size() > 0) {
                        ids.addAll(activity.rangeStudentIds);
                    } else {
                        ids.add("item_id_all_in_school");
                    }
                    break;
                case 5:
                    if (activity.rangeClass != null) {
                        ids.add(activity.rangeClass.id);
                    }
                    break;
                default:
                    break;
            }
            intent.putStringArrayListExtra("publish.range_id_list", ids);
        }
        // Request code 15 is the only one onActivityResult handles.
        activity.startForResultWithTitleOrPic(intent, 15, activity.pendingTitle, activity.pendingTitlePicId);
    }

    /**
     * Starts the target picker inside rangeClass, which must be non-null as its id is read
     * unconditionally. Type 3 pre-selects the all-in-class sentinel, type 4 the chosen students,
     * and anything else nothing.
     */
    static void openTargetPicker(RepostActivity activity) {
        ArrayList<String> ids = new ArrayList<String>();
        switch (activity.rangeType) {
            case 3:
                ids.add("item_id_all_in_class");
                break;
            case 4:
                ids.addAll(activity.rangeStudentIds);
                break;
            default:
                break;
        }
        Intent intent = new Intent(activity, PublishRangeActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", activity.rangeClass.id);
        // Type 1 marks this launch as the target picker; onActivityResult reads the returned Type
        // extra to tell a student selection apart.
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        intent.putStringArrayListExtra("publish.range_id_list", ids);
        activity.startForResultWithTitleOrPic(intent, 15, activity.pendingTitle, activity.pendingTitlePicId);
    }

    /**
     * Clears the submit guard so finish can be pressed again; always returns false.
     */
    static boolean resetSubmitting(RepostActivity activity) {
        activity.submitting = false;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repost_activity);
        // Skips all setup when BaseActivity could not set the layout, since the views below would
        // not exist.
        if (contentViewFailed) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // A missing extra gives a null id, which findById has to answer; a null note then ends the
        // activity.
        String id = extras != null ? extras.getString("com.brinotro.xdd.yuan.String") : null;
        note = NoteStore.findById(id);
        if (note == null) {
            finish();
            return;
        }
        // Type 18 is the repost type that SubmitTask also creates, so reposting a repost keeps the
        // repostId the note already carries.
        if (note.noteType == 18) {
            repostId = note.repostId;
        } else {
            repostId = note.id;
        }
        profile = ProfileStore.getCurrentProfile();

        // Reposting needs a current profile that has charge; otherwise the activity closes before
        // any view is wired.
        if (profile == null || !profile.hasChargeOf()) {
            finish();
            return;
        }

        pendingTitle = getResources().getString(R.string.repost_title);
        publish = findViewById(R.id.repost_title);
        publish.setActionListener(this);
        publish.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.repost_title));

        RelativeLayout panelContainer = findViewById(R.id.Publish_Action_Detail);
        publishPanel = new ExpressionPanel(this, panelContainer, 0);
        contentContainer = findViewById(R.id.container);

        ImageView selfIcon = findViewById(R.id.user_icon);
        ImageLoader.displayUserAvatar(selfIcon, this, profile);

        noteEditText = findViewById(R.id.note_edit);
        boolean hasHint = false;
        // For a repost, prefill the editor with "//" plus the earlier text: repostText if the note
        // is translated, else text. A text of "hi" gives "//hi". An empty source, or a non-repost
        // note, shows the hint instead.
        if (note != null && note.noteType == 18) {
            if (note.translated) {
                if (note.repostText != null && note.repostText.length() > 0) {
                    noteEditText.setText("//" + note.repostText);
                } else {
                    hasHint = true;
                }
            } else {
                if (note.text != null && note.text.length() > 0) {
                    noteEditText.setText("//" + note.text);
                } else {
                    hasHint = true;
                }
            }
        } else {
            hasHint = true;
        }
        if (hasHint) {
            noteEditText.setHint(R.string.repost_input_hint);
        }

        noteEditText.setOnClickListener(new RepostButtonClickListener(this));
        noteEditText.setOnTouchListener(new ParentInterceptTouchListener(this));
        // The emotion watcher wraps SubmitStateWatcher, so each text change also re-checks the
        // finish button.
        TextWatcher ew = new EmotionTextWatcher(noteEditText, new SubmitStateWatcher());
        noteEditText.addTextChangedListener(ew);

        View publishToMasterContainer = findViewById(R.id.publish_choose_range_for_master_container);
        teacherStudentMarker = findViewById(R.id.choose_teacher_and_student_marker);
        allTeacherStudentText = findViewById(R.id.choose_all_teacher_and_student_text);
        allTeacherText = findViewById(R.id.choose_all_teacher_text);
        teacherMarker = findViewById(R.id.choose_teacher_marker);
        // The two whole-school choices appear only for profiles that can publish school or grade
        // notes; for others their container is hidden and gets no click handlers.
        if (!profile.canPublishSchoolNote() && !profile.canPublishGradeNote()) {
            publishToMasterContainer.setVisibility(View.GONE);
        } else {
            findViewById(R.id.choose_all_teacher).setOnClickListener(new RepostTabTwoListener(this));
            findViewById(R.id.choose_all_teacher_and_student).setOnClickListener(new RepostTabOneListener(this));
        }

        rangeContainer = findViewById(R.id.publish_set_range_container);
        rangeContainer.setOnClickListener(new RepostRefreshListener(this));
        targetContainer = findViewById(R.id.publish_set_target_container);
        targetContainer.setOnClickListener(new RepostPublishClickListener(this));
        // The target row stays disabled until a range is chosen; updateRangeMarkers and
        // refreshRangeDisplay enable it.
        targetContainer.setEnabled(false);

        rangeLabel = findViewById(R.id.publish_range_label);
        rangeName = findViewById(R.id.publish_range_name);
        targetLabel = findViewById(R.id.publish_target_label);
        targetName = findViewById(R.id.publish_target_name);
        View keyboardOverlay = findViewById(R.id.keyboard_overlay);
        View scrollViewLayout = findViewById(R.id.publish_scroll_view_layout);
        RepostTouchHideKeyboardListener touchHideKeyboardListener = new RepostTouchHideKeyboardListener(this);
        commentSwitchContainer = findViewById(R.id.repost_comment_switch_container);
        commentCheckBox = findViewById(R.id.repost_comment_switch_checkbox);
        // Comments start enabled; the switch is shown only to profiles that can disable comments,
        // and SubmitTask reads it only for them.
        commentCheckBox.setChecked(true);
        commentSwitchContainer.setVisibility(profile.canDisableComment() ? View.VISIBLE : View.GONE);
        keyboardOverlay.setOnTouchListener(touchHideKeyboardListener);
        scrollViewLayout.setOnTouchListener(touchHideKeyboardListener);

        TaskRunner.TaskCallback callback = new RepostLoadResultCallback(this);
        // The task is registered with addTask, and RepostLoadResultCallback receives its result.
        addTask(TaskRunner.run(new RepostDeleteTask(this), callback));
    }

    /**
     * Acts only for 1 (teachers and students) or 2 (all teachers). It checks one marker, unchecks
     * the other, colours the chosen text, stores the type and enables the target row. Any other
     * value changes nothing.
     */
    private void updateRangeMarkers(int curmastertype) {
        // 「老师-学生」「全部老师」
        if (curmastertype == 1 || curmastertype == 2) {
            Resources res = getResources();
            if (curmastertype == 1) {
                teacherStudentMarker.setImageResource(R.drawable.settings_checked);
                allTeacherStudentText.setTextColor(res.getColor(R.color.common_theme_color));
                teacherMarker.setImageResource(R.drawable.settings_unchecked);
                allTeacherText.setTextColor(res.getColor(R.color.gray));
                rangeType = 1;
            } else if (curmastertype == 2) {
                teacherMarker.setImageResource(R.drawable.settings_checked);
                allTeacherText.setTextColor(res.getColor(R.color.common_theme_color));
                teacherStudentMarker.setImageResource(R.drawable.settings_unchecked);
                allTeacherStudentText.setTextColor(res.getColor(R.color.gray));
                rangeType = 2;
            }
            targetContainer.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only profiles without whole-scope rights and without a class yet get the defaulting
        // below; a class restored from saved state skips it.
        if (!profile.canPublishWholeScopeNote() && rangeClass == null) {
            // 任教一个班时自动选择发给该班
            if (profile.chargeOf != null && profile.chargeOf.size() == 1) {
                // With exactly one class in charge, that class is chosen as type 5. Its range row
                // loses its click listener so the choice cannot be changed. With zero or several
                // classes, the type is reset to 0.
                rangeClass = ClassDao.getClassByUserId(profile.chargeOf.get(0));
                rangeType = 5;
                if (rangeClass != null) {
                    rangeContainer.setOnClickListener(null);
                }
            } else {
                rangeType = 0;
            }
            // A failed class lookup leaves no class behind type 5, which refreshRangeDisplay would
            // reject, so it falls back to unset.
            if (rangeType == 5 && rangeClass == null) {
                rangeType = 0;
            }
        }
        // Runs on every resume, after onActivityResult and onRestoreInstanceState, so the labels
        // always show the latest range; a type 5 here is rewritten to 3.
        refreshRangeDisplay(rangeType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The class is saved by id only and the map only when present; onRestoreInstanceState
        // reloads the class from ClassDao.
        if (outState != null) {
            outState.putInt(BUNDLES_RANGE_TYPE, rangeType);
            outState.putStringArrayList(BUNDLES_RANGE_STUDENT_ID_LIST, rangeStudentIds);
            if (rangeClass != null) {
                outState.putString(BUNDLES_RANGE_CLASS_ID, rangeClass.id);
            }
            if (rangeIdMap != null) {
                outState.putSerializable(BUNDLES_RANGE_MAP, (Serializable) rangeIdMap);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Android calls this after onCreate and before onResume, so onResume already sees the
            // restored class and does not auto-select one.
            rangeType = savedInstanceState.getInt(BUNDLES_RANGE_TYPE);
            rangeStudentIds = savedInstanceState.getStringArrayList(BUNDLES_RANGE_STUDENT_ID_LIST);
            String classId = savedInstanceState.getString(BUNDLES_RANGE_CLASS_ID);
            if (classId != null && classId.length() > 0) {
                rangeClass = ClassDao.getClassById(classId);
            }
            rangeIdMap = (Map<String, List<String>>) savedInstanceState.getSerializable(BUNDLES_RANGE_MAP);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Enter goes to insertNewline on the note editor and is reported as handled; every
            // other key keeps the default handling.
            case KeyEvent.KEYCODE_ENTER:
                insertNewline(noteEditText);
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Any type other than 0 counts as chosen; the text content plays no part.
     */
    private boolean hasRangeSet() {
        return rangeType != 0;
    }

    /**
     * 根据是否已选择范围，启用或禁用完成按钮
     */
    private void getDialogContext() {
        // Called from SubmitStateWatcher on each edit and at the end of refreshRangeDisplay, after
        // any change to rangeType.
        if (hasRangeSet()) {
            publish.setRightEnabled(true);
        } else {
            publish.setRightEnabled(false);
        }
    }

    @Override
    public final void onPanelToggled(boolean intoKeyboardMode) {
        // Switching to the keyboard requests the soft input for the editor; switching away makes
        // the content visible again. The expression panel is hidden in both cases.
        if (intoKeyboardMode) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(noteEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            contentContainer.setVisibility(View.VISIBLE);
        }
        publishPanel.hide();
    }

    @Override
    public final void onExpressionSelected(String expressionData, int expressionCategory) {
        // Empty or null data inserts nothing.
        if (expressionData != null && expressionData.length() > 0) {
            // 类型 5：去掉前两个字符后按十六进制码点转换为字符
            if (expressionCategory == 5) {
                // For example, data "xx41" parses "41" as hex 65 and becomes the single character
                // "A"; data shorter than two characters would fail in substring.
                int index = Integer.parseInt(expressionData.substring(2, expressionData.length()), 16);
                int[] codePoint = {index};
                expressionData = new String(codePoint, 0, 1);
            }
            // Inserts at the selection end and puts the caret after the inserted text. With "ab",
            // caret 1 and "X", the result is "aXb" with the caret at 2. setSelection is needed
            // because setText moves the caret.
            StringBuffer sb = new StringBuffer(noteEditText.getText().toString());
            int pos = noteEditText.getSelectionEnd();
            sb.insert(pos, expressionData);
            noteEditText.setText(sb);
            noteEditText.setSelection(pos + expressionData.length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, or with another request code, leave the range unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    if (data != null) {
                        Bundle bd = data.getExtras();
                        // A map result rebuilds rangeStudentIds from scratch. The type changes
                        // only when whole school is in the map, which makes it 1.
                        if (bd.containsKey("publish.range_id_map")) {
                            rangeIdMap = (Map<String, List<String>>) data.getSerializableExtra("publish.range_id_map");
                            Map<String, List<String>> idMap = rangeIdMap;
                            rangeStudentIds.clear();
                            if (idMap != null && idMap.size() > 0) {
                                if (idMap.containsKey("item_id_all_in_school")) {
                                    rangeType = 1;
                                } else {
                                    // Each class adds its chosen students; a class with no
                                    // students or with the all-in-class sentinel adds the class's
                                    // userId instead. {c1:[s1,s2], c2:[item_id_all_in_class]}
                                    // gives [s1, s2, userId of c2], in map iteration order.
                                    for (String cId : idMap.keySet()) {
                                        List<String> sIds = idMap.get(cId);
                                        if (sIds != null && sIds.size() > 0) {
                                            if (!sIds.contains("item_id_all_in_class")) {
                                                rangeStudentIds.addAll(sIds);
                                                continue;
                                            }
                                        }

                                        // 未选具体学生时取该班级
                                        ClassEntity cls = ClassDao.getClassById(cId);
                                        if (cls != null) {
                                            rangeStudentIds.add(cls.userId);
                                        }
                                    }
                                    // Takes sentinel strings out of the list so only real ids
                                    // reach the labels and SubmitTask.
                                    rangeStudentIds.remove("item_id_all_in_class");
                                    rangeStudentIds.remove("item_id_all_in_school");
                                    rangeStudentIds.remove("item_id_all_teachers");
                                }
                            }
                        } else {
                            // A list result drops any earlier map; its first id decides the type,
                            // so the list must not be empty.
                            rangeIdMap = null;
                            List<String> ids = bd.getStringArrayList("publish.range_id_list");
                            int rangetype = data.getIntExtra("com.brinotro.xdd.yuan.Type", 0);
                            String id = ids.get(0);
                            if (id.equals("item_id_all_in_class")) {
                                rangeStudentIds.clear();
                                rangeType = 3;
                            } else if (id.equals("item_id_all_teachers")) {
                                rangeStudentIds.clear();
                                rangeType = 2;
                            } else if (id.equals("item_id_all_in_school")) {
                                rangeStudentIds.clear();
                                rangeType = 1;
                            } else {
                                // rangetype is the Type extra returned by the picker, not the
                                // field; 1 comes from the target picker and means specific
                                // students (type 4).
                                if (rangetype == 1) {
                                    rangeType = 4;
                                    rangeStudentIds.clear();
                                    rangeStudentIds.addAll(ids);
                                } else if (rangeType == 5) {
                                    rangeClass = ClassDao.getClassById(id);
                                } else {
                                    rangeStudentIds.clear();
                                    rangeStudentIds.addAll(ids);
                                }
                            }
                        }
                        refreshRangeDisplay(rangeType);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the expression panel shows, back closes the panel and stays on this screen.
        if (this.publishPanel.isVisible() == View.VISIBLE) {
            this.onPanelToggled(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onButtonClicked(int whichButton) {
        switch (whichButton) {
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                // 点击完成按钮
                if (hasRangeSet()) {
                    if (!submitting) {
                        submitting = true;
                        showTaskDialog(R.string.common_processing, TaskRunner.run(new SubmitTask(), submitCallback), true);
                    }
                }
                break;
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            default:
                break;

        }
    }

    /**
     * Redraws the range and target rows for type rt. The range row is hidden for whole-scope
     * profiles, who pick through the whole-school markers and the target row.
     */
    private void refreshRangeDisplay(int rt) {
        if (profile.canPublishWholeScopeNote()) {
            rangeContainer.setVisibility(View.GONE);
        } else {
            rangeContainer.setVisibility(View.VISIBLE);
        }
        switch (rt) {
            case 0:
                targetName.setTextColor(getResources().getColor(R.color.gray));
                rangeName.setTextColor(getResources().getColor(R.color.gray));
                // not yet set
                if (profile.canPublishWholeScopeNote()) {
                    targetLabel.setText(R.string.repost_set_range);
                    targetName.setText(R.string.repost_set_range_hint);
                } else {
                    rangeLabel.setText(R.string.repost_set_range_class);
                    rangeName.setText(R.string.repost_set_range_class_hint);
                    targetLabel.setText(R.string.repost_set_range_students);
                    targetName.setText(R.string.repost_set_range_students_hint);
                }
                break;
            case 1:
            case 2: {
                updateRangeMarkers(rt);
                // With no chosen ids, the label names the whole school or grade: school permission
                // wins, then grade, and with neither the label is not touched. Otherwise the
                // chosen users' names are listed.
                boolean hasIds = rangeStudentIds != null && rangeStudentIds.size() > 0;
                targetName.setTextColor(getResources().getColor(R.color.common_theme_color));
                if (!hasIds) {
                    if (profile.canPublishSchoolNote()) {
                        if (rt == 1) {
                            targetName.setText(R.string.publish_range_all_in_school);
                        } else {
                            targetName.setText(R.string.publish_range_all_teachers);
                        }
                    } else if (profile.canPublishGradeNote()) {
                        if (rt == 1) {
                            targetName.setText(R.string.publish_range_all_in_grade);
                        } else {
                            targetName.setText(R.string.publish_range_all_teachers_grade);
                        }
                    }
                } else {
                    String namesItem = "";
                    String separator = getString(R.string.common_item_splitter);
                    for (String id : rangeStudentIds) {
                        User u = UserDao.getUser(id);
                        if (u != null) {
                            namesItem += u.getFullName() + separator;
                        }
                    }
                    // Drops the final character, so the trailing separator goes when it is one
                    // character long; users not found are left out of the list.
                    if (namesItem.length() > 0) {
                        namesItem = namesItem.substring(0, namesItem.length() - 1);
                    }
                    EmotionHelper.setEmoticonText(targetName, namesItem);
                }
            }
            break;
            case 3:
                // Class-wide sending (type 3) is refused for whole-scope profiles, and rangeClass
                // must be set for the "@" label.
                if (profile.canPublishWholeScopeNote()) {
                    throw new AppException(20000, "master chose ALL_IN_CLASS");
                }
                rangeName.setTextColor(getResources().getColor(R.color.common_theme_color));
                EmotionHelper.setEmoticonText(rangeName, "@" + rangeClass.name);
                targetName.setText(R.string.publish_range_all_in_class);
                targetName.setTextColor(getResources().getColor(R.color.common_theme_color));
                targetContainer.setEnabled(true);
                break;
            case 4:
                // Needs at least one id: with none, the trim below would get a negative end index
                // and throw. Users not found are shown by their raw id.
                String namesItem = "";
                String separator = getString(R.string.common_item_splitter);
                for (String id : rangeStudentIds) {
                    User u = UserDao.getUser(id);
                    if (u != null) {
                        namesItem += u.getFullName() + separator;
                    } else {
                        namesItem += id + separator;
                    }
                }
                namesItem = namesItem.substring(0, namesItem.length() - 1);
                rangeName.setTextColor(getResources().getColor(R.color.common_theme_color));
                EmotionHelper.setEmoticonText(rangeName, "@" + rangeClass.name);
                targetName.setTextColor(getResources().getColor(R.color.common_theme_color));
                EmotionHelper.setEmoticonText(targetName, namesItem);
                targetContainer.setEnabled(true);
                break;
            case 5:
                if (profile.canPublishWholeScopeNote()) {
                    throw new AppException(20000, "master chose SPEC_CLASS:");
                }
                // Type 5 needs a class and a profile without whole-scope rights; either failure
                // throws AppException 20000.
                if (rangeClass == null) {
                    throw new AppException(20000, "mRangeClass not set");
                }
                rangeLabel.setText(R.string.repost_set_range_class);
                EmotionHelper.setEmoticonText(rangeName, "@" + rangeClass.name);
                targetLabel.setText(R.string.repost_set_range_students);
                targetName.setText(R.string.publish_range_all_in_class);
                targetName.setTextColor(getResources().getColor(R.color.common_theme_color));
                targetContainer.setEnabled(true);
                // After display, a chosen class is stored as type 3 (whole class); SubmitTask
                // treats 3 and 5 the same.
                rangeType = 3;
                break;
            default:
                break;
        }
        getDialogContext(); // 必须放到rangetype改变后面
    }

    /**
     * Runs off the UI thread and turns the chosen range into a new repost note saved as a draft;
     * any AppException thrown here goes to submitCallback.
     */
    private final class SubmitTask extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            String content = noteEditText.getText().toString();
            // Text that is blank after trimming trailing space becomes ""; otherwise the text is
            // kept untrimmed, so "hi  " stays "hi  ".
            if (StringUtils.trimTrailing(content).length() <= 0) {
                content = "";
            }
            RangeSpec range = new RangeSpec();
            // The activity's type becomes the note's range. 1: school owner with the ids. 2: no
            // owner, with the ids. 3 and 5: the class owner with no ids. 4: the class owner with
            // the students. The note's own range type is 1 in every case except 2.
            switch (rangeType) {
                case 0:
                    throw new AppException(20000, "RANGE not set but clicked Finish");
                case 1:
                    range.ownerId = SchoolDao.getSchoolById(profile.getCurrentSchoolId()).userId;
                    range.rangeType = 1;
                    // Copies the ids, so the note keeps its own list apart from rangeStudentIds.
                    range.rangeIds = new ArrayList<String>(rangeStudentIds);
                    break;
                case 2:
                    range.rangeType = 2;
                    range.rangeIds = new ArrayList<String>(rangeStudentIds);
                    break;
                case 3:
                case 5:
                    if (profile.canPublishWholeScopeNote()) {
                        throw new AppException(20000, "master chose ALL_IN_CLASS");
                    }
                    range.ownerId = rangeClass.userId;
                    range.rangeType = 1;
                    break;
                case 4:
                    if (profile.canPublishWholeScopeNote()) {
                        throw new AppException(20000, "master chose SPEC_STUDENTS");
                    }
                    if (rangeStudentIds.size() <= 0) {
                        throw new AppException(20000, "mRangeStudentIds not set");
                    }
                    range.rangeType = 1;
                    range.ownerId = rangeClass.userId;
                    range.rangeIds = new ArrayList<String>(rangeStudentIds);
                    break;
                default:
                    break;
            }
            boolean enableComment = true;
            // Profiles that cannot disable comments always send with comments on, whatever the
            // hidden checkbox says.
            if (profile.canDisableComment()) {
                enableComment = commentCheckBox.isChecked();
            }
            final Note note;
            try {
                // Type 18 marks a repost, linked to the original by repostId; a failure while
                // building the note becomes AppException 120001.
                note = new Note(18, sendType, range.rangeType, range.ownerId, range.rangeIds, content, null, null, 0, null, null,
                        0.0f, 0.0f, false, Calendar.getInstance(), repostId, true, 0, 0, 0L, null, enableComment,
                        forwardable);
            } catch (Exception e) {
                throw new AppException(120001, e);
            }
            Map<String, String> ids = new HashMap<String, String>();
            ids.put("id", note.id);
            // combinId joins the creation time in milliseconds with the note id; the drafts and
            // the broadcast all carry both ids.
            String combinId = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
            ids.put("combinId", combinId);
            try {
                // The note and all draft rows are written in one transaction. Without
                // setTransactionSuccessful, endTransaction discards them all, so a failure leaves
                // no partial draft.
                XddApp.database.beginTransaction();
                NoteStore.save(note);
                ItemStore.homeStore().insertDraft(ids);
                // The draft is added to the home list always, to the own list when the sender is
                // the current profile, to the private list for secret notes, and to the user's
                // list for notes that are not drafts.
                if (note.senderId.equals(ProfileStore.getCurrentProfile().id)) {
                    ItemStore.myStore().insertDraft(ids);
                }
                // 私信插入草稿箱
                if (note.isSecret) {
                    ItemStore.privateStore().insertDraft(ids);
                }

                if (!note.isDraft()) {
                    Profile profile = ProfileStore.getCurrentProfile();
                    if (profile != null) {
                        ItemStore.userStore(profile.id).insertDraft(ids);
                    }
                }
                XddApp.database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Save note draft failure", e);
                throw new AppException(120001, e);
            } finally {
                XddApp.database.endTransaction();
            }
            // Broadcast and service start happen only after a committed save, because any failure
            // above throws first.
            Intent intent = new Intent("com.brinotro.zella.draftadded");
            intent.putExtra("id", note.id);
            intent.putExtra("combinId", combinId);
            XddApp.appContext.sendBroadcast(intent);
            XddApp.startPublishService();
        }
    }

    /**
     * Re-checks the finish button after every edit; only afterTextChanged does anything.
     */
    private final class SubmitStateWatcher implements TextWatcher {

        private SubmitStateWatcher() {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            getDialogContext();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Range values for the new note: ownerId stays null for type 2, and rangeIds stays null for
     * types 3 and 5.
     */
    private final class RangeSpec {

        String ownerId;
        int rangeType;
        List<String> rangeIds;
    }
}
