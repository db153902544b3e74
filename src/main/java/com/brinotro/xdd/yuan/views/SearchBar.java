/*
 * Search field widget that starts a background search each time its trimmed text changes and
 * reports through a SearchListener. Text edits reach SearchTextWatcher, which cancels on empty
 * text and otherwise calls startSearch. startSearch interrupts any live search thread, records the
 * keyword, swaps the clear button for the progress bar and hands a SearchTask to TaskRunner with
 * searchCallback. The task calls the listener's performSearch on that worker thread. Cancelling
 * interrupts the thread and posts SearchBarHideRunnable to the main handler, and the listener
 * classes built in the constructor share the static helpers and package-private fields.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.InterruptibleThread;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

public class SearchBar extends LinearLayout {
    
    SearchListener listener;
    InputMethodManager inputMethodManager;
    EditText searchBox;
    RelativeLayout searchLayout;
    ImageView clearButton;
    ProgressBar progressBar;
    
    /**
     * Set by startSearch and cleared by finishSearch; callers read it through isSearching.
     */
    boolean searching;
    /**
     * Thread of the most recent search, kept so that a newer search or a cancel can interrupt it.
     */
    private InterruptibleThread searchThread;
    
    private TaskRunner.TaskCallback searchCallback = new SearchBarResultListener(this);
    
    /**
     * Keyword of the most recently started search.
     */
    String keyword;
    
    // Hides the hint overlay and brings up the keyboard for the search box
    static void showSearchInput(SearchBar bar) {
        bar.searchLayout.setVisibility(View.GONE);
        bar.searchBox.requestFocus();
        bar.inputMethodManager.showSoftInput(bar.searchBox, InputMethodManager.SHOW_IMPLICIT);
    }
    
    // Interrupts a running search and starts a new one for the keyword
    static void startSearch(SearchBar bar, String keyword) {
        // An earlier search that is still alive is interrupted before the new one starts.
        if (bar.searchThread != null && bar.searchThread.isAlive()) {
            bar.searchThread.interrupt();
        }
        
        bar.searching = true;
        bar.keyword = keyword;
        bar.progressBar.setVisibility(View.VISIBLE);
        bar.clearButton.setVisibility(View.GONE);
        // bar.new binds the task to this bar, so its execute reads the bar's listener at the time
        // it runs.
        bar.searchThread = TaskRunner.run(bar.new SearchTask(keyword), bar.searchCallback);
    }
    
    /**
     * Clears the searching flag and always returns false.
     */
    static boolean finishSearch(SearchBar bar) {
        bar.searching = false;
        return false;
    }
    
    public SearchBar(Context context) {
        this(context, null);
    }
    
    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.search_bar,
                this);
        searchBox = (EditText) view.findViewById(R.id.search_box);
        searchLayout = (RelativeLayout) view.findViewById(R.id.rl_seach_text);
        clearButton = (ImageView) view.findViewById(R.id.progress_clean);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // The bar starts unfocused with the hint overlay shown. The overlay is hidden at once if
        // the box already holds text.
        searchBox.clearFocus();
        searchLayout.setVisibility(View.VISIBLE);
        searchBox.addTextChangedListener(new SearchTextWatcher());
        view.findViewById(R.id.search_view).setOnClickListener(new SearchBarButtonListener(this));
        searchBox.setOnFocusChangeListener(new SearchBarFocusListener(this));
        if (searchBox.getText().toString().length() > 0) {
            searchLayout.setVisibility(View.GONE);
        }
        searchLayout.setOnClickListener(new SearchBarIconListener(this));
        searchBox.setOnClickListener(new SearchBarSubmitListener(this));
        clearButton.setOnClickListener(new SearchBarClearListener(this));
        searching = false;
    }
    
    public final void setListener(SearchListener listener) {
        this.listener = listener;
    }
    
    public final boolean isSearching() {
        return searching;
    }
    
    public final void cancelSearch() {
        notifySearchCancelled();
    }
    
    /**
     * Interrupts any live search, then posts the hide step to the main handler if a listener is
     * set, so the UI change runs on the main thread whichever thread calls this.
     */
    final void notifySearchCancelled() {
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.interrupt();
        }
        if (listener != null) {
            XddApp.mainHandler.post(new SearchBarHideRunnable(this));
        }
    }
    
    private final class SearchTextWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable s) {
            // The text is trimmed so whitespace-only input counts as empty: for example, "  "
            // cancels instead of searching.
            String str = s.toString().trim();
            if (null == str || str.length() == 0) {
                clearButton.setVisibility(View.GONE);
                notifySearchCancelled();
                return;
            }
            clearButton.setVisibility(View.VISIBLE);
            // Every non-empty edit starts a new search. For example, typing "ab" starts one for
            // "a" and then one for "ab", interrupting the first if it is still alive.
            startSearch(SearchBar.this, str);
        }
        
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        
        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
        
    }
    
    private final class SearchTask extends BackgroundTask {
        private String query;
        
        public SearchTask(String query) {
            this.query = query;
        }
        
        @Override
        public final void execute() throws Exception {
            // With no listener set, the task finishes without doing anything. An exception from
            // performSearch propagates out of execute to TaskRunner.
            if (listener != null) {
                listener.performSearch(query);
            }
        }
        
    }
    
    public static interface SearchListener {
        /**
         * Called from SearchTask on the background thread and allowed to throw.
         */
        public void performSearch(String keyword) throws Exception;
        public void onSearchResult(int resultCount, AppException e);
        public void onSearchCancelled();
    }
    
}
