/*
 * Runs a one-step guide shown after first sign-in, where the user edits email, name, gender,
 * avatar and cover before finishing. Edits go to a profile obtained from copy() of the stored
 * current profile, kept across recreation through the instance-state bundle, and sent through
 * ProfileRequest only when it differs from the stored one. The step index and viewDoneStatus drive
 * a CustomViewFlipper; back and forward navigation skip steps marked done and finish when none is
 * left. Image choice is handed to ImageChooseActivity, and its result starts an upload task whose
 * callback, like the profile-update callback, lives in a separate listener class.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.api.ImageUploadRequest;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.CircularImage;
import com.brinotro.xdd.yuan.views.CustomViewFlipper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class GuideFirstSignInActivity extends BaseActivity {

    /**
     * Bundle keys for the instance state; they must match between onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private static final String STEP = "com.brinotro.xdd.guide.step";
    
    private static final String VIEW_DONE_STATUS = "com.brinotro.xdd.guide.view_done_status";

    private static final String PROFILE = "bundle-profile";

    /**
     * Result extra read in onActivityResult for the chosen image path.
     */
    private static final String EXTRA_STRING = "com.brinotro.xdd.yuan.String";

    /**
     * Sent to ImageChooseActivity as the requested type and read back from its result to tell
     * cover, default cover and other uploads apart.
     */
    private static final String EXTRA_TYPE = "com.brinotro.xdd.yuan.Type";

    private static final String EXTRA_CAMERA_DEVICE_FLAG = "com.brinotro.xdd.imagechoose.camera.device.flag";

    /**
     * Matched in onActivityResult so other results are ignored.
     */
    private static final int REQUEST_CODE_SELECT_IMG = 20;

    private static final int TYPE_COVER = 0;

    /**
     * Result type meaning the user picked the default cover, which needs no upload.
     */
    private static final int TYPE_DEFAULT_COVER = 10;

    /**
     * Dialog ids removed before an upload dialog is shown.
     */
    private static final int DIALOG_UPDATE_ICON = 3;

    private static final int DIALOG_UPDATE_COVER = 6;

    private static final int DIALOG_GENDER = 7;
    
    private TitleActionBar titleBar;

    /**
     * Working profile edited by this screen; null until onResume or state restore fills it.
     */
    Profile profile;

    /** Whether the fields show the profile; after that they keep what the user typed and chose. */
    private boolean profileShown;

    /**
     * Index of the shown flipper child, also used to index viewDoneStatus.
     */
    int step;

    /**
     * One entry per step, true once that step needs no more input; with one entry, only step 0
     * exists.
     */
    boolean[] viewDoneStatus = new boolean[] { false };

    private CustomViewFlipper flipper;
    
    EditText emailEdit;
    EditText nameEdit;
    TextView genderText;
    private CircularImage iconPreview;
    private ImageView coverPreview;

    /**
     * Any other type leaves out the camera flag.
     */
    final void chooseImage(int type) {
        Intent intent = new Intent(this, ImageChooseActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (type == 1) {
            intent.putExtra(EXTRA_CAMERA_DEVICE_FLAG, 1);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMG);
    }

    // copies the edited email and name into the profile; false if the input is invalid
    final boolean applyProfileInput() {
        // Stays false unless a name is present, so a blank name rejects the input even when the
        // email passes.
        boolean valid = false;
        if (profile != null) {
            if (emailEdit.getText() != null && emailEdit.getText().length() > 0) {
                if (!emailEdit.getText().toString()
                        .matches("^([a-zA-Z0-9_-])+((\\.([a-zA-Z0-9_-])+)){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$")) {
                    new AlertDialog.Builder(this).setMessage(R.string.email_invalid)
                            .setNeutralButton(R.string.common_ok, new GuideFirstSignInEmailDialogListener(this)).show();
                    // Returns before the name is copied, so an invalid email leaves profile.name
                    // untouched.
                    return valid;
                }
                profile.email = emailEdit.getText().toString();
            } else {
                // A blank field clears the email to null, which saveProfile counts as no email
                // change.
                profile.email = null;
            }
            if (nameEdit.getText() != null && nameEdit.getText().length() > 0) {
                profile.name = nameEdit.getText().toString();
                valid = true;
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.settings_alert_name_is_empty)
                        .setNeutralButton(R.string.common_ok, new GuideFirstSignInPhoneDialogListener(this)).show();
            }
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_first_signin_activity);

        // The layout could not be set, so the view lookups below are skipped.
        if (super.contentViewFailed) {
            return;
        }

        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        // Placeholder title; showStep in onResume replaces it.
        titleBar.setTitle(1, null, R.drawable.ic_homepage,
                getString(R.string.first_signin_title_change_passwd),
                getString(R.string.common_confirm));
        titleBar.setActionListener(new GuideFirstSignInTitleBarListener(this));

        flipper = (CustomViewFlipper) findViewById(R.id.flipper);

        View updateProfile = findViewById(R.id.step_update_profile);
        // Each row reuses the same child ids, so lookups are scoped to the row view to get that
        // row's own widgets.
        View email = updateProfile.findViewById(R.id.settings_edit_email);
        TextView key = (TextView) email.findViewById(R.id.setting_key);
        ImageView arrow = (ImageView) email.findViewById(R.id.item_arrow);
        arrow.setVisibility(View.VISIBLE);
        key.setText(R.string.settings_item_email);
        emailEdit = (EditText) email.findViewById(R.id.setting_edit_value);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        View name = updateProfile.findViewById(R.id.settings_edit_firstname);
        key = (TextView) name.findViewById(R.id.setting_key);
        arrow = (ImageView) name.findViewById(R.id.item_arrow);
        arrow.setVisibility(View.VISIBLE);
        key.setText(R.string.str_first_name);
        nameEdit = (EditText) name.findViewById(R.id.setting_edit_value);

        View gender = updateProfile.findViewById(R.id.settings_text_gender);
        key = (TextView) gender.findViewById(R.id.setting_key);
        arrow = (ImageView) gender.findViewById(R.id.item_arrow);
        arrow.setVisibility(View.VISIBLE);
        key.setText(R.string.str_gender);
        genderText = (TextView) gender.findViewById(R.id.setting_text_value);
        gender.setOnClickListener(new GuideFirstSignInKeyboardClickListener(this));

        View iconSet = updateProfile.findViewById(R.id.settings_click_icon);
        TextView iconKey = (TextView)iconSet.findViewById(R.id.setting_icon_key);
        iconKey.setText(R.string.settings_item_set_icon);
        iconPreview = (CircularImage)iconSet.findViewById(R.id.setting_icon_preview);
        View coverSet = updateProfile.findViewById(R.id.settings_click_cover);
        TextView coverKey = (TextView)coverSet.findViewById(R.id.setting_cover_key);
        coverKey.setText(R.string.settings_item_set_cover);
        coverPreview = (ImageView)coverSet.findViewById(R.id.setting_cover_preview);
        iconSet.setOnClickListener(new GuideFirstSignInOptionOneListener(this));
        coverSet.setOnClickListener(new GuideFirstSignInOptionZeroListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset is true so the flipper jumps to the step without animation and the title bar is
        // rebuilt on every resume.
        showStep(step, R.anim.pull_slide_left_in, R.anim.pull_slide_left_out, true);
        if (profile == null) {
            Profile p = ProfileStore.getCurrentProfile();
            if (p == null) {
                // something went wrong
                saveProfile();
                return;
            }
            // Kept only when profile is still null, so a profile restored from saved state is not
            // replaced.
            profile = p.copy();
        }
        // Refreshes the avatar and cover previews on every resume, including after returning from
        // the image chooser.
        getDialogContext();
        // Filled once per instance, so returning from another activity does not overwrite what the
        // user typed; after recreation the flag is false again and the fields are refilled from
        // the restored profile.
        if (profileShown) {
            return;
        }
        profileShown = true;

        Profile p = profile;

        EmotionHelper.setEmoticonText(nameEdit, p.getFullName());
        
        // Values other than 0, 1 and 2 leave the gender text as it was.
        switch (p.gender) {
        case 2:
            genderText.setText(R.string.str_gender_male);
            break;
        case 1:
            genderText.setText(R.string.str_gender_female);
            break;
        case 0:
            genderText.setText("");
        }
        
        emailEdit.setEnabled(true);
        if (profile.email != null && profile.email.length() <= 0) {
            emailEdit.setText("");
        } else {
            emailEdit.setText(profile.email);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP, step);

        // Only non-empty fields are copied, so clearing a field before recreation keeps the
        // earlier value in the saved profile.
        if (profile != null) {
            if (emailEdit.getText() != null && emailEdit.getText().length() > 0) {
                profile.email = emailEdit.getText().toString();
            }
            if (nameEdit.getText() != null && nameEdit.getText().length() > 0) {
                profile.name = nameEdit.getText().toString();
            }
        }

        outState.putSerializable(PROFILE, profile);

        outState.putBooleanArray(VIEW_DONE_STATUS, viewDoneStatus);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        step = savedInstanceState.getInt(STEP);
        profile = (Profile) savedInstanceState.getSerializable(PROFILE);
        // A missing array falls back to a single undone step, keeping the index 0 lookups from
        // throwing.
        viewDoneStatus = savedInstanceState.getBooleanArray(VIEW_DONE_STATUS);
        if (viewDoneStatus == null) {
            viewDoneStatus = new boolean[] { false };
        }
    }

    @Override
    public void onBackPressed() {
        // From step 0 this is -1, so back finishes the activity.
        int nextStep = findPreviousStep(step);
        if (nextStep == -1) {
            finish();
        } else {
            showStep(nextStep, R.anim.pull_slide_right_in, R.anim.pull_slide_right_out, false);
        }
    }

    @Override
    public void finish() {
        // The result is OK on every exit, including back.
        setResult(RESULT_OK);
        super.finish();
        // Called after super.finish() so the closing animation slides right.
        overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {

        case DIALOG_GENDER:
            Dialog d = new AlertDialog.Builder(this).setTitle(R.string.settings_alert_title_gender)
                    .setItems(R.array.setting_gender_items, new GuideFirstSignInGenderDialogListener(this)).create();
            return d;
        }
        return super.onCreateDialog(dialogId);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_IMG 
                && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra(EXTRA_STRING);
                int type = data.getIntExtra(EXTRA_TYPE, -1);
                boolean isDefImg = (type == TYPE_DEFAULT_COVER);
                if (isDefImg) {
                    Profile p = ProfileStore.getCurrentProfile();
                    // Restores the stored profile's cover instead of uploading, then refreshes the
                    // previews.
                    profile.cover = p.cover;
                    getDialogContext();
                } else {
                    if (path != null && path.length() > 0) {
                        TaskRunner.TaskHandle handle = TaskRunner.run(new ImageUploadRequest(type, path),
                                new GuideFirstSignInProfileCallback(this));
                        // Type 0 is the cover; any other type is treated as the icon.
                        if (type == TYPE_COVER) {
                            removeDialog(DIALOG_UPDATE_COVER);
                            showTaskDialog(R.string.photo_uploading_cover, handle, true);
                        } else {
                            removeDialog(DIALOG_UPDATE_ICON);
                            showTaskDialog(R.string.photo_uploading_icon, handle, true);
                        }
                    }
                }
            }  
        }
    }
    
    final void saveProfile() {
        if (profile == null)
            return;

        Profile p = ProfileStore.getCurrentProfile();
        // An email of null here means the field was left blank, so a blank email with an unchanged
        // name and gender skips the request.
        if (p.name.equals(profile.name) && profile.email == null && p.gender == profile.gender) {
            // not updated
            viewDoneStatus[0] = true;
            goToNextStep();
            return;
        }

        // Only the step change on success is left to GuideFirstSignInEmailCallback.
        showTaskDialog(R.string.processing_saving_settings, null, false);
        addTask(TaskRunner.run(ProfileRequest.forProfileUpdate(profile),
                new GuideFirstSignInEmailCallback(this)));
    }

    final void getDialogContext(){
        // Does nothing without a profile, so calls before it is loaded are harmless.
        if(profile!=null){
            ImageLoader.displayUserAvatar(iconPreview, this, profile);
            ImageLoader.displayImage(ImageFileCache.getInstance(), profile.cover,
                    ImageSize.THUMBNAIL, coverPreview, this);
        }
    }
    
    private int findPreviousStep(int currentStep) {
        // Step 0 has no earlier step.
        if (currentStep == 0) {
            return -1;
        }
        int nextStep = currentStep - 1;
        // Walks back past steps already done; if every earlier step is done the result is -1.
        while (nextStep >= 0) {
            if (viewDoneStatus[nextStep]) {
                nextStep--;
            } else {
                break;
            }
        }
        return nextStep < 0 ? -1 : nextStep;
    }
    private void showStep(int step, int inAnim, int outAnim, boolean reset) {
        // Without reset, showing the current step or a done step is ignored, which stops repeated
        // animation.
        if (!reset && (this.step == step || viewDoneStatus[step])) {
            return;
        }
        // reset title bar
        titleBar.setTitle(1, null, R.drawable.ic_homepage,
                getString(R.string.first_signin_title_update_profile),
                getString(R.string.common_done));
        // The first reachable step shows the home icon; later steps show a back label.
        if (findPreviousStep(step) == -1) {
            titleBar.showHomeIcon();
        } else {
            titleBar.setLeftText(getString(R.string.common_back));
        }

        this.step = step;
        // Animations are cleared on reset so the child switch is instant.
        if (reset) {
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
        } else {
            flipper.setInAnimation(this, inAnim);
            flipper.setOutAnimation(this, outAnim);
        }
        flipper.setDisplayedChild(this.step);
    }

    final void goToNextStep() {
        int nextStep = step;
        // From step 0 there is no later step, so the guide finishes.
        if (nextStep == 0) {
            nextStep = -1;
        } else {
            nextStep++;
            // Skips later steps marked done; any index above 0 is past the single step and becomes
            // -1.
            while (nextStep <= 0 && viewDoneStatus[nextStep]) {
                nextStep++;
            }
            if (nextStep > 0) {
                nextStep = -1;
            }
        }
        if (nextStep == -1) {
            finish();
        } else {
            showStep(nextStep, R.anim.pull_slide_left_in, R.anim.pull_slide_left_out, false);
        }
    }
}
