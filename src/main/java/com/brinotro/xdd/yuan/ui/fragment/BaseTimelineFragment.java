/*
 * Shows notes in a ListView with a stretchable header image and a footer that shows a loading,
 * tap-to-retry or end-of-list state. Subclasses supply the list view, adapter, header, local item
 * store and updater through abstract hooks, and initViews wires these together. The adapter's item
 * list is handed to the updater by reference, so both work on the same list. A refresh asks the
 * updater for the latest notes, while pages are read from the local store in background tasks.
 * Updater results arrive as broadcasts that are queued and applied one at a time; a background
 * task sorts each into id lists, and its callback edits the list, dequeues it and starts the next.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.brinotro.xdd.yuan.ui.activity.bases.SelectionListener;
import com.brinotro.xdd.yuan.ui.activity.bases.VoicePlayable;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;
import com.brinotro.xdd.yuan.ui.listener.NoteListScrollListener;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.util.NotesUpdaterNotification;
import com.brinotro.xdd.yuan.util.NotesUpdaterNotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * XDD的显示note列表的基类Fragment，继承扩展点如下：
 * 
 * 一，继承此类的的view的结构要尽量满足如下条件：
 * 	所在的view的主体结构必须是ListView，关键的逻辑跟这个ListView相关，
 * 	只是通过自定义方法（findListView）找到这个ListView，所以这个ListView
 * 	在View中的位置和形式可随意。
 * 
 * 二，继承此类的内部Adapter必须得是NoteListAdapter或者其子类
 * 
 * 三，抽象方法：
 * 	1. findListView 找到用做显示list的view
 *  2. createAdapter 创建自己的Adapter
 *  3. setLoading
 *  4. onLoadCombin 收到新加入的note时调用
 *  5. createNoteStore 本地的Note数据
 *  6. createNoteCache 创建NotesUpdater
 *  7. onRefreshStarted refresh开始
 *  8. onLoadComplete 结束refresh
 * 
 * 四，对外方法
 * 	1. initViews(v, inflater) 初始化所有需要的View
 * 	2. scrollToTop 显示位置调整到最前
 *  3. refresh 触发refresh，会调用到onRefreshStarted，结束时调用onLoadComplete
 * 
 */
public abstract class BaseTimelineFragment extends BaseFragment implements VoicePlayable, SelectionListener {

	/**
	 * Stretches the header image while the list is at its top and the user drags down. It shares
	 * touchStartY and pulling with the fragment, and passes every event on to the pull-up listener
	 * unless it consumes a move.
	 */
	private final class PullDownTouchListener implements View.OnTouchListener{

