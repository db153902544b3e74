/*
 * Runs a contact picker for starting or extending a chat. onCreate reads the launch extras (type,
 * single-user flag, user or chat id) and builds the school list for staff profiles. It then either
 * requests the class list behind a progress dialog (master, admin or doctor profiles) or fills the
 * list at once through loadContacts. The contact list, the account bar of chosen users and the
 * confirm button share selectedIds, selectedItems, users and schools. Loads run as TaskRunner
 * tasks registered with addTask, and chosen ids go either to a new chat (createChat) or into
 * chatId (saveChatMembers).
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ChatWithAdapter;
import com.brinotro.xdd.yuan.ui.adapter.SelectedUsersAdapter;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.ScreenUtils;
import com.brinotro.xdd.yuan.views.LettersSelectionBar;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChatWithActivity extends BaseActivity implements LettersSelectionBar.LetterSelectListener, TitleActionBar.ButtonClickListener{
    /**
     * Integer codes for uiState; in SELECTING, back returns to the NORMAL list instead of leaving,
     * and the saved-state bundle stores these as 1 and 0 rather than as these codes.
     */
    final static class UiState {
        public final static int NORMAL = 1;
        public final static int SELECTING = 2;

        protected UiState() {
        }
    }

    /**
     * Bundle keys for saving and restoring state; keyString holds either the single user's id or
     * the chat id, chosen by singleFlag.
     */
    private final String keySelectedId = "ChatWithActivity.Selected_Id";
    private final String keyUiType = "ChatWithActivity.ui.type";
    private final String keyUiState = "ChatWithActivity.ui.state";
    private final String keySingleFlag = "ChatWithActivity.single.flag";
    private final String keyString = "ChatWithActivity.string";
    private ListView contactList;
    private GridView accountGrid;
    private LinearLayout accountLayout;
    private HorizontalScrollView accountScroll;
    private LettersSelectionBar letterBar;
    private TextView letterToast;
    Button sureButton;
    TextView emptyView;
    /**
     * Left margin in pixels for the letter toast, taken from ScreenUtils.getDialogWidth in
     * onCreate.
     */
    private int toastMargin;
    private List<User> users = new ArrayList<User>();
    private List<School> schools = new ArrayList<School>();
    /**
     * Ids of chosen users; kept as an ArrayList because onSaveInstanceState casts it to one.
     */
    List<String> selectedIds = new ArrayList<String>();

    Profile profile;
    /**
     * schoolMode picks school members over class parents in loadMemberList and ContactLoadTask;
     * forceReload makes loadMemberList run ContactLoadTask instead of a user-list request.
     */
    boolean schoolMode = false;
    boolean forceReload = false;
    String currentSchoolId;
    /**
     * Chat id returned by the create request in SelectionSaveTask.
     */
    String savedResult;
    /**
     * Launch type, default 1; 2 means the screen works on an existing chat or a single user, whose
     * ids getPresetMembers then keeps out of the choices.
     */
    int chatType = 1;
    int uiState = UiState.NORMAL;
    ChatWithAdapter contactAdapter;
    /**
     * Rows last built for the contact list; the other paths hand a copy of it to the adapter
     * rather than the list itself.
     */
    List<ChatWithAdapter.ContactItem> selectedItems = new ArrayList<ChatWithAdapter.ContactItem>();
    SelectedUsersAdapter accountAdapter;
    TitleActionBar titleBar;
    /**
     * Load task interrupted by back and by startLoadContacts; set in onCreate for admin profiles
     * and in startLoadContacts.
     */
    TaskRunner.TaskHandle loadTask;
    Chat chat;
    String classId;
    User singleUser;
    String chatId;
    boolean singleFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_with_activity);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no type or id to work from, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }

        List<School> chlild = null;
        chatType = extras.getInt("com.brinotro.xdd.yuan.Type", 1);
        // Type 2 needs its target stored locally: a missing user or chat closes the activity,
        // while a missing id leaves singleUser or chat null.
        if (chatType == 2) {
            singleFlag = extras.getBoolean("com.brinotro.xdd.yuan.flag");
            if (singleFlag) {
                String userId = extras.getString("com.brinotro.xdd.yuan.String");
                if (userId != null) {
                    singleUser = UserDao.getUser(userId);
                    if (singleUser == null) {
                        finish();
                        return;
                    }
                }
            } else {
                chatId = extras.getString("com.brinotro.xdd.yuan.String");
                if (chatId != null) {
                    chat = ChatDao.getChatById(chatId);
                    if (chat == null) {
                        finish();
                        return;
                    }
                }
            }
        }
        pendingTitle = getString(R.string.chat_with_title);
        titleBar = (TitleActionBar) findViewById(R.id.chat_with_title);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, getResources().getString(R.string.common_back), titlePicId,
                pendingTitle, null);
        contactList = (ListView) findViewById(R.id.lv_contact_list);
        contactAdapter = new ChatWithAdapter(this);
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemLongClickListener(new ChatWithItemLongClickListener(this));
        contactList.setOnItemClickListener(new ChatWithContactItemClickListener(this));
        emptyView = (TextView) findViewById(R.id.chat_with_empty_desc);
        sureButton = (Button) findViewById(R.id.btn_sure);
        // Stays disabled until updateSureButton sees at least two entries in the account bar.
        sureButton.setClickable(false);
        sureButton.setEnabled(false);
        sureButton.setOnClickListener(new ChatWithConfirmClickListener(this));
        accountScroll = (HorizontalScrollView) findViewById(R.id.hsv_account);
        accountLayout = (LinearLayout) findViewById(R.id.ll_account);
        accountGrid = (GridView) findViewById(R.id.cgv_account);
        accountScroll.setVisibility(View.VISIBLE);
        accountAdapter = new SelectedUsersAdapter(this);
        // The account bar starts empty; loadContacts fills it from selectedIds.
        accountAdapter.setUsers(null);
        accountGrid.setAdapter(accountAdapter);
        accountGrid.setOnItemClickListener(new ChatWithSelectedItemClickListener(this));

        letterBar = (LettersSelectionBar) findViewById(R.id.letter_select_bar);
        letterBar.setOnLetterSelectedListener(this);
        letterBar.resetTextColor();
        letterToast = (TextView) findViewById(R.id.toastLetter);
        toastMargin = ScreenUtils.getDialogWidth();
        letterToast.setTextSize(30);
        letterToast.setTypeface(Typeface.DEFAULT_BOLD);
        letterToast.setTextColor(Color.BLACK);
        // Passing true hides the letter bar; see setLetterBarVisible.
        setLetterBarVisible(true);
        profile = ProfileStore.getCurrentProfile();
        currentSchoolId = profile.getCurrentSchoolId();
        schools.clear();
        // Staff get the head school plus its children: from-HQ profiles use their own schoolId,
        // others the parent of their current school, and a current school with no parent adds
        // nothing. Non-staff profiles get an empty list.
        if (profile.isStaff()) {
            if (profile.isFromHq) {
                School mine = SchoolDao.getSchoolById(ProfileStore.getCurrentProfile()
                        .schoolId);
                if (mine != null) {
                    schools.add(mine);
                }
                chlild = SchoolDao.listChildSchools(ProfileStore.getCurrentProfile().schoolId, -1);
            } else {
                School school = SchoolDao.getSchoolById(profile.getCurrentSchoolId());
                if (school != null && school.parentSchoolId != null) {
                    School mine = SchoolDao.getSchoolById(school.parentSchoolId);
                    if (mine != null) {
                        schools.add(mine);
                    }
                    chlild = SchoolDao.listChildSchools(school.parentSchoolId, -1);
                }
            }
            if(chlild != null && chlild.size()>0)
            schools.addAll(chlild);
        }

        // Admin profiles wait for the class request, whose result goes to ChatWithDismissCallback;
        // the dialog is shown only when isActivityResumed returns false. Other profiles fill the
        // list straight away.
        if (isAdminUser()) {
            loadTask = TaskRunner.run(ClassRequest.forSchool(profile.getCurrentSchoolId()), new ChatWithDismissCallback(this));
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loading_label));
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ChatWithKeyListener(this));
            
            if (!isActivityResumed()) {
                progressDialog.show();
            }
        } else {
            loadContacts();
        }
    }

    /**
     * True for master, admin or doctor profiles; it picks the startup path here and the chatM rule
     * in loadContacts.
     */
    private Boolean isAdminUser() {
        return profile.isMaster() || profile.isAdmin() || profile.isDoctor();
    }

    /**
     * Opens ChatEntryActivity either for one user (id is a user id) or for a chat (id is a chat
     * id), always with the delete flag off and the talk flag on.
     */
    void openChatEntry(String id, boolean single) {
        Intent intent = new Intent(this, ChatEntryActivity.class);
        if (single) {
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", true);
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_user_id", id);
        } else {
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", false);
            intent.putExtra("com.brinotro.xdd.chat_entry_activity.chat_id", id);
        }
        intent.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", false);
        intent.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", true);
        startWithTitleOrPic(intent, pendingTitle, 0);
    }

    /**
     * Adds ids to the chat in chatId; an empty list does nothing, so no request or dialog appears.
     */
    void saveChatMembers(List<String> ids) {
        if (ids.size() > 0) {
            TaskRunner.TaskHandle task = TaskRunner.run(ApiRequests.addChatUsers(chatId, ids),
                    new ChatWithForbidCallback(this));
            addTask(task);
            showTaskDialog(R.string.chat_with_saving_settings, task, true);
        }
    }

    /**
     * Copies the set into a list for SelectionSaveTask, which creates a new chat; an empty set is
     * ignored.
     */
    void createChat(Set<String> ids) {
        if (ids.size() > 0) {
            TaskRunner.TaskHandle task = TaskRunner.run(new SelectionSaveTask(new ArrayList<String>(ids)),
                    new ChatWithSubmitCallback(this));
            addTask(task);
            showTaskDialog(R.string.common_processing, task, true);
        }
    }

    void updateSureButton() {
        // The count shown is the bar's entries minus one: one entry or none disables the button,
        // while four entries enable it with the label followed by (3).
        if (accountAdapter.getCount() <= 1) {
            sureButton.setEnabled(false);
            sureButton.setClickable(false);
            sureButton.setText(R.string.common_sure);
        } else {
            sureButton.setEnabled(true);
            sureButton.setClickable(true);
            String text = getResources().getString(R.string.common_sure) + "(" + (accountAdapter.getCount() - 1) + ")";
            sureButton.setText(text);
        }
    }

    /**
     * Clears the rows and letter index first so stale rows do not show during the load. Forced
     * reload runs ContactLoadTask, HQ profiles request the users of currentSchoolId, other
     * profiles use the default user-list request, and outside school mode the users of classId are
     * requested.
     */
    void loadMemberList() {
        ChatWithAdapter adapter = contactAdapter;
        adapter.items.clear();
        adapter.positionIndex.clear();
        adapter.notifyDataSetChanged();
        if (schoolMode) {
            if (forceReload) {
                startLoadContacts(true);
            } else if (profile.isFromHq) {
                TaskRunner.TaskHandle task = TaskRunner.run(UserListRequest.forSchool(currentSchoolId),
                        new ChatWithCreateCallback(this));
                addTask(task);
                showTaskDialog(R.string.common_processing, task, true);
            } else {
                TaskRunner.TaskHandle task = TaskRunner.run(UserListRequest.create(),
                        new ChatWithStartCallback(this));
                addTask(task);
                showTaskDialog(R.string.common_processing, task, true);
            }
        } else {
            TaskRunner.TaskHandle task = TaskRunner.run(ClassRequest.forClassUsers(classId),
                    new ChatWithRetryCallback(this));
            addTask(task);
            showTaskDialog(R.string.common_processing, task, true);
        }
    }

    // Ids already in the chat (or the single user) that must not be offered again
    List<String> getPresetMembers() {
        List<String> members = new ArrayList<String>();
        // Other types return an empty list, so nothing is excluded.
        if (chatType == 2) {
            if (!singleFlag) {
                members.addAll(chat.members);
            } else {
                members.add(singleUser.id);
            }
        }
        return members;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(keySelectedId)) {
                selectedIds = savedInstanceState.getStringArrayList(keySelectedId);
            }
            chatType = savedInstanceState.getInt(keyUiType);
            // Saved state stores 1 for SELECTING and 0 otherwise, not the UiState codes.
            if (savedInstanceState.getInt(keyUiState) == 1) {
                uiState = UiState.SELECTING;
            } else {
                uiState = UiState.NORMAL;
            }
            singleFlag = savedInstanceState.getBoolean(keySingleFlag);
            // keyString is read as a user id or a chat id according to the restored singleFlag.
            if (chatType == 2) {
                if (singleFlag) {
                    String userId = savedInstanceState.getString(keyString);
                    if (userId != null) {
                        singleUser = UserDao.getUser(userId);
                    }
                } else {
                    chatId = savedInstanceState.getString(keyString);
                }
            }
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty selection is not stored, so restoring keeps the field's own list.
        if (selectedIds != null && selectedIds.size() > 0) {
            outState.putStringArrayList(keySelectedId, (ArrayList<String>) selectedIds);
        }
        outState.putInt(keyUiType, chatType);
        outState.putInt(keyUiState, uiState == UiState.SELECTING ? 1 : 0);
        outState.putBoolean(keySingleFlag, singleFlag);
        // Stores the single user's id when there is one, otherwise chatId, which may be null.
        if (chatType == 2 && singleFlag && singleUser != null) {
            outState.putString(keyString, singleUser.id);
        } else {
            outState.putString(keyString, chatId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it is not left attached to the destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }

        // In NORMAL state back closes the activity, returning chatId as an OK result when set; in
        // other states it stops a running load and rebuilds the NORMAL list from the current
        // selection instead.
        if (uiState == UiState.NORMAL) {
            if (chatId != null) {
                Intent data = new Intent();
                data.putExtra("com.brinotro.xdd.yuan.String", chatId);
                setResult(Activity.RESULT_OK, data);
            }
            super.onBackPressed();
        } else {
            if (loadTask != null && !loadTask.isInterrupted()) {
                loadTask.interrupt();
            }
            uiState = UiState.NORMAL;
            titleBar.setLeftText(title);
            titleBar.setTitleText(pendingTitle);
            titleBar.setRightVisible(false);
            // Reads the account bar back into selectedIds first so the rebuilt rows match the
            // users chosen in the bar.
            collectSelected();
            selectedItems = contactAdapter.buildChatWithItems(schools, users, selectedIds);
            List<ChatWithAdapter.ContactItem> items = new ArrayList<ChatWithAdapter.ContactItem>(selectedItems);
            contactAdapter.setItems(items);
            setLetterBarVisible(true);
            if (contactAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onButtonClicked(int target) {
        // Only the left title button acts, doing the same as the back key.
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        }
    }

    /**
     * Fills users from local data: non-admin profiles with chatT 1 get the users in chargeOf,
     * admin profiles with chatM 1 get the user of each of their classes, and every other case
     * leaves users empty. Ids with no stored user are skipped; rows are then rebuilt together with
     * the schools.
     */
    final void loadContacts() {
        users.clear();
        if (!isAdminUser() && profile.chatT == 1) {
            if (profile.chargeOf != null) {
                for (String userId : profile.chargeOf) {
                    User user = UserDao.getUser(userId);
                    if (user != null) {
                        users.add(user);
                    }
                }
            }
        } else {
            if (isAdminUser() && profile.chatM == 1) {
                List<ClassEntity> classes = ClassDao.getMyClasses();
                for(ClassEntity clas : classes){
                    User user = UserDao.getUser(clas.userId);
                    if(user != null){
                        users.add(user);
                    }
                }
            }
        }
        selectedItems = contactAdapter.buildChatWithItems(schools, users, selectedIds);
        List<ChatWithAdapter.ContactItem> items = new ArrayList<ChatWithAdapter.ContactItem>(selectedItems);
        contactAdapter.setItems(items);
        contactAdapter.notifyDataSetChanged();
        if (contactAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // With earlier selections the bar shows their users and scrolls to its end; otherwise the
        // bar and selectedIds are cleared.
        if (selectedIds != null && selectedIds.size() > 0) {
            List<User> users = UserDao.getUsersByIds(selectedIds);
            accountAdapter.setUsers(users);
            updateAccountBar(true);
        } else {
            accountAdapter.setUsers(null);
            accountAdapter.notifyDataSetChanged();
            selectedIds.clear();
        }
    }

    /**
     * true sets the bar to GONE and false to VISIBLE.
     */
    void setLetterBarVisible(boolean flag) {
        if (flag) {
            letterBar.setVisibility(View.GONE);
        } else {
            letterBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLetterChanged(char c, int yCoordinate) {
        if (letterToast.getVisibility() == View.VISIBLE)
            letterToast.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) letterToast.getLayoutParams();
        lp.leftMargin = toastMargin;
        // The toast sits 35 pixels higher for 'z' and '#'; for 'z' at y 500 the top margin becomes
        // 465.
        if (c == 'z' || c == '#')
            lp.topMargin = yCoordinate - 35;
        else
            lp.topMargin = yCoordinate;
        letterToast.setLayoutParams(lp);
        letterToast.setText(String.valueOf(c));
        letterToast.setVisibility(View.VISIBLE);

        ChatWithAdapter adapter = contactAdapter;
        // positionIndex is keyed by lowercase letters.
        char letter = Character.toLowerCase(c);
        Integer index = adapter.positionIndex.get(letter);
        // Without entries for this letter, jump to the next letter that has some
        if (index == null && letter != '#') {
            // For 'c' with no rows but 'd' starting at row 12, the list jumps to row 12; if no
            // later letter has rows, index stays null and the list does not move.
            for (; letter <= 'z'; letter++) {
                index = adapter.positionIndex.get(letter);
                if (index != null) {
                    break;
                }
            }
        }
        int position = index != null ? index : -1;
        if (position != -1) {
            contactList.setSelection(position);
        }
    }

    @Override
    public final void onSelectionReleased() {
        letterToast.setVisibility(View.GONE);
    }

    /**
     * Replaces selectedIds with the ids now in the account bar, in bar order.
     */
    final void collectSelected() {
        List<SelectedUsersAdapter.SelectedUser> data = accountAdapter.getUsers();
        selectedIds.clear();
        for (SelectedUsersAdapter.SelectedUser u : data) {
            selectedIds.add(u.id);
        }
    }

    void updateAccountBar(boolean scrollToEnd) {
        int numColumns = accountAdapter.getCount();
        android.view.ViewGroup.LayoutParams layout = accountLayout.getLayoutParams();
        // Each entry takes 40 dp plus 2 dp spacing, plus 2 dp at the edge; three entries give 128
        // dp before conversion to pixels. One column per entry keeps the grid on a single row.
        layout.width = DisplayUtil.dpToPx(this, numColumns * (40 + 2) + 2);
        accountLayout.setLayoutParams(layout);
        accountLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountGrid.setNumColumns(numColumns);
        accountAdapter.notifyDataSetChanged();
        if (scrollToEnd) {
            // Scrolls the bar to its right end.
            accountScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    /**
     * Sends a create-chat request for the copied ids and keeps the returned chat id in
     * savedResult.
     */
    private final class SelectionSaveTask extends BackgroundTask {
        private List<String> ids;

        public SelectionSaveTask(List<String> ids) {
            this.ids = ids;
        }

        @Override
        public final void execute() throws Exception {
            ApiRequests request = ApiRequests.createChat(new ArrayList<String>(ids));
            request.execute();
            savedResult = request.getChatId();
        }
    }

    void startLoadContacts(boolean bublicDialog) {
        // Interrupts an unfinished load so an older one is stopped before the new one starts.
        if (loadTask != null && !loadTask.isInterrupted()) {
            loadTask.interrupt();
        }

        loadTask = TaskRunner.run(new ContactLoadTask(), new ChatWithRefreshCallback(this));
        addTask(loadTask);

        if (bublicDialog) {
            showTaskDialog(R.string.common_processing, loadTask, true);
        }
    }

    /**
     * Builds contact rows from school members of currentSchoolId in school mode, otherwise from
     * the parents of class classId, leaving out ids from getPresetMembers. A missing or empty
     * source gives no rows, and the result replaces selectedItems, marked against selectedIds.
     */
    private final class ContactLoadTask extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            List<User> chatUsers = new ArrayList<User>();
            List<String> members = getPresetMembers();
            if (schoolMode) {
                List<User> users = UserDao.getSchoolMembers(currentSchoolId);
                if (users != null && users.size() > 0) {
                    for (User user : users) {
                        if (!members.contains(user.id)) {
                            chatUsers.add(user);
                        }
                    }
                }
            } else {
                ClassEntity clazz = ClassDao.getClassByIdWithParent(classId);
                if (clazz != null && clazz.parents != null && clazz.parents.size() > 0) {
                    for (User user : clazz.parents) {
                        if (!members.contains(user.id)) {
                            chatUsers.add(user);
                        }
                    }
                }
            }

            selectedItems = contactAdapter.buildContactItems(chatUsers, selectedIds);
        }
    }
}
