/*
 * Edits the current user's profile: name, gender, description, personal URL, area, birthday with a
 * lunar option, avatar and cover. The Profile comes from the saved state or is fetched with a
 * ProfileRequest through TaskRunner, and showProfile copies it into the views. saveProfile copies
 * the view values back; only the title bar's done button asks it to check the URL and either
 * leave, when nothing differs from the stored profile, or send an update. Sub-screens for the
 * description (request 50) and images (request 26) report back through onActivityResult, and the
 * area is picked in two chained dialogs.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.AreaDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Area;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.AreaListAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.LunarConverter;
import com.brinotro.xdd.yuan.views.CircularImage;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.Calendar;
import java.util.regex.Pattern;

public class ProfileEditActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	private EditText nameEdit;
	private TextView descView;
	EditText urlEdit;
	private TextView locationView;
	TextView genderView;
	TextView birthdayView;
	ImageView lunarCheckBox;
	/**
	 * Kept in step with the lunar check box image set in showProfile.
	 */
	boolean isLunar;
	private CircularImage iconView;
	private ImageView coverView;
	/**
	 * Null until fetched or restored; showProfile, onCreateDialog and updateBirthdayText
	 * dereference it without a check.
	 */
	Profile profile;
	/**
	 * False until set elsewhere; while false, a fetch from onResume shows the progress dialog.
	 */
	boolean profileLoaded;
	String userId;
	/**
	 * Description text held apart from profile.desc; it is what descView shows and what the editor
	 * receives, and saveProfile copies descView's text into profile.desc.
	 */
	String description;
	/**
	 * Passed to the description editor as its maximum text length.
	 */
	private final int maxTextLength = 500;
	boolean descChanged;
	/**
	 * Set from the result of request 0 or 50; when true, onResume refreshes only the name from the
	 * stored profile.
	 */
	private boolean nameChanged = false;
	/**
	 * Set by the first area dialog; the city dialog loads its list from this province's code.
	 */
	Area selectedProvince;
	private Area selectedCity;
	AreaListAdapter areaAdapter;
	private TextView doudouNoView;

	/**
	 * Removing managed dialog 4 makes the next request for it call onCreateDialog again, so the
	 * date picker is rebuilt with the current birthday.
	 */
	final class DismissDialogTask implements Runnable {
		@Override
		public final void run() {
			removeDialog(4);
		}
	}

	/**
	 * Shared by the name field and its row, so a tap anywhere on the row is handled the same way.
	 */
	private View.OnClickListener fieldClickListener = new ProfileEditNameClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit_activity);
		if (contentViewFailed) {
			return;
		}
		pendingTitle = getResources().getString(R.string.profile_edit);
		TitleActionBar mTitleBar = (TitleActionBar) findViewById(R.id.profile_edit_title);
		mTitleBar.setActionListener(this);
		mTitleBar.setTitle(1, getResources().getString(R.string.common_cancel),
				titlePicId, pendingTitle, getResources().getString(R.string.common_done));
		profileLoaded = false;
		userId = AccountDao.getCurrentUserId();
		View doudouNoContaint = (View) findViewById(R.id.settings_text_doudou_number);
		((TextView) doudouNoContaint.findViewById(R.id.setting_key)).setText(R.string.str_doudou_number);
		doudouNoView = (TextView) doudouNoContaint.findViewById(R.id.setting_text_value);
		View nameContaint = (View) findViewById(R.id.settings_edit_firstname);
		((TextView) nameContaint.findViewById(R.id.setting_key)).setText(R.string.str_first_name);
		nameEdit = (EditText) nameContaint.findViewById(R.id.setting_edit_value);
		nameEdit.setOnClickListener(fieldClickListener);
		// The name field is not focusable, so a tap goes to the click listener instead of opening
		// the keyboard.
		nameEdit.setFocusable(false);
		nameContaint.setOnClickListener(fieldClickListener);
		ImageView itemArrow = (ImageView) nameContaint.findViewById(R.id.item_arrow);
		itemArrow.setVisibility(View.VISIBLE);
		View genderContaint = (View) findViewById(R.id.settings_text_gender);
		((TextView) genderContaint.findViewById(R.id.setting_key)).setText(R.string.str_gender);
		genderView = (TextView) genderContaint.findViewById(R.id.setting_text_value);
		genderContaint.setOnClickListener(new ProfileHideKeyboardClickListener(this));
		itemArrow = (ImageView) genderContaint.findViewById(R.id.item_arrow);
		itemArrow.setVisibility(View.VISIBLE);
		View descContaint = (View) findViewById(R.id.settings_edit_information);
		((TextView) descContaint.findViewById(R.id.setting_key)).setText(R.string.str_decs);
		descView = (TextView) descContaint.findViewById(R.id.setting_text_value);
		itemArrow = (ImageView) descContaint.findViewById(R.id.item_arrow);
		itemArrow.setVisibility(View.VISIBLE);
		descContaint.setOnClickListener(new ProfileSaveClickListener(this));
		View urlContaint = (View) findViewById(R.id.settings_edit_person_url);
		((TextView) urlContaint.findViewById(R.id.setting_key)).setText(R.string.str_person_url);
		urlEdit = (EditText) urlContaint.findViewById(R.id.setting_edit_value);
		urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		itemArrow = (ImageView) urlContaint.findViewById(R.id.item_arrow);
		itemArrow.setVisibility(View.VISIBLE);
		View locationContaint = (View) findViewById(R.id.settings_edit_location);
		((TextView) locationContaint.findViewById(R.id.setting_key)).setText(R.string.str_location);
		locationView = (TextView) locationContaint.findViewById(R.id.setting_text_value);
		locationView.setOnClickListener(new ProfileEditBirthdayClickListener(this));
		areaAdapter = new AreaListAdapter();
		// Fills the shared adapter with the top level (parent null, level 0), the same list
		// showAreaDialog(0) loads.
		areaAdapter.loadAreas(null, 0);
		itemArrow = (ImageView) locationContaint.findViewById(R.id.item_arrow);
		itemArrow.setVisibility(View.VISIBLE);
		View birthdayContaint = (View) findViewById(R.id.settings_edit_birthday);
		View bithdayStub = (View) birthdayContaint.findViewById(R.id.bithday_stub);
		bithdayStub.setVisibility(View.VISIBLE);
		((TextView) birthdayContaint.findViewById(R.id.setting_key)).setText(R.string.str_birthday);
		lunarCheckBox = (ImageView) birthdayContaint.findViewById(R.id.checkBox_for_chinese_cal);
		bithdayStub.setOnClickListener(new ProfileEditLunarToggleListener(this));
		lunarCheckBox.setVisibility(View.VISIBLE);
		View tipView = (View) birthdayContaint.findViewById(R.id.chinese_cal_edit_tip);
		tipView.setVisibility(View.VISIBLE);
		birthdayView = (TextView) birthdayContaint.findViewById(R.id.setting_text_value);
		birthdayView.setOnClickListener(new ProfileEditShowDialogListener(this));
		itemArrow = (ImageView) birthdayContaint.findViewById(R.id.item_arrow);
		itemArrow.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) birthdayView.getLayoutParams();
		// Converts 95 dp to pixels for this screen's density before applying the margin.
		layoutParams.leftMargin = DisplayUtil.dpToPx(this, 95.0F);
		birthdayView.setLayoutParams(layoutParams);
		View iconContaint = (View) findViewById(R.id.settings_click_icon);
		((TextView) iconContaint.findViewById(R.id.setting_icon_key)).setText(R.string.settings_item_set_icon);
		iconView = (CircularImage) iconContaint.findViewById(R.id.setting_icon_preview);
		View coverContaint = (View) findViewById(R.id.settings_click_cover);
		((TextView) coverContaint.findViewById(R.id.setting_cover_key)).setText(R.string.settings_item_set_cover);
		coverView = ((ImageView) coverContaint.findViewById(R.id.setting_cover_preview));
		iconContaint.setOnClickListener(new ProfileEditGenderClickListener(this));
		coverContaint.setOnClickListener(new ProfileStateClickListener(this));
		// onSaveInstanceState synced the views into the profile before saving it, so profile.desc
		// holds the last description shown and is used to restore it.
		if (savedInstanceState != null) {
			profile = (Profile) savedInstanceState.getSerializable("com.brinotro.xdddev.profile_edit.profile");
			if (profile != null) {
				description = profile.desc;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no profile, it is fetched, and the progress dialog appears only before the first
		// load. After a name edit, only the name is taken from the stored profile, which the editor
		// saved, so other unsaved values in the views are not overwritten.
		if (profile == null) {
			loadProfile(!profileLoaded);
		} else if (nameChanged) {
			profile.name = ProfileStore.getCurrentProfile().name;
			EmotionHelper.setEmoticonText(nameEdit, profile.getFullName());
		} else {
			showProfile();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Replaces the profile read in onCreate with the one from the same bundle before the
			// views restore their own state.
			profile = (Profile) savedInstanceState.getSerializable("com.brinotro.xdddev.profile_edit.profile");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Non-exit save copies area, description and URL into the profile without checking the
		// URL, finishing or contacting the server, so the saved copy holds unsaved edits.
		saveProfile(false);
		outState.putSerializable("com.brinotro.xdddev.profile_edit.profile", profile);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Syncs the views first so the comparison below sees the user's unsaved edits.
		saveProfile(false);
		// With no profile there is nothing to lose; an equal profile means no edits, so both close
		// at once with the slide animation.
		if (profile == null || profile.equals(ProfileStore.getCurrentProfile())) {
			finish();
			overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
		} else {
			new SafeAlertDialog.Builder(this)
					.setTitle(R.string.profile_confirm_message)
					.setPositiveButton(R.string.common_ok, new ProfileExitDialogListener(this))
					.setNegativeButton(R.string.common_cancel, new ProfileEditDismissListener(this)).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 4:
			Calendar calendar;
			// A null birthday or a time of 0 counts as unset, and the picker opens on today's
			// date.
			if (profile.birthDay == null || profile.birthDay.getTimeInMillis() == 0) {
				calendar = Calendar.getInstance();
			} else {
				calendar = profile.birthDay;
			}
			dialog = new CustomDatePickerDialog(this, new ProfileBirthdayPickListener(this), new ProfileDatePickDismissListener(this),
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), profile.lunar == 1);
			break;
		case 7:
			dialog = new AlertDialog.Builder(ProfileEditActivity.this).setTitle(R.string.settings_alert_title_gender)
					.setItems(R.array.setting_gender_items, new ProfileGenderDialogListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 50 is the description editor; after handling its text, control continues into
		// the request 0 code, which reads the same extra key as a boolean for nameChanged.
		case 50:
			if (resultCode == RESULT_OK && data != null) {
				descChanged = true;
				description = data.getStringExtra("com.brinotro.xdd.yuan.String");
				EmotionHelper.setEmoticonText(descView, description);
			}
			// fall through
		case 0:
			if (resultCode == RESULT_OK && data != null) {
				nameChanged = data.getBooleanExtra("com.brinotro.xdd.yuan.String", false);
			}
			break;
		case 26:
			if (resultCode == RESULT_OK && data != null) {
				// The type says which image changed: 0 copies the icon and 1 copies the cover from
				// the stored profile, leaving the other fields of the edited profile as they are;
				// -1 when absent copies neither but still refreshes.
				int imageType = data.getIntExtra("com.brinotro.xdd.yuan.Type", -1);
				if (data != null && profile != null) {
					Profile profileNew = ProfileStore.getCurrentProfile();
					if (profileNew != null) {
						if (imageType == 0) {
							profile.icon = profileNew.icon;
						} else if (imageType == 1) {
							profile.cover = profileNew.cover;
						}
						refreshImages();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * alert chooses whether a progress dialog without a task handle is shown; the fetch result is
	 * handled by ProfileFetchCallback.
	 */
	void loadProfile(boolean alert) {
		if (alert) {
			showTaskDialog(R.string.processing_setting_info, null, true);
		}
		addTask(TaskRunner.run(ProfileRequest.createEmpty(), new ProfileFetchCallback(this)));
	}

	/**
	 * Requires a loaded profile; the cover is requested at thumbnail size through the file cache.
	 */
	private void refreshImages() {
		ImageLoader.displayUserAvatar(iconView, ProfileEditActivity.this, profile);
		ImageLoader.displayImage(ImageFileCache.getInstance(), profile.cover, ImageRequest.ImageSize.THUMBNAIL, coverView, ProfileEditActivity.this);
	}

	/**
	 * Copies every profile field into its view; a birthday that is null or at time 0 leaves the
	 * birthday text and check box as they were.
	 */
	final void showProfile() {
		Profile profile = this.profile;
		doudouNoView.setText(profile.doudouNo);
		EmotionHelper.setEmoticonText(nameEdit, profile.getFullName());
		if (profile.birthDay != null && profile.birthDay.getTimeInMillis() != 0) {
			// Lunar birthdays are stored as a solar Calendar and converted for display through a
			// Julian day number.
			if (profile.lunar == 1) {
				birthdayView.setText(DateUtil.getChineseCalendarTitle(LunarConverter.solarToLunar(LunarConverter
						.toJulianDay(profile.birthDay))));
				isLunar = true;
				lunarCheckBox.setImageResource(R.drawable.school_item_checked);
			} else {
				isLunar = false;
				lunarCheckBox.setImageResource(R.drawable.school_item_unchecked);
				birthdayView.setText(DateUtil.getDateFormat().format(profile.birthDay.getTime()));
			}
		}
		// 0 shows blank, 1 female and 2 male; any other value leaves the previous text.
		switch (profile.gender) {
		case 0:
			genderView.setText("");
			break;
		case 1:
			genderView.setText(R.string.str_gender_female);
			break;
		case 2:
			genderView.setText(R.string.str_gender_male);
			break;
		default:
			break;
		}
		// Shows the separately held description, not profile.desc.
		EmotionHelper.setEmoticonText(descView, description);
		if (profile.url != null && profile.url.length() > 0) {
			urlEdit.setText(profile.url);
		} else {
			urlEdit.setText("");
		}
		Area area = AreaDao.getAreaByCode(profile.area);
		if (area != null) {
			// Only an area with a parent code is treated as a city: it becomes selectedCity and
			// the text is the parent's name followed by the city's name. A top-level code, an
			// unknown code or a parent without a name leaves the location text unchanged, and
			// selectedProvince is not set here.
			if (area.pcode != null && area.pcode.length() != 0) {
				selectedCity = area;
				Area provinceCode = AreaDao.getAreaByCode(area.pcode);
				if (provinceCode != null && provinceCode.name != null && provinceCode.name.length() != 0) {
					String provinceName = provinceCode.name;
					String city = provinceName + area.name;
					locationView.setText(city);
				}
			}
		}
		refreshImages();
	}

	/**
	 * exitIfUnchanged true is the done button's path: it checks the URL, then either finishes or
	 * starts an update; false only syncs the views into the profile.
	 */
	private void saveProfile(boolean exitIfUnchanged) {
		if (profile == null) {
			if (exitIfUnchanged) {
				finish();
				overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
			}
		}
		else {
			// The area is written only when a city with a non-empty code was picked; a province
			// alone does not change it.
			if (selectedCity != null && selectedCity.code != null && selectedCity.code.length() != 0) {
				profile.area = selectedCity.code;
			}
			profile.desc = descView.getText().toString();
			if (exitIfUnchanged) {
				// An empty URL is stored as an empty string and skips the pattern check.
				if (urlEdit.getText() == null || urlEdit.getText().length() <= 0) {
					profile.url = "";
				} else {
					Pattern URL_REGEXP = Patterns.WEB_URL;
					// A URL that does not fully match Patterns.WEB_URL shows a message and
					// returns, so nothing is sent and the screen stays open, though area and
					// description are already copied into the profile.
					if(!(URL_REGEXP.matcher(urlEdit.getText()).matches())){
						AlertDialog isURLDialog = new AlertDialog.Builder(this)
						.setMessage(R.string.url_invalid)
						.setNeutralButton(R.string.common_ok, new ProfileFocusClickListener(this))
						.show();
						return;
					}
					profile.url = urlEdit.getText().toString();
				}
			} else {
				profile.url = urlEdit.getText().toString();
			}
			if (exitIfUnchanged) {
				if (profile.equals(ProfileStore.getCurrentProfile())) {
					finish();
					overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
				} else {
					showTaskDialog(R.string.processing_saving_settings, null, false);
					// Mobile and email are cleared on the profile sent in the update; after this
					// it no longer equals the stored profile in those fields.
					profile.mobile = null;
					profile.email = null;
					addTask(TaskRunner.run(ProfileRequest.forProfileUpdate(profile), new ProfileSaveCallback(this)));
				}
			}
		}
	}

	// Shows the province list (level 0) or the city list of the selected province (level 1)
	final void showAreaDialog(int level) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditActivity.this);
		if (level == 0) {
			areaAdapter.loadAreas(null, 0);
			areaAdapter.notifyDataSetChanged();
			builder.setTitle(R.string.school_select_province);
		} else {
			// Level 1 needs selectedProvince set, which AreaPickListener does before opening this
			// level; the shared adapter is reloaded and notified before each dialog.
			areaAdapter.loadAreas(selectedProvince.code, 1);
			areaAdapter.notifyDataSetChanged();
			builder.setTitle(R.string.school_select_city);
		}
		builder.setAdapter(areaAdapter, new AreaPickListener(level));
		builder.create().show();
	}

	/**
	 * Remembers which level its dialog showed: a level 0 pick stores the province and opens the
	 * city list, and a level 1 pick stores the city and updates the location text.
	 */
	private final class AreaPickListener implements DialogInterface.OnClickListener {
		private int areaLevel;

		public AreaPickListener(int areaLevel) {
			this.areaLevel = areaLevel;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			if (areaLevel == 0) {
				selectedProvince = (Area) areaAdapter.getItem(which);
				showAreaDialog(1);
			} else {
				selectedCity = (Area) areaAdapter.getItem(which);
				updateLocation();
			}
		}
	}

	/**
	 * Names are joined with no separator, so province "A" with city "B" gives "AB"; without a city
	 * only the province name is used.
	 */
	public final void updateLocation() {
		String provinceName = null;
		if (selectedProvince != null && selectedProvince.name != null) {
			provinceName = selectedProvince.name;
		}
		String city = null;
		if (selectedCity != null && selectedCity.name != null) {
			city = provinceName + selectedCity.name;
		} else {
			city = provinceName;
		}
		locationView.setText(city);
	}

	@Override
	public final void onButtonClicked(int buttonId) {
		switch (buttonId) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			onBackPressed();
			break;
		case TitleActionBar.ClickTarget.TARGET_RIGHT:
			saveProfile(true);
			break;
		default:
			break;
		}
	}

	public final void openDescriptionEditor() {
		Intent editorIntent = new Intent(this, MultilineEditorActivity.class);
		editorIntent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.title_text", getString(R.string.str_decs));
		editorIntent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.brief_text", getString(R.string.str_decs));
		editorIntent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text", getString(R.string.str_decs));
		// The editor starts from the current description with the 500-character limit; its result
		// comes back under request 50.
		editorIntent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.input_text", description);
		editorIntent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", maxTextLength);
		startActivityForResult(editorIntent, 50);
	}

	final void openPhotoGrid(int imageKind) {
		Intent photoIntent = new Intent(this, PhotoGridActivity.class);
		photoIntent.putExtra("com.brinotro.xdd.medal_grid.student_id", userId);
		// Kind 1 is sent as type 0 and any other kind as type 1; the same type comes back under
		// request 26 to choose icon or cover.
		if (imageKind == 1) {
			photoIntent.putExtra("com.brinotro.xdd.yuan.Type", 0);
		} else {
			photoIntent.putExtra("com.brinotro.xdd.yuan.Type", 1);
		}
		startForResultWithTitle(photoIntent, 26, pendingTitle);
	}

	/**
	 * A null birthday shows today's date; here any lunar value other than 0 selects the lunar
	 * text, while showProfile shows lunar only for 1.
	 */
	final void updateBirthdayText() {
		Calendar birthDay;
		if (profile.birthDay != null) {
			birthDay = profile.birthDay;
		} else {
			birthDay = Calendar.getInstance();
		}
		if (profile.lunar == 0) {
			birthdayView.setText(DateUtil.getDateFormat().format(birthDay.getTime()));
		} else {
			birthdayView.setText(DateUtil.getChineseCalendarTitle(LunarConverter.solarToLunar(LunarConverter
					.toJulianDay(birthDay))));
		}
	}
}
