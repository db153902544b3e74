/*
 * Lays out a chat's members as a grid of avatar tiles, followed by add and edit buttons that
 * depend on addMode. setMembers copies the list and rebuilds the grid; refresh rebuilds it from
 * the stored list and the current scrollRow, and the edit toggle and the more button call it. When
 * there are more than four rows, only the last four show at first, under a more button that
 * reveals earlier rows. The container must be a RelativeLayout, because every tile is positioned
 * with RelativeLayout rules that refer to view ids derived from grid positions.
 */
package com.brinotro.xdd.yuan.views.chatsetting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatSettingActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public final class ChatSettingMembersView {
	private ViewGroup container;

	/**
	 * Selects the trailing buttons. 3 adds an add button and, with enough members, an edit toggle;
	 * 2 adds only the add button; other values add none. Mode 1 also hides the owner marker.
	 */
	private int addMode;

	BaseActivity activity;
	
	/**
	 * Read once at construction; the tile for this account never gets a delete icon.
	 */
	private Account currentAccount = AccountDao
			.getCurrentAccount();
	/**
	 * While true, delete icons show on the other members and the trailing buttons turn invisible
	 * but keep their cells.
	 */
	boolean editMode = false;
	
	/**
	 * Copy of the last list given to setMembers; the member at position p is shown by the view
	 * with id p + 1.
	 */
	List<User> members = new ArrayList<User>();

	private Context context;

	/**
	 * Index of the first row shown; the rows above it stay hidden behind the more button.
	 */
	int scrollRow = 0;

	/**
	 * Height of the more button in dp; it also sets the top margin of the first visible row, which
	 * is this value less 10 dp.
	 */
	private int moreButtonHeight = 35;

	/**
	 * Set to true and not changed in this class, so the paging branches are the ones taken.
	 */
	private boolean pagingEnabled = true;

	/**
	 * 打开详情页面。
	 */
	private final class OpenProfileListener implements View.OnClickListener {

		private String userId;

		public OpenProfileListener(String userId) {
			this.userId = userId;
		}

		/**
		 * Opens the tapped member's profile. The chat extra is true only when the chat has a
		 * single member.
		 */
		@Override
		public void onClick(View v) {
			if (userId != null) {
				Intent intent = new Intent(activity,
						UserProfileActivity.class);
				intent
						.putExtra("com.brinotro.xdd.yuan.String", userId);

				if (members.size() == 1) {
					intent.putExtra("com.brinotro.xdd.yuan.chat", true);
				} else {
					intent.putExtra("com.brinotro.xdd.yuan.chat", false);
				}

				activity.startWithTitleOrPic(intent,
						activity.pendingTitle,
						activity.pendingTitlePicId);
			}
		}

	}
	
	private final class RemoveMemberListener implements View.OnClickListener {

		private String userId;

		public RemoveMemberListener(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			((ChatSettingActivity)activity).removeChatUser(userId);
		}

	}
	
	public ChatSettingMembersView(Context context, BaseActivity ac, 
			ViewGroup container, int addMode) {
		this.context = context;
		this.activity = ac;
		this.container = container;
		this.addMode = addMode;
	}
	
	/**
	 * Takes effect on the next call to setMembers or refresh.
	 */
	public void setMode(int addMode) {
		this.addMode = addMode;
	}
	
	/**
	 * Rebuilds the grid only when edit mode was on.
	 */
	public void exitEditMode() {
		if (editMode) {
			editMode = false;
			refresh();
		}
	}
	
	/**
	 * Inflates one member tile, fills in the avatar and name, and places it with layoutItem at the
	 * given grid position.
	 */
	private void addMemberView(ViewGroup container, User u, int position, int numColumns) {
		View v = activity.getLayoutInflater().inflate(
				R.layout.chat_setting_member_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_user);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.displayUserAvatar(iv, activity, u);
		if (u != null) {
			iv.setOnClickListener(new OpenProfileListener(u.id));
			TextView nt = (TextView) v
					.findViewById(R.id.tv_user_name);
			ImageView io = (ImageView) v
					.findViewById(R.id.iv_owner);
            // The owner marker goes on the last member when there are at least two and addMode is
            // not 1; with 5 members, the tile at position 4 gets it.
            if (position == members.size() - 1 && members.size() > 1 && addMode != 1) {
				io.setVisibility(View.VISIBLE);
			} else {
				io.setVisibility(View.GONE);
			}
			EmotionHelper.setEmoticonText(nt, u.getFullName());
		}
		ImageView ivDelete = (ImageView) v
				.findViewById(R.id.iv_user_delete);
		// The current account's own tile never gets a delete icon.
		if (editMode && !u.id.equals(currentAccount.userid)) {
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setOnClickListener(new RemoveMemberListener(u.id));
		} else {
			ivDelete.setOnClickListener(null);
			ivDelete.setVisibility(View.GONE);
		}
		container.addView(v);
		layoutItem(v, position, numColumns);
	}
	
	/**
	 * Inflates either the add button or the edit toggle into the next grid cell.
	 */
	private void addButtonView(ViewGroup container, boolean isAddButton, int position, int numColumns) {
		View v = activity.getLayoutInflater().inflate(
				R.layout.chat_setting_btn_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.ibtn_edit_item);
		
		if (isAddButton) {
		    iv.setImageResource(R.drawable.chat_setting_add_btn_selector);
		    iv.setOnClickListener(new AddMemberListener(this));
		} else {
			iv.setImageResource(R.drawable.chat_setting_min_btn_selector);
			iv.setOnClickListener(new EditToggleListener(this));
		}
		
		// INVISIBLE rather than GONE, so the buttons keep their cells in the grid.
		if (editMode) {
			iv.setVisibility(View.INVISIBLE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
		
		container.addView(v);
		layoutItem(v, position, numColumns);
	}
	
	/**
	 * Places a view in the grid using RelativeLayout rules keyed on view ids. The view at position
	 * p gets id p + 1 (id 0 belongs to the more button). A first-column view sits below id p + 1 -
	 * numColumns, the cell above it; any other view sits right of id p, the previous cell. With 4
	 * columns, position 4 gets id 5 and goes below id 1, and position 5 gets id 6 and goes right
	 * of id 5.
	 */
	private void layoutItem(View v, int position, int numColumns) {
		v.setId(position + 1);

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) v.getLayoutParams();

		if (position % numColumns == 0) {
			// The first visible row is anchored to the top. When rows are hidden above it, it
			// moves down by 25 dp to leave room for the more button.
			if (pagingEnabled && position == scrollRow * numColumns) {
				layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if (scrollRow > 0) {
					layout.topMargin = DisplayUtil.dpToPx(context,
							moreButtonHeight - 10);
				}
			} else {
				if (position == 0) {
					layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					layout.addRule(RelativeLayout.BELOW, position + 1
							- numColumns);
					layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
			}
		} else {
			layout.addRule(RelativeLayout.ALIGN_TOP, position);
			layout.addRule(RelativeLayout.RIGHT_OF, position);
		}

		layout.leftMargin = DisplayUtil.dpToPx(context, 3);
		layout.rightMargin = DisplayUtil.dpToPx(context, 3);

		v.setLayoutParams(layout);
	}
	
	/**
	 * Adds the full-width more button with id 0. It has no rules, so the RelativeLayout places it
	 * at the top left.
	 */
	private void addMoreButton(ViewGroup container, int rowWidth) {
		View more_button = activity.getLayoutInflater().inflate(
				R.layout.chat_setting_more_item, null);

		more_button.setId(0);

		// Added before its params are read, because the view is inflated without a parent and only
		// the container supplies the RelativeLayout params that the cast needs.
		container.addView(more_button);

		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) more_button
				.getLayoutParams();
		layout.leftMargin = DisplayUtil.dpToPx(context, 3);
		layout.rightMargin = DisplayUtil.dpToPx(context, 3);
		layout.width = rowWidth;
		layout.height = DisplayUtil.dpToPx(context, moreButtonHeight);
		more_button.setLayoutParams(layout);

		Button btnMore = (Button) more_button
				.findViewById(R.id.btn_member_more);
		btnMore.setOnClickListener(new MoreMembersClickListener(this));
	}
	
	public void setMembers(List<User> members) {
		
		// A null or empty list is ignored and the previous grid stays.
		if (this.members == null || members == null 
				|| members.size() == 0)
			return;
		
		this.members.clear();
		this.members.addAll(members);
		int paddingTop = container.getPaddingTop();
		int paddingBottom = container.getPaddingBottom();
		int paddingLeft = container.getPaddingLeft();
		int paddingRight = container.getPaddingRight();
		// The grid width is the screen width less 20 dp and the container's horizontal padding,
		// and each tile takes 68 dp. Example with no padding: a 480 px screen at density 1.5 gives
		// 450 px and 102 px tiles, so 4 columns with 42 px left over.
		int rowWidth = DisplayUtil.getScreenWidth(context)
				- DisplayUtil.dpToPx(context, 20) - paddingLeft
				- paddingRight;
		int iconWidth = DisplayUtil.dpToPx(context, 68);

		int numColumns = rowWidth / iconWidth;
		// Half of the leftover width goes to each side's padding to centre the grid; in the
		// example above that is 21 px per side.
		int extraLeft = (rowWidth % iconWidth) / 2;

		container.setPadding(paddingLeft + extraLeft, paddingTop,
				paddingRight + extraLeft, paddingBottom);

		// The grid is rebuilt from scratch because every build assigns the same view ids again.
		container.removeAllViews();
		
		int position;

		if (pagingEnabled) {
			// The row count is rounded up, and anything beyond four rows starts the view at the
			// last four. For example, 18 members in 4 columns make 5 rows, so scrollRow becomes 1
			// and positions 4 to 17 are shown.
			int numRow = (members.size() + numColumns - 1) / numColumns;
			if (numRow > 4) {
				scrollRow = numRow - 4;
				addMoreButton(container, rowWidth);
			} else {
				scrollRow = 0;
			}

			for (position = scrollRow * numColumns; position < members
					.size(); position++) {

				addMemberView(container, members.get(position), position, numColumns);

			}
		} else {
			position = 0;
			for (User u : members) {

				addMemberView(container, u, position, numColumns);

				position++;
			}
		}
		
		// After the loop, position equals the member count, so the buttons follow the last tile.
		// In mode 3 the edit toggle is added only when there is more than one member.
		if (addMode == 3) {
			addButtonView(container, true, position, numColumns);

			if (members.size() > 1) {
				position++;
				addButtonView(container, false, position, numColumns);
			}

		} else if (addMode == 2) {
			addButtonView(container, true, position, numColumns);
		}
	}
	
	/**
	 * Rebuilds the grid like setMembers but keeps the current scrollRow, and adds the more button
	 * only while rows are hidden.
	 */
	void refresh() {
		int paddingTop = container.getPaddingTop();
		int paddingBottom = container.getPaddingBottom();
		int paddingLeft = container.getPaddingLeft();
		int paddingRight = container.getPaddingRight();
		int rowWidth = DisplayUtil.getScreenWidth(context)
				- DisplayUtil.dpToPx(context, 20) - paddingLeft
				- paddingRight;
		int iconWidth = DisplayUtil.dpToPx(context, 68);

		int numColumns = rowWidth / iconWidth;
		int extraLeft = (rowWidth % iconWidth) / 2;

		container.setPadding(paddingLeft + extraLeft, paddingTop,
				paddingRight + extraLeft, paddingBottom);

		container.removeAllViews();
		
		int position;

		if (pagingEnabled) {
			if (scrollRow > 0) {
				addMoreButton(container, rowWidth);
			}

			for (position = scrollRow * numColumns; position < members
					.size(); position++) {

				addMemberView(container, members.get(position), position, numColumns);

			}
		} else {
			position = 0;
			for (User u : members) {

				addMemberView(container, u, position, numColumns);

				position++;
			}
		}
		
		if (addMode == 3) {
			addButtonView(container, true, position, numColumns);

			if (members.size() > 0) {
				position++;
				addButtonView(container, false, position, numColumns);
			}

		} else if (addMode == 2) {
			addButtonView(container, true, position, numColumns);
		}
	}

}
