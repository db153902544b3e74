package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.NoteSearchRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.entity.AbstractStoreItem;
import com.brinotro.xdd.yuan.entity.Keyword;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.TimelineBaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;
import com.brinotro.xdd.yuan.ui.listener.NoteListScrollListener;
import com.brinotro.xdd.yuan.ui.widget.AudioPlayerView;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the notes by keyword. Before a search it shows the saved keywords (history) and the
 * server's keyword hints; while typing, hints for the text; after a search, the notes found, a
 * page of 20 at a time as the list is scrolled to its end.
 */
public class SearchActivity extends TimelineBaseActivity {

    /** History and keyword hints. */
    static final int STATE_NOTES = 0;
    /** Hints for the typed text. */
    static final int STATE_KEYWORD_RESULTS = 1;
    /** The first page of a search is on its way. */
    static final int STATE_SEARCHING = 2;
    /** Notes were found. */
    static final int STATE_RESULTS = 3;
    /** Nothing was found. */
    static final int STATE_EMPTY = 4;

    /**
     * Notes per page, as NoteSearchRequest asks for them.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The handles of the running requests, so a new search or a clear can stop them all. An
     * interrupted handle delivers no result.
     */
    static final class RequestQueue {
        private final List<TaskRunner.TaskHandle> handles = new ArrayList<TaskRunner.TaskHandle>();

        final synchronized void add(TaskRunner.TaskHandle handle) {
            handles.add(handle);
        }

        final synchronized void cancelAll() {
            for (TaskRunner.TaskHandle handle : handles) {
                handle.interrupt();
            }
            handles.clear();
        }
    }

    /**
     * Asks for the keyword hints of one text. Replies whose token is no longer current are
     * dropped by RefreshResultCallback.
     */
    final class RefreshTask extends BackgroundTask {
        final SearchActivity activity = SearchActivity.this;
        final int token;
        final String keyword;
        final boolean hideProgress;
        NoteSearchRequest request;

        RefreshTask(int token, String keyword, boolean hideProgress) {
            this.token = token;
            this.keyword = keyword;
            this.hideProgress = hideProgress;
        }

        @Override
        public final void execute() throws Exception {
            NoteSearchRequest hints = NoteSearchRequest.forKeyword(keyword);
            request = hints;
            hints.execute();
        }

        @Override
        public final void close() {
            if (request != null) {
                request.close();
            }
            super.close();
        }
    }

    /**
     * Reads the stored results that the list does not show yet. Mode 1 is the first page of a
     * search, mode 2 a further page. No new result leaves results null.
     */
    final class NoteLoadTask extends BackgroundTask {
        final SearchActivity activity = SearchActivity.this;
        final int mode;
        List<? extends AbstractStoreItem> results;

        NoteLoadTask(int mode) {
            this.mode = mode;
        }

        @Override
        public final void execute() throws Exception {
            Set<String> shown = new HashSet<String>();
            synchronized (listLock) {
                for (NoteStoreItem item : adapter.items) {
                    shown.add(item.combinId);
                }
            }
            List<? extends AbstractStoreItem> stored = searchStore.queryItems(null, false, 0);
            List<AbstractStoreItem> fresh = new ArrayList<AbstractStoreItem>();
            if (stored != null) {
                for (AbstractStoreItem item : stored) {
                    if (item != null && !shown.contains(item.combinId)) {
                        fresh.add(item);
                    }
                }
            }
            results = fresh.size() > 0 ? fresh : null;
        }
    }

    /**
     * Pages by scrolling: when the end of the results shows and more remain on the server, the
     * next page is requested through PageScrollRunnable. Visits and image prefetch go on to the
     * note list's own listener.
     */
    final class PageScrollTask implements AbsListView.OnScrollListener {
        final SearchActivity activity = SearchActivity.this;
        private final NoteListScrollListener notesListener;

        PageScrollTask(NoteListScrollListener notesListener) {
            this.notesListener = notesListener;
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            notesListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            notesListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (state != STATE_RESULTS || pagePosted || isLoading() || totalItemCount == 0
                    || firstVisibleItem + visibleItemCount < totalItemCount) {
                return;
            }
            // A page that failed is asked for again.
            if (pageHandle != null && pageHandle.getError() != null && requestedPage > 0) {
                nextPageIndex = requestedPage;
            }
            if (hasMorePages()) {
                pagePosted = true;
                showFooterLoading();
                listView.post(new PageScrollRunnable(this));
            }
        }
    }

    /**
     * Runs the end-of-list check once the list has laid out its new rows.
     */
    private final class EndCheckRunnable implements Runnable {
        @Override
        public final void run() {
            scrollListener.onScroll(listView, listView.getFirstVisiblePosition(),
                    listView.getChildCount(), listView.getCount());
        }
    }

