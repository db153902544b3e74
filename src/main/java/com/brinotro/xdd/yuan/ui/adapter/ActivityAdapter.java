/*
 * Drives a scrolling list of activity-feed rows, one per ActivityEntity, held in a list the
 * adapter owns. Callers fill it through setEntities, which replaces the contents, or
 * appendEntities, which adds to the end; getLastCreateAt reports the creation time of the final
 * entry. For each visible row, getView reuses or inflates the row views and loads the sender and
 * target note from the local stores when the entity lacks them, caching what it finds back on the
 * entity. It then switches on the entity type, and within that on the note type, to decide which
 * views show and what text or thumbnail they carry. bindNote and bindNoteWithArrow hold the
 * per-note-type binding, and the add-friend button hands the sender id to the owning screen's
 * submit method.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ConnectionDao;
import com.brinotro.xdd.yuan.data.MedalStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.TopicDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.ActivityEntity;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.ActivityActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.views.PhotoLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are addressed purely by position, so an item's id changes whenever the list is replaced or
 * reordered.
 */
public class ActivityAdapter extends BaseAdapter {

    /**
     * The owning screen. It supplies string resources, receives avatar and add-friend clicks, and
     * backs the long-press listener on the avatar.
     */
    ActivityActivity activity;

    /**
     * Created once in the constructor and never reassigned. The setters copy elements into it, so
     * the adapter keeps no reference to the caller's list object.
     */
    private List<ActivityEntity> entities;

    /**
     * Caches the findViewById results for one inflated row. The holder is stored as the row's tag,
     * so a recycled row skips the lookups.
     */
    private static final class ActivityViewHolder {
        public ImageView actorIcon; // 操作者的头像
        public ImageView photoView; // 动态图片
        public ImageView emotionView; // 情绪图标
        public TextView descriptionView; // 动态的描述文字
        public TextView contentView; // 动态内容
        public TextView timeView; // 动态时间
        /**
         * Made visible only for type-4 rows whose connection to the sender is pending and not yet
         * active.
         */
        public TextView addFriendView;
        /**
         * Always hidden at the start of getView and never shown again there.
         */
        public TextView actionButton;
        /**
         * Trailing indicator. Each branch of getView and bindNoteWithArrow decides its visibility.
         */
        public ImageView arrowView;
    }

    /**
     * Starts with an empty list, so getCount is 0 until a setter runs.
     */
    public ActivityAdapter(ActivityActivity activity) {
        this.activity = activity;
        entities = new ArrayList<ActivityEntity>();
    }

    /**
     * A null or empty argument clears the rows; anything else replaces them. Neither setter
     * notifies the list, so the caller has to call notifyDataSetChanged before the change shows.
     */
    public final void setEntities(List<ActivityEntity> entities) {
        if (entities != null && entities.size() > 0) {
            this.entities.clear();
            this.entities.addAll(entities);
        } else {
            this.entities.clear();
        }
    }

    /**
     * A null or empty argument is ignored. Inserting at index size() adds the new entries after
     * the existing ones, keeping their order.
     */
    public final void appendEntities(List<ActivityEntity> entities) {
        if (entities != null && entities.size() > 0) {
            this.entities.addAll(this.entities.size(), entities);
        }
    }

    /**
     * Returns -1 as a sentinel when there are no rows. Otherwise it returns the createAt of the
     * last entry in milliseconds, which relies on that entry's createAt being set.
     */
    public final long getLastCreateAt() {
        if (this.entities.size() == 0) {
            return -1L;
        } else {
            return entities.get(entities.size() - 1).createAt.getTimeInMillis();
        }
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    /**
     * Out-of-range positions are clamped rather than rejected. With 5 entries, position 7 gives
     * index 4 and position -2 gives index 0, so null comes back only when the list is empty.
     */
    public final ActivityEntity getEntity(int position) {
        if (getCount() == 0) {
            return null;
        }

        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }

        return entities.get(position);
    }

