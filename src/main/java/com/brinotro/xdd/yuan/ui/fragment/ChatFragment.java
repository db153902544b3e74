/*
 * Shows the user's chats in a pull-to-refresh list, with a search bar, an add-chat entry, and
 * actions to open or delete a chat. Each call to reloadChats starts a ChatLoadTask on TaskRunner
 * and interrupts the previous load handle first. The task either rebuilds every item (listMode 2)
 * or filters the adapter's current items by searchKeyword. On resume it reloads at once if a
 * profile is loaded, and otherwise runs a profile request first. Becoming visible starts an
 * unread-sync request, guarded by the loading flag. The static helpers act on the fragment passed
 * to them.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.api.SyncUnreadRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.brinotro.xdd.yuan.ui.activity.ChatEntryActivity;
import com.brinotro.xdd.yuan.ui.adapter.ChatListAdapter;
import com.brinotro.xdd.yuan.ui.widget.LabelView;
import com.brinotro.xdd.yuan.ui.widget.ProgressView;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.SearchBar;

import java.util.List;

public class ChatFragment extends BaseFragment {
    
    ProgressView progressBar;
    
    SearchBar searchBar;
    
    PullToRefreshListView chatListView;
    
    TextView emptyView;
    
    // ==== Members ====
    private TaskRunner.TaskHandle loadTask; 
    
    ChatListAdapter chatAdapter;
    /**
     * Set to false as soon as loading has started the first time. 
     */
    boolean firstLoad = true;
    
    /**
     * 2 makes ChatLoadTask load all chat items; any other value makes it filter the adapter's
     * items by searchKeyword.
     */
    int listMode = 2;
    /**
     * Read only when listMode is not 2.
     */
    String searchKeyword;
    
    /**
     * Guards the check-and-set of loading in startLoading, so overlapping calls start at most one
     * unread sync.
     */
    final Object lock = new Object();
    /**
     * Stays true from startLoading until resetLoading clears it; while true, further startLoading
     * calls return without doing anything.
     */
    boolean loading = false;

    /**
     * Static entry point that forwards to the private reloadChats; force is passed into the new
     * ChatLoadTask.
     */
    static void requestReload(ChatFragment fragment, boolean force) {
        fragment.reloadChats(force);
    }

    /**
     * The fragment must be attached, because the activity supplies the input-method service
     * ("input_method" is the Context.INPUT_METHOD_SERVICE name). The keyboard is hidden only when
     * the manager reports it active, using the search bar's window token.
     */
    static void hideSoftInput(ChatFragment fragment) {
        InputMethodManager imm = (InputMethodManager) ((BaseActivity) fragment.getActivity())
                .getSystemService("input_method");
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(fragment.searchBar.getWindowToken(), 0);
        }
    }

    // Hides the progress, finishes the list refresh and shows the empty hint when there are no chats
    static void onChatsLoaded(ChatFragment fragment) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.chatListView.stopRefresh();
        fragment.chatListView.stopLoadMore();
        // reloadChats clears firstLoad as soon as the first load starts, so the empty hint can
        // appear after any finished load. For example, the first resume starts a load and clears
        // firstLoad; if that load yields 0 items, the empty text replaces the list.
        if (!fragment.firstLoad && fragment.chatAdapter.getCount() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.chatListView.setVisibility(View.GONE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.chatListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the flag without taking lock and always returns false.
     */
    static boolean resetLoading(ChatFragment fragment) {
        fragment.loading = false;
        return false;
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }
    
    /**
     * The adapter is built before setAdapter, and the refresh listener is assigned straight to a
     * field. Pull-to-refresh is on and load-more is off, so only pulling the list triggers
     * ChatRefreshListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_fragment, container, false);
        
        // === Progress ===
        progressBar = (ProgressView) v.findViewById(R.id.progress_bar);
        
        // === Seach bar ===
        searchBar = (SearchBar) v.findViewById(R.id.search_bar);
        searchBar.setListener(new ChatSearchListener(this));
        
        // === Chat entry ===
        LabelView v_add = (LabelView) v.findViewById(R.id.chat_add);
        v_add.setOnClickListener(new ChatWithClickListener(this));
        
        // === Chat list ===
        chatAdapter = new ChatListAdapter((BaseActivity) getActivity(), (BaseActivity) getActivity());
        chatListView = (PullToRefreshListView) v.findViewById(R.id.chat_list_listView);
        chatListView.setPullRefreshEnabled(true);
        chatListView.setLoadMoreEnabled(false);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnItemClickListener(new ChatItemClickListener());
        chatListView.setOnItemLongClickListener(new ChatItemLongClickListener());
        chatListView.setOnTouchListener(new ChatTouchListener(this));
        chatListView.onRefreshListener = new ChatRefreshListener(this);
        
        emptyView = (TextView) v.findViewById(R.id.chat_list_empty_desc);
        
        return v;
    }
    
    /**
     * Leaving the fragment ends any search in progress, so the bar is not still in search mode on
     * return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (searchBar.isSearching()) {
            searchBar.cancelSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no profile loaded, a profile request runs and its result goes to
        // ChatMessageResultListener instead of a chat reload. Otherwise the chats are reloaded
        // with force set.
        if (ProfileStore.getCurrentProfile() == null) {
            TaskRunner.run(ProfileRequest.createEmpty(), new ChatMessageResultListener(this));
        }
        else {
            reloadChats(true);
        }
    }

    /**
     * Runs off the UI thread through TaskRunner and reports through its own listener field. It
     * writes to the shared chatAdapter, so only the latest task should reach setAllItems or
     * setOtherItems.
     */
    final class ChatLoadTask extends BackgroundTask {
        boolean reload;
        public ChatLoadTask(boolean reload) {
            this.reload = reload;
        }
        @Override
        public final void execute() throws Exception {
            // checkCancelled runs after each step. An interrupted load then stops without
            // writing stale items into the adapter once a newer load has replaced it.
            if (listMode == 2) {
                List<ChatListAdapter.ChatItem> chat_items = ChatListAdapter.loadChatItems();
                checkCancelled();
                chatAdapter.setAllItems(chat_items);
            }
            else {
                List<ChatListAdapter.ChatItem> chat_items = chatAdapter.filterItems(searchKeyword);
                checkCancelled();
                chatAdapter.setOtherItems(chat_items);
            }
            checkCancelled();
        }
        final ChatFragment fragment = ChatFragment.this;
        /**
         * Built with this task; reloadChats passes it as the callback to TaskRunner.run.
         */
        public TaskRunner.TaskCallback listener = new ChatLoadResultListener(this);
    }
    
    /**
     * An earlier load is interrupted unless it is already interrupted, then the new handle is
     * stored and registered through addTask. The progress bar is shown only for the first load,
     * and firstLoad is cleared at once.
     */
    private void reloadChats(boolean bForce) {
        if (loadTask != null && !loadTask.isInterrupted()) {
            loadTask.interrupt();
        }
        ChatLoadTask t = new ChatLoadTask(bForce);
        loadTask = TaskRunner.run(t, t.listener);
        addTask(loadTask);
        if (firstLoad) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
    }
    
    
    private final class ChatItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on rows with no item, or whose chat is not in ChatDao, are ignored.
            ChatListAdapter.ChatItem item = (ChatListAdapter.ChatItem) chatListView.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            Chat c = ChatDao.getChatById(item.chatId);
            if (c == null) {
                return;
            }
            // Type 0 means a single chat. For non-class chats, delete stays off and talk stays on.
            // For a class chat, delete is on unless the current user is a doctor, and talk is on
            // only for a teacher or form master. For example, a teacher who is not a doctor gets
            // delete true and talk true.
            boolean single_flag = c.type == 0;
            boolean del_flag = false;
            boolean talk_flag = true;
            if (c.isClassChat()) {
                User me = UserDao.getUser(AccountDao.getCurrentUserId());
                del_flag = !me.isDoctor();
                talk_flag = me.isTeacher() || me.isFormMaster();
            }
            Intent i = new Intent((BaseActivity) getActivity(), ChatEntryActivity.class);
            i.putExtra("com.brinotro.xdd.chat_entry_activity.chat_id", item.chatId);
            i.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", single_flag);
            i.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", del_flag);
            i.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", talk_flag);
            startActivity(i);
        }
        
    }
    
    private final class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The event is always consumed. Null items and types 3 and 4 get no delete menu.
            ChatListAdapter.ChatItem item = (ChatListAdapter.ChatItem) chatListView.getItemAtPosition(position);
            if (item == null) {
                return true;
            }
            if (item.type == 3 || item.type == 4) {
                return true;
            }
            AlertDialog.Builder b = new AlertDialog.Builder((BaseActivity) getActivity());
            b.setTitle(R.string.chat_list_delete_title);
            b.setItems(R.array.chat_list_long_click_delete_menu, new DeleteDialogListener(item.chatId));
            b.show();
            return true;
        }
        
    }
    
    /**
     * Entry 0 of the menu runs the delete-chat request, with ChatSaveListener handling the result;
     * every choice then dismisses the dialog.
     */
    private final class DeleteDialogListener implements DialogInterface.OnClickListener {
        private String chatId;
            
        
        public DeleteDialogListener(String chatId) {
            this.chatId = chatId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
                addTask(TaskRunner.run(ApiRequests.deleteChat(chatId), new ChatSaveListener(ChatFragment.this, chatId)));
                break;
            }
            dialog.dismiss();
        }
        
    }

    @Override
    public final void onBecomeVisible() {
        startLoading();
    }
    
    /**
     * The flag is checked and set under lock, but the request starts outside it. A call made while
     * a sync is pending returns at once.
     */
    final void startLoading() {
        synchronized (lock) {
            if (loading) {
                return;
            }
            loading = true;
        }
        TaskRunner.run(new SyncUnreadRequest(), new ChatReloadListener(this));
    }


}
