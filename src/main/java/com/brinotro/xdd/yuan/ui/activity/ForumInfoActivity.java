/*
 * Shows the details of one forum, loaded from ForumStore by the id in the launching intent, and
 * finishes at once if that id is missing. Whether the current profile can manage the forum decides
 * what is editable: managers get a Done button, editable name, icon and description rows, and a
 * delete button, while others see read-only rows with hidden arrows. Icon and description edits
 * return through onActivityResult (20 and 50) into iconPath and desc. getDialogContext compares
 * the edits against the stored forum, and its answer enables Done and triggers the back
 * confirmation. Done sends ForumRequest.updateForum, and deleteForum sends ForumRequest.forForum,
 * each through TaskRunner behind a processing dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ForumRequest;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.views.RoundedCornersImage;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class ForumInfoActivity
  extends BaseActivity
  implements TitleActionBar.ButtonClickListener
{
  String forumId;
  private Forum forum;
  /**
   * Set once in onCreate from the current profile; false when no profile exists.
   */
  private boolean canManage;
  TitleActionBar titleBar;
  EditText nameEdit;
  private TextView descView;
  private RoundedCornersImage iconView;
  private TextView memberCountView;
  private Button deleteButton;
  /**
   * Null until a new icon is chosen; any non-empty value counts as a change and is sent with the
   * update.
   */
  private String iconPath;
  private String desc;

  // Opens the image chooser for the forum icon; the result arrives with request code 20.
  static void chooseIcon(ForumInfoActivity activity)
  {
    Intent intent = new Intent(activity, ImageChooseActivity.class);
    intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
    activity.startForResultWithTitleOrPic(intent, 20, activity.pendingTitle, activity.pendingTitlePicId);
  }

  // Runs the delete request for this forum behind a progress dialog.
  static void deleteForum(ForumInfoActivity activity)
  {
    TaskRunner.TaskHandle task = TaskRunner.run(ForumRequest.forForum(activity.forumId), new ForumInfoDeleteCallback(activity));
    activity.addTask(task);
    activity.showTaskDialog(R.string.common_processing, task, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.forum_info_activity);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.forumId = extras.getString("com.brinotro.xdd.yuan.String");
    }

    // Without a forum id the activity finishes and none of the views below are set up.
    if (this.forumId == null) {
      finish();
    } else {
      this.forum = ForumStore.findByForumId(this.forumId);

      Profile profile = ProfileStore.getCurrentProfile();
      // A missing profile is treated as having no manage rights.
      this.canManage = ((profile != null) && (profile.canManageForum(this.forumId)));

      this.pendingTitle = getString(R.string.forum_info);
      this.titleBar = ((TitleActionBar)findViewById(R.id.forum_info_title));
      this.titleBar.setActionListener(this);

      // Managers get a right-hand "done" label, while the read-only style passes null for it.
      if (this.canManage) {
        this.titleBar.setTitle(1, getString(R.string.common_back), this.titlePicId, this.pendingTitle, getString(R.string.common_done));
      }
      else
      {
        this.titleBar.setTitle(3, getResources().getString(R.string.common_back), this.titlePicId, this.pendingTitle, null);
      }

      this.iconPath = null;

      View nameLayout = findViewById(R.id.forum_name);
      TextView nameTitle = (TextView)nameLayout.findViewById(R.id.setting_key);
      nameTitle.setText(R.string.forum_name);
      this.nameEdit = ((EditText)nameLayout.findViewById(R.id.setting_edit_value));
      // Non-managers cannot edit the name, though the field still shows it.
      this.nameEdit.setEnabled(this.canManage);
      this.nameEdit.setText(this.forum.name);
      this.nameEdit.addTextChangedListener(new EmotionTextWatcher(this.nameEdit, null));
      ImageView arrowView = (ImageView)nameLayout.findViewById(R.id.item_arrow);
      if (this.canManage) {
        this.nameEdit.setHint(R.string.forum_name_placeholder);
        arrowView.setVisibility(0);
      } else {
        // 4 is View.INVISIBLE, which hides the arrow while keeping its space in the row.
        arrowView.setVisibility(4);
      }
      this.nameEdit.addTextChangedListener(new ForumInfoTextWatcher(this));

      View iconLayout = findViewById(R.id.forum_icon);
      TextView iconTitle = (TextView)iconLayout.findViewById(R.id.setting_icon_key);
      iconTitle.setText(R.string.forum_icon);
      this.iconView = ((RoundedCornersImage)iconLayout.findViewById(R.id.iv_forum_icon));
      // Shows the forum's stored icon, with the default drawable as a placeholder.
      ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), this.forum.icon, ImageSize.THUMBNAIL, this.iconView, this, R.drawable.forum_default_icon);        
      ImageView iconArrow = (ImageView)iconLayout.findViewById(R.id.icon_item_arrow);
      if (this.canManage) {
        iconArrow.setVisibility(0);
        iconLayout.setOnClickListener(new ForumInfoSaveListener(this));
      } else {
        iconArrow.setVisibility(4);
        
      }

      View descLayout = findViewById(R.id.forum_desc);
      TextView descTitle = (TextView)descLayout.findViewById(R.id.setting_key);
      descTitle.setText(R.string.forum_detail);
      this.descView = ((TextView)descLayout.findViewById(R.id.setting_text_value));
      // desc starts from the stored description, so the editor opens with it and unchanged text is
      // not counted as a change.
      this.desc = this.forum.desc;
      this.descView.setText(this.desc);

      ImageView descArrow = (ImageView)descLayout.findViewById(R.id.item_arrow);
      if (this.canManage) {
        this.descView.setHint(R.string.forum_detail_placeholder);
        descArrow.setVisibility(0);
        descLayout.setOnClickListener(new ForumInfoEditListener(this));
      } else {
        descArrow.setVisibility(4);
      }
      View memberLayout = findViewById(R.id.forum_member_count);
      TextView memberTitle = (TextView)memberLayout.findViewById(R.id.setting_key);
      memberTitle.setText(R.string.forum_member);
      this.memberCountView = ((TextView)memberLayout.findViewById(R.id.setting_text_value));
      // The member count comes from the forum loaded above and is refreshed in onResume.
      this.memberCountView.setText(getString(R.string.forum_member_count, new Object[] { Integer.valueOf(this.forum.memberCount) }));
      this.memberCountView.setEnabled(false);
      ImageView memberArrow = (ImageView)memberLayout.findViewById(R.id.item_arrow);
      memberArrow.setVisibility(0);
      memberLayout.setOnClickListener(new ForumInfoMembersClickListener(this));

      this.deleteButton = ((Button)findViewById(R.id.btn_delete));
      if (this.canManage) {
        this.deleteButton.setVisibility(0);
        this.deleteButton.setOnClickListener(new ForumInfoDeleteClickListener(this));
      } else {
        this.deleteButton.setVisibility(4);
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Re-reads the forum from ForumStore on every resume, so the count matches the store after
    // returning from another screen.
    this.forum = ForumStore.findByForumId(this.forumId);
    this.memberCountView.setText(getString(R.string.forum_member_count, new Object[] { Integer.valueOf(this.forum.memberCount) }));
    this.titleBar.setRightEnabled(getDialogContext());
  }

  @Override
  public void onBackPressed()
  {
    if (getDialogContext())
    {
      SafeAlertDialog.SafeAlertDialogBuilder b = new SafeAlertDialog.SafeAlertDialogBuilder(this);
      b.setTitle(R.string.forum_cancel_create_confirm).setPositiveButton(R.string.common_ok, new ForumInfoExitListener(this)).setNegativeButton(R.string.common_cancel, new ForumInfoDismissListener(this)).show();
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  public final void onButtonClicked(int target)
  {
    if (target == TitleActionBar.ClickTarget.TARGET_LEFT)
    {
      onBackPressed();
    }
    else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT)
    {
      // Only managers can send an update. iconPath is null when no new icon was picked, and the
      // current name and desc are sent as they stand.
      if (this.canManage)
      {
        String icon = this.iconPath;
        String name = this.nameEdit.getText().toString();
        ForumRequest req = ForumRequest.updateForum(this.forumId, name, this.desc, icon);
        TaskRunner.TaskHandle task = TaskRunner.run(req, new ForumInfoUpdateCallback(this));
        addTask(task);
        showTaskDialog(R.string.common_processing, task, true);
      }
    }
  }

  final boolean getDialogContext()
  {
    if (this.canManage) {
      // Any one of three changes is enough: a non-empty name that differs from forum.name, a
      // chosen icon, or non-empty description text that differs from forum.desc. For a forum named
      // "Club" with no new icon and the same description, "Club" gives false and "Club2" gives
      // true. A description cleared to empty does not count.
      return ((this.nameEdit.getText() != null) && (this.nameEdit.getText().length() > 0) && (!this.nameEdit.getText().toString().equals(this.forum.name))) || ((this.iconPath != null) && (this.iconPath.length() > 0)) || ((this.descView.getText() != null) && (this.descView.getText().length() > 0) && (!this.descView.getText().toString().equals(this.forum.desc)));
    }
    // Non-managers never have changes, so Done stays disabled and back never asks for
    // confirmation.
    return false;
  }

  public final void openDescEditor()
  {
    Intent intent = new Intent(this, MultilineEditorActivity.class);
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.title_text", getString(R.string.forum_detail));
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text", getString(R.string.forum_desc_placeholder));
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.input_text", this.desc);
    // The editor is capped at 140 characters and starts with the current desc.
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", 140);
    startActivityForResult(intent, 50);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode) {
    case 20:
      // -1 is Activity.RESULT_OK.
      if ((resultCode == -1) && (data != null)) {
        this.iconPath = data.getStringExtra("com.brinotro.xdd.yuan.String");

        // Only a non-null, non-recycled bitmap replaces the shown icon, but iconPath is kept
        // either way and still counts as a change.
        Bitmap scaledBitmap = ImageLoader.getBitmap(ImageFileCache.getInstance(), this.iconPath, ImageSize.MEDIUM);
        if ((scaledBitmap != null) && (!scaledBitmap.isRecycled())) {
          this.iconView.setImageBitmap(scaledBitmap);
        }
      }
      break;
    case 50:
      if ((resultCode == -1) && (data != null)) {
        this.desc = data.getStringExtra("com.brinotro.xdd.yuan.String");
        // Updating descView feeds getDialogContext's comparison against forum.desc.
        EmotionHelper.setEmoticonText(this.descView, this.desc);
      }
      break;
    }
  }
}
