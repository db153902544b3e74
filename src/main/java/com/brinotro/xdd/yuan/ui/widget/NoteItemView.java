/*
 * Renders one note as a recyclable list item: the sender header, a repost frame, text, voice, a
 * photo grid, a survey or meeting table, location, like and visitor panels and up to two recent
 * comments. bind must run first, because it stores the note, the activity and the voice callback
 * that every click handler, refresh method and menu action reads afterwards. Taps on the child
 * views go through onClick. They open details, user pages or other screens, or start background
 * requests through TaskRunner whose callbacks receive this view. The "more" menu is rebuilt from
 * the profile's permissions each time it opens, and onSelected carries out the chosen item. The
 * refresh methods reload the note from NoteStore and redraw only their own panels.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.FavoriteNoteRequest;
import com.brinotro.xdd.yuan.api.NoteActionRequest;
import com.brinotro.xdd.yuan.api.NoteCommentRequest;
import com.brinotro.xdd.yuan.api.NoteSubmitRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.CommentDao;
import com.brinotro.xdd.yuan.data.FavoriteDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.MeetingMemberActivity;
import com.brinotro.xdd.yuan.ui.activity.PlaceActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishProgressActivity;
import com.brinotro.xdd.yuan.ui.activity.RepostActivity;
import com.brinotro.xdd.yuan.ui.activity.SurveyResultActivity;
import com.brinotro.xdd.yuan.ui.activity.VisitorActivity;
import com.brinotro.xdd.yuan.ui.activity.bases.VoicePlayable;
import com.brinotro.xdd.yuan.ui.adapter.PhotoGridAdapter;
import com.brinotro.xdd.yuan.ui.fragment.BaseTimelineFragment;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.util.TextSpanUtils;
import com.brinotro.xdd.yuan.util.UpdateChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for most of its children and as the listener for its own action menu,
 * so one onClick switch and one onSelected switch hold all the user actions. Every bind resets
 * visibility and content in both branches, because the same instance is rebound to different
 * notes.
 */
public class NoteItemView extends RelativeLayout implements View.OnClickListener, ChoiceDialog.ChoiceListener {
    /**
     * Stored by setNoteListener and called back with a note and a force-refresh flag.
     */
    OnNoteChangedListener noteListener;
    /**
     * Current note; null until the first bind with a non-null note, and onClick treats null as
     * unsupported.
     */
    Note                note;
    /**
     * Host activity from bind; used to start screens, show task dialogs and supply the pending
     * title for new screens.
     */
    BaseActivity activity;

    /**
     * Shared widths in pixels are computed once in the static block from the display width when
     * the class loads, and every instance reuses them.
     */
    private static int contentWidth       = 0;
    private static int repostContentWidth = 0;
    private static int fullContentWidth   = 0;
    private static int repostPhotoWidth   = 0;
    /**
     * Spacing values come from the application context at class load, so they don't depend on any
     * one instance's context.
     */
    private static int photoSpacing       = 
        XddApp.appContext.getResources().getDimensionPixelSize(R.dimen.note_item_view_photo_spacing);
    private static int repostPhotoSpacing =
        XddApp.appContext.getResources().getDimensionPixelSize(R.dimen.note_item_view_photo_spacing_repost);
    private static int repostPaddingHorizontal = 
        XddApp.appContext.getResources().getDimensionPixelSize(R.dimen.note_item_view_repost_wrapper_padding_horizontal);
    private static int repostPaddingTop = 
        XddApp.appContext.getResources().getDimensionPixelSize(R.dimen.note_item_view_repost_wrapper_padding_top);
    private static int repostPaddingBottom = 
        XddApp.appContext.getResources().getDimensionPixelSize(R.dimen.note_item_view_repost_wrapper_padding_bottom);
    private static int repostMarginTop = 
        XddApp.appContext.getResources().getDimensionPixelSize(R.dimen.note_item_view_repost_wrapper_margin_top);
    /**
     * Index 0, 1 and 2 hold the side of one photo for a grid of 1, 2 and 3 columns: (width -
     * (columns-1)*spacing) / columns.
     */
    private static int[] photoWidths;
    private static int[] repostPhotoWidths;
    /**
     * Widest text a voice comment may take on its single line, leaving room for the small voice
     * view beside it.
     */
    private static int commentMaxWidth;
    static {
        DisplayMetrics metrics = XddApp.appContext.getResources().getDisplayMetrics();
        int padding = XddApp.appContext.getResources().getDimensionPixelSize(
                R.dimen.note_item_view_padding_horizontal);
        // Usable width is the screen width minus the item's horizontal padding on both sides. For
        // example, a 1080 px screen with 30 px padding gives 1020.
        contentWidth = metrics.widthPixels - padding * 2;
        photoWidths = new int[3];
        // With contentWidth 1020 and photoSpacing 6, the loop yields 1020 for one column,
        // (1020-6)/2 = 507 for two and (1020-12)/3 = 336 for three; integer division drops the
        // remainder.
        for (int i = 1; i <= 3; i++) {
            photoWidths[i-1] = (contentWidth - (i - 1) * photoSpacing) / i;
        }

        // A repost draws its content inside a padded frame, so its photos get the content width
        // less that frame's left and right padding.
        repostContentWidth = contentWidth - repostPaddingHorizontal * 2;
        repostPhotoWidths = new int[3];
        for (int i = 1; i <= 3; i++) {
            repostPhotoWidths[i-1] = (repostContentWidth - (i - 1) * photoSpacing) / i;
        }

        // Container widths handed to the photo adapter equal the content widths computed above.
        fullContentWidth = contentWidth;
        repostPhotoWidth = repostContentWidth;

        // Subtracts the padding, the small voice view's width (a fixed share of the screen width)
        // and three times its text size, so the ellipsized comment text and the voice control fit
        // on one line.
        commentMaxWidth = metrics.widthPixels 
            - padding * 2
            - (int) (metrics.widthPixels * VoiceView.VoiceStyle.SMALL.widthRatio)
            - XddApp.appContext.getResources().getDimensionPixelSize(VoiceView.VoiceStyle.SMALL.textSizeRes) * 3;
    }
    
    /**
     * Voice playback callback from bind; it is passed to every VoiceView this item binds, and
     * openNote checks whether it is a timeline fragment.
     */
    private VoicePlayable       activityCallback;
    /**
     * Read once from the XML attributes; false makes the item an inert display: no wrapper clicks,
     * no comment previews and openNote does nothing.
     */
    private boolean             clickable = true;
    public View         contentView;

