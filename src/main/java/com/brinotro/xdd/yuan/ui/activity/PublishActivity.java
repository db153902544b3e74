/*
 * Lets a user compose a note as text, a voice recording, up to nine images or one video, with
 * range, location, SMS, comment, meeting-time and survey settings, and then save it as a draft for
 * publishing. onCreate reads the entry extras and wires the views to helper listeners that receive
 * this activity and change its package-visible fields. onResume redraws the media, input-mode and
 * range rows from those fields, and pickers report back through onActivityResult. Every change
 * ends in updateSubmitButton, which enables the save button only when isReadyToPublish passes. A
 * tap on save runs PublishTask through TaskRunner, which builds a RangeInfo, stores a Note in one
 * database transaction and starts the publish service.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.data.ActivityDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ActivityEntity;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.PointsOfInterest;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.expression.ExpressionListener;
import com.brinotro.xdd.yuan.expression.ExpressionPanel;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.MagicMenuBaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.ui.widget.KTextView;
import com.brinotro.xdd.yuan.ui.widget.LinearLayoutResizeListener;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.StoragePaths;
import com.brinotro.xdd.yuan.util.StringUtils;
import com.brinotro.xdd.yuan.util.VideoThumbs;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for voice playback completion and errors, recorder limits,
 * expression picks from ExpressionPanel and resizes of the bottom tool layout. Media callbacks and
 * UI updates all go through the fields below, so their state must stay consistent across record,
 * play and submit.
 */