		private final PullUpRefreshTouchListener mPullUpTouchListener = new PullUpRefreshTouchListener();
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getY();
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchStartY = y;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// A MOVE can arrive without a DOWN, for example after a child view took the
					// DOWN, so the first move becomes the start point.
					if (touchStartY == 0) {
						touchStartY = y;
					}
					int n = event.getHistorySize();
					final int count = event.getPointerCount();
					for (int i = 0; i < n; i++) {
						for (int p = 0; p < count; p++) {
							// Each batched historical sample is checked. Stretching starts only
							// when the first row is visible and the header has reached the top
							// padding. Once pulling is set, it continues even if the header top
							// drifts.
							if (listView.getFirstVisiblePosition() == 0
									&& (headerView.getTop() >= listView.getPaddingTop() || pulling)) {
								pulling = true;
								int tmpoffset = (int) event.getHistoricalY(p, i) - touchStartY;
								// Damps the drag to a third. A 300 px drag on a 1080 px wide
								// screen gives an offset of 100 and a header height of 540 + 100 =
								// 640.
								int offset = tmpoffset / 3;
								if (offset > 0) {
									headerLayoutParams.height = screenWidth / 2 + offset;
									headerImage.setLayoutParams(headerLayoutParams);
									// Pins the list to its first row so the taller header grows
									// downward instead of scrolling the list.
									listView.setSelectionFromTop(0, 0);
								} else {
									pulling = false;
								}
							}
						}
					}
					// Consuming the move stops the ListView from scrolling while the header is
					// being stretched.
					if (pulling) {
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					// On release or cancel the header snaps back to half the screen width. Its
					// layout is only reset if the height actually changed.
					pulling = false;
					touchStartY = 0;
					if (headerLayoutParams.height != screenWidth / 2) {
						headerLayoutParams.height = screenWidth / 2;
						headerImage.setLayoutParams(headerLayoutParams);
					}
					break;
				}
			}
			return mPullUpTouchListener.onTouch(v, event);
		}
		
	}
	
	/**
	 * 上下拉动的效果
	 */
	//Header
	private View headerView;
	/**
	 * Layout params of headerImage, read once in initViews. The touch handlers change their height
	 * directly.
	 */
	private ViewGroup.LayoutParams headerLayoutParams;
	private View headerImage;
	/**
	 * Y position where the current gesture started. Zero means no gesture yet, which the MOVE
	 * branch relies on.
	 */
	private int touchStartY;
	private boolean pulling = false;
	/**
	 * headerImage must be set before initViews reads its layout params, so a subclass is expected
	 * to call this from createHeaderView.
	 */
	protected final void setHeaderImage(View view) {
		this.headerImage = view;
	}
	
	/**
	 * ListView的position显示从第一个开始
	 */
	protected final void scrollToTop() {
		// setSelection(0) on its own does not tell the scroll listener anything, so onScroll is
		// called directly with the new first position.
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setSelection(0);
			scrollListener.onScroll(listView, 0, listView.getChildCount(), listView.getCount());
		}
	}
	
	/**
	 * listView的加载过程，必须提供
	 */
	ListView listView;
	NoteListAdapter adapter;
	NoteListScrollListener scrollListener;
	protected abstract ListView findListView(View v);
	protected abstract NoteListAdapter createAdapter();
	protected abstract void setLoading(boolean loading);
	protected abstract void onLoadCombin(boolean success, String combinId);
	protected abstract ItemStore createNoteStore();
	protected abstract NotesUpdater createNoteCache();
	protected abstract void onRefreshStarted(boolean refreshSucceeded);
	protected abstract void onLoadComplete();
	protected abstract View createHeaderView(LayoutInflater inflater, ListView listView);
	protected abstract void onDataChanged();
	protected abstract void onPageReset();
	
	private ImageView noMoreImage;
	private TextView tapRefreshTip;
	private ProgressBar footerProgress;
	private View footerContent;
	
	/**
	 * Copied from NotesUpdater.lastId in initViews. Notifications whose token matches it belong to
	 * this fragment's own requests.
	 */
	private int timelineId;
	
	/**
	 * True when no notification batch is being processed. It is set to false before processing
	 * starts and back to true when the queue drains, which keeps processing to a single chain.
	 */
	private Boolean canProcessUpdates;
	
	/**
	 * Set by the draft broadcast and consumed in onResume, so a draft added while the fragment was
	 * paused is inserted on return.
	 */
	private Boolean pendingCombinRefresh;
	
	private String pendingCombinId;
	
	/**
	 * Must run before the fragment is resumed. onResume, refresh and loadMore all use the list,
	 * adapter, store and updater created here.
	 */
	public final void initViews(View v, LayoutInflater inflater) {
		
		listView = findListView(v);
		headerView = createHeaderView(inflater, listView);
		
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headerView);
		
		// headerImage must already be set here. It is sized to full screen width and half that
		// height, the resting size the touch handlers restore.
		headerLayoutParams = headerImage.getLayoutParams();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		headerLayoutParams.width = screenWidth;
		headerLayoutParams.height = screenWidth/2;
		headerImage.setLayoutParams(headerLayoutParams);
		
		final View footerView = inflater.inflate(R.layout.home_timeline_footer, listView, false);
		footerContent = footerView.findViewById(R.id.footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.progressbar);
		
		tapRefreshTip = (TextView) footerView.findViewById(R.id.tap_refresh_tip);
		noMoreImage = (ImageView) footerView.findViewById(R.id.no_more_notes_flower);
		
		tapRefreshTip.setOnClickListener(new RefreshClickListener());
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(footerView);
		// A single listener handles both pull-down and pull-up, because the pull-down listener
		// forwards events to the pull-up one.
		listView.setOnTouchListener(new PullDownTouchListener());

		adapter = createAdapter();
		listView.setAdapter(adapter);
		
		noteStore = createNoteStore();
		noteCache = createNoteCache();
		
		// The store and updater come from the subclass hooks. The current updater id is recorded
		// so later notifications can be matched to this timeline.
		timelineId = NotesUpdater.lastId;
		canProcessUpdates = true;
		pendingCombinRefresh = false;
		
		// Aliases the adapter's list into the updater instead of copying it. Every list edit below
		// reassigns it to keep the two in step.
		noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
		
		scrollListener = new NoteListScrollListener((BaseActivity) getActivity(), BaseTimelineFragment.this, adapter, listView, null, true);
		
		// Both receivers are registered on the host activity and unregistered in onDestroy. One
		// carries new draft ids, the other carries updater notifications.
		IntentFilter filter = new IntentFilter("com.brinotro.zella.draftadded");
		getActivity().registerReceiver(draftReceiver, filter);
		
		IntentFilter tempFilter = new IntentFilter("com.brinotro.xdd.yuan.notesupdater");
		getActivity().registerReceiver(updaterReceiver, tempFilter);
	}
	
	
	/**
	 * The three footer states are mutually exclusive: loading shows the progress bar, no-more
	 * shows the end image, and failure shows the tap tip.
	 */
	private void showLoadingFooter() {
		tapRefreshTip.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		noMoreImage.setVisibility(View.GONE);
	}
	
	private void showNoMoreFooter() {
		tapRefreshTip.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
		noMoreImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A failed page load leaves the tap-to-refresh tip in the footer.
	 */
	static void onLoadFailed(BaseTimelineFragment fragment) {
		// Static so task callbacks holding only a fragment reference can switch the footer to its
		// retry state.
		fragment.tapRefreshTip.setVisibility(View.VISIBLE);
		fragment.footerProgress.setVisibility(View.GONE);
		fragment.noMoreImage.setVisibility(View.GONE);
	}
	
	/**
	 * Starts a profile request. BaseTimelineLoadCallback receives the fragment and whether
	 * progress should be shown.
	 */
	protected final void loadTimeline(boolean showProgress) {
		TaskRunner.run(ProfileRequest.createEmpty(), new BaseTimelineLoadCallback(BaseTimelineFragment.this, showProgress));
	}
	
	private ItemStore noteStore;
	
	/**
	 * 区分NotesUpdater中的缓存和本地数据库中的缓存（DB）
	 */
	NotesUpdater noteCache;
	
	/**
	 * The footer's tap tip uses this to retry through refresh().
	 */
	protected final class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			refresh();
		}
	}
	
	/**
	 * Refreshing is skipped when the note being published is already in the local store under its
	 * combined id, which is its creation time in milliseconds joined with its id.
	 */
	protected final void refresh() {
		if (PublishService.getPublishingNoteId() != null) {
			Note draft = NoteStore.findById(PublishService.getPublishingNoteId());
			if (draft != null) {
				String id = NoteIdUtils.combineIdWithSuffix(draft.createAt.getTimeInMillis(), draft.id);
				if (noteStore.containsItem(id)) {
					return;
				}
			}
		}
		// The flag is checked and set under the lock, so a second tap does nothing while a refresh
		// is pending. finishRefreshing clears it when the LATEST notification arrives.
		synchronized (refreshLock) {
			if (refreshing) {
				Logger.printDebug("refreshing");
				return;
			}
			refreshing = true;
		}
		// Subclasses are told whether the updater is already busy. In that case no new request is
		// made and the flag is released straight away.
		onRefreshStarted(NotesUpdater.updating);
		if (NotesUpdater.updating) {
			synchronized (refreshLock) {
				if (refreshing) {
					refreshing = false;
				}
			}
		}else {
			// The loading footer is shown only for an empty store; otherwise existing rows remain
			// in view.
			if (noteStore.countItems() == 0) {
				showLoadingFooter();
			}
			noteCache.refreshLatest();
		}
	}
	
	@Override
	public final void onItemsChosen(final List<String> ids) {
		// Review requests are dropped while the updater is busy, not queued.
		if (!NotesUpdater.updating) {
			noteCache.reviewNotes(ids);
		}
	}
	
	/**
	 * 子类只需要调用此方法，就可以实现加载更多
	 */
	public final void loadMore() {
		// canLoadMore acts as a one-shot gate. It is cleared here and set again by ResultCallback
		// when a MORE or FRACTURE notification for this timeline arrives, so repeated pull-ups
		// start one task.
		if (adapter.items.size() != 0 && canLoadMore) {
			canLoadMore = false;
			showLoadingFooter();
			
			NoteLoadTask task = new NoteLoadTask(REQ_TYPE_LOAD_MORE);
			addTask(TaskRunner.run(task, task.callback));
		}
	}
	
	/**
	 * Guards adapter.items and pendingNotifications where background tasks and the main thread
	 * touch them.
	 */
	final Object listLock = new Object();
	
	/**
	 * Reads a page of items from the local store on a background thread. The callback built from
	 * this task receives results and resultMode.
	 */
	final class NoteLoadTask extends BackgroundTask {
		public final TaskCallback callback = new TimelineLoadListener(NoteLoadTask.this);
		final BaseTimelineFragment fragment = BaseTimelineFragment.this;
		private final int mode;
		private final int nextMode;
		List<? extends AbstractStoreItem> results;
		int resultMode;

		public NoteLoadTask(int mode) {
			this.mode = mode;
			// An initial load stays an initial load, while any other mode continues as load-more.
			this.nextMode = mode == REQ_TYPE_LOAD_EARLIEST ? REQ_TYPE_LOAD_EARLIEST : REQ_TYPE_LOAD_MORE;
		}

		@Override
		public void execute() throws Exception {
			List<? extends AbstractStoreItem> items = null;
			// An empty list always falls back to the most recent items, because there is no last
			// id to page from.
			if (this.mode == REQ_TYPE_LOAD_EARLIEST || adapter.items.size() == 0) {
				items = noteStore.listRecent();
			}else {
				String id;
				synchronized (listLock) {
					// The list is ordered with the oldest entry last, so the last combin_id is the
					// cursor. The query reads only entries that sort below it.
					id = adapter.items.get(adapter.items.size()-1).combinId;
				}
				// sqlEscapeString quotes the id as an SQL string literal, giving a selection of
				// the form combin_id<'...'.
				String selection = String.format("combin_id<%s", DatabaseUtils.sqlEscapeString(id));
				items = noteStore.queryItems(selection, false, 25);
			}
			// An empty page is reported as null results. resultMode is the same on both branches.
			if (items.size() == 0) {
				items = null;
				resultMode = nextMode;
			} else {
				resultMode = nextMode;
			}
			results = items;
		}
	}
	
	/**
	 * initialOffset is final, so it must be assigned in every constructor.
	 */
	public BaseTimelineFragment() {
		initialOffset = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Drops the first row from both the store and the list when pendingRemoveFirst has been
		// set.
		if (pendingRemoveFirst) {
			pendingRemoveFirst = false;
			Note note = adapter.getNote(0);
			if (note != null) {
				NoteStore.deleteById(note.id);
			}
			synchronized(listLock) {
				adapter.items.remove(0);
			}
			adapter.notifyDataSetChanged();
		}
		
		if (!loadSuspended) {
			// Only one load path runs per resume, in this order: reload from the store if the list
			// is empty but the store is not; insert a pending draft; refresh from the updater if
			// both are empty; otherwise reload the profile quietly.
			if (adapter.items.size() == 0 && noteStore.countItems() != 0) {
				// 列表为空但数据库中有数据时，从数据库重新加载列表
				NoteLoadTask temp = new NoteLoadTask(REQ_TYPE_LOAD_EARLIEST);
				addTask(TaskRunner.run(temp, temp.callback));
			} else if (pendingCombinRefresh) {
				loadNotesAfter(true, pendingCombinId);
				pendingCombinRefresh = false;
			} else if (adapter.items.size() == 0 && noteStore.countItems() == 0) {
				refresh();
			} else {
				loadTimeline(false);
			}
			// Notifications queued while paused are applied now, unless a processing chain is
			// already running.
			if (pendingNotifications.size() > 0 && canProcessUpdates) {
				canProcessUpdates = false;
				processPendingUpdates();
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Stops the updater's worker so no update runs while the fragment is in the background.
		if (noteCache != null) {
			noteCache.cancelWorker();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering throws if the receiver was never registered, for example when initViews
		// never ran. The exception is swallowed so the ObjectCache cleanup and super.onDestroy
		// still run.
		try {
			if (draftReceiver != null) {
				getActivity().unregisterReceiver(draftReceiver);
			}
			if (updaterReceiver != null) {
				getActivity().unregisterReceiver(updaterReceiver);
			}
		} catch (Exception e){
		}
		ObjectCache.getInstance().cleanup();
		super.onDestroy();
	}
	
	/**
	 * The two page modes NoteLoadTask understands.
	 */
	private static final int REQ_TYPE_LOAD_EARLIEST = 1;  // 初始化加载
	private static final int REQ_TYPE_LOAD_MORE = 2; // 加载更多
	
	protected final void loadNotesAfter(boolean reloadLatest, String id) {
		// With reloadLatest false nothing happens. Otherwise one stored entry is inserted at its
		// sorted position, provided it is not already shown.
		if (reloadLatest) {
			if (NoteIdUtils.binarySearchCombinId(id, true, (ArrayList<NoteStoreItem>) adapter.items) != -1) {
				return;
			}
			
			int pos = 0;
			if (adapter.items.size() == 0) {
				pos = 0;
			} else if (adapter.items.size() > 0){
				// 新加入的note时间比列表中现存的最早时间要早，忽略。
				if (id.compareTo(adapter.items.get(adapter.items.size()-1).combinId) > 0) {
					// An id newer than the oldest shown entry is placed by insertionIndex; older
					// ids would belong to a later page and are skipped. For ids "b" and "d" shown
					// as [d, b], id "c" gives position 1.
					pos = NoteIdUtils.insertionIndex(id, (ArrayList<NoteStoreItem>) adapter.items);
				} else {
					return;
				}
			} else {
				return;
			}
			if (pos >= 0) {
				String selection = String.format("combin_id=%s", DatabaseUtils.sqlEscapeString(id));
				// Exactly one matching row is required. A missing row or a duplicate leaves the
				// list untouched.
				List<NoteStoreItem> items = (List<NoteStoreItem>) noteStore.queryItems(selection, false, 1);
				if (items == null || items.size() != 1) {
					return;
				}
				NoteStoreItem item = items.get(0);
				if (item != null) {
					// The insertion is posted to the main handler so the list and adapter change
					// on the UI thread.
					XddApp.mainHandler.post(new BaseTimelineAddItemRunnable(BaseTimelineFragment.this, pos, item));
				}
			}
		}
	}
	
	/**
	 * Tracks an upward drag that starts with the last row visible. The footer's bottom margin
	 * follows the finger, and a release more than 100 px above the start calls loadMore.
	 */
	private final class PullUpRefreshTouchListener implements View.OnTouchListener {
		
		private float startY;
		private float lastY;
		private boolean dragging = false;
		private int savedBottomM = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// getAdapter() here includes the header and footer rows, so count-1 is the footer
				// row.
				if (listView.getLastVisiblePosition() >= listView.getAdapter().getCount()-1) {
					startY = event.getY();
					lastY = startY;
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// Any downward step ends the drag, leaving the footer margin as it is until
					// the next cancel.
					float moveY = event.getY() - lastY;
					if (moveY > 0) {
						Logger.debug("PullUpRefreshTouchListener ACTION_MOVE cancelled");
						dragging = false;
						return false;
					}
					lastY = event.getY();
					if (footerContent != null) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
						// The original margin is saved once, on the first stretched move, and
						// restoreFooterMargin returns to it.
						if (savedBottomM < 0) {
							savedBottomM = params.bottomMargin;
						}
						// moveY is negative when moving up, so the margin grows by the distance
						// moved. A 20 px upward step adds 20 to the margin.
						params.bottomMargin = (int)(-moveY) + params.bottomMargin;
						footerContent.setLayoutParams(params);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				Logger.debug("PullUpRefreshTouchListener ACTION_CANCEL");
				restoreFooterMargin();
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					
					float moveY = event.getY();
					// Measured from the DOWN position, not the last move. Pressing at y = 900 and
					// releasing at y = 780 is 120 px, which loads more.
					if (startY - moveY > 100.0f) {
						loadMore();
					}
					
					restoreFooterMargin();
				}
				break;
			}
			return false;
		}

		private void restoreFooterMargin() {
			if (footerContent != null && savedBottomM >= 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
				params.bottomMargin = savedBottomM;
				footerContent.setLayoutParams(params);
			}
		}
		
	};
	
	/**
	 * Adds each id that is not yet shown, reading its row from the store and inserting it at its
	 * sorted position. The adapter is notified once, and only if something was added.
	 */
	private final void insertNotes(List<String> ids) {
		final Boolean[] needUpdate = {false};
		for (String id : ids) {
			int idx = NoteIdUtils.binarySearchCombinId(id, true, (ArrayList<NoteStoreItem>) adapter.items);
			if (idx == -1) {
				// The index is recomputed for each id, so earlier insertions in the same batch are
				// taken into account.
				int insertidx = NoteIdUtils.insertionIndex(id, (ArrayList<NoteStoreItem>) adapter.items);
				String selection = String.format("combin_id=%s", DatabaseUtils.sqlEscapeString(id));
				List<NoteStoreItem> items = (List<NoteStoreItem>) noteStore.queryItems(selection, false, 1);
				if (items != null && items.size() == 1) {
					NoteStoreItem item = items.get(0);
					if (item != null) {
						adapter.items.add(insertidx, item);
						needUpdate[0] = true;
					}
				}
			}
		}
		
		if (needUpdate[0]) {
			noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The rows themselves are not replaced. A redraw is triggered only if one of the ids is shown,
	 * so the adapter rebinds from its existing items.
	 */
	private final void markChangedNotes(List<String> ids) {
		final Boolean[] needUpdate = {false};
		for (String id : ids) {
			int idx = NoteIdUtils.binarySearchCombinId(id, true, (ArrayList<NoteStoreItem>) adapter.items);
			if (idx != -1) {
				needUpdate[0] = true;
			}
		}
		if (needUpdate[0]) {
			noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
			adapter.notifyDataSetChanged();
		}
	}
	
	private final void removeNotes(List<String> ids) {
		final Boolean[] needUpdate = {false};
		for (String id : ids) {
			// Ids that are not shown are ignored, and the adapter is notified only if a row was
			// removed.
			int idx = NoteIdUtils.binarySearchCombinId(id, true, (ArrayList<NoteStoreItem>) adapter.items);
			if (idx != -1) {
				adapter.items.remove(idx);
				needUpdate[0] = true;
			}
		}
		if (needUpdate[0]) {
			noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each replacement removes the row under its old id, then inserts the row stored under its new
	 * id. The list must be non-empty on entry.
	 */
	private final void applyReplacedItems(List<NotesUpdaterNotificationItem> items) {
		final Boolean[] needUpdate = {false};
		if (adapter.items.size() == 0) {
			return;
		}
		{
			for (NotesUpdaterNotificationItem item : items) {
				if (item == null) {
					continue;
				}
				final String replaceId = item.combinId;
				int idx = NoteIdUtils.binarySearchCombinId(item.oldCombinId, true, (ArrayList<NoteStoreItem>) adapter.items);
				if (idx != -1) {
					adapter.items.remove(idx);
					needUpdate[0] = true;
				}

				// New ids older than the last shown entry, or already present, are not inserted.
				// If the list became empty after the removal, only the duplicate check applies.
				if ((adapter.items.size() > 0 && replaceId.compareTo(adapter.items.get(adapter.items.size()-1).combinId) < 0) ||
						NoteIdUtils.binarySearchCombinId(replaceId, true, (ArrayList<NoteStoreItem>) adapter.items) != -1) {
					continue;
				}

				String selection = String.format("combin_id=%s", DatabaseUtils.sqlEscapeString(replaceId));
				List<NoteStoreItem> tempItems = (List<NoteStoreItem>) noteStore.queryItems(selection, false, 1);
				if (tempItems != null && tempItems.size() == 1) {
					NoteStoreItem tempItem = tempItems.get(0);
					int pos = NoteIdUtils.insertionIndex(replaceId, (ArrayList<NoteStoreItem>) adapter.items);
					if (tempItem != null) {
						adapter.items.add(pos, tempItem);
						needUpdate[0] = true;
					}
				}
			}
			if (needUpdate[0]) {
				noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Ends a refresh: releases the refresh flag, lets the subclass hide its indicator, and
	 * switches the footer to its end state.
	 */
	void finishRefreshing() {
		synchronized (refreshLock) {
			if (refreshing) {
				refreshing = false;
			}
		}
		onLoadComplete();
		showNoMoreFooter();
	}
	
	/**
	 * Checked and cleared in onResume. No code shown sets it to true.
	 */
	private boolean pendingRemoveFirst = false;
	private final int initialOffset;
	private final Object refreshLock = new Object();
	private boolean refreshing = false;
	private int screenWidth;
	protected boolean loadSuspended = false;
	protected boolean loadAllowed = false;
	/**
	 * Gate for loadMore, cleared when a page is requested.
	 */
	Boolean canLoadMore = true;

	/**
	 * Processes the head of pendingNotifications. ResultCallback calls this again until the queue
	 * is empty.
	 */
	private void processPendingUpdates() {
		TaskRunner.run(new NotificationDispatcher(), new ResultCallback());
	}
	
	/**
	 * Filled by NotificationDispatcher from the head notification and read by ResultCallback. They
	 * are cleared at the start of each run, so they always hold one notification's worth of ids.
	 */
	private final List<String> sleepAddedIds = new ArrayList<String>();
	private final List<String> addedIds = new ArrayList<String>();
	private final List<String> updatedIds = new ArrayList<String>();
	private final List<String> deletedIds = new ArrayList<String>();
	private final List<NotesUpdaterNotificationItem> replacedItems = new ArrayList<NotesUpdaterNotificationItem>();
	private final List<NotesUpdaterNotification> pendingNotifications = new ArrayList<NotesUpdaterNotification>();
	
	private final class NotificationDispatcher extends BackgroundTask {

		@Override
		public void execute() throws Exception {
			// Classifies the head notification without removing it; ResultCallback dequeues it
			// after applying the changes.
			if (pendingNotifications.size() == 0) {
				return;
			}
			sleepAddedIds.clear();
			addedIds.clear();
			updatedIds.clear();
			deletedIds.clear();
			replacedItems.clear();
			NotesUpdaterNotification notification = null;
			synchronized(listLock) {
				notification = pendingNotifications.get(0);
			}
			// Only successful notifications are classified. A null item list leaves every id list
			// empty.
			if(notification.code == 0){
				final List<NotesUpdaterNotificationItem> items = notification.items;
				if(items == null){
					return;
				}
				// A sleep-note notification contributes only its first item.
				if(notification.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_SLEEP_NOTE_ADDED){
					if(items.size() > 0){
						NotesUpdaterNotificationItem item = items.get(0);
						sleepAddedIds.add(item.combinId);
					}
				}else{
					for (NotesUpdaterNotificationItem item : items) {
						if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_ADDED){
							// Additions are taken only from this timeline's own requests, while
							// updates, deletions and replacements are applied whatever the token.
							if(timelineId == notification.token){
								addedIds.add(item.combinId);
							}
						} else if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_UPDATED){
							updatedIds.add(item.combinId);
						} else if (item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_DELETED){
							deletedIds.add(item.combinId);
						} else if(item.type == NotesUpdaterNotificationItem.NoteUpdateType.NOTE_UPDATE_TYPE_REPLACED){
							replacedItems.add(item);
						}
					}	
				}
			}
		}
		
	}
	
	/**
	 * Applies the lists filled by NotificationDispatcher to the adapter and reacts to the
	 * notification's update type. It then removes the head and either starts the next run or marks
	 * processing as idle.
	 */
	private final class ResultCallback implements TaskCallback {

		@Override
		public void onResult(int status, AppException e) {
			try{
				if (pendingNotifications.size() > 0) {
					NotesUpdaterNotification notification1 = null;
					synchronized(listLock) {
						notification1 = pendingNotifications.get(0);
					}
					if(notification1.code == 0){
						// An acknowledged notification for this timeline empties the list first,
						// so the additions that follow rebuild it.
						if(timelineId == notification1.token && notification1.acknowledged){
							adapter.items.clear();
							noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
							adapter.notifyDataSetChanged();
						}
						if(sleepAddedIds.size() > 0){
							List<String> temp_list = new ArrayList<String>(sleepAddedIds);
							String id = temp_list.get(0);
							// A sleep note is inserted only if it is not shown and its note still
							// exists. Its note id is the suffix of the combined id.
							if(NoteIdUtils.binarySearchCombinId(id, true, (ArrayList<NoteStoreItem>) adapter.items) == -1
									&& NoteStore.findById(NoteIdUtils.extractSuffix(id)) != null){
								int insertidx = NoteIdUtils.insertionIndex(id, (ArrayList<NoteStoreItem>) adapter.items);
								String selection = String.format("combin_id=%s", DatabaseUtils.sqlEscapeString(id));
								List<NoteStoreItem> tempItems = (List<NoteStoreItem>) noteStore.queryItems(selection, false, 1);
								if (tempItems != null && tempItems.size() == 1) {
									NoteStoreItem tempItem = tempItems.get(0);
									if(tempItem != null){
										synchronized(listLock) {
											adapter.items.add(insertidx, tempItem);
										}
										noteCache.items = (ArrayList<NoteStoreItem>) adapter.items;
										adapter.notifyDataSetChanged();
									}
								}
							}
						}else{
							// The order is add, mark, remove, replace. Each step searches the list
							// as the previous one left it.
							if (addedIds.size() > 0) {
								insertNotes(new ArrayList<String>(addedIds));
							}
							if (updatedIds.size() > 0) {
								markChangedNotes(new ArrayList<String>(updatedIds));
							}
							if (deletedIds.size() > 0) {
								removeNotes(new ArrayList<String>(deletedIds));
							}
							if(replacedItems.size() > 0){
								applyReplacedItems(new ArrayList<NotesUpdaterNotificationItem>(replacedItems));
							}
						}
					}
					// These run for every dequeued notification, failed ones included, so the list
					// becomes visible and scroll paging is attached after the first one.
					onDataChanged();
					listView.setVisibility(View.VISIBLE);
					listView.setOnScrollListener(scrollListener);
					if (timelineId == notification1.token) {
						//如果是准备刷新的操作
						if(notification1.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_LATEST){
							finishRefreshing();
							//如果是删除
						}else if(notification1.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_DELETED){
							// For a deletion, a failure other than 404 is reported through
							// handleError; a 404 is ignored.
							if(notification1.code != 0 && 404 != notification1.code ){
								handleError(notification1.code, new AppException(notification1.code), -1);
							}
						}else if(notification1.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_MORE
								|| notification1.updateType == NotesUpdaterNotification.UpdateType.UPDATE_TYPE_FRACTURE){
							// After a page result, load-more is enabled again and the footer shows
							// its end state.
							canLoadMore = true;
							showNoMoreFooter();
						}
					}
					if (pendingNotifications.size() > 0) {
						synchronized(listLock) {
							pendingNotifications.remove(0);
						}
					}
					// Remaining notifications are processed as a chain; canProcessUpdates stays
					// false until the queue is empty.
					if (pendingNotifications.size() > 0) {
						processPendingUpdates();
						return;
					}
				} 
			}catch(ArrayIndexOutOfBoundsException e1){
				ErrorReporter.reportThrowable(e1);
				return;
			}
			canProcessUpdates = true;
		}
		
	}
	
	/**
	 * Queues every updater notification. Processing starts immediately only if the host activity
	 * is resumed, this is the only queued item and no chain is running; otherwise onResume starts
	 * it.
	 */
	private final class NotesUpdaterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NotesUpdaterNotification notification = intent.getParcelableExtra("notification");
			synchronized(listLock) {
				pendingNotifications.add(notification);
			}
			if ((BaseActivity)getActivity() != null && ((BaseActivity)getActivity()).isActivityResumed()) {
				if (pendingNotifications.size() == 1 && canProcessUpdates) {
					canProcessUpdates = false;
					processPendingUpdates();
				}
			}
		}
		
	}
	
	private final class DraftAddedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The id is stored before the resume check so onResume can insert it later if the
			// activity is not resumed now.
			pendingCombinRefresh = true;
			pendingCombinId = intent.getStringExtra("combinId");
			// While resumed, the subclass is told right away. pendingCombinRefresh stays set until
			// the next onResume.
			if ((BaseActivity)getActivity() != null && ((BaseActivity)getActivity()).isActivityResumed()) {
				onLoadCombin(pendingCombinRefresh, pendingCombinId);
			}
		}
		
	}

	/**
	 * Created with the fragment, so onDestroy's null checks always pass.
	 */
	private DraftAddedReceiver draftReceiver = new DraftAddedReceiver();
	
	private NotesUpdaterReceiver updaterReceiver = new NotesUpdaterReceiver();

	/** 删除note后，从列表中移除返回的id对应的项 */
	@Override
	public void onActivityResult(int request, int result, final Intent data) {
		// Result 17 carries the combinIds of deleted notes; each one found in the list is removed.
		// Without deletions the queue answers RESULT_CANCELED and no data.
		if (request == 17 && result == Activity.RESULT_OK) {
			final ArrayList<String> ids = data.getStringArrayListExtra("com.brinotro.xdd.yuan.String");
			// Removal locks the list object itself, not listLock. Ids that are not shown are
			// skipped, and the adapter is notified once after all removals.
			synchronized (adapter.items) {
				List<NoteStoreItem> items = (List<NoteStoreItem>) adapter.items;
				for (String id : ids) {
					final String combinId = id;
					final int idx = NoteIdUtils.binarySearchCombinId(combinId, true, (ArrayList<NoteStoreItem>) items);
					if (idx != -1) {
						items.remove(idx);
					}
				}
				adapter.notifyDataSetChanged();
			}

		} else {
			super.onActivityResult(request, result, data);

		}
	}
}