    private View                headerView;
    private ImageView           iconView;
    private TextView            senderView;
    private TextView            timeView;
    private TextView            classView;
    private ImageView           topFlagView;
    private ImageView           shieldFlagView;

    private TextView            repostTextView;

    private LinearLayout        repostWrapper;

    private TextView            contentTextView;
    private VoiceView           contentVoiceView;
    private GridView            imageGrid;
    private TextView            locationView;

    private View                likeContainer;
    private ImageView           likeIcon;
    private TextView            likeText;
    private View                commentContainer;
    private View                moreContainer;
    private View                likeCommentDivider;
    private View                commentMoreDivider;
    private View                visitorPanel;
    private TextView            visitorsView;
    private View                likedPanel;
    private TextView            likedUsersView;

    private View                commentsPanel;
    private TextView            readAllView;
    private View                comment1Row;
    private TextView            comment1Text;
    private VoiceView           comment1Voice;
    private View                comment2Row;
    private TextView            comment2Text;
    private VoiceView           comment2Voice;
    
    /**
     * Created with the view, but its rows are only inflated on its first bind.
     */
    private EventPanel          eventPanel = new EventPanel();
    /**
     * Created on the first "more" tap and then reused for the life of this view.
     */
    private ChoiceDialog        actionMenu;

    public NoteItemView(Context context) {
        // Passes -1 as the default style so the three-argument constructor does all the setup.
        this(context, null, -1);
    }