public class PublishActivity extends MagicMenuBaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaRecorder.OnInfoListener, ExpressionListener,
        LinearLayoutResizeListener.ResizeListener {

    public static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * Gap between image-grid rows in pixels, worked out once from 2dp with the application's
     * display metrics; getDialogContext adds one gap per extra row. At density 3 this is 6px.
     */
    private static int rowSpacing = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2.0F, XddApp.appContext.getResources()
                    .getDisplayMetrics());

    // =========Widget and view related fields=========
    /** Root view. */
    private ContentLayout contentLayout;
    /** Text input of the note. */
    EditText noteEdit;
    /** Remaining sms word count. */
    private TextView remainCountView;
    /** The container of text input and smileys. */
    private LinearLayout editContainer;
    /** The image grid for showing pictures. */
    private GridView imageGrid;
    /** Voice recording panel. */
    RelativeLayout voiceLayout;
    /**
     * Row for the recorded voice clip; tapping it toggles playback. finishRecording and
     * enterVoiceMode show it in place of noteEdit.
     */
    private RelativeLayout voiceContent;
    /** The view contains video thumbnail. */
    private View videoPreviewContainer;
    /** Small thumbnail view for video. */
    private ImageView videoPreview;
    /** Entry for choosing the SMS mode. */
    private View smsView;
    /** Container for setting location. */
    private View locationContainer;
    /** Shows the name of the selected location. */
    private TextView locationContent;
    /** Container for setting range. */
    private View rangeContainer;
    /**
     * Row for choosing the students or teachers. onCreate disables it, and refreshRangeText or
     * applyRangeType enables it once a range is known.
     */
    private View targetContainer;
    /** Container for setting range for masters. */
    private View rangeForMasterContainer;
    /** Separator shown above the image grid. */
    private View picSeparator;
    /** Shows the chosen SMS mode. */
    private TextView smsContent;
    /** For changing range choices. */
    private TextView rangeContent;
    /**
     * Value text of the target row; it is gray while no range is set and switches to the theme
     * color once one is chosen.
     */
    private TextView targetContent;
    /**
     * Label of the range row; refreshRangeText swaps its text between the generic range label and
     * the class label.
     */
    private TextView rangeLabel;
    /**
     * Label of the target row; refreshRangeText switches it to the students label for class-bound
     * users.
     */
    private TextView targetLabel;

    /** Toggles the expression panel. */
    private ImageView expressionButton;
    /** Panel with expressions to insert into the text. */
    ExpressionPanel expressionPanel;
    /** Bottom input container. */
    LinearLayout inputContainer;
    /**
     * Last keyboard state reported by ContentLayout.onMeasure; comparing against it makes
     * onKeyboardToggled fire only on a change, not on every measure pass.
     */
    private boolean keyboardShown = false;
    /** The currently chosen media mode. */
    int mediaType;

    /**
     * Shows the formatted recordTime while recording or idle, and the playback progress while a
     * clip plays; stopVoicePlayback and onCompletion reset it to the full length.
     */
    TextView voiceTime;
    /** Toggles between text and voice entry. */
    private ImageView voiceOrTextButton;
    /**
     * updateSmsCounter hides and nulls this and the next buttons; initInputButtons finds them
     * again by id, so code that uses them must not rely on them staying non-null.
     */
    private ImageView cameraButton;
    private ImageView pictureButton;
    private ImageView galleryVideoButton;

    /**
     * Play/pause icon of the voice row, switched between the play and pause drawables by playback
     * state.
     */
    ImageView voicePlayButton;
    ImageView voiceRotator;
    /**
     * Hold-to-record button; its touch listener starts and finishes recording, and its text and
     * background flip between record and release states.
     */
    Button pressToRecordButton;
    /**
     * At most one progress runnable is posted at a time: startPlaybackProgress removes the old one
     * from the handler before posting a new one.
     */
    Runnable voiceProgressRunnable;

    // =========Task fields=========
    /** Media player for playing voice. */
    MediaPlayer mediaPlayer;
    /** Voice recorder. */
    MediaRecorder mediaRecorder;
    /** Timer for voice recording. */
    Timer recordTimer;
    /**
     * Rotation loaded in onCreate and started on voiceRotator by startRecording as a recording
     * indicator.
     */
    Animation rotateAnim;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    // =========internal status fields=========
    /** Represents the entry from which the user starts this activity. */
    private int noteEntry = 0;
    /** Whether the note is published anonymously. */
    private boolean isAnonymous = false;
    /** Input methods: voice/text etc. */
    int inputState = 0;
    /** Voice recording time. */
    int recordTime = 0;
    /** Marks we are in the middle of recording. */
    boolean recording = false;
    /** Marks that the publish task is running. */
    boolean submitting = false;
    /** Video path. */
    String videoPath = null;
    /** Audio path. */
    String recordPath;
    /** Marks that currently we have a video to send. */
    boolean isVideo = false;
    /** SMS length limit after the sender prefix. */
    private int smsLimit;
    /** Display names of the SMS modes. */
    private final String[] smsModeNames = XddApp.appContext.getResources().getStringArray(
            R.array.publish_sms_mode_array);
    /** SMS mode. */
    int smsMode = -1;
    /** Chosen location. */
    private PointsOfInterest location;
    /**
     * The latitude, longitude and name fields are set only by setLocation and passed to saveDraft;
     * with no location chosen they stay at 0 and null.
     */
    private float locationLat = 0.0F;
    private float locationLng = 0.0F;
    private String locationName = null;
    private List<String> relatedIds;
    /** Current user profile. */
    Profile profile;

    /**
     * Chosen from entry 13 or 14 in onCreate or restored from the bundle; onResume lays the screen
     * out for whichever flag is set, and PublishTask turns them into note types 13 and 14.
     */
    private boolean isMeeting = false;
    private boolean isSurvey = false;

    /** Publish range info. */
    int rangeType = 0;
    /**
     * User ids of the chosen receivers. They fill RangeInfo.rangeIds for range types 1, 2 and 4,
     * and for types 1 and 2 an empty list means the whole scope.
     */
    ArrayList<String> rangeStudentIds = new ArrayList<String>();
    /**
     * Class the note goes to for range types 3, 4 and 5; the bundle saves only its id, and it is
     * loaded again from ClassDao on restore.
     */
    ClassEntity rangeClass;
    /**
     * Map from class id to the chosen user ids, as returned by the range chooser; when present,
     * openRangeChooser sends it back instead of an id list, and a list-shaped result clears it.
     */
    Map<String, List<String>> rangeIdMap;

    /** Adapter for the image grid. */
    private ImageGridAdapter imageAdapter;
    /** Chosen images. */
    List<ImageEntry> images = new ArrayList<ImageEntry>();
    /** Height of each thumbnail row. */
    private final int gridItemWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 45.0F, XddApp.appContext.getResources()
                    .getDisplayMetrics());
    /** Minimum height of the editable area. */
    private final int minEditHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 110.0F, XddApp.appContext.getResources()
                    .getDisplayMetrics());
    /** Extra space below the image grid. */
    private final int bottomPadding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 19.0F, XddApp.appContext.getResources()
                    .getDisplayMetrics());

    /**
     * Callback passed with each PublishTask to TaskRunner when the user taps save; it is given
     * this activity.
     */
    private TaskRunner.TaskCallback draftCallback = new PublishDraftCallback(this);

    /**
     * TimerTask scheduled by startRecording once a second; run executes on the Timer thread, which
     * may not touch views.
     */
    final class RecordTimer extends TimerTask {

        /**
         * Reference to the outer activity for the tick runnable, which receives this task.
         */
        final PublishActivity activity = PublishActivity.this;

        /**
         * Created once per timer task and reused on each tick; it gets this task so it can reach
         * the activity.
         */
        Runnable tickRunnable = new TimerTickRunnable(this);

        @Override
        public final void run() {
            // Moves each tick onto the UI thread so the tick runnable can update views and
            // recording state.
            PublishActivity.this.runOnUiThread(tickRunnable);
        }

    }

    /**
     * Range details handed to saveDraft; fields a branch of buildRangeInfo does not set stay null
     * or 0.
     */
    private final class RangeInfo {
        String ownerId;
        int rangeType;
        List<String> rangeIds;
    }

    /**
     * Turns the screen's range state into what the Note stores. Surveys ignore rangeType: ordinary
     * users use the first survey class id as owner, while master, form master and doctor use the
     * school's user id as owner with every chosen class id. Other notes map rangeType: 1 uses the
     * school owner with the selected ids, 2 gives ids only, 3 and 5 give the class owner, and 4
     * gives the class owner plus the chosen students. For example type 4 with ids [a, b] in class
     * C gives {1, C.userId, [a, b]}.
     */
    private RangeInfo buildRangeInfo() {
        RangeInfo ri = new RangeInfo();
        // A survey's scope comes from surveyClassIds and the profile role only, whatever rangeType
        // holds.
        if (this.isSurvey) {
            if (!this.profile.isMaster() && !this.profile.isFormMaster() && !this.profile.isDoctor()) {
                ri.rangeType = 1;
                // The owner is the first chosen class; refreshSurveyRange fills the list with the
                // single charged class for users who have exactly one.
                ri.ownerId = surveyClassIds.get(0);
            } else {
                School school = SchoolDao.getSchoolById(profile.getCurrentSchoolId());
                ri.rangeType = 1;
                ri.ownerId = school.userId;
                ri.rangeIds = new ArrayList<String>(surveyClassIds);
            }
        } else {
            switch (rangeType) {
                case 0:
                    // 0 means no range was picked; isReadyToPublish keeps save disabled for
                    // non-survey notes in that state, so reaching here throws AppException 20000.
                    throw new AppException(20000, "RANGE not set but clicked Finish");
                case 1:
                    // School-wide range: the owner is the user id of the school that ProfileStore
                    // reports as current, and the ids are copied so later edits to rangeStudentIds
                    // do not reach the note.
                    ri.ownerId = SchoolDao.getSchoolById(profile.getCurrentSchoolId()).userId;
                    ri.rangeType = 1;
                    ri.rangeIds = new ArrayList<String>(rangeStudentIds);
                    break;
                case 2:
                    // The teachers range sets only the type and the copied ids, so ownerId stays
                    // null.
                    ri.rangeType = 2;
                    ri.rangeIds = new ArrayList<String>(rangeStudentIds);
                    break;
                case 3:
                case 5:
                    // Class ranges apply only to users who cannot publish to the whole scope; for
                    // anyone else this state counts as an error and throws.
                    if (profile.canPublishWholeScopeNote()) {
                        throw new AppException(20000, "master chose ALL_IN_CLASS");
                    }
                    ri.ownerId = rangeClass.userId;
                    ri.rangeType = 1;
                    break;
                case 4:
                    if (profile.canPublishWholeScopeNote()) {
                        throw new AppException(20000, "master chose SPEC_STUDENTS");
                    }
                    // A specific-students range needs at least one id, otherwise AppException
                    // 20000 is thrown.
                    if (rangeStudentIds.size() <= 0) {
                        throw new AppException(20000, "mRangeStudentIds not set");
                    }
                    ri.rangeType = 1;
                    ri.ownerId = rangeClass.userId;
                    ri.rangeIds = new ArrayList<String>(rangeStudentIds);
                    break;
                // Any other value leaves RangeInfo at its defaults: type 0, no owner and no ids.
                default:
                    break;
            }
        }
        return ri;
    }

    /** Saves the note draft and broadcasts that it was added. */
    private void saveDraft(int mediaType, int type,
            int rangeType, String ownerId, List<String> rangeIds, String message,
            List<String> attachments, String voice, int voiceDuration, String locationName,
            float lng, float lat, Calendar now, int smsSend,
            long startTime, List<String> options, boolean commentEnable) {
        // Builds a Note from the arguments plus the activity's relatedIds and isAnonymous fields;
        // the remaining literal arguments are fixed for every draft saved here.
        Note note;
        // Any failure while building the Note becomes AppException 120001, so nothing is written.
        try {
            note = new Note(mediaType, type, rangeType, ownerId, rangeIds, message,
                    attachments, voice, voiceDuration, relatedIds, locationName, lng,
                    lat, false, now, null, true, 0, smsSend, startTime,
                    options, commentEnable, isAnonymous);
        } catch (Exception e) {
            throw new AppException(120001, e);
        }

        /* Compound of note id and milliseconds from 1970 */
        Map<String, String> noteIdMap = new HashMap<String, String>();
        // The same two-key map, holding the plain id and the compound id, is inserted into every
        // item store below.
        noteIdMap.put("id", note.id);
        // Combines the creation time in milliseconds with the note id; the same value goes into
        // the stores and the broadcast.
        String compoundId = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(),
                note.id);
        noteIdMap.put("combinId", compoundId);

        try {
            // The note row and all its store entries commit together. An exception skips
            // setTransactionSuccessful, so endTransaction in the finally block rolls everything
            // back.
            XddApp.database.beginTransaction();

            NoteStore.save(note);

            // The home store gets every draft; the "my" store gets it only when the sender is the
            // current profile.
            ItemStore.homeStore().insertDraft(noteIdMap);
            if (note.senderId.equals(ProfileStore.getCurrentProfile().id)) {
                ItemStore.myStore().insertDraft(noteIdMap);
            }

            // Secret notes are also listed in the private store.
            if (note.isSecret) {
                ItemStore.privateStore().insertDraft(noteIdMap);
            }

            // Notes that are not drafts are also filed under the current user's own store, when a
            // profile exists.
            if (!note.isDraft()) {
                Profile profile = ProfileStore.getCurrentProfile();
                if (profile != null) {
                    ItemStore.userStore(profile.id).insertDraft(noteIdMap);
                }
            }

            XddApp.database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Save note draft failure", e);
            // Logged and rethrown with the same code as a build failure; the broadcast below is
            // not sent.
            throw new AppException(120001, e);
        } finally {
            XddApp.database.endTransaction();
        }

        // Sent only after a successful commit, carrying the id and compound id so listeners can
        // find the new draft.
        Intent notifyIntent = new Intent("com.brinotro.zella.draftadded");
        notifyIntent.putExtra("id", note.id);
        notifyIntent.putExtra("combinId", compoundId);
        XddApp.appContext.sendBroadcast(notifyIntent);
    }

    /**
     * Returns the top edge of the window's visible frame in pixels, which ContentLayout subtracts
     * from the first full measured height.
     */
    private int getVisibleTop() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Called when keyboard visibility changed. Toggle input container
     * visibility.
     */
    private void onKeyboardToggled(boolean visible) {
        // When the keyboard hides and the expression panel is not showing, the bottom input bar
        // comes back, with the voice panel too in voice mode. Otherwise both are hidden, and a
        // keyboard that appears also closes the expression panel. The switchInputState call passes
        // the current state, so neither of its branches runs and it only stops voice playback.
        if (!visible && expressionPanel.isVisible() != View.VISIBLE) {
            inputContainer.setVisibility(View.VISIBLE);
            if (inputState == 1) {
                voiceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (visible) {
                expressionPanel.hide();
            }
            inputContainer.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        }
        switchInputState(inputState, visible);
    }

    /**
     * Custom layout to monitor keyboard visibility.
     */
    private final class ContentLayout extends LinearLayout {

        /**
         * Content height with the keyboard hidden, in pixels. It is captured on the first non-zero
         * measure, or again while it equals the full screen height, and every later measure is
         * compared against it.
         */
        private int normalHeight;
        /**
         * The last measure specs are kept public so getDialogContext can measure the layout again
         * with the same constraints after resizing the edit area.
         */
        public int widthSpec = 0;
        public int heightSpec = 0;
        private int screenHeight = getResources().getDisplayMetrics().heightPixels;

        /**
         * Inflates the publish layout straight into this LinearLayout, so this view is the root
         * passed to setContentView.
         */
        public ContentLayout(Context context) {
            super(context, null);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.publish_activity, this);
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            this.widthSpec = widthMeasureSpec;
            this.heightSpec = heightMeasureSpec;
            // Example: a 1794px measure with a visible top of 72 gives a normal height of 1722,
            // and 1596 after removing a 126px navigation bar; a later 900px measure then means the
            // keyboard is up.
            int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            final boolean reset = viewHeight != 0
                    && (normalHeight == 0 || normalHeight == screenHeight);
            if (reset) {
                normalHeight = viewHeight - getVisibleTop();
                // The navigation bar height is subtracted only above SDK 10 and only if the
                // platform defines the dimen; getIdentifier returns 0 when it is missing.
                if (AppInfo.getSdkVersion() > 10) {
                    final Resources resources = XddApp.appContext.getResources();
                    final int id = resources.getIdentifier(
                            "navigation_bar_height", "dimen", "android");
                    if (id > 0) {
                        normalHeight -= resources.getDimensionPixelSize(id);
                    }
                }
            }

            // A height below normal counts as keyboard shown and one at least normal as hidden;
            // each change is reported once through onKeyboardToggled.
            if (normalHeight > viewHeight && !keyboardShown) {
                keyboardShown = true;
                onKeyboardToggled(keyboardShown);
                Logger.printDebug("Keyboard is shown");
            } else if (keyboardShown && normalHeight <= viewHeight) {
                keyboardShown = false;
                onKeyboardToggled(keyboardShown);
                Logger.printDebug("Keyboard is hidden");
            }
            // Measures the children last so they use the visibilities onKeyboardToggled has just
            // set.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Saves the note as a draft and starts the publish service. */
    private final class PublishTask extends BackgroundTask {

        /**
         * Reads the screen state, decides media type, message and attachments, then saves the
         * draft and starts the publish service; exceptions thrown here, such as AppException from
         * buildRangeInfo or date parsing errors, propagate to TaskRunner.
         */
        @Override
        public final void execute() throws Exception {
            // Only trailing whitespace is cut, so leading spaces stay in the published text.
            String message = StringUtils.trimTrailing(noteEdit.getText().toString());
            int entry = noteEntry;
            // Stays checked unless the user can disable comments and turned the switch off.
            boolean commentEnable = commentCheckBox.isChecked();
            List<String> options = new ArrayList<String>();
            /* Compute media type */
            int mediaType;
            // The checks run in order: a video with a non-empty path gives 10, then any image
            // gives 2, then a recorded clip in voice mode gives 17, and otherwise 1. These codes
            // are computed here and differ from the mediaType field. Example: a video plus three
            // images gives 10, and only the video is attached.
            if (isVideo && videoPath != null && videoPath.length() != 0) {
                mediaType = 10;
            } else if (images.size() > 0) {
                mediaType = 2;
            } else if (recordPath != null && recordPath.length() > 0 && recordTime > 0
                    && inputState != 0) {
                mediaType = 17;
            } else {
                mediaType = 1;
            }

            /* Further choose between VOICE and TEXT: If a voice mode is chosen */
            if (recordPath != null && recordPath.length() > 0 && recordTime > 0
                    && inputState != 0) {
                message = null;
            } else {
                recordPath = null;
                recordTime = 0;
            }

            final RangeInfo ri = buildRangeInfo();

            // Master and form master notes use type 6; other users use their entry value. Meetings
            // and surveys override this below.
            int type = isMasterRole() ? 6 : entry;

            List<String> attachments = new ArrayList<String>();
            // A video note attaches only its path; otherwise each image's actual path is attached
            // in list order, which gives an empty list for text or voice.
            if (mediaType == 10) {
                attachments.add(videoPath);
            } else {
                for (ImageEntry img : images) {
                    attachments.add(img.actualPath);
                }
            }

            long startTime;
            // Meeting notes take their start time from the displayed meeting time in the minute
            // date format; text that does not parse throws and the task fails.
            if (isMeeting) {
                type = 13;
                Calendar cStartTime = Calendar.getInstance();
                cStartTime.setTime(DateUtil.getDateTimeMinuteFormat().parse(
                        mPublishTimeContent.getText().toString()));
                startTime = cStartTime.getTimeInMillis();
            } else {
                startTime = 0L;
            }

            // Surveys replace the start time with the deadline and send the first optionCount
            // option names in order.
            if (isSurvey) {
                Calendar cStartTime = Calendar.getInstance();
                cStartTime.setTime(DateUtil.getDateTimeMinuteFormat().parse(
                        mDeadlineContent.getText().toString()));
                startTime = cStartTime.getTimeInMillis();

                for (int i = 0; i < optionCount; i++) {
                    options.add(mSurveyOptionNames.get(i));
                }
                type = 14;
            }

            // smsMode is saved as the SMS send flag, and the creation time is the moment the task
            // runs.
            saveDraft(mediaType, type, ri.rangeType, ri.ownerId, ri.rangeIds, message,
                    attachments, recordPath, recordTime, locationName, locationLng,
                    locationLat, Calendar.getInstance(), smsMode, startTime, options, commentEnable);

            // Runs after the draft is committed, so the service can find it in the stores.
            XddApp.startPublishService();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter inserts a newline into the note and is consumed; every other key goes to the base
        // class.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                this.insertNewline(noteEdit);
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit window format before any content is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // The custom layout is the root view so that each window resize caused by the keyboard
        // passes through its onMeasure.
        contentLayout = new ContentLayout(this);
        setContentView(contentLayout);
        // The base class flags a failed setContentView, and setup stops here.
        if (contentViewFailed) {
            return;
        }

        profile = ProfileStore.getCurrentProfile();
        // The screen needs a profile that is in charge of something; without one it closes at
        // once.
        if (profile == null || profile.hasChargeOf() == false) {
            finish();
            return;
        }

        // Extract arguments
        Bundle b = getIntent().getExtras();
        // Cleared first so only entry 3 can bring in a location from the extras.
        location = null;
        if (b != null) {
            noteEntry = b.getInt("com.brinotro.xdd.yuan.Type");
            switch (noteEntry) {
                case 1:
                    // Entry 1 brings media. A video sets the mediaType field to 2 and stores its
                    // path; images set it to 1, and a single path string wins over a path list.
                    // Each string is an ImageEntry in JSON.
                    isVideo = b.getBoolean("com.brinotro.xdd.yuan.flag");
                    String mediaPath = b.getString("com.brinotro.xdd.yuan.String");
                    final List<String> pathList = b
                            .getStringArrayList("com.brinotro.xdd.yuan.Object");
                    if (isVideo) {
                        mediaType = 2;
                        videoPath = mediaPath;
                    } else {
                        // There is new coming images.
                        if (mediaPath != null && mediaPath.length() > 0) {
                            mediaType = 1;
                            addImage(mediaPath);
                        } else if (pathList != null && pathList.size() > 0) {
                            mediaType = 1;
                            for (String path : pathList) {
                                addImage(path);
                            }
                        }
                    }
                    break;
                case 3:
                    // Stored here and applied to the location views in onResume through
                    // setLocation.
                    location = (PointsOfInterest) b.get("com.brinotro.xdd.yuan.Object");
                    break;
                case 13: {
                    isMeeting = true;
                    break;
                }
                case 14: {
                    isSurvey = true;
                    break;
                }
                default:
                    break;
            }
        }

        int titleTextId = R.string.publish_title_entry_post;
        // Masters and form masters get the plain post title except for meeting and survey entries;
        // other users get a title per entry, and unknown entries keep the post title.
        if (isMasterRole()) {
            switch (noteEntry) {
                case 13:
                    titleTextId = R.string.publish_title_entry_post_meeting;
                    break;
                case 14:
                    titleTextId = R.string.publish_title_entry_post_survey;
                    break;
                default:
                    break;
            }
        } else {
            switch (noteEntry) {
                case 6:
                    titleTextId = R.string.publish_title_entry_post;
                    break;
                case 7:
                    titleTextId = R.string.publish_title_entry_homework;
                    break;
                case 10:
                    titleTextId = R.string.publish_title_entry_food;
                    break;
                case 11:
                    titleTextId = R.string.publish_title_entry_course;
                    break;
                case 12:
                    titleTextId = R.string.publish_title_entry_trends;
                    break;
                case 13:
                    titleTextId = R.string.publish_title_entry_post_meeting;
                    break;
                case 14:
                    titleTextId = R.string.publish_title_entry_post_survey;
                    break;
                case 15:
                    titleTextId = R.string.publish_title_entry_child_rearing;
                    break;
                default:
                    break;
            }
        }
        // Kept as the title handed to every child picker opened with startForResultWithTitleOrPic.
        pendingTitle = getResources().getString(titleTextId);

        // Falls back to a plain view lookup when the base class does not supply the bar.
        titleActionBar = findTitleActionBar(R.id.Publish_title);
        if (titleActionBar == null) {
            titleActionBar = (TitleActionBar) findViewById(R.id.Publish_title);
        }
        titleActionBar.setActionListener(this);
        // The right button is labeled save; onButtonClicked handles its clicks.
        titleActionBar.setTitle(1, title,
                titlePicId, pendingTitle, getString(R.string.common_save));

        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.Publish_Action_Detail);
        expressionPanel = new ExpressionPanel(this, rl, 0);
        editContainer = (LinearLayout) findViewById(R.id.ll_publish_edit);

        ImageView ivIcon = (ImageView) findViewById(R.id.user_icon);
        ImageLoader.displayUserAvatar(ivIcon, this, profile);

        remainCountView = (TextView) findViewById(R.id.publish_remain_count);
        // The SMS sender prefix is the profile name plus ": ", and its length is taken from the
        // SMS length to give smsLimit.
        final String headPrefix = new String(profile.name + ": ");
        smsLimit = profile.smsUtf16Length - headPrefix.length();

        noteEdit = (EditText) findViewById(R.id.note_edit);

        // The hint follows the same role and entry rules as the title above.
        int textHintId = R.string.publish_hint_post;
        if (isMasterRole()) {
            switch (noteEntry) {
                case 13:
                    textHintId = R.string.publish_meeting_hint;
                    break;
                case 14:
                    textHintId = R.string.publish_survey_hint;
                    break;
                default:
                    break;
            }
        } else {
            switch (noteEntry) {
                case 6:
                    textHintId = R.string.publish_hint_post;
                    break;
                case 7:
                    textHintId = R.string.publish_hint_homework;
                    break;
                case 10:
                    textHintId = R.string.publish_hint_food;
                    break;
                case 11:
                    textHintId = R.string.publish_hint_course;
                    break;
                case 12:
                    textHintId = R.string.publish_hint_trends;
                    break;
                case 13:
                    textHintId = R.string.publish_meeting_hint;
                    break;
                case 14:
                    textHintId = R.string.publish_survey_hint;
                    break;
                case 15:
                    textHintId = R.string.publish_hint_child_rearing;
                    break;
                default:
                    break;
            }
        }
        noteEdit.setHint(getString(textHintId));
        noteEdit.setOnClickListener(new PublishSubmitClickListener(this));
        noteEdit.setOnTouchListener(new PublishScrollTouchListener(this));
        // CounterWatcher sits inside EmotionTextWatcher, so each edit refreshes the SMS counter
        // and the save button.
        noteEdit.addTextChangedListener(new EmotionTextWatcher(noteEdit, new CounterWatcher()));
        final LinearLayout inputWidget = (LinearLayout) findViewById(R.id.ll_edit);
        inputWidget.setOnClickListener(new PublishSendClickListener(this));

        voiceContent = (RelativeLayout) findViewById(R.id.voice_content);
        voiceContent.setOnClickListener(new VoicePlayToggleListener(this));
        voicePlayButton = (ImageView) findViewById(R.id.voice_src);
        voiceTime = (TextView) findViewById(R.id.voice_time);

        videoPreviewContainer = findViewById(R.id.publish_video_preview_container);
        videoPreview = (ImageView) findViewById(R.id.publish_video_preview);
        // The video thumbnail gets its own click listener.
        videoPreview.setOnClickListener(new AfterCameraLauncher(this));

        imageGrid = (GridView) findViewById(R.id.publish_image_grid);
        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);
        // Clicks on grid cells, including the trailing add tile, go to ImageItemClickListener.
        imageGrid.setOnItemClickListener(new ImageItemClickListener(this));

        picSeparator = findViewById(R.id.publish_pic_separator);
        inputContainer = (LinearLayout) findViewById(R.id.container);

        locationContainer = findViewById(R.id.publish_set_location_container);
        locationContainer.setOnClickListener(new PublishPlaceClickListener(this));
        locationContent = (TextView) locationContainer.findViewById(R.id.publish_survey_content);
        // Gray until setLocation writes a place name.
        locationContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) locationContainer.findViewById(R.id.publish_survey_label)).setText(
                getString(R.string.publish_set_location));

        rangeForMasterContainer = findViewById(R.id.publish_choose_range_for_master_container);
        mAllTeacherAndStudentMarker = (ImageView)
                findViewById(R.id.choose_teacher_and_student_marker);
        mAllTeacherAndStudentText = (TextView)
                findViewById(R.id.choose_all_teacher_and_student_text);
        mAllTeacherText = (TextView) findViewById(R.id.choose_all_teacher_text);
        mTeacherMarker = (ImageView) findViewById(R.id.choose_teacher_marker);
        // The all-teachers and all-teachers-and-students options are wired only for users who can
        // publish to a school or a grade; for others the whole row is hidden.
        if (!profile.canPublishSchoolNote() && !profile.canPublishGradeNote()) {
            rangeForMasterContainer.setVisibility(View.GONE);
        } else {
            findViewById(R.id.choose_all_teacher).setOnClickListener(
                    new PublishTextTypeClickListener(this));
            findViewById(R.id.choose_all_teacher_and_student)
                    .setOnClickListener(new PublishImageTypeClickListener(this));
        }

        rangeContainer = findViewById(R.id.publish_set_range_container);
        rangeContainer.setOnClickListener(new PublishMultiActionClickListener(this));

        targetContainer = findViewById(R.id.publish_set_target_container);
        targetContainer.setOnClickListener(new PublishScopeClickListener(this));
        // Disabled until a range is known; refreshRangeText and applyRangeType enable it.
        targetContainer.setEnabled(false);

        rangeLabel = (TextView) rangeContainer.findViewById(R.id.publish_survey_label);
        rangeLabel.setText(getString(R.string.publish_set_range));
        rangeContent = (TextView) rangeContainer.findViewById(R.id.publish_survey_content);
        rangeContent.setTextColor(getResources().getColor(R.color.common_theme_color));

        targetLabel = (TextView) targetContainer.findViewById(R.id.publish_survey_label);
        targetLabel.setText(getString(R.string.publish_set_range));
        targetContent = (TextView) targetContainer.findViewById(R.id.publish_survey_content);
        targetContent.setTextColor(getResources().getColor(R.color.gray));

        smsView = findViewById(R.id.publish_by_sms);
        /* Show sms entry, restrict one sms post in a day */
        if (shouldShowSmsEntry()) {
            smsMode = 0;
            smsView.setVisibility(View.VISIBLE);
            ((TextView) smsView.findViewById(R.id.publish_survey_label))
                    .setText(getString(R.string.publish_by_sms));
            smsContent = (TextView) smsView.findViewById(R.id.publish_survey_content);
            smsContent.setTextColor(getResources().getColor(R.color.gray));
            updateSmsCounter();
            smsView.setOnClickListener(new PublishActionClickListener(this));
        } else {
            // -1 marks the SMS entry as absent.
            smsMode = -1;
            smsView.setVisibility(View.GONE);
        }

        mPublishTimeContainer = findViewById(R.id.publish_meeting_time_container);
        // Meeting time stays hidden here; onResume shows it for meetings.
        mPublishTimeContainer.setVisibility(View.GONE);
        mPublishTimeContainer.setOnClickListener(new ExpiryDialogClickListener(this));
        mPublishTimeContent = (KTextView) mPublishTimeContainer.findViewById(
                R.id.publish_survey_content);
        mPublishTimeContent.setTextColor(getResources().getColor(R.color.gray));
        ((KTextView) mPublishTimeContainer.findViewById(R.id.publish_survey_label)).setText(
                getString(R.string.publish_meeting_time));

        // 评论开关
        commentSwitchContainer = findViewById(R.id.publish_comment_switch_container);
        commentCheckBox = (CheckBox) findViewById(R.id.publish_comment_switch_checkbox);
        // Comments start enabled. Users who cannot disable comments never see the switch, so
        // PublishTask always gets true for them.
        commentCheckBox.setChecked(true);

        if (profile.canDisableComment()) {
            commentSwitchContainer.setVisibility(View.VISIBLE);
        } else {
            commentSwitchContainer.setVisibility(View.GONE);
        }

        expressionButton = (ImageView) findViewById(R.id.expression_button);
        expressionButton.setOnClickListener(new PublishEmojiToggleClickListener(this));

        LinearLayoutResizeListener layout = (LinearLayoutResizeListener) findViewById(R.id.bottom_tool);
        // Size changes of the bottom tool bar are reported to this activity as a ResizeListener.
        layout.setResizeListener(this);

        voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        voiceRotator = (ImageView) findViewById(R.id.image_voice_rotator);
        // The voice panel starts hidden; enterVoiceMode and the keyboard handling show it.
        voiceLayout.setVisibility(View.GONE);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.voice_animation);
        // The listener receives this activity so it can react to the animation's lifecycle.
        rotateAnim.setAnimationListener(new PublishAnimationListener(this));

        View keyboardOverlay = findViewById(R.id.keyboard_overlay);
        View scrollEdit = findViewById(R.id.publish_scroll_view_layout);
        // One touch listener instance serves both the keyboard overlay and the scroll area.
        PublishTouchListener listener = new PublishTouchListener(this);
        keyboardOverlay.setOnTouchListener(listener);
        scrollEdit.setOnTouchListener(listener);

        // Must run before onResume, whose refreshSurveyRange reads the four option names this
        // fills in.
        initSurveyViews();

        int windowMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        // The keyboard opens at start only in text mode for entries other than 200.
        if (inputState == 0 && noteEntry != 200) {
            windowMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        }
        // Resize mode shrinks the window when the keyboard opens, which is what ContentLayout's
        // height comparison relies on.
        windowMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        getWindow().setSoftInputMode(windowMode);
    }

    private boolean isMasterRole() {
        // True for master and form master; doctors are not included, unlike the survey checks.
        return this.profile.isMaster() || this.profile.isFormMaster();
    }

    /** Remove sms submission entry. */
    private void disableSmsEntry() {
        // Leaves the entry visible but not clickable and resets the mode to 0; it is called when
        // images, video or voice are present.
        if (this.profile.isSmsEnabled()) {
            this.smsView.setClickable(false);
            this.smsMode = 0;
        }
    }

    /** Restore sms submission entry. */
    private void showSmsEntry() {
        // Shows the entry again only when it exists and shouldShowSmsEntry still allows it.
        if (this.profile.isSmsEnabled() && this.smsView != null
                && shouldShowSmsEntry()) {
            this.smsView.setVisibility(View.VISIBLE);
            this.smsView.setClickable(true);
        }
    }

    /**
     * SMS entry is shown if user is able to publish sms and has not published
     * today.
     */
    private boolean shouldShowSmsEntry() {
        // Only users with SMS enabled and without school or grade publishing rights qualify. They
        // are allowed when they have no activity record, or when the latest activity falls on a
        // different calendar day than now. Example: a latest activity earlier today gives false.
        boolean smsEntryEnabled = false;
        if (this.profile.isSmsEnabled()
                && !this.profile.canPublishSchoolNote()
                && !this.profile.canPublishGradeNote()) {
            ActivityEntity entity = ActivityDao.getLatestActivity();
            if (entity != null) {
                int publishAtYear = entity.createAt.get(Calendar.YEAR);
                int publishAtMonth = entity.createAt.get(Calendar.MONTH);
                int publishAtDay = entity.createAt.get(Calendar.DAY_OF_MONTH);
                Calendar nowT = Calendar.getInstance();
                int nowYear = nowT.get(Calendar.YEAR);
                int nowMonth = nowT.get(Calendar.MONTH);
                int nowDay = nowT.get(Calendar.DAY_OF_MONTH);
                if (publishAtYear != nowYear || publishAtMonth != nowMonth
                        || publishAtDay != nowDay) {// 在一天内不可多次使用
                    smsEntryEnabled = true;
                }
            } else {// 用户无发表记录
                smsEntryEnabled = true;
            }
        }
        return smsEntryEnabled;
    }

    // 调查开始
    private View mSurveyContainer;
    /**
     * Survey rows share the same label and content child ids; each content view below shows that
     * row's current value.
     */
    private View mSurveyPublicClassView;
    private TextView mClassContent;
    private View mSurveyPublicDeadline;
    KTextView mDeadlineContent;
    private View mSurveyPublicOptionscount;
    TextView mOptionsCountContent;
    private View mSurveyPublicOneopotion;
    TextView mOneOptionContent;
    private View mSurveyPublicTwoopotion;
    TextView mTwoOptionContent;
    View mSurveyPublicThreeopotion;
    TextView mThreeOptionContent;
    View mSurveyPublicFouroption;
    TextView mFourOptionContent;
    // 调查结束

    // 评论开关
    private View commentSwitchContainer;
    /**
     * Read by PublishTask to set whether the note takes comments.
     */
    private CheckBox commentCheckBox;

    private void initSurveyViews() {
        // The survey block is hidden until onResume finds the screen is a survey.
        mSurveyContainer = findViewById(R.id.survey_container);
        mSurveyContainer.setVisibility(View.GONE);

        mSurveyPublicClassView = findViewById(R.id.public_class);
        mClassContent = (TextView) mSurveyPublicClassView
                .findViewById(R.id.publish_survey_content);
        // The class row starts with the hint in gray; refreshSurveyRange replaces it once classes
        // are chosen.
        mClassContent.setText(getString(R.string.publish_set_range_class_hint));
        mClassContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicClassView.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_scope));
        // Each row gets its own listener instance, and each listener receives this activity.
        mSurveyPublicClassView.setOnClickListener(new PublishRefreshClickListener(this));

        mSurveyPublicDeadline = findViewById(R.id.public_deadline);
        mDeadlineContent = (KTextView) mSurveyPublicDeadline
                .findViewById(R.id.publish_survey_content);
        mDeadlineContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicDeadline.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_time));
        mSurveyPublicDeadline.setOnClickListener(new PublishExpireClickListener(this));

        mSurveyPublicOptionscount = findViewById(R.id.public_optionscount);
        mOptionsCountContent = (TextView) mSurveyPublicOptionscount
                .findViewById(R.id.publish_survey_content);
        mOptionsCountContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicOptionscount.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_option_count));
        mSurveyPublicOptionscount.setOnClickListener(new PublishResetClickListener(this));

        mSurveyPublicOneopotion = findViewById(R.id.public_oneoption);
        mOneOptionContent = (TextView) mSurveyPublicOneopotion
                .findViewById(R.id.publish_survey_content);
        mOneOptionContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicOneopotion.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_option_name));
        mSurveyPublicOneopotion.setOnClickListener(new PublishTitleClickListener(this));

        mSurveyPublicTwoopotion = findViewById(R.id.public_twooption);
        mTwoOptionContent = (TextView) mSurveyPublicTwoopotion
                .findViewById(R.id.publish_survey_content);
        mTwoOptionContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicTwoopotion.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_option_name));
        mSurveyPublicTwoopotion
                .setOnClickListener(new PublishSubtitleClickListener(this));

        mSurveyPublicThreeopotion = findViewById(R.id.public_threeoption);
        mThreeOptionContent = (TextView) mSurveyPublicThreeopotion
                .findViewById(R.id.publish_survey_content);
        mThreeOptionContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicThreeopotion.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_option_name));
        mSurveyPublicThreeopotion.setOnClickListener(new PublishTagClickListener(this));

        mSurveyPublicFouroption = findViewById(R.id.public_fouroption);
        mFourOptionContent = (TextView) mSurveyPublicFouroption
                .findViewById(R.id.publish_survey_content);
        mFourOptionContent.setTextColor(getResources().getColor(R.color.gray));
        ((TextView) mSurveyPublicFouroption.findViewById(R.id.publish_survey_label))
                .setText(getString(R.string.publish_survey_option_name));
        mSurveyPublicFouroption.setOnClickListener(new PublishCategoryClickListener(this));

        // Exactly four blank names are kept, so refreshSurveyRange can read indexes 0 to 3 and
        // isReadyToPublish can reject blanks.
        mSurveyOptionNames.clear();
        for (int i = 0; i < 4; i++) {
            mSurveyOptionNames.add("");
        }
    }

    /** Opens the class chooser for a survey. */
    void chooseSurveyClasses() {
        // Opens the class chooser unless the user is limited to exactly one charged class, whose
        // scope refreshSurveyRange fixes. When a whole-scope user has chosen all classes, the
        // all-in-school marker is sent instead of ids. Results come back under request code 27.
        if (profile.canPublishWholeScopeNote() || profile.chargeOf == null || profile.chargeOf.size() != 1) {
            ArrayList<String> classIds = new ArrayList<String>();
            if (profile.canPublishWholeScopeNote() && surveyAllSelected) {
                classIds.add("item_id_all_in_school");
            } else if (surveyClassIds != null && surveyClassIds.size() > 0) {
                classIds.addAll(surveyClassIds);
            }
            Intent intent = new Intent(this, SurveyChooseClassActivity.class);
            intent.putStringArrayListExtra("survey.class_id_list", classIds);
            startForResultWithTitleOrPic(intent, 27, pendingTitle, pendingTitlePicId);
        }
    }

    /** Lets the user pick how many survey options there are. */
    void showOptionCountDialog() {
        // Offers the counts 2, 3 and 4 plus a cancel entry; PublishCountDialogListener handles the
        // picked index.
        List<CharSequence> items = new ArrayList<CharSequence>();
        for (int i = 2; i <= 4; i++) {
            items.add(String.format("%d", i));
        }
        items.add(getString(R.string.common_cancel));
        CharSequence[] sequences = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(sequences, new PublishCountDialogListener(this));
        builder.show();
    }

    /** Opens the editor for the name of the survey option at the given index. */
    void editOptionName(int index, String name) {
        // Accepts indexes from 0 up to and including optionCount; the editor returns the name and
        // index under request code 28.
        if (index >= 0 && index <= optionCount) {
            Intent intent = new Intent(this, SurveyOptionNameActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", name);
            intent.putExtra("com.brinotro.xdd.yuan.Int", index);
            startActivityForResult(intent, 28);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.printDebug("voice error!");
        // Returning false makes MediaPlayer call onCompletion next, which releases the player.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the finished player and restores the play icon and the clip's full length.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            voicePlayButton.setImageResource(R.drawable.voice_play_bt);
            voiceTime.setText(StringUtils.formatDuration(recordTime));
        }
    }

    /** Stops recording when a recorder limit is reached. */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching the 120.5 second or 2 MiB limit set in startRecording ends the recording as if
        // the user had released the button.
        if (mr != null && (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
            if (mediaRecorder != null) {
                finishRecording();
            }
        }
    }

    /** Starts recording a voice note into the recording file. */
    void startRecording() {
        // Needs mounted external storage, because the clip is written to the audio cache.
        if (!StoragePaths.isSdCardMounted()) {
            toaster.showResMessage(R.string.voice_record_no_sd, Toast.LENGTH_LONG);
        } else {
            File file = new File(AudioFileCache.getInstance().newTempFilePath());
            // A leftover file at the new temp path is removed before recording into it.
            if (file.exists()) {
                file.delete();
            }
            try {
                // The path is stored before recording starts, so a failure here is undone by
                // resetRecording.
                recordPath = file.getAbsolutePath();
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                // MediaRecorder needs source, format, encoder and output file set in this order
                // before prepare and start.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(file.getAbsolutePath());
                // Sets limits of 120500 ms and 2097152 bytes, which onInfo reacts to.
                mediaRecorder.setMaxDuration(120500);
                mediaRecorder.setMaxFileSize(2097152L);
                mediaRecorder.setOnInfoListener(this);
                mediaRecorder.prepare();
                mediaRecorder.start();
                recordTime = 0;
                recordTimer = new Timer();
                // The first tick fires one second after start, then once a second.
                recordTimer.scheduleAtFixedRate(new RecordTimer(), 1000L, 1000L);
                voiceLayout.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                pressToRecordButton.setText(R.string.voice_record_release);
                pressToRecordButton.setBackgroundResource(R.drawable.voice_record_rerecord_button_pressed);
                recording = true;
                voiceRotator.startAnimation(rotateAnim);
                voiceTime.setText(StringUtils.formatDuration(recordTime));
                // 2 marks a recording in progress.
                inputState = 2;
            } catch (IOException | RuntimeException e) {
                toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
                resetRecording();
            } catch (Exception e) {
                toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
                resetRecording();
            }
        }
    }

    /** Releases the voice recorder. */
    void releaseRecorder() {
        // Frees the native recorder and drops the reference so startRecording creates a new one.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /** Switches the UI to the recorded state once recording stops. */
    final void finishRecording() {
        // Does nothing when no recorder exists. It switches to voice-ready state 1 and shows the
        // clip row instead of the text box only when at least one second was counted.
        if (mediaRecorder != null) {
            try {
                recording = false;

                inputState = 1;

                // Swap out the voice recording button
                voiceLayout.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                pressToRecordButton.setText(R.string.voice_record_record);
                pressToRecordButton.setBackgroundResource(R.drawable.voice_record_rerecord_button);
                if (recordTime > 0) {
                    voiceContent.setVisibility(View.VISIBLE);
                    noteEdit.setVisibility(View.GONE);
                    voiceTime.setText(StringUtils.formatDuration(recordTime));
                }

                // A finished clip may make the note publishable.
                this.updateSubmitButton();

                // The task and its callback each receive this activity.
                TaskRunner.run(new PublishCancelTask(this), new PublishNoOpCallback(this));
            } catch (IllegalStateException e) {
                toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
    }

    /** Resets the recording state after a failure. */
    final void resetRecording() {
        // Leaves voice mode at state 1, clears the clip and its length, and stops the timer if one
        // was started.
        inputState = 1;
        pressToRecordButton.setText(R.string.voice_record_record);
        pressToRecordButton.setBackgroundResource(R.drawable.voice_record_rerecord_button);
        recordPath = null;
        recordTime = 0;
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        voiceTime.setText(StringUtils.formatDuration(recordTime));
    }

    @Override
    public final void getDialogContext() {
        // Sizes the edit area to fit the image grid. Rows are (items - 1) / 4 + 1, the count
        // including the add tile; height is rows times 45dp, plus half a row, plus the gaps and
        // 19dp padding, plus the text box or voice row. Example at density 1 with five images: six
        // items give 2 rows, so 90 + 22 + 2 + 19 = 133px plus the text height. The result is never
        // below the 110dp minimum.
        if (imageAdapter != null && imageAdapter.getCount() > 0) {
            int itemCount = imageAdapter.getCount() - 1;
            int rows = itemCount / 4 + 1;
            int h = gridItemWidth * rows + gridItemWidth / 2 + (rows - 1) * rowSpacing + bottomPadding;
            if (noteEdit.getVisibility() == View.VISIBLE) {
                h += noteEdit.getHeight();
            } else if (voiceContent.getVisibility() != View.GONE) {
                h += voiceContent.getHeight();
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editContainer
                    .getLayoutParams();
            if (h >= minEditHeight) {
                params.height = h;
            } else {
                params.height = minEditHeight;
            }
            editContainer.setLayoutParams(params);
        } else {
            // Without grid items the area gets the minimum height, plus the remaining-count view
            // and 5dp when that count is showing.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editContainer
                    .getLayoutParams();
            params.height = minEditHeight;
            if (remainCountView.getVisibility() != View.GONE) {
                params.height += remainCountView.getLayoutParams().height + DisplayUtil.dpToPx(this, 5.0F);
            }
            editContainer.setLayoutParams(params);
        }

        // Measures the root again with its last specs so the new height takes effect at once.
        contentLayout.measure(contentLayout.widthSpec, contentLayout.heightSpec);
    }

    final void showImageLimitToast() {
        Toast.makeText(this, R.string.publish_can_not_add_more_than_9_images, Toast.LENGTH_SHORT).show();
    }

    private final class CounterWatcher implements TextWatcher {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Only SMS modes 1 and 2 show a count, equal to smsLimit minus the trimmed length.
            // Example: a limit of 66 with 70 characters shows -4 in red.
            if (smsMode == 1 || smsMode == 2) {
                remainCountView.setVisibility(View.VISIBLE);
                String inputString = noteEdit.getText().toString();
                inputString = inputString.trim();
                remainCountView.setText(String.valueOf(smsLimit - inputString.length()));
                if (smsLimit < inputString.length()) {
                    remainCountView.setTextColor(Color.RED);
                } else {
                    remainCountView.setTextColor(Color.LTGRAY);
                }
            } else {
                remainCountView.setVisibility(View.GONE);
            }

            // Runs on every edit so the save button follows the text.
            updateSubmitButton();
        }
    }

    private final class ImageGridAdapter extends BaseAdapter {

        /**
         * Tile shown after the images while fewer than nine are chosen; its id -2 tells getView to
         * draw the add button.
         */
        private ImageEntry addEntry = new ImageEntry();

        public ImageGridAdapter() {
            addEntry.id = -2L;
        }

        @Override
        public final Object getItem(int position) {
            return getEntryAt(position);
        }

        @Override
        public final int getCount() {
            int amount = images.size();
            // Adds one cell for the add tile below nine images. Example: 3 images give 4 cells,
            // and 9 give 9 with no add tile.
            return amount < 9 ? amount + 1 : amount;
        }

        private ImageEntry getEntryAt(int position) {
            int amount = images.size();
            // The index equal to the image count maps to the add tile; indexes outside 0 to count
            // return null.
            if (position >= 0 && position <= amount) {
                return position == amount ? addEntry : images.get(position);
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // The thumbnail view is stored as the tag, so recycled cells skip the lookup.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(PublishActivity.this);
                convertView = inflater.inflate(R.layout.publish_image_thumb_item, null);
                imageView = (ImageView) convertView.findViewById(R.id.publish_image_thumb);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }

            ImageEntry entry = getEntryAt(position);
            long mediaId = entry.id;

            // A positive id is a MediaStore image, and its micro thumbnail is fetched through the
            // content resolver.
            if (mediaId > 0L) {
                imageView.setBackgroundDrawable(null);
                // Load thumbnail into gridView as we render
                Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(
                        getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MICRO_KIND,
                        new BitmapFactory.Options());
                imageView.setImageBitmap(b);
            } else if (mediaId == -2L) {
                imageView.setBackgroundResource(R.drawable.btn_add_selector);
                imageView.setImageBitmap(null);
            } else {
                // Other entries load their file path through ImageLoader from the image file cache
                // at thumbnail size.
                imageView.setBackgroundDrawable(null);
                ImageLoader.displayImage(ImageFileCache.getInstance(),
                        entry.actualPath, ImageRequest.ImageSize.THUMBNAIL, imageView, PublishActivity.this);
            }
            return convertView;
        }
    }

    /** Restore previously saved bundle. */
    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same keys onSaveInstanceState writes. Android calls this after onCreate and
        // before onResume, so the restored values replace those taken from the intent and are
        // drawn by onResume.
        if (savedInstanceState != null) {
            mediaType = savedInstanceState.getInt("com.brinotro.xdd.publish_activity.bundles.publish_type");
            noteEntry = savedInstanceState.getInt("com.brinotro.xdd.publish_activity.bundles.note_entry");
            isVideo = savedInstanceState.getBoolean("com.brinotro.xdd.publish_activity.bundles.is_video");
            inputState = savedInstanceState.getInt("com.brinotro.xdd.publish_activity.bundles.input_state");

            rangeType = savedInstanceState.getInt("com.brinotro.xdd.publish_activity.bundles.range_type");
            rangeStudentIds = savedInstanceState
                    .getStringArrayList("com.brinotro.xdd.publish_activity.bundles.range_student_id_list");
            final String classId = savedInstanceState.getString(
                    "com.brinotro.xdd.publish_activity.bundles.range_class_id");
            if (classId != null && classId.length() > 0) {
                // The class is looked up again by its saved id; a missing id leaves rangeClass as
                // onCreate left it.
                rangeClass = ClassDao.getClassById(classId);
            }

            rangeIdMap = (Map<String, List<String>>)
                    savedInstanceState.getSerializable("com.brinotro.xdd.publish_activity.bundles.range_map");

            location = (PointsOfInterest) savedInstanceState
                    .getSerializable("com.brinotro.xdd.publish_activity.bundles.location_poi");
            videoPath = savedInstanceState.getString("com.brinotro.xdd.publish_activity.bundles.video_path");
            recordPath = savedInstanceState.getString("com.brinotro.xdd.publish_activity.bundles.record_path");
            recordTime = savedInstanceState.getInt("com.brinotro.xdd.publish_activity.bundles.record_time");

            final ArrayList<String> imageJsonList = savedInstanceState
                    .getStringArrayList("com.brinotro.xdd.publish_activity.bundles.images");
            // Images are replaced only when the bundle has some, so images added from the intent
            // in onCreate stay otherwise.
            if (imageJsonList != null && imageJsonList.size() > 0) {
                images = ImageEntry.parseFilterStringList(imageJsonList);
            }

            // meeting and survey
            isMeeting = savedInstanceState
                    .getBoolean("com.brinotro.xdd.publish_activity.bundles.is_meeting");
            // The meeting and survey times come back as display text, which onResume writes into
            // their views.
            meetingTime = savedInstanceState
                    .getString("com.brinotro.xdd.publish_activity.bundles.meeting_time");
            isSurvey = savedInstanceState
                    .getBoolean("com.brinotro.xdd.publish_activity.bundles.is_survey");
            surveyTime = savedInstanceState
                    .getString("com.brinotro.xdd.publish_activity.bundles.survey_time");
            surveyClassIds = savedInstanceState.getStringArrayList(
                    "com.brinotro.xdd.publish_activity.bundles.survey_class_user_id_list");
            surveyAllSelected = savedInstanceState.getBoolean(
                    "com.brinotro.xdd.publish_activity.bundles.survey_class_select_all");
            optionCount = savedInstanceState.getInt("com.brinotro.xdd.publish_activity.bundles.survey_option_count");
            mSurveyOptionNames = savedInstanceState.getStringArrayList(
                    "com.brinotro.xdd.publish_activity.bundles.survey_option_name_list");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /** Save current status. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saves screen state under fixed keys; onRestoreInstanceState reads the same keys
            // back.
            outState.putInt("com.brinotro.xdd.publish_activity.bundles.publish_type", mediaType);
            outState.putInt("com.brinotro.xdd.publish_activity.bundles.note_entry", noteEntry);
            outState.putBoolean("com.brinotro.xdd.publish_activity.bundles.is_video", isVideo);
            outState.putInt("com.brinotro.xdd.publish_activity.bundles.input_state", inputState);

            outState.putInt("com.brinotro.xdd.publish_activity.bundles.range_type", rangeType);
            outState.putStringArrayList("com.brinotro.xdd.publish_activity.bundles.range_student_id_list",
                    rangeStudentIds);
            // Only the class id is saved; the entity is loaded again from ClassDao on restore.
            if (rangeClass != null) {
                outState.putString("com.brinotro.xdd.publish_activity.bundles.range_class_id", rangeClass.id);
            }
            if (rangeIdMap != null) {
                outState.putSerializable("com.brinotro.xdd.publish_activity.bundles.range_map",
                        (Serializable) rangeIdMap);
            }

            outState.putSerializable("com.brinotro.xdd.publish_activity.bundles.location_poi", location);
            outState.putString("com.brinotro.xdd.publish_activity.bundles.video_path", videoPath);
            outState.putString("com.brinotro.xdd.publish_activity.bundles.record_path", recordPath);
            outState.putInt("com.brinotro.xdd.publish_activity.bundles.record_time", recordTime);

            // Each image is saved as JSON, and the key is left out when there are no images.
            if (images != null && images.size() > 0) {
                final ArrayList<String> imageJsonList = new ArrayList<String>();
                for (ImageEntry img : images) {
                    imageJsonList.add(img.toJson());
                }
                outState.putStringArrayList("com.brinotro.xdd.publish_activity.bundles.images", imageJsonList);
            }

            // meeting and survey
            outState.putBoolean("com.brinotro.xdd.publish_activity.bundles.is_meeting", isMeeting);
            // The times are taken from the displayed text, so a value picked in the view survives
            // even though the field was not updated.
            outState.putString("com.brinotro.xdd.publish_activity.bundles.meeting_time",
                    mPublishTimeContent.getText().toString());
            outState.putBoolean("com.brinotro.xdd.publish_activity.bundles.is_survey", isSurvey);
            outState.putString("com.brinotro.xdd.publish_activity.bundles.survey_time",
                    mDeadlineContent.getText().toString());
            outState.putStringArrayList("com.brinotro.xdd.publish_activity.bundles.survey_class_user_id_list",
                    surveyClassIds);
            outState.putBoolean("com.brinotro.xdd.publish_activity.bundles.survey_class_select_all",
                    surveyAllSelected);
            outState.putInt("com.brinotro.xdd.publish_activity.bundles.survey_option_count", optionCount);
            outState.putStringArrayList("com.brinotro.xdd.publish_activity.bundles.survey_option_name_list",
                    mSurveyOptionNames);
        }

        super.onSaveInstanceState(outState);
    }

    private void refreshVideoPreview() {
        // Only acts in video mode, where the grid and separator are hidden because a note carries
        // either a video or images.
        if (isVideo) {
            imageGrid.setVisibility(View.GONE);
            picSeparator.setVisibility(View.GONE);
            if (videoPath != null && videoPath.length() > 0) {
                videoPreviewContainer.setVisibility(View.VISIBLE);
                // The preview fits an 80dp box while keeping the video's aspect ratio, with the
                // short side at least 30dp. Example at density 3 with a 240px box: a 720x1280
                // frame gives 135x240, and a 1280x720 frame gives 240x135.
                final int videoPreviewHeight = DisplayUtil.dpToPx(this, 80.0F);

                Bitmap thumbnail = null;
                // Thumbnails are made only on SDK 10 and later; otherwise the gray square below is
                // shown.
                if (AppInfo.isSdkAtLeast10Compat()) {
                    /* Generate thumbnail */
                    thumbnail = VideoThumbs.createVideoThumbnail(videoPath, false);
                }

                /* Resize the container */
                ViewGroup.LayoutParams params = videoPreview.getLayoutParams();
                if (thumbnail != null) {
                    int height;
                    if (thumbnail.getHeight() > thumbnail.getWidth()) {
                        int verticalWidth = thumbnail.getWidth() * videoPreviewHeight / thumbnail.getHeight();
                        params.width = verticalWidth < DisplayUtil.dpToPx(this, 30.0F)
                                ? DisplayUtil.dpToPx(this, 30.0F) : verticalWidth;
                        height = videoPreviewHeight;
                    } else {
                        height = thumbnail.getHeight() * videoPreviewHeight / thumbnail.getWidth();
                        params.width = videoPreviewHeight;
                        if (height < DisplayUtil.dpToPx(this, 30.0F)) {
                            height = DisplayUtil.dpToPx(this, 30.0F);
                        }
                    }
                    params.height = height;
                    videoPreview.setImageBitmap(thumbnail);
                } else {
                    params.height = videoPreviewHeight;
                    params.width = videoPreviewHeight;
                    videoPreview.setLayoutParams(params);
                    videoPreview.setImageResource(R.color.gray);
                }
                // An attached video turns the SMS entry off; with no path the entry may come back.
                disableSmsEntry();
            } else {
                videoPreviewContainer.setVisibility(View.GONE);
                showSmsEntry();
            }
        }
    }

    private boolean isReadyToPublish() {
        boolean ready = false;
        // A survey needs a deadline, at least one class or the all-selected flag, and non-empty
        // names for the first optionCount options. It then needs content: a video, images, text
        // within the SMS limit in text mode, or a recorded clip in voice mode.
        if (isSurvey) {
            // 调查配送
            if (mDeadlineContent.getText() != null && mDeadlineContent.getText().length() != 0
                    && (surveyClassIds != null && surveyClassIds.size() != 0 || surveyAllSelected)) {
                for (int i = 0; i < optionCount; i++) {
                    if (mSurveyOptionNames.get(i).length() == 0) {
                        return false;
                    }
                }

                /* Whether the user is trying to enter video */
                if (isVideo && videoPath != null) {
                    return true;
                }

                if (images.size() > 0) {
                    return true;
                }

                String inputString = noteEdit.getText().toString().trim();
                // Read as (not SMS mode 1 or 2) OR (text fits smsLimit). Example: mode 1 with a
                // limit of 66 and 70 characters fails, so text and voice are not accepted.
                if (smsMode != 1 && smsMode != 2 || smsLimit >= inputString.length()) {
                    if (inputString != null && inputString.length() != 0 && inputState == 0) {
                        return true;
                    }
                    if (recordPath != null && recordPath.length() > 0 && recordTime > 0
                            && inputState != 0) {
                        ready = true;
                    }
                }
            }
        } else if (rangeType != 0 && (!isMeeting
                || mPublishTimeContent.getText() != null && mPublishTimeContent.getText().length() != 0)) {
            // 一般配送
            if (isVideo && videoPath != null) {
                ready = true;
            } else if (images.size() > 0) {
                ready = true;
            } else {
                String inputString = noteEdit.getText().toString().trim();
                if (smsMode != 1 && smsMode != 2 || smsLimit >= inputString.length()) {
                    // Either location, related ids, text or voice
                    if (noteEntry == 3 && locationName != null && inputString != null
                            && inputString.length() != 0) {
                        ready = true;
                    } else if (noteEntry == 2 && relatedIds != null && relatedIds.size() > 0
                            && inputString != null && inputString.length() != 0) {
                        ready = true;
                    } else if (inputString != null && inputString.length() != 0 && inputState == 0) {
                        ready = true;
                    } else if (recordPath != null && recordPath.length() > 0 && recordTime > 0
                            && inputState != 0) {
                        ready = true;
                    }
                }
            }
        }
        return ready;
    }

    /**
     * Enables the right title button exactly when isReadyToPublish passes; this is the only gate
     * on submit besides the submitting flag.
     */
    final void updateSubmitButton() {
        if (isReadyToPublish()) {
            titleActionBar.setRightEnabled(true);
        } else {
            titleActionBar.setRightEnabled(false);
        }
    }

    /** Shows the keyboard or the input container and hides the expression panel. */
    @Override
    public final void onPanelToggled(boolean visible) {
        // Opening asks the keyboard to show for the note text; closing brings back the input bar,
        // and the voice panel in voice mode. The expression panel is hidden in both cases.
        if (visible) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            inputContainer.setVisibility(View.VISIBLE);
            if (inputState != 0) {
                voiceLayout.setVisibility(View.VISIBLE);
            }
        }
        expressionPanel.hide();
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the decor view's window token; HIDE_NOT_ALWAYS leaves it
            // open if the user opened it explicitly.
            View view = getWindow().getDecorView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (NullPointerException e) {
            // A missing input service or window shows up as a null pointer, which is reported
            // instead of crashing.
            ErrorReporter.reportThrowable(e);
        }
    }

    @Override
    public final void onExpressionSelected(String expression, int expressionType) {
        if (expression != null && expression.length() > 0) {
            // Type 5 expressions hold a hex code point after a two-character prefix, which becomes
            // one character. Example: a tail of 263A inserts U+263A.
            if (expressionType == 5) {
                int i = Integer.parseInt(expression.substring(2, expression.length()), 16);
                int[] codePoints = new int[1];
                codePoints[0] = i;
                expression = new String(codePoints, 0, 1);
            }
            // Inserts at the selection end and moves the cursor after the inserted text; setText
            // also runs the text watchers again.
            StringBuffer buffer = new StringBuffer(noteEdit.getText().toString());
            int selIdx = noteEdit.getSelectionEnd();
            buffer.insert(selIdx, expression);
            noteEdit.setText(buffer);
            int r = (expression.length() + selIdx);
            noteEdit.setSelection(r);
        }
    }

    /** Handles results of the pickers started from this screen. */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled; a cancel leaves every choice as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 12 returns a place, which setLocation applies.
                case 12: {
                    Bundle locationBag = intent.getExtras();
                    if (locationBag != null) {
                        PointsOfInterest points = (PointsOfInterest) locationBag
                                .get("com.brinotro.xdd.yuan.Object");
                        this.setLocation(points);
                    }
                    break;
                }
                case 15: {
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        // The range picker returns either a class-to-users map or a flat id list.
                        if (bundle.containsKey("publish.range_id_map")) {
                            rangeIdMap =
                                    (Map<String, List<String>>)
                                    intent.getSerializableExtra("publish.range_id_map");
                            Map<String, List<String>> map = rangeIdMap;
                            rangeStudentIds.clear();

                            // An all-in-school key selects range type 1. Otherwise each class with
                            // no picks or the all-in-class marker adds the class's user id, and
                            // other classes add their picked ids.
                            if (map != null && map.size() > 0) {
                                if (map.containsKey("item_id_all_in_school")) {
                                    rangeType = 1;
                                } else {
                                    Set<String> keys = map.keySet();
                                    for (String key : keys) {
                                        List<String> l = map.get(key);
                                        if (l == null || l.size() <= 0
                                                || l.contains("item_id_all_in_class")) {
                                            ClassEntity classEntity = ClassDao.getClassById(key);
                                            if (classEntity != null) {
                                                rangeStudentIds.add(classEntity.userId);
                                            }
                                        } else {
                                            rangeStudentIds.addAll(l);
                                        }
                                    }
                                    // l is the same list as rangeStudentIds, so it is split into
                                    // allDoctor and allStudent before it is cleared. Type 2 users
                                    // come first, then type 1 and ids with no user record; any
                                    // other type is dropped.
                                    ArrayList<String> l = rangeStudentIds;
                                    // Example: with {c1: [], c2: [u1, u2]}, where u2 has type 2
                                    // and the other ids have no user record, the result is [u2,
                                    // c1's user id, u1].
                                    List<String> allDoctor = new ArrayList<String>();
                                    List<String> allStudent = new ArrayList<String>();
                                    for (String userId : l) {
                                        User user = UserDao.getUser(userId);
                                        if (user != null && user.type == 2) {
                                            allDoctor.add(userId);
                                        } else if (user == null || user.type == 1) {
                                            allStudent.add(userId);
                                        }
                                    }
                                    l.clear();
                                    l.addAll(allDoctor);
                                    l.addAll(allStudent);
                                    rangeStudentIds = l;
                                    rangeStudentIds.remove("item_id_all_in_class");
                                    rangeStudentIds.remove("item_id_all_in_school");
                                    rangeStudentIds.remove("item_id_all_teachers");
                                }
                            }
                        } else {
                            rangeIdMap = null;
                            final List<String> idList = bundle.getStringArrayList("publish.range_id_list");
                            int type = intent.getIntExtra("com.brinotro.xdd.yuan.Type", 0);
                            if (idList != null && idList.size() != 0) {
                                // The first id decides: the all-in-class, all-teachers and
                                // all-in-school markers give types 3, 2 and 1. A Type extra of 1
                                // gives 4 with the ids.
                                String rangeOwnerId = idList.get(0);
                                if (rangeOwnerId.equals("item_id_all_in_class")) {
                                    rangeStudentIds.clear();
                                    rangeType = 3;
                                } else if (rangeOwnerId.equals("item_id_all_teachers")) {
                                    rangeStudentIds.clear();
                                    rangeType = 2;
                                } else if (rangeOwnerId.equals("item_id_all_in_school")) {
                                    rangeStudentIds.clear();
                                    rangeType = 1;
                                } else if (type == 1) {
                                    rangeType = 4;
                                    rangeStudentIds.clear();
                                    rangeStudentIds.addAll(idList);
                                } else if (rangeType == 5) {
                                    rangeClass = ClassDao.getClassById(rangeOwnerId);
                                    if (rangeClass == null) {
                                        rangeType = 0;
                                    }
                                } else {
                                    rangeStudentIds.clear();
                                    rangeStudentIds.addAll(idList);
                                }
                            }
                        }
                        // Redraws the range rows, which also updates the save button.
                        refreshRangeText(rangeType);
                    }
                    break;
                }

                case 16:
                    // Request 16 clears the video path when its flag extra is set.
                    if (intent.getBooleanExtra("com.brinotro.xdd.yuan.flag", false)) {
                        videoPath = null;
                        refreshVideoPreview();
                    }
                    break;

                case 20: {
                    if (intent != null) {
                        final String path = intent.getStringExtra("com.brinotro.xdd.yuan.String");
                        final int type = intent.getIntExtra("com.brinotro.xdd.yuan.Type", -1);
                        // Only picker types 20, 30 and 31 with a path are accepted. A video
                        // replaces all images; break here leaves the whole switch.
                        if (path != null && path.length() > 0
                                && (type == 20 || type == 30 || type == 31)) {
                            this.isVideo = intent.getBooleanExtra("com.brinotro.xdd.yuan.flag", false);
                            if (this.isVideo) {
                                this.images.clear();
                                this.videoPath = path;
                                refreshVideoPreview();
                                break;
                            }
                            // A picked image ends any video path before the image JSON is added.
                            if (this.videoPath != null && this.videoPath.length() > 0) {
                                this.videoPath = null;
                            }
                            this.addImage(path);
                        }
                    }
                    break;
                }
                case 25:
                case 31: {
                    // Requests 25 and 31 return the whole image list, which replaces the current
                    // one and leaves video mode.
                    if (this.isVideo) {
                        this.isVideo = false;
                        this.videoPath = null;
                    }
                    final ArrayList<String> jsonArray = intent.getStringArrayListExtra(
                            "com.brinotro.xdd.filter_image_list");
                    this.images.clear();
                    this.images.addAll(ImageEntry.parseFilterStringList(jsonArray));
                    break;
                }
                case 27: {
                    ArrayList<String> classIds = intent.getStringArrayListExtra("survey.class_id_list");
                    // The all-in-school marker as the first id means all classes, and the id list
                    // is then kept empty.
                    if (classIds.get(0).equals("item_id_all_in_school")) {
                        surveyClassIds.clear();
                        surveyAllSelected = true;
                    } else {
                        surveyAllSelected = false;
                        surveyClassIds.clear();
                        surveyClassIds.addAll(classIds);
                    }
                    refreshSurveyRange();
                    break;
                }
                case 28: {
                    String fixedOptionName = intent.getStringExtra("com.brinotro.xdd.yuan.String");
                    // The index defaults to 4 when missing, and the check rejects it; only indexes
                    // 0 to 3 with a name are stored, trimmed.
                    int n = intent.getIntExtra("com.brinotro.xdd.yuan.Int", 4);
                    if (n >= 4 || fixedOptionName == null) {
                        break;
                    }

                    mSurveyOptionNames.set(n, fixedOptionName.trim());
                    refreshSurveyRange();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void setLocation(PointsOfInterest points) {
        // A null place is ignored, so the previous location stays.
        if (points != null) {
            location = points;
            this.locationLat = points.latitude;
            this.locationLng = points.longitude;
            this.locationName = points.name;
            locationContent.setText(this.locationName);
        }
    }

    /** Append a picture, given as JSON, to the list. */
    private void addImage(String json) {
        // Each path string is an ImageEntry serialized as JSON, not a bare file path.
        ImageEntry entry = ImageEntry.fromJson(json);
        images.add(entry);
    }

    /** Refreshes the media, input and range views. */
    @Override
    public void onResume() {
        super.onResume();
        // Video mode shows only the preview; otherwise the grid shows when images exist. The SMS
        // entry is turned off whenever media is attached.
        if (isVideo) {
            refreshVideoPreview();
        } else {
            videoPreviewContainer.setVisibility(View.GONE);
            if (this.images.size() == 0) {
                this.imageGrid.setVisibility(View.GONE);
                this.picSeparator.setVisibility(View.GONE);
                this.showSmsEntry();
            } else {
                this.imageGrid.setVisibility(View.VISIBLE);
                this.picSeparator.setVisibility(View.VISIBLE);
                this.imageAdapter.notifyDataSetChanged();
                this.disableSmsEntry();
            }
        }

        if (location != null) {
            setLocation(location);
        }
        // Finds and wires the input buttons again, since updateSmsCounter may have nulled them.
        this.initInputButtons();

        // Enters voice mode for entry 200, for a restored voice state, or when a clip exists.
        // Entry 200 is then changed to 6, so later resumes do not force voice mode for that
        // reason.
        if (noteEntry == 200 || inputState == 1
                || (recordPath != null && recordPath.length() > 0)) {
            this.enterVoiceMode();
            if (noteEntry == 200) {
                noteEntry = 6;
            }
        }

        // Users limited to exactly one charged class get that class as an implicit type 5 range,
        // and the range row stops taking clicks. Others start with no range until they pick one.
        if (!profile.canPublishWholeScopeNote() && this.rangeClass == null) {
            if (profile.chargeOf != null && profile.chargeOf.size() == 1) {
                rangeClass = ClassDao.getClassByUserId(profile.chargeOf.get(0));
                rangeType = 5;
                if (rangeClass != null) {
                    rangeContainer.setOnClickListener(null);
                }
            } else {
                rangeType = 0;
            }
            if (rangeType == 5 && rangeClass == null) {
                rangeType = 0;
            }
        }
        // For type 5 this stores type 3 in the field once the class is shown.
        this.refreshRangeText(rangeType);

        // Meetings show the time row and the normal range rows; surveys hide the range and
        // location rows and show the survey block.
        if (isMeeting) {
            boolean oldMeeting = isMeeting;
            boolean oldSurvey = isSurvey;
            isMeeting = true;
            isSurvey = false;

            // 换标题内容
            titleActionBar.setTitleText(getString(R.string.publish_title_entry_post_meeting));

            // 显示时间页
            mPublishTimeContainer.setVisibility(View.VISIBLE);
            mPublishTimeContent.setText(meetingTime);

            // 取消调查页
            mSurveyContainer.setVisibility(View.GONE);

            rangeForMasterContainer.setVisibility(View.GONE);
            rangeContainer.setVisibility(View.VISIBLE);
            targetContainer.setVisibility(View.VISIBLE);
            locationContainer.setVisibility(View.VISIBLE);

            updateSubmitButton();
        } else if (isSurvey) {
            isMeeting = false;
            isSurvey = true;

            refreshSurveyRange();

            // 换标题内容
            titleActionBar.setTitleText(getString(R.string.publish_title_entry_post_survey));

            // 取消会议时间页
            mPublishTimeContainer.setVisibility(View.GONE);

            // 显示调查页
            mSurveyContainer.setVisibility(View.VISIBLE);
            mDeadlineContent.setText(surveyTime);

            rangeForMasterContainer.setVisibility(View.GONE);
            rangeContainer.setVisibility(View.GONE);
            targetContainer.setVisibility(View.GONE);
            locationContainer.setVisibility(View.GONE);

            updateSubmitButton();
        } else if (isMeeting || isSurvey) {
            boolean oldSurvey = isSurvey;
            isMeeting = false;
            isSurvey = false;

            // 复原标题内容
            titleActionBar.setTitleText(getString(R.string.publish_title_entry_post));

            mPublishTimeContainer.setVisibility(View.GONE);

            mSurveyContainer.setVisibility(View.GONE);

            // 恢复一般发表时的选择范围等界面
            if (profile.canPublishWholeScopeNote()) {
                rangeForMasterContainer.setVisibility(View.VISIBLE);
                rangeContainer.setVisibility(View.GONE);
                targetContainer.setVisibility(View.VISIBLE);
                locationContainer.setVisibility(View.VISIBLE);
            } else {
                rangeForMasterContainer.setVisibility(View.GONE);
                rangeContainer.setVisibility(View.VISIBLE);
                targetContainer.setVisibility(View.VISIBLE);
                locationContainer.setVisibility(View.VISIBLE);
            }

            refreshRangeText(rangeType);
        }
    }

    /** Release resources on pause. */
    @Override
    public void onPause() {
        // Stops and releases any playing clip so audio does not continue off screen.
        this.stopVoicePlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        this.stopVoicePlayback();
        super.onDestroy();
    }

    /** Closes the expression panel first if it is shown. */
    @Override
    public void onBackPressed() {
        // Back closes the expression panel first; only a second press leaves the screen.
        if (expressionPanel.isVisible() == View.VISIBLE) {
            onPanelToggled(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onButtonClicked(int id) {
        switch (id) {
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                // The submitting flag blocks a second task while one is running.
                if (isReadyToPublish() && !submitting) {
                    boolean isPass = true;
                    if (isSurvey) {
                        // Option names must differ from each other
                        for (int i = 0; i < mSurveyOptionNames.size(); i++) {
                            String string = mSurveyOptionNames.get(i);
                            String tmp = string.trim();
                            for (int j = i + 1; j < mSurveyOptionNames.size(); j++) {
                                if (tmp.equals(mSurveyOptionNames.get(j).trim())) {
                                    Toast.makeText(this,
                                            R.string.survey_option_name_same_error,
                                            Toast.LENGTH_LONG).show();
                                    isPass = false;
                                    break;
                                }
                            }
                            if (!isPass) {
                                break;
                            }
                            if (i == optionCount - 1) {
                                break;
                            }
                        }
                    }
                    if (isPass) {
                        // Set before the task starts so repeated taps do nothing; the progress
                        // dialog tracks the TaskRunner handle.
                        submitting = true;
                        this.showTaskDialog(R.string.common_processing,
                                TaskRunner.run(new PublishTask(), draftCallback), true);
                    }
                }
                break;
            // Id 2 toggles the title bar's popup.
            case 2:
                titleActionBar.togglePopup();
                break;
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /** Change the display accordingly. */
    void refreshRangeText(final int rangeType) {
        // Whole-scope users choose only through the target row, so the class row is hidden for
        // them.
        if (profile.canPublishWholeScopeNote()) {
            rangeContainer.setVisibility(View.GONE);
        } else {
            rangeContainer.setVisibility(View.VISIBLE);
        }

        switch (rangeType) {
            // No range: both rows are gray with hint texts, and whole-scope users see only the
            // target hint.
            case 0:
                targetContent.setTextColor(getResources().getColor(R.color.gray));
                rangeContent.setTextColor(getResources().getColor(R.color.gray));
                if (profile.canPublishWholeScopeNote()) {
                    targetLabel.setText(R.string.publish_set_range);
                    targetContent.setText(R.string.publish_set_range_hint);
                    break;
                }
                rangeLabel.setText(R.string.publish_set_range_class);
                rangeContent.setText(R.string.publish_set_range_class_hint);
                targetLabel.setText(R.string.publish_set_range_students);
                targetContent.setText(R.string.publish_set_range_students_hint);
                break;
            case 1:
            case 2: {
                // Checks the matching master option first. Without specific ids the target text
                // names the school or grade scope, depending on the profile's rights.
                applyRangeType(rangeType);
                final boolean hasSpecRange =
                        rangeStudentIds != null && rangeStudentIds.size() > 0;
                targetContent.setTextColor(getResources().getColor(R.color.common_theme_color));

                if (!hasSpecRange) {
                    if (profile.canPublishSchoolNote()) {
                        if (rangeType == 1) {
                            targetContent.setText(R.string.publish_range_all_in_school);
                            break;
                        }
                        targetContent.setText(R.string.publish_range_all_teachers);
                        break;
                    }
                    if (profile.canPublishGradeNote()) {
                        if (rangeType == 1) {
                            targetContent.setText(R.string.publish_range_all_in_grade);
                            break;
                        }
                        targetContent.setText(R.string.publish_range_all_teachers_grade);
                    }
                    break;
                }
                // Joins known users' full names with the splitter and drops the last character.
                // Example: "A" and "B" with "," become "A,B".
                String names = "";
                final String splitter = getString(R.string.common_item_splitter);
                for (String studentUserId : rangeStudentIds) {
                    User u = UserDao.getUser(studentUserId);
                    if (u != null) {
                        names += u.getFullName() + splitter;
                    }
                }
                if (names.length() > 0) {
                    names = names.substring(0, names.length() - 1);
                }
                EmotionHelper.setEmoticonText(targetContent, names);
                break;
            }
            case 3:
                // Whole-scope users cannot hold a class range, so this throws AppException.
                if (profile.canPublishWholeScopeNote()) {
                    throw new AppException(20000, "master chose ALL_IN_CLASS");
                }
                rangeContent.setTextColor(getResources().getColor(R.color.common_theme_color));
                EmotionHelper.setEmoticonText(rangeContent, "@" + rangeClass.name);
                targetContent.setText(R.string.publish_range_all_in_class);
                targetContent.setTextColor(getResources().getColor(R.color.common_theme_color));
                targetContainer.setEnabled(true);
                break;
            // Lists the chosen students by full name, or by raw id when no user record exists.
            case 4: {
                final String splitter = getString(R.string.common_item_splitter);
                String names = "";
                for (String studentUserId : rangeStudentIds) {
                    User u = UserDao.getUser(studentUserId);
                    if (u != null) {
                        names += u.getFullName() + splitter;
                    } else {
                        names += studentUserId + splitter;
                    }
                }
                names = names.substring(0, names.length() - 1);

                rangeContent.setTextColor(getResources().getColor(R.color.common_theme_color));
                EmotionHelper.setEmoticonText(rangeContent, "@" + rangeClass.name);

                targetContent.setTextColor(getResources().getColor(R.color.common_theme_color));
                EmotionHelper.setEmoticonText(targetContent, names);
                targetContainer.setEnabled(true);
                break;
            }
            case 5:
                if (profile.canPublishWholeScopeNote()) {
                    throw new AppException(20000, "master chose SPEC_CLASS:");
                }
                // The implicit class range is shown as "all in class" and stored as type 3 in the
                // field; the parameter keeps 5 for this call. Without a class it returns without
                // touching the save button.
                if (rangeClass != null) {
                    rangeLabel.setText(R.string.publish_set_range_class);
                    EmotionHelper.setEmoticonText(rangeContent, "@" + rangeClass.name);
                    targetLabel.setText(R.string.publish_set_range_students);
                    targetContent.setText(R.string.publish_range_all_in_class);
                    targetContent.setTextColor(getResources().getColor(R.color.common_theme_color));
                    targetContainer.setEnabled(true);
                    this.rangeType = 3;
                    break;
                }
                return;
            default:
                break;
        }
        // Each drawn range state ends by checking whether the note can be saved.
        updateSubmitButton();
    }

    /** Initializes the voice and text input buttons. */
    private void initInputButtons() {
        // Finds the input buttons again and gives each a new listener; onResume calls this on
        // every resume, and updateSmsCounter calls it for SMS mode 0.
        voiceOrTextButton = (ImageView) findViewById(R.id.voice_or_text_input);
        voiceOrTextButton.setVisibility(View.VISIBLE);
        voiceOrTextButton.setOnClickListener(new PublishVoiceButtonListener(this));
        pressToRecordButton = (Button) findViewById(R.id.press_to_record);
        pressToRecordButton.setOnTouchListener(new PublishRecordTouchListener(this));
        cameraButton = (ImageView) findViewById(R.id.camera_button);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(new PublishImageAddClickListener(this));
        pictureButton = (ImageView) findViewById(R.id.picture_button);
        pictureButton.setVisibility(View.VISIBLE);
        pictureButton.setOnClickListener(new PublishPreviewClickListener(this));
        galleryVideoButton = (ImageView) findViewById(R.id.btn_gallery_video);
        galleryVideoButton.setVisibility(View.VISIBLE);
        galleryVideoButton.setOnClickListener(new PublishImageChooseClickListener(this));

        // The mediaType field hides the picture button for video or the gallery video button for
        // images.
        if (mediaType == 2) {
            pictureButton.setVisibility(View.GONE);
        } else if (mediaType == 1) {
            galleryVideoButton.setVisibility(View.GONE);
        }

        galleryVideoButton.setVisibility(View.GONE);

        // In voice mode the record button is shown again.
        if (inputState == 1) {
            pressToRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the image chooser, allowing the camera modes that fit the current media. */
    void openImageChooser() {
        // The flag starts at 2, is 4 when the mediaType field is 2, and is 22 when the field is
        // not 1 and at most one image is chosen. The chooser returns under request code 20.
        int cameraFlag = 2;
        Intent intent = new Intent(this, ImageChooseActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 20);
        intent.putExtra("com.brinotro.xdd.yuan.flag", false);
        if (mediaType == 2) {
            cameraFlag = 4;
        } else if (mediaType != 1 && images.size() <= 1) {
            cameraFlag = 22;
        }
        intent.putExtra("com.brinotro.xdd.imagechoose.cameraflag", cameraFlag);
        intent.putExtra("com.brinotro.xdddev.camera_activity.length_limitation", 1);
        startForResultWithTitleOrPic(intent, 20, pendingTitle, pendingTitlePicId);
    }

    /** Opens the image selection unless nine images are already chosen. */
    void openImageSelect() {
        // Nine images is the limit; below it the current list goes to the selector as JSON and
        // returns under request code 31.
        if (images.size() >= 9) {
            showImageLimitToast();
        } else {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            ArrayList<String> imageJsonList = new ArrayList<String>();
            for (ImageEntry entry : images) {
                imageJsonList.add(entry.toJson());
            }
            intent.putStringArrayListExtra("com.brinotro.xdd.filter_image_list", imageJsonList);
            startForResultWithTitleOrPic(intent, 31, pendingTitle, pendingTitlePicId);
        }
    }

    /** Shows the pause icon and starts updating the playback progress. */
    final void startPlaybackProgress() {
        voicePlayButton.setImageResource(R.drawable.voice_pause_bt);
        // Drops any earlier progress runnable so only one updates the view at a time.
        if (voiceProgressRunnable != null) {
            handler.removeCallbacks(voiceProgressRunnable);
            voiceProgressRunnable = null;
        }
        voiceProgressRunnable = new PublishVoiceProgressRunnable(this);
        handler.post(voiceProgressRunnable);
    }

    /** Plays the recorded voice. */
    void playVoice() {
        // Builds the player from the recorded file path after stopping any current one;
        // MediaPlayer.create returns null when the file cannot be played.
        Uri uri = Uri.parse(recordPath);
        stopVoicePlayback();
        mediaPlayer = MediaPlayer.create(this, uri);
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();
            startPlaybackProgress();
        } else {
            toaster.showResMessage(R.string.voice_record_fail, Toast.LENGTH_LONG);
            voicePlayButton.setImageResource(R.drawable.voice_play_bt);
        }
    }

    final void stopVoicePlayback() {
        // Resets and releases the player and restores the play icon and the clip length; it does
        // nothing when nothing is playing.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            voicePlayButton.setImageResource(R.drawable.voice_play_bt);
            voiceTime.setText(StringUtils.formatDuration(recordTime));
        }
    }

    /** Switches the input area to voice recording. */
    private void enterVoiceMode() {
        // Switches to voice state 1 and shows the record button and clip row. It hides the
        // keyboard, the expression panel and the text box, and turns off the SMS entry.
        inputState = 1;
        inputContainer.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.VISIBLE);
        pressToRecordButton.setVisibility(View.VISIBLE);
        pressToRecordButton.setText(R.string.voice_record_record);
        pressToRecordButton.setBackgroundResource(R.drawable.voice_record_rerecord_button);
        voiceOrTextButton.setImageResource(R.drawable.publish_keyboard_button_selector);
        voiceContent.setVisibility(View.VISIBLE);
        if (recordTime > 0) {
            voiceTime.setText(StringUtils.formatDuration(recordTime));
        } else {
            voiceTime.setText(StringUtils.formatDuration(0));
        }
        hideKeyboard();
        expressionPanel.hide();
        noteEdit.setVisibility(View.GONE);
        expressionButton.setVisibility(View.GONE);
        disableSmsEntry();
    }

    /** Switches between text and voice input. */
    void switchInputState(int state, boolean keyboardVisible) {
        // Playback stops on any switch. Moving to text from voice shows the text box and restores
        // the SMS entry unless media is attached; moving from text to state 1 or 2 enters voice
        // mode. Passing the current state changes nothing else.
        stopVoicePlayback();
        if (state == 0 && inputState != 0) {
            inputState = 0;
            if (keyboardVisible) {
                inputContainer.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
            } else {
                inputContainer.setVisibility(View.VISIBLE);
                voiceLayout.setVisibility(View.VISIBLE);
            }
            voiceLayout.setVisibility(View.GONE);
            pressToRecordButton.setVisibility(View.GONE);
            voiceContent.setVisibility(View.GONE);
            noteEdit.setVisibility(View.VISIBLE);
            expressionButton.setVisibility(View.VISIBLE);
            voiceOrTextButton.setImageResource(R.drawable.publish_voice_button_selector);
            if (videoPath != null && videoPath.length() > 0) {
                disableSmsEntry();
            } else if (images.size() > 0) {
                disableSmsEntry();
            } else {
                showSmsEntry();
            }
        } else if (inputState == 0 && (state == 1 || state == 2)) {
            enterVoiceMode();
        }
    }

    /** Updates the SMS mode text and the remaining character count. */
    final void updateSmsCounter() {
        // Hides and nulls the voice, record, camera and picture buttons, then, while SMS is
        // allowed, shows the mode name and count. Mode 0 uses name index 0 and brings the buttons
        // back; mode 1 uses index 2 and mode 2 index 1.
        String smsModeName = null;
        boolean showSmsInfo = shouldShowSmsEntry();

        if (voiceOrTextButton != null) {
            voiceOrTextButton.setVisibility(View.GONE);
            voiceOrTextButton = null;
        }
        if (pressToRecordButton != null) {
            pressToRecordButton.setVisibility(View.GONE);
            pressToRecordButton = null;
        }
        if (cameraButton != null) {
            cameraButton.setVisibility(View.GONE);
            cameraButton = null;
        }
        if (pictureButton != null) {
            pictureButton.setVisibility(View.GONE);
            pictureButton = null;
        }
        if (cameraButton != null) {
            cameraButton.setVisibility(View.GONE);
            cameraButton = null;
        }

        if (showSmsInfo) {
            updateSubmitButton();
            if (smsMode == 0) {
                smsModeName = smsModeNames[0];
                this.initInputButtons();
                remainCountView.setVisibility(View.GONE);
            } else if (smsMode == 1) {
                smsModeName = smsModeNames[2];
                remainCountView.setVisibility(View.VISIBLE);
                String inputString = noteEdit.getText().toString();
                inputString = inputString.trim();
                remainCountView.setText(String.valueOf(smsLimit - inputString.length()));
                if (smsLimit < inputString.length()) {
                    remainCountView.setTextColor(Color.RED);
                } else {
                    remainCountView.setTextColor(Color.LTGRAY);
                }
            } else if (smsMode == 2) {
                smsModeName = smsModeNames[1];
                remainCountView.setVisibility(View.VISIBLE);
                String inputString = noteEdit.getText().toString();
                inputString = inputString.trim();
                remainCountView.setText(String.valueOf(smsLimit - inputString.length()));
                if (smsLimit < inputString.length()) {
                    remainCountView.setTextColor(Color.RED);
                } else {
                    remainCountView.setTextColor(Color.LTGRAY);
                }
            }
            smsContent.setText(smsModeName);
        }
    }

    /** Shows the dialog for choosing the SMS mode. */
    void showSmsModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.publish_by_sms);
        // An allowSmsAll of 1 offers the full mode list; otherwise the list without the all option
        // is used, each with its own listener.
        if (profile.allowSmsAll == 1) {
            builder.setItems(R.array.publish_sms_mode_array, new PublishVisibilityDialogListener(this));
        } else {
            builder.setItems(R.array.publish_sms_without_all_mode_array, new PublishTwoChoiceDialogListener(this));
        }
        builder.show();
    }

    void applyRangeType(int type) {
        // Checks the all-teachers-and-students option for type 1 or the all-teachers option for
        // type 2, stores the type and enables the target row. Other values change nothing.
        if (type == 1 || type == 2) {
            Resources resources = this.getResources();
            if (type == 1) {
                mAllTeacherAndStudentMarker.setImageResource(R.drawable.settings_checked);
                mAllTeacherAndStudentText.setTextColor(resources.getColor(R.color.common_theme_color));
                mTeacherMarker.setImageResource(R.drawable.settings_unchecked);
                mAllTeacherText.setTextColor(resources.getColor(R.color.gray));
                rangeType = 1;
            } else if (type == 2) {
                mTeacherMarker.setImageResource(R.drawable.settings_checked);
                mAllTeacherText.setTextColor(resources.getColor(R.color.common_theme_color));
                mAllTeacherAndStudentMarker.setImageResource(R.drawable.settings_unchecked);
                mAllTeacherAndStudentText.setTextColor(resources.getColor(R.color.gray));
                rangeType = 2;
            }
            targetContainer.setEnabled(true);
        }
    }

    /** Opens the range chooser for users who may publish to the whole scope. */
    void openRangeChooser() {
        // Asks for student selection only when a whole-scope user has type 1. It sends the saved
        // map if one exists, otherwise an id list: the chosen ids or the all-in-school marker for
        // types 1 and 2, and the class id for type 5. The result comes back under request code 15.
        Intent intent = new Intent(this, PublishRangeActivity.class);
        if (profile.canPublishWholeScopeNote() && rangeType == 1) {
            intent.putExtra("com.brinotro.xdd.select.student", true);
        } else {
            intent.putExtra("com.brinotro.xdd.select.student", false);
        }
        intent.putExtra("com.brinotro.xdd.yuan.Type", 3);
        intent.putExtra("com.brinotro.xdd.yuan.Int", rangeType);
        if (rangeIdMap != null) {
            intent.putExtra("publish.range_id_map", (Serializable) rangeIdMap);
        } else {
            ArrayList<String> idList = new ArrayList<String>();
            switch (rangeType) {
                case 1:
                case 2:
                    if (rangeStudentIds != null && rangeStudentIds.size() > 0) {
                        idList.addAll(rangeStudentIds);
                        break;
                    }
                    idList.add("item_id_all_in_school");
                    break;
                case 5:
                    if (rangeClass != null) {
                        idList.add(rangeClass.id);
                    }
                    break;
                default:
                    break;
            }
            intent.putStringArrayListExtra("publish.range_id_list", idList);
        }
        startForResultWithTitleOrPic(intent, 15, pendingTitle, pendingTitlePicId);
    }

    /** Opens the student chooser of the current class. */
    void openClassRangeChooser() {
        // Needs rangeClass to be set. It sends the all-in-class marker for type 3 or the chosen
        // ids for type 4, along with the class id, and the images as JSON when there are any.
        ArrayList<String> idList = new ArrayList<String>();
        switch (rangeType) {
            case 3:
                idList.add("item_id_all_in_class");
                break;
            case 4:
                idList.addAll(rangeStudentIds);
                break;
            default:
                break;
        }
        Intent intent = new Intent(this, PublishRangeActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", rangeClass.id);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        intent.putStringArrayListExtra("publish.range_id_list", idList);
        if (images.size() > 0) {
            ArrayList<String> imageJsonList = new ArrayList<String>();
            for (ImageEntry entry : images) {
                imageJsonList.add(entry.toJson());
            }
            intent.putExtra("publish.range_image_list", imageJsonList);
        }
        startForResultWithTitleOrPic(intent, 15, pendingTitle, pendingTitlePicId);
    }

    // 活动发表
    private View mPublishTimeContainer;
    /**
     * Shows the chosen meeting time; PublishTask parses its text in the minute date format.
     */
    KTextView mPublishTimeContent;

    private ImageView mAllTeacherAndStudentMarker;
    private TextView mAllTeacherAndStudentText;
    private TextView mAllTeacherText;
    private ImageView mTeacherMarker;
    /**
     * Restored meeting time, written into the time view by onResume.
     */
    String meetingTime;

    // 调查发表
    String surveyTime;
    /**
     * User ids of the classes a survey goes to; empty while surveyAllSelected is true.
     */
    ArrayList<String> surveyClassIds = new ArrayList<String>();
    boolean surveyAllSelected = false;

    private void refreshSurveyRange() {

        String scopeText = "";
        // Ordinary users see their chosen classes as "@name" joined by the splitter, and exactly
        // one charged class is always used as the scope. Master, doctor and form master see plain
        // names, or an all-students or all-school text when everything is selected.
        if (!profile.isMaster() && !profile.isDoctor() && !profile.isFormMaster()) {
            // 单班类型
            if (profile.chargeOf != null && profile.chargeOf.size() == 1) {
                // 指定为单一班级
                surveyClassIds.clear();
                surveyClassIds.add(profile.chargeOf.get(0));
            }
            if (surveyClassIds != null && surveyClassIds.size() > 0) {
                final String splitter = getString(R.string.common_item_splitter);
                for (String userId : surveyClassIds) {
                    ClassEntity classEntity = ClassDao.getClassByUserId(userId);
                    if (classEntity != null) {
                        scopeText += "@" + classEntity.name + splitter;
                    }
                }
                scopeText = scopeText.substring(0, scopeText.length() - 1);
            }
        } else if (surveyClassIds != null && surveyClassIds.size() > 0) {
            // 本校、教务、校医，可以选多个班级
            final String splitter = getString(R.string.common_item_splitter);
            for (String userId : surveyClassIds) {
                ClassEntity classEntity = ClassDao.getClassByUserId(userId);
                if (classEntity != null) {
                    scopeText += classEntity.name + splitter;
                }
            }
            scopeText = scopeText.substring(0, scopeText.length() - 1);
        } else if (surveyAllSelected) {
            if (profile.isFormMaster()) {
                scopeText = getString(R.string.survey_all_student);
            } else {
                scopeText = getString(R.string.survey_all_school);
            }
        }

        // 选择班级
        mClassContent.setTextColor(getResources().getColor(R.color.common_theme_color));
        EmotionHelper.setEmoticonText(mClassContent, scopeText);
        // An empty scope falls back to the gray hint.
        if (scopeText.equals("")) {
            mClassContent.setText(getString(R.string.publish_set_range_class_hint));
            mClassContent.setTextColor(getResources().getColor(R.color.gray));
        } else {
            mClassContent.setTextColor(getResources().getColor(R.color.common_theme_color));
        }

        mOptionsCountContent.setText(String.format("%d", optionCount));

        EmotionHelper.setEmoticonText(mOneOptionContent, mSurveyOptionNames.get(0));
        EmotionHelper.setEmoticonText(mTwoOptionContent, mSurveyOptionNames.get(1));
        EmotionHelper.setEmoticonText(mThreeOptionContent, mSurveyOptionNames.get(2));
        EmotionHelper.setEmoticonText(mFourOptionContent, mSurveyOptionNames.get(3));

        // Option rows 3 and 4 are visible only for counts above 2 and 3. Example: a count of 3
        // shows row 3 and hides row 4.
        if (optionCount > 2) {
            mSurveyPublicThreeopotion.setVisibility(View.VISIBLE);
        } else {
            mSurveyPublicThreeopotion.setVisibility(View.GONE);
        }

        if (optionCount > 3) {
            mSurveyPublicFouroption.setVisibility(View.VISIBLE);
        } else {
            mSurveyPublicFouroption.setVisibility(View.GONE);
        }

        updateSubmitButton();
    }

    /**
     * Number of survey options in use, 2 to 4 from the count dialog; only names below this index
     * are checked and sent.
     */
    int optionCount = 2;
    /**
     * Holds four names after initSurveyViews; indexes at or above optionCount are kept but hidden.
     */
    private ArrayList<String> mSurveyOptionNames = new ArrayList<String>();

}
