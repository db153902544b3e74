/*
 * Shows a settings screen for either a chat or a one-to-one conversation with a user, with a
 * member list, an editable group name and a delete or clear-history button. onCreate reads whether
 * the caller passed a user id or a chat id, builds the title and member view, and picks a
 * permission mode. onResume then either fetches members over the network or redraws from the local
 * store, depending on the loaded flag. Network work goes through TaskRunner with callback classes
 * that hold this activity, and most tasks are registered with addTask behind a progress dialog.
 * Leaving the screen first saves a changed group name, and answers from ChatWithActivity can
 * switch which chat is shown.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.views.TitleActionBar;
import com.brinotro.xdd.yuan.views.chatsetting.ChatSettingMembersView;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

	/**
	 * Request code for ChatWithActivity; onActivityResult only acts on results that arrive with
	 * this code.
	 */
	private static final int REQUEST_CHAT_WITH = 0x22;
	
	EditText nameEdit;
	ChatSettingMembersView membersAdapter;
	private Button deleteButton;
	// 正常群聊空时显示
	private TextView emptyText;
	// 成员模块根
	private ViewGroup membersContainer;
	// 可修改群名部分
	private View nameLayout;
	private ScrollView scrollView;
	TitleActionBar titleBar;

	Chat chat;
	/**
	 * chat id，或user id
	 */
	String chatId, userId;
	User user;
	// 初始时从网络加载，之后返回本页时从本地刷新
	boolean loaded = true;
	/**
	 * True when the screen was opened for a user instead of a chat; onActivityResult recomputes it
	 * from the new chat's type.
	 */
	private boolean fromUser = false;
	// true：返回时回传chat id
	boolean returnResult = false;
	
	public Handler handler = new Handler();

	// 确认后清空聊天记录或删除群聊
	static void showDeleteConfirm(ChatSettingActivity activity) {
		// Does nothing when no chat is loaded; one-to-one chats (type 0) ask to clear history,
		// other chats ask to delete the chat.
		if (activity.chat != null) {
			int message = activity.chat.type == 0 ? R.string.chat_setting_confirm_clean_record
					: R.string.chat_setting_delete_chat_tip;
			new SafeAlertDialog.Builder(activity).setMessage(message)
					.setNeutralButton(R.string.common_sure, new ChatSettingConfirmListener(activity))
					.setNegativeButton(R.string.common_cancel, new ChatSettingDismissListener(activity)).show();
		}
	}

	static void deleteChat(ChatSettingActivity activity) {
		// The delete request runs through TaskRunner with ChatSettingQuitCallback and is
		// registered with the activity behind a deleting dialog.
		TaskRunner.TaskHandle handle = TaskRunner.run(ApiRequests.deleteChat(activity.chatId),
				new ChatSettingQuitCallback(activity));
		activity.addTask(handle);
		activity.showTaskDialog(R.string.common_net_delete, handle, true);
	}

	/**
	 * Clearing the flag makes the next onResume reload the chat from the local store instead of
	 * the network; the method always returns false.
	 */
	static boolean clearLoadFlag(ChatSettingActivity activity) {
		activity.loaded = false;
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting_activity);
		if (contentViewFailed) {
			return;
		}
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The boolean extra decides how the string extra is read: as a user id, in which case the
		// result is returned on back, or as a chat id, where an unknown chat closes the screen at
		// once.
		if (extras != null) {
			fromUser = extras.getBoolean("com.brinotro.xdd.yuan.flag");
			if (fromUser) {
				returnResult = fromUser;
				userId = extras.getString("com.brinotro.xdd.yuan.String");
				user = UserDao.getUser(userId);
			} else {
				chatId = extras.getString("com.brinotro.xdd.yuan.String");
				chat = ChatDao.getChatById(chatId);
				if (chat == null) {
					finish();
					return;
				}
			}
		}
		
		// Only ordinary group chats (type 1) get the member count appended, e.g. the title
		// followed by the people format filled with 5 for five members.
		if (isSpecialChat() || chat == null || chat.type != 1) {
			pendingTitle =  getResources().getString(R.string.chat_setting_title);
		} else {
			pendingTitle = getResources().getString(R.string.chat_setting_title) + 
					String.format(getResources().getString(R.string.chat_setting_title_people), chat.getMembers().size());
		}
		titleBar = (TitleActionBar) findViewById(R.id.chat_setting_title);
		titleBar.setActionListener(this);
		titleBar.setTitle(3, getResources().getString(R.string.common_back), titlePicId, pendingTitle, null);

		// 1：只读，2：普通成员，3：群主
		int mode = 2;
		// Class and staff chats are read-only (1), the chat's owner gets 3, and everyone else,
		// including one-to-one chats, stays at 2.
		if (isSpecialChat()) {
			mode = 1;
		} else if (chat != null && chat.ownerId != null && chat.ownerId.equals(AccountDao.getCurrentUserId())) {
			mode = 3;
		}
		
		membersContainer = (ViewGroup) findViewById(R.id.rl_members);
		membersAdapter = new ChatSettingMembersView(this, this, membersContainer, mode);

		emptyText = (TextView) findViewById(R.id.tv_chat_member_empty);
		nameLayout = findViewById(R.id.ll_edit_name);
		nameLayout.setOnTouchListener(new ChatSettingTouchListener(this));
		
		View tNameView = findViewById(R.id.settings_chat_name);
		TextView keyTV = (TextView) tNameView.findViewById(R.id.setting_key);
		keyTV.setText(R.string.chat_setting_name);
		nameEdit = (EditText) tNameView.findViewById(R.id.setting_edit_value);
		nameEdit.setOnFocusChangeListener(new ChatSettingFocusListener(this));

		deleteButton = (Button) findViewById(R.id.btn_delete_chat);
		deleteButton.setOnClickListener(new ChatSettingClickListener(this));

		scrollView = (ScrollView) findViewById(R.id.chat_setting_content);
		// TapDetector returns false, so the scroll view still scrolls normally.
		scrollView.setOnTouchListener(new TapDetector());
		
		// Special chats start with the member section hidden; refreshMembers shows it again if the
		// local copy already has members, and a getChat request then refreshes the chat behind a
		// processing dialog.
		if (isSpecialChat()) {
			membersContainer.setVisibility(View.GONE);
			if (chatId != null) {
				chat = ChatDao.getChatById(chatId);
				refreshMembers();
			}
			TaskRunner.TaskHandle handle = TaskRunner.run(ApiRequests.getChat(chatId),
					new ChatSettingRefreshCallback(this));
			addTask(handle);
			showTaskDialog(R.string.common_processing, handle, true);
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		if (chatId != null) {
			if (loaded) {
				if (chatId != null) {
					// Results of the network load are handled by ChatSettingLoadCallback.
					addTask(TaskRunner.run(ApiRequests.getChatMembers(chatId), new ChatSettingLoadCallback(this)));
				}
			} else {
				chat = ChatDao.getChatById(chatId);
				if (chat != null) {
					// Same mode rule as in onCreate, recomputed from the freshly read chat.
					int mode = 2;
					if (isSpecialChat()) {
						mode = 1;
					} else if (chat != null && chat.ownerId != null && chat.ownerId.equals(AccountDao.getCurrentUserId())) {
						mode = 3;
					}
					membersAdapter.setMode(mode);
					// A one-to-one chat lists only the other participant as its single member.
					if (chat.type == 0) {
						List<User> users = new ArrayList<User>();
						users.add(chat.getOther());
						membersAdapter.setMembers(users);
					} else {
						membersAdapter.setMembers(chat.getMembers());
					}
				}
				
				if (chat != null && chat.type == 1) {
					// A group with no local members returns here, skipping the title, refreshViews
					// and the reset of loaded.
					if (chat.getMembers() == null || chat.getMembers().size() <= 0) {
						return;
					}
					pendingTitle = getResources().getString(R.string.chat_setting_title) + 
							String.format(getResources().getString(R.string.chat_setting_title_people), chat.getMembers().size());
				} else {
					pendingTitle = getResources().getString(R.string.chat_setting_title);
				}

				titleBar.setTitleText(pendingTitle);
				
				refreshViews();
				loaded = false;
			}
		} else {
			// Without a chat, a user missing from the local store is looked up through
			// ChatSettingMuteTask; otherwise that user is shown as the only member.
			if (fromUser && user == null) {
				TaskRunner.run(new ChatSettingMuteTask(this), new ChatSettingMemberCallback(this));
			} else {
				List<User> users = new ArrayList<User>();
				users.add(user);
				membersAdapter.setMembers(users);
				refreshViews();
				loaded = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// One-to-one, class and staff chats have no editable name, so back leaves at once.
		if (chat == null || chat.type == 0 || chat.isClassChat() || chat.isStaffChat()) {
			super.onBackPressed();
			return;
		}
		String name = nameEdit.getText().toString();
		// The name counts as unchanged when it equals the stored name or is empty while no name is
		// stored.
		if (name == null || name.equals(chat.name) || (chat.name == null && name.length() == 0)) {
			// When opened for a user, the caller gets the chat id, with RESULT_OK only if a chat
			// id is now known.
			if (returnResult) {
				Intent data = new Intent();
				data.putExtra("com.brinotro.xdd.yuan.String", chatId);
				if (chatId != null) {
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED, data);
				}
			}
			super.onBackPressed();
			return;
		}
		// A changed name is sent with renameChat and the screen stays open until
		// ChatSettingSaveCallback handles the reply; with no chat id the press does nothing.
		if (chatId != null) {
			TaskRunner.TaskHandle handle = TaskRunner.run(ApiRequests.renameChat(chatId, name), 
					new ChatSettingSaveCallback(this));
			addTask(handle);
			showTaskDialog(R.string.chat_setting_saving_settings, handle, true);
		}
	}

	private boolean isSpecialChat() {
		return chat != null && (chat.isClassChat() || chat.isStaffChat());
	}
	
	final void refreshViews() {
		// The name row appears only for non-special group chats; an empty name shows the default
		// hint, and a non-empty one is set through EmotionHelper.
		if (chat ==null || chat.type == 0) {
			nameLayout.setVisibility(View.GONE);
		} else {
			if (isSpecialChat()) {
				nameLayout.setVisibility(View.GONE);
			} else {
				nameLayout.setVisibility(View.VISIBLE);
				if (chat.name == null || chat.name.length() <= 0) {
					nameEdit.setHint(R.string.chat_setting_name_default);
				} else {
					EmotionHelper.setEmoticonText(nameEdit,chat.name);
				}
			}
		}

		// The delete button is hidden when there is no chat or for class and staff chats; its
		// label switches between clearing history and deleting by chat type.
		if (chat == null) {
			deleteButton.setVisibility(View.GONE);
		} else {
			if (isSpecialChat()) {
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setText(chat.type == 0 ? R.string.chat_setting_clean_record
						: R.string.chat_setting_delete_chat);
			}
		}
	}

	public final void hideKeyboard() {
		if (nameLayout != null) {
			// The keyboard is closed through the name field's window token, and only when the
			// input manager reports it is active.
			InputMethodManager imm = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
			}
		}
	}

	@Override
	public final void onButtonClicked(int clickTarget) {
		if (clickTarget == TitleActionBar.ClickTarget.TARGET_LEFT) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A "forbid" answer is passed on to this screen's caller
		// with RESULT_OK and closes it; any other string becomes the chat id shown from now on.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHAT_WITH:
				if (data != null) {
					String namestr = data.getStringExtra("com.brinotro.xdd.yuan.String");
					if (namestr.equals("forbid")) {
						Intent mData = new Intent();
						mData.putExtra("com.brinotro.xdd.yuan.String", "forbid");
						setResult(RESULT_OK, mData);
						this.finish();
					} else {
						chatId = namestr;
						chat = ChatDao.getChatById(chatId);
						fromUser = chat.type == 0;
					}
				}
				break;
			default:
				break;
			}
			// refreshViews runs for every OK result, including request codes other than
			// REQUEST_CHAT_WITH.
			refreshViews();
		}
	}
	
	public final void getDialogContext(){
		// Opens ChatWithActivity with type 2, passing the user id when opened for a user or the
		// chat id otherwise, with a matching flag; its answer comes back to onActivityResult under
		// REQUEST_CHAT_WITH.
		Intent intent = new Intent(this,ChatWithActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
		if(fromUser){
			intent.putExtra("com.brinotro.xdd.yuan.String", user.id);
			intent.putExtra("com.brinotro.xdd.yuan.flag", true);
		}else{
			intent.putExtra("com.brinotro.xdd.yuan.String", chatId);
			intent.putExtra("com.brinotro.xdd.yuan.flag", false);
		}
		startForResultWithTitle(intent, REQUEST_CHAT_WITH, pendingTitle);
	}

	final void refreshMembers() {
		if (chat == null) {
			return;
		}
		List<User> members = chat.getMembers();
		// With members, the section is shown and the title gets the count; with none, the empty
		// text replaces the section only once loaded is false, so while loaded is still true the
		// views are left as they are.
		if (members != null && members.size() > 0) {
			membersContainer.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			membersAdapter.setMembers(members);
			pendingTitle = getResources().getString(R.string.chat_setting_title) + 
					String.format(getResources().getString(R.string.chat_setting_title_people), members.size());
			titleBar.setTitleText(pendingTitle);
		} else if (!loaded) {
			membersContainer.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	public final void removeChatUser(String userId) {
		// Removal goes to the server behind a deleting dialog and is skipped when no chat id is
		// known.
		if (chatId != null) {
			TaskRunner.TaskHandle handle = TaskRunner.run(ApiRequests.removeChatUser(chatId, userId), 
					new ChatSettingMemberRemoveCallback(this));
			addTask(handle);
			showTaskDialog(R.string.common_net_delete,handle,true);
		}
	}

	// 点击（未移动）空白处时退出成员编辑状态
	private final class TapDetector implements View.OnTouchListener {

		private final int stateIdle = 0;

		private final int stateMoved = 1;

		/**
		 * Stays 0 until the finger moves 6 pixels or more on either axis after ACTION_DOWN.
		 */
		int moved = 0;

		int downX = 0;

		int downY = 0;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moved = 0;
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Example: down at (100, 100), a move to (104, 103) still counts as a tap, while a
				// move to (106, 100) marks the gesture as moved.
				if (Math.abs(x - downX) < 6 && Math.abs(y - downY) < 6) {
					break;
				}
				moved = 1;
				break;
			case MotionEvent.ACTION_UP:
				// Only a press and release without movement leaves member edit mode; moved is
				// reset for the next gesture.
				if (moved == 0) {
					if (membersAdapter != null) {
						membersAdapter.exitEditMode();
					}
				}
				moved = 0;
				break;
			}

			// Returning false leaves the event for the scroll view to handle.
			return false;
		}
	}
}