    public NoteItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Index 0 of this attribute set is read as a boolean that defaults to true; recycle
            // returns the TypedArray to the framework.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f);
            if (a != null) {
                clickable = a.getBoolean(0, true);
                a.recycle();
            } else {
                clickable = true;
            }
        } else {
            clickable = true;
        }

        // Inflates the layout with this view as root, so the returned view is this layout and
        // findViewById works on it or on this directly.
        contentView = LayoutInflater.from(context).inflate(R.layout.note_item_view, this);

        // Header
        View wrapperView = findViewById(R.id.note_item_wrapper_view);
        // Only a clickable item lets the whole wrapper open details. A static one gets a plain
        // white background and loses its bottom margin.
        if (clickable) {
            wrapperView.setOnClickListener(this);
        } else {
            wrapperView.setBackgroundColor(context.getResources().getColor(R.color.white));
            findViewById(R.id.note_item_bottom_margin).setVisibility(View.GONE);
        }
        headerView = contentView.findViewById(R.id.note_item_header);
        iconView = (ImageView) contentView.findViewById(R.id.note_item_icon);
        senderView = (TextView) contentView.findViewById(R.id.note_item_sender);
        timeView = (TextView) contentView.findViewById(R.id.note_item_time);
        classView = (TextView) contentView.findViewById(R.id.note_item_class);
        topFlagView = (ImageView) contentView.findViewById(R.id.note_item_flag_top);
        shieldFlagView = (ImageView) contentView.findViewById(R.id.note_item_flag_shield);
        this.iconView.setOnClickListener(this);
        this.senderView.setOnClickListener(this);
        this.classView.setOnClickListener(this);

        // Content
        repostTextView = (TextView) contentView.findViewById(R.id.note_item_content_repost_text);
        repostWrapper = (LinearLayout) contentView.findViewById(R.id.note_item_content_repost_wrapper);
        contentTextView = (TextView) contentView.findViewById(R.id.note_item_content_text);
        // LinkMovementMethod makes the clickable spans built by TextSpanUtils react to taps; the
        // same TextViews also carry a plain click listener that opens the note.
        repostTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        repostTextView.setOnClickListener(this);
        contentTextView.setOnClickListener(this);

        contentVoiceView = (VoiceView) contentView.findViewById(R.id.note_item_content_voice);
        imageGrid = (GridView) contentView.findViewById(R.id.note_item_content_image);
        locationView = (TextView) contentView.findViewById(R.id.note_item_content_location);
        locationView.setOnClickListener(this);

        // Operation Panel
        likeContainer = contentView.findViewById(R.id.note_item_op_like_container);
        likeIcon = (ImageView) contentView.findViewById(R.id.note_item_op_like_icon);
        likeText = (TextView) contentView.findViewById(R.id.note_item_op_like_text);
        commentContainer = contentView.findViewById(R.id.note_item_op_comment_container);
        moreContainer = contentView.findViewById(R.id.note_item_op_more_container);
        likeCommentDivider = contentView.findViewById(R.id.note_item_divider_like_comment);
        commentMoreDivider = contentView.findViewById(R.id.note_item_divider_comment_more);
        visitorPanel = contentView.findViewById(R.id.note_item_panel_visitor);
        visitorsView = (TextView) contentView.findViewById(R.id.note_item_visitors);
        likedPanel = contentView.findViewById(R.id.note_item_panel_liked);
        likedUsersView = (TextView) contentView.findViewById(R.id.note_item_liked_users);
        commentContainer.setOnClickListener(this);
        likeContainer.setOnClickListener(this);
        moreContainer.setOnClickListener(this);
        visitorPanel.setOnClickListener(this);
        likedPanel.setOnClickListener(this);
        likedUsersView.setOnClickListener(this);

        // Comments
        commentsPanel = contentView.findViewById(R.id.note_item_comments);
        readAllView = (TextView) contentView.findViewById(R.id.note_item_comment_read_all);
        comment1Row = contentView.findViewById(R.id.note_item_comment_1);
        comment1Text = (TextView) comment1Row.findViewById(R.id.note_item_comment_text);
        comment1Voice = (VoiceView) comment1Row.findViewById(R.id.note_item_comment_voice);
        comment2Row = contentView.findViewById(R.id.note_item_comment_2);
        comment2Text = (TextView) comment2Row.findViewById(R.id.note_item_comment_text);
        comment2Voice = (VoiceView) comment2Row.findViewById(R.id.note_item_comment_voice);
        // Liked users and comment texts hold clickable user spans, so they need LinkMovementMethod
        // as well.
        likedUsersView.setMovementMethod(LinkMovementMethod.getInstance());
        comment1Text.setMovementMethod(LinkMovementMethod.getInstance());
        comment2Text.setMovementMethod(LinkMovementMethod.getInstance());
        commentsPanel.setOnClickListener(this);
        comment1Text.setOnClickListener(this);
        comment2Text.setOnClickListener(this);
    }

    /**
     * Stores the note-changed listener; it can be set before or after bind.
     */
    public final void setNoteListener(OnNoteChangedListener noteListener) {
        this.noteListener = noteListener;
    }

    private OnCommentClickListener commentClickListener;

    /**
     * When set, the comment button calls this instead of opening the note with the comment box.
     */
    public final void setCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    @Override
    public void onClick(View v) {
        // A null note (bind not yet run) or an unsupported note type makes every tap run a
        // non-forced update check instead of any action.
        if (note == null || note.unsupportedType()) {
            UpdateChecker.checkUpdate(this.activity, false);
            return;
        }

        switch (v.getId()) {
        // Comment previews open details scrolled to the comments. The wrapper and text bodies open
        // them at the top. The comment button (true, true) asks for the comment input as well.
        case R.id.note_item_comment_text:
        case R.id.note_item_comments:
            this.openNote(false, true);
            break;
        case R.id.note_item_wrapper_view:
        case R.id.note_item_content_text:
        case R.id.note_item_content_repost_text:
            this.openNote(false, false);
            break;
        // Avatar and name lead to the real sender; the class label leads to the org sender, which
        // bind only shows when it is non-null.
        case R.id.note_item_icon:
        case R.id.note_item_sender:
            this.activity.openUserPage(this.note.getRealSender());
            break;
        case R.id.note_item_class:
            this.activity.openUserPage(this.note.getOrgSender());
            break;
        case R.id.note_item_content_location: {
                Intent intent = new Intent(this.activity, PlaceActivity.class);

                // Without a place name the place screen gets "geo:0,0". Otherwise it gets a geo
                // URI with the coordinates formatted under Locale.US, so a decimal point is used
                // on any device locale.
                String loc = "geo:0,0";
                if (this.note.atName != null && this.note.atName.length() > 0) {
                    loc = String.format(Locale.US, "geo:%f,%f?q=%s", this.note.latitude, this.note.longtitude, this.note.atName);
                }

                intent.putExtra("com.brinotro.xdd.yuan.String", loc);
                intent.putExtra("com.brinotro.xdd.yuan.flag", 0);
                this.activity.startWithTitleOrPic(intent, this.activity.pendingTitle, this.activity.pendingTitlePicId);
            }
            break;
        case R.id.note_item_op_like_container:
            // The null check here repeats the guard at the top of onClick.
            if (note == null || note.isDraft()) {
                break;
            }

            // Drafts cannot be liked. The request toggles the current liked state, and
            // NoteItemResultListener receives this view.
            TaskRunner.run(note.isLiked()
                    ? NoteCommentRequest.removeEmotion(note.id)
                    : NoteCommentRequest.addEmotion(note.id), new NoteItemResultListener(this));
            break;
        case R.id.note_item_op_comment_container:
            if (commentClickListener != null) {
                commentClickListener.onCommentClick();
            } else {
                this.openNote(true, true);
            }
            break;
        case R.id.note_item_op_more_container:
            if (actionMenu == null) {
                actionMenu = new ChoiceDialog(this.getContext());
                actionMenu.setListener(this);
            }
            ChoiceDialog.ChoiceItems menu = actionMenu.getChoices();
            // The ChoiceDialog is created once per view and reused, so its items are cleared and
            // rebuilt from the note's current state on every open.
            menu.clear();

            // Drafts get no favorite item; the label shows whether the next tap adds or removes.
            if (!note.isDraft()) {
                menu.add(R.id.note_detail_menu_fav, 
                        FavoriteDao.isFavorite(note.id) 
                            ? R.string.note_favorite_remove
                            : R.string.note_favorite_add);
            }

            // Every permission-based item needs a current profile. With none, only share and back
            // can appear.
            Profile profile = ProfileStore.getCurrentProfile();
            if (profile != null) {
                if (profile.canShieldNote(note)) {
                    menu.add(R.id.note_detail_menu_shield, 
                            note.shielded 
                                ? R.string.note_detail_shield_cancel
                                : R.string.note_detail_shield);
                }
                // Meetings and surveys can be cancelled only by a permitted profile while the
                // event is neither cancelled nor expired; neither type is offered for reposting.
                if (note.isMeetingNote()) {
                    if (profile.canCancelMeetingOrSurveyNote(note)
                            && !note.isEventCanceled()
                            && !note.isEventExpired()) {
                        menu.add(R.id.note_detail_menu_meeting_cancel,
                                R.string.meeting_cancelled_menu);
                    }
                } else if (note.isSurveyNote()) {
                    if (profile.canCancelMeetingOrSurveyNote(note)
                            && !note.isEventCanceled()
                            && !note.isEventExpired()) {
                        menu.add(R.id.note_detail_menu_survey_cancel,
                                R.string.survey_cancel_menu);
                    }
                } else {
                    // 活动和投票不允许转发
                    if (profile.canRepostNote(note)) {
                        menu.add(R.id.note_detail_menu_repost, R.string.note_repost);
                    }
                }
            }

            if (note.canShareNote()) {
                menu.add(R.id.note_detail_menu_share, R.string.common_share);
            }

            if (profile != null) {
                if (profile.canTopNote(note)) {
                    menu.add(R.id.note_detail_menu_top, note.isOnTopNote() ? R.string.note_cancel_top_title : R.string.note_top_title);
                }

                if (profile.canDeleteNote(note)) {
                    menu.add(R.id.note_detail_menu_delete, R.string.common_delete);
                }
            }
            
            // The back item is added only when some real action exists, so an empty menu has no
            // items at all.
            if (menu.size() > 0) {
                menu.add(R.id.note_detail_menu_cancel, R.string.common_back);
            }
            
            actionMenu.show2();
            break;
        case R.id.note_item_panel_visitor: {
                Intent intent = new Intent(this.activity, VisitorActivity.class);
                // Type 1 asks the visitor screen for the visitor list, and visitCount is passed as
                // the total.
                intent.putExtra("com.brinotro.xdd.yuan.String", this.note.id);
                intent.putExtra("com.brinotro.xdd.yuan.Int", this.note.visitCount);
                intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
                this.activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
            }
            break;
        case R.id.note_item_panel_liked:
        case R.id.note_item_liked_users:
        {
                Intent intent = new Intent(this.activity, VisitorActivity.class);
                // Type 2 reuses the visitor screen for users who reacted, with emotionCount as the
                // total.
                intent.putExtra("com.brinotro.xdd.yuan.String", this.note.id);
                intent.putExtra("com.brinotro.xdd.yuan.Int", this.note.emotionCount);
                intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
                this.activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
            }
            break;
        }
    }

    /**
     * A null note returns without touching anything, so the view keeps showing whatever it was
     * bound to before. The tag set on the header lets code holding only the header view find the
     * note id.
     */
    public final void bind(Note note, BaseActivity activity, VoicePlayable activityCallback) {
        if (note == null) {
            return;
        }

        this.activity = activity;
        this.activityCallback = activityCallback;
        this.note = note;
        headerView.setTag(note.id);

        // The avatar and name come from the real sender; the relative time comes from the real
        // creation time.
        User user = UserDao.getUser(this.note.getRealSender());
        EmotionHelper.setEmoticonText(this.senderView, user.getFullName());
        ImageLoader.displayAvatar(this.iconView, this.activity, user.icon, user.gender);

        this.timeView.setText(DateUtil.formatRelativeTime(this.note.getRealCreateAtTime()));

        // The class label only appears when the note has an org sender. Its text is cleared when
        // hidden so a reused view shows no stale name.
        String orgSender = this.note.getOrgSender();
        if (orgSender != null) {
            this.classView.setVisibility(View.VISIBLE);
            EmotionHelper.setEmoticonText(this.classView, UserDao.getUserFullName(orgSender));
        } else {
            this.classView.setVisibility(View.GONE);
            this.classView.setText("");
        }

        if (this.note.isOnTopNote()) {
            this.topFlagView.setVisibility(View.VISIBLE);
        } else {
            this.topFlagView.setVisibility(View.GONE);
        }

        updateShieldFlag();

        // A repost wraps the original content in a framed block with the repost text on top. The
        // else branch strips background, padding and margin again for a reused view.
        if (this.note.isRepost()) {
            this.repostTextView.setVisibility(View.VISIBLE);
            repostWrapper.setBackgroundResource(R.drawable.note_item_repost_bg);
            repostWrapper.setPadding(repostPaddingHorizontal, repostPaddingTop, 
                    repostPaddingHorizontal, repostPaddingBottom);
            LinearLayout.LayoutParams layoutParams = 
                (LinearLayout.LayoutParams) repostWrapper.getLayoutParams();
            layoutParams.setMargins(0, repostMarginTop, 0, 0);
            repostWrapper.setLayoutParams(layoutParams);
            this.contentVoiceView.setRepost(true);

            TextView textView = this.repostTextView;
            SpannableStringBuilder content = new SpannableStringBuilder();
            // Repost text with emoticons comes first, then any voice or music line for the repost,
            // sized to the repost text view.
            String repostText = this.note.getRepostText();
            if (repostText != null) {
                content.append(EmotionHelper.buildEmoticonText(repostText, this.repostTextView.getTextSize()));
            }

            SpannableString voiceOrMusic = TextSpanUtils.buildAboutText(this.activity, this.note, this.repostTextView.getTextSize());
            if (voiceOrMusic != null) {
                content.append(voiceOrMusic);
            }
            textView.setText(content);
            TextSpanUtils.removeUnderlines(repostTextView);
        } else {
            this.repostTextView.setVisibility(View.GONE);
            repostWrapper.setBackgroundDrawable(null);
            repostWrapper.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = 
                (LinearLayout.LayoutParams) repostWrapper.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            repostWrapper.setLayoutParams(layoutParams);
            this.contentVoiceView.setRepost(false);
        }

        // A repost always shows the content text view, because it begins with the original
        // sender's name and a colon even when the note itself has no text.
        if (this.note.hasText() || this.note.isRepost()) {
            this.contentTextView.setVisibility(View.VISIBLE);
            TextView textView = this.contentTextView;
            SpannableStringBuilder content = new SpannableStringBuilder();
            if (this.note.isRepost()) {
                String senderId = this.note.getRefSenderId();
                if (senderId != null) {
                    content.append(
                            TextSpanUtils.buildUserText(this.activity, senderId, contentTextView.getTextSize()));
                    content.append(getContext().getString(R.string.common_colon));
                }
            }

            // The branches are checked in order, and only the first match builds the body. Voice
            // notes and ordinary notes (the final else) set withExtras; tip, cover change,
            // befriend, place, sender and invite texts get no user or about spans. For example, a
            // note with voice and refType 5 takes the voice branch and gets no place text.
            boolean withExtras = false;
            if (this.note.hasVoice()) {
                withExtras = true;
            } else if(this.note.entry == 5) {
                content.append(TextSpanUtils.buildTipText(activity, note));
            } else if (this.note.getRefType() == 8) {
                content.append(TextSpanUtils.buildSenderText(activity, note, contentTextView.getTextSize()));
            } else if(this.note.getRefType() == 7) {
                content.append(TextSpanUtils.buildChangeCoverText(activity));
            } else if (this.note.getRefType() == 6) {
                content.append(TextSpanUtils.buildBeFriendsText(activity, note, contentTextView.getTextSize()));
            } else if (this.note.getRefType() == 5) {
                content.append(TextSpanUtils.buildPlaceText(activity, note, contentTextView.getTextSize()));
            } else if (this.note.entry == 100
                    && this.note.getRefType() == 9) {
                content.append(TextSpanUtils.buildAddFriendInviteText(activity, note, contentTextView.getTextSize()));
            } else {
                content.append(TextSpanUtils.buildNoteText(note, contentTextView.getTextSize()));
                withExtras = true;
            }

            // Special entry and reference types get no url or voice span
            if (withExtras) {
                // The last argument tells the builder whether text already precedes it.
                SpannableString url = 
                    TextSpanUtils.buildWithUsersText(activity, note, contentTextView.getTextSize(), content.length() > 0);
                if (url != null) {
                    content.append(url);
                }
                // A repost already put its voice or music line in the repost text, so it is added
                // here only for original notes.
                if (!this.note.isRepost()) {
                    SpannableString voiceOrMusic = 
                        TextSpanUtils.buildAboutText(this.activity, note, contentTextView.getTextSize());
                    if (voiceOrMusic != null) {
                        content.append(voiceOrMusic);
                    }
                }
            }
            textView.setText(content);
            TextSpanUtils.removeUnderlines(contentTextView);
        } else {
            this.contentTextView.setVisibility(View.GONE);
            this.contentTextView.setText("");
        }

        if (this.note.hasVoice()) {
            this.contentVoiceView.setVisibility(View.VISIBLE);
            // The voice view receives note.text and note.len, so for voice notes the text field
            // carries the voice source rather than display text.
            this.contentVoiceView.bind(this.activityCallback, this.note.text, this.note.len);
        } else {
            this.contentVoiceView.setVisibility(View.GONE);
            // Clearing the listener stops a reused view from playing the previous note's voice.
            this.contentVoiceView.clearClickListener();
        }

        if (!this.note.hasImageOrVideo()) {
            this.imageGrid.setVisibility(View.GONE);
            // Dropping the adapter releases the previous note's images on a reused view.
            this.imageGrid.setAdapter(null);
        } else {
            this.imageGrid.setVisibility(View.VISIBLE);

            int imageCount = this.note.images.size();
            // 是2*2，3*3，不做特殊处理
            int column = imageCount == 4 ? 2 : (this.note.images.size() >= 3 ? 3 : this.note.images.size() % 3);
            int rows = (this.note.images.size() - 1) / 3 + 1;

            // Repost photos use the narrower repost widths and spacing; the column count picks the
            // photo side from the matching table.
            int width = this.note.isRepost() ? repostContentWidth : contentWidth;
            int containerWidth = this.note.isRepost() ? repostPhotoWidth : fullContentWidth;
            int spacing = this.note.isRepost() ? repostPhotoSpacing : photoSpacing;
            int photoWidth = this.note.isRepost() ? repostPhotoWidths[column-1] : photoWidths[column-1];
            
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) this.imageGrid.getLayoutParams();
            // Several photos get an exact height: photo side times rows plus the gaps between
            // rows. With 336 px photos, 2 rows and 6 px spacing that is 336*2 + 6 = 678. A single
            // photo wraps its content.
            layout.height = imageCount > 1 ? photoWidth * rows + (rows - 1) * spacing : LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.width = width;
            this.imageGrid.setLayoutParams(layout);
            this.imageGrid.setNumColumns(column);

            // Gaps are only set when there is more than one row or column, so a single row or
            // column has no stray spacing.
            this.imageGrid.setVerticalSpacing(rows > 1 ? spacing : 0);
            this.imageGrid.setHorizontalSpacing(column > 1 ? spacing : 0);
            // The adapter also learns whether the refType is 10, whether the note is a draft and
            // whether HLS is supported.
            PhotoGridAdapter adapter = new PhotoGridAdapter(this.note.images, 
                    this.activity, 
                    width, 
                    containerWidth, 
                    photoWidth,
                    this.note.getRefType() == 10,
                    this.note.isDraft(),
                    this.note.hlsSupported);
            Profile profile = ProfileStore.getCurrentProfile();
            // Only a profile allowed to delete this note's pictures hands its id to the adapter;
            // otherwise null is passed.
            if (profile != null && profile.canDeleteNotePicture(note)) {
                adapter.setOpNoteId(note.id);
            } else {
                adapter.setOpNoteId(null);
            }
            this.imageGrid.setAdapter(adapter);
            // The grid swallows taps for its items, so a touch listener opens the note on a short
            // tap anywhere in it.
            imageGrid.setOnTouchListener(new NoteTouchListener());
        }

        bindEventPanel();
        
        if (this.note.atName != null && this.note.atName.length() > 0) {
            this.locationView.setVisibility(View.VISIBLE);
            this.locationView.setText(this.note.atName);
        } else {
            this.locationView.setVisibility(View.GONE);
        }

        updateLikeState();
        updateVisitors();
        updateLikedUsers();

        // Bind Comments
        if (clickable && this.note.commentCount > 0) {
            List<Comment> comments = 
                CommentDao.getRecentComments(note.id);

            if (comments.size() > 0) {
                commentsPanel.setVisibility(View.VISIBLE);
                // "Read all" appears once the note has more than the two comments shown; its text
                // holds the full count.
                if (note.commentCount > 2) {
                    readAllView.setVisibility(View.VISIBLE);
                    readAllView.setText(getContext().getString(
                                R.string.note_item_comment_read_all_format, note.commentCount));
                } else {
                    readAllView.setVisibility(View.GONE);
                }
                // The first row is always bound when the list is non-empty; the second only when a
                // second comment exists.
                bindComment(comments.get(0), comment1Text, comment1Voice);
                if (comments.size() > 1) {
                    comment2Row.setVisibility(View.VISIBLE);
                    bindComment(comments.get(1), comment2Text, comment2Voice);
                } else {
                    comment2Row.setVisibility(View.GONE);
                }
            } else {
                commentsPanel.setVisibility(View.GONE);
            }
        } else {
            commentsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the held note with the stored copy of the same id, so the update methods that
     * follow read its latest state.
     */
    private void reloadNote() {
        note = NoteStore.findById(note.id);
    }
    
    /**
     * Redraws only the like button, visitor panel and liked-users panel after reloading the note;
     * the rest keeps its earlier binding.
     */
    public final void refresh() {
        reloadNote();
        updateLikeState();
        updateVisitors();
        updateLikedUsers();
    }
    
    /**
     * Reloads the note and redraws only the shield flag.
     */
    public final void refreshEvent() {
        reloadNote();
        updateShieldFlag();
    }
    
    /**
     * Reloads the note and rebinds only the survey or meeting table.
     */
    public final void refreshVisitors() {
        reloadNote();
        bindEventPanel();
    }

    /**
     * 更新屏蔽State
     *
     */
    private void updateShieldFlag() {
        // Uses isShielded(); the menu and the shield request read the shielded field directly.
        if (note.isShielded()) {
            shieldFlagView.setVisibility(View.VISIBLE);
        } else {
            shieldFlagView.setVisibility(View.GONE);
        }        
    }
    
    private void bindEventPanel() {
        eventPanel.bind(note);
    }
    
    private void updateLikeState() {
        // The icon and label show the current liked state. The comment button and its divider are
        // hidden when comments are disabled for the note.
        likeIcon.setImageResource(note.isLiked() ? R.drawable.note_ic_liked : R.drawable.note_ic_like);
        likeText.setText(note.isLiked() ? R.string.note_item_op_liked : R.string.note_item_op_like);
        if (note.isCommentEnabled) {
            likeCommentDivider.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.VISIBLE);
        } else {
            likeCommentDivider.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
        }
    }
    
    private void updateVisitors() {
        // The panel shows when the visits list is non-empty, but its text gives visitCount, which
        // can exceed the list size.
        if (note.visits != null && note.visits.size() > 0) {
            visitorPanel.setVisibility(View.VISIBLE);
            visitorsView.setText(
                    getContext().getString(
                            R.string.note_item_visitor_format, note.visitCount));
        } else {
            visitorPanel.setVisibility(View.GONE);
        }
    }
    
    private void updateLikedUsers() {
        // Names at most three users. Beyond three, a suffix with emotionCount gives the total; for
        // example 5 liked users give three names and the count 5.
        if (note.likedUsers != null && note.likedUsers.size() > 0) {
            likedPanel.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(TextSpanUtils.buildUserListText(activity, null, note.likedUsers, 3, 
                    likedUsersView.getTextSize()));
            if (note.likedUsers.size() > 3) {
                builder.append(getContext().getString(
                        R.string.note_item_liked_users_format, note.emotionCount));
            }
            likedUsersView.setText(builder);
        } else {
            likedPanel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Both branches set every property they touch, because comment rows are reused across notes
     * and a text comment must undo a previous voice comment's single-line, width and listener
     * settings.
     */
    private void bindComment(Comment comment, TextView textView, VoiceView voiceView) {
        SpannableStringBuilder content = TextSpanUtils.buildCommentText(activity, comment, 
                textView.getTextSize());
        // A voice comment ends its author text with a colon and a voice control, truncated to one
        // line within commentMaxWidth.
        if (comment.isVoice()) {
            textView.setMaxWidth(commentMaxWidth);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            content.append(getContext().getString(R.string.common_colon));
            voiceView.setVisibility(View.VISIBLE);
            voiceView.bind(activityCallback, comment.text, comment.len);
        } else {
            textView.setMaxWidth(Integer.MAX_VALUE);
            voiceView.setVisibility(View.GONE);
            textView.setEllipsize(null);
            textView.setSingleLine(false);
            voiceView.clearClickListener();
            // Text comments insert the body through a format string and then turn emoticon codes
            // into images.
            content.append(EmotionHelper.buildEmoticonText(
                    getContext().getString(R.string.note_item_comment_format, comment.text),
                    textView.getTextSize()));
        }
        textView.setText(content);
        TextSpanUtils.removeUnderlines(textView);
    }
    
    private void openNote(boolean comment, boolean scrollToComment) {
        // A non-clickable item never opens details, whatever was tapped. A draft on a timeline
        // opens the publish queue, which reports the drafts deleted there (request 17).
        if (clickable && note.isDraft() && activityCallback instanceof BaseTimelineFragment) {
            ((BaseTimelineFragment) activityCallback).startForResultWithTitle(
                    new Intent(this.activity, PublishProgressActivity.class), 17);
        } else if (clickable) {
            // The two flags reach openNoteDetails unchanged.
            this.activity.openNoteDetails(this.note.id, comment, scrollToComment);
        }
    }

    /**
     * The id sent to NotesUpdater joins the real creation time in milliseconds with the note id
     * through NoteIdUtils.
     */
    void notifyNoteChanged() {
        NotesUpdater.notifyNoteUpdated(
                NoteIdUtils.combineIdWithSuffix(note.getRealCreateAtTime().getTimeInMillis(), note.id),
                getContext());
    }

    void cancelMeeting() {
        // Cancels the event through NoteActionRequest; the callback receives this view.
        TaskRunner.run(NoteActionRequest.cancelEvent(note.id), new NoteRefreshCallback(this));
    }

    void cancelSurvey() {
        // Cancels the survey; a different callback type than cancelMeeting receives this view.
        TaskRunner.run(NoteActionRequest.cancelSurvey(note.id), new NoteItemSaveResultListener(this));
    }

    /**
     * Reached from the survey table click set in EventPanel.bind for non-draft surveys.
     */
    void openSurveyResult() {
        Intent intent = new Intent(activity, SurveyResultActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", note.id);
        activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
    }

    /**
     * Reached from the meeting table click set in EventPanel.bind for non-draft meetings.
     */
    void openMeetingMembers() {
        Intent intent = new Intent(activity, MeetingMemberActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", note.id);
        activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
    }

    /**
     * Holds a fixed table of one title row, five info rows and one detail row, filled differently
     * for surveys and meetings and hidden for other notes.
     */
    final class EventPanel {        
        final NoteItemView noteItemView = NoteItemView.this;
        /**
         * Guards the one-time inflation, so rebinding a reused view doesn't add duplicate rows.
         */
        private boolean initialized = false;
        private ViewGroup eventContainer;
        private ViewGroup eventTable;
        private View titleRow;
        private View[] infoRows = new View[5];
        private View detailRow;
        
        LayoutInflater inflater = LayoutInflater.from(NoteItemView.this.getContext());
        
        /**
         * Inflates against the table for its layout params without attaching, then adds the row
         * itself. A RowHolder in the tag saves later lookups. A missing arrow uses INVISIBLE so
         * values stay aligned.
         */
        private View addRow(ViewGroup table, boolean title, boolean divider, boolean arrow) {
            View rowView;
            
            if (title) {
                rowView = inflater.inflate(R.layout.note_item_event_row_title, table, false);
            } else {
                rowView = inflater.inflate(R.layout.note_item_event_row, table, false);
            }

            RowHolder holder = new RowHolder();
            holder.label = (TextView) rowView.findViewById(R.id.row_label);
            holder.value = (TextView) rowView.findViewById(R.id.row_value);
            holder.divider = rowView.findViewById(R.id.row_divider);
            holder.accessory = (ImageView) rowView.findViewById(R.id.row_accessory);
            rowView.setTag(holder);

            holder.divider.setVisibility(divider ? View.VISIBLE : View.GONE);
            holder.accessory.setVisibility(arrow ? View.VISIBLE : View.INVISIBLE);
            
            table.addView(rowView);
                  
            return rowView;
        }
        
        private void bindRow(View row, CharSequence key, CharSequence value, 
                boolean hideDivider) {
            bindRowWithColor(row, key, R.color.note_item_view_sub_text, value, hideDivider);
        }
        
        /**
         * Sets the label and colour and shows the value, or hides it with INVISIBLE when null so
         * the row keeps its height. It tolerates a layout with no value view.
         */
        private void bindRowWithColor(View row, CharSequence key, int keyColor, 
                CharSequence value, boolean hideDivider) {
            RowHolder holder = (RowHolder) row.getTag();
            holder.label.setText(key);
            holder.label.setTextColor(getContext().getResources().getColor(keyColor));
            if (holder.value != null) {
                if (value != null) {
                    holder.value.setVisibility(View.VISIBLE);
                    holder.value.setText(value);
                } else {
                    holder.value.setVisibility(View.INVISIBLE);
                }
            }
            holder.divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
        }

        public final void bind(Note note) {
            if (note == null) {
                return;
            }
            if (!initialized) {
                eventContainer = (ViewGroup) contentView.findViewById(R.id.note_item_event_container);
                eventTable = (ViewGroup) contentView.findViewById(R.id.note_item_event_table);
                // On first use, builds title, five info rows and the arrowed detail row in this
                // order; the infoRows indices below depend on that order.
                titleRow = addRow(eventTable, true, true, false);
                for (int i = 0; i < infoRows.length; i++) {
                    infoRows[i] = addRow(eventTable, false, true, false);
                }
                detailRow = addRow(eventTable, false, false, true);
                initialized = true;
            }
            // Entry 14 is drawn as a survey: survey background, survey labels and a tap that opens
            // the survey results.
            if (note.entry == 14) {
                eventContainer.setVisibility(View.VISIBLE);
                // Drafts get no tap action, and an old listener from a previous note is cleared.
                if (!note.isDraft()) {
                    eventContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSurveyResult();
                        }
                    });
                } else {
                    eventContainer.setOnClickListener(null);
                }
                eventTable.setBackgroundResource(R.drawable.note_item_survey_bg);
                Context context = NoteItemView.this.getContext();
                // The title value is the cancelled label, else the expired label, else null, which
                // hides the value.
                String title = note.isEventCanceled() ? context.getString(R.string.note_item_event_canceled)
                        : (note.isEventExpired() ? context.getString(R.string.note_item_event_expired) : null);
                bindRowWithColor(titleRow, 
                        context.getString(R.string.survey_title),
                        R.color.note_item_view_main_text,
                        title,
                        false);
                bindRow(infoRows[0],
                        context.getString(R.string.note_item_survey_label_deadline), 
                        note.getFormattedEventTime(),
                        false);
                bindRow(infoRows[1],
                        context.getString(R.string.note_item_survey_label_question_count),
                        String.valueOf(note.getSurveyQuestionCount()),
                        false);
                Note.AnswerInfo answerInfo = note.getSurveyAnswerInfo();
                bindRow(infoRows[2],
                        context.getString(R.string.note_item_survey_label_user_total),
                        String.valueOf(answerInfo.total),
                        false);
                bindRow(infoRows[3],
                        context.getString(R.string.note_item_survey_label_user_answered),
                        String.valueOf(answerInfo.answered),
                        false);
                // For a draft the last info row hides its divider, because the detail row below it
                // is hidden.
                bindRow(infoRows[4],
                        context.getString(R.string.note_item_survey_label_user_unanswered),
                        String.valueOf(answerInfo.unanswered),
                        note.isDraft());
                if (!note.isDraft()) {
                    bindRowWithColor(detailRow,
                            context.getString(R.string.note_item_survey_label_show_details),
                            R.color.common_theme_color,
                            null,
                            true);
                    detailRow.setVisibility(View.VISIBLE);
                } else {
                    detailRow.setVisibility(View.GONE);
                }
            } else if(note.entry == 13) {
                eventContainer.setVisibility(View.VISIBLE);
                if (!note.isDraft()) {
                    eventContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMeetingMembers();
                        }
                    });
                } else {
                    eventContainer.setOnClickListener(null);
                }
                eventTable.setBackgroundResource(R.drawable.note_item_meeting_bg);
                Context context = NoteItemView.this.getContext();
                String title = note.isEventCanceled() ? context.getString(R.string.note_item_event_canceled)
                        : (note.isEventExpired() ? context.getString(R.string.note_item_event_expired) : null);
                bindRowWithColor(titleRow,
                        context.getString(R.string.meeting_title),
                        R.color.note_item_view_main_text,
                        title,
                        false);
                bindRow(infoRows[0],
                        context.getString(R.string.note_item_meeting_label_date), 
                        note.getFormattedEventTime(),
                        false);
                bindRow(infoRows[1],
                        context.getString(R.string.note_item_meeting_label_user_total),
                        String.valueOf(note.getMeetingTotalCount()),
                        false);
                bindRow(infoRows[2],
                        context.getString(R.string.note_item_meeting_label_accepted),
                        String.valueOf(note.getMeetingAcceptorCount()),
                        false);
                bindRow(infoRows[3],
                        context.getString(R.string.note_item_meeting_label_rejected),
                        String.valueOf(note.getMeetingRejecterCount()),
                        false);
                bindRow(infoRows[4],
                        context.getString(R.string.note_item_meeting_label_no_reply),
                        String.valueOf(note.getMeetingUnrepliedCount()),
                        true);
                detailRow.setVisibility(View.GONE);
            } else {
                // Other notes only hide the container; the rows keep the stale values until the
                // next survey or meeting.
                eventContainer.setVisibility(View.GONE);
            }
        }
        
        private final class RowHolder {
            public TextView label;
            public TextView value;
            public View     divider;
            public ImageView accessory;
        }
    }

    /**
     * Treats a press as a tap when the finger moves less than 10 px on both axes. For example,
     * down at (100,100) and up at (105,108) opens the note, while up at (100,112) does not.
     */
    private final class NoteTouchListener implements OnTouchListener {
        private int downX = -1;
        private int downY = -1;
        
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Opens nothing if no down event was recorded since creation.
                if (downX != -1 && downY != -1) {
                    if (Math.abs(downX - x) < 10 && Math.abs(downY - y) < 10) {
                        openNote(false, false);
                    }
                }
                break;
            }
            // The event still goes to the grid's own onTouchEvent, and its result is returned, so
            // the grid's normal touch handling continues.
            return v.onTouchEvent(event);
        }
    }
    
    /**
     * Lets a host take over the comment button, for example to show its own input.
     */
    public static interface OnCommentClickListener {
        void onCommentClick();
    }

    /**
     * Receives a note and a flag asking for a forced refresh.
     */
    public static interface OnNoteChangedListener {
        void onNoteChanged(Note note, boolean forceRefresh);
    }
    
    @Override
    public final boolean onSelected(ChoiceDialog.ChoiceItem menuItem) {
        switch(menuItem.getId()) {
        case R.id.note_detail_menu_cancel:
            return true;
        case R.id.note_detail_menu_share:
            showSharePopup();
            return true;
        case R.id.note_detail_menu_shield: {
                // The shield state before the request is kept for the callback, and the request is
                // sent the current state. The task dialog tracks the running task.
                boolean origin = note.shielded;
                TaskRunner.TaskHandle task = TaskRunner.run(NoteActionRequest.shieldNote(note.id, note.shielded), 
                        new NoteShieldCallback(this, origin));
                activity.showTaskDialog(R.string.common_processing, task, true);
            }
            return true;
        case R.id.note_detail_menu_top: {
            // The id handed to NoteTopCallback combines createAt in milliseconds with the note id.
            // The request sends the current top state.
            String id = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
            TaskRunner.TaskHandle task = TaskRunner
                    .run(
                            NoteActionRequest.topNote(note.id,
                                    note.isOnTopNote().booleanValue()),
                            new NoteTopCallback(this, id));
            activity.showTaskDialog(R.string.common_processing, task, true);
            return true;
        }
        case R.id.note_detail_menu_meeting_cancel: {
                // Cancelling a meeting first asks for confirmation; both buttons' listeners
                // receive this view.
                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.meeting_cancelled_confirm)
                    .setPositiveButton(getResources().getString(R.string.common_ok), new NoteItemDeleteListener(this))
                    .setNegativeButton(getResources().getText(R.string.common_cancel), new NoopDialogListener(this))
                    .show();
                return true;
            }
        case R.id.note_detail_menu_survey_cancel: {
            // Cancelling a survey also asks first, with its own listener types for each button.
            new AlertDialog.Builder(getContext())
                .setMessage(R.string.survey_cancel_alert_msg)
                .setPositiveButton(getResources().getString(R.string.common_ok), new NoteItemConfirmListener(this))
                .setNegativeButton(getResources().getText(R.string.common_cancel), new DialogCancelListener(this))
                .show();
            return true;
        }
        case R.id.note_detail_menu_fav: {
                // The target is the opposite of the stored favorite state. The request runs only
                // if the stored state still differs from that target when checked again; otherwise
                // a toast reports the target state as already reached.
                boolean fav = !FavoriteDao.isFavorite(note.id);
                // The callback receives the note held at this moment, even if a later bind
                // replaces the field.
                Note ref = note;
                if (fav != FavoriteDao.isFavorite(note.id)) {
                    TaskRunner.TaskHandle task = 
                        TaskRunner.run(FavoriteNoteRequest.of(note.id, fav),
                                new NoteFavoriteCallback(this, fav, ref));
                    activity.showTaskDialog(R.string.common_processing, task, true);
                } else {
                    showToast(activity.getString(
                            fav ? 
                                R.string.note_favorite_add_done 
                                    : R.string.note_favorite_remove_done));
                }
                return true;
            }
        case R.id.note_detail_menu_repost: {
            Intent intent = new Intent(this.activity, RepostActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", note.id);
            // Repost opens with the pending title only, unlike the other screens opened here,
            // which also pass a picture id.
            activity.startWithTitle(intent, activity.pendingTitle);
            return true;
        }
        case R.id.note_detail_menu_delete: {
            // Deletion runs as a submit request, and the callback receives this view; the dialog
            // shows the deleting message.
            TaskRunner.TaskHandle task = TaskRunner
                    .run(NoteSubmitRequest.forDelete(note.id), new NoteRemoveCallback(this));
            activity.showTaskDialog(R.string.delete_note_process, task, true);
            return true;
        }
        default:
            break;
        }
        return false;
    }

    /**
     * Builds a full-screen focusable popup that lists share targets in a grid and shows it from
     * the bottom of the screen over this view.
     */
    private void showSharePopup() {
        View popMenu = activity.getLayoutInflater().inflate(
                R.layout.main_share_popup_window, null);
        GridView gridView = (GridView) popMenu.findViewById(R.id.share_platform);

        // 准备数据 需要显示的
        int platforms[] = new int[] { R.drawable.share_weixin_selector,
                R.drawable.share_weixincircle_selector,
                R.drawable.share_sina_selector, R.drawable.share_qq_selector,
                R.drawable.share_qzone_selector };
        // Names and icons are parallel arrays: index i of each describes the same target, so both
        // must change together.
        String platformName[] = new String[] {
                activity.getString(R.string.share_weixin),
                activity.getString(R.string.share_weixincircle),
                activity.getString(R.string.share_sina),
                activity.getString(R.string.share_qq),
                activity.getString(R.string.share_qzone) };

        ArrayList<HashMap<String, Object>> data = 
            new ArrayList<HashMap<String, Object>>();
        // Each target becomes one map whose two keys the SimpleAdapter below binds to the image
        // and the name view of the item layout.
        for (int i = 0; i < platforms.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", platforms[i]);
            map.put("ItemText", platformName[i]); 
            data.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                activity,
                data, 
                R.layout.umeng_socialize_shareboard_item,
                new String[] { "ItemImage", "ItemText" },
                new int[] { R.id.umeng_socialize_shareboard_image,
                        R.id.umeng_socialize_shareboard_pltform_name });
        gridView.setAdapter(simpleAdapter);

        // 显示界面
        final PopupWindow popupWindow = 
            new PopupWindow(popMenu, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.composer_button_animation);
        // A background drawable is set because older platform versions only dismiss a popup on
        // outside touches or the back key when one is present.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        // 点击事件
        gridView.setOnItemClickListener(new NoteItemMenuClickListener(this, popupWindow));
        Button cancel = (Button) popMenu.findViewById(R.id.cancel_share);
        cancel.setOnClickListener(new PopupDismissListener(this, popupWindow));
    }

    /**
     * Short toast using this view's context; used by the favorite action when the state needs no
     * request.
     */
    void showToast(final String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