    /**
     * Shows at the end of the results whether more are on their way or none are left.
     */
    private final class FooterRefreshRunnable implements Runnable {
        @Override
        public final void run() {
            if (isLoading() || pagePosted) {
                showFooterLoading();
            } else {
                footerProgress.setVisibility(View.GONE);
                noMoreView.setVisibility(adapter.getCount() > 0 && !hasMorePages()
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Hints: the hint lists (notes, keywordResults) and their rows.
     */
    private final class KeywordAdapter extends BaseAdapter {
        private List<Keyword> keywords = new ArrayList<Keyword>();

        final void setKeywords(List<Keyword> list) {
            keywords = list != null ? list : new ArrayList<Keyword>();
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return keywords.size();
        }

        @Override
        public final Object getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return bindKeyword(keywords.get(position), convertView, parent);
        }
    }

    int state = STATE_NOTES;

    EditText searchInput;

    final RequestQueue requestQueue = new RequestQueue();

    NoteListAdapter adapter;

    ListView listView;

    PageScrollTask scrollListener;

    /**
     * Shares the adapter's list, so the notes it reviews are the ones shown.
     */
    NotesUpdater timeline;

    final Object listLock = new Object();

    final Object tokenLock = new Object();

    /**
     * Raised by every hint request and every search, so only the latest hints are shown.
     */
    int currentToken = 0;

    String currentKeyword = "";

    List<Keyword> keywordResults;

    /**
     * The hints shown before anything is typed, sorted.
     */
    List<Keyword> notes;

    List<String> searchHistory;

    View historyLayout;
    View historyToggle;
    ImageView historyToggleIcon;
    TextView historyCountView;
    LinearLayout historyContainer;
    View saveKeywordView;

    /**
     * Notes found on the server for the current keyword.
     */
    int total = 0;

    /**
     * Further pages added to the list.
     */
    int loadedPages = 0;

    /**
     * The next page to request.
     */
    int nextPageIndex = 0;

    private ItemStore searchStore;
    private LayoutInflater inflater;
    private View notesPanel;
    private LinearLayout hotContainer;
    private View hotTitle;
    private ListView keywordListView;
    private KeywordAdapter keywordAdapter;
    private View searchingView;
    private View emptyView;
    private View resultPanel;
    private ProgressBar progressBar;
    private ProgressBar footerProgress;
    private View noMoreView;

    private TaskRunner.TaskHandle hintsHandle;
    private TaskRunner.TaskHandle pageHandle;
    private TaskRunner.TaskHandle loadHandle;
    private int requestedPage;
    private boolean pagePosted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        if (contentViewFailed) {
            return;
        }
        inflater = LayoutInflater.from(this);
        searchStore = ItemStore.searchStore();
        searchHistory = DictionaryDao.parseBookmarks(DictionaryDao.getDictionaryValue(
                DictionaryDao.KEY_SEARCH_BOOKMARK, AccountDao.getCurrentUserId(), null));

        findViewById(R.id.search_back).setOnClickListener(new SearchBackListener(this));
        findViewById(R.id.search_submit).setOnClickListener(new SearchSubmitListener(this));
        findViewById(R.id.search_clear).setOnClickListener(new ClearSearchListener(this));
        progressBar = (ProgressBar) findViewById(R.id.search_progress);

        // The tip goes away at the first touch of the search box.
        RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.search_tip);
        tipLayout.setOnClickListener(new HideLayoutClickListener(this, tipLayout));
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setOnClickListener(new HideLayoutClickListener(this, tipLayout));
        searchInput.setOnFocusChangeListener(new HideLayoutFocusListener(this, tipLayout));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, tipLayout));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        notesPanel = findViewById(R.id.search_notes_panel);
        historyLayout = findViewById(R.id.search_history_layout);
        historyToggle = findViewById(R.id.search_history_toggle);
        historyToggle.setOnClickListener(new HistoryToggleListener(this));
        historyToggleIcon = (ImageView) findViewById(R.id.search_history_toggle_icon);
        historyCountView = (TextView) findViewById(R.id.search_history_count);
        historyContainer = (LinearLayout) findViewById(R.id.search_history_container);
        hotTitle = findViewById(R.id.search_hot_title);
        hotContainer = (LinearLayout) findViewById(R.id.search_hot_container);

        keywordListView = (ListView) findViewById(R.id.search_keyword_list);
        keywordAdapter = new KeywordAdapter();
        keywordListView.setAdapter(keywordAdapter);
        searchingView = findViewById(R.id.search_searching);
        emptyView = findViewById(R.id.search_empty);
        resultPanel = findViewById(R.id.search_result_panel);