    /**
     * Uses the position itself as the id, matching the positional addressing above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call rebinds every view it uses, because a recycled convertView still shows the
     * previous entity's visibility, text and listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // list without being attached twice.
            convertView = LayoutInflater.from(XddApp.appContext).inflate(R.layout.activity_list_item, parent, false);
            viewHolder = new ActivityViewHolder();
            viewHolder.actorIcon = (ImageView) convertView.findViewById(R.id.activity_actor_icon);
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.activity_photo);
            viewHolder.emotionView = (ImageView) convertView.findViewById(R.id.activity_emotion);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.activity_description);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.activity_content);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.activity_time);
            viewHolder.addFriendView = (TextView) convertView.findViewById(R.id.activity_add_friend);
            viewHolder.actionButton = (TextView) convertView.findViewById(R.id.activity_button);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActivityViewHolder) convertView.getTag();
        }
        Resources resources = convertView.getResources();
        // getView is only called for positions below getCount, so the list is not empty here and
        // the clamped lookup returns a real entity.
        ActivityEntity entity = getEntity(position);
        // 加载Sender信息
        if (entity.sender == null) {
            // The looked-up sender is stored on the entity, so later binds of the same row skip
            // the DAO. If the lookup returns null, the next bind tries again.
            entity.sender = UserDao.getUser(entity.senderId);
        }

        // Listeners are cleared when no sender is known. Otherwise a recycled row would still open
        // the previous entity's user.
        if (entity.sender != null) {
            final String actorIcon = entity.sender.icon;
            viewHolder.actorIcon.setOnClickListener(new UserNameClickHandler(this, activity, entity.sender.id));
            viewHolder.actorIcon.setOnLongClickListener(new PhotoLongClickListener(actorIcon, activity));
        } else {
            viewHolder.actorIcon.setOnClickListener(null);
            viewHolder.actorIcon.setOnLongClickListener(null);
        }

        // Casts the parent's context to Activity, so the list must be hosted directly in an
        // Activity.
        ImageLoader.displayUserAvatar(viewHolder.actorIcon, (Activity) parent.getContext(), entity.sender);

        // 默认都隐藏！
        viewHolder.addFriendView.setVisibility(View.GONE);
        viewHolder.actionButton.setVisibility(View.GONE);
        // Every branch of the switch below assigns this. It is written into contentView after the
        // switch.
        String text = null;
        // Visibility is set explicitly in the branches because the row may be a recycled one
        // showing another entity type.
        switch (entity.type) {
            case 0: {
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                text = entity.getBriefString();
                break;
            }
            // The add-friend button appears only when a current account exists and its connection
            // to the sender is pending and not active. The listener captures this row's senderId.
            case 4: {
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                Account account = AccountDao.getCurrentAccount();
                if (account != null) {
                    Connection conn = ConnectionDao.getConnection(account.userid, entity.senderId);
                    if (conn != null && conn.pending && !conn.active) {
                        viewHolder.addFriendView.setVisibility(View.VISIBLE);
                        viewHolder.addFriendView.setOnClickListener(new AddFriendClickListener(entity.senderId));
                    }
                }
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                text = entity.getBriefString();
                break;
            }
            // These three types share the note lookup and per-note-type binding. Types 16 and 20
            // then add an event or survey summary to the description.
            case 1:
            case 16:
            case 20: {
                // The target is treated as a Note. When absent, it is fetched by targetId and
                // cached on the entity; a null result leaves the cache empty, so the next bind
                // queries again.
                Note note = (Note) entity.target;
                if (note == null) {
                    note = NoteStore.findById(entity.targetId);
                    entity.target = note;
                }

                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                // 容错，找不到原找的情况
                if (note == null) {
                    Logger.error(ActivityAdapter.class.getSimpleName(), "Note " + entity.targetId + " null");
                    viewHolder.descriptionView.setText(R.string.activity_note_deleted);
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                    viewHolder.photoView.setVisibility(View.GONE);
                    viewHolder.arrowView.setVisibility(View.GONE);
                    text = entity.getBriefString();
                    // Leaving the case here skips the note-type binding and the event and survey
                    // summaries, which all need the note.
                    break;
                }
                // Listed note types are bound from this note. Type 18 is a repost: the note named
                // by repostId is bound instead, and if it cannot be found nothing more is bound.
                // Other types are only logged.
                switch (note.noteType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 13:
                    case 15:
                    case 17:
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        bindNote(parent, viewHolder, resources, entity, note);
                        break;
                    case 18: {
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        Note repostTarget = NoteStore.findById(note.repostId);
                        if (repostTarget != null) {
                            bindNote(parent, viewHolder, resources, entity, repostTarget);
                        }
                        break;
                    }
                    default:
                        Logger.error("ActivityAdapter", String.format("Note type not handled! %d, %s, Activity: %d",
                                note.noteType, note.id, entity.type));
                        break;
                }
                // Null lists count as zero. Each count picks the singular format when it is 0 or 1
                // and the plural one above that. Example: 2 accepters, no rejecters and 1 other
                // gives a total of 3 and an accept count of 2 (both plural) and a reject count of
                // 0 (singular); others appear only in the total.
                if (entity.type == 16) {
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer();
                    int acceptMan = 0, rejectMan = 0, otherMan = 0, allMan = 0;
                    if (note.eventAccepters != null && note.eventAccepters.size() > 0) {
                        acceptMan = note.eventAccepters.size();
                    }

                    if (note.eventRejecters != null && note.eventRejecters.size() > 0) {
                        rejectMan = note.eventRejecters.size();
                    }

                    if (note.eventOthers != null && note.eventOthers.size() > 0) {
                        otherMan = note.eventOthers.size();
                    }

                    allMan = acceptMan + rejectMan + otherMan;
                    if (allMan > 1) {
                        buffer.append(String.format(XddApp.appContext.getString(R.string.meeting_activity_all_formats),
                                allMan));
                    } else {
                        buffer.append(String.format(XddApp.appContext.getString(R.string.meeting_activity_all_format),
                                allMan));
                    }
                    if (acceptMan > 1) {
                        buffer.append(String.format(XddApp.appContext.getString(R.string.meeting_activity_accept_formats),
                                acceptMan));
                    } else {
                        buffer.append(String.format(
                                XddApp.appContext.getString(R.string.meeting_activity_accept_format), acceptMan));
                    }
                    if (rejectMan > 1) {
                        buffer.append(String.format(XddApp.appContext.getString(R.string.meeting_activity_reject_formats),
                                rejectMan));
                    } else {
                        buffer.append(String.format(
                                XddApp.appContext.getString(R.string.meeting_activity_reject_format), rejectMan));
                    }
                    EmotionHelper.setEmoticonText(viewHolder.descriptionView, buffer);
                }

                // 调查
                if (entity.type == 20) {
                    viewHolder.descriptionView.setVisibility(View.VISIBLE);
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    // Sums the totals and replies over every answer group. Example: groups (30
                    // total, 12 replied) and (25, 20) give 55 and 32, which are passed to the
                    // format as strings.
                    int allCount = 0;
                    int repliedCount = 0;
                    List<Note.SurveyClassAnswers> answerList = note.answerList;
                    for (int i = 0; i < answerList.size(); i++) {
                        allCount += answerList.get(i).allCount;
                        repliedCount += answerList.get(i).repliedCount;
                    }

                    String formateAll = String.valueOf(allCount);
                    String formatRepiled = String.valueOf(repliedCount);

                    String content = String.format(XddApp.appContext.getString(R.string.survey_activity_all_format),
                            formateAll, formatRepiled);
                    EmotionHelper.setEmoticonText(viewHolder.descriptionView, content);
                }

                text = entity.getBriefString();
                break;
            }
            // Shows the heart emotion icon and, unlike the case above, binds through
            // bindNoteWithArrow, which also decides the arrow for each note type.
            case 3: {
                Note note = (Note) entity.target;
                if (note == null) {
                    note = NoteStore.findById(entity.targetId);
                    entity.target = note;
                }
                viewHolder.emotionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                viewHolder.emotionView.setImageResource(R.drawable.em_ic_heart);
                text = entity.getBriefString();

                // 容错，找不到原找的情况
                if (note == null) {
                    Logger.error(ActivityAdapter.class.getSimpleName(), "Note " + entity.targetId + " null");
                    viewHolder.descriptionView.setText(R.string.activity_note_deleted);
                    viewHolder.photoView.setVisibility(View.GONE);
                    viewHolder.arrowView.setVisibility(View.GONE);
                    text = entity.getBriefString();
                    break;
                }

                // The description is hidden again before binding; the note-type binding re-shows
                // it for the types that carry text.
                viewHolder.descriptionView.setVisibility(View.GONE);
                // Type 13 is not listed here, so it falls to the logging default. Type 18 binds
                // the reposted note when it exists.
                switch (note.noteType) {

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                    case 15:
                    case 17:
                        bindNoteWithArrow(parent, viewHolder, resources, entity, note);
                        break;
                    case 18: {
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        Note repostTarget = NoteStore.findById(note.repostId);
                        if (repostTarget != null) {
                            bindNoteWithArrow(parent, viewHolder, resources, entity, repostTarget);
                        }
                        break;
                    }
                    default:
                        Logger.error("ActivityAdapter", String.format("Note type not handled! %d, %s, Activity: %d",
                                note.noteType, note.id, entity.type));
                        break;
                }
                break;
            }
            // Builds the description from the users the note is with and the place it is at. Only
            // note types 1, 2 and 10 get a matching photo state; any other type hides the photo
            // and logs.
            case 2: {
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                Note note = (Note) entity.target;
                if (note == null) {
                    note = NoteStore.findById(entity.targetId);
                    entity.target = note;
                }

                // 容错，找不到原找的情况
                if (note == null) {
                    Logger.error(ActivityAdapter.class.getSimpleName(), "Note " + entity.targetId + " null");
                    viewHolder.descriptionView.setText(R.string.activity_note_deleted);
                    viewHolder.arrowView.setVisibility(View.GONE);
                    viewHolder.photoView.setVisibility(View.GONE);
                    text = entity.getBriefString();
                    break;
                }
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                String actors = note.getWithUserNames(3);
                String withText = String.format(resources.getString(R.string.activity_text_with), actors);
                String atText = "";
                if (note.atName != null && note.atName.length() > 0) {
                    atText += String.format(resources.getString(R.string.activity_text_at), note.atName);
                }

                String actionText = "";
                // The order of the two parts depends on the entry. Entry 3 puts the place text
                // first; every other entry puts the with-text first. An empty place leaves atText
                // as "", so only the separating space remains.
                if (note.entry == 3) {
                    actionText = atText + " " + withText;
                } else {
                    actionText = withText + " " + atText;
                }
                EmotionHelper.setEmoticonText(viewHolder.descriptionView, actionText);
                text = entity.getBriefString();

                switch (note.noteType) {
                    case 1: {
                        viewHolder.photoView.setVisibility(View.GONE);
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        viewHolder.photoView.setVisibility(View.VISIBLE);
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        // Takes the first image, so a type-2 note is expected to carry at least
                        // one image. The placeholder shows until the thumbnail loads.
                        ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), note.images.get(0).url,
                                ImageRequest.ImageSize.THUMBNAIL, viewHolder.photoView,
                                (Activity) parent.getContext(), R.drawable.activity_image_default);
                        break;
                    }
                    case 10: {
                        viewHolder.photoView.setVisibility(View.VISIBLE);
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        // Same as type 2 except that "/i" is appended to the first image's url
                        // before the thumbnail request.
                        ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), note.images.get(0).url + "/i",
                                ImageRequest.ImageSize.THUMBNAIL, viewHolder.photoView,
                                (Activity) parent.getContext(), R.drawable.activity_image_default);
                        break;
                    }
                    default: {
                        viewHolder.photoView.setVisibility(View.GONE);
                        Logger.error("ActivityAdapter", String.format("Note type not handled! %d, %s, Activity: %d",
                                note.noteType, note.id, entity.type));
                        break;
                    }
                }
                break;
            }
            // Plain rows: only the brief string, with the arrow shown. Type 9 below is bound
            // identically.
            case 5:
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                text = entity.getBriefString();
                break;
            case 9:
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                text = entity.getBriefString();
                break;
            // Text-only rows; the emotion, photo and description views are hidden.
            case 7:
            case 8:
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                text = entity.getBriefString();
                break;
            // Looks up the topic by topicId. A missing topic shows the deleted-content string;
            // otherwise the topic prefix string is followed by the topic text.
            case 23:
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                text = entity.getBriefString();
                Topic topic = TopicDao.findTopic(entity.topicId);
                if (topic == null) {
                    viewHolder.descriptionView.setText(R.string.activity_note_deleted);
                } else {
                    EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                            activity.getString(R.string.activity_desc_topic) + topic.text);
                }
                break;
            // Unknown types show only the brief string, with the arrow and all extra views hidden.
            default:
                viewHolder.emotionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
                text = entity.getBriefString();
                break;
        }

        // 内容
        EmotionHelper.setEmoticonText(viewHolder.contentView, text);

        // 时间
        String datetime = DateUtil.formatRelativeTime(entity.createAt);
        // The location is added only when place is non-empty. The formatted location string goes
        // after the relative time in the same text view.
        if (entity.place != null && entity.place.length() > 0) {
            datetime += String.format(resources.getString(R.string.common_at_location), entity.place);
        }

        viewHolder.timeView.setText(datetime);

        return convertView;
    }

    /**
     * Fills only the description and photo views for one note. It never touches the arrow, so the
     * caller's arrow setting stays in place. Unlisted note types are logged and leave both views
     * as they were.
     */
    private void bindNote(ViewGroup parent, ActivityViewHolder viewHolder, Resources resources,
            ActivityEntity entity, Note note) {
        switch (note.noteType) {
            case 1: {
                // Text notes depend on the entry: entry 2 shows who the note is with, entry 3
                // shows the place, and any other entry shows the note's own text. When no
                // with-names come back, the description text is left unchanged.
                switch (note.entry) {
                    case 2: {
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoView.setVisibility(View.GONE);
                        String actors = note.getWithUserNames(3);
                        if (actors != null) {
                            EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                                    resources.getString(R.string.activity_text_with, actors));
                        }
                        break;
                    }
                    case 3: {
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoView.setVisibility(View.GONE);
                        EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                                resources.getString(R.string.activity_text_at, note.atName));
                        break;
                    }
                    default: {
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoView.setVisibility(View.GONE);
                        EmotionHelper.setEmoticonText(viewHolder.descriptionView, note.text);
                        break;
                    }
                }
                break;
            }
            case 2: {
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.VISIBLE);
                ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), note.images.get(0).url,
                        ImageRequest.ImageSize.THUMBNAIL, viewHolder.photoView, (Activity) parent.getContext(),
                        R.drawable.activity_image_default);
                break;
            }
            // Types 3 and 4 show fixed strings and no photo.
            case 3: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText(R.string.activity_go_to_sleep);
                break;
            }
            case 4: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText(R.string.activity_wake_up);
                break;
            }

            case 5: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                        String.format(resources.getString(R.string.activity_text_arrive), note.atName));
                break;
            }
            case 6: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                String actors = note.getWithUserNames(3);
                if (actors != null) {
                    EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                            String.format(resources.getString(R.string.activity_become_friends), actors));
                }

                break;
            }
            case 7:
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText(R.string.change_cover);
                break;
            case 8: {
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                String text;
                // Looks up the note's sender and uses their full name in the join message, or
                // falls back to the generic join string when the user is unknown.
                User sender = UserDao.getUser(note.senderId);
                if (sender != null) {
                    text = String.format(resources.getString(R.string.activity_join_kids_app), sender.getFullName());
                } else {
                    text = resources.getString(R.string.join_kids_app);
                }
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView, text);

                break;
            }
            case 10: {
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.VISIBLE);
                ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), note.images.get(0).url + "/i",
                        ImageRequest.ImageSize.THUMBNAIL, viewHolder.photoView, (Activity) parent.getContext(),
                        R.drawable.activity_image_default);
                break;
            }
            // The sender's orgType picks the format: 2 selects the grade wording and anything else
            // the class wording. The first with-entry's id is resolved to a full name and filled
            // in before the sender's memo name. This assumes the sender is in UserDao and the
            // with-list is not empty.
            case 13: {
                String actionText = "";
                User me = UserDao.getUser(note.senderId);
                if (me.orgType == 2) {
                    actionText = activity.getResources().getString(R.string.join_grade_format);
                } else {
                    actionText = activity.getResources().getString(R.string.join_class_format);
                }

                String icon = new String(note.with.get(0).id);
                String name = UserDao.getUserFullName(icon);
                actionText = String.format(actionText, name, me.getMemoName());
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView, actionText);
                break;
            }
            // Medal notes delegate their wording to getMedalingText.
            case 15: {
                String content = getMedalingText(note);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView, content);
                break;
            }
            case 17: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                // The voice-note label gets " -" plus the place text only when atName is
                // non-empty.
                String text = resources.getString(R.string.activity_voice_note);
                if (note.atName != null && note.atName.length() > 0) {
                    text += " -" + resources.getString(R.string.activity_text_at, note.atName);
                }
                viewHolder.descriptionView.setText(text);
                break;
            }
            default: {
                Logger.error("ActivityAdapter", String.format("Note type not handled! %d, %s, Activity: %d",
                        note.noteType, note.id, entity.type));
                break;
            }
        }

    }

    /**
     * Mirrors bindNote but also sets the arrow. Sleep, wake and cover-change notes hide it, and
     * the other bound types show it. It has no case for type 13, handles type 18 by only making
     * the views visible, and names a type-8 sender by the name field rather than the full name.
     */
    private void bindNoteWithArrow(ViewGroup parent, ActivityViewHolder viewHolder, Resources resources,
            ActivityEntity entity, Note note) {
        switch (note.noteType) {
            case 1: {
                switch (note.entry) {
                    case 2: {
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoView.setVisibility(View.GONE);
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        String actors = note.getWithUserNames(3);
                        if (actors != null) {
                            EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                                    String.format(resources.getString(R.string.activity_text_with), actors));
                        }
                        break;
                    }
                    case 3: {
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoView.setVisibility(View.GONE);
                        // The place is taken from atName as-is and formatted into the at-string.
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                                String.format(resources.getString(R.string.activity_text_at), note.atName));
                        break;
                    }
                    default: {
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoView.setVisibility(View.GONE);
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                        EmotionHelper.setEmoticonText(viewHolder.descriptionView, note.text);
                        break;
                    }
                }
                break;
            }
            case 2: {
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), note.images.get(0).url,
                        ImageRequest.ImageSize.THUMBNAIL, viewHolder.photoView, (Activity) parent.getContext(),
                        R.drawable.activity_image_default);
                break;
            }
            // Sleep and wake rows hide the arrow, so these rows show no trailing indicator.
            case 3: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText(R.string.activity_go_to_sleep);
                break;
            }
            case 4: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.descriptionView.setText(R.string.activity_wake_up);
                break;
            }

            case 5: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView,
                        String.format(resources.getString(R.string.activity_text_arrive), note.atName));
                break;
            }
            case 6: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                String actors = note.getWithUserNames(3);
                if (actors != null) {
                    String actionText = resources.getString(R.string.activity_become_friends);
                    EmotionHelper.setEmoticonText(viewHolder.descriptionView, String.format(actionText, actors));
                }

                break;
            }
            // Shows the cover-change string and hides the arrow. The photo view is left as the
            // caller set it.
            case 7:
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setText(R.string.change_cover);
                viewHolder.arrowView.setVisibility(View.GONE);
                break;
            case 8: {
                String text;
                // When the sender is found, uses their name field, unlike bindNote, which uses the
                // full name.
                User sender = UserDao.getUser(note.senderId);
                if (sender != null) {
                    text = String.format(resources.getString(R.string.activity_join_kids_app), sender.name);
                } else {
                    text = resources.getString(R.string.join_kids_app);
                }
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView, text);
                break;
            }
            case 10: {
                viewHolder.descriptionView.setVisibility(View.GONE);
                viewHolder.photoView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), note.images.get(0).url + "/i",
                        ImageRequest.ImageSize.THUMBNAIL, viewHolder.photoView, (Activity) parent.getContext(),
                        R.drawable.activity_image_default);
                break;
            }
            // Only sets visibility. The description text and photo stay as they were before this
            // call.
            case 18: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                break;
            }
            case 15: {
                String content = getMedalingText(note);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.photoView.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                EmotionHelper.setEmoticonText(viewHolder.descriptionView, content);
                break;
            }
            case 17: {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                String text = resources.getString(R.string.activity_voice_note);
                if (note.atName != null && note.atName.length() > 0) {
                    text += " -" + resources.getString(R.string.activity_text_at, note.atName);
                }
                viewHolder.descriptionView.setText(text);
                break;
            }
            default: {
                Logger.error("ActivityAdapter", String.format("Note type not handled! %d, %s, Activity: %d",
                        note.noteType, note.id, entity.type));
                break;
            }
        }

    }

    /**
     * An inner class, so it reaches the adapter's activity. It is created fresh on each bind, so a
     * recycled row always submits the current sender's id.
     */
    final class AddFriendClickListener implements View.OnClickListener {

        private String userId;

        public AddFriendClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public final void onClick(View v) {
            activity.submit(userId);
        }

    }

    /**
     * Resolves at most the first three medal ids to names, each followed by the divider. The final
     * deleteCharAt drops one trailing character, which removes the divider only when it is a
     * single character. Example: ids a, b, c, d give "A", "B" and "C" joined by the divider, and d
     * is ignored.
     */
    private String getMedalNames(Note note) {
        StringBuffer buffer = new StringBuffer();
        String divider = activity.getString(R.string.common_item_splitter);
        int count = 0;
        for (String id : note.medalList) {
            if (count == 3) {
                break;
            }
            // Each id must resolve in MedalStore, since the name is read from the result directly.
            buffer.append(MedalStore.findById(id).name).append(divider);
            count++;
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * The recipient is the first with-entry. If it equals the sender, the self format takes only
     * the medal names. Otherwise the other format takes the recipient's full and memo name, then
     * the medal names.
     */
    private String getMedalingText(Note note) {
        String text;
        final String who = new String(note.with.get(0).id);
        final String forWho;
        // Compares the recipient id with the note's senderId by string equality to pick between
        // the two formats.
        boolean isSelfSendNote = who.equals(note.senderId);
        if (isSelfSendNote) {
            text = activity.getString(R.string.medaling_format_self);
            forWho = UserDao.findUser(who, true).getFullNameAndMemoName();
        } else {
            text = activity.getString(R.string.medaling_format);
            forWho = UserDao.findUser(who, true).getFullNameAndMemoName();
        }
        if (isSelfSendNote) {
            text = String.format(text, this.getMedalNames(note));
        } else {
            text = String.format(text, forWho, this.getMedalNames(note));
        }
        return text;
    }

}
