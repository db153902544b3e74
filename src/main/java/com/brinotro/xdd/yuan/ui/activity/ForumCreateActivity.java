/*
 * Builds the screen for creating a forum, with rows for the name, icon, description and members.
 * The image chooser (request 20), the multiline editor (50) and the member picker (70) return
 * their results through onActivityResult. Those results are kept in iconPath, desc and
 * selectedMembers, and the member row shows a comma-separated summary of the selection.
 * getDialogContext reports whether the name field has text, and that one check drives three
 * things: the title bar's right button on resume, the back confirmation, and whether the create
 * request is sent. The right button sends the name, description, icon path and member selection as
 * one ForumRequest run through TaskRunner, behind a processing dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ForumMemberRequest;
import com.brinotro.xdd.yuan.api.ForumRequest;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.views.RoundedCornersImage;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumCreateActivity
  extends BaseActivity
  implements TitleActionBar.ButtonClickListener
{
  TitleActionBar titleBar;
  EditText nameEdit;
  private RoundedCornersImage iconView;
  /**
   * Stays null until the image chooser returns a path, so a forum created without choosing an icon
   * passes null to createForum.
   */
  private String iconPath;
  private String desc;
  private TextView descView;
  private TextView memberCountView;
  /**
   * Keys are "allStaff", "allClass" or ids that ClassDao.getClassByUserId resolves, and values are
   * user id lists, where an empty list selects the whole group. Stays null until the picker
   * returns, and is passed to buildSelectionBody as it stands.
   */
  Map<String, List<String>> selectedMembers;

  // Opens the image chooser for the forum icon; the result arrives with request code 20.
  static void chooseIcon(ForumCreateActivity activity)
  {
    Intent intent = new Intent(activity, ImageChooseActivity.class);
    intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
    activity.startForResultWithTitleOrPic(intent, 20, activity.pendingTitle, activity.pendingTitlePicId);
  }

  // Opens the member picker with the current selection; the result arrives with request code 70.
  static void addMembers(ForumCreateActivity activity)
  {
    Intent intent = new Intent(activity, ForumAddMembersActivity.class);
    intent.putExtra("com.brinotro.xdd.yuan.flag", false);
    // Hands the current selection to the picker so it can start from it; it is null the first time
    // the picker opens.
    intent.putExtra("com.brinotro.xdddev.forum_add_members.selected_map", (Serializable) activity.selectedMembers);
    activity.startForResultWithTitleOrPic(intent, 70, activity.pendingTitle, activity.pendingTitlePicId);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.forum_create_activity);
    this.pendingTitle = getString(R.string.forum_new);
    this.titleBar = ((TitleActionBar)findViewById(R.id.forum_create_title));
    this.titleBar.setActionListener(this);
    this.titleBar.setTitle(1, getString(R.string.common_back), this.titlePicId, this.pendingTitle, getString(R.string.common_done));
    this.iconPath = null;
    this.selectedMembers = null;
    
    View nameLayout = findViewById(R.id.forum_name);
    ((TextView)nameLayout.findViewById(R.id.setting_key)).setText(R.string.forum_name);
    this.nameEdit = ((EditText)nameLayout.findViewById(R.id.setting_edit_value));
    this.nameEdit.setHint(R.string.forum_name_placeholder);
    this.nameEdit.addTextChangedListener(new EmotionTextWatcher(this.nameEdit, null));
    ImageView arrowView = (ImageView)nameLayout.findViewById(R.id.item_arrow);
    // 0 is View.VISIBLE.
    arrowView.setVisibility(0);
    this.nameEdit.addTextChangedListener(new ForumCreateTextWatcher(this));
    
    View iconLayout = findViewById(R.id.forum_icon);
    ((TextView)iconLayout.findViewById(R.id.setting_icon_key)).setText(R.string.forum_icon);
    this.iconView = ((RoundedCornersImage)iconLayout.findViewById(R.id.iv_forum_icon));
    // With a null path the default forum icon stays as a placeholder until an icon is chosen.
    ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), null, ImageSize.THUMBNAIL, this.iconView, this, R.drawable.forum_default_icon);

    iconLayout.setOnClickListener(new ForumCreateSubmitListener(this));
    
    View descLayout = findViewById(R.id.forum_desc);
    ((TextView)descLayout.findViewById(R.id.setting_key)).setText(R.string.forum_detail);
    this.descView = ((TextView)descLayout.findViewById(R.id.setting_text_value));
    this.descView.setHint(R.string.forum_detail_placeholder);
    arrowView = (ImageView)descLayout.findViewById(R.id.item_arrow);
    arrowView.setVisibility(0);
    descLayout.setOnClickListener(new ForumCreateClickListener(this));
    
    View memberLayout = findViewById(R.id.forum_member_count);
    ((TextView)memberLayout.findViewById(R.id.setting_key)).setText(R.string.forum_add_members);
    this.memberCountView = ((TextView)memberLayout.findViewById(R.id.setting_text_value));
    this.memberCountView.setHint(getString(R.string.forum_add_members_hint));
    arrowView = (ImageView)memberLayout.findViewById(R.id.item_arrow);
    arrowView.setVisibility(0);
    memberLayout.setOnClickListener(new ForumCreateHideKeyboardListener(this));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The right button is enabled only if the name has text when the screen resumes.
    this.titleBar.setRightEnabled(getDialogContext());
  }

  @Override
  public void onBackPressed()
  {
    // A non-empty name counts as unsaved input and asks for confirmation; an empty name leaves at
    // once.
    if (getDialogContext())
    {
      SafeAlertDialog.SafeAlertDialogBuilder b = new SafeAlertDialog.SafeAlertDialogBuilder(this);
      b.setTitle(R.string.forum_cancel_create_confirm).setPositiveButton(R.string.common_ok, new ForumCreateExitListener(this)).setNegativeButton(R.string.common_cancel, new ForumCreateDismissListener(this)).show();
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
      if (getDialogContext())
      {
        // desc and iconPath may still be null here if their screens never returned a result; only
        // a non-empty name is required.
        ForumRequest req = ForumRequest.createForum(this.nameEdit.getText().toString(), this.desc, this.iconPath, ForumMemberRequest.buildSelectionBody(this.selectedMembers));
        TaskRunner.TaskHandle task = TaskRunner.run(req, new ForumCreateResultCallback(this, req));
        addTask(task);
        showTaskDialog(R.string.common_processing, task, true);
      }
    }
  }

  final boolean getDialogContext()
  {
    return (this.nameEdit.getText() != null) && (this.nameEdit.getText().length() > 0);
  }

  public final void openDescEditor()
  {
    Intent intent = new Intent(this, MultilineEditorActivity.class);
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.title_text", getString(R.string.forum_detail));
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text", getString(R.string.forum_desc_placeholder));
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.input_text", this.desc);
    // Caps the description at 140 characters in the editor.
    intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", 140);
    // The result comes back as request code 50 and is handled below.
    startActivityForResult(intent, 50);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    switch (requestCode)
    {
    case 20:
      if (resultCode == RESULT_OK) {
        if (data != null)
        {
          this.iconPath = data.getStringExtra("com.brinotro.xdd.yuan.String");
          
          // Loads a MEDIUM-size bitmap for the chosen path. If it is null or recycled, the view
          // keeps its current image while iconPath still holds the new path.
          Bitmap scaledBitmap = ImageLoader.getBitmap(ImageFileCache.getInstance(), this.iconPath, ImageSize.MEDIUM);
          if ((scaledBitmap != null) && (!scaledBitmap.isRecycled()))
            this.iconView.setImageBitmap(scaledBitmap);
        }
      }
      break;
    case 50:
      if (resultCode == RESULT_OK) {
        if (data != null)
        {
          this.desc = data.getStringExtra("com.brinotro.xdd.yuan.String");
          EmotionHelper.setEmoticonText(descView, desc);
        }
      }
      break;
    case 70:
      if (resultCode == RESULT_OK) {
        if (data != null) {
          // Replaces the whole previous selection with the picker's map.
          this.selectedMembers = (Map<String, List<String>>)data.getSerializableExtra("com.brinotro.xdddev.forum_add_members.selected_map");
          // Comma-separated summary of the selected staff, classes and users
          String members = "";
          
          // For allStaff, an empty list adds the "all staff" label, and otherwise each user's full
          // name is appended. For ids [a, b] resolving to "Ann" and "Bo", the result is "Ann,Bo",
          // with a comma after each name except the last.
          if (selectedMembers.containsKey("allStaff")) {
            List<String> userIds = (List<String>)selectedMembers.get("allStaff");
            if (userIds.size() <= 0) {
              members += getString(R.string.forum_members_add_all_staffs);
            } else {
              for (int i = 0; i < userIds.size(); i++) {
                members += UserDao.getUserFullName((String)userIds.get(i));
                if ((members.length() != 0) && (i != userIds.size() - 1)) {
                  members += ",";
                }
              }
            }
          }
          
          // An allClass key adds only the "all classes" label and skips every per-class entry,
          // with a comma first if staff text is already there.
          if (selectedMembers.containsKey("allClass")) {
            if (members.length() != 0) {
              members += ",";
            }
            members += getString(R.string.forum_members_add_all_classes);
          } else {
            // Walks every other key in the map's iteration order, skipping allStaff because the
            // block above already handled it.
            Set<String> classIds = selectedMembers.keySet();
            for (String id : classIds)
            {
              if ("allStaff".equals(id)) {
                continue;
              }
              List<String> userIds = (List<String>)selectedMembers.get(id);
              // An empty list stands for the whole class, whose name comes from ClassDao; ids that
              // resolve to no class add nothing.
              if (userIds.size() <= 0) {
                ClassEntity clazz = ClassDao.getClassByUserId(id);
                if (clazz == null) {
                  continue;
                }
                if (members.length() != 0) {
                  members += ",";
                }
                members += clazz.name;
              } else {
                // Each selected user is appended with a leading comma when text already exists.
                // For example, {"allStaff": [u1], "c1": []} gives "Ann,ClassOne".
                for (int i = 0; i < userIds.size(); i++) {
                  String name = UserDao.getUserFullName((String)userIds.get(i));
                  if (members.length() != 0) {
                    members += ",";
                  }
                  members += name;
                }
              }
            }
          }
          
          // Goes through EmotionHelper so emoticons in names render in the row.
          EmotionHelper.setEmoticonText(this.memberCountView, members);
        }
      }
      
      break;
    }
  }
}