        listView = (ListView) findViewById(R.id.search_result_list);
        // The save bar sits in a wrapper row, so hiding the bar leaves no gap above the notes.
        FrameLayout header = (FrameLayout) inflater.inflate(R.layout.search_save_keyword, listView, false);
        saveKeywordView = header.findViewById(R.id.search_save_keyword);
        saveKeywordView.setOnClickListener(new SaveKeywordListener(this));
        listView.addHeaderView(header);
        View footer = inflater.inflate(R.layout.home_timeline_footer, listView, false);
        footerProgress = (ProgressBar) footer.findViewById(R.id.progressbar);
        noMoreView = footer.findViewById(R.id.no_more_notes_flower);
        noMoreView.setVisibility(View.GONE);
        listView.addFooterView(footer);
        listView.setFooterDividersEnabled(false);
        adapter = new NoteListAdapter(this, this, 0, false);
        listView.setAdapter(adapter);

        timeline = new NotesUpdater(XddApp.appContext, "search", AccountDao.getCurrentUserId(), 11);
        timeline.items = (ArrayList<NoteStoreItem>) adapter.items;
        scrollListener = new PageScrollTask(new NoteListScrollListener(this, this, adapter, listView,
                null, false));

        // Results of an earlier search are not shown again.
        searchStore.clear();
        setState(STATE_NOTES);
    }

    /**
     * Asks for the hints shown before anything is typed; SearchSortCallback shows them.
     */
    private void loadHints() {
        NoteSearchRequest hints = NoteSearchRequest.forKeyword(null);
        hintsHandle = TaskRunner.run(hints, new SearchSortCallback(this, hints));
        addTask(hintsHandle);
    }

    /**
     * Typing or searching stops a hint request still running, so its reply cannot switch back
     * to the hints; they are asked for again on the way back.
     */
    private void stopHints() {
        if (hintsHandle != null && notes == null) {
            hintsHandle.interrupt();
        }
    }

    /**
     * Shows the views of one state.
     */
    final void setState(int newState) {
        state = newState;
        notesPanel.setVisibility(newState == STATE_NOTES ? View.VISIBLE : View.GONE);
        keywordListView.setVisibility(newState == STATE_KEYWORD_RESULTS ? View.VISIBLE : View.GONE);
        searchingView.setVisibility(newState == STATE_SEARCHING ? View.VISIBLE : View.GONE);
        resultPanel.setVisibility(newState == STATE_RESULTS ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(newState == STATE_EMPTY ? View.VISIBLE : View.GONE);
        if (newState != STATE_KEYWORD_RESULTS) {
            hideProgress();
        }
        if (newState == STATE_NOTES) {
            if (notes == null && (hintsHandle == null || hintsHandle.wasInterruptRequested())) {
                loadHints();
            }
            showHistory();
            hotContainer.removeAllViews();
            if (notes != null) {
                for (Keyword keyword : notes) {
                    hotContainer.addView(bindKeyword(keyword, null, hotContainer));
                }
            }
            hotTitle.setVisibility(hotContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        } else if (newState == STATE_KEYWORD_RESULTS) {
            keywordAdapter.setKeywords(keywordResults);
        }
    }

    /**
     * Rebuilds the history rows, in searchHistory's order. Three or more start collapsed behind
     * the toggle.
     */
    private void showHistory() {
        historyContainer.removeAllViews();
        for (String keyword : searchHistory) {
            View row = inflater.inflate(R.layout.search_history_item, historyContainer, false);
            TextView text = (TextView) row.findViewById(R.id.search_history_item_text);
            text.setText(keyword);
            text.setOnClickListener(new KeywordSearchClickListener(this, keyword));
            row.findViewById(R.id.search_history_item_remove).setOnClickListener(
                    new KeywordHistoryRemoveListener(this, keyword));
            historyContainer.addView(row);
        }
        int count = searchHistory.size();
        if (count == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            if (count >= 3) {
                historyToggle.setVisibility(View.VISIBLE);
                historyCountView.setText(String.format(
                        getResources().getString(R.string.keyword_search_history_count),
                        Integer.valueOf(count)));
                historyContainer.setVisibility(View.GONE);
                historyToggleIcon.setImageResource(R.drawable.search_bookmark_expand);
            } else {
                historyToggle.setVisibility(View.GONE);
                historyContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One hint row: the keyword, its category, and an icon for media and note kinds. A tap
     * searches for it.
     */
    private View bindKeyword(Keyword keyword, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(R.layout.search_keyword_item, parent, false);
        ImageView icon = (ImageView) row.findViewById(R.id.search_keyword_item_icon);
        TextView text = (TextView) row.findViewById(R.id.search_keyword_item_text);
        TextView category = (TextView) row.findViewById(R.id.search_keyword_item_category);
        text.setText(keyword.keyword);
        category.setText(Keyword.getKeywordCategroyByCat(keyword.cat));
        text.setBackgroundResource(Keyword.getBackGroundCategroyByCat(keyword.cat));
        int iconRes = 0;
        if (keyword.cat == Keyword.KEYWORD_CAT_MEDIA) {
            iconRes = keyword.getDrawableIdByNoteType();
        } else if (keyword.cat == Keyword.KEYWORD_CAT_TYPE) {
            iconRes = keyword.getDrawableIdByNoteEntry();
        }
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        row.setOnClickListener(new KeywordSearchClickListener(this, keyword.keyword));
        return row;
    }

    /**
     * Asks for the hints of the typed text.
     */
    final void searchNetwork(String keyword) {
        stopHints();
        int token;
        synchronized (tokenLock) {
            currentToken++;
            token = currentToken;
        }
        RefreshTask task = new RefreshTask(token, keyword, true);
        progressBar.setVisibility(View.VISIBLE);
        TaskRunner.TaskHandle handle = TaskRunner.run(task, new RefreshResultCallback(task));
        requestQueue.add(handle);
        addTask(handle);
    }

    final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Searches the notes for keyword from its first page on.
     */
    final void searchKeyword(String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        keyword = keyword.trim();
        stopHints();
        // Set before the text, so the text watcher asks for no hints.
        currentKeyword = keyword;
        if (searchInput.getText() == null || !keyword.equals(searchInput.getText().toString().trim())) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        synchronized (tokenLock) {
            currentToken++;
        }
        clearResults();
        saveKeywordView.setVisibility(searchHistory.contains(keyword) ? View.GONE : View.VISIBLE);
        setState(STATE_SEARCHING);
        loadNetworkPage(nextPageIndex++);
    }

    final void submit() {
        String keyword = "";
        if (searchInput.getText() != null) {
            keyword = searchInput.getText().toString().trim();
        }
        if (keyword.length() > 0) {
            searchKeyword(keyword);
        } else {
            toaster.showResMessage(R.string.keyword_text_cannot_be_empty, Toast.LENGTH_LONG);
        }
    }

    /**
     * Stops every request and empties the results and their store.
     */
    final void clearResults() {
        requestQueue.cancelAll();
        synchronized (listLock) {
            adapter.items.clear();
        }
        adapter.notifyDataSetChanged();
        timeline.items = (ArrayList<NoteStoreItem>) adapter.items;
        searchStore.clear();
        total = 0;
        loadedPages = 0;
        nextPageIndex = 0;
        pageHandle = null;
        loadHandle = null;
        pagePosted = false;
        footerProgress.setVisibility(View.GONE);
        noMoreView.setVisibility(View.GONE);
    }

    /**
     * Requests one page of notes for currentKeyword; they are stored in the search store.
     */
    final void loadNetworkPage(int page) {
        pagePosted = false;
        requestedPage = page;
        NoteSearchRequest request = new NoteSearchRequest(currentKeyword, page);
        pageHandle = TaskRunner.run(request, new SearchLoadCallback(this, page, request));
        requestQueue.add(pageHandle);
        addTask(pageHandle);
    }

    /**
     * The first page is stored: it is shown, and from then on the list pages as it scrolls.
     */
    final void addPageScrollTask() {
        listView.setOnScrollListener(scrollListener);
        startLoad(1);
    }

    /**
     * A further page is stored: it is added to the list.
     */
    final void onPageLoaded() {
        startLoad(2);
    }

    private void startLoad(int mode) {
        NoteLoadTask task = new NoteLoadTask(mode);
        loadHandle = TaskRunner.run(task, new NoteResultCallback(task));
        requestQueue.add(loadHandle);
        addTask(loadHandle);
    }

    /**
     * After the first page: when its notes do not fill the screen, the next page follows at once.
     */
    final void addLoadTask() {
        listView.post(new EndCheckRunnable());
    }

    /**
     * A further page has been added.
     */
    final void finishLoad() {
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Brings the footer up to date once the list has taken in a reply.
     */
    final void addRefreshTask() {
        listView.post(new FooterRefreshRunnable());
    }

    private boolean hasMorePages() {
        return nextPageIndex * PAGE_SIZE < total;
    }

    private boolean isLoading() {
        return (pageHandle != null && !pageHandle.isFinished())
                || (loadHandle != null && !loadHandle.isFinished());
    }

    private void showFooterLoading() {
        noMoreView.setVisibility(View.GONE);
        footerProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onItemsChosen(List<String> ids) {
        timeline.reviewNotes(ids);
    }

    @Override
    public final AudioPlayerView getAudioPlayerView() {
        return (AudioPlayerView) findViewById(R.id.audio_player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timeline.cancelWorker();
    }
}
