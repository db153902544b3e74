/*
 * Shows one user's note timeline in a ListView under a cover header that holds the avatar, name,
 * account stats and friendship controls. setupTimeline picks an ItemStore from the intent flags
 * and builds a NotesUpdater whose items field points at the adapter's list; NoteLoadTask reads
 * first pages and later pages from that store through TaskRunner. Broadcasts from the updater are
 * queued by NotesUpdaterReceiver, and NotificationProcessTask splits the head notification into
 * added, updated, deleted and replaced id lists. NotificationCallback then calls
 * applyPendingNotification to merge those lists into the adapter, drop the head and start the next
 * round until the queue is empty. Adapter and queue mutations synchronize on the static LOCK, and
 * the touch listener classes turn pull gestures into requestRefresh and loadMore calls.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ConnectionRequest;
import com.brinotro.xdd.yuan.api.ConnectionListRequest;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.entity.PointsOfInterest;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.TimelineBaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.listener.NoteListScrollListener;
import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.util.NotesUpdaterNotification;
import com.brinotro.xdd.yuan.util.NotesUpdaterNotificationItem;
import com.brinotro.xdd.yuan.util.ProfileCoverEntries;
import com.brinotro.xdd.yuan.views.CircularImage;
import com.brinotro.xdd.yuan.views.PhotoLongClickListener;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserTimelineActivity extends TimelineBaseActivity implements
		View.OnClickListener {

	final static String TAG = UserTimelineActivity.class.getSimpleName();

	/**
	 * Static monitor shared by every instance; each mutation of timelineAdapter.items and
	 * pendingNotifications in this class synchronizes on it, because notifications are queued by
	 * the receiver and read again from tasks run through TaskRunner.
	 */
	final static Object LOCK = new Object();

	/**
	 * Its items list is the list that timelineUpdater.items is pointed at in setupTimeline and
	 * again after each merge, so the updater and the adapter work on the same notes.
	 */
	NoteListAdapter timelineAdapter;

	ListView listView;

	ProgressBar headerProgressBar;

	ProgressBar footerProgressBar;

	TextView footerTipView;
	// 无动态的footer
	ImageView noMoreNotesFlower;

	TextView refreshTipView;

	ImageView timelineTrack;

	NoteListScrollListener scrollListener;

	/**
	 * Header row inflated once in onCreate from friend_cover_row and added as the list header;
	 * setupTimeline and the cover methods look up their child views inside it.
	 */
	View coverView;
	/**
	 * Part of coverView that is hidden whenever the adapter has no notes; checked for null before
	 * use in the deletion paths.
	 */
	private RelativeLayout coverHeader;

	View footerView;
	View footerContent;

	/**
	 * Captured in onCreate and used by TimelineTouchListener as the resting cover height, because
	 * adjustCoverHeight(-1) makes the cover as tall as the screen is wide.
	 */
	int screenWidth;

	CircularImage userPhoto;

	ImageView coverImage;

	TextView userNameView;

	TextView userStatsView;

	TextView masterNameView;

	/**
	 * Written by CoverLoadTask.execute; stays null when both the cache read and the download give
	 * no bitmap.
	 */
	Bitmap coverBitmap;

	/**
	 * True when userId equals the signed-in account's id; set once in onCreate.
	 */
	boolean isSelf;

	private boolean isMyTimeline;

	private boolean showMenuIcon;

	/**
	 * True when userId equals AccountDao.defaultObjectId; such timelines get the chat icon and
	 * unread badge in setupTimeline.
	 */
	boolean isSecretary;

	private boolean fromUserProfile;

	/**
	 * Null means no relation is known. A connection that is both pending and active is handled
	 * like no connection in canLoadNotes and setupFooter, and updateCoverLayout branches on the
	 * same two flags.
	 */
	Connection connection;

	private ImageView userIcon;

	ProgressBar waitingProgressBar;

	TextView addFriendView, waitingTextView;

	TextView commonCountView;

	private View acceptRejectView;

	private TextView acceptFriendView;

	private TextView rejectFriendView;

	/**
	 * Shown instead of notesCount in the stats line only when it is non-zero and mode is 5.
	 */
	int postsCount;

	TextView unreadView;

	private TitleActionBar titleBar;

	/**
	 * Read from the launching intent; onCreate calls equals on it without a null check, so the
	 * String extra must be present.
	 */
	String userId;

	User user;

	ItemStore noteStore;

	NotesUpdater timelineUpdater;

	/**
	 * Copied from NotesUpdater.lastId right after this activity's updater is built; notifications
	 * with a different token are not treated as results of this timeline.
	 */
	private int timelineId;

	/**
	 * FIFO of received notifications; only index 0 is ever processed, and it is removed at the end
	 * of applyPendingNotification.
	 */
	private List<NotesUpdaterNotification> pendingNotifications;

	/**
	 * True when no notification round is running; the receiver starts a round only while it is
	 * true, and NotificationCallback sets it back once the queue drains.
	 */
	private Boolean loadIdle;

	/**
	 * Combined ids in adapter order, used instead of binary search when the store is not
	 * combin-sorted. The unsorted deletion path removes adapter items by the index found here, so
	 * this list has to stay parallel to the adapter list.
	 */
	private List<String> loadedNoteIds;

	private List<String> sleepNoteIds;

	/**
	 * These lists are reset to null and refilled by NotificationProcessTask for each head
	 * notification; applyPendingNotification reads them to merge that notification into the
	 * adapter.
	 */
	private List<String> addedNoteIds;

	private List<String> updatedNoteIds;

	private List<String> deletedNoteIds;

	private List<NotesUpdaterNotificationItem> replacedItems;

	/**
	 * Timeline variant from the intent extra (default 0); setupTimeline maps 5 and 12 to the post
	 * and favorite stores, and -1 only lasts until onCreate reads the extra.
	 */
	int mode = -1;

	/**
	 * Registered at the end of onCreate for the notesupdater action and unregistered in onDestroy.
	 */
	private NotesUpdaterReceiver notesReceiver = new NotesUpdaterReceiver();

	/**
	 * Buddy with {@link TimelineTouchListener}
	 * */
	private boolean isPullingUp = false;

	/**
	 * When set, the next updateUserStats shows the adapter count instead of user.notesCount and
	 * clears the flag.
	 */
	boolean countDirty = false;

	/**
	 * Gate for loadMore: cleared before each page load so repeated gestures start one load, and
	 * set again when a MORE or FRACTURE notification for this timeline is applied.
	 */
	Boolean hasMore = true;

	public int requestState = 0;

	/**
	 * Guards requestRefresh against overlapping refreshes; cleared in onRefreshComplete, or at
	 * once when the refresh is deferred.
	 */
	boolean loading = false;

	Handler handler = new Handler();

	/**
	 * Original bottom padding of the footer, captured the first time TimelineTouchListener
	 * stretches it; 0 means not captured yet.
	 */
	private int footerBasePadding = 0;

	/**
	 * Original bottom margin of footerContent, saved on the first pull-up move; -1 means unsaved,
	 * and restoreFooterMargin acts only once it is 0 or more.
	 */
	private int footerBottomMargin = -1;

	/**
	 * Replaces any existing footer with one of two layouts. Another user who is not the secretary,
	 * not a kid, not type 2 and whose connection is absent or pending and active gets the
	 * add-user-info footer, which sets none of the tip, progress or no-more fields, so they keep
	 * their previous values. Everyone else gets the standard footer, which starts in its no-more
	 * state with the tip and spinner hidden.
	 */
	void setupFooter() {
		if (footerView != null) {
			listView.removeFooterView(footerView);
		}
		if (!isSelf && !isSecretary && !user.isKid()
				&& (connection == null || (connection.pending && connection.active))
				&& user.type != 2) {
			footerView = LayoutInflater.from(XddApp.appContext).inflate(
					R.layout.user_info_footer, null);
			EmotionHelper.setEmoticonText(
					(TextView) footerView.findViewById(R.id.cover_adding_info),
					String.format(getString(R.string.add_user_info),
							user.getMemoName()));
		} else {
			footerView = LayoutInflater.from(XddApp.appContext).inflate(
					R.layout.home_timeline_footer, null);
			footerContent = footerView.findViewById(R.id.footer_content);
			footerProgressBar = (ProgressBar) footerView
					.findViewById(R.id.progressbar);
			footerTipView = (TextView) footerView
					.findViewById(R.id.tap_refresh_tip);
			noMoreNotesFlower = (ImageView) footerView
					.findViewById(R.id.no_more_notes_flower);
			footerTipView.setOnClickListener(new TimelineRetryClickListener(this));
			footerTipView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.GONE);
			noMoreNotesFlower.setVisibility(View.VISIBLE);
		}
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);
	}

	/**
	 * Starts a refresh unless one is in flight. While the static NotesUpdater.updating flag is set
	 * it posts TimelineRefreshRunnable after 1000 ms instead of calling the updater; otherwise
	 * mode 12 calls refreshPageCount and every other mode refreshLatest. With an empty store the
	 * loading footer is shown first in both cases.
	 */
	void requestRefresh() {
		if (!loading) {
			loading = true;
			if (NotesUpdater.updating) {
				if (noteStore.countItems() == 0) {
					showLoadingFooter();
				}
				// Cleared before posting so a later requestRefresh call is not blocked by this
				// deferred attempt.
				loading = false;
				handler.postDelayed(new TimelineRefreshRunnable(this), 1000L);
			} else {
				if (noteStore.countItems() == 0) {
					showLoadingFooter();
				}
				if (mode == 12) {
					timelineUpdater.refreshPageCount();
				} else {
					timelineUpdater.refreshLatest();
				}
			}
		}
	}

	/**
	 * Merges the head of pendingNotifications using the id lists that NotificationProcessTask
	 * built from that same head, so it must run after that task. A successful acknowledged
	 * notification for this timeline first clears the list; then additions, updates, deletions and
	 * replacements are applied, the list is shown, the update type adjusts header and footer, and
	 * the head is removed. Does nothing on an empty queue.
	 */
	void applyPendingNotification() {
		if (pendingNotifications != null && pendingNotifications.size() > 0) {
			NotesUpdaterNotification notification;
			synchronized (LOCK) {
				notification = pendingNotifications.get(0);
			}
			// A successful, acknowledged notification carrying this timeline's token wipes the
			// adapter list and loadedNoteIds, so the additions below start from an empty list.
			if (notification.code == 0
					&& timelineId == notification.token) {
				if (notification.acknowledged) {
					synchronized (LOCK) {
						timelineAdapter.items.clear();
					}
					loadedNoteIds.clear();
					timelineUpdater.items = (ArrayList<NoteStoreItem>) timelineAdapter.items;
					timelineAdapter.notifyDataSetChanged();
				}
			}

			// In a combin-sorted store each added id that is not found is read from noteStore and
			// inserted at its sorted position; otherwise it is appended unless loadedNoteIds
			// already holds it. Ids without exactly one matching row are skipped.
			if (addedNoteIds != null && addedNoteIds.size() > 0) {
				List<String> targeNoteIds = addedNoteIds;
				boolean addingUpdated = false;
				boolean combinSorted = noteStore.isCombinSorted();
				for (String targetNoteId : targeNoteIds) {
					if (combinSorted) {
						int idx = NoteIdUtils.binarySearchCombinId(
								targetNoteId, true,
								(ArrayList<NoteStoreItem>) timelineAdapter.items);
						if (idx == -1) {
							int insertPos = NoteIdUtils.insertionIndex(
									targetNoteId,
									(ArrayList<NoteStoreItem>) timelineAdapter.items);
							// Single quotes in the id are doubled so it stays inside the SQL
							// string literal; for example it's becomes it''s.
							String selection = String.format(
									"combin_id='%s'", escapeQuotes(targetNoteId));
							List<? extends AbstractStoreItem> items = noteStore
									.queryItems(selection, false, 1);
							if (items != null && items.size() == 1) {
								NoteStoreItem noteItem = (NoteStoreItem) items
										.get(0);
								if (noteItem != null) {
									synchronized (LOCK) {
										timelineAdapter.items.add(insertPos, noteItem);
									}
									addingUpdated = true;
								}
							}
						}
					} else {
						String selection = String.format(
								"combin_id='%s'", escapeQuotes(targetNoteId));
						List<? extends AbstractStoreItem> items = noteStore
								.queryItems(selection, false, 1);
						if (items != null && items.size() == 1) {
							NoteStoreItem noteItem = (NoteStoreItem) items
									.get(0);
							if (noteItem != null) {
								if (!loadedNoteIds.contains(targetNoteId)) {
									synchronized (LOCK) {
										timelineAdapter.items.add(noteItem);
									}
									loadedNoteIds.add(targetNoteId);
									addingUpdated = true;
								}
							}
						}
					}
				}
				if (addingUpdated) {
					timelineUpdater.items = (ArrayList<NoteStoreItem>) timelineAdapter.items;
					timelineAdapter.notifyDataSetChanged();
				}
			}
			// Updates change no list contents: finding at least one of the ids in the list only
			// triggers notifyDataSetChanged so the rows redraw.
			if (updatedNoteIds != null && updatedNoteIds.size() > 0) {
				List<String> targeNoteIds = updatedNoteIds;
				boolean updateing = false;
				int idx;
				boolean combinSorted = noteStore.isCombinSorted();
				for (String targetNoteId : targeNoteIds) {
					if (combinSorted) {
						idx = NoteIdUtils.binarySearchCombinId(
								targetNoteId, true,
								(ArrayList<NoteStoreItem>) timelineAdapter.items);
					} else {
						if (loadedNoteIds.contains(targetNoteId))
							idx = loadedNoteIds.indexOf(targetNoteId);
						else
							idx = -1;
					}
					if (idx != -1) {
						updateing = true;
					}
				}
				if (updateing) {
					timelineUpdater.items = (ArrayList<NoteStoreItem>) timelineAdapter.items;
					timelineAdapter.notifyDataSetChanged();
				}
			}
			// Each deleted id that is found is removed from the adapter. In the unsorted path the
			// index comes from loadedNoteIds and both lists drop that index together; in the
			// sorted path loadedNoteIds is pruned only by the removeAll below.
			if (deletedNoteIds != null && deletedNoteIds.size() > 0) {
				List<String> targeNoteIds = deletedNoteIds;
				boolean updated = false;
				boolean combinSorted = noteStore.isCombinSorted();
				// This local list shadows the field of the same name and collects only the ids
				// actually removed.
				List<String> deletedNoteIds = new ArrayList<String>();
				int idx = -1;
				for (String targetNoteId : targeNoteIds) {
					if (combinSorted) {
						idx = NoteIdUtils.binarySearchCombinId(
								targetNoteId, true,
								(ArrayList<NoteStoreItem>) timelineAdapter.items);
					} else {
						if (loadedNoteIds.contains(targetNoteId))
							idx = loadedNoteIds.indexOf(targetNoteId);
						else
							idx = -1;
					}
					if (idx != -1) {
						deletedNoteIds.add(targetNoteId);
						synchronized (LOCK) {
							timelineAdapter.items.remove(idx);
						}
						if (!combinSorted)
							loadedNoteIds.remove(idx);
						updated = true;
					}
				}
				// The cover header is hidden as soon as no notes remain.
				if (coverHeader != null && timelineAdapter.getCount() <= 0) {
					coverHeader.setVisibility(View.GONE);
				}
				if (updated) {
					if (deletedNoteIds.size() > 0) {
						loadedNoteIds.removeAll(deletedNoteIds);
					}
					timelineUpdater.items = (ArrayList<NoteStoreItem>) timelineAdapter.items;
					timelineAdapter.notifyDataSetChanged();
				}
			}

			// Replacements take effect only in combin-sorted stores; applyReplacedItems returns
			// early otherwise.
			if (replacedItems != null && replacedItems.size() > 0) {
				applyReplacedItems(replacedItems);
			}

			// Whatever the notification type, the header spinner and tap tip are hidden, the list
			// and track are shown, and the scroll listener is attached.
			refreshTipView.setVisibility(View.GONE);
			headerProgressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			timelineTrack.setVisibility(View.VISIBLE);

			listView.setOnScrollListener(scrollListener);

			// Only notifications carrying this timeline's token change footer and header state.
			if (timelineId == notification.token) {
				if (notification.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_LATEST) {
					if (timelineAdapter.items != null
							&& timelineAdapter.items.size() > 0) {
						// When a latest refresh added notes while the cover header is not showing,
						// the cover layout is rebuilt; if the list is at its top it is shifted up
						// by 120 dp and the scroll listener is given the same offset.
						if (addedNoteIds != null && addedNoteIds.size() > 0) {
							if (coverHeader == null || coverHeader.getVisibility() != View.VISIBLE) {
								updateCoverLayout();

								if (listView.getFirstVisiblePosition() == 0) {
									int offset = DisplayUtil.dpToPx(
											this, 120.0f);
									listView.setSelectionFromTop(0, -offset);
									scrollListener.setHeaderOffset(offset);
								}
							}
						}
					}
					onRefreshComplete();
				} else if (notification.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_DELETED) {
					// For deletions a non-zero code other than 404 goes to the base error handler;
					// code 404 is passed over silently.
					if (notification.code != 0
							&& 404 != notification.code) {
						super.handleError(notification.code,
								new AppException(notification.code), -1);
					}
				} else if (notification.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_MORE
						|| notification.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_FRACTURE) {
					// MORE and FRACTURE results re-enable loadMore and put the footer back in its
					// no-more state.
					hasMore = true;
					showNoMoreFooter();
				}
			}
			// The head is removed only after it has been applied, which lets NotificationCallback
			// decide from the remaining size whether another round is needed.
			if (pendingNotifications.size() > 0) {
				synchronized (LOCK) {
					pendingNotifications.remove(0);
				}
			}
		}
	}

	/**
	 * Undoes the pull-up stretch by writing back the margin saved in footerBottomMargin; does
	 * nothing before a pull-up move has saved one.
	 */
	void restoreFooterMargin() {
		if (footerContent != null && footerBottomMargin >= 0) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
			layoutParams.bottomMargin = footerBottomMargin;
			footerContent.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Needs a current profile even on another user's timeline, where user.cover is loaded instead
	 * of the profile's cover.
	 */
	void reloadCover() {
		Profile profile = ProfileStore.getCurrentProfile();
		if (profile != null) {
			loadCover(isSelf ? profile.cover : user.cover);
		}
	}

	/**
	 * Only acts on the own timeline, showing the current profile's icon with its gender passed to
	 * the avatar loader.
	 */
	void reloadProfileAvatar() {
		if (isSelf) {
			Profile profile = ProfileStore.getCurrentProfile();
			if (profile != null) {
				String icon = profile.icon;
				ImageLoader.displayAvatar(userPhoto, this, icon, profile.gender);
			}
		}
	}

	/**
	 * Starts the first page load (NoteLoadTask mode 1) only when notes may be shown and the
	 * adapter is still empty, so repeated calls after data arrived do nothing.
	 */
	void loadInitialNotes() {
		if (canLoadNotes() && timelineAdapter.items.size() <= 0) {
			NoteLoadTask task = new NoteLoadTask(1);
			addTask(TaskRunner.run(task, task.callback));
		}
	}

	/**
	 * Builds the cover stats line as account age, then count and suffix, plus an organization
	 * count for type 2 users outside mode 12, and shows the master's name for type 2 users of
	 * orgType 1.
	 */
	void updateUserStats() {
		EmotionHelper.setEmoticonText(userNameView, user.getMemoName());
		TextView statsView = userStatsView;
		User currentUser = user;
		int notesCount = currentUser.notesCount;
		if (countDirty) {
			countDirty = false;
			notesCount = timelineAdapter.getCount();
		}
		// The plural suffix is used only above one, so 0 and 1 both take the singular resource.
		int suffixRes = notesCount > 1 ? R.string.notes_count_suffix
				: R.string.note_count_suffix;
		boolean showOrgCount = currentUser.type == 2 && mode != 12;
		String orgCount = null;
		if (showOrgCount) {
			// orgType 1 and 2 show the class count and orgType 3 the student count.
			switch (currentUser.orgType) {
			case 1:
			case 2:
				orgCount = String.format(getResources()
						.getString(R.string.user_status_class_count),
						Integer.valueOf(currentUser.classCount));
				break;
			case 3:
				orgCount = String.format(getResources()
						.getString(R.string.user_status_student_count),
						Integer.valueOf(currentUser.studentCount));
				break;
			default:
				break;
			}
		}
		StringBuilder builder = new StringBuilder();
		Calendar createdAt = currentUser.createdAt;
		Calendar now = Calendar.getInstance();
		// Milliseconds since account creation; negative when createdAt lies in the future.
		long elapsed = now.getTime().getTime() - createdAt.getTime().getTime();
		// Relative account age; older or future dates are shown as a date
		String createdText;
		// Up to five minutes in the future still counts as now. Example: 90,000 ms is more than a
		// minute and at most an hour, so amount = 90000 / 60000 = 1 with the singular minute
		// string; 7,200,000 ms gives 2 with the plural hour string.
		if (elapsed > -300000L) {
			if (elapsed < 60000L) {
				createdText = XddApp.appContext.getText(R.string.account_create_time_now).toString();
			} else if (elapsed <= 3600000L) {
				long amount = elapsed / 60000L;
				createdText = amount == 1L
						? "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_hour_min)
						: "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_hour_mins);
			} else if (elapsed <= 86400000L) {
				long amount = elapsed / 3600000L;
				createdText = amount == 1L
						? "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_day_hour)
						: "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_day_hours);
			} else if (elapsed <= 604800000L) {
				long amount = elapsed / 86400000L;
				createdText = amount == 1L
						? "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_week_day)
						: "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_week_days);
			} else if (elapsed <= 2592000000L) {
				long amount = elapsed / 604800000L;
				createdText = amount == 1L
						? "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_month_week)
						: "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_month_weeks);
			} else if (elapsed <= 31536000000L) {
				long amount = elapsed / 2592000000L;
				createdText = amount == 1L
						? "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_year_month)
						: "" + amount
						+ XddApp.appContext.getText(R.string.account_create_time_less_than_one_year_months);
			} else if (now.get(Calendar.YEAR) != createdAt.get(Calendar.YEAR)) {
				createdText = DateUtil.getDateFormat().format(createdAt.getTime());
			} else {
				createdText = new SimpleDateFormat("MM-dd HH:mm").format(createdAt.getTime());
			}
		} else {
			createdText = DateUtil.getDateFormat().format(createdAt.getTime());
		}
		String stats = builder.append(createdText).append(", ")
				.append(postsCount != 0 && mode == 5 ? String.valueOf(postsCount) : String.valueOf(notesCount))
				.append(getResources().getString(suffixRes)).toString();
		statsView.setText(showOrgCount ? stats + ", " + orgCount : stats);
		// For type 2 users of orgType 1 the master is found through the school linked to userId
		// and shown by full name.
		if (user.type == 2 && user.orgType == 1) {
			masterNameView.setVisibility(View.VISIBLE);
			User master = UserDao.getUser(SchoolDao.getSchoolByUserId(userId).master);
			if (master != null) {
				String fullName = master.getFullName();
				masterNameView.setVisibility(View.VISIBLE);
				EmotionHelper.setEmoticonText(masterNameView,
						String.format(getString(R.string.master_info), fullName));
			}
		} else {
			masterNameView.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-fetches the relation list for this user; TimelineCommonFriendsListener receives the
	 * result.
	 */
	void refreshConnection() {
		addTask(TaskRunner.run(new ConnectionListRequest(userId, Boolean.valueOf(false)),
				new TimelineCommonFriendsListener(this)));
	}

	/**
	 * Opens the member list for userId with a slide-left transition.
	 */
	protected final void openOrgMembers() {
		Intent intent = new Intent(this, OrgMemberActivity.class);
		intent.putExtra("com.brinotro.xdd.org_member_activity.userid", userId);
		startWithTitleOrPic(intent, title, titlePicId);
		overridePendingTransition(R.anim.pull_slide_left_in,
				R.anim.pull_slide_left_out);
	}

	/**
	 * Request 12 forwards a chosen point of interest to PublishActivity with type extra 3; request
	 * 14 in mode 12 drops an unfavorited note from the store and the list; request 26 reloads the
	 * user and header on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case 12:
			if (data != null && data.getExtras() != null) {
				Intent publishIntent = new Intent(UserTimelineActivity.this,
						PublishActivity.class);
				publishIntent.putExtra("com.brinotro.xdd.yuan.Type", 3);
				publishIntent
						.putExtra(
								"com.brinotro.xdd.yuan.Object",
								(PointsOfInterest) data.getExtras()
										.get("com.brinotro.xdd.yuan.Object"));
				startWithTitleOrPic(publishIntent, title, titlePicId);
			}
			break;

		case 14:
			if (mode == 12 && data != null && data.getExtras() != null) {
				// The note is looked up to rebuild its combined id from creation time and id, the
				// key used both by noteStore.removeId and by the list search below.
				Note note = NoteStore.findById(data.getExtras().getString(
						"com.brinotro.xdd.yuan.unfav.noteid"));
				String noteId = NoteIdUtils.combineIdWithSuffix(
						note.createAt.getTimeInMillis(), note.id);
				noteStore.removeId(noteId);

				// 更新当前列表
				boolean updated = false;
				boolean combinSorted = noteStore.isCombinSorted();
				List<String> deletedNoteIds = new ArrayList<String>();

				int idx = -1;
				// Same lookup as the deletions in applyPendingNotification: binary search when
				// sorted, the loadedNoteIds index otherwise.
				if (combinSorted) {
					synchronized (LOCK) {
						idx = NoteIdUtils.binarySearchCombinId(noteId, true,
								(ArrayList<NoteStoreItem>) timelineAdapter.items);
					}
				} else {
					if (loadedNoteIds.contains(noteId))
						idx = loadedNoteIds.indexOf(noteId);
				}

				if (idx != -1) {
					deletedNoteIds.add(noteId);

					synchronized (LOCK) {
						timelineAdapter.items.remove(idx);
					}
					updated = true;
				}
				if (coverHeader != null && timelineAdapter.getCount() <= 0) {
					coverHeader.setVisibility(View.GONE);
				}
				if (updated) {
					if (deletedNoteIds.size() > 0) {
						loadedNoteIds.removeAll(deletedNoteIds);
					}
					timelineUpdater.items = (ArrayList<NoteStoreItem>) timelineAdapter.items;
					timelineAdapter.notifyDataSetChanged();
				}
			}
			break;

		// Request 26 is the one openPhotoGrid starts.
		case 26:
			if (resultCode == RESULT_OK) {
				user = UserDao.getUser(userId);
				refreshHeader();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Takes cover, avatar and gender from the current profile for the own timeline and from user
	 * otherwise, then loads the cover. For type 1 users the avatar goes to userPhoto when the
	 * viewer is self, the user is the secretary or a kid, or the connection is not pending, and to
	 * userIcon otherwise; other types always use userPhoto.
	 */
	void refreshHeader() {
		if (user != null) {
			Profile profile = ProfileStore.getCurrentProfile();
			String cover = null;
			String thumb = null;
			int gender = 0;
			if (profile != null) {
				cover = profile.cover;
				thumb = profile.icon;
				gender = profile.gender;
			}
			if (!isSelf)
				cover = user.cover;
			if (!isSelf)
				thumb = user.icon;
			loadCover(cover);
			if (!isSelf)
				gender = user.gender;
			if (user.type == 1) {
				if (isSelf || isSecretary || user.isKid()
						|| (connection != null && !connection.pending)) {
					ImageLoader.displayAvatar(userPhoto, this, thumb, gender);
				} else {
					ImageLoader.displayAvatar(userIcon, this, thumb, gender);
				}
			} else {
				ImageLoader.displayAvatar(userPhoto, this, thumb, gender);
			}
		}
	}

	/**
	 * Runs CoverLoadTask through TaskRunner and hands completion to TimelineCoverBitmapListener.
	 */
	void loadCover(String cover) {
		CoverLoadTask task = new CoverLoadTask(cover);
		TaskRunner.run(task, new TimelineCoverBitmapListener(this));
	}

	/**
	 * Sets the user_cover view to the screen width; -1 makes it square, so a 1080 px wide screen
	 * gives a 1080 x 1080 cover, and any other value is used as the height in pixels.
	 */
	void adjustCoverHeight(View coverView, int coverHeight) {
		View coverImage = coverView.findViewById(R.id.user_cover);

		ViewGroup.LayoutParams coverLayoutParams = coverImage.getLayoutParams();
		coverLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
		if (coverHeight == -1)
			coverLayoutParams.height = coverLayoutParams.width;
		else
			coverLayoutParams.height = coverHeight;
		coverImage.setLayoutParams(coverLayoutParams);
	}

	/**
	 * Reads userId, mode and flags from the extras, builds the adapter and cover header, calls
	 * setupTimeline to choose the store and updater, then attaches the adapter and registers the
	 * notes receiver. Missing extras finish the activity before any of this.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_timeline_activity);

		// A failed layout skips setup, including receiver registration.
		if (contentViewFailed)
			return;

		Bundle data = getIntent().getExtras();
		if (data == null) {
			finish();
			return;
		}

		userId = data.getString("com.brinotro.xdd.yuan.String");
		mode = data.getInt("com.brinotro.xdd.yuan.Int", 0);
		// Both comparisons call equals on userId, so a missing String extra fails here.
		isSelf = userId.equals(AccountDao.getCurrentUserId());
		isSecretary = userId.equals(AccountDao.defaultObjectId);
		isMyTimeline = data.getBoolean("com.brinotro.xdd.yuan.Type");
		fromUserProfile = data.getBoolean("userprofile_timeline", false);

		loadedNoteIds = new ArrayList<String>();
		pendingNotifications = new ArrayList<NotesUpdaterNotification>();

		user = UserDao.getUser(userId);

		titleBar = (TitleActionBar) findViewById(R.id.title_bar);
		titleBar.configure(1, title, titlePicId, title,
				0, null,
				R.drawable.ic_friends);
		titleBar.setActionListener(new TimelineTitleBarListener(this));

		// Records whether the caller passed the menu icon as the title picture.
		showMenuIcon = titlePicId == R.drawable.ic_menu;

		headerProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		refreshTipView = (TextView) findViewById(R.id.tap_refresh_tip);
		headerProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		timelineTrack = (ImageView) findViewById(R.id.timeline_track);

		listView = (ListView) findViewById(R.id.timeline_list_view);

		unreadView = (TextView) findViewById(R.id.tv_menu_unread);

		refreshTipView.setOnClickListener(new TimelineShowPanelClickListener(
				this));

		// Mode 12 and kid users get adapter variant 1, all others 0.
		boolean individualized = mode == 12 || (user != null && user.isKid());
		timelineAdapter = new NoteListAdapter(this, this,
				individualized ? 1 : 0,
				isSecretary);
		// Only mode 12 lists get a note delete listener.
		if (mode == 12) {
			timelineAdapter.setListener(new TimelineNoteDeleteListener(this));
		}

		// The cover header is inflated and added only while coverView is null; the list stays
		// invisible until applyPendingNotification shows it.
		if (coverView == null) {
			coverView = LayoutInflater.from(XddApp.appContext).inflate(
					R.layout.friend_cover_row, null);

			screenWidth = getResources().getDisplayMetrics().widthPixels;
			adjustCoverHeight(coverView, -1);

			coverImage = (ImageView) coverView
					.findViewById(R.id.user_cover_image);
			coverHeader = (RelativeLayout) coverView
					.findViewById(R.id.cover_header);

			listView.addHeaderView(coverView);
			listView.setVisibility(View.INVISIBLE);
		}
		// Creates noteStore, timelineUpdater and scrollListener, which the notification path uses
		// later; when no user is stored for userId none of them are created.
		setupTimeline();

		listView.setAdapter(timelineAdapter);

		IntentFilter notesFilter = new IntentFilter("com.brinotro.xdd.yuan.notesupdater");
		registerReceiver(notesReceiver, notesFilter);
	}

	@SuppressWarnings("unchecked")
	void setupTimeline() {
		user = UserDao.getUser(userId);
		if (user != null) {
			if (isSelf) {
				if (mode == 12) {
					title = getString(R.string.note_favorite_timeline);
					titleBar.setTitleText(title);
				} else if (ProfileStore.getCurrentProfile() != null) {
					title = ProfileStore.getCurrentProfile().name;
				} else {
					title = null;
				}
			} else if (user != null) {
				if (mode == 5) {
					title = getString(R.string.publish_title_entry_post);
				} else if (user.isKid()) {
					title = getString(R.string.parent_shared_timeline_title);
				} else if (isSecretary) {
					title = getString(R.string.settings_item_xdd_secretary);
				} else {
					title = user.getMemoName();
				}
			}
			if (title != null)
				titleBar.setTitleText(title);
			// Restricted timelines hide the right action; otherwise the secretary gets a chat icon
			// with an unread badge capped at 99+, so 150 unread shows 99+ and 7 shows 7.
			if (isRestrictedTimeline())
				titleBar.setRightVisible(false);
			else {
				if (isSecretary) {
					titleBar.showChatIcon();
					int unreadCount = DictionaryDao.getChatUnreadCount();
					if (unreadCount > 0) {
						unreadView.setVisibility(View.VISIBLE);
						String unreadContent = unreadCount > 99 ? "99+"
								: String.valueOf(unreadCount);
						unreadView.setText(unreadContent);
					} else {
						unreadView.setVisibility(View.GONE);
					}
				}
			}

			ProfileCoverEntries.setupProfileEntries(this, user, coverView, title,
					titlePicId);

			coverView.setOnClickListener(new TimelineRetryClickListener(this));

			userPhoto = (CircularImage) coverView
					.findViewById(R.id.usr_cover_user_photo);

			userNameView = (TextView) coverView
					.findViewById(R.id.user_cover_user_name);
			userStatsView = (TextView) coverView
					.findViewById(R.id.user_cover_user_stats);
			masterNameView = (TextView) coverView
					.findViewById(R.id.master_name);

			userPhoto.setOnClickListener(new TimelineAvatarClickListener(this));
			// A long-press handler on the avatar is added only when the viewer may edit this
			// cover.
			if (canEditCover())
				userPhoto.setOnLongClickListener(new PhotoLongClickListener(user.icon, this));

			userIcon = (ImageView) coverView.findViewById(R.id.user_icon);
			userIcon.setOnLongClickListener(new PhotoLongClickListener(user.icon, this));
			waitingTextView = (TextView) coverView
					.findViewById(R.id.waiting_text);
			commonCountView = (TextView) coverView
					.findViewById(R.id.common_count);
			waitingProgressBar = (ProgressBar) coverView
					.findViewById(R.id.progressbar);
			addFriendView = (TextView) coverView
					.findViewById(R.id.cover_add_friend);
			addFriendView.setOnClickListener(this);

			acceptRejectView = coverView
					.findViewById(R.id.cover_accept_reject);
			acceptFriendView = (TextView) coverView
					.findViewById(R.id.cover_accept_friend);
			acceptFriendView.setOnClickListener(this);
			rejectFriendView = (TextView) coverView
					.findViewById(R.id.cover_reject_friend);
			rejectFriendView.setOnClickListener(this);

			String timelineStoreName;
			ItemStore parent;
			int noteType = 5;
			if (isMyTimeline) {
				parent = ItemStore.myStore();
				timelineStoreName = "my timeline";
				noteType = 1;
			} else if (mode == 5) {
				parent = ItemStore.userPostStore(userId);
				timelineStoreName = ((user != null) ? user.getMemoName()
						+ "_post_" : "") + " timeline";
			} else if (mode == 12) {
				parent = ItemStore.favoriteStore();
				// The favorite store is cleared on every setup, so mode 12 starts with an empty
				// store.
				parent.clear();
				timelineStoreName = "favorite";
				noteType = 12;
			} else {
				parent = ItemStore.userStore(userId);
				noteType = 3;
				timelineStoreName = ((user != null) ? user.getMemoName() : "")
						+ " timeline";
			}
			this.noteStore = parent;

			this.timelineUpdater = new NotesUpdater(XddApp.appContext,
					timelineStoreName, this.userId, noteType);
			// NotesUpdater.lastId is read right after construction and kept as timelineId, the
			// token later compared with each notification's token.
			this.timelineId = NotesUpdater.lastId;
			// No notification round is running yet.
			this.loadIdle = true;
			this.timelineUpdater.items = (ArrayList<NoteStoreItem>) this.timelineAdapter.items;

			this.scrollListener = new NoteListScrollListener(this, this,
					timelineAdapter, listView, user, isSelf);
		}

	}

	/**
	 * True for modes 5 and 12, for kid users, and for type 2 users when the viewer has no current
	 * school, when the user has orgType 1, or when the user has orgType 3 and a class in another
	 * school.
	 */
	final boolean isRestrictedTimeline() {
		boolean restricted = false;
		Profile profile = ProfileStore.getCurrentProfile();

		if (user.type == 2) {
			if (profile == null || profile.getCurrentSchoolId() == null
					|| profile.getCurrentSchoolId().length() == 0) {
				restricted = true;
			} else {
				School school = SchoolDao.getSchoolById(profile
						.getCurrentSchoolId());
				if (user.orgType == 3) {
					ClassEntity uClass = ClassDao.getClassByUserId(user.id);
					if (uClass != null && !school.id.equals(uClass.schoolId))
						restricted = true;
				} else if (user.orgType == 1) {
					restricted = true;
				}
			}
		}

		if (restricted || mode == 5
				|| mode == 12 || user.isKid()) {
			return true;
		}
		return false;
	}

	/**
	 * Notes may load for self, the secretary, kids, type 2 users, or when a connection exists that
	 * is not both pending and active; this is exactly the negation of setupFooter's condition for
	 * the add-info footer.
	 */
	final Boolean canLoadNotes() {
		return isSelf
				|| isSecretary
				|| user.isKid()
				|| !(connection == null || (connection.pending && connection.active))
				|| user.type == 2;
	}

	/**
	 * Refreshes user data by case: another user of type 2, a type 1 user not opened from a
	 * profile, or an unknown user runs fetchUser; a type 1 user from a profile runs fetchUserInfo
	 * for the secretary or a kid and fetchUserDetails otherwise. The own timeline fetches the user
	 * only if missing and always reloads the profile.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!isSelf) {
			if (user != null) {
				if (user.type == 2
						|| (user.type == 1 && !fromUserProfile)) {
					fetchUser();
				} else if (user.type == 1) {
					if (isSecretary || user.isKid()) {
						fetchUserInfo(true);
					} else {
						fetchUserDetails();
					}
				}
			} else {
				fetchUser();
			}
		} else {
			if (user == null) {
				fetchUser();
			}
			TaskRunner.run(ProfileRequest.createEmpty(), new TimelineReloadListener(this));
		}

		ProfileCoverEntries.setupProfileEntries(this, user, coverView, title,
				titlePicId);

		// While the activity is paused the receiver only queues notifications, so processing is
		// started here.
		if (pendingNotifications.size() > 0) {
			requestNotifications();
		}

		timelineAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// Stops the updater's worker while the activity is paused.
		super.onPause();
		if (timelineUpdater != null)
			timelineUpdater.cancelWorker();
	}

	@Override
	protected void onDestroy() {
		// onCreate can return before the receiver is registered, and unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered; the catch absorbs
		// that.
		try {
			if (notesReceiver != null) {
				unregisterReceiver(notesReceiver);
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void handleError(int what, AppException e,
			final int action) {
		super.handleError(what, e, action);
	}

	/**
	 * Requests the user with all five include flags set; the listener receives refreshDisplay.
	 */
	void fetchUserInfo(final boolean refreshDisplay) {
		UserInfoTask task = new UserInfoTask(userId, true, true, true, true,
				true);
		addTask(TaskRunner.run(task, new TimelineUserLoadListener(this,
				refreshDisplay)));
	}

	/**
	 * Carries the include flags into UserListRequest.withCountFilters, which execute builds and
	 * runs.
	 */
	private final class UserInfoTask extends BackgroundTask {
		String userId;
		Boolean includeBasic, includeStats, includeSchool, includeMaster,
				includeFriends;

		public UserInfoTask(String userId, Boolean includeBasic,
				Boolean includeStats, Boolean includeSchool,
				Boolean includeMaster, Boolean includeFriends) {
			this.userId = userId;
			this.includeBasic = includeBasic;
			this.includeStats = includeStats;
			this.includeSchool = includeSchool;
			this.includeMaster = includeMaster;
			this.includeFriends = includeFriends;
		}

		@Override
		public final void execute() throws Exception {
			UserListRequest.withCountFilters(userId,
					includeBasic, includeStats, includeSchool, includeMaster,
					includeFriends).execute();
		}
	}

	/**
	 * Wraps the single userId in a set for RemoveUsersTask; TimelineProfileLoadListener handles
	 * completion.
	 */
	private void fetchUser() {
		Set<String> userIds = new HashSet<String>();
		userIds.add(userId);

		RemoveUsersTask task = new RemoveUsersTask(userIds);
		addTask(TaskRunner.run(task, new TimelineProfileLoadListener(
				this)));
	}

	/**
	 * Calls UserListRequest.preloadUsers with the ids and false; exceptions are printed and not
	 * rethrown from execute.
	 */
	final class RemoveUsersTask extends BackgroundTask {
		final Set<String> userIds;

		private RemoveUsersTask(Set<String> userIds) {
			super();
			this.userIds = userIds;
		}

		@Override
		public final void execute() throws Exception {
			try {
				UserListRequest.preloadUsers(userIds, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Just a place holder
	private final class EmptyTask extends BackgroundTask {
		@Override
		public final void execute() throws Exception {

		}

	}

	/**
	 * Type 2 users pass EmptyTask, so TimelineRelationListener is given to TaskRunner without a
	 * connection request; other users request their single connection.
	 */
	final void fetchUserDetails() {
		addTask(TaskRunner.run(user.type == 2 ? new EmptyTask()
				: new ConnectionListRequest(userId, ConnectionListRequest.Mode.SINGLE),
				new TimelineRelationListener(this)));
	}

	/**
	 * Loads the cover at MEDIUM size, first from the file cache using the cover view's current
	 * width and height, and only on a miss downloads it through ImageRequest into the same cache
	 * and reads it again.
	 */
	private final class CoverLoadTask extends BackgroundTask {
		String imageUrl;

		public CoverLoadTask(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public final void execute() throws Exception {
			coverBitmap = ImageFileCache.getInstance().loadBitmap(
					imageUrl, ImageRequest.ImageSize.MEDIUM, coverImage.getWidth(),
					coverImage.getHeight());
			if (coverBitmap == null) {
				ImageRequest request = new ImageRequest(
						ImageFileCache.getInstance(), imageUrl,
						ImageRequest.ImageSize.MEDIUM);
				request.execute();

				coverBitmap = ImageFileCache.getInstance().loadBitmap(
						imageUrl, ImageRequest.ImageSize.MEDIUM, coverImage.getWidth(),
						coverImage.getHeight());
			}
		}

	}

	/**
	 * The waiting spinner is shown for every click before the id is checked; the three cover
	 * buttons then send ConnectionRequest codes 101 for add, 103 for accept and 104 for reject,
	 * each with its own listener.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		waitingProgressBar.setVisibility(View.VISIBLE);

		switch (id) {
		case R.id.cover_add_friend:
			// 请求加关注
			ConnectionRequest cr1 = new ConnectionRequest(userId, 101);
			TaskRunner.run(cr1, new TimelineFriendStatusListener(
					this));
			break;

		case R.id.cover_accept_friend:
			ConnectionRequest cr2 = new ConnectionRequest(userId, 103);
			TaskRunner.run(cr2, new TimelineFriendAddListener(
					this));
			break;

		case R.id.cover_reject_friend:
			ConnectionRequest cr3 = new ConnectionRequest(userId, 104);
			TaskRunner.run(cr3, new TimelineDeleteListener(
					this));
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing until the standard footer has been inflated at least once, since the info
	 * footer sets none of these views.
	 */
	final void showLoadingFooter() {
		if (footerTipView != null && footerProgressBar != null
				&& noMoreNotesFlower != null) {
			footerTipView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.VISIBLE);
			noMoreNotesFlower.setVisibility(View.GONE);
		}
	}

	private void showNoMoreFooter() {
		if (footerTipView != null && footerProgressBar != null
				&& noMoreNotesFlower != null) {
			footerTipView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.GONE);
			noMoreNotesFlower.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ends the refresh started by requestRefresh and returns the footer to its no-more state.
	 */
	final void onRefreshComplete() {
		if (loading) {
			loading = false;
		}
		this.showNoMoreFooter();
	}

	/**
	 * Passes the chosen ids to the updater's reviewNotes.
	 */
	@Override
	public final void onItemsChosen(List<String> ids) {
		timelineUpdater.reviewNotes(ids);
	}

	/**
	 * Reads one page from noteStore in a TaskRunner task and leaves it in items, with resultMode,
	 * for TimelineDataListener. Load mode 1 is the first load; any other value loads the page
	 * after the last shown note.
	 */
	final class NoteLoadTask extends BackgroundTask {
		private int loadMode;

		private int nextMode;

		public TaskRunner.TaskCallback callback = new TimelineDataListener(this);

		final UserTimelineActivity activity = UserTimelineActivity.this;

		List<? extends AbstractStoreItem> items;

		int resultMode;

		public NoteLoadTask(int mode) {
			loadMode = mode;
			// nextMode is 1 for the first load and 2 for every other load mode.
			nextMode = mode != 1 ? 2 : 1;

		}

		@Override
		public final void execute() throws Exception {
			List<? extends AbstractStoreItem> newItems;
			// A first load is skipped when the list already has notes or the store is empty;
			// resultMode is then 4 if a footer exists and 1 otherwise.
			if (loadMode == 1
					&& (timelineAdapter.items.size() != 0 || noteStore
							.countItems() == 0)) {
				if (footerView != null)
					resultMode = 4;
				else
					resultMode = nextMode;
				items = null;
				return;
			}

			// Rows with combin_id below the last shown item, at most 25, form the next page; the
			// outer mode 12 never pages and yields an empty list.
			if (loadMode != 1
					&& timelineAdapter.items.size() != 0) {
				if (mode == 12) {
					newItems = new ArrayList<NoteStoreItem>();
				} else {
					String lastLID;
					synchronized (LOCK) {
						lastLID = timelineAdapter.items.get(timelineAdapter.items.size() - 1)
								.combinId;
					}
					String selection = String.format("combin_id<'%s'", escapeQuotes(lastLID));
					newItems = noteStore.queryItems(selection, false, 25);
				}
			} else {
				// A first load, or paging from an empty list, starts from the store's recent list.
				newItems = noteStore.listRecent();
			}
			// An empty page leaves items null, the same as a skipped load.
			if (newItems.size() == 0) {
				resultMode = nextMode;
				items = null;
				return;
			}
			resultMode = nextMode;
			items = newItems;
		}

	}

	/**
	 * Own timeline: first button row, header only when notes exist. Secretary, kid, type 2 or any
	 * known connection: a pending connection shows the second row and the profile entry, then a
	 * waiting label if active or accept/reject buttons if not; otherwise the first row. Anyone
	 * else: header hidden, add-friend button shown and the adapter list emptied.
	 */
	final void updateCoverLayout() {
		RelativeLayout rIconButton1 = (RelativeLayout) coverView.findViewById(R.id.icon_button_1);
		RelativeLayout rIconButton2 = (RelativeLayout) coverView.findViewById(R.id.icon_button_2);
		if (isSelf) {
			if (timelineAdapter.items.size() > 0) {
				coverHeader.setVisibility(View.VISIBLE);
			} else {
				coverHeader.setVisibility(View.GONE);
			}
			rIconButton1.setVisibility(View.VISIBLE);
			rIconButton2.setVisibility(View.GONE);
		} else if (isSecretary || user.isKid() || connection != null
				|| user.type == 2) {
			if (connection != null && connection.pending) {
				rIconButton1.setVisibility(View.GONE);
				rIconButton2.setVisibility(View.VISIBLE);
				addFriendView.setVisibility(View.GONE);
				ProfileCoverEntries.showProfileEntry(this, user, coverView,
						title, titlePicId);
				if (connection.pending) {
					ImageLoader
							.displayUserAvatar(userPhoto, this, user);
					if (connection.active) {
						coverHeader.setVisibility(View.GONE);
						waitingTextView.setVisibility(View.VISIBLE);
						acceptRejectView.setVisibility(View.GONE);
					} else {
						if (timelineAdapter.items.size() > 0) {
							coverHeader.setVisibility(View.VISIBLE);
						} else {
							coverHeader.setVisibility(View.GONE);
						}
						waitingTextView.setVisibility(View.GONE);
						acceptRejectView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				rIconButton1.setVisibility(View.VISIBLE);
				rIconButton2.setVisibility(View.GONE);
				if (timelineAdapter.items.size() > 0) {
					coverHeader.setVisibility(View.VISIBLE);
				} else {
					coverHeader.setVisibility(View.GONE);
				}
			}
		} else {
			coverHeader.setVisibility(View.GONE);
			rIconButton1.setVisibility(View.GONE);
			rIconButton2.setVisibility(View.VISIBLE);
			ProfileCoverEntries.showProfileEntry(this, user, coverView, title,
					titlePicId);
			addFriendView.setVisibility(View.VISIBLE);
			acceptRejectView.setVisibility(View.GONE);
			waitingTextView.setVisibility(View.GONE);
			synchronized (LOCK) {
				timelineAdapter.items.clear();
			}
			timelineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True for the own timeline or for a user the current profile isChargeOf.
	 */
	final boolean canEditCover() {
		Profile profile = ProfileStore.getCurrentProfile();
		return isSelf
				|| (profile != null && profile
						.isChargeOf(userId));
	}

	/**
	 * The result returns as request 26, which reloads the user and header in onActivityResult.
	 */
	public final void openPhotoGrid(int id) {
		Intent intent = new Intent(this, PhotoGridActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.Type", id);
		intent.putExtra("com.brinotro.xdd.medal_grid.student_id", userId);
		startForResultWithTitle(intent,
				26,
				title);
	}
	
	/**
	 * On release at the list top, scrolls back the excess of a stretched cover and sets
	 * isPullingUp; a later release with no excess while isPullingUp is still set calls
	 * requestRefresh. Every event is then passed to PullUpRefreshTouchListener, whose result is
	 * returned.
	 */
	final class TimelineTouchListener implements View.OnTouchListener {

		private PullUpRefreshTouchListener pullUpListener;

		public TimelineTouchListener() {
			this.pullUpListener = new PullUpRefreshTouchListener();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean intercept = false;
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isPullingUp = false;
				break;

			case MotionEvent.ACTION_UP:
				if (listView.getFirstVisiblePosition() == 0) {
					// Excess height of the stretched cover. Example: screenWidth 1080, top padding
					// 0 and cover bottom 1300 give 220, so the list scrolls 220 px over 440 ms.
					int value = coverView.getBottom() - listView.getPaddingTop()
							- screenWidth;
					if (value > 1) {
						// If the list is not filled, expand the last footer
						if (timelineAdapter.getCount() > 0) {
							// When every row already fits on screen the list cannot scroll by the
							// excess, so the footer's bottom padding grows first; an excess of 220
							// with the footer bottom at 1800 on a 1920 px screen gives 220 -
							// (-120) = 340 px extra.
							if ((listView.getCount() - listView.getChildCount()) == 0) {
								int bottom = footerView.getBottom()
										- getResources().getDisplayMetrics().heightPixels;
								bottom = value - bottom;
								if (bottom > 0) {
									if (footerBasePadding == 0) {
										footerBasePadding = footerView
												.getPaddingBottom();
									}
									footerView
											.setPadding(
													footerView.getPaddingLeft(),
													footerView.getPaddingTop(),
													footerView.getPaddingRight(),
													bottom + footerBasePadding);
								}
							}
						}
						listView.smoothScrollBy(value, value * 2);
						isPullingUp = true;
						// A synthetic release follows once the scroll time has passed, in case no
						// real one arrives.
						listView.postDelayed(new TouchCancelRunnable(),
								value * 2);
					} else if (isPullingUp) {
						isPullingUp = false;
						requestRefresh();
					}
				}
				break;

			// Any move cancels a pending spring-back refresh.
			case MotionEvent.ACTION_MOVE:
				isPullingUp = false;
				break;

			// A cancelled gesture is treated as a pull and gets a synthetic release on the next
			// frame.
			case MotionEvent.ACTION_CANCEL:
				isPullingUp = true;
				listView.post(new TouchCancelRunnable());
				break;

			default:
				break;
			}
			intercept = this.pullUpListener.onTouch(v, event);
			return intercept;
		}
	}

	/**
	 * If isPullingUp is still set when it runs, sends listView an ACTION_UP at (0, 0) so a release
	 * is processed; exceptions from dispatching are ignored.
	 */
	private final class TouchCancelRunnable implements Runnable {
		@Override
		public final void run() {
			if (isPullingUp) {
				try {
					listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0,
							0, 0));
				} catch (Exception e) {
					// Ignore the exception
				}
			}
		}

	}

	/**
	 * Tracks an upward drag that starts with the last row visible: each upward move adds its
	 * distance to footerContent's bottom margin, and any downward move stops tracking. Releasing
	 * more than 100 px above the start calls loadMore, and the margin is restored on release or
	 * cancel. Always returns false so the list still handles the events.
	 */
	private final class PullUpRefreshTouchListener implements View.OnTouchListener {

		private boolean monitoring = false;

		private float downY;

		private float lastY;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				int lastVisibleItem = listView.getLastVisiblePosition();
				int childCount = listView.getAdapter().getCount();

				Logger.printDebug(String.format(
						"PullUpRefreshTouchListener ACTION_DOWN lastVisibleItem: %d childCount: %d",
						lastVisibleItem, childCount));

				// Tracking starts only when the last adapter position of the list, headers and
				// footer included, is visible.
				if (lastVisibleItem >= childCount - 1) {
					downY = event.getY();
					lastY = downY;
					monitoring = true;
					Logger.printDebug("PullUpRefreshTouchListener ACTION_DOWN monitoring");
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				monitoring = false;
				restoreFooterMargin();
				Logger.printDebug("PullUpRefreshTouchListener ACTION_CANCEL");
				break;
			case MotionEvent.ACTION_UP:
				if (monitoring) {
					monitoring = false;
					float upY = event.getY();
					// Example: down at y 900 and up at y 750 is a 150 px upward drag and loads
					// more; 80 px does not.
					if (downY - upY > 100.0f) {
						loadMore();
					}

					restoreFooterMargin();

					Logger.printDebug("PullUpRefreshTouchListener ACTION_UP in monitoring");
				} else {
					Logger.printDebug("PullUpRefreshTouchListener ACTION_UP not monitoring");
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (monitoring) {
					float diff = event.getY() - lastY;
					if (diff > 0) {
						Logger.printDebug("PullUpRefreshTouchListener ACTION_MOVE cancelled");
						monitoring = false;
						break;
					}
					lastY = event.getY();

					if (footerContent != null) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
						if (footerBottomMargin < 0) {
							footerBottomMargin = layoutParams.bottomMargin;
						}

						// diff is negative when moving up, so the margin grows by its size; a 30
						// px upward move adds 30 px.
						layoutParams.bottomMargin = (int) -diff + layoutParams.bottomMargin;
						footerContent.setLayoutParams(layoutParams);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}

	}

	/**
	 * hasMore is cleared before anything else, so only one page load starts until it is set again.
	 */
	public final void loadMore() {
		Logger.printDebug("GetMore - refreshDown");

		if (hasMore) {
			hasMore = false;

			showLoadingFooter();

			if (canLoadNotes()) {
				NoteLoadTask task = new NoteLoadTask(2);
				addTask(TaskRunner.run(task,
						task.callback));
			}
		}
	}

	/**
	 * For each replaced note in a combin-sorted store, removes the old id if found, then, if the
	 * list became empty or the new id compares at or above the last item's id and is not listed
	 * yet, reads it from noteStore and inserts it at its sorted position. Nothing happens when the
	 * list starts empty.
	 */
	private void applyReplacedItems(List<NotesUpdaterNotificationItem> replacedItems) {
		boolean combinSorted = this.noteStore.isCombinSorted();
		if (!combinSorted) {
			return;
		}

		Boolean updated = false;
		if (timelineAdapter.items != null && timelineAdapter.items.size() > 0) {
			for (NotesUpdaterNotificationItem item : replacedItems) {
				String newNoteId = item.combinId;
				int idx = NoteIdUtils.binarySearchCombinId(item.oldCombinId, true,
						(ArrayList<NoteStoreItem>) timelineAdapter.items);
				if (idx != -1) {
					synchronized (LOCK) {
						timelineAdapter.items.remove(idx);
					}
					updated = true;
				}

				NoteStoreItem lastItem;
				synchronized (LOCK) {
					lastItem = timelineAdapter.items.isEmpty() ? null
							: timelineAdapter.items.get(timelineAdapter.items.size() - 1);
				}
				// Plain string comparison: with a last id of b, a new id c is considered and a is
				// skipped.
				if (lastItem == null || newNoteId.compareTo(lastItem.combinId) >= 0) {
					idx = NoteIdUtils.binarySearchCombinId(newNoteId, true,
							(ArrayList<NoteStoreItem>) timelineAdapter.items);
					if (idx == -1) {	// 新ID不在adapter中
						String selection = String.format("combin_id='%s'",
								escapeQuotes(newNoteId));
						List<? extends AbstractStoreItem> newItems = noteStore
								.queryItems(selection, false, 1);
						if (newItems != null && newItems.size() == 1) {
							NoteStoreItem newNoteItem = (NoteStoreItem) newItems
									.get(0);
							int insertPos = NoteIdUtils.insertionIndex(
									newNoteId,
									(ArrayList<NoteStoreItem>) timelineAdapter.items);
							if (newNoteItem != null) {
								synchronized (LOCK) {
									timelineAdapter.items.add(insertPos,
											newNoteItem);
								}
								updated = true;
							}
						}
					}
				}
			}


			if (updated) {
				timelineUpdater.items = (ArrayList<NoteStoreItem>) timelineAdapter.items;
				timelineAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Doubles single quotes for the SQL literals built in this class; null stays null, which
	 * String.format then writes as the text null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * NotificationProcessTask splits the head notification, then NotificationCallback applies it.
	 */
	private void requestNotifications() {
		TaskRunner.run(new NotificationProcessTask(),
				new NotificationCallback());
	}

	/**
	 * Applies the prepared head and, while notifications remain, starts the next round; once the
	 * queue is empty it marks the chain idle so the receiver may start a new one.
	 */
	private final class NotificationCallback implements TaskRunner.TaskCallback {

		@Override
		public final void onResult(int id, AppException e) {
			if (pendingNotifications != null && pendingNotifications.size() > 0) {
				applyPendingNotification();
				if (pendingNotifications.size() > 0) {
					requestNotifications();
					return;
				}
			}

			loadIdle = true;
		}
	}

	/**
	 * Resets every per-notification list, then for a successful head with items fills them:
	 * SLEEP_NOTE_ADDED records only the first item's id, any other type sorts items into added,
	 * updated, deleted and replaced. Added ids are kept only for this timeline's token. A failed
	 * or item-less head leaves all lists null, so applyPendingNotification skips every merge step.
	 */
	private final class NotificationProcessTask extends BackgroundTask {
		@Override
		public final void execute() throws Exception {
			if (pendingNotifications.size() != 0) {
				sleepNoteIds = null;
				addedNoteIds = null;
				updatedNoteIds = null;
				deletedNoteIds = null;
				replacedItems = null;
				NotesUpdaterNotification notification;
				synchronized (LOCK) {
					notification = pendingNotifications.get(0);
				}
				if (notification.code == 0) {
					List<NotesUpdaterNotificationItem> notificationItems = notification.items;
					if (notificationItems != null) {
						if (notification.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_SLEEP_NOTE_ADDED) {
							sleepNoteIds = new ArrayList<String>();
							if (notificationItems.size() > 0) {
								NotesUpdaterNotificationItem item = notificationItems.get(0);
								sleepNoteIds.add(item.combinId);
							}
						} else {
							addedNoteIds = new ArrayList<String>();
							updatedNoteIds = new ArrayList<String>();
							deletedNoteIds = new ArrayList<String>();
							replacedItems = new ArrayList<NotesUpdaterNotificationItem>();
							for (NotesUpdaterNotificationItem item : notificationItems) {
								if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_ADDED) {
									if (timelineId == notification.token) {
										addedNoteIds.add(item.combinId);
									}
								} else if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_UPDATED) {
									updatedNoteIds.add(item.combinId);
								} else if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_DELETED) {
									deletedNoteIds.add(item.combinId);
								} else if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_REPLACED) {
									replacedItems.add(item);
								}
							}
						}

					}
				}
			}
		}

	}

	/**
	 * Queues each broadcast notification, and starts processing only when the activity is resumed,
	 * the chain is idle and this is the only queued item; otherwise a running round or onResume
	 * picks it up.
	 */
	private final class NotesUpdaterReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			NotesUpdaterNotification notification = (NotesUpdaterNotification) intent.getParcelableExtra("notification");
			synchronized (LOCK) {
				pendingNotifications.add(notification);
			}
			if (isActivityResumed() && pendingNotifications.size() == 1 && loadIdle) {
				loadIdle = false;
				requestNotifications();
			}
		}
	}

	/**
	 * Looks up the audio_player view on every call.
	 */
	@Override
	public final AudioPlayerView getAudioPlayerView() {
		return (AudioPlayerView) findViewById(R.id.audio_player);
	}

}
